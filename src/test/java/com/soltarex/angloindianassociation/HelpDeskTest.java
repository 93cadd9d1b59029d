/*
 * Drives the app's help desk end to end under Robolectric against the stub server set up by
 * ServerTest. It covers the member's request list with its status badges, the empty-list text, one
 * request's reply thread with a sent reply, and the new-request form with its checks and a picture
 * from the camera or a gallery. Each test launches MainActivity, reaches the help desk through
 * openHelpDesk, and then waits on views rather than on the network. Pictures come from a real PNG
 * under the stub files, either written to the camera's output URI or served by the nested Gallery
 * provider, whose static file must be set before the provider is registered.
 */
package com.soltarex.angloindianassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/** The help desk: the member's requests, one request with its replies, and a new request with a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HelpDeskTest extends ServerTest {

    /** A real picture, as a camera or the gallery would hand it over. */
    private static final File PICTURE = new File("stubs/server/files/helpdesk_screen.png");

    /**
     * The stub server holds three requests for the registered member; rows are expected newest
     * first, and each row's status badge is checked through the background resource it was built
     * from.
     */
    @Test
    public void listShowsTheMembersRequestsWithReasonTextDateTimeAndStatusBadge() {
        // Launching as REGISTERED_DEVICE is cast straight to MainActivity, so that device skips
        // the login screen.
        MainActivity main = (MainActivity) AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE);
        ListView list = openHelpDesk(main);

        // Rows exist only after the server answers, so the child count is awaited before any row
        // is read.
        AppTestSupport.waitUntil("the requests", () -> list.getChildCount() == 3);
        // With requests present, the no-complaints text is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.nocomplaintstext).getVisibility());
        View newest = list.getChildAt(0);
        assertEquals("Other", text(newest, R.id.reson));
        assertEquals("Please add my husband as a member.", text(newest, R.id.description));
        // Date and time are expected in separate views: day, short month and year in one, and
        // twelve-hour time with AM or PM in the other.
        assertEquals("08 Dec 2026", text(newest, R.id.date));
        assertEquals("08:05 PM", text(newest, R.id.time));
        // Badges by row: openbtn for the newest, progressbtn for the middle one, closedbtn for the
        // oldest.
        assertEquals(R.drawable.openbtn, badge(newest));
        assertEquals(R.drawable.progressbtn, badge(list.getChildAt(1)));
        assertEquals("Wrong profile details", text(list.getChildAt(2), R.id.reson));
        assertEquals(R.drawable.closedbtn, badge(list.getChildAt(2)));
    }

    @Test
    public void memberWithoutRequestsSeesTheNoComplaintsText() {
        // A device id other than REGISTERED_DEVICE starts on the login screen, so this member logs
        // in by hand; this account has no requests on the stub server.
        Activity login = AppTestSupport.launch("490154203237518");
        ((TextView) login.findViewById(R.id.edt_login_username)).setText("carol");
        ((TextView) login.findViewById(R.id.edt_login_password)).setText("carol123");
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = (MainActivity) AppTestSupport.next(login);
        ListView list = openHelpDesk(main);

        // When the list is empty the text is shown and the list itself becomes GONE, so both are
        // checked.
        View none = main.findViewById(R.id.nocomplaintstext);
        AppTestSupport.waitUntil("the no-complaints text", () -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void detailsShowTheRequestAndItsRepliesAndASentReplyIsAdded() {
        MainActivity main = (MainActivity) AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE);
        ListView list = openHelpDesk(main);
        AppTestSupport.waitUntil("the requests", () -> list.getChildCount() == 3);

        // Position 2 is the oldest, closed request; the id argument is not used by the test.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Activity details = AppTestSupport.next(main);
        ListView thread = (ListView) details.findViewById(R.id.listview);
        // The thread's first row is the request itself, with its reason and description, followed
        // by the two replies, giving three rows.
        AppTestSupport.waitUntil("the replies", () -> thread.getChildCount() == 3);
        assertEquals("Wrong profile details", text(thread.getChildAt(0), R.id.reason));
        assertEquals("My date of birth shows wrongly in my profile.", text(thread.getChildAt(0), R.id.description));
        assertEquals("Corrected, please check again.", text(thread.getChildAt(1), R.id.description));
        assertEquals("11 Oct 2026", text(thread.getChildAt(1), R.id.date));
        assertEquals("Thank you, it is correct now.", text(thread.getChildAt(2), R.id.description));

        TextView comment = (TextView) details.findViewById(R.id.edtComment);
        comment.setText("It is wrong again after the update.");
        // Sending posts the comment; the new reply should be appended as the fourth row and the
        // input emptied.
        details.findViewById(R.id.sendbtn).performClick();

        AppTestSupport.waitUntil("the new reply", () -> thread.getChildCount() == 4);
        assertEquals("It is wrong again after the update.", text(thread.getChildAt(3), R.id.description));
        assertEquals("", comment.getText().toString());
    }

    @Test
    public void newRequestChecksItsFieldsUploadsACameraPictureAndThenShowsInTheList() throws Exception {
        MainActivity main = (MainActivity) AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE);
        openHelpDesk(main);
        View form = openNewRequest(main);
        TextView reason = (TextView) form.findViewById(R.id.txtComplaint);
        TextView comment = (TextView) form.findViewById(R.id.edtComment);
        TextView attach = (TextView) form.findViewById(R.id.txtAttach);

        // checked before any request: the toast is there before the looper runs again
        form.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please select Reason !", ShadowToast.getTextOfLatestToast());
        // Position 2 of the four reasons shown is the one labelled App not working.
        pickReason(form, 2);
        assertEquals("App not working", reason.getText().toString());
        form.findViewById(R.id.txtSubmit).performClick();
        // With a reason chosen, the empty comment is the next thing refused.
        assertEquals("Please enter comment !", ShadowToast.getTextOfLatestToast());
        comment.setText("The events screen stays blank.");

        // The attach dialog's first item starts the camera for a result, with an EXTRA_OUTPUT URI
        // to write into.
        form.findViewById(R.id.lay_attach).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the PNG bytes into that URI as a camera app would, before the result is
        // delivered; without them the form would have no picture to upload.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(PICTURE.toPath()));
        }
        // The camera result carries an empty Intent, since the picture already lives at the output
        // URI.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        confirmPicture();
        // After the confirm dialog's upload, the attach label takes the uploaded file name, which
        // starts with Helpdesk_.
        AppTestSupport.waitUntil("the uploaded picture", () -> attach.getText().toString().startsWith("Helpdesk_"));

        form.findViewById(R.id.txtSubmit).performClick();
        AppTestSupport.waitUntil("the answer", () -> "Request submitted.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful submit resets the form to its placeholders: Select Reason, an empty comment
        // and Attach.
        assertEquals("Select Reason", reason.getText().toString());
        assertEquals("", comment.getText().toString());
        assertEquals("Attach", attach.getText().toString());

        // Going back returns to the help desk, which should now list four requests with the new
        // one on top, open, and with its attachment row shown.
        main.onBackPressed();
        AppTestSupport.waitUntil("the help desk", () -> fragment(main) instanceof HelpDesk);
        ListView list = (ListView) main.findViewById(R.id.listview);
        AppTestSupport.waitUntil("the requests", () -> list.getChildCount() == 4);
        View newest = list.getChildAt(0);
        assertEquals("App not working", text(newest, R.id.reson));
        assertEquals("The events screen stays blank.", text(newest, R.id.description));
        assertEquals(R.drawable.openbtn, badge(newest));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.attachlinear).getVisibility());
    }

    @Test
    public void galleryPictureIsConfirmedAndUploaded() throws Exception {
        // Copies the PNG into a fresh temporary folder under a camera-style name, so the path the
        // provider reports is a real, readable file.
        File picked = new File(Files.createTempDirectory("gallery").toFile(), "IMG_0001.png");
        Files.copy(PICTURE.toPath(), picked.toPath());
        // Set before registering the provider, because query and openFile read this static field.
        Gallery.file = picked;
        // Registers Gallery under the authority media, which the picked URI below uses.
        Robolectric.setupContentProvider(Gallery.class, "media");
        MainActivity main = (MainActivity) AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE);
        openHelpDesk(main);
        View form = openNewRequest(main);

        form.findViewById(R.id.lay_attach).performClick();
        // The second item opens a chooser that wraps an ACTION_PICK intent in EXTRA_INTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture's URI resolves through Gallery, which answers with the temporary
        // file's path.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        confirmPicture();

        TextView attach = (TextView) form.findViewById(R.id.txtAttach);
        AppTestSupport.waitUntil("the uploaded picture", () -> attach.getText().toString().startsWith("Helpdesk_"));
    }

    /**
     * Needs MainActivity on the dashboard: waits for its help-desk tile, taps it, waits for the
     * HelpDesk fragment and returns that fragment's list, which may still be empty.
     */
    private static ListView openHelpDesk(MainActivity main) {
        AppTestSupport.waitUntil("the dashboard", () -> main.findViewById(R.id.helpDesk_lay) != null);
        main.findViewById(R.id.helpDesk_lay).performClick();
        AppTestSupport.waitUntil("the help desk", () -> fragment(main) instanceof HelpDesk);
        return (ListView) main.findViewById(R.id.listview);
    }

    /** The list's edit icon opens the new-request form. */
    private static View openNewRequest(MainActivity main) {
        main.findViewById(R.id.img_Edit).performClick();
        AppTestSupport.waitUntil("the request form", () -> fragment(main) instanceof HelpDeskRequest);
        // Returns the form fragment's root view so tests can find its fields directly.
        return ((HelpDeskRequest) fragment(main)).getView();
    }

    /** Opens the reasons popup once the reasons have come, and picks one. */
    private static void pickReason(View form, int position) {
        // The reasons load from the server, so a tap may open nothing yet; each check that finds
        // no showing popup holding the reasons list taps the reason field again.
        AppTestSupport.waitUntil("the reasons popup", () -> {
            Dialog popup = ShadowDialog.getLatestDialog();
            if (popup != null && popup.isShowing() && popup.findViewById(R.id.listsenddigital) != null) {
                return true;
            }
            form.findViewById(R.id.lay_Complaint).performClick();
            return false;
        });
        ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listsenddigital);
        // Exactly four reasons are expected before picking; position is passed as both the
        // position and the id.
        AppTestSupport.waitUntil("the reasons", () -> reasons.getChildCount() == 4);
        reasons.performItemClick(reasons.getChildAt(position), position, position);
    }

    /** Presses the confirm dialog's upload button. */
    private static void confirmPicture() {
        // The latest dialog is the confirm dialog raised by the picture result; asserting that it
        // shows makes the test fail here rather than at the click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * Returns the drawable resource the row's status background was created from, read through its
     * Robolectric shadow, so badges compare directly with R.drawable ids.
     */
    private static int badge(View row) {
        return shadowOf(row.findViewById(R.id.status).getBackground()).getCreatedFromResId();
    }

    /** The phone's gallery: one picture, with the file path MediaStore gives. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric builds the provider from its class; it must be set before
         * setupContentProvider and before any query.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the URI, projection or selection, the cursor has one DATA column and one
            // row holding the absolute path of file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the same file read-only, so readers going through the resolver get the PNG
            // bytes.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a PNG type.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not kept: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
