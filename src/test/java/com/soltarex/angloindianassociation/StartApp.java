package com.soltarex.angloindianassociation;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltarex.angloindianassociation.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: the README's start command (scripts/start.sh) runs this alone. It starts the app
 * from SplashScreen against the server that the association.host.url setting names, follows it to
 * the screen it reaches (or the dialog that SplashScreen shows, such as the update offer when
 * association.store.url points at a store page with a newer version), prints that screen's name
 * and texts and saves its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Server: " + Const.APPLICATION_HOST_URL);
        if (System.getProperty("association.store.url") != null) {
            System.out.println("Store: " + Const.APPLICATION_STORE_URL);
        }
        // The device id comes from the device property. The default is the id that ServerStartTest
        // launches as a new device.
        AppTestSupport.useDevice(System.getProperty("device", "990000000000001"));
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // SplashScreen either starts the next screen or stays and shows a dialog (an error or the
        // update offer), so either ends the wait.
        AppTestSupport.waitUntil("a new screen or a dialog", () -> shadowOf(splash).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With a dialog the splash is still the screen shown; otherwise the started screen is
        // followed.
        Activity screen = dialog == null ? AppTestSupport.next(splash) : splash;
        AppTestSupport.waitUntil("the screen to settle", () -> true);

        // Texts and picture come from the dialog's own window when there is one.
        View root = (dialog == null ? screen.getWindow() : dialog.getWindow()).getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + (dialog == null ? "" : ", with a dialog"));
        System.out.println("Texts on it: " + texts);

        // At xhdpi (2 px per dp) the configured 411x731 dp screen is 822x1462 px. createBitmap
        // throws if either side is 0.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
