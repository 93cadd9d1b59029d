package com.soltarex.angloindianassociation;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.soltarex.angloindianassociation.utils.Const;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.nio.file.Files;

import stubserver.AssociationServer;

/**
 * Base of the tests that run the app against the server stand-in: a fresh server on a free port
 * for each test (its mail and uploads in dataDir), and what those tests read off the screens.
 */
public abstract class ServerTest {

    protected AssociationServer server;
    protected File dataDir;

    @Before
    public void startServer() throws Exception {
        dataDir = Files.createTempDirectory("association-server").toFile();
        // Port 0 gives a free port, so every test gets its own server.
        server = AssociationServer.start(0, dataDir);
        // Static, and not put back after the test: every app call in the test goes to this server.
        Const.APPLICATION_HOST_URL = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The registered device's MainActivity once it shows the Dashboard. */
    static MainActivity dashboard() {
        MainActivity main = (MainActivity) AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE);
        // The Dashboard can appear in fragment_container after launch returns, so this waits for
        // it.
        AppTestSupport.waitUntil("the Dashboard", () -> fragment(main) instanceof Dashboard);
        return main;
    }

    /** The screen MainActivity (or another host) shows in its fragment_container. */
    static Fragment fragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
