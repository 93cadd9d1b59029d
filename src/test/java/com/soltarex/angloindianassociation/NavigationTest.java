/*
 * Drives MainActivity under Robolectric against the stub association server to check the drawer
 * menu, the dashboard tiles, back and home navigation, the in-app web pages and replies that
 * arrive late. Each test starts from dashboard(), acts through clicks on views or drawer rows, and
 * then polls with AppTestSupport.waitUntil until the fragment MainActivity shows has the expected
 * class. The private helpers at the end work together: clickMenu finds an item's group and child
 * index in the adapter, menuRow opens the drawer and scrolls that row into view, and waitForScreen
 * compares the current fragment's exact class. The last test swaps the shared server field for a
 * server seeded from an edited copy of the seed file.
 */
package com.soltarex.angloindianassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.angloindianassociation.utils.Const;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AssociationServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends ServerTest {

    /**
     * Walks every group and child of the drawer adapter and collects group names with a trailing
     * colon and child titles in adapter order. A single list comparison then checks both the order
     * and which group each item belongs to.
     */
    @Test
    public void drawerShowsServersGroupsExpandedWithTheirItemsAndIcons() {
        MainActivity main = dashboard();
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.left_drawer);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();

        List<String> shown = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            assertTrue(menu.isGroupExpanded(g));
            // The group's packed position is what menuRow turns into a flat row index. Rows are
            // taken from the list itself, so only rows scrolled into view exist as child views.
            View group = menuRow(main, ExpandableListView.getPackedPositionForGroup(g));
            shown.add(((TextView) group.findViewById(R.id.txtGroupName)).getText() + ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = menuRow(main, ExpandableListView.getPackedPositionForChild(g, c));
                ImageView icon = (ImageView) row.findViewById(R.id.imgMenuIcon);
                // The icon drawable can be set after the row is first shown, so the test polls for
                // it before checking the icon's visibility.
                AppTestSupport.waitUntil("the icon of " + adapter.getChild(g, c), () -> icon.getDrawable() != null);
                assertEquals(View.VISIBLE, icon.getVisibility());
                // The menu carries no unread counts, so no count badge shows.
                assertEquals(View.GONE, row.findViewById(R.id.txtMenuCount).getVisibility());
                shown.add(((TextView) row.findViewById(R.id.txtMenuTitle)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("My Account:", "My Profile", "Change Password", "Delete User", "Logout",
                "Association:", "Calendar", "Upcoming Events", "Messages", "Members Forum",
                "Links:", "Members Directory", "My Dues", "Donations"), shown);
    }

    /**
     * Each pair maps a menu title to the fragment class it must open. After each item the drawer
     * must be closed again, and the next clickMenu reopens it through menuRow.
     */
    @Test
    public void eachMenuKeyOpensItsScreen() {
        MainActivity main = dashboard();
        Object[][] items = {
                {"My Profile", Profile.class}, {"Calendar", Calendar.class},
                {"Members Forum", ViewMemberForum.class}, {"Upcoming Events", UpcomingEvents.class},
                {"Messages", Message.class}, {"Members Directory", InAppActivity.class},
                {"My Dues", InAppUserActivity.class}};
        for (Object[] item : items) {
            clickMenu(main, (String) item[0]);
            waitForScreen(main, (Class<?>) item[1]);
            assertFalse(((DrawerLayout) main.findViewById(R.id.drawerlayout)).isDrawerOpen(Gravity.START));
        }
    }

    /**
     * Donations is a real menu item, as the first test shows, but it opens no screen: only the
     * toast appears and the Dashboard stays.
     */
    @Test
    public void unknownMenuKeyShowsWorkUnderProgress() {
        MainActivity main = dashboard();

        clickMenu(main, "Donations");
        AppTestSupport.waitUntil("the toast", () -> "Work Under Progress !".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(fragment(main) instanceof Dashboard);
    }

    /**
     * Logs in as elaine on a different device id. The assertion accepts either no adapter at all
     * or an adapter with zero groups as an empty drawer, and the toolbar must still read
     * Dashboard.
     */
    @Test
    public void noMenuListLeavesDrawerEmptyAndShowsDashboard() {
        LoginScreen login = (LoginScreen) AppTestSupport.launch("990000000000006");
        ((EditText) login.findViewById(R.id.edt_login_username)).setText("elaine");
        ((EditText) login.findViewById(R.id.edt_login_password)).setText("elaine123");
        login.findViewById(R.id.btn_login).performClick();
        // The activity started by the login screen is taken as MainActivity.
        MainActivity main = (MainActivity) AppTestSupport.next(login);

        waitForScreen(main, Dashboard.class);
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.left_drawer);
        assertTrue(menu.getExpandableListAdapter() == null || menu.getExpandableListAdapter().getGroupCount() == 0);
        assertEquals("Dashboard", ((TextView) main.findViewById(R.id.mytoolbar)).getText().toString());
    }

    /**
     * Every tile is opened from the Dashboard and then left through the home icon, so the next
     * tile is on screen again. The forum tile opens MembersForum, whereas the drawer's Members
     * Forum item opens ViewMemberForum. The payments tile only shows the toast.
     */
    @Test
    public void dashboardTilesOpenTheirScreensAndPaymentsIsNotReady() {
        MainActivity main = dashboard();
        Object[][] tiles = {
                {R.id.messagelinear, Message.class}, {R.id.profilelinear, Profile.class},
                {R.id.memberforumlinear, MembersForum.class}, {R.id.upcomingeventslinear, UpcomingEvents.class},
                {R.id.aboutuslinear, AboutUs.class}, {R.id.contactuslinear, ContactUs.class},
                {R.id.virtualidcardlinear, VirtualIDCard.class}, {R.id.helpDesk_lay, HelpDesk.class}};
        for (Object[] tile : tiles) {
            main.findViewById((Integer) tile[0]).performClick();
            waitForScreen(main, (Class<?>) tile[1]);
            main.findViewById(R.id.img_home).performClick();
            waitForScreen(main, Dashboard.class);
        }

        main.findViewById(R.id.paymentslinear).performClick();
        AppTestSupport.waitUntil("the toast", () -> "Work Under Progress !".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fragment(main) instanceof Dashboard);
    }

    /**
     * Back on the Dashboard does not finish the activity. It shows a confirmation dialog, and
     * Cancel must close that dialog, keep MainActivity running and leave the Dashboard in place.
     */
    @Test
    public void backFromDashboardAsksToExit() {
        MainActivity main = dashboard();

        main.onBackPressed();

        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Exit Application ?", ((TextView) exit.findViewById(R.id.txtOldPasswordtitle)).getText().toString());
        exit.findViewById(R.id.btnCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(fragment(main) instanceof Dashboard);
    }

    /**
     * Back from a sub-screen opened by the toolbar's edit icon goes to its list screen, not to the
     * Dashboard. A second back from MembersForum returns to the Dashboard, so the help-desk tile
     * can be reached.
     */
    @Test
    public void backFromPostForumAndHelpDeskRequestReturnsToTheirLists() {
        MainActivity main = dashboard();

        openFromToolbar(main, R.id.memberforumlinear, MembersForum.class, PostForum.class);
        main.onBackPressed();
        waitForScreen(main, MembersForum.class);

        main.onBackPressed();
        waitForScreen(main, Dashboard.class);
        openFromToolbar(main, R.id.helpDesk_lay, HelpDesk.class, HelpDeskRequest.class);
        main.onBackPressed();
        waitForScreen(main, HelpDesk.class);
    }

    /**
     * Only leaving the Dashboard is awaited, not a particular class, before back must bring the
     * Dashboard back. Tiles and drawer items are covered separately.
     */
    @Test
    public void backFromOtherScreensReturnsToDashboard() {
        MainActivity main = dashboard();
        for (int tile : new int[] {R.id.messagelinear, R.id.aboutuslinear, R.id.virtualidcardlinear}) {
            main.findViewById(tile).performClick();
            AppTestSupport.waitUntil("a screen", () -> !(fragment(main) instanceof Dashboard));
            main.onBackPressed();
            waitForScreen(main, Dashboard.class);
        }
        for (String item : new String[] {"Calendar", "Members Forum", "My Dues"}) {
            clickMenu(main, item);
            AppTestSupport.waitUntil("a screen", () -> !(fragment(main) instanceof Dashboard));
            main.onBackPressed();
            waitForScreen(main, Dashboard.class);
        }
    }

    /** The screens the dashboard tiles open are walked home in the tiles' test; these are the rest. */
    @Test
    public void homeIconOfDrawerScreensAndSubScreensReturnsToDashboard() {
        MainActivity main = dashboard();
        ImageView home = (ImageView) main.findViewById(R.id.img_home);
        TextView title = (TextView) main.findViewById(R.id.mytoolbar);
        // Each opening is deferred as a Runnable so a single loop can run it and then check the
        // home icon the same way for every screen.
        List<Runnable> openings = new ArrayList<>();
        for (String item : new String[] {"Calendar", "Members Forum", "Members Directory", "My Dues"}) {
            openings.add(() -> clickMenu(main, item));
        }
        // Taps the drawer button and then the addUser view. These are the same steps the
        // late-reply test follows before it waits for AddUser.
        openings.add(() -> {
            main.findViewById(R.id.image_menu).performClick();
            main.findViewById(R.id.addUser).performClick();
        });
        openings.add(() -> openFromToolbar(main, R.id.memberforumlinear, MembersForum.class, PostForum.class));
        openings.add(() -> openFromToolbar(main, R.id.helpDesk_lay, HelpDesk.class, HelpDeskRequest.class));
        for (Runnable open : openings) {
            open.run();
            AppTestSupport.waitUntil("a screen", () -> !(fragment(main) instanceof Dashboard));
            // Off the Dashboard the home icon must be visible. Once it is tapped, the Dashboard's
            // title shows and the icon is GONE again.
            assertEquals(View.VISIBLE, home.getVisibility());
            home.performClick();
            waitForScreen(main, Dashboard.class);
            assertEquals("Dashboard", title.getText().toString());
            assertEquals(View.GONE, home.getVisibility());
        }
    }

    @Test
    public void aboutUsAndContactUsShowTheServersHtml() {
        MainActivity main = dashboard();

        main.findViewById(R.id.aboutuslinear).performClick();
        waitForScreen(main, AboutUs.class);
        // The expected toolbar titles contain two spaces between the words, so the comparison is
        // exact on that spacing.
        assertEquals("About  App", ((TextView) main.findViewById(R.id.mytoolbar)).getText().toString());
        String about = pageHtml(main);
        assertTrue(about, about.contains("<h2>About Us</h2>") && about.contains("Founded in 1926") && about.contains("#1f3864"));

        main.onBackPressed();
        waitForScreen(main, Dashboard.class);
        main.findViewById(R.id.contactuslinear).performClick();
        waitForScreen(main, ContactUs.class);
        assertEquals("Contact  Us", ((TextView) main.findViewById(R.id.mytoolbar)).getText().toString());
        String contact = pageHtml(main);
        assertTrue(contact, contact.contains("<h2>Contact Us</h2>") && contact.contains("12 Church Road"));
    }

    @Test
    public void inAppPagesLoadTheMenusAddressAndTheMembersToken() {
        MainActivity main = dashboard();
        // Strips a trailing "api" from the server address to get the site root the pages sit
        // under. For example, a base ending in "/api" gives a root ending in "/".
        String site = server.baseUrl().replaceFirst("api$", "");

        clickMenu(main, "Members Directory");
        waitForScreen(main, InAppActivity.class);
        assertEquals("Members Directory", ((TextView) main.findViewById(R.id.mytoolbar)).getText().toString());
        assertEquals(site + "pages/directory.html", shadowOf(webView(main)).getLastLoadedUrl());

        clickMenu(main, "My Dues");
        waitForScreen(main, InAppUserActivity.class);
        assertEquals("My Dues", ((TextView) main.findViewById(R.id.mytoolbar)).getText().toString());
        // Unlike Members Directory, the My Dues page address carries the signed-in member's token
        // as a Token query parameter.
        assertEquals(site + "pages/dues.html?Token=tok-anne-7f3a", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void withoutNetworkAScreenSaysSoInsteadOfCallingTheServer() {
        MainActivity main = dashboard();
        // The network is switched off only after the Dashboard is up, so the About Us screen meets
        // the missing network on its own request.
        AppTestSupport.network(false);

        main.findViewById(R.id.aboutuslinear).performClick();
        waitForScreen(main, AboutUs.class);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Internet Connection not Available..", shadowOf(alert).getMessage().toString());
        // A reply of the server would have been shown within half a second.
        AppTestSupport.idleFor(500);
        // No HTML was ever handed to the web view, which shows the screen made no request.
        assertNull(shadowOf(webView(main)).getLastLoadDataWithBaseURL());
    }

    /**
     * Each screen is left, by its home icon, while its request waits on a server that never
     * answers; the request then fails, and its reply must not reach the screen that is gone.
     */
    @Test
    public void aReplyThatArrivesAfterTheScreenIsLeftIsDropped() throws Exception {
        MainActivity main = dashboard();
        // The openings cover the dashboard tiles, two drawer items, both toolbar sub-screens, and
        // two forms that are submitted (a forum post and a new user). Each of these leaves a
        // request pending on the silent server.
        List<Runnable> openings = new ArrayList<>();
        for (int tile : new int[] {R.id.messagelinear, R.id.profilelinear, R.id.memberforumlinear, R.id.upcomingeventslinear,
                R.id.aboutuslinear, R.id.contactuslinear, R.id.virtualidcardlinear, R.id.helpDesk_lay}) {
            openings.add(() -> main.findViewById(tile).performClick());
        }
        for (String item : new String[] {"Calendar", "Members Forum"}) {
            openings.add(() -> clickMenu(main, item));
        }
        openings.add(() -> openFromToolbar(main, R.id.helpDesk_lay, HelpDesk.class, HelpDeskRequest.class));
        openings.add(() -> {
            openFromToolbar(main, R.id.memberforumlinear, MembersForum.class, PostForum.class);
            ((EditText) main.findViewById(R.id.edtTitle)).setText("Lost umbrella");
            ((EditText) main.findViewById(R.id.edtMsg)).setText("A black umbrella was left in the hall.");
            main.findViewById(R.id.txtsubmit).performClick();
        });
        openings.add(() -> {
            main.findViewById(R.id.image_menu).performClick();
            main.findViewById(R.id.addUser).performClick();
            waitForScreen(main, AddUser.class);
            ((EditText) main.findViewById(R.id.edt_username)).setText("derek");
            ((EditText) main.findViewById(R.id.edt_password)).setText("derek123");
            main.findViewById(R.id.btn_Reg).performClick();
        });
        for (Runnable open : openings) {
            // When the try block ends, the silent socket is closed, so the waiting request fails
            // only after the home icon has left its screen. idleFor(300) then gives that failure
            // time to be delivered before the next opening.
            try (ServerSocket silent = AppTestSupport.silentServer()) {
                open.run();
                AppTestSupport.waitUntil("a screen", () -> !(fragment(main) instanceof Dashboard));
                main.findViewById(R.id.img_home).performClick();
                waitForScreen(main, Dashboard.class);
            }
            AppTestSupport.idleFor(300);
        }
        // After every late failure has been delivered, MainActivity must still be running.
        assertFalse(main.isFinishing());
    }

    /**
     * The splash screen of the registered device starts MainActivity, which is created only inside
     * the silent-server block. Its menu request therefore never gets an answer, and back must
     * still land on the Dashboard.
     */
    @Test
    public void backBeforeTheMenuArrivesShowsTheDashboard() throws Exception {
        AppTestSupport.useDevice(AppTestSupport.REGISTERED_DEVICE);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppTestSupport.waitUntil("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        try (ServerSocket silent = AppTestSupport.silentServer()) {
            MainActivity main = (MainActivity) AppTestSupport.next(splash);

            main.onBackPressed();

            waitForScreen(main, Dashboard.class);
        }
    }

    @Test
    public void aGroupOfMoreThanTenItemsShowsThemAllAndTheNextGroupOnlyItsOwn() throws Exception {
        // Reads the stub server's seed file so the menus can be rewritten from its own MEMBER
        // groups.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
        JSONArray groups = seed.getJSONObject("menus").getJSONArray("MEMBER");
        JSONArray items = new JSONArray();
        List<String> titles = new ArrayList<>();
        // Flattens the Submenus of every MEMBER group into one array, keeping seed order, and
        // records their titles for the later comparison.
        for (int g = 0; g < groups.length(); g++) {
            JSONArray submenus = groups.getJSONObject(g).getJSONArray("Submenus");
            for (int i = 0; i < submenus.length(); i++) {
                items.put(submenus.getJSONObject(i));
                titles.add(submenus.getJSONObject(i).getString("title"));
            }
        }
        // Eleven items guarantee that the combined group holds more than ten entries.
        assertEquals(11, titles.size());
        JSONObject all = new JSONObject().put("GroupMenu", "Everything").put("Submenus", items);
        // The new MEMBER menu holds two groups: "Everything" with all eleven items, followed by
        // the seed's third group unchanged.
        seed.getJSONObject("menus").put("MEMBER", new JSONArray().put(all).put(groups.getJSONObject(2)));
        // The edited seed is written to a fresh temporary directory, which becomes the new
        // server's seed location.
        File home = Files.createTempDirectory("seed").toFile();
        Files.write(new File(home, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The old server is stopped and a new one started with the same data directory. The app's
        // host address is then pointed at the new server so the next dashboard() reads the edited
        // menu.
        server.stop();
        server = AssociationServer.start(0, dataDir, home);
        Const.APPLICATION_HOST_URL = server.baseUrl();

        ExpandableListAdapter menu = ((ExpandableListView) dashboard().findViewById(R.id.left_drawer)).getExpandableListAdapter();

        assertEquals(2, menu.getGroupCount());
        // Group 0 must list all eleven titles in seed order. Group 1 must hold only its own three
        // items, so nothing from the large group spills into it.
        assertEquals(titles, children(menu, 0));
        assertEquals(Arrays.asList("Members Directory", "My Dues", "Donations"), children(menu, 1));
    }

    // --- helpers ---

    private static List<String> children(ExpandableListAdapter menu, int group) {
        // String.valueOf turns each child into text, so a null child appears as "null" rather than
        // throwing.
        List<String> titles = new ArrayList<>();
        for (int c = 0; c < menu.getChildrenCount(group); c++) {
            titles.add(String.valueOf(menu.getChild(group, c)));
        }
        return titles;
    }

    /** Launches the seeded registered device (anne active) and waits for its Dashboard. */
    private static void waitForScreen(MainActivity main, Class<?> type) {
        // The class must match exactly, so a subclass of the expected fragment does not satisfy
        // the wait, and a missing fragment keeps the wait polling.
        AppTestSupport.waitUntil(type.getSimpleName(), () -> fragment(main) != null && fragment(main).getClass() == type);
    }

    private static WebView webView(MainActivity main) {
        // The web view is looked up inside the current fragment's view, so the screen that owns it
        // must already be showing.
        return (WebView) fragment(main).getView().findViewById(R.id.webView);
    }

    /**
     * Waits for the page the screen loaded from the server's HTML and returns it. The HTML is
     * loaded as it stands: loadData would read its '#' and '%' as URL escapes.
     */
    private static String pageHtml(MainActivity main) {
        // Polls until the web view has received a loadDataWithBaseURL call, then returns the HTML
        // passed in that call.
        AppTestSupport.waitUntil("the page", () -> shadowOf(webView(main)).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView(main)).getLastLoadDataWithBaseURL().data;
    }

    /** Opens a list screen by its dashboard tile, then its sub-screen by the toolbar's edit icon. */
    private static void openFromToolbar(MainActivity main, int tile, Class<?> list, Class<?> sub) {
        // The list screen must be showing before its edit icon is tapped, and the sub-screen must
        // show before the helper returns.
        main.findViewById(tile).performClick();
        waitForScreen(main, list);
        main.findViewById(R.id.img_Edit).performClick();
        waitForScreen(main, sub);
    }

    /** Opens the drawer, scrolls its menu to the item and returns the item's row as shown. */
    private static View menuRow(MainActivity main, long packedPosition) {
        // Taps the drawer button each time, because clicking an item closes the drawer.
        main.findViewById(R.id.image_menu).performClick();
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.left_drawer);
        // Converts the packed group and child position into the row index of the flattened list,
        // which counts group headers too.
        int flat = menu.getFlatListPosition(packedPosition);
        menu.setSelection(flat);
        // setSelection scrolls without a guaranteed layout, so the helper waits until the flat
        // index lies between the first and last visible positions.
        AppTestSupport.waitUntil("the menu row", () -> menu.getFirstVisiblePosition() <= flat
                && flat <= menu.getLastVisiblePosition());
        // The list holds views only for visible rows, so the index is offset by the first visible
        // position. For example, a first visible row of 3 and a flat index of 5 give child view 2.
        return menu.getChildAt(flat - menu.getFirstVisiblePosition());
    }

    /** Opens the drawer and taps the menu item with this title. */
    private static void clickMenu(MainActivity main, String title) {
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.left_drawer);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // The first child equal to the title wins. The adapter's child object must equal
                // the String itself, so a child of another type never matches.
                if (title.equals(adapter.getChild(g, c))) {
                    long packed = ExpandableListView.getPackedPositionForChild(g, c);
                    View row = menuRow(main, packed);
                    // Checks that the row on screen really shows the title before it is clicked,
                    // which catches a wrong scroll offset.
                    assertEquals(title, ((TextView) row.findViewById(R.id.txtMenuTitle)).getText().toString());
                    int flat = menu.getFlatListPosition(packed);
                    // Clicks through the list with the flat position and that row's id, the same
                    // values a user's tap would pass to the click listener.
                    menu.performItemClick(row, flat, menu.getItemIdAtPosition(flat));
                    return;
                }
            }
        }
        // Reaching here means no group holds a child with that title.
        throw new AssertionError("no menu item " + title);
    }
}
