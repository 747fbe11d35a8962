/*
 * Holds a message text with tags; toString puts the tags, joined by Util.concat with a space, in
 * front of the text.
 */
package com.quadero.greeting.model;

import com.quadero.greeting.util.Util;

import java.util.Arrays;
import java.util.List;

public class StockMessage {

	public String message;

	public List<String> tags;

	public StockMessage(String message, String... tags) {
		this.message = message;
		this.tags = Arrays.asList(tags);
	}

	@Override
	public String toString() {
		return Util.concat(tags, " ") + message;
	}
}
