package com.soltarex.angloindianassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(View.VISIBLE, screen.findViewById(R.id.secImg).getVisibility());
    }
}
