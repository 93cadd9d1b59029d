/*
 * Checks the member's profile screen, its editing, the profile photo upload and the virtual ID
 * card, driving MainActivity under Robolectric against the stub server. Tests reach the Dashboard
 * through the private dashboard(Activity) and open Profile with openProfile, then act on fields,
 * on list dialogs answered through pick, and on the date picker. The photo tests pass a temporary
 * file through cropPicture, which plays both the cropper's file picker and the result delivery
 * back to MainActivity. loadedWidth tells a picture loaded from the server apart from the
 * placeholder, and decode reads back the card's QR code or barcode with ZXing.
 */
package com.soltarex.angloindianassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ServerTest {

    /** MainActivity followed until the Dashboard that it shows once its menu arrives. */
    private static MainActivity dashboard(Activity screen) {
        // Fails clearly if the launched or next screen is not MainActivity, rather than failing on
        // the cast.
        assertTrue(screen instanceof MainActivity);
        MainActivity main = (MainActivity) screen;
        AppTestSupport.waitUntil("the Dashboard", () -> fragment(main) instanceof Dashboard);
        return main;
    }

    /** Taps the Dashboard's Profile tile and waits until the server's details fill the fields. */
    private static void openProfile(MainActivity main) {
        main.findViewById(R.id.profilelinear).performClick();
        // All three conditions must hold together: Profile is the current fragment, its nested
        // details fragment exists, and the name field has text. The name only has text once the
        // server's details have been applied.
        AppTestSupport.waitUntil("the member's details", () -> fragment(main) instanceof Profile
                && main.getFragmentManager().findFragmentById(R.id.profile_details) != null
                && text(main, R.id.uName).length() > 0);
    }

    /** Picks a row by its text in the latest list dialog (blood group or gender). */
    private static void pick(String name) {
        // Rows are built with getView(i, null, list) rather than read from the list's children,
        // because the dialog's list may have laid out no child views. The position is passed as
        // the id too, and fail ends the test when no row carries the name.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listsenddigital);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.classn)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        fail("no row " + name);
    }

    /**
     * Width of the picture Picasso loaded into the view (its own BitmapDrawable subclass), or -1
     * while the view shows a resource such as the placeholder (a plain BitmapDrawable).
     */
    private static int loadedWidth(ImageView view) {
        Drawable d = view.getDrawable();
        // Only a BitmapDrawable of a subclass counts as a loaded picture. For example, the
        // placeholder (a plain BitmapDrawable) gives -1, and a loaded picture 512 pixels wide
        // gives 512.
        return d instanceof BitmapDrawable && d.getClass() != BitmapDrawable.class
                ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /**
     * Taps the camera icon and answers the cropper's picker with the file, then hands the cropper's
     * result back to MainActivity as Android would.
     */
    private static void cropPicture(MainActivity main, File picked) {
        main.findViewById(R.id.img_Camera).performClick();
        // The camera icon starts the cropper for a result. Its intent is taken from the shadow so
        // it can both launch the cropper and later pair the result back to it.
        Intent toCropper = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), toCropper.getComponent().getClassName());
        // Building the cropper with that intent makes it open its own content picker at once,
        // which the next assertion checks.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, toCropper).setup().get();
        Intent pickIntent = shadowOf(cropper).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        // Answers the picker with the file's Uri. The cropper must then finish, having set its
        // result.
        shadowOf(cropper).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(cropper.isFinishing());
        // Forwards the cropper's result code and data to MainActivity against the original request
        // intent, as the platform would.
        shadowOf(main).receiveResult(toCropper, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The format and text of the QR code or barcode the view shows. */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Copies the bitmap into an int array row by row, with the bitmap width as the stride, as
        // RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // MultiFormatReader detects the symbology itself, so the returned format tells a QR code
        // from a barcode.
        com.google.zxing.Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        // Returns the format followed by the text. For example, the card's QR code gives "QR_CODE
        // AIA-1001 Anne Pereira".
        return result.getBarcodeFormat() + " " + result.getText();
    }

    @Test
    public void profileShowsTheMembersDetailsWithNullsAsEmptyFields() {
        // elaine has no date of birth and no blood group on the server.
        Activity login = AppTestSupport.launch("990000000000071");
        ((EditText) login.findViewById(R.id.edt_login_username)).setText("elaine");
        ((EditText) login.findViewById(R.id.edt_login_password)).setText("elaine123");
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = dashboard(AppTestSupport.next(login));

        openProfile(main);

        assertEquals("Profile", Util.txt_title.getText().toString());
        assertEquals("Elaine Pinto", text(main, R.id.uName));
        assertEquals("elaine.pinto@example.org", text(main, R.id.uEmail));
        assertEquals("9970012345", text(main, R.id.uMob));
        assertEquals("Female", text(main, R.id.uGender));
        assertEquals("", text(main, R.id.uDOB));
        assertEquals("", text(main, R.id.uBloodGroup));
    }

    @Test
    public void editProfileSavesPickedAndTypedValuesOnTheServer() {
        MainActivity main = dashboard(AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE));
        openProfile(main);
        assertEquals("A+", text(main, R.id.uBloodGroup));

        // The first tap on the edit icon makes the fields editable. The gender view only gets its
        // click listener once the blood group and gender lists are ready, hence the wait.
        Util.img_Edit.performClick();
        assertTrue(main.findViewById(R.id.uEmail).isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bld_grp_view).getVisibility());
        View genderView = main.findViewById(R.id.gendr_view);
        AppTestSupport.waitUntil("the blood groups and genders", genderView::hasOnClickListeners);
        main.findViewById(R.id.bld_grp_view).performClick();
        pick("O+");
        genderView.performClick();
        pick("Male");
        main.findViewById(R.id.dob_view).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument of updateDate counts from zero, so 2 is March. The field then shows
        // "5-3-1990" without padding, while the reload below shows "05-03-1990".
        datePicker.updateDate(1990, 2, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("the picked date", () -> text(main, R.id.uDOB).equals("5-3-1990"));
        ((EditText) main.findViewById(R.id.uMob)).setText("9876543210");
        ((EditText) main.findViewById(R.id.uEmail)).setText("anne.p@example.com");
        // The second tap saves the edits. Success is the toast, after which the fields are
        // disabled again.
        Util.img_Edit.performClick();
        AppTestSupport.waitUntil("the update", () -> "Profile Info Updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.findViewById(R.id.uEmail).isEnabled());

        // Leaving for the Dashboard and reopening Profile reloads the details, so the assertions
        // read back what the server stored.
        Util.img_home.performClick();
        AppTestSupport.waitUntil("the Dashboard", () -> fragment(main) instanceof Dashboard);
        openProfile(main);

        assertEquals("O+", text(main, R.id.uBloodGroup));
        assertEquals("Male", text(main, R.id.uGender));
        assertEquals("05-03-1990", text(main, R.id.uDOB));
        assertEquals("9876543210", text(main, R.id.uMob));
        assertEquals("anne.p@example.com", text(main, R.id.uEmail));
    }

    @Test
    public void editProfileRefusesBadEmailAndMobileBeforeAnyRequest() {
        MainActivity main = dashboard(AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE));
        openProfile(main);
        Util.img_Edit.performClick();
        // The toast count is recorded so that, after the wait, exactly the two validation toasts
        // and no update toast are found.
        int toasts = ShadowToast.shownToastCount();

        ((EditText) main.findViewById(R.id.uEmail)).setText("anne.pereira@");
        Util.img_Edit.performClick();
        assertEquals("Please Enter Valid Email Id.", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.uEmail)).setText("anne.pereira@example.org");
        ((EditText) main.findViewById(R.id.uMob)).setText("12345");
        Util.img_Edit.performClick();
        assertEquals("Please Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());

        // A request would answer within this second with "Profile Info Updated.".
        AppTestSupport.idleFor(1000);
        // Only the two refusals were shown and the fields stay editable, so neither tap left edit
        // mode or produced an update.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(main.findViewById(R.id.uMob).isEnabled());
    }

    @Test
    public void editProfileAfterTheNetworkDropsSaysSoInsteadOfEditing() {
        MainActivity main = dashboard(AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE));
        openProfile(main);
        // The network is dropped after the details have loaded, so only the edit tap meets it.
        AppTestSupport.network(false);

        Util.img_Edit.performClick();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Internet Connection not Available..", shadowOf(alert).getMessage().toString());
        // The fields stay disabled, so edit mode was not entered.
        assertFalse(main.findViewById(R.id.uMob).isEnabled());
    }

    @Test
    public void newProfilePhotoIsCroppedConfirmedUploadedAndShownFromTheServer() throws Exception {
        MainActivity main = dashboard(AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE));
        openProfile(main);
        File png = File.createTempFile("picked", ".png");
        png.deleteOnExit();
        // Writes a 400 by 300 PNG to pick as the new photo.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);

        cropPicture(main, png);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The cropped picture is only uploaded once the confirmation dialog's submit button is
        // tapped.
        confirm.findViewById(R.id.btnSubmit).performClick();

        // The stored "Path" preference must point under the server's uploads address, which is
        // derived from the base address by replacing "api" with "uploads/".
        AppTestSupport.waitUntil("the new photo's address", () -> PreferenceManager.getDefaultSharedPreferences(main)
                .getString("Path", "").startsWith(server.baseUrl().replace("api", "uploads/")));
        assertEquals("Profile Photo Successfully Updated !", ShadowToast.getTextOfLatestToast());
        ImageView header = (ImageView) main.findViewById(R.id.img_profile);
        // Both the header image and the profile photo must hold a loaded picture 512 pixels wide,
        // which differs from the 400-pixel file that was picked.
        AppTestSupport.waitUntil("the new photo in the header and on Profile", () -> fragment(main) instanceof Profile
                && loadedWidth(header) == 512
                && loadedWidth((ImageView) main.findViewById(R.id.img_profile_photo)) == 512);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a device: unreadable bytes give no bitmap
    public void unreadablePictureGivesCroppingFailed() throws Exception {
        MainActivity main = dashboard(AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE));
        openProfile(main);
        File notAPicture = File.createTempFile("picked", ".png");
        notAPicture.deleteOnExit();
        // The file has a .png name but holds plain text, so no bitmap can be decoded from it.
        Files.write(notAPicture.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));

        cropPicture(main, notAPicture);

        assertEquals("Cropping failed : ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void virtualIdCardShowsTheMembersCardCodesBothSidesAndPhoto() throws Exception {
        MainActivity main = dashboard(AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE));

        main.findViewById(R.id.virtualidcardlinear).performClick();
        // The card's fields are filled asynchronously, so the name is awaited before the other
        // fields are read.
        AppTestSupport.waitUntil("the card", () -> text(main, R.id.txtName).equals("Anne Pereira"));

        assertEquals("AIA-1001", text(main, R.id.txtCode));
        assertEquals("A+", text(main, R.id.txtBloodGrp));
        assertEquals("9822012345", text(main, R.id.txtMoNo));
        assertEquals("anne.pereira@example.org", text(main, R.id.txtEmailID));
        assertEquals("12 Church Road, Camp, Pune 411001", text(main, R.id.txtAddress));

        ImageView code = (ImageView) main.findViewById(R.id.qrcode);
        assertEquals("QR_CODE AIA-1001 Anne Pereira", decode(code));
        // The same ImageView is redrawn on each tap. Tapping the QR layout switches it to a
        // CODE_128 barcode with the same text, and tapping the barcode layout switches it back.
        main.findViewById(R.id.lay_QRCode).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_BarCode).getVisibility());
        assertEquals("CODE_128 AIA-1001 Anne Pereira", decode(code));
        main.findViewById(R.id.lay_BarCode).performClick();
        assertEquals("QR_CODE AIA-1001 Anne Pereira", decode(code));

        // The back and front page taps swap which of the two frame layouts is visible.
        main.findViewById(R.id.backpage).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.framelayoutback).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.framelayoutfront).getVisibility());
        main.findViewById(R.id.frontpage).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.framelayoutfront).getVisibility());

        // Tapping the photo starts ShowImageActivity, whose intent carries the photo's address
        // built from the server base address.
        main.findViewById(R.id.imgview).performClick();
        Activity photo = AppTestSupport.next(main);
        assertTrue(photo instanceof ShowImageActivity);
        assertEquals("Profile Photo", text(photo, R.id.txt_show_title));
        assertEquals(server.baseUrl().replace("api", "files/member_anne.png"),
                photo.getIntent().getStringExtra("VAttachmentURL"));
    }
}
