/*
 * Sends a text as SMS through the default SmsManager.
 */
package com.quadero.greeting.util;

import android.content.Context;
import android.telephony.SmsManager;

public class SmsUtil {
    /**
     * A message longer than one SMS is divided and sent as one multipart message.
     */
    public static void send(Context context, String address, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        // A null service center means the default one is used, and the null sent and delivery
        // intents mean no status is reported back.
        smsManager.sendMultipartTextMessage(address, null, smsManager.divideMessage(message), null, null);
    }
}
