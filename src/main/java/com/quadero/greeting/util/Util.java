/*
 * Joins strings with the separator after every item, so the result ends with the separator unless
 * the list is empty.
 */
package com.quadero.greeting.util;

import java.util.List;

public class Util {
    /**
     * Each item is followed by the separator, so concat(["a", "b"], " ") + "c" gives "a b c".
     */
    public static String concat(List<String> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            sb.append(item).append(separator);
        }
        return sb.toString();
    }
}
