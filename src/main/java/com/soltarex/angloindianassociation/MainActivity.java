/*
 * Runs the main screen after login. It rebuilds the signed-in accounts from a JSON table cached in
 * preferences, copies the active account (always list index 0) back into single preference keys,
 * and fills the navigation drawer header with that account and up to three other account
 * thumbnails. It then asks the server for the menu and turns it into an expandable drawer list.
 * Child taps are routed by each item's URL key to fragments or to change-password, delete-user and
 * logout dialogs. GetMobileMenu fills shared lists in Util, and prepareListData drains them from
 * the front, so the two must run in that order. The profile-photo flow also runs in a fixed order:
 * crop result, confirm dialog, upload, then photo update.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.anuja.chkinternet.CheckInternet;
import com.soltarex.angloindianassociation.app.AppController;
import com.soltarex.angloindianassociation.utils.Const;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import dmax.dialog.SpotsDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener only for the drawer-closing handler below; the drawer's
 * expandable list gets its own child and group listeners once each menu response arrives.
 */
public class MainActivity extends AppCompatActivity implements OnItemClickListener {

    /**
     * Public static list of every account parsed from the cached login response; index 0 is always
     * the active account. swapData moves another account into slot 0, and each onCreate replaces
     * the list through parseData.
     */
    public static ArrayList<UserData> userDataList;
    /**
     * One shared error dialog reused for every connectivity message; its only button finishes the
     * activity and exits the process, so dismissing any error shown through it ends the app.
     */
    private AlertDialog alt_Dialog;
    private TextView studidtitle, txtName, txtCode, txtLink;
    private EditText txt_header_namedia, txt_header_mobiledia, txt_header_emaildia;
    private EditText txt_header_name, txt_header_mobile, txt_header_email, txt_header_lastname;
    private TextView txt_change_ad, etx_address_nav;
    private EditText etx_address_navdia;
    private ImageView img_edit, nav_pic;
    private ImageView img0, img1, img2, imgAddUser;
    DrawerLayout drawer;
    ActionBarDrawerToggle drawerToggle;
    TextView toolbar_title;
    boolean connected;
    private ExpandableListView mDrawerList;

