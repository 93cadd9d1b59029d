package com.soltarex.angloindianassociation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.soltarex.angloindianassociation.utils.Const;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** What the tests share: the device, permissions, following screens, and waiting for the network. */
final class AppTestSupport {

    /** The seeded device that holds two members (anne and brian) and is not logged out. */
    static final String REGISTERED_DEVICE = "356938035643809";

    private AppTestSupport() {
    }

    /** The device id SplashScreen reads, and the permissions it asks for, granted. */
    static void useDevice(String imei) {
        Application app = RuntimeEnvironment.getApplication();
        // These are granted before launch, so SplashScreen gets them without a permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(imei);
    }

    /** Turns the phone's network on or off, as the screens' connectivity check sees it. */
    static void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Points the app at a server that takes connections and never answers, so its requests stay
     * pending; closing the socket makes them all fail at once.
     */
    static ServerSocket silentServer() throws IOException {
        // Port 0 lets the system pick a free port, and the backlog of 50 lets that many
        // connections wait unanswered. The socket listens on loopback only.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // This replaces the host for every request made afterwards in the same process.
        Const.APPLICATION_HOST_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/api";
        return silent;
    }

    /** Runs the main looper for this long, so any reply that is due gets delivered. */
    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Wall-clock time is used because replies come from real network threads, not from the
        // looper's clock.
        waitUntil(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    /** Starts the app from its launcher activity and follows it to the screen it opens. */
    static Activity launch(String imei) {
        useDevice(imei);
        return next(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }

    /** Waits until the activity starts another one, then starts that one as Android would. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) {
        waitUntil("a new screen after " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The target is found from the intent's component name, so only explicit intents can
            // be followed.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper (where Volley and Picasso answer) until the condition holds; fails after
     * 20 seconds.
     */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper runs before each check, so callbacks already posted are counted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // SystemClock.sleep advances Robolectric's clock so that delayed looper tasks come
            // due. Thread.sleep gives the network threads real time.
            SystemClock.sleep(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
