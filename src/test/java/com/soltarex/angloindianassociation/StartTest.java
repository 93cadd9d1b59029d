/*
 * Covers start-up when no server answers. deadHost gives an address on a port that was free a
 * moment earlier, so requests to it fail. The first test checks that SplashScreen still fills
 * Util.RegistrationId and Util.MobileIMEI and then shows an error dialog with Retry and Close. The
 * second test writes two accounts under Data_Response in the default shared preferences, so
 * MainActivity builds its header from them without any server.
 */
package com.soltarex.angloindianassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.soltarex.angloindianassociation.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds one account record as JSON, with no escaping, so name and code must not contain
     * quotes. The id fills UserID and CredentialID and prefixes Token and LoginID; for example,
     * account("1", "Ann Gomes", "M-001") gives Token "t1" and LoginID "l1".
     */
    private static String account(String id, String name, String code) {
        return "{\"Response\":\"REGISTERED\",\"IsLogout\":false,\"UserID\":\"" + id + "\",\"CredentialID\":\"" + id
                + "\",\"UserCode\":\"" + code + "\",\"UserName\":\"" + name + "\",\"UserTypeConst\":\"MEMBER\",\"Path\":\"\","
                + "\"AgencyName\":\"Association\",\"Token\":\"t" + id + "\",\"LoginID\":\"l" + id + "\",\"IsPasswordChanged\":true,"
                + "\"IsPasswordVerified\":true,\"MaxUserLimit\":3,\"RegisteredUserCount\":2}";
    }

    /**
     * Binding port 0 lets the OS choose a free port. The socket closes when the try block ends, so
     * nothing listens on the returned address unless another process takes that port in the
     * meantime.
     */
    private static String deadHost() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api";
        }
    }

    @Test
    public void splashRegistersReadsDeviceAndOffersRetryWhenServerIsDown() throws Exception {
        Const.APPLICATION_HOST_URL = deadHost();
        AppTestSupport.useDevice("356938035643809");

        Robolectric.buildActivity(SplashScreen.class).setup();
        AppTestSupport.waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The registration id must be set even though the server call that follows fails.
        assertNotNull(Util.RegistrationId);
        assertEquals("356938035643809", Util.MobileIMEI);
        assertEquals("Error Message", shadowOf(dialog).getTitle().toString());
        assertEquals(Util.ErrorResonseMsg, shadowOf(dialog).getMessage().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void mainActivityHeaderShowsActiveAccountAndOtherThumbnail() throws Exception {
        Const.APPLICATION_HOST_URL = deadHost();
        Util.MobileIMEI = "356938035643809";
        // commit, unlike apply, finishes the write before it returns, so MainActivity reads both
        // accounts when it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Data_Response", "{\"Table\":[" + account("1", "Ann Gomes", "M-001") + ","
                        + account("2", "Ben Pereira", "M-002") + "]}")
                .commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The header shows the first entry in Table as the active account.
        assertEquals("Ann Gomes", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("M-001", ((TextView) activity.findViewById(R.id.txtCode)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.secImg).getVisibility());
        // With two accounts, one other thumbnail is shown and the third stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.thrdImg).getVisibility());
    }
}