    ExpandableAdapter mMenuAdapter;
    private Typeface tf, tf6, tf1;
    Bitmap uprofil_pic_bitmap;
    private SharedPreferences sharedPreferences;
    private Bundle bundle;
    private LinearLayout image_menu;
    private NavigationView navigationView;
    Dialog confirmdialog;
    Button confirmimg, cancelimg;
    private ImageView imgProfile;
    private View navHeader;
    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    Class<?> classType;
    Boolean click_firsttime = false;
    Boolean click_firsttimeadd = false;
    String firstname = "", lastname = "";
    CheckInternet checkinternet;
    ConnectivityManager connectivitymanager;
    boolean connectivitystate;
    String str_update_name, str_update_namelast, str_update_mobile, str_update_email,
            str_update_address;
    String shareBody = "https://play.google.com/store/apps/details?id=com.soltarex.www.materialdesignnavigation&hl=en";
    private ImageView imgNavHeaderBg, btnSubmit, btncancle;
    private LinearLayout lay_send;
    LinearLayout lay_send_ann, lay_musicbhajan_send, lay_dailyquotes_send, lay_newsarticle_send, lay_event_send;
    String AnnouncementCount = "0";
    String EventCount = "0";
    String AudioVideoCount = "0";
    String ArticleCount = "0";
    String DailyQuotesCount = "0";
    private SpotsDialog dialog;
    FloatingActionButton fab;
    Dashboard mainFragment;
    /**
     * Read from preferences in loadNavData; the add-user icon is shown only while the registered
     * count is below the limit. For example, 3 of 5 shows it, while 5 of 5 or the default 0 of 0
     * hides it.
     */
    int MaxUserLimit = 0, RegisteredUserCount = 0;
    /**
     * Both header lists receive the same ExpandedMenuModel instance for each group, so the three
     * maps below, keyed by those objects, share keys. Group i's children, icons and unread counts
     * are found under the same key.
     */
    List<ExpandedMenuModel> listDataHeader, iconDataHeader;
    ImageView imgv;
    /**
     * Child titles, icon names and unread-count strings per group, keyed by the header objects.
     * GetMobileMenu clears them before each rebuild, and the adapter is given all three.
     */
    HashMap<ExpandedMenuModel, List<String>> listDataChild, iconDataChild, menuUnreadCountList;
    /**
     * Scratch fields reused across every submenu in GetMobileMenu. When a JSON lookup throws
     * partway, the previous child's values stay in them and are added again. menuUnreadCount is
     * never reassigned here, so every child's unread count is this empty string.
     */
    String childname1 = null, groupname1 = null, icon1 = null, URL1 = null, inappURL1 = null, menuUnreadCount = "";
    /**
     * tag_json_obj is the Volley queue tag for the menu request; TAG is the simple class name.
     */
    private String tag_json_obj = "jobj_req",
            TAG = MainActivity.class.getSimpleName();
    TextView uploadimgtxt;
    /**
     * imgString holds the Base64 text of the cropped photo and is set in onActivityResult before
     * uploadImage reads it. imgName is set from the upload response before UpdateProfilePhoto
     * sends it, so the three steps must run in that order.
     */
    String imgString = "", imgName = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_mainnew);

        // The toolbar title and icon views are stored in Util's static fields, where code outside
        // this activity can reach them. The home icon starts hidden and the title gets the medium
        // Roboto face from assets.
        Util.txt_title = (TextView) findViewById(R.id.mytoolbar);
        Util.img_home = (ImageView) findViewById(R.id.img_home);
        Util.img_Camera = (ImageView) findViewById(R.id.img_Camera);
        Util.img_Edit = (ImageView) findViewById(R.id.img_Edit);
        Util.img_home.setVisibility(View.GONE);
        Util.txt_title.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf"));

        // This inflated header is never attached to any parent. The local variable shadows the
        // field of the same name, and the later assignment from the NavigationView's own header
        // reassigns this local, not the field.
        ViewGroup navHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.nav_header_main_new, null, false);

        ColorStateList.valueOf(Color.BLUE);

        image_menu = (LinearLayout) findViewById(R.id.image_menu);

        // Built once and reused; it does not close on outside touches. Callers set a message
        // before each show.
        alt_Dialog = new AlertDialog.Builder(this).create();
        alt_Dialog.setCanceledOnTouchOutside(false);
        alt_Dialog.setTitle("Error Message");
        alt_Dialog.setIcon(R.drawable.error);
        // Setting OK Button
        alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                finish();
                System.exit(0);
            }
        });

        // The preferences must be available before parseData, which reads the cached
        // "Data_Response" JSON from them.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Must run before loadNavData: it creates userDataList, which onCreate tests for emptiness
        // below, and writes the active account's keys that the header reads. It assigns a new list
        // before its try block, so the list is non-null even when parsing fails.
        parseData();

        // Builds the photo-confirmation dialog that onActivityResult shows; it has to exist before
        // any crop result can arrive.
        init();

        checkinternet = new CheckInternet(getApplicationContext());

        connectivitymanager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // Connectivity is sampled once here to decide whether to load the header and menu; the
        // drawer listener and the click handlers sample it again at their own time.
        connectivitystate = checkinternet.isConnected(connectivitymanager);

        // The menu containers start empty here. GetMobileMenu clears and refills them on every
        // response, including after an account switch.
        listDataHeader = new ArrayList<>();

        listDataChild = new HashMap<>();

        iconDataHeader = new ArrayList<>();

        iconDataChild = new HashMap<>();

        menuUnreadCountList = new HashMap<>();

        lay_send = (LinearLayout) findViewById(R.id.lay_send);
        // The send bar starts hidden; this class never shows it again.
        lay_send.setVisibility(View.GONE);
        fab = (FloatingActionButton) findViewById(R.id.fab);


        drawer = (DrawerLayout) findViewById(R.id.drawerlayout);

        mDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);

        txtLink = (TextView) findViewById(R.id.txtLink);

        try {
            // Underlines the whole label, from index 0 to the text's length, before it is set on
            // the link view.
            SpannableString content = new SpannableString("Sample Tech Company");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            txtLink.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the link in whatever app handles ACTION_VIEW. The catch covers the case where no
        // such app exists, because startActivity then throws instead of returning.
        txtLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                    startActivity(browser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Each time the drawer opens, connectivity is rechecked and the exiting error dialog is
        // shown if it is down. Any soft keyboard is then hidden so it does not cover the menu.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.draweropen,
                R.string.drawerclose) {
            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);

                connectivitystate = checkinternet
                        .isConnected(connectivitymanager);

                if (!connectivitystate) {
                    alt_Dialog.setMessage("Internet Connection Not Available..");
                    alt_Dialog.show();
                }

                // A window token is needed to hide the keyboard. Without a focused view there is
                // none, and calling getWindowToken on null would throw.
                if (getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);
                }
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);

            }
        };

        // The toggle must be registered as the drawer listener for its open and close callbacks to
        // run. syncState then aligns the toggle's indicator with the drawer's current state.
        drawer.setDrawerListener(drawerToggle);

        drawerToggle.syncState();

        // The custom menu icon opens the drawer from the start edge, in place of a toolbar home
        // button.
        image_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                drawer.openDrawer(Gravity.START);
            }
        });

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Despite the field of the same name, this reassigns the local header variable. All header
        // views below are looked up inside the NavigationView's first header, which is the one on
        // screen.
        navHeader = (ViewGroup) navigationView.getHeaderView(0);

        txtName = (TextView) navHeader.findViewById(R.id.name);
        txtCode = (TextView) navHeader.findViewById(R.id.txtCode);
        imgNavHeaderBg = (ImageView) navHeader.findViewById(R.id.img_header_bg);
        imgProfile = (ImageView) navHeader.findViewById(R.id.img_profile);
        imgAddUser = (ImageView) navHeader.findViewById(R.id.addUser);
        img0 = (ImageView) navHeader.findViewById(R.id.secImg);
        img1 = (ImageView) navHeader.findViewById(R.id.thrdImg);
        img2 = (ImageView) navHeader.findViewById(R.id.frthImg);
        studidtitle = (TextView) navHeader.findViewById(R.id.stuidtitle);

        // Fonts load from assets on each call; the name is bold and the title and code lines are
        // regular.
        txtName.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Bold.ttf"));
        studidtitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Regular.ttf"));
        txtCode.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Regular.ttf"));

        // The header and menu load only when online and when at least one account was parsed. With
        // no accounts the drawer stays empty and no message is shown; offline, the exiting error
        // dialog appears.
        if (connectivitystate) {
            if (!userDataList.isEmpty()) loadNavData();
        } else {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }
    }


    /**
     * Prepares the untitled confirmation dialog for a cropped profile photo. Its preview, buttons
     * and label are kept in fields so onActivityResult can fill the preview and rebind both
     * buttons for each new crop.
     */
    private void init() {
        // ini popup dialogue for user confirmation to upload image
        confirmdialog = new Dialog(this);
        confirmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmdialog.setContentView(R.layout.confirmimgdialog);
        imgv = (ImageView) confirmdialog.findViewById(R.id.imagev);
        confirmimg = (Button) confirmdialog.findViewById(R.id.btnSubmit);
        cancelimg = (Button) confirmdialog.findViewById(R.id.btnCancel);
        uploadimgtxt = (TextView) confirmdialog.findViewById(R.id.uploadimgtv);
    }

    /**
     * Only closes the drawer if it is open; item taps on the menu itself are handled by the child
     * click listener set in GetMobileMenu.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {


        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.LEFT);
        }


    }


    /**
     * Turns the flat lists in Util into per-group child lists. For each group it takes Util.count
     * entries from the front of Util.childnamecopy, Util.icon and Util.unreadCountList, removing
     * them as it goes, so every group starts where the previous one stopped. Example: counts
     * ["2","0","1"] with children [A,B,C] give group 0 [A,B], group 1 a single "" placeholder, and
     * group 2 [C].
     */
    private void prepareListData() {

        // One iteration per group. Util.count.get(i) holds that group's submenu total as a string.
        // The values "0" through "10" have a branch each; a larger count takes the last branch.
        for (int i = 0; i < Util.groupname.size(); i++) {

            // The same model instance goes into both header lists, so a group's children, icons
            // and counts can all be looked up with iconDataHeader.get(i) or listDataHeader.get(i).
            ExpandedMenuModel item = new ExpandedMenuModel();
            item.setGroupName(Util.groupname.get(i));
            listDataHeader.add(item);
            iconDataHeader.add(item);


            // A fresh set of candidate lists is created for every group, but only the set matching
            // the group's count is filled and stored. Each map value is therefore a list owned by
            // exactly one group.
            List<String> heading1 = new ArrayList<String>();
            List<String> heading2 = new ArrayList<String>();
            List<String> heading3 = new ArrayList<String>();
            List<String> heading4 = new ArrayList<String>();
            List<String> heading5 = new ArrayList<String>();
            List<String> heading6 = new ArrayList<String>();
            List<String> heading7 = new ArrayList<String>();
            List<String> heading8 = new ArrayList<String>();
            List<String> heading9 = new ArrayList<String>();
            List<String> heading10 = new ArrayList<String>();
            List<String> icon1 = new ArrayList<String>();
            List<String> icon2 = new ArrayList<String>();
            List<String> icon3 = new ArrayList<String>();
            List<String> icon4 = new ArrayList<String>();
            List<String> icon5 = new ArrayList<String>();
            List<String> icon6 = new ArrayList<String>();
            List<String> icon7 = new ArrayList<String>();
            List<String> icon8 = new ArrayList<String>();
            List<String> icon9 = new ArrayList<String>();
            List<String> icon10 = new ArrayList<String>();
            List<String> count1 = new ArrayList<String>();
            List<String> count2 = new ArrayList<String>();
            List<String> count3 = new ArrayList<String>();
            List<String> count4 = new ArrayList<String>();
            List<String> count5 = new ArrayList<String>();
            List<String> count6 = new ArrayList<String>();
            List<String> count7 = new ArrayList<String>();
            List<String> count8 = new ArrayList<String>();
            List<String> count9 = new ArrayList<String>();
            List<String> count10 = new ArrayList<String>();

            // A group with no submenus still gets one child: an empty title, empty icon and empty
            // count. Each map therefore holds a one-element list rather than an empty one for it.
            if (Util.count.get(i).equalsIgnoreCase("0")) {

                heading1.add("");
                Log.v("heading1", String.valueOf(heading1));
                listDataChild.put(listDataHeader.get(i), heading1);
                Log.v("listDataChild", String.valueOf(listDataChild));

                icon1.add("");
                Log.v("icon1", String.valueOf(icon1));
                iconDataChild.put(iconDataHeader.get(i), icon1);
                Log.v("iconDataChild", String.valueOf(iconDataChild));

                count1.add("");
                Log.v("count1", String.valueOf(count1));
                menuUnreadCountList.put(iconDataHeader.get(i), count1);
                Log.v("menuUnreadCountList", String.valueOf(menuUnreadCountList));

            } else if (Util.count.get(i).equalsIgnoreCase("1")) {

                // This branch has no size guard. It relies on GetMobileMenu having added one entry
                // per counted child, and would throw IndexOutOfBoundsException on an empty list.
                heading1.add(Util.childnamecopy.get(0));
                // Removing index 0 after reading it moves the next group's first child to the
                // front, which is what lets each branch always read from index 0.
                Util.childnamecopy.remove(0);
                Log.v("heading1", String.valueOf(heading1));
                listDataChild.put(listDataHeader.get(i), heading1);
                Log.v("listDataChild", String.valueOf(listDataChild));

                icon1.add(Util.icon.get(0));
                Util.icon.remove(0);
                Log.v("icon1", String.valueOf(icon1));
                iconDataChild.put(iconDataHeader.get(i), icon1);
                Log.v("iconDataChild", String.valueOf(iconDataChild));

                count1.add(Util.unreadCountList.get(0));
                Util.unreadCountList.remove(0);
                Log.v("count1", String.valueOf(count1));
                menuUnreadCountList.put(iconDataHeader.get(i), count1);
                Log.v("menuUnreadCountList", String.valueOf(menuUnreadCountList));

            } else if (Util.count.get(i).equalsIgnoreCase("2")) {

                // The guard only tests for a non-empty list. Reading two entries assumes at least
                // two remain, which holds because GetMobileMenu adds exactly TotalItems children
                // per group to each of the three lists.
                if (Util.childnamecopy.size() != 0) {
                    heading2.add(Util.childnamecopy.get(0));
                    heading2.add(Util.childnamecopy.get(1));
                    // Each remove(0) shifts the rest down by one, so two calls drop exactly the
                    // two names just read. For example, [A,B,C] becomes [C].
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);

                    icon2.add(Util.icon.get(0));
                    icon2.add(Util.icon.get(1));
                    Util.icon.remove(0);
                    Util.icon.remove(0);

                    // The unread counts advance in lockstep with the names and icons. If this list
                    // ran out of step, later groups would show another child's count.
                    count2.add(Util.unreadCountList.get(0));
                    count2.add(Util.unreadCountList.get(1));
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);

                }
                Log.v("heading2", String.valueOf(heading2));
                // The put runs even when the guard skipped, so a group whose entries are already
                // used up gets empty lists rather than no map entry.
                listDataChild.put(listDataHeader.get(i), heading2);
                Log.v("listDataChild", String.valueOf(listDataChild));

                Log.v("icon2", String.valueOf(icon2));
                iconDataChild.put(iconDataHeader.get(i), icon2);
                Log.v("iconDataChild", String.valueOf(iconDataChild));

                Log.v("count2", String.valueOf(count2));
                menuUnreadCountList.put(iconDataHeader.get(i), count2);
                Log.v("menuUnreadCountList", String.valueOf(menuUnreadCountList));

            } else if (Util.count.get(i).equalsIgnoreCase("3")) {


                if (Util.childnamecopy.size() != 0) {

                    // Same pattern with three entries. Children, icons and counts are read at
                    // indices 0 to 2, then index 0 is removed three times.
                    heading3.add(Util.childnamecopy.get(0));
                    heading3.add(Util.childnamecopy.get(1));
                    heading3.add(Util.childnamecopy.get(2));
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);

                    icon3.add(Util.icon.get(0));
                    icon3.add(Util.icon.get(1));
                    icon3.add(Util.icon.get(2));
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);

                    count3.add(Util.unreadCountList.get(0));
                    count3.add(Util.unreadCountList.get(1));
                    count3.add(Util.unreadCountList.get(2));
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                }
                Log.v("heading3", String.valueOf(heading3));
                listDataChild.put(listDataHeader.get(i), heading3);
                Log.v("listDataChild", String.valueOf(listDataChild));

                Log.v("icon3", String.valueOf(icon3));
                iconDataChild.put(iconDataHeader.get(i), icon3);
                Log.v("iconDataChild", String.valueOf(iconDataChild));

                Log.v("count3", String.valueOf(count3));
                menuUnreadCountList.put(iconDataHeader.get(i), count3);
                Log.v("menuUnreadCountList", String.valueOf(menuUnreadCountList));

            } else if (Util.count.get(i).equalsIgnoreCase("4")) {

                if (Util.childnamecopy.size() != 0) {
                    // Four children follow the same read-then-remove order. Reading every entry
                    // before any removal matters, because removing first would shift the indices
                    // being read.
                    heading4.add(Util.childnamecopy.get(0));
                    heading4.add(Util.childnamecopy.get(1));
                    heading4.add(Util.childnamecopy.get(2));
                    heading4.add(Util.childnamecopy.get(3));
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);

                    icon4.add(Util.icon.get(0));
                    icon4.add(Util.icon.get(1));
                    icon4.add(Util.icon.get(2));
                    icon4.add(Util.icon.get(3));
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);

                    count4.add(Util.unreadCountList.get(0));
                    count4.add(Util.unreadCountList.get(1));
                    count4.add(Util.unreadCountList.get(2));
                    count4.add(Util.unreadCountList.get(3));
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                }
                Log.v("heading4", String.valueOf(heading4));
                listDataChild.put(listDataHeader.get(i), heading4);
                Log.v("listDataChild", String.valueOf(listDataChild));

                Log.v("icon4", String.valueOf(icon4));
                iconDataChild.put(iconDataHeader.get(i), icon4);
                Log.v("iconDataChild", String.valueOf(iconDataChild));

                Log.v("count4", String.valueOf(count4));
                menuUnreadCountList.put(iconDataHeader.get(i), count4);
                Log.v("menuUnreadCountList", String.valueOf(menuUnreadCountList));

            } else if (Util.count.get(i).equalsIgnoreCase("5")) {
                if (Util.childnamecopy.size() != 0) {

                    // Five-child case. Each list must still hold at least five entries here,
                    // because the guard only proves that one exists.
                    heading5.add(Util.childnamecopy.get(0));
                    heading5.add(Util.childnamecopy.get(1));
                    heading5.add(Util.childnamecopy.get(2));
                    heading5.add(Util.childnamecopy.get(3));
                    heading5.add(Util.childnamecopy.get(4));
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);

                    icon5.add(Util.icon.get(0));
                    icon5.add(Util.icon.get(1));
                    icon5.add(Util.icon.get(2));
                    icon5.add(Util.icon.get(3));
                    icon5.add(Util.icon.get(4));
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);

                    count5.add(Util.unreadCountList.get(0));
                    count5.add(Util.unreadCountList.get(1));
                    count5.add(Util.unreadCountList.get(2));
                    count5.add(Util.unreadCountList.get(3));
                    count5.add(Util.unreadCountList.get(4));
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                }
                Log.v("heading5", String.valueOf(heading5));
                listDataChild.put(listDataHeader.get(i), heading5);
                Log.v("listDataChild", String.valueOf(listDataChild));

                Log.v("icon5", String.valueOf(icon5));
                iconDataChild.put(iconDataHeader.get(i), icon5);
                Log.v("iconDataChild", String.valueOf(iconDataChild));

                Log.v("count5", String.valueOf(count5));
                menuUnreadCountList.put(iconDataHeader.get(i), count5);
                Log.v("menuUnreadCountList", String.valueOf(menuUnreadCountList));
            } else if (Util.count.get(i).equalsIgnoreCase("6")) {
                if (Util.childnamecopy.size() != 0) {

                    // Six-child case, handled the same way: after these six removals the next
                    // group's first child sits at index 0 of every list.
                    heading6.add(Util.childnamecopy.get(0));
                    heading6.add(Util.childnamecopy.get(1));
                    heading6.add(Util.childnamecopy.get(2));
                    heading6.add(Util.childnamecopy.get(3));
                    heading6.add(Util.childnamecopy.get(4));
                    heading6.add(Util.childnamecopy.get(5));
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);

                    icon6.add(Util.icon.get(0));
                    icon6.add(Util.icon.get(1));
                    icon6.add(Util.icon.get(2));
                    icon6.add(Util.icon.get(3));
                    icon6.add(Util.icon.get(4));
                    icon6.add(Util.icon.get(5));
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);

                    count6.add(Util.unreadCountList.get(0));
                    count6.add(Util.unreadCountList.get(1));
                    count6.add(Util.unreadCountList.get(2));
                    count6.add(Util.unreadCountList.get(3));
                    count6.add(Util.unreadCountList.get(4));
                    count6.add(Util.unreadCountList.get(5));
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                }
                Log.v("heading6", String.valueOf(heading6));
                listDataChild.put(listDataHeader.get(i), heading6);
                Log.v("listDataChild", String.valueOf(listDataChild));

                Log.v("icon6", String.valueOf(icon6));
                iconDataChild.put(iconDataHeader.get(i), icon6);
                Log.v("iconDataChild", String.valueOf(iconDataChild));

                Log.v("count6", String.valueOf(count6));
                menuUnreadCountList.put(iconDataHeader.get(i), count6);
                Log.v("menuUnreadCountList", String.valueOf(menuUnreadCountList));
            } else if (Util.count.get(i).equalsIgnoreCase("7")) {
                if (Util.childnamecopy.size() != 0) {

                    // Seven-child case. The three lists are drained by the same count, which keeps
                    // child k aligned with its icon and unread count.
                    heading7.add(Util.childnamecopy.get(0));
                    heading7.add(Util.childnamecopy.get(1));
                    heading7.add(Util.childnamecopy.get(2));
                    heading7.add(Util.childnamecopy.get(3));
                    heading7.add(Util.childnamecopy.get(4));
                    heading7.add(Util.childnamecopy.get(5));
                    heading7.add(Util.childnamecopy.get(6));
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);

                    icon7.add(Util.icon.get(0));
                    icon7.add(Util.icon.get(1));
                    icon7.add(Util.icon.get(2));
                    icon7.add(Util.icon.get(3));
                    icon7.add(Util.icon.get(4));
                    icon7.add(Util.icon.get(5));
                    icon7.add(Util.icon.get(6));
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);

                    count7.add(Util.unreadCountList.get(0));
                    count7.add(Util.unreadCountList.get(1));
                    count7.add(Util.unreadCountList.get(2));
                    count7.add(Util.unreadCountList.get(3));
                    count7.add(Util.unreadCountList.get(4));
                    count7.add(Util.unreadCountList.get(5));
                    count7.add(Util.unreadCountList.get(6));
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                }
                Log.v("heading7", String.valueOf(heading7));
                listDataChild.put(listDataHeader.get(i), heading7);
                Log.v("listDataChild", String.valueOf(listDataChild));

                Log.v("icon7", String.valueOf(icon7));
                iconDataChild.put(iconDataHeader.get(i), icon7);
                Log.v("iconDataChild", String.valueOf(iconDataChild));

                Log.v("count7", String.valueOf(count7));
                menuUnreadCountList.put(iconDataHeader.get(i), count7);
                Log.v("menuUnreadCountList", String.valueOf(menuUnreadCountList));
            } else if (Util.count.get(i).equalsIgnoreCase("8")) {
                if (Util.childnamecopy.size() != 0) {

                    // Eight-child case. Repeated remove(0) on an ArrayList shifts the remaining
                    // elements down on every call.
                    heading8.add(Util.childnamecopy.get(0));
                    heading8.add(Util.childnamecopy.get(1));
                    heading8.add(Util.childnamecopy.get(2));
                    heading8.add(Util.childnamecopy.get(3));
                    heading8.add(Util.childnamecopy.get(4));
                    heading8.add(Util.childnamecopy.get(5));
                    heading8.add(Util.childnamecopy.get(6));
                    heading8.add(Util.childnamecopy.get(7));
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);

                    icon8.add(Util.icon.get(0));
                    icon8.add(Util.icon.get(1));
                    icon8.add(Util.icon.get(2));
                    icon8.add(Util.icon.get(3));
                    icon8.add(Util.icon.get(4));
                    icon8.add(Util.icon.get(5));
                    icon8.add(Util.icon.get(6));
                    icon8.add(Util.icon.get(7));
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);

                    count8.add(Util.unreadCountList.get(0));
                    count8.add(Util.unreadCountList.get(1));
                    count8.add(Util.unreadCountList.get(2));
                    count8.add(Util.unreadCountList.get(3));
                    count8.add(Util.unreadCountList.get(4));
                    count8.add(Util.unreadCountList.get(5));
                    count8.add(Util.unreadCountList.get(6));
                    count8.add(Util.unreadCountList.get(7));
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                }
                Log.v("heading8", String.valueOf(heading8));
                listDataChild.put(listDataHeader.get(i), heading8);
                Log.v("listDataChild", String.valueOf(listDataChild));

                Log.v("icon8", String.valueOf(icon8));
                iconDataChild.put(iconDataHeader.get(i), icon8);
                Log.v("iconDataChild", String.valueOf(iconDataChild));

                Log.v("count8", String.valueOf(count8));
                menuUnreadCountList.put(iconDataHeader.get(i), count8);
                Log.v("menuUnreadCountList", String.valueOf(menuUnreadCountList));
            } else if (Util.count.get(i).equalsIgnoreCase("9")) {
                if (Util.childnamecopy.size() != 0) {

                    // Nine-child case, identical apart from the count. A change to one branch's
                    // order has to be repeated in every branch to keep the lists in step.
                    heading9.add(Util.childnamecopy.get(0));
                    heading9.add(Util.childnamecopy.get(1));
                    heading9.add(Util.childnamecopy.get(2));
                    heading9.add(Util.childnamecopy.get(3));
                    heading9.add(Util.childnamecopy.get(4));
                    heading9.add(Util.childnamecopy.get(5));
                    heading9.add(Util.childnamecopy.get(6));
                    heading9.add(Util.childnamecopy.get(7));
                    heading9.add(Util.childnamecopy.get(8));
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);

                    icon9.add(Util.icon.get(0));
                    icon9.add(Util.icon.get(1));
                    icon9.add(Util.icon.get(2));
                    icon9.add(Util.icon.get(3));
                    icon9.add(Util.icon.get(4));
                    icon9.add(Util.icon.get(5));
                    icon9.add(Util.icon.get(6));
                    icon9.add(Util.icon.get(7));
                    icon9.add(Util.icon.get(8));
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);

                    count9.add(Util.unreadCountList.get(0));
                    count9.add(Util.unreadCountList.get(1));
                    count9.add(Util.unreadCountList.get(2));
                    count9.add(Util.unreadCountList.get(3));
                    count9.add(Util.unreadCountList.get(4));
                    count9.add(Util.unreadCountList.get(5));
                    count9.add(Util.unreadCountList.get(6));
                    count9.add(Util.unreadCountList.get(7));
                    count9.add(Util.unreadCountList.get(8));
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                }
                Log.v("heading9", String.valueOf(heading9));
                listDataChild.put(listDataHeader.get(i), heading9);
                Log.v("listDataChild", String.valueOf(listDataChild));

                Log.v("icon9", String.valueOf(icon9));
                iconDataChild.put(iconDataHeader.get(i), icon9);
                Log.v("iconDataChild", String.valueOf(iconDataChild));

                Log.v("count9", String.valueOf(count9));
                menuUnreadCountList.put(iconDataHeader.get(i), count9);
                Log.v("menuUnreadCountList", String.valueOf(menuUnreadCountList));
            } else if (Util.count.get(i).equalsIgnoreCase("10")) {
                if (Util.childnamecopy.size() != 0) {

                    // Ten-child case, the last fixed branch; any count above ten falls to the
                    // generic loop below.
                    heading10.add(Util.childnamecopy.get(0));
                    heading10.add(Util.childnamecopy.get(1));
                    heading10.add(Util.childnamecopy.get(2));
                    heading10.add(Util.childnamecopy.get(3));
                    heading10.add(Util.childnamecopy.get(4));
                    heading10.add(Util.childnamecopy.get(5));
                    heading10.add(Util.childnamecopy.get(6));
                    heading10.add(Util.childnamecopy.get(7));
                    heading10.add(Util.childnamecopy.get(8));
                    heading10.add(Util.childnamecopy.get(9));
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);
                    Util.childnamecopy.remove(0);

                    icon10.add(Util.icon.get(0));
                    icon10.add(Util.icon.get(1));
                    icon10.add(Util.icon.get(2));
                    icon10.add(Util.icon.get(3));
                    icon10.add(Util.icon.get(4));
                    icon10.add(Util.icon.get(5));
                    icon10.add(Util.icon.get(6));
                    icon10.add(Util.icon.get(7));
                    icon10.add(Util.icon.get(8));
                    icon10.add(Util.icon.get(9));
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);
                    Util.icon.remove(0);

                    count10.add(Util.unreadCountList.get(0));
                    count10.add(Util.unreadCountList.get(1));
                    count10.add(Util.unreadCountList.get(2));
                    count10.add(Util.unreadCountList.get(3));
                    count10.add(Util.unreadCountList.get(4));
                    count10.add(Util.unreadCountList.get(5));
                    count10.add(Util.unreadCountList.get(6));
                    count10.add(Util.unreadCountList.get(7));
                    count10.add(Util.unreadCountList.get(8));
                    count10.add(Util.unreadCountList.get(9));
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                    Util.unreadCountList.remove(0);
                }
                Log.v("heading10", String.valueOf(heading10));
                listDataChild.put(listDataHeader.get(i), heading10);
                Log.v("listDataChild", String.valueOf(listDataChild));

                Log.v("icon10", String.valueOf(icon10));
                iconDataChild.put(iconDataHeader.get(i), icon10);
                Log.v("iconDataChild", String.valueOf(iconDataChild));

                Log.v("count10", String.valueOf(count10));
                menuUnreadCountList.put(iconDataHeader.get(i), count10);
                Log.v("menuUnreadCountList", String.valueOf(menuUnreadCountList));
            } else {
                // More than ten submenus: the group pops as many children as it counts.
                List<String> headingN = new ArrayList<String>();
                // Fresh lists for this group alone, so no other group shares them.
                List<String> iconN = new ArrayList<String>();
                List<String> countN = new ArrayList<String>();
                // The count string comes from String.valueOf on a JSON array length, so parseInt
                // gets a plain non-negative number. The loop stops after that many children or
                // when the names run out. Only the names list is checked, so the icon and count
                // lists must hold at least as many entries. remove(0) returns the removed element,
                // so each call both reads and drops one entry. Example: "12" with 12 names left
                // pops all twelve.
                for (int c = Integer.parseInt(Util.count.get(i)); c > 0 && Util.childnamecopy.size() != 0; c--) {
                    headingN.add(Util.childnamecopy.remove(0));
                    iconN.add(Util.icon.remove(0));
                    countN.add(Util.unreadCountList.remove(0));
                }
                listDataChild.put(listDataHeader.get(i), headingN);
                iconDataChild.put(iconDataHeader.get(i), iconN);
                menuUnreadCountList.put(iconDataHeader.get(i), countN);
            }

        }
        // Empties the shared lists so the next menu response starts from nothing.
        // Util.unreadCountList is not cleared here but has been drained by the removals above, and
        // Util.uURL is left as it is.
        Util.childname.clear();
        Util.childnamecopy.clear();
        Util.groupname.clear();
        Util.count.clear();
        Util.icon.clear();
        Log.e("Menu size", "" + listDataChild.size());
        Log.e("count size", "" + menuUnreadCountList.size());
    }

    /**
     * Posts the user type and credential of the active account read from preferences, so after
     * swapData it fetches the new account's menu. The response is a quoted JSON string: its outer
     * quotes and every backslash are stripped before parsing. Example: "{\"Menu\":[...]}" becomes
     * {"Menu":[...]}. Any backslash inside a title or URL is removed as well.
     */
    private void GetMobileMenu() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL + "/Authentication/GetMobileMenu",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("", response.toString());

                        // Any open drawer is closed as soon as a response arrives, before the menu
                        // is rebuilt.
                        drawer.closeDrawers();

                        try {

                            // Drops the first and last characters, the surrounding quotes. A
                            // response shorter than two characters makes substring throw, and the
                            // general catch below then returns before the dashboard is shown.
                            String subjData = response.substring(1, response.length() - 1);

                            // Compared case-insensitively with the server's exact wording. On a
                            // match nothing is built, but control still reaches the dashboard load
                            // after the try.
                            if (subjData.toString().equalsIgnoreCase("No Menu List Avaliable")) {

                            } else {
                                subjData = subjData.toString().replaceAll("\\\\", "");

                                Log.v("Response", subjData);
                                JSONObject subjObject = new JSONObject(subjData);
                                JSONArray subjArray = subjObject.getJSONArray("Menu");

                                int len = subjArray.length();

                                final ArrayList<String> childname = new ArrayList<String>(len);
                                ArrayList<String> groupChildList = new ArrayList<String>(len);
                                ArrayList<String> iconList = new ArrayList<String>(len);
                                final ArrayList<String> urlList = new ArrayList<String>(len);
                                ArrayList<String> countList = new ArrayList<String>(len);
                                ArrayList<String> inAppUrls = new ArrayList<String>(len);

                                // In-app URLs are keyed by child title and rebuilt from this
                                // response, so entries from a previous account do not remain. A
                                // later child with the same title overwrites an earlier one.
                                Util.InAppUrlList.clear();

                                // Pereparing Menus
                                for (int i = 0; i < len; i++) {

                                    // If this lookup fails, c stays null and the next getString
                                    // throws NullPointerException. That is caught by the outer
                                    // catch(Exception), which returns before the dashboard is
                                    // loaded.
                                    JSONObject c = null;
                                    try {
                                        c = subjArray.getJSONObject(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // A missing "GroupMenu" key leaves the previous group's
                                        // name in the field, and that name is added again for this
                                        // group.
                                        groupname1 = c.getString("GroupMenu");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    groupChildList.add(groupname1);
                                    Util.groupname.add(groupname1);

                                    JSONArray subMenus = null;
                                    try {
                                        subMenus = c.getJSONArray("Submenus");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The child count is stored as a string in Util.count, which
                                    // is what prepareListData branches on. The inner loop then
                                    // adds exactly this many entries to each of the three Util
                                    // lists, whatever happens in the try block, which keeps the
                                    // lists in lockstep.
                                    int TotalItems = subMenus.length();
                                    countList.add(String.valueOf(TotalItems));
                                    Util.count.add(String.valueOf(TotalItems));

                                    for (int j = 0; j < TotalItems; j++) {

                                        JSONObject s = null;

                                        try {

                                            s = subMenus.getJSONObject(j);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // All four keys are read in order. If one is missing, the
                                        // rest are skipped and the fields keep the previous
                                        // child's values, which are then added below for this
                                        // child.
                                        try {
                                            childname1 = s.getString("title");
                                            icon1 = s.getString("icon");
                                            URL1 = s.getString("URL");
                                            inappURL1 = s.getString("InAppURL");
                                            // Only children with a non-empty InAppURL are
                                            // recorded, keyed by their title.
                                            if (s.getString("InAppURL") != null && !s.getString("InAppURL").isEmpty()) {

                                                Util.InAppUrlList.put(childname1, "" + s.getString("InAppURL"));
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // These adds sit outside the try, so every child adds one
                                        // entry to each list even when its JSON lookups failed.
                                        // This keeps the counts equal to TotalItems.
                                        childname.add(childname1);
                                        Util.childname.add(childname1);
                                        Util.childnamecopy.add(childname1);
                                        iconList.add(icon1);
                                        Util.icon.add(icon1);
                                        // Every child gets the same unread value, the empty string
                                        // held in menuUnreadCount.
                                        Util.unreadCountList.add(menuUnreadCount);
                                        urlList.add(URL1);
                                        Util.uURL.add(URL1);
                                        inAppUrls.add(inappURL1);
                                    }
                                }

                                Log.v("Group menu", String.valueOf(Util.groupname));

                                Log.v("child menu", String.valueOf(Util.childname));

                                Log.v("child menu 2", String.valueOf(Util.childnamecopy));

                                Log.v("count", String.valueOf(Util.count));

                                Log.v("icon", String.valueOf(Util.icon));

                                Log.v("Activity", String.valueOf(Util.uURL));

                                // prepareListData only appends and puts. Without these clears, a
                                // second response after an account switch would duplicate every
                                // group and its children.
                                listDataChild.clear();

                                listDataHeader.clear();

                                iconDataHeader.clear();

                                iconDataChild.clear();

                                menuUnreadCountList.clear();

                                prepareListData();

                                // A new adapter is built over the freshly filled lists on every
                                // response, replacing the previous one.
                                mMenuAdapter = new ExpandableAdapter(
                                        MainActivity.this, listDataHeader, listDataChild, mDrawerList, iconDataHeader, iconDataChild,menuUnreadCountList);

                                // setting list adapter
                                mDrawerList.setAdapter(mMenuAdapter);

                                // Expands every group so all submenus are visible without tapping
                                // the group headers.
                                for (int groupPosition = 0; groupPosition < mMenuAdapter.getGroupCount(); groupPosition++)
                                    mDrawerList.expandGroup(groupPosition);

                                mDrawerList.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                                            final long id) {

                                    }
                                });
                                // Returning false leaves group taps to the list's default expand
                                // and collapse handling.
                                mDrawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                    @Override
                                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                                                long id) {
                                        return false;
                                    }
                                });

                                // Routes a child tap by its URL key. The tapped title is read with
                                // getChild and matched case-insensitively against this response's
                                // titles. The loop does not break, so with duplicate titles the
                                // last match's URL wins. Example: titles [Profile, Calendar] with
                                // URLs [UserProfile, Calendar]; tapping Calendar gives "Calendar".
                                // A title with no match leaves the key empty, which falls to the
                                // under-progress toast.
                                mDrawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                    @Override
                                    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                                                                int childPosition, long id) {

                                        try {

                                            final String childName = (String) getChild(groupPosition, childPosition);

                                            Boolean flagLogout = false;

                                            String Child_Url = "";

                                            for (int i = 0; i < childname.size(); i++) {

                                                if (childName.equalsIgnoreCase(childname.get(i))) {
                                                    Child_Url = urlList.get(i);
                                                }

                                            }

                                            Log.e("Child_Url", "" + Child_Url);

                                            // Connectivity is rechecked at tap time. Offline, the
                                            // exiting error dialog appears instead of the form.
                                            if (Child_Url.equalsIgnoreCase("ChangePassword")) {

                                                connectivitystate = checkinternet.isConnected(connectivitymanager);
                                                if (connectivitystate) {
                                                    final Dialog dialog = new Dialog(MainActivity.this);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    // Back and outside taps cannot close this dialog;
                                                    // only the close icon or a successful change does.
                                                    dialog.setCancelable(false);
                                                    dialog.setContentView(R.layout.changepassword);
                                                    // Sizes the dialog to 70% of screen height and 90%
                                                    // of width; on a 1080x1920 screen that is 972x1344
                                                    // pixels. The int casts truncate fractions.
                                                    int height = (int) (MainActivity.this.getResources().getDisplayMetrics().heightPixels * 0.7);
                                                    int width = (int) (MainActivity.this.getResources().getDisplayMetrics().widthPixels * 0.9);
                                                    dialog.getWindow().setLayout(width, height);
                                                    dialog.show();
                                                    TextView title = (TextView) dialog.findViewById(R.id.titledialog);
                                                    title.setText("Change Password");
                                                    Typeface custom_font = Typeface.createFromAsset(getApplicationContext().getAssets(), "ElMessiri-Regular.ttf");
                                                    title.setTypeface(custom_font);
                                                    ImageView close = (ImageView) dialog.findViewById(R.id.btnCancelDetailsDialog);
                                                    close.setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    final Button btnSubmit = (Button) dialog.findViewById(R.id.btnsubmitfor);
                                                    final EditText edtoldpass = (EditText) dialog.findViewById(R.id.edtoldpass);
                                                    final TextInputLayout txtoldpass = (TextInputLayout) dialog.findViewById(R.id.input_layout_oldpass);
                                                    final EditText edtnewpass = (EditText) dialog.findViewById(R.id.edtusername);
                                                    final TextInputLayout txtnewpass = (TextInputLayout) dialog.findViewById(R.id.input_layout_username);
                                                    final EditText edtconpass = (EditText) dialog.findViewById(R.id.edtconpass);
                                                    final TextInputLayout txtconpass = (TextInputLayout) dialog.findViewById(R.id.input_layout_conpass);
                                                    final TextView nameOfUser = (TextView) dialog.findViewById(R.id.nameOfUser);
                                                    nameOfUser.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "ElMessiri-Regular.ttf"));
                                                    // Shows the active account's name, falling back to
                                                    // "Unknown User" if the preference is missing.
                                                    nameOfUser.setText(sharedPreferences.getString("UserName", "Unknown User"));
                                                    btnSubmit.setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Inputs are trimmed, so a password with surrounding
                                                            // spaces is sent without them, and an all-spaces
                                                            // field counts as empty.
                                                            String oldpw = edtoldpass.getText().toString().trim();
                                                            String newpw = edtnewpass.getText().toString().trim();
                                                            String conpw = edtconpass.getText().toString().trim();
                                                            // With all three fields empty, every field shows its
                                                            // error. Otherwise only the first empty field, in
                                                            // order old, new, confirm, is flagged.
                                                            if (oldpw.length() == 0 && newpw.length() == 0 && conpw.length() == 0) {
                                                                txtoldpass.setError("Enter Old password");
                                                                txtnewpass.setError("Enter New password");
                                                                txtconpass.setError("Enter confirm password");
                                                            } else {
                                                                if (oldpw.length() == 0) {
                                                                    txtoldpass.setError("Enter Old Password");
                                                                } else if (newpw.length() == 0) {
                                                                    txtnewpass.setError("Enter New password");
                                                                } else if (conpw.length() == 0) {
                                                                    txtconpass.setError("Enter confirm password");
                                                                } else {

                                                                    // The new password and its confirmation must match
                                                                    // exactly, letter case included.
                                                                    if (newpw.equals(conpw)) {

                                                                        // The request is only queued here; the dialog stays
                                                                        // open until the server answers with a
                                                                        // password-changed status. The errors are cleared
                                                                        // right after queuing.
                                                                        ChangePassword(dialog, oldpw, newpw);

                                                                        txtoldpass.setError(null);
                                                                        txtnewpass.setError(null);
                                                                        txtconpass.setError(null);
                                                                    } else
                                                                        showToast("New password and confirm password doesn't match.");
                                                                }
                                                            }

                                                            // These touch listeners are attached on the first
                                                            // submit tap and replaced on each later one.
                                                            // Returning false lets the touch still focus and
                                                            // edit the field after its error is cleared.
                                                            edtoldpass.setOnTouchListener(new OnTouchListener() {
                                                                @Override
                                                                public boolean onTouch(View v, MotionEvent event) {
                                                                    txtoldpass.setError(null);
                                                                    return false;
                                                                }
                                                            });

                                                            edtnewpass.setOnTouchListener(new OnTouchListener() {
                                                                @Override
                                                                public boolean onTouch(View v, MotionEvent event) {
                                                                    txtnewpass.setError(null);
                                                                    return false;
                                                                }
                                                            });

                                                            edtconpass.setOnTouchListener(new OnTouchListener() {
                                                                @Override
                                                                public boolean onTouch(View v, MotionEvent event) {
                                                                    txtconpass.setError(null);
                                                                    return false;
                                                                }
                                                            });
                                                        }
                                                    });
                                                } else {
                                                    alt_Dialog.setMessage("Internet Connection not Available..");
                                                    alt_Dialog.show();
                                                }
                                            } else if (Child_Url.equalsIgnoreCase("DeleteUser")) {
                                                // Same connectivity gate as change-password; offline
                                                // shows the exiting error dialog.
                                                connectivitystate = checkinternet.isConnected(connectivitymanager);
                                                if (connectivitystate) {
                                                    final Dialog dialog = new Dialog(MainActivity.this);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setCancelable(false);
                                                    dialog.setContentView(R.layout.deleteuser_dailog);
                                                    // 90% of screen width by 60% of height, so a
                                                    // 1080x1920 screen gives 972x1152 pixels.
                                                    int userWidth = (int) (MainActivity.this.getResources().getDisplayMetrics().widthPixels * 0.9);
                                                    int userHeight = (int) (MainActivity.this.getResources().getDisplayMetrics().heightPixels * 0.6);
                                                    dialog.getWindow().setLayout(userWidth, userHeight);
                                                    dialog.show();

                                                    final TextView nameOfUser = (TextView) dialog.findViewById(R.id.nameOfUser);
                                                    nameOfUser.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "ElMessiri-Regular.ttf"));
                                                    nameOfUser.setText(sharedPreferences.getString("UserName", "Unknown User"));

                                                    TextView title = (TextView) dialog.findViewById(R.id.titledialog);
                                                    Typeface custom_font = Typeface.createFromAsset(getApplicationContext().getAssets(), "ElMessiri-Regular.ttf");
                                                    title.setTypeface(custom_font);
                                                    ImageView closedetails = (ImageView) dialog.findViewById(R.id.btnCancelDetailsDialog);
                                                    closedetails.setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    final Button btnSubmit = (Button) dialog.findViewById(R.id.btnsubmitfor);
                                                    final EditText userID = (EditText) dialog.findViewById(R.id.edtusername);
                                                    // The login ID is filled from preferences and
                                                    // locked. If that stored value is empty, submit
                                                    // always sets the UserID error because the field
                                                    // cannot be edited.
                                                    userID.setText(sharedPreferences.getString("LoginID", ""));
                                                    userID.setEnabled(false);
                                                    final TextInputLayout txtuserpass = (TextInputLayout) dialog.findViewById(R.id.input_layout_username);
                                                    final EditText edtconpass = (EditText) dialog.findViewById(R.id.edtconpass);
                                                    final TextInputLayout txtconpass = (TextInputLayout) dialog.findViewById(R.id.input_layout_conpass);
                                                    btnSubmit.setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            String loginId = userID.getText().toString().trim();
                                                            String conpw = edtconpass.getText().toString().trim();
                                                            if (loginId.length() == 0 && conpw.length() == 0) {
                                                                txtuserpass.setError("Enter UserID");
                                                                txtconpass.setError("Enter password");
                                                            } else {
                                                                if (loginId.length() == 0) {
                                                                    txtuserpass.setError("Enter UserID");
                                                                } else if (conpw.length() == 0) {
                                                                    txtconpass.setError("Enter password");
                                                                } else {
                                                                    // Only the login ID and the typed password are sent;
                                                                    // the dialog closes only on a deleted status handled
                                                                    // in DeleteUser.
                                                                    DeleteUser(dialog, loginId, conpw);
                                                                    txtuserpass.setError(null);
                                                                    txtconpass.setError(null);
                                                                }
                                                            }

                                                            userID.setOnTouchListener(new OnTouchListener() {
                                                                @Override
                                                                public boolean onTouch(View v, MotionEvent event) {
                                                                    txtuserpass.setError(null);
                                                                    return false;
                                                                }
                                                            });

                                                            edtconpass.setOnTouchListener(new OnTouchListener() {
                                                                @Override
                                                                public boolean onTouch(View v, MotionEvent event) {
                                                                    txtconpass.setError(null);
                                                                    return false;
                                                                }
                                                            });
                                                        }
                                                    });
                                                } else {
                                                    alt_Dialog.setMessage("Internet Connection not Available..");
                                                    alt_Dialog.show();
                                                }
                                            } else if (Child_Url.equalsIgnoreCase("Logout")) {

                                                // The logout confirmation reuses the exit layout
                                                // with its own title and text. Connectivity is
                                                // checked when OK is tapped, not when the dialog
                                                // opens.
                                                final Dialog dialog = new Dialog(MainActivity.this);

                                                dialog.setContentView(R.layout.exit_app);

                                                dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                                                        ActionBar.LayoutParams.WRAP_CONTENT);
                                                dialog.show();

                                                TextView DialogTitle =
                                                        (TextView) dialog
                                                                .findViewById(R.id.txtOldPasswordtitle);
                                                DialogTitle.setText("Logout Application?");

                                                TextView DialogText =
                                                        (TextView) dialog
                                                                .findViewById(R.id.txtRe_enter_Password);
                                                DialogText.setText("Are you sure you want to logout ?");

                                                Button btbOKExit =
                                                        (Button) dialog.findViewById(R.id.btnOK);

                                                Button btnCancel =
                                                        (Button) dialog.findViewById(R.id.btnCancel);

                                                btbOKExit
                                                        .setOnClickListener(new OnClickListener() {
                                                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                            @Override
                                                            public void onClick(final View arg0) {

                                                                connectivitystate =
                                                                        checkinternet
                                                                                .isConnected(connectivitymanager);
                                                                if (connectivitystate) {
                                                                    // The dialog is not dismissed here; on a successful
                                                                    // logout the activity finishes and starts the login
                                                                    // screen, and otherwise it stays open.
                                                                    LogoutUser();
                                                                } else {
                                                                    alt_Dialog
                                                                            .setMessage("Internet Connection not Available..");
                                                                    alt_Dialog.show();
                                                                }
                                                            }
                                                        });

                                                btnCancel
                                                        .setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(final View arg0) {

                                                                dialog.cancel();
                                                            }
                                                        });
                                            } else

                                            {
                                                // Every fragment route first closes the drawer and
                                                // marks the tapped row checked. The packed group and
                                                // child position is converted to the list's flat
                                                // index because setItemChecked takes flat positions.
                                                drawer.closeDrawers();
                                                mDrawerList.setItemChecked(
                                                        mDrawerList
                                                                .getFlatListPosition(ExpandableListView
                                                                        .getPackedPositionForChild(
                                                                                groupPosition, childPosition)),
                                                        true);
                                                // Fades the tapped row from 30% to full opacity over
                                                // 500 ms.
                                                Animation fadeIn = new AlphaAnimation(0.3f, 1.0f);
                                                fadeIn.setDuration(500);
                                                view.startAnimation(fadeIn);

                                                if (Child_Url.equalsIgnoreCase("UserProfile")) {
                                                    startFragment(new Profile());
                                                } else if (Child_Url.equalsIgnoreCase("Calendar")) {
                                                    startFragment(new Calendar());
                                                } else if (Child_Url.equalsIgnoreCase("MemberForumMessage")) {
                                                    startFragment(new ViewMemberForum());
                                                } else if (Child_Url.equalsIgnoreCase("InAppActivity")) {
                                                    // The tapped title is passed as "Name". It is the
                                                    // same key under which GetMobileMenu stored this
                                                    // item's in-app URL in Util.InAppUrlList.
                                                    InAppActivity fragment = new InAppActivity();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("Name", childName);
                                                    fragment.setArguments(bundle);
                                                    startFragment(fragment);
                                                } else if (Child_Url.equalsIgnoreCase("InAppUserActivity")) {
                                                    InAppUserActivity fragment = new InAppUserActivity();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("Name", childName);
                                                    fragment.setArguments(bundle);
                                                    startFragment(fragment);
                                                } else if (Child_Url.equalsIgnoreCase("UpcomingEvents")) {
                                                    startFragment(new UpcomingEvents());
                                                } else if (Child_Url.equalsIgnoreCase("Message")) {
                                                    startFragment(new Message());
                                                } else {
                                                    // Any URL key not listed above ends here, including
                                                    // the empty key left when no title matched.
                                                    showToast("Work Under Progress !");
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Returning false leaves the click unconsumed in every
                                        // branch, including after a handled route.
                                        return false;

                                    }

                                });
                            }
                        } catch (JSONException e) {

                            // A JSONException is only printed, and control falls through to the
                            // dashboard load below. Any other exception returns first, so the
                            // dashboard is not shown.
                            e.printStackTrace();
                        } catch (Exception e) {

                            e.printStackTrace();
                            return;
                        }

                        try {
                            // fManager is assigned here and in onBackPressed, which can come
                            // before the first menu response arrives.
                            fManager = getSupportFragmentManager();
                            // The dashboard replaces the container after every menu response,
                            // including after an account switch. Its tag "dashboard" lets it be
                            // found by name.
                            fTransaction = fManager.beginTransaction();
                            Dashboard dFragment = new Dashboard();
                            fTransaction.replace(R.id.fragment_container, dFragment, "dashboard");
                            // commit schedules the transaction and can throw if the activity state
                            // is already saved; the catch keeps that from ending the response
                            // handler abruptly.
                            fTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any network or server failure opens a blocking dialog. Retry sends the
                        // same request again; Close exits the process. The text comes from
                        // Util.ErrorResonseMsg.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(
                                MainActivity.this);
                        builder.setMessage(Util.ErrorResonseMsg);
                        builder.setTitle("Error Message");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Retry",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        dialog.cancel();
                                        GetMobileMenu();
                                    }

                                });

                        builder.setNegativeButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        dialog.cancel();
                                        System.exit(0);
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                }) {
            // Overriding getBody means Volley sends this JSON text as the body and does not use
            // getParams. Missing preferences give null values in the map.
            @Override
            public byte[] getBody() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("UserType", sharedPreferences.getString("UserTypeConst", null));
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));

                Log.v("requestpar", String.valueOf(params));

                JSONObject jsonObject = new JSONObject(params);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                return jsonObject.toString().getBytes();
            }


        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, tag_json_obj);

    }

    /**
     * Returns the child's title by looking up the group's header and indexing its list.
     * Out-of-range positions throw; onChildClick passes positions taken from the list itself.
     */
    public Object getChild(int groupPosition, int childPosition) {
        Log.d("CHILD", this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosition).toString());
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosition);
    }

    /**
     * Returns the same value as getChild, the child's title, under a different log tag.
     */
    public Object getChildUrlName(int groupPosition, int childPosition) {
        Log.d("CHILD_URL", this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosition).toString());
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosition);
    }

    /**
     * Fills the header from the active account's preference keys, shows thumbnails for accounts 1
     * to 3, and requests the menu. Accounts beyond index 3 get no thumbnail. Any exception skips
     * the remaining steps, including the menu request.
     */
    private void loadNavData() {
        try {

            txtName.setText(sharedPreferences.getString("UserName", "Unknown User"));
            txtCode.setText(sharedPreferences.getString("UserCode", "-"));

            MaxUserLimit = sharedPreferences.getInt("MaxUserLimit", 0);
            RegisteredUserCount = sharedPreferences.getInt("RegisteredUserCount", 0);

            if (RegisteredUserCount < MaxUserLimit) {
                imgAddUser.setVisibility(View.VISIBLE);
                imgAddUser.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawer.closeDrawers();
                        startFragment(new AddUser());
                    }
                });

            } else imgAddUser.setVisibility(View.GONE);

            // The main header image shows the active account's stored photo path, or the default
            // icon when the path is missing or empty.
            LoadImage(imgProfile, sharedPreferences.getString("Path", null));

            // Tapping thumbnail 1 shows account 1 in the main image and the old active account in
            // the thumbnail, then swaps them in the list. Because index 1 now holds the former
            // active account, the thumbnail still matches entry 1. Example: [A,B] shows B large
            // and A small, and becomes [B,A]; a second tap swaps back.
            if (userDataList.size() > 1) {
                img0.setVisibility(View.VISIBLE);
                LoadImage(img0, userDataList.get(1).getPath());
                img0.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Connectivity is checked again on each tap.
                        connectivitystate = checkinternet.isConnected(connectivitymanager);
                        if (connectivitystate) {
                            LoadImage(imgProfile, userDataList.get(1).getPath());
                            LoadImage(img0, userDataList.get(0).getPath());
                            swapData(1);
                        } else {
                            alt_Dialog.setMessage("Internet Connection not Available..");
                            alt_Dialog.show();
                        }
                    }
                });
            }
            // Thumbnail 2 works the same way with list index 2; it appears only when at least
            // three accounts were parsed.
            if (userDataList.size() > 2) {
                img1.setVisibility(View.VISIBLE);
                LoadImage(img1, userDataList.get(2).getPath());
                img1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectivitystate = checkinternet.isConnected(connectivitymanager);
                        if (connectivitystate) {
                            LoadImage(imgProfile, userDataList.get(2).getPath());
                            LoadImage(img1, userDataList.get(0).getPath());
                            swapData(2);
                        } else {
                            alt_Dialog.setMessage("Internet Connection not Available..");
                            alt_Dialog.show();
                        }
                    }
                });
            }
            // Thumbnail 3 uses index 3 and needs at least four accounts.
            if (userDataList.size() > 3) {
                img2.setVisibility(View.VISIBLE);
                LoadImage(img2, userDataList.get(3).getPath());
                img2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectivitystate = checkinternet.isConnected(connectivitymanager);
                        if (connectivitystate) {
                            LoadImage(imgProfile, userDataList.get(3).getPath());
                            LoadImage(img2, userDataList.get(0).getPath());
                            swapData(3);
                        } else {
                            alt_Dialog.setMessage("Internet Connection not Available..");
                            alt_Dialog.show();
                        }
                    }
                });
            }
            // The menu is requested only after the header keys are in place, because its body
            // reads the credential from preferences.
            GetMobileMenu();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in the container without adding to the back stack, so back navigation
     * depends entirely on the mapping in onBackPressed.
     */
    private void startFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }


    /**
     * Runs on every resume, including the first one right after onCreate. With no device
     * identifier in Util, the user is sent back to the splash screen and this activity finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Util.MobileIMEI == null || Util.MobileIMEI.isEmpty()) {

            startActivity(new Intent(MainActivity.this, SplashScreen.class));
            finish();
        }
    }

    /**
     * Fragments are never added to the back stack, so back is mapped by hand. The dashboard asks
     * to exit, the forum post form returns to the forum list, and a help-desk request returns to
     * help desk. Anything else, including an empty container, goes to the dashboard.
     */
    @Override
    public void onBackPressed() {

        // Back can come before the first menu response has assigned fManager.
        fManager = getSupportFragmentManager();
        if (fManager.findFragmentById(R.id.fragment_container) instanceof Dashboard) {

            showExitDialog();

        } else if (fManager.findFragmentById(R.id.fragment_container) instanceof PostForum) {

            startFragment(new MembersForum());

        } else if (fManager.findFragmentById(R.id.fragment_container) instanceof HelpDeskRequest) {

            startFragment(new HelpDesk());

        } else {

            startFragment(new Dashboard());
        }
    }

    /**
     * Sent as form fields, because getParams is used and getBody is not overridden, to the login
     * endpoint with the DELETEUSER command. The dialog is dismissed only on the two deleted
     * statuses. DELETED returns to the splash screen, ALL_DELETED goes to the login screen, and
     * the other replies show toasts while the dialog stays open.
     */
    private void DeleteUser(final Dialog dialog, String sUName, String sUPword) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL + "/Authentication/Login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("Response:-", "" + response);
                        try {
                            // Expects {"Table":[{"Response":...}]}; only the first row's status is
                            // read. A missing key or an empty table throws and shows the generic
                            // failure toast.
                            JSONObject obj = new JSONObject(response);
                            JSONArray resultArray = obj.getJSONArray("Table");
                            JSONObject jRes = resultArray.getJSONObject(0);
                            String Status = jRes.getString("Response");
                            if (Status.equalsIgnoreCase("DELETED")) {
                                dialog.dismiss();
                                showToast("User Deleted");
                                startActivity(new Intent(MainActivity.this, SplashScreen.class));
                                finish();
                            } else if (Status.equalsIgnoreCase("ALL_DELETED")) {
                                dialog.dismiss();
                                showToast("User Deleted");
                                Intent intent = new Intent(MainActivity.this, LoginScreen.class);
                                startActivity(intent);
                                finish();
                            } else if (Status.equalsIgnoreCase("ALREADYDELETED")) {
                                showToast("This User is already deleted !");
                            } else if (Status.equalsIgnoreCase("INVALIDELOGIN")) {
                                showToast("Invalid User Credentials !");
                            } else showToast("Something Went Wrong !");
                        } catch (Exception e) {
                            showToast("Something Went Wrong !");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.e("Response:-", "Error: " + volleyError.getMessage());
                showToast("Something Went Wrong !");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Username", sUName);
                params.put("Password", sUPword);
                params.put("MobileIMEI", sharedPreferences.getString("MobileIMEI", null));
                params.put("Command", "DELETEUSER");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, "DeleteUser");
    }

    /**
     * Sends only the stored device identifier. The exact status text, compared case-insensitively,
     * is shown as the toast before moving to the login screen; any other status asks the user to
     * try again.
     */
    private void LogoutUser() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL + "/Authentication/Logout",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("Response:-", "" + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray resultArray = obj.getJSONArray("Table");
                            JSONObject jRes = resultArray.getJSONObject(0);
                            String Status = jRes.getString("Response");
                            if (Status.equalsIgnoreCase("Logged out successfully")) {
                                showToast(Status);
                                Intent intent = new Intent(MainActivity.this, LoginScreen.class);
                                startActivity(intent);
                                finish();

                            } else showToast("Please Try Again !");
                        } catch (Exception e) {
                            showToast("Something Went Wrong !");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.e("Response:-", "Error: " + volleyError.getMessage());
                showToast("Something Went Wrong !");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("MobileIMEI", sharedPreferences.getString("MobileIMEI", null));
                Log.v("requestpar", String.valueOf(params));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "LogoutUser");
    }

    /**
     * Sends the stored credential with the old and new passwords as form fields. On a
     * password-changed status the active account and its preference are marked unverified before
     * the verification popup opens. An invalid-user status means the old password was rejected.
     */
    private void ChangePassword(final Dialog dialog, String sOValue, String sNValue) {
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST,
                        Const.APPLICATION_HOST_URL + "/Authentication/ChangePassword",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.v("Response:-", "" + response);
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    JSONArray resultArray = obj.getJSONArray("Table");
                                    JSONObject jRes = resultArray.getJSONObject(0);
                                    String Status = jRes.getString("Response");

                                    if (Status.equalsIgnoreCase("PASSWORD CHANGED")) {
                                        dialog.dismiss();
                                        showToast("Password Updated Successfully !");

                                        // Start Password Verification
                                        try {

                                            // The in-memory flag and the preference are updated
                                            // together, so both the list and code reading
                                            // preferences see the account as unverified.
                                            userDataList.get(0).setPasswordVerified(false);

                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putBoolean("IsPasswordVerified", false);
                                            editor.apply();

                                            showPWVerificationPopUp();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (Status.equalsIgnoreCase("INVALID_USER")) {
                                        showToast("Old Password is Incorrect !");
                                    } else showToast("Something Went Wrong !");
                                } catch (Exception e) {
                                    showToast("Something Went Wrong !");
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        VolleyLog.e("Response:-", "Error: " +
                                volleyError.getMessage());
                        showToast("Something Went Wrong !");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                params.put("OldPassword", sOValue);
                params.put("NewPassword", sNValue);
                params.put("Command", "ChangePassword");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "ChangePassword");
    }

    /**
     * Rebuilds userDataList from the cached "Table" array, one UserData per row, keeping row
     * order, so row 0 becomes the active account. Every listed key is required: a failure stops
     * the loop, keeps the rows added before it, and skips the preference update. With no cached
     * response the list stays empty.
     */
    private void parseData() {
        userDataList = new ArrayList<>();

        try {
            JSONObject jsonobj = new JSONObject(sharedPreferences.getString("Data_Response", null));
            JSONArray subjArray = jsonobj.getJSONArray("Table");

            for (int i = 0; i < subjArray.length(); i++) {
                JSONObject c = subjArray.getJSONObject(i);

                UserData ud = new UserData(
                        c.getString("UserID"),
                        c.getString("CredentialID"),
                        c.getString("UserCode"),
                        c.getString("UserName"),
                        c.getString("UserTypeConst"),
                        c.getString("Path"),
                        c.getString("AgencyName"),
                        c.getString("Token"),
                        c.getString("LoginID"),
                        c.getBoolean("IsPasswordChanged"),
                        c.getBoolean("IsPasswordVerified"),
                        c.getInt("MaxUserLimit"),
                        c.getInt("RegisteredUserCount")
                );

                userDataList.add(ud);
            }

            // Only the first account's fields go into the single-value preference keys the rest of
            // the screen reads.
            if (!userDataList.isEmpty()) {
                addToPreference(userDataList.get(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the chosen account into slot 0, publishes it to preferences and refreshes the header
     * text. It then requests the menu again for the new credential. apply updates the in-memory
     * preferences at once, so the reads just after it already see the new values.
     */
    private void swapData(int position) {
        UserData temp = userDataList.get(0);
        userDataList.set(0, userDataList.get(position));
        userDataList.set(position, temp);

        addToPreference(userDataList.get(0));

        txtName.setText(sharedPreferences.getString("UserName", "Unknown User"));
        txtCode.setText(sharedPreferences.getString("UserCode", "-"));

        GetMobileMenu();
    }

    /**
     * Copies one account into the flat preference keys that the header, the requests and other
     * screens read. Writing all keys together keeps them from mixing two accounts.
     */
    private void addToPreference(UserData ud) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UserID", ud.getUserID());
        editor.putString("CredentialID", ud.getCredentialID());
        editor.putString("UserCode", ud.getUserCode());
        editor.putString("UserName", ud.getUserName());
        editor.putString("UserTypeConst", ud.getUserTypeConst());
        editor.putString("Path", ud.getPath());
        editor.putString("AgencyName", ud.getAgencyName());
        editor.putString("Token", ud.getToken());
        editor.putString("LoginID", ud.getLoginID());
        editor.putBoolean("IsPasswordChanged", ud.isPasswordChanged());
        editor.putBoolean("IsPasswordVerified", ud.isPasswordVerified());
        editor.putInt("MaxUserLimit", ud.getMaxUserLimit());
        editor.putInt("RegisteredUserCount", ud.getRegisteredUserCount());
        editor.apply();
    }

    /**
     * Picasso is told to skip both its network cache and its memory cache, so a photo replaced at
     * the same URL is fetched again. The default icon shows while loading, on failure, and without
     * calling Picasso when the URL is null or empty.
     */
    private void LoadImage(ImageView image, String iUrl) {
        if (iUrl != null && !iUrl.isEmpty())
            Picasso.with(this)
                    .load("" + iUrl)
                    .networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.user_profile_icon)
                    .error(R.drawable.user_profile_icon)
                    .into(image);
        else
            image.setImageResource(R.drawable.user_profile_icon);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PROFILE IMAGE CROP COMPLETE
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // get the returned data
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // On success the cropped image is read from its content URI and resized by
            // Util.getResizedBitmap with 512 as the size argument. It is then encoded for upload.
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Bitmap photo = null;
                try {
                    photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                            resultUri);
                    photo = Util.getResizedBitmap(photo, 512);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 is ignored. Base64.DEFAULT wraps the
                // text with line breaks every 76 characters.
                photo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
                byte[] b = byteArrayBitmapStream.toByteArray();
                int size = b.length;
                imgString = Base64.encodeToString(b, Base64.DEFAULT);
                Log.e("Base64 value", "" + imgString);

                uprofil_pic_bitmap = photo;

                // The preview in the confirmation dialog shows the new bitmap before anything is
                // uploaded.
                imgv.setImageBitmap(uprofil_pic_bitmap);

                confirmdialog.show();

                // Both buttons are rebound on every crop result, replacing earlier listeners, so
                // confirm always uploads the latest imgString. The dialog is dismissed right after
                // the request is queued, before any response.
                confirmimg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            uploadImage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        confirmdialog.dismiss();
                    }
                });
                cancelimg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmdialog.cancel();
                    }
                });

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Only the crop library's error code gets a toast; a plain cancel returns
                // silently.
                showToast("Cropping failed : ");
            }
        }
    }


    /**
     * Uploads the Base64 image with the user code as a JSON body. On ACK "True" the returned MSG
     * is kept as the stored file name and the profile record is updated with it. Network errors
     * are only logged, so the user sees nothing in that case.
     */
    private void uploadImage() {

        // Send request.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL + "/FileUpload/ImageUpload",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Profile", response.toString());
                        try {
                            String temp = response.toString();

                            Log.v("Response student", temp);
                            // Reading json array.
                            JSONObject subjObject = new JSONObject(temp);
                            JSONArray subjArray = subjObject.getJSONArray("Result");
                            int len = subjArray.length();
                            // Only the first result row is read; an empty "Result" array throws
                            // and shows the retry toast.
                            JSONObject c = subjArray.getJSONObject(0);
                            String ACK = c.getString("ACK");
                            String File_name = c.getString("MSG");

                            if (ACK.equalsIgnoreCase("True")) {

                                imgName = File_name;

                                UpdateProfilePhoto();
                            } else {
                                showToast("Please try again !");
                            }
                        } catch (Exception e) {
                            showToast("Please try again !");
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Profile", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {

                HashMap<String, String> params2 = new HashMap<String, String>();
                params2.put("Base64String", imgString);
                params2.put("FileExtention", ".jpg");
                params2.put("UserCode", sharedPreferences.getString("UserCode", null));
                Log.v("requestpar", String.valueOf(params2));

                JSONObject jsonObject = new JSONObject(params2);
                return jsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "UploadImage");

    }

    /**
     * Links the uploaded file name to the stored credential. A plain-text invalid-code reply is
     * checked before JSON parsing, since it is not JSON. On success the photo URL returned by the
     * server replaces the stored path.
     */
    private void UpdateProfilePhoto() {

        // Send request
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL + "/Member/UpdateProfilePhoto",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Profile", response);
                        try {
                            if (response.equalsIgnoreCase("Invalide School Code")) {
                                showToast("Invalid School Code");
                            } else {
                                // Reading json array.
                                String temp = response.toString();
                                Log.v("Response_Update", temp);
                                JSONObject subjObject = new JSONObject(temp);
                                JSONArray subjArray = subjObject.getJSONArray("Table");
                                int len = subjArray.length();
                                String resp = "";
                                // The loop keeps the last row's Response, and subjObject ends as
                                // that last row, whose Photo is read below. A failed row leaves
                                // both at the previous row's values. An empty table leaves resp
                                // empty, giving the failure toast.
                                for (int i = 0; i < len; i++) {
                                    try {
                                        subjObject = subjArray.getJSONObject(i);
                                        resp = subjObject.getString("Response");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (resp.equalsIgnoreCase("SUCCESS")) {
                                    showToast("Profile Photo Successfully Updated !");
                                    updateProfileData("" + subjObject.getString("Photo"));
                                } else showToast("Failed to upload..Please try again !");
                            }
                        } catch (Exception e) {
                            showToast("Please try again !");
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Profile", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                params.put("ImageName", imgName);
                params.put("Command", "UpdateProfilePhoto");
                Log.v("requestpar", String.valueOf(params));

                JSONObject jsonObject = new JSONObject(params);
                return jsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                // This request declares a JSON content type for its JSON body.
                return "application/json; charset=utf-8";
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "UpdateProfile");
    }

    /**
     * Writes the new photo URL to the active account and its preference key, reloads the header
     * image without caches, and shows the profile fragment.
     */
    private void updateProfileData(String imgUrl) {
        try {
            userDataList.get(0).setPath(imgUrl);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("Path", imgUrl);
            editor.apply();

            LoadImage(imgProfile, imgUrl);

            startFragment(new Profile());
        } catch (Exception e) {
            showToast("Something Went Wrong !");
            e.printStackTrace();
        }
    }


    /**
     * The empty-string concatenation turns a null message into the text "null" instead of
     * throwing.
     */
    private void showToast(String str) {
        Toast.makeText(this, "" + str, Toast.LENGTH_SHORT).show();
    }

    /**
     * The back-from-dashboard confirmation. OK dismisses the dialog and ends the whole process
     * with System.exit(0), not just this activity; Cancel only closes the dialog.
     */
    private void showExitDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.exit_app);

        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView DialogTitle =
                (TextView) dialog
                        .findViewById(R.id.txtOldPasswordtitle);
        DialogTitle.setText("Exit Application ?");

        Button btbOKExit =
                (Button) dialog.findViewById(R.id.btnOK);

        Button btnCancel =
                (Button) dialog.findViewById(R.id.btnCancel);

        btbOKExit
                .setOnClickListener(new OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(final View arg0) {

                        dialog.dismiss();
                        System.exit(0);
                    }
                });

        btnCancel
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {

                        dialog.cancel();
                    }
                });
    }

    /**
     * Reuses the change-password layout with only one field visible, relabelled for the new
     * password. The close icon is hidden and the dialog cannot be cancelled, so only a verified
     * response in verifyPassword dismisses it. It is 90% of screen width by 50% of height.
     */
    private void showPWVerificationPopUp() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.changepassword);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            dialog.getWindow().setLayout(width, height);
            dialog.show();
            TextView title = (TextView) dialog.findViewById(R.id.titledialog);
            title.setText("Verify  Password");
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "ElMessiri-Regular.ttf");
            title.setTypeface(custom_font);
            final ImageView closedetails = (ImageView) dialog.findViewById(R.id.btnCancelDetailsDialog);
            closedetails.setVisibility(View.GONE);
            closedetails.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            final Button btnSubmit = (Button) dialog.findViewById(R.id.btnsubmitfor);
            final EditText edtpass = (EditText) dialog.findViewById(R.id.edtoldpass);
            final TextInputLayout txtpass = (TextInputLayout) dialog.findViewById(R.id.input_layout_oldpass);
            edtpass.setHint("New Password");
            txtpass.setHint("New Password");
            final EditText edtusername = (EditText) dialog.findViewById(R.id.edtusername);
            final TextInputLayout txtusername = (TextInputLayout) dialog.findViewById(R.id.input_layout_username);
            final EditText edtconpass = (EditText) dialog.findViewById(R.id.edtconpass);
            final TextInputLayout txtconpas = (TextInputLayout) dialog.findViewById(R.id.input_layout_conpass);
            edtusername.setVisibility(View.GONE);
            txtusername.setVisibility(View.GONE);
            edtconpass.setVisibility(View.GONE);
            txtconpas.setVisibility(View.GONE);
            TextView nameOfUser = (TextView) dialog.findViewById(R.id.nameOfUser);
            nameOfUser.setTypeface(Typeface.createFromAsset(getAssets(), "ElMessiri-Regular.ttf"));
            nameOfUser.setText(sharedPreferences.getString("UserName", "Unknown User"));
            btnSubmit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newpw = edtpass.getText().toString().trim();
                    // An empty or all-spaces entry shows an error; otherwise the request is queued
                    // and the error cleared, and the dialog stays until the server confirms.
                    if (newpw.length() == 0) {
                        txtpass.setError("Enter new password");
                    } else {
                        verifyPassword(dialog, newpw);
                        txtpass.setError(null);
                    }
                    edtpass.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            txtpass.setError(null);
                            return false;
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the change-password endpoint with the VerifyPassword command and the entered
     * password in the NewPassword field. On a password-verified status it closes the popup and
     * marks the active account and its preference verified; any other status leaves the popup open
     * for another try.
     */
    private void verifyPassword(final Dialog dialog, String pass) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Const.APPLICATION_HOST_URL + "/Authentication/ChangePassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.v("Response:-", "" + response);

                        try {
                            JSONObject obj = new JSONObject(response);

                            JSONArray resultArray = obj.getJSONArray("Table");
                            JSONObject jRes = resultArray.getJSONObject(0);

                            String Status = jRes.getString("Response");

                            if (Status.equalsIgnoreCase("PASSWORD VERIFIED")) {
                                dialog.dismiss();

                                try {

                                    // The list entry and the preference are set to verified
                                    // together, matching how ChangePassword cleared them.
                                    userDataList.get(0).setPasswordVerified(true);

                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("IsPasswordVerified", true);
                                    editor.apply();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Toast.makeText(MainActivity.this, "Password Verified Successfully",
                                        Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(MainActivity.this, "Incorrect Password",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Something went wrong !",
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.e("Response:-", "Error: " + volleyError.getMessage());
                Toast.makeText(MainActivity.this, "Something went wrong !",
                        Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                params.put("NewPassword", pass);
                params.put("Command", "VerifyPassword");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "VerifyPassword");
    }

}
