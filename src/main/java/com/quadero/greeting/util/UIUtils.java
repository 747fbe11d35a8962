/*
 * UI helpers: one reuses a ViewGroup's child views to show an adapter's objects, one posts a
 * notification that opens an activity with its parent back stack, and one colours every "(name)"
 * placeholder in text.
 */
package com.quadero.greeting.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public class UIUtils {

    public static final String NAME_TAG = "(name)";

    /**
     * putDataToView fills a view for one object and returns false to stop syncViewGroup taking
     * further objects.
     */
    public interface IAdapter<T> {
        public List<T> getObjects();

        public boolean putDataToView(T object, View view);
    }

    public static <T> void syncViewGroup(final IAdapter<T> adapter, ViewGroup parent,
                                         Context context, int layoutId) {
        // Children are snapshotted first because the loop below may add views to parent.
        LinkedList<View> exists = new LinkedList<View>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            exists.add(child);
        }

        for (T t : adapter.getObjects()) {
            final View v;
            // New views are inflated only after every existing child has been reused.
            if (exists.isEmpty()) {
                v = LayoutInflater.from(context).inflate(layoutId, parent, false);
                parent.addView(v);
            } else {
                v = exists.removeFirst();
            }

            boolean take = adapter.putDataToView(t, v);
            // The view just filled is kept and later objects are skipped. With 5 children, 3
            // objects and every call returning true, 3 views are reused and 2 removed; if the
            // second call returns false, 2 are kept and 3 removed.
            if (!take) {
                break;
            }
        }

        // Any children not reused are removed.
        for (View view : exists) {
            parent.removeView(view);
        }
    }

    public static void showNotification(Context context,
                                        Class<?> klass,
                                        int id,
                                        int iconResId,
                                        String title, String text) {
        // Auto-cancel dismisses the notification when it is tapped.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                        .setSmallIcon(iconResId)
                        .setContentTitle(title)
                        .setContentText(text);

        Intent resultIntent = new Intent(context, klass);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the activity's declared parent activities, so Back from the opened screen leads
        // through them.
        stackBuilder.addParentStack(klass);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification.
        mNotificationManager.notify(id, builder.build());
    }

    public static void markNameTag(CharSequence text, Spannable spannable, int color) {
        // Every ForegroundColorSpan is removed, not only those set by earlier calls.
        ForegroundColorSpan[] spans = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan span : spans) {
            spannable.removeSpan(span);
        }

        // Offsets found in text are applied to spannable, so both must hold the same characters.
        String s = text.toString();
        for (int index = s.indexOf(UIUtils.NAME_TAG);
             index >= 0; index = s.indexOf(NAME_TAG, index + NAME_TAG.length())) {
            // INCLUSIVE_EXCLUSIVE lets text typed at the tag's start take the colour, but not text
            // typed at its end.
            spannable.setSpan(new ForegroundColorSpan(color), index, index + NAME_TAG.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public static CharSequence makeMarked(CharSequence content, int color) {
        final CharSequence smsContent;
        // A Spannable input is recoloured in place and returned as is.
        if (content instanceof Spannable) {
            markNameTag(content, (Spannable) content, color);
            smsContent = content;
        } else {
            SpannableString spannableString = new SpannableString(content);
            // A SpannableString is Spannable, so the recursion ends after one step and returns a
            // new copy while content stays unchanged.
            smsContent = makeMarked(spannableString, color);
        }
        return smsContent;
    }
}
