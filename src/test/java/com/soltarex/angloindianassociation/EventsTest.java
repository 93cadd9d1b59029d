/*
 * Checks the events screens as the registered device's active member sees them: the
 * upcoming-events list and its like toggle, the details screen with its attendance answers,
 * sharing, and the calendar fragment. launchMain starts MainActivity through SplashScreen and
 * keeps its ActivityController, so openDetails can pause and stop it while EventsDetails is in
 * front, and back can bring it back the way Android would. Expected dates are computed from today,
 * because the events fall a fixed number of days ahead. Rows are read as laid-out children of the
 * list.
 */
package com.soltarex.angloindianassociation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/** Upcoming events, likes, event details, sharing and the calendar, as anne (CredentialID 101) sees them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class EventsTest extends ServerTest {

    /**
     * Removes the picture the share test copies out, then its folder and the folder above it.
     * File.delete only removes an empty folder and just returns false for a missing file, so this
     * is harmless after any test.
     */
    @After
    public void deleteSharedPicture() {
        File shared = new File("sdcard/AIP/event_picnic.png");
        shared.delete();
        shared.getParentFile().delete();
        shared.getParentFile().getParentFile().delete();
    }

    @Test
    public void upcomingEventsListDateTitleTextAndCountsHidingZero() {
        MainActivity main = launchMain().get();
        ListView list = openUpcomingEvents(main);

        // Three upcoming events come back, and the rows follow the server's order.
        assertEquals(3, list.getAdapter().getCount());
        View picnic = row(list, 0);
        // The picnic is ten days ahead, so its expected date is today plus ten days in the row's
        // dd MMM yyyy pattern.
        assertEquals(LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("dd MMM yyyy")),
                text(picnic, R.id.txt_date));
        assertEquals("Annual Picnic", text(picnic, R.id.event_title));
        assertEquals("A day out with games, lunch and music for all ages.", text(picnic, R.id.event_msg));
        // Like and view counts are shown as plain numbers.
        assertEquals("1", text(picnic, R.id.txt_like));
        assertEquals("1", text(picnic, R.id.txt_view));
        View dance = row(list, 1);
        assertEquals("Dinner Dance", text(dance, R.id.event_title));
        assertEquals("2", text(dance, R.id.txt_like));
        assertEquals("3", text(dance, R.id.txt_view));
        View talk = row(list, 2);
        // A count of zero hides its view instead of showing 0.
        assertEquals(View.GONE, talk.findViewById(R.id.txt_like).getVisibility());
        assertEquals(View.GONE, talk.findViewById(R.id.txt_view).getVisibility());
        // The pictures arrive later; the event without one keeps the default picture.
        AppTestSupport.waitUntil("the pictures", () -> loaded(row(list, 0)) && loaded(row(list, 1)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.eventImg).getVisibility());
        assertEquals(View.GONE, talk.findViewById(R.id.eventImg).getVisibility());
        assertEquals(View.VISIBLE, talk.findViewById(R.id.lay_defImg).getVisibility());
    }

    @Test
    public void likeAndUnlikeToggleOnTheServerAndInTheRow() {
        MainActivity main = launchMain().get();
        ListView list = openUpcomingEvents(main);

        // Tapping like raises the count from 1 to 2 once the reply arrives, and swaps the icons.
        row(list, 0).findViewById(R.id.like_lay).performClick();
        AppTestSupport.waitUntil("the like", () -> "2".equals(text(row(list, 0), R.id.txt_like)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.like_icon).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.unlike_icon).getVisibility());

        // Going home and reopening the list fetches it again, so a 2 here means the like was
        // stored on the server.
        main.findViewById(R.id.img_home).performClick();
        AppTestSupport.waitUntil("the dashboard", () -> fragment(main) instanceof Dashboard);
        ListView again = openUpcomingEvents(main);
        assertEquals("2", text(row(again, 0), R.id.txt_like));

        // A second tap on the same row unlikes it: the count goes back from 2 to 1 and the icons
        // swap back.
        row(again, 0).findViewById(R.id.like_lay).performClick();
        AppTestSupport.waitUntil("the unlike", () -> "1".equals(text(row(again, 0), R.id.txt_like)));
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.like_icon).getVisibility());
        assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.unlike_icon).getVisibility());
    }

    @Test
    public void eventDetailsShowFieldsSendViewAndAttendAndTheListReloadsOnReturn() {
        ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        ListView list = openUpcomingEvents(main);

        // openDetails stops MainActivity before EventsDetails is built, matching what happens when
        // one screen covers another.
        ActivityController<EventsDetails> details = openDetails(controller, list, 0);
        EventsDetails screen = details.get();
        assertEquals(LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("dd MMM yyyy")),
                text(screen, R.id.txtDate));
        assertEquals("Annual Picnic", text(screen, R.id.txtTitle));
        assertEquals("A day out with games, lunch and music for all ages.", text(screen, R.id.txtDesrip));
        assertEquals("Empress Garden, Pune", text(screen, R.id.txtLocation));
        assertEquals("Event Time : 09:00 AM To 05:00 PM", text(screen, R.id.txtEventTime));
        assertEquals("Social Committee", text(screen, R.id.txtHostedBy));

        // Choosing Yes hides its label and shows its icon. Choosing Maybe afterwards restores
        // Yes's label, so only one answer shows at a time.
        screen.findViewById(R.id.yes_lay).performClick();
        AppTestSupport.waitUntil("Yes chosen", () -> screen.findViewById(R.id.yes_icon_lay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.txtYes).getVisibility());
        screen.findViewById(R.id.maybe_lay).performClick();
        AppTestSupport.waitUntil("Maybe chosen", () -> screen.findViewById(R.id.maybe_icon_lay).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtYes).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.yes_icon_lay).getVisibility());

        // Resuming MainActivity reloads the list, which now counts this visit: the view count goes
        // from 1 to 2.
        back(details, controller);
        // The reloaded list carries anne's view, and the details opened from it her answer.
        AppTestSupport.waitUntil("the reloaded list", () -> "2".equals(text(row(list, 0), R.id.txt_view)));
        EventsDetails reopened = openDetails(controller, list, 0).get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.maybe_icon_lay).getVisibility());
    }

    @Test
    public void eventDetailsLocationOpensMapOnlyWithCoordinatesAndPictureOpensShowImage() {
        ActivityController<MainActivity> controller = launchMain();
        ListView list = openUpcomingEvents(controller.get());

        ActivityController<EventsDetails> details = openDetails(controller, list, 0);
        EventsDetails picnic = details.get();
        // The picnic has coordinates, so tapping its location starts a view intent whose query
        // carries them.
        picnic.findViewById(R.id.locationtext).performClick();
        Intent map = shadowOf(picnic).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getData().toString(), map.getData().toString().contains("q=loc:18.5089,73.8930"));
        picnic.findViewById(R.id.eventDetImg).performClick();
        Intent picture = shadowOf(picnic).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), picture.getComponent().getClassName());
        // The picture extra is the server's base URL with api replaced by the files path of the
        // picnic picture.
        assertEquals(server.baseUrl().replace("api", "files/event_picnic.png"), picture.getStringExtra("VAttachmentURL"));

        back(details, controller);
        // The dinner dance has no coordinates, so tapping its location starts nothing.
        EventsDetails dance = openDetails(controller, list, 1).get();
        dance.findViewById(R.id.locationtext).performClick();
        assertNull(shadowOf(dance).getNextStartedActivity());
    }

    @Test
    public void shareSendsPictureWithTitleAndTextOrTheTextAlone() throws Exception {
        MainActivity main = launchMain().get();
        ListView list = openUpcomingEvents(main);

        // The chooser appears only after the picture is fetched, so it is polled for.
        row(list, 0).findViewById(R.id.share_icon).performClick();
        AppTestSupport.waitUntil("the share chooser", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Annual Picnic\nA day out with games, lunch and music for all ages.", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared through the AIP.provider content authority, and its bytes must
        // equal the stub server's source file.
        assertEquals("AIP.provider", picture.getAuthority());
        try (InputStream in = main.getContentResolver().openInputStream(picture)) {
            assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/files/event_picnic.png").toPath()), in.readAllBytes()));
        }

        row(list, 2).findViewById(R.id.share_icon).performClick();
        AppTestSupport.waitUntil("the share chooser", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent text = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/*", text.getType());
        assertEquals("Heritage Talk\nOur community's history in Pune, with old photographs.", text.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void calendarListsTheMonthsEventsWithDotsAndPagesToTheNextMonth() throws Exception {
        MainActivity main = launchMain().get();
        openDrawerItem(main, "Calendar");
        AppTestSupport.waitUntil("the calendar", () -> fragment(main) instanceof Calendar);
        ListView list = (ListView) main.findViewById(R.id.calEvnts_listview);
        AppTestSupport.waitUntil("this month's events", () -> list.getChildCount() > 0);

        // The expected list is the two events on days 5 and 18 of this month, then each upcoming
        // event dated in this month. For example, on the 3rd of a 30-day month, +10 gives the 13th
        // and +24 the 27th, so both are added, while +40 falls in a later month and is left out.
        YearMonth month = YearMonth.now();
        List<String> titles = new ArrayList<>(Arrays.asList("Committee Meeting", "Choir Practice"));
        Set<Integer> days = new TreeSet<>(Arrays.asList(5, 18));
        String[] upcoming = {"Annual Picnic", "Dinner Dance", "Heritage Talk"};
        int[] inDays = {10, 24, 40};
        for (int i = 0; i < upcoming.length; i++) {
            LocalDate date = LocalDate.now().plusDays(inDays[i]);
            if (YearMonth.from(date).equals(month)) {
                titles.add(upcoming[i]);
                days.add(date.getDayOfMonth());
            }
        }
        assertEquals(titles, listedTitles(list));
        // The first row's date is an unpadded 5, then the first three letters of the month as
        // Month.toString gives it (upper case), then the year.
        assertEquals(String.valueOf(5) + " " + month.getMonth().toString().substring(0, 3) + " " + month.getYear(),
                text(list.getChildAt(0), R.id.calender_date));
        // Every listed day in this month carries a dot, and no other day does.
        assertEquals(days, dottedDays(main, month));

        // The arrow is found by its content description, and the next month's list includes an
        // Annual General Meeting.
        click(main, "Go to next");
        AppTestSupport.waitUntil("next month's events", () -> listedTitles(list).contains("Annual General Meeting"));
    }

    /** The server names months in English; a phone set to French still sends and reads them so. */
    @Test
    public void calendarOnAPhoneInAnotherLanguageListsTheMonthsEvents() {
        Locale phone = Locale.getDefault();
        // The default locale applies to the whole JVM, so it is put back in finally even when an
        // assertion fails.
        Locale.setDefault(Locale.FRANCE);
        try {
            MainActivity main = launchMain().get();
            openDrawerItem(main, "Calendar");
            AppTestSupport.waitUntil("the calendar", () -> fragment(main) instanceof Calendar);
            ListView list = (ListView) main.findViewById(R.id.calEvnts_listview);
            AppTestSupport.waitUntil("this month's events", () -> list.getChildCount() > 0);

            // Only the first two titles are checked, because upcoming events may add more rows
            // depending on today's date.
            assertEquals(Arrays.asList("Committee Meeting", "Choir Practice"), listedTitles(list).subList(0, 2));
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void calendarMonthWithoutEventsShowsTheServersMessage() {
        MainActivity main = launchMain().get();
        openDrawerItem(main, "Calendar");
        AppTestSupport.waitUntil("the calendar", () -> fragment(main) instanceof Calendar);
        TextView message = (TextView) main.findViewById(R.id.eventErrTxt);

        // Two months back holds no events, so the server's message replaces the list, which is
        // hidden.
        click(main, "Go to previous");
        click(main, "Go to previous");
        AppTestSupport.waitUntil("the server's message", () -> message.getVisibility() == View.VISIBLE
                && "No Events Found For This Month".equals(message.getText().toString()));
        assertEquals(View.GONE, main.findViewById(R.id.calEvnts_listview).getVisibility());
    }

    /**
     * Unlike AppTestSupport.launch, this returns the controller, so tests can pause, stop and
     * restart MainActivity; it returns once Dashboard is shown.
     */
    private ActivityController<MainActivity> launchMain() {
        AppTestSupport.useDevice(AppTestSupport.REGISTERED_DEVICE);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppTestSupport.waitUntil("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from the splash screen's own intent, so it receives the same
        // extras.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppTestSupport.waitUntil("the dashboard", () -> fragment(controller.get()) instanceof Dashboard);
        return controller;
    }

    private static ListView openUpcomingEvents(MainActivity main) {
        main.findViewById(R.id.upcomingeventslinear).performClick();
        // The wait covers the fragment, its list view and at least one laid-out row, because
        // replies fill the list later.
        AppTestSupport.waitUntil("the events list", () -> fragment(main) instanceof UpcomingEvents
                && main.findViewById(R.id.eventList) != null
                && ((ListView) main.findViewById(R.id.eventList)).getChildCount() > 0);
        return (ListView) main.findViewById(R.id.eventList);
    }

    private static ActivityController<EventsDetails> openDetails(ActivityController<MainActivity> main, ListView list, int position) {
        // Robolectric only records the started intent, so the details activity is built from it
        // below.
        row(list, position).findViewById(R.id.lay_Event).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EventsDetails.class.getName(), intent.getComponent().getClassName());
        // Stopping MainActivity here is what lets back run restart, start and resume on it, and
        // the reload checks rely on that.
        main.pause().stop();
        return Robolectric.buildActivity(EventsDetails.class, intent).setup();
    }

    /** Leaves the details screen the way its back arrow does, and MainActivity comes back. */
    private static void back(ActivityController<EventsDetails> details, ActivityController<MainActivity> main) {
        // finish marks the activity as finishing before its controller destroys it.
        details.get().finish();
        details.pause().stop().destroy();
        // These calls replay the callbacks MainActivity gets when it becomes visible again.
        main.restart().resume().postResume();
    }

    private static void openDrawerItem(MainActivity main, String title) {
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // title.equals is called on the child object itself, so only a String child with
                // the same text matches.
                if (title.equals(adapter.getChild(g, c))) {
                    int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // The visible row is found by subtracting the first visible position, so the
                    // item must be on screen. The drawer is not opened and the looper is not idled
                    // here; callers wait for the fragment themselves.
                    drawer.performItemClick(drawer.getChildAt(flat - drawer.getFirstVisiblePosition()), flat, adapter.getChildId(g, c));
                    return;
                }
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Taps the view with this content description (the calendar's arrows). */
    private static void click(MainActivity main, String description) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Taps the first match; if no view has the description, get throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    private static List<String> listedTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, so rows off screen are not listed.
            titles.add(text(list.getChildAt(i), R.id.calender_title));
        }
        return titles;
    }

    /** The days of this month whose cell in the calendar carries a dot. */
    private static Set<Integer> dottedDays(MainActivity main, YearMonth month) throws Exception {
        Set<Integer> days = new TreeSet<>();
        List<View> cells = new ArrayList<>();
        collectCells(main.findViewById(R.id.materialcalendar_view), cells);
        for (View cell : cells) {
            // getDate is looked up on the cell's runtime class and called through reflection, with
            // access forced.
            Method getDate = cell.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            CalendarDay day = (CalendarDay) getDate.invoke(cell);
            CharSequence label = ((TextView) cell).getText();
            // CalendarDay months count from 0, hence the +1 against YearMonth's 1-based value. The
            // year-and-month test also drops cells showing days of neighbouring months.
            if (day.getYear() == month.getYear() && day.getMonth() + 1 == month.getMonthValue()
                    && label instanceof Spanned && ((Spanned) label).getSpans(0, label.length(), DotSpan.class).length > 0) {
                days.add(day.getDay());
            }
        }
        return days;
    }

    private static void collectCells(View view, List<View> cells) {
        // Cells are matched by the simple class name DayView. The search recurses through view
        // groups but never looks inside a matched cell.
        if (view.getClass().getSimpleName().equals("DayView")) {
            cells.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCells(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    private static View row(ListView list, int position) {
        // position is an adapter position, while getChildAt counts from the first visible row, so
        // the first visible position is subtracted.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Whether Picasso has put the downloaded picture into the row. */
    private static boolean loaded(View row) {
        Drawable picture = ((ImageView) row.findViewById(R.id.eventImg)).getDrawable();
        // A row counts as loaded once its drawable's class is named PicassoDrawable; null means
        // nothing is set yet.
        return picture != null && picture.getClass().getSimpleName().equals("PicassoDrawable");
    }

}
