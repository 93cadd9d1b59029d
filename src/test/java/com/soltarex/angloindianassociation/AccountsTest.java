/*
 * Drives the account screens end to end under Robolectric. Each test starts from SplashScreen with
 * a device id, types into fields, taps buttons, then polls through AppTestSupport.waitUntil for
 * the toast, dialog or next screen that the reply produces. A toast check takes the toast count
 * before the tap and compares after it, so only toasts caused by that tap can match. Changes to
 * members, passwords and logout are made through the app itself, and later steps, such as
 * launching or signing in again, read the changed state back.
 */
package com.soltarex.angloindianassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sign in and out, add, delete and switch members, passwords, forgot user name/password. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends ServerTest {

    /**
     * A device id that launch always follows to LoginScreen, so sign-in, forgot-password and
     * fresh-device tests start signed out.
     */
    private static final String NEW_DEVICE = "990000000000005";
    private static final String CAROL_DEVICE = "490154203237518";

    @Test
    public void signInOpensMainActivityWithTheMemberInTheHeader() {
        LoginScreen login = (LoginScreen) AppTestSupport.launch(NEW_DEVICE);

        MainActivity main = signIn(login, "carol", "carol123");

        // The drawer header shows the member's display name and member code, not the login that
        // was typed.
        assertEquals("Carol Rodrigues", text(main, R.id.name));
        assertEquals("AIA-1003", text(main, R.id.txtCode));
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPassword() {
        LoginScreen login = (LoginScreen) AppTestSupport.launch(NEW_DEVICE);

        // The count is taken before the tap; assertOnlyToast then expects exactly one new toast,
        // the form's own refusal.
        int toasts = ShadowToast.shownToastCount();
        // Both fields are still empty, so the form refuses before any request is sent.
        login.findViewById(R.id.btn_login).performClick();
        assertOnlyToast(toasts, "Please enter valid UserID and Password.!");

        type(login, R.id.edt_login_username, "carol");
        type(login, R.id.edt_login_password, "wrong");
        toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password is only refused once the reply arrives, so this toast is polled for
        // instead of being counted after a fixed pause.
        waitForToast(toasts, "Invalid User Credentials.!");
        // A refused sign-in starts no screen and stays on LoginScreen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void startOpensMainActivityForARegisteredDeviceAndLoginScreenAfterLogout() {
        // The seeded device opens straight into MainActivity, with no credentials typed.
        assertTrue(AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE) instanceof MainActivity);
        // carol's device is registered but logged out
        assertTrue(AppTestSupport.launch(CAROL_DEVICE) instanceof LoginScreen);
    }

    @Test
    public void logoutShowsTheServersToastAndLoginScreen() {
        MainActivity main = mainOf(AppTestSupport.REGISTERED_DEVICE);

        // The confirmation dialog's text is checked before OK is tapped, so logging out without
        // asking would fail the test.
        openMenuItem(main, "Logout");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Logout Application?", text(dialog, R.id.txtOldPasswordtitle));
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.btnOK).performClick();

        // next polls until the logout starts another screen; the toast is matched after that.
        Activity next = AppTestSupport.next(main);
        waitForToast(toasts, "Logged out successfully");
        assertTrue(next instanceof LoginScreen);
        // Launching the same device again now lands on LoginScreen, so the logout outlives this
        // activity.
        assertTrue(AppTestSupport.launch(AppTestSupport.REGISTERED_DEVICE) instanceof LoginScreen);
    }

    @Test
    public void addedMemberAppearsInTheHeaderAfterRestart() {
        MainActivity main = mainOf(AppTestSupport.REGISTERED_DEVICE);
        // The third header thumbnail starts hidden while the device holds two members.
        assertEquals(View.GONE, main.findViewById(R.id.thrdImg).getVisibility());

        AddUser addUser = openAddUser(main);
        type(addUser.getView(), R.id.edt_username, "carol");
        type(addUser.getView(), R.id.edt_password, "carol123");
        // A successful add restarts the app through SplashScreen, and the test follows both
        // screens with next.
        addUser.getView().findViewById(R.id.btn_Reg).performClick();

        Activity splash = AppTestSupport.next(main);
        assertTrue(splash instanceof SplashScreen);
        MainActivity restarted = (MainActivity) AppTestSupport.next(splash);
        // The first member stays active after the restart. The added member only fills the third
        // thumbnail and index 2 of MainActivity.userDataList.
        assertEquals("Anne Pereira", text(restarted, R.id.name));
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.secImg).getVisibility());
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.thrdImg).getVisibility());
        assertEquals("Carol Rodrigues", MainActivity.userDataList.get(2).getUserName());
    }

    @Test
    public void addUserRefusesAnAlreadyMappedMemberAndWrongCredentials() {
        MainActivity main = mainOf(AppTestSupport.REGISTERED_DEVICE);
        AddUser addUser = openAddUser(main);
        View form = addUser.getView();

        // This login is already mapped to the device, so the already-registered refusal comes even
        // though the password is right.
        type(form, R.id.edt_username, "brian");
        type(form, R.id.edt_password, "brian123");
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.btn_Reg).performClick();
        waitForToast(toasts, "This User is already registered.!");

        // Only the password changes, so the same login with a wrong password gets the credentials
        // refusal instead.
        type(form, R.id.edt_password, "wrong");
        toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.btn_Reg).performClick();
        waitForToast(toasts, "Invalid User Credentials.!");
        // Neither refusal restarts the app.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deletingTheActiveMemberLeavesTheOtherAndDeletingTheLastGoesToLogin() {
        MainActivity main = mainOf(AppTestSupport.REGISTERED_DEVICE);

        // Deleting the active member restarts through SplashScreen; the remaining member becomes
        // active and the second thumbnail is hidden.
        deleteActiveMember(main, "anne123");
        Activity splash = AppTestSupport.next(main);
        assertTrue(splash instanceof SplashScreen);
        MainActivity restarted = (MainActivity) AppTestSupport.next(splash);
        // openMenuItem reads the drawer adapter, so the restarted screen must finish building its
        // drawer before the second delete.
        waitForMenu(restarted);
        assertEquals("Brian Fernandes", text(restarted, R.id.name));
        assertEquals(View.GONE, restarted.findViewById(R.id.secImg).getVisibility());

        deleteActiveMember(restarted, "brian123");
        // With no member left, the app goes straight to LoginScreen instead of through
        // SplashScreen.
        assertTrue(AppTestSupport.next(restarted) instanceof LoginScreen);
    }

    @Test
    public void tappingAHeaderThumbnailMakesThatMemberActive() {
        MainActivity main = mainOf(AppTestSupport.REGISTERED_DEVICE);
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.left_drawer);
        // The first drawer group follows the active member's user type, so it changes when another
        // member becomes active.
        assertEquals("My Account", groupTitle(menu, 0));

        main.findViewById(R.id.secImg).performClick();
        // The drawer is rebuilt only after the switch's reply, so the group title is polled;
        // groupTitle returns null until a menu exists.
        AppTestSupport.waitUntil("the committee menu", () -> "Committee Desk".equals(groupTitle(menu, 0)));

        // The switch writes the new member's CredentialID and UserTypeConst to the default shared
        // preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("102", preferences.getString("CredentialID", null));
        assertEquals("COMMITTEE", preferences.getString("UserTypeConst", null));
        assertEquals("Brian Fernandes", text(main, R.id.name));
        assertEquals("AIA-1002", text(main, R.id.txtCode));
        assertEquals("Messages", menu.getExpandableListAdapter().getChild(0, 0).toString());
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndAMismatch() {
        MainActivity main = mainOf(AppTestSupport.REGISTERED_DEVICE);
        openMenuItem(main, "Change Password");
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The new pair matches but the old password is wrong, so the server's reply refuses it.
        type(dialog, R.id.edtoldpass, "wrong");
        type(dialog, R.id.edtusername, "anne456");
        type(dialog, R.id.edtconpass, "anne456");
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.btnsubmitfor).performClick();
        waitForToast(toasts, "Old Password is Incorrect !");

        // The old password is now right but the confirmation differs, so the dialog refuses
        // locally, sends nothing and stays open.
        type(dialog, R.id.edtoldpass, "anne123");
        type(dialog, R.id.edtconpass, "anne789");
        toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.btnsubmitfor).performClick();
        assertOnlyToast(toasts, "New password and confirm password doesn't match.");
        assertTrue(dialog.isShowing());

        // a confirmation that differs only in letter case is a mismatch too
        type(dialog, R.id.edtconpass, "ANNE456");
        toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.btnsubmitfor).performClick();
        assertOnlyToast(toasts, "New password and confirm password doesn't match.");
        assertTrue(dialog.isShowing());
    }

    @Test
    public void changedPasswordMustBeVerifiedAndThenSignsIn() {
        MainActivity main = mainOf(AppTestSupport.REGISTERED_DEVICE);
        openMenuItem(main, "Change Password");
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.edtoldpass, "anne123");
        type(dialog, R.id.edtusername, "anne456");
        type(dialog, R.id.edtconpass, "anne456");
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.btnsubmitfor).performClick();
        waitForToast(toasts, "Password Updated Successfully !");
        assertFalse(dialog.isShowing());

        // A successful change closes its dialog and opens a separate verify dialog; the title's
        // double space is checked as the app sets it.
        Dialog verify = ShadowDialog.getLatestDialog();
        assertEquals("Verify  Password", text(verify, R.id.titledialog));
        // The old password no longer verifies and the dialog stays open; only the new one closes
        // it.
        verifyPassword(verify, "anne123", "Incorrect Password");
        assertTrue(verify.isShowing());
        verifyPassword(verify, "anne456", "Password Verified Successfully");
        assertFalse(verify.isShowing());

        // Signing in on a fresh device with the new password shows that the change reached the
        // server.
        MainActivity again = signIn((LoginScreen) AppTestSupport.launch(NEW_DEVICE), "anne", "anne456");
        assertEquals("Anne Pereira", text(again, R.id.name));
    }

    @Test
    public void dashboardAsksAnUnverifiedMemberToVerifyThePassword() {
        // This account starts unverified, so reaching the dashboard opens the verify dialog
        // without any menu tap.
        MainActivity main = signIn((LoginScreen) AppTestSupport.launch(NEW_DEVICE), "derek", "derek123");
        waitForMenu(main);

        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(verify.isShowing());
        assertEquals("Verify  Password", text(verify, R.id.titledialog));
        verifyPassword(verify, "wrong", "Incorrect Password");
        assertTrue(verify.isShowing());
        verifyPassword(verify, "derek123", "Password Verified Successfully");
        assertFalse(verify.isShowing());
    }

    /** The screen opens offline; the network is back before the tap, and that counts. */
    @Test
    public void forgotUserNameMailsTheUserNameOnceTheNetworkIsBack() throws Exception {
        LoginScreen login = (LoginScreen) AppTestSupport.launch(NEW_DEVICE);
        login.findViewById(R.id.txt_forgot_password).performClick();
        // The network goes off after the tap but before next builds ForgotPassword, so that
        // screen's onCreate sees no connection.
        AppTestSupport.network(false);
        ForgotPassword forgot = (ForgotPassword) AppTestSupport.next(login);
        // The network is back before the form is filled, so the submit tap finds a connection.
        AppTestSupport.network(true);
        type(forgot, R.id.edtstudentname, "Anne");
        type(forgot, R.id.edtdob, "Pereira");
        type(forgot, R.id.edtemail, "anne.pereira@example.org");
        int toasts = ShadowToast.shownToastCount();
        forgot.findViewById(R.id.btnsubmitforuser).performClick();

        waitForToast(toasts, "Your Username has been sent to your registered Email ID");
        // mail() reads the mail file in dataDir, so the text actually mailed is checked, not just
        // the toast.
        assertTrue(mail().contains("your user name is: anne"));
    }

    @Test
    public void forgotPasswordMailsAnOtpAndTheNewPasswordSignsIn() throws Exception {
        ForgotPassword forgot = openForgotPassword();
        // The radio button switches the form to its password part, whose fields are filled next.
        forgot.findViewById(R.id.passwordRB).performClick();
        type(forgot, R.id.edtusername, "brian");
        type(forgot, R.id.passemail, "brian.fernandes@example.org");
        int toasts = ShadowToast.shownToastCount();
        forgot.findViewById(R.id.btnsubmitforpass).performClick();
        waitForToast(toasts, "OTP sent to your Registerd Email ID");

        // The OTP is taken from the mailed text, because the test cannot know it beforehand.
        Matcher otp = Pattern.compile("one-time password \\(OTP\\) is: (\\d+)").matcher(mail());
        assertTrue(otp.find());
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        // This code surely differs from the real one: it is 000000, unless the OTP is 000000, in
        // which case it is 111111.
        type(otpDialog, R.id.edtusername, "000000".equals(otp.group(1)) ? "111111" : "000000");
        toasts = ShadowToast.shownToastCount();
        otpDialog.findViewById(R.id.btnsubmitfor).performClick();
        waitForToast(toasts, "Invalid OTP !");

        // The same dialog then takes the real OTP, and success opens the new-password dialog.
        type(otpDialog, R.id.edtusername, otp.group(1));
        toasts = ShadowToast.shownToastCount();
        otpDialog.findViewById(R.id.btnsubmitfor).performClick();
        waitForToast(toasts, "OTP Verification Successful.");
        // The new-password dialog reuses the edtusername and edtconpass ids for the new password
        // and its confirmation.
        Dialog change = ShadowDialog.getLatestDialog();
        type(change, R.id.edtusername, "brian456");
        type(change, R.id.edtconpass, "brian456");
        toasts = ShadowToast.shownToastCount();
        change.findViewById(R.id.btnsubmitfor).performClick();
        waitForToast(toasts, "Password Changed Successfully !");

        // Back from ForgotPassword starts LoginScreen, which next follows.
        forgot.onBackPressed();
        MainActivity main = signIn((LoginScreen) AppTestSupport.next(forgot), "brian", "brian456");
        assertEquals("Brian Fernandes", text(main, R.id.name));
    }

    @Test
    public void forgotUserNameAndPasswordRefuseAnInvalidEmailAddress() {
        ForgotPassword forgot = openForgotPassword();
        type(forgot, R.id.edtstudentname, "Anne");
        type(forgot, R.id.edtdob, "Pereira");
        // This address has no dot after the @, and the one below has no @ at all. The form refuses
        // both itself, so assertOnlyToast also proves that no request followed.
        type(forgot, R.id.edtemail, "anne.pereira@example");
        int toasts = ShadowToast.shownToastCount();
        forgot.findViewById(R.id.btnsubmitforuser).performClick();
        assertOnlyToast(toasts, "Enter Valid Email ID !");

        forgot.findViewById(R.id.passwordRB).performClick();
        type(forgot, R.id.edtusername, "brian");
        type(forgot, R.id.passemail, "brian.fernandes");
        toasts = ShadowToast.shownToastCount();
        forgot.findViewById(R.id.btnsubmitforpass).performClick();
        assertOnlyToast(toasts, "Enter Valid Email ID !");
    }

    // ---- helpers ----

    private static MainActivity mainOf(String imei) {
        // Waits for the drawer and Dashboard, so callers can tap menu items straight away.
        MainActivity main = (MainActivity) AppTestSupport.launch(imei);
        waitForMenu(main);
        return main;
    }

    private static void waitForMenu(MainActivity main) {
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.left_drawer);
        // The wait needs both an installed drawer adapter and Dashboard in the fragment container.
        AppTestSupport.waitUntil("the drawer menu", () -> menu.getExpandableListAdapter() != null
                && main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Dashboard);
    }

    private static MainActivity signIn(LoginScreen login, String user, String password) {
        type(login, R.id.edt_login_username, user);
        type(login, R.id.edt_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // If the sign-in never starts a screen, next fails with a timeout.
        Activity next = AppTestSupport.next(login);
        assertTrue(next instanceof MainActivity);
        return (MainActivity) next;
    }

    private static ForgotPassword openForgotPassword() {
        LoginScreen login = (LoginScreen) AppTestSupport.launch(NEW_DEVICE);
        login.findViewById(R.id.txt_forgot_password).performClick();
        return (ForgotPassword) AppTestSupport.next(login);
    }

    private static AddUser openAddUser(MainActivity main) {
        View add = main.findViewById(R.id.addUser);
        // performClick also works on a hidden view, so visibility is checked first to prove the
        // header really offers the add button.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        AppTestSupport.waitUntil("the add-user form", () ->
                main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AddUser);
        return (AddUser) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void deleteActiveMember(MainActivity main, String password) {
        openMenuItem(main, "Delete User");
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.edtconpass, password);
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.btnsubmitfor).performClick();
        // Only the deletion toast is awaited; callers follow the restart themselves.
        waitForToast(toasts, "User Deleted");
    }

    private static void verifyPassword(Dialog verify, String password, String toast) {
        type(verify, R.id.edtoldpass, password);
        int toasts = ShadowToast.shownToastCount();
        verify.findViewById(R.id.btnsubmitfor).performClick();
        waitForToast(toasts, toast);
    }

    /** Taps the drawer item with this title, as a person would in the open drawer. */
    private static void openMenuItem(MainActivity main, String title) {
        // The drawer is opened first, as a person would before tapping an item.
        main.findViewById(R.id.image_menu).performClick();
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.left_drawer);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // String.valueOf turns any child object, even null, into text without throwing.
                if (title.equals(String.valueOf(adapter.getChild(g, c)))) {
                    // performItemClick needs the flat list position, which is derived from the
                    // packed group-and-child position.
                    int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // The child view is made fresh from the adapter, so the item need not be laid
                    // out on screen.
                    menu.performItemClick(adapter.getChildView(g, c, false, null, menu), flat, adapter.getChildId(g, c));
                    // Idling the main looper runs what the click posted, such as showing the
                    // dialog the caller reads next.
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached only when no child of any group has this title.
        throw new AssertionError("no menu item " + title);
    }

    private static String groupTitle(ExpandableListView menu, int group) {
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        // Returns null while the adapter is missing or has too few groups, so waitUntil can poll
        // it before the menu exists.
        return adapter == null || adapter.getGroupCount() <= group ? null
                : ((ExpandedMenuModel) adapter.getGroup(group)).getGroupName();
    }

    private static void waitForToast(int before, String text) {
        // The wait needs both a new toast and this text, so an identical toast shown before the
        // tap does not count.
        AppTestSupport.waitUntil("the toast " + text,
                () -> ShadowToast.shownToastCount() > before && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The form refused at once: one toast, and no reply toast from a request after it. */
    private static void assertOnlyToast(int before, String text) {
        // The looper runs for a second so that any reply toast from a request would arrive and
        // raise the count past one.
        AppTestSupport.idleFor(1000);
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private String mail() throws Exception {
        // The whole file is read again as UTF-8 on each call, so it includes mail written after
        // earlier reads.
        return new String(Files.readAllBytes(new File(dataDir, "mail.txt").toPath()), StandardCharsets.UTF_8);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
