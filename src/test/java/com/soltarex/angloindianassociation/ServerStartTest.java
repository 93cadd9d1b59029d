/*
 * Checks where start-up leads when the app talks to the per-test server that ServerTest starts and
 * points Const.APPLICATION_HOST_URL at. The device id 990000000000001 ends on LoginScreen, and
 * AppTestSupport.REGISTERED_DEVICE ends on MainActivity with its member's name in the header. A
 * newer version on the store page makes SplashScreen offer an update before it moves on. The third
 * test also points the static Const.APPLICATION_STORE_URL at that server, and restores it
 * afterwards.
 */
package com.soltarex.angloindianassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.soltarex.angloindianassociation.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerStartTest extends ServerTest {

    @Test
    public void newDeviceGoesFromSplashToLogin() {
        Activity screen = AppTestSupport.launch("990000000000001");

        assertTrue(screen instanceof LoginScreen);
    }

    @Test
    public void registeredDeviceGoesToMainActivityWithItsMemberInTheHeader() {
        Activity screen = AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE);

        assertTrue(screen instanceof MainActivity);
        assertEquals("Anne Pereira", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        // secImg is the header's second thumbnail, and this test expects it to be shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.secImg).getVisibility());
    }

    @Test
    public void newerVersionOnTheStoreOffersTheUpdateThenGoesOnToLogin() {
        // The old value is kept because the field is static and outlives this test.
        String storeUrl = Const.APPLICATION_STORE_URL;
        Const.APPLICATION_STORE_URL = "http://127.0.0.1:" + server.port()
                + "/store/apps/details?id=com.soltarex.angloindianassociation&hl=it";
        try {
            AppTestSupport.useDevice("990000000000001");
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // The check ends in a dialog only some time after setup, so the test polls for it
            // rather than asserting at once.
            AppTestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
            assertEquals("An update for Application is available on Play Store.", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppTestSupport.waitUntil("the store", () -> shadowOf(splash).peekNextStartedActivity() != null);
            assertEquals("market://details?id=com.soltarex.angloindianassociation",
                    shadowOf(splash).getNextStartedActivity().getDataString());
            // The positive button lets SplashScreen carry on past the offer.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppTestSupport.next(splash) instanceof LoginScreen);
        } finally {
            // The restore sits in finally so that a failed assertion can't leave later tests
            // reading this server's store page.
            Const.APPLICATION_STORE_URL = storeUrl;
        }
    }
}
