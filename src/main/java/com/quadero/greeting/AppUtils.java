/*
 * Starts other apps through intents: a mail draft to the feedback address with the app name as its
 * subject, a view of any URL, and the market page of a given package.
 */
package com.quadero.greeting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {

	public static void sendFeedback(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
				context.getString(R.string.feedback_email), null));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		context.startActivity(intent);
	}

	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void gotoMarket(Context context, String packageName) {
		openUrl(context, "market://details?id=" + packageName);
	}
}
