/*
 * Drives the members' messages and forum screens under Robolectric against the stub server from
 * ServerTest. Tests start from the registered member's dashboard and open a screen by tile, drawer
 * item or edit icon. They then wait through listOf until the expected fragment shows a list of the
 * expected size, before reading rows through row, which builds rows that are out of sight from the
 * adapter. Covered are the read state and times of messages, attachment display and download,
 * forum comments, the member's own posts, and posting with a camera or gallery picture, including
 * a provider whose rows give no file path.
 */
package com.soltarex.angloindianassociation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MessagesForumTest extends ServerTest {

    /**
     * Three messages: the first starts unread and the third read; opening the first should mark it
     * read on the server and then, once the list reloads, in the list.
     */
    @Test
    public void messagesShowReadStateAndOpeningOneMarksItRead() {
        MainActivity main = dashboard();
        main.findViewById(R.id.messagelinear).performClick();
        ListView list = listOf(main, Message.class, 3);

        assertEquals("Picnic route map", text(row(list, 0), R.id.titletxt));
        assertEquals(R.drawable.unread_icon, icon(row(list, 0)));
        assertEquals(R.drawable.read_icon, icon(row(list, 2)));

        shadowOf(list).performItemClick(0);
        Activity details = AppTestSupport.next(main);
        assertEquals("Picnic route map", text(details.getWindow().getDecorView(), R.id.txtTitle));
        // Message.readStatusUpdated is a static flag the test waits on before touching the list
        // again.
        AppTestSupport.waitUntil("READON", () -> Message.readStatusUpdated);

        // Pausing and resuming MainActivity runs the lifecycle it goes through when the details
        // screen closes; after that, the first row's icon is expected to be read_icon.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppTestSupport.waitUntil("the first message shown read", () -> icon(row(list, 0)) == R.drawable.read_icon);
    }

    @Test
    public void aMessageSentAtNoonShowsNoonInTheListAndItsDetails() {
        MainActivity main = dashboard();
        main.findViewById(R.id.messagelinear).performClick();
        ListView list = listOf(main, Message.class, 3);

        assertEquals("Annual subscription due", text(row(list, 1), R.id.titletxt));
        // A time in the noon hour must read 12:15 PM in both the row and the details, not 00:15
        // and not AM.
        assertEquals("12:15 PM", text(row(list, 1), R.id.txtTime));
        shadowOf(list).performItemClick(1);
        Activity details = AppTestSupport.next(main);
        assertEquals("12:15 PM", text(details, R.id.txtTimeDetail));
    }

    @Test
    public void messageAttachmentShowsAndDownloadsToAFile() throws Exception {
        MainActivity main = dashboard();
        main.findViewById(R.id.messagelinear).performClick();
        shadowOf(listOf(main, Message.class, 3)).performItemClick(0);
        Activity details = AppTestSupport.next(main);

        // The attachment address is the server's base URL with /api replaced: a base ending in
        // /api becomes one ending in /files/msg_map.png.
        String address = server.baseUrl().replace("/api", "/files/msg_map.png");
        assertEquals(View.VISIBLE, details.findViewById(R.id.webView1).getVisibility());
        assertEquals(address, shadowOf((WebView) details.findViewById(R.id.webView1)).getLastLoadedUrl());
        details.findViewById(R.id.downloadLay).performClick();
        // String.valueOf keeps the check from throwing while no toast has been shown yet, since
        // the latest text is then null.
        AppTestSupport.waitUntil("the saved toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("File is Saved in"));

        // The saved path is whatever follows the toast prefix, trimmed; the file must have the
        // stub file's name and exactly its bytes.
        File saved = new File(ShadowToast.getTextOfLatestToast().replace("File is Saved in", "").trim());
        assertEquals("msg_map.png", saved.getName());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/msg_map.png").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void forumShowsMessagesAndCommentsAndSendsOnlyNonEmptyComments() {
        MainActivity main = dashboard();
        // The forum is reached through the drawer's Members Forum entry.
        drawerItem(main, "Members Forum");
        ListView list = listOf(main, ViewMemberForum.class, 3);

        assertEquals("Choir needs tenors", text(row(list, 0), R.id.txtTitle));
        assertEquals("Carol Rodrigues", text(row(list, 0), R.id.txtName));
        // The first row shows no count background, while the third shows a count of 2 and the
        // attachment marker.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.lay_count_bg).getVisibility());
        assertEquals("Old photographs wanted", text(row(list, 2), R.id.txtTitle));
        assertEquals("Brian Fernandes", text(row(list, 2), R.id.txtName));
        assertEquals("2", text(row(list, 2), R.id.txtCount));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.lay_attach).getVisibility());
        ImageView sender = (ImageView) row(list, 0).findViewById(R.id.imgProfile);
        // The sender's picture loads later; the drawable is checked for null before its shadow is
        // read, and the wait ends only when it is no longer the user_profile_icon placeholder.
        AppTestSupport.waitUntil("the sender's picture", () -> sender.getDrawable() != null
                && shadowOf(sender.getDrawable()).getCreatedFromResId() != R.drawable.user_profile_icon);

        shadowOf(list).performItemClick(2);
        Activity details = AppTestSupport.next(main);
        ListView comments = (ListView) details.findViewById(R.id.lstVwComment);
        // The adapter is set only once the comments arrive, so it is checked before the count.
        AppTestSupport.waitUntil("two comments", () -> comments.getAdapter() != null && comments.getCount() == 2);
        assertEquals("Anne Pereira", text(row(comments, 0), R.id.txtName));
        assertEquals("My grandmother's wedding album could help.", text(row(comments, 1), R.id.txtComment));
        assertEquals(View.VISIBLE, details.findViewById(R.id.imgAttachment).getVisibility());

        EditText comment = (EditText) details.findViewById(R.id.edtComment);
        // Whitespace alone counts as empty: the warning toast shows at once and nothing is sent.
        comment.setText("   ");
        details.findViewById(R.id.btnSend).performClick();
        assertEquals("Write your comment first !", ShadowToast.getTextOfLatestToast());

        comment.setText("I can scan them at the hall.");
        details.findViewById(R.id.btnSend).performClick();
        // A sent comment is appended as the third row and the input is cleared.
        AppTestSupport.waitUntil("three comments", () -> comments.getCount() == 3);
        assertEquals("I can scan them at the hall.", text(row(comments, 2), R.id.txtComment));
        assertEquals("", comment.getText().toString());
    }

    @Test
    public void myForumMessageOpensWithItsAttachment() {
        MainActivity main = dashboard();
        // Keeps the current dashboard fragment so the wait below can tell a newly built one apart
        // from it.
        Fragment annes = fragment(main);
        main.findViewById(R.id.secImg).performClick();
        // The switch is done when a different Dashboard shows the second member's name.
        AppTestSupport.waitUntil("brian's dashboard", () -> fragment(main) instanceof Dashboard && fragment(main) != annes
                && text(main.getWindow().getDecorView(), R.id.name).equals("Brian Fernandes"));
        main.findViewById(R.id.memberforumlinear).performClick();
        // This member's own forum list has one post, whose txtName view shows its approval state
        // instead of a name.
        ListView list = listOf(main, MembersForum.class, 1);
        assertEquals("Old photographs wanted", text(row(list, 0), R.id.txtTitle));
        assertEquals("Approved", text(row(list, 0), R.id.txtName));

        shadowOf(list).performItemClick(0);
        Activity details = AppTestSupport.next(main);
        assertEquals("Old photographs wanted", text(details.getWindow().getDecorView(), R.id.txtTitle));
        // An own post with a picture shows the download control and loads the picture from the
        // /files path.
        assertEquals(View.VISIBLE, details.findViewById(R.id.downloadLay).getVisibility());
        assertEquals(server.baseUrl().replace("/api", "/files/forum_photo.png"),
                shadowOf((WebView) details.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void postWithCameraPictureNeedsTitleAndMessageAndShowsInMyList() throws Exception {
        MainActivity main = dashboard();
        View form = postForm(main);

        ((EditText) form.findViewById(R.id.edtTitle)).setText("Lost umbrella");
        // A title alone is refused, and the toast names both fields.
        form.findViewById(R.id.txtsubmit).performClick();
        assertEquals("Please enter Title and Message !", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.uploadattch).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(new File("stubs/server/files/forum_photo.png").toPath()));
        }
        // Here the camera result carries no Intent at all, since the picture is already at the
        // output URI.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Presses the confirm dialog's upload button; the label then takes an uploaded name
        // starting with ForumMessage_.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        TextView attach = (TextView) form.findViewById(R.id.txtupload);
        AppTestSupport.waitUntil("the uploaded picture's name", () -> attach.getText().toString().startsWith("ForumMessage_"));

        ((EditText) form.findViewById(R.id.edtMsg)).setText("A black umbrella was left in the hall after choir practice.");
        form.findViewById(R.id.txtsubmit).performClick();
        // After a successful post the app lands on the member's own list, now two rows, with the
        // new post on top and its attachment marker shown.
        ListView list = listOf(main, MembersForum.class, 2);
        assertEquals("Message Details Sent Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Lost umbrella", text(row(list, 0), R.id.txtTitle));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.lay_attach).getVisibility());
    }

    @Test
    public void galleryPictureIsConfirmedAndUploaded() throws Exception {
        MainActivity main = dashboard();
        View form = postForm(main);

        form.findViewById(R.id.uploadattch).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        // Unlike the help desk test, the chooser itself is checked here rather than the pick
        // intent it wraps.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // The picture goes into Robolectric's media store, so the result URI resolves without a
        // custom provider.
        Uri picture = inGallery(new File("stubs/server/files/forum_photo.png"));
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();

        TextView attach = (TextView) form.findViewById(R.id.txtupload);
        AppTestSupport.waitUntil("the uploaded picture's name", () -> attach.getText().toString().startsWith("ForumMessage_"));
    }

    /** A picture app whose provider gives no file path: the picture is still read and sent. */
    @Test
    public void galleryPictureWithoutAFilePathIsConfirmedAndUploaded() throws Exception {
        // PathlessGallery reads the static file inherited from HelpDeskTest.Gallery, so setting it
        // there also serves openFile and getType here.
        HelpDeskTest.Gallery.file = new File("stubs/server/files/forum_photo.png").getAbsoluteFile();
        // The authority pictures matches the content URI handed back as the result below.
        Robolectric.setupContentProvider(PathlessGallery.class, "pictures");
        MainActivity main = dashboard();
        View form = postForm(main);

        form.findViewById(R.id.uploadattch).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/1")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();

        TextView attach = (TextView) form.findViewById(R.id.txtupload);
        AppTestSupport.waitUntil("the uploaded picture's name", () -> attach.getText().toString().startsWith("ForumMessage_"));
    }

    /** The picture app's provider: its rows carry a name but no file path (no DATA column). */
    public static class PathlessGallery extends HelpDeskTest.Gallery {
        /**
         * Only query is replaced; openFile, getType and the writes that are not kept all come from
         * Gallery.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single DISPLAY_NAME column holds the file name; with no DATA column, the picture
            // can be reached only through openFile.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{file.getName()});
            return cursor;
        }
    }

    // ---- helpers ----

    /** Launches the registered device (anne) and waits for the dashboard. */
    /** From the dashboard to my forum messages, then the edit icon that opens PostForum. */
    private static View postForm(MainActivity main) {
        // Waits for the member's own list with its one existing post before tapping the edit icon,
        // so the icon belongs to that list; then returns PostForum's root view.
        main.findViewById(R.id.memberforumlinear).performClick();
        listOf(main, MembersForum.class, 1);
        main.findViewById(R.id.img_Edit).performClick();
        AppTestSupport.waitUntil("the post form", () -> fragment(main) instanceof PostForum);
        return fragment(main).getView();
    }

    /** Waits until the fragment of this type shows a list of the given size. */
    private static ListView listOf(MainActivity main, Class<? extends Fragment> type, int size) {
        // The fragment is looked up again on each check because screens replace it; the type and
        // null-view tests come first, so the cast and findViewById never run on the wrong fragment
        // or one not yet built.
        AppTestSupport.waitUntil(type.getSimpleName() + "'s list", () -> type.isInstance(fragment(main))
                && fragment(main).getView() != null
                && ((ListView) fragment(main).getView().findViewById(R.id.listview)).getCount() == size);
        return (ListView) fragment(main).getView().findViewById(R.id.listview);
    }

    /** Puts a picture into the phone's media store, as taking or saving one would; returns its address. */
    private static Uri inGallery(File picture) throws Exception {
        // Gives the entry a display name and a PNG type, inserts it, then writes the bytes through
        // the returned URI; that URI is what a gallery would hand back.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, picture.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(Files.readAllBytes(picture.toPath()));
        }
        return uri;
    }

    /** Opens the drawer's menu item with this title, as a tap on it would. */
    private static void drawerItem(MainActivity main, String title) {
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer);
        ExpandableListAdapter menu = drawer.getExpandableListAdapter();
        // Scans every child of every group for one equal to the title; groups themselves are never
        // matched.
        for (int g = 0; g < menu.getGroupCount(); g++) {
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                if (title.equals(menu.getChild(g, c))) {
                    // performItemClick needs the flat position, derived here from the packed group
                    // and child position; the view is freshly built by the adapter, and the id
                    // comes from it too.
                    int position = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    drawer.performItemClick(menu.getChildView(g, c, false, null, drawer), position, menu.getChildId(g, c));
                    return;
                }
            }
        }
        // When no child matches, the test fails with the title named.
        throw new AssertionError("no menu item " + title);
    }

    /** The row the list shows at this position (built by its adapter when scrolled out of sight). */
    private static View row(ListView list, int position) {
        // Children cover only the visible rows, so the index is offset by the first visible
        // position; getChildAt returns null outside them, and the adapter then builds the row
        // without a recycled view.
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    private static int icon(View row) {
        // Returns the resource id the read-state icon's drawable was created from, for comparison
        // with read_icon and unread_icon.
        return shadowOf(((ImageView) row.findViewById(R.id.img_ReadOn)).getDrawable()).getCreatedFromResId();
    }
}
