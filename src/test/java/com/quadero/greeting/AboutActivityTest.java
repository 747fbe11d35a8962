/*
 * Opens the About screen from the main menu and checks the intents its controls start: a mail
 * draft to the feedback address with the app name as subject, the same help URL from two links,
 * and a market page. It also checks that up finishes the screen.
 */
package com.quadero.greeting;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void aboutOpensFromTheMenuAndItsLinksStartTheirApps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        // getNextStartedActivity takes intents in the order they were started, so each check reads
        // the intent right after its click.
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();

        activity.findViewById(R.id.feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.feedback_email), mail.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Uri help = Uri.parse(activity.getString(R.string.sms_app_url));
        // Both the help button and the link must open the URL in R.string.sms_app_url.
        for (int id : new int[]{R.id.get_help, R.id.link}) {
            activity.findViewById(id).performClick();
            Intent browse = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals(help, browse.getData());
        }
        activity.findViewById(R.id.get_gallery).performClick();
        assertEquals(Uri.parse("market://details?id=com.quadero.fotos"),
                shadowOf(activity).getNextStartedActivity().getData());

        // Up goes through the menu path and must finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
