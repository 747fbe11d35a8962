/*
 * Covers the alarm-driven send path. A task for Alice and Bob is added to the engine, and the test
 * checks that an alarm is set for its time. It then fires that alarm through the shadow
 * AlarmManager and idles the main looper. Finally it inspects the shadow SmsManager's last
 * multipart message, the posted notifications, and the next scheduled alarm. The binder service
 * from the @Before method is registered before every test.
 */
package com.quadero.greeting;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.quadero.greeting.model.SendEngine;
import com.quadero.greeting.model.SendTaskWithRecord;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendMessagesIntentReceiverTest extends AppTestBase {

    private final long now = System.currentTimeMillis();

    /** The phone's part: an SMS service, which Robolectric's SmsManager needs to divide a text. */
    @Before
    public void giveTheRadio() {
        // ISms.Default supplies do-nothing defaults for every call; only asBinder is overridden so
        // the service manager has a binder to hand out.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /**
     * Receivers are always Alice (111) then Bob (222), so the last message sent goes to Bob.
     */
    private SendTaskWithRecord schedule(long time, long interval, String... messages) {
        SendTaskWithRecord record = new SendTaskWithRecord(task(time, interval, messages,
                contact("Alice", "111"), contact("Bob", "222")));
        SendEngine.with(app).addTask(record);
        return record;
    }

    /** The alarm goes off as AlarmManager would fire it. */
    private void fireAlarm() {
        // Fires the earliest scheduled alarm, then idles the main looper so work the receiver
        // posted has run before the assertions.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void dueTaskTextsEachReceiverByNameNotifiesAndArmsTheNextRun() {
        schedule(now - MINUTE, 3 * DAY, "Hi (name)!", "Hello (name)!");
        // The alarm is set for the task's own time even though that time is already in the past.
        assertEquals(now - MINUTE, alarms().peekNextScheduledAlarm().triggerAtTime);
        fireAlarm();

        ShadowSmsManager.TextMultipartParams last = sms().getLastSentMultipartTextMessageParams();
        assertEquals("222", last.getDestinationAddress());
        // One of the two messages is picked for each receiver, so the text is matched against
        // either greeting with "(name)" replaced by Bob.
        assertTrue(last.getParts().get(0).matches("(Hi|Hello) Bob!"));
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("2 messages sent", notification.extras.getString(Notification.EXTRA_TITLE));
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.matches("(Hi|Hello) Alice!\n(Hi|Hello) Bob!"));
        // The next run is the previous scheduled time plus the interval (now − 1 min + 3 days),
        // not the firing time plus the interval.
        assertEquals(now - MINUTE + 3 * DAY, alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void oneOffTaskIsSentWholeOnceAndNotAgain() {
        // Forty NUL characters each become "Hi (name), " (11 chars), giving 440 characters, or 320
        // with "Bob" in place of "(name)". That is longer than one SMS, so more than one part is
        // expected.
        String longGreeting = new String(new char[40]).replace("\0", "Hi (name), ");
        SendTaskWithRecord record = schedule(now - MINUTE, 0, longGreeting);
        fireAlarm();
        List<String> parts = sms().getLastSentMultipartTextMessageParams().getParts();
        assertTrue(parts.size() > 1);
        // Joining the parts gives back the whole substituted text, so splitting dropped nothing.
        assertEquals(longGreeting.replace("(name)", "Bob"), String.join("", parts));
        assertTrue(record.willNeverSend());
        assertNull(alarms().peekNextScheduledAlarm());
        // Cleared so that any second send would show up as new params.
        sms().clearLastSentMultipartTextMessageParams();

        // Delivering the broadcast again by hand must neither resend the one-off task nor post
        // another notification.
        new SendMessagesIntentReceiver().onReceive(app, new Intent(app, SendMessagesIntentReceiver.class));
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertEquals(1, notifications().size());
    }

    @Test
    public void taskOverdueByMoreThanADayIsMarkedExecutedButNotSent() {
        // 25 hours overdue: the task is expected to be marked done without an SMS or a
        // notification.
        SendTaskWithRecord record = schedule(now - 25 * 60 * MINUTE, 0, "Hi (name)");
        fireAlarm();
        assertTrue(record.willNeverSend());
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertEquals(0, notifications().size());
    }
}
