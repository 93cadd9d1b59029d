/*
 * Runs the launch screen: it checks connectivity, registers for push notifications with Pushwoosh,
 * asks for runtime permissions on Android 6.0 and later, and then compares the installed
 * versionName with a version scraped from the store page. When the versions match, no online
 * version is found, or the user picks "Not Now", start() picks a device identifier, waits about
 * one second, and then waits for a push token, polling every 10 s through the handler runnable.
 * With a token in hand, CheckIMEIRegisteredorNot posts the identifiers to the server, and the
 * reply routes to LoginScreen or MainActivity. MobileIMEI, ApplicationID, connectivitystate and
 * Util.RegistrationId are shared between these steps, so start() must fill them before the device
 * check is sent.
 */
package com.soltarex.angloindianassociation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.anuja.chkinternet.CheckInternet;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.notification.PushwooshNotificationSettings;
import com.soltarex.angloindianassociation.app.AppController;
import com.soltarex.angloindianassociation.utils.Const;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Full-screen launch activity. It never shows content of its own past the splash layout, and
 * always leaves by starting another activity, finishing, or exiting the process.
 */
public class SplashScreen extends FragmentActivity {
    /**
     * Both start empty and are filled by start(). The device check reads them when it sends its
     * form fields and also saves them to the default preferences. ApplicationID is a new random
     * UUID on each start() call, so it changes on every launch.
     */
    String MobileIMEI = "", ApplicationID = "";
    private Thread welcomeThread;
    CheckInternet checkinternet;
    /**
     * Set only once, in onCreate. The polling runnable reads this saved result rather than
     * checking the connection again.
     */
    boolean connectivitystate;
    ConnectivityManager connectivitymanager;
    boolean connected;
    Handler handler;
    /**
     * Polling task posted on handler with a 10000 ms delay. It keeps reposting itself until a
     * non-empty push token appears.
     */
    Runnable r;
    /**
     * Non-cancelable "Loading Data" dialog shown while the push token is awaited; onDestroy
     * dismisses it.
     */
    ProgressDialog pd;
    private SharedPreferences loginPreferences;
    private Boolean saveLogin;
    private static ProgressDialog pDialog;
    private SpotsDialog dialog;
    private AlertDialog alt_Dialog, al_dialog;
    String ApiLink;
    String mSchoolCode;
    /**
     * Stays "" if the package lookup below throws. In that case any non-empty online version
     * differs from it, and the update dialog is shown.
     */
    private String currentVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pd = new ProgressDialog(SplashScreen.this);
        handler = new Handler();
        // Once a token exists, it goes on to the device check, or shows the exit-only error dialog
        // if the onCreate connectivity result was false. Until then it reschedules itself.
        r = new Runnable() {

            @Override
            public void run() {
                Log.e("inhandlerstart", "same");
                Util.RegistrationId = Pushwoosh.getInstance().getPushToken();
                if (Util.RegistrationId != null && !Util.RegistrationId.isEmpty()) {
                    Log.e("Util.RegistrationId", "" + Util.RegistrationId);
                    // connectivitystate holds the value taken in onCreate, not a fresh check.
                    if (connectivitystate==true) {
                        CheckIMEIRegisteredorNot();
                    } else {
                        alt_Dialog.setMessage("Internet Connection not Available..");
                        alt_Dialog.show();
                        Log.e("pooshwoosherr3", "same");

                    }
                } else {
                    // Still no push token: look again after the same delay.
                    handler.postDelayed(this, 10000);
                }
            }
        };

        try {
            // versionName from the manifest is what GetVersionCode compares, as an exact string,
            // with the store version.
            currentVersion = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
            Log.v("Current version", currentVersion);

        } catch (Exception e) {
            e.printStackTrace();
        }

        checkinternet = new CheckInternet(getApplicationContext());
         connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The outcome decides the whole path: with a connection, setup goes on; without one, only
        // the error dialog below appears.
        connectivitystate = checkinternet.isConnected(connectivitymanager);
        // Shared error dialog, used both here and in the polling runnable. Its only button
        // finishes the activity and ends the process, and touching outside does not close it.
        alt_Dialog = new AlertDialog.Builder(this).create();
        alt_Dialog.setCanceledOnTouchOutside(false);
        alt_Dialog.setTitle("Error Message");
        alt_Dialog.setIcon(R.drawable.error);
        alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();
                System.exit(0);
            }

        });

        // AlertDialog buttons exist only after the dialog is shown, so the button colour is set in
        // onShow rather than at build time.
        alt_Dialog.setOnShowListener(new OnShowListener() {

            public void onShow(DialogInterface arg0) {
                Button button = alt_Dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextColor(getResources().getColor(R.color.Error_Colr));
            }
        });
        if (connectivitystate) {
            // Exceptions from push setup are swallowed so that the version check still runs. The
            // token read here may be null or empty, and start()'s UI step and the runnable handle
            // that case.
            try {
                Pushwoosh.getInstance().registerForPushNotifications();
                PushwooshNotificationSettings.setMultiNotificationMode(true);
                Util.RegistrationId = Pushwoosh.getInstance().getPushToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            // On 6.0 and later, checkPermission starts GetVersionCode itself once nothing is
            // missing. Older versions grant permissions at install time, so the check runs at
            // once.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission();
            } else {
                new GetVersionCode().execute();
            }
        } else {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }


    }

    /**
     * Picks an identifier for MobileIMEI, then starts the delayed token and device-check step. On
     * Android 8.0+ a CDMA phone uses the MEID, a GSM phone uses the IMEI, and any other type uses
     * ANDROID_ID; earlier versions use getDeviceId. Each null result falls back to ANDROID_ID and
     * then to the Wi-Fi MAC address.
     */
    private void start() {
        TelephonyManager telephonyInfo = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (telephonyInfo != null) {
                    int phoneType = telephonyInfo.getPhoneType();
                    switch (phoneType) {
                        case (TelephonyManager.PHONE_TYPE_CDMA):
                            // This return leaves start() entirely, so MobileIMEI stays "" and the
                            // welcome thread below is not started.
                            if (ActivityCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            MobileIMEI = telephonyInfo.getMeid();
                            break;
                        case (TelephonyManager.PHONE_TYPE_GSM):
                            MobileIMEI = telephonyInfo.getImei();
                            // getImei returns null when no IMEI is available, so the fallback
                            // chain applies here as well.
                            if (MobileIMEI == null) {
                                String android_id = Settings.Secure.getString(
                                        getApplicationContext().getContentResolver(),
                                        Settings.Secure.ANDROID_ID);

                                if (android_id != null) {
                                    MobileIMEI = android_id;
                                } else {
                                    MobileIMEI = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                                }
                            }
                            break;
                        default:
                            String android_id = Settings.Secure.getString(
                                    getApplicationContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);

                            if (android_id != null) {
                                MobileIMEI = android_id;
                            } else {
                                MobileIMEI = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                            }
                    }
                }

            } else {
                if (telephonyInfo != null) {


                    // Same early return as the CDMA case: without READ_PHONE_STATE, the welcome
                    // thread is not started.
                    if (ActivityCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    if (telephonyInfo.getDeviceId() != null) {
                        MobileIMEI = telephonyInfo.getDeviceId();

                    } else {
                        String android_id = Settings.Secure.getString(
                                getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        if (android_id != null) {
                            MobileIMEI = android_id;
                        } else {
                            MobileIMEI = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                        }
                    }

                }
            }

            // The chosen identifier is also copied into the Util field so code outside this
            // activity can read it.
            Util.MobileIMEI = MobileIMEI;
            ApplicationID = UUID.randomUUID().toString();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());

        }
        // Background delay thread. Because the follow-up work sits in finally, it runs even if the
        // sleep is interrupted.
        welcomeThread = new Thread() {

            int wait = 0;

            @Override
            public void run() {
                try {
                    super.run();
                    /*
                     * use while to get the splash time. Use sleep() to increase
                     * the wait variable for every 100L.
                     */
                    while (wait < 1000) {
                        // wait goes 0, 100, …, 1000, so this is ten 100 ms sleeps, about one
                        // second of splash time.
                        sleep(100);
                        wait += 100;
                    }
                } catch (Exception e) {
                    System.out.println("EXc=" + e);
                } finally {

                    try {

                        // The follow-up shows dialogs and queues a request whose callbacks touch
                        // the UI, so it is handed to the main thread through runOnUiThread.
                        new Thread() {
                            public void run() {
                                SplashScreen.this.runOnUiThread(new Runnable() {

                                    public void run() {
                                        try {
                                            // Without a token, push registration is retried, the
                                            // polling runnable is scheduled for 10 s later, and
                                            // the loading dialog blocks input. With a token, the
                                            // device check is sent at once.
                                            if (Util.RegistrationId == null || Util.RegistrationId.isEmpty()) {
                                                // No push token yet: register again and retry after a delay
                                                Pushwoosh.getInstance().registerForPushNotifications();
                                                handler.postDelayed(r, 10000);
                                                pd.setMessage("Loading Data, Please Wait...");
                                                pd.show();
                                                pd.show();
                                                pd.setCancelable(false);
                                            } else {
                                                CheckIMEIRegisteredorNot();
                                            }

                                        } catch (NullPointerException e) {
                                            // Registering failed: register again and retry after a delay
                                            try {
                                                Pushwoosh.getInstance().registerForPushNotifications();
                                                PushwooshNotificationSettings.setMultiNotificationMode(true);
                                                handler.postDelayed(r, 10000);
                                                Log.e("handlerstart", "same");
                                                pd.setMessage("Loading Data, Please Wait...");
                                                pd.show();
                                                pd.setCancelable(false);

                                            } catch (NullPointerException e3) {
                                                // On this inner fallback the runnable is not posted,
                                                // so only the loading dialog is shown.
                                                pd.setMessage("Loading Data, Please Wait...");
                                                pd.show();
                                                pd.setCancelable(false);
                                            }
                                        }
                                    }

                                });
                            }
                        }.start();

                    } catch (Exception e) {
                        Log.v("Exception", "" + e);
                    }


                }
            }
        };
        welcomeThread.start();
    }


    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult handles only this
     * value and passes any other code to the superclass.
     */
    public static final int MY_PERMISSIONS_REQUEST = 1;

    /**
     * Gathers whichever of phone state, external storage and camera are not yet granted, and asks
     * only for those. If none are missing, the version check starts right away with no prompt.
     */
    private void checkPermission() {

        int permissionPhone = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE);

        int permissionWstorage = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permissionCamera = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);

        Permissions = new ArrayList<>();
        if (permissionPhone != PackageManager.PERMISSION_GRANTED)
            Permissions.add(Manifest.permission.READ_PHONE_STATE);
        if (permissionWstorage != PackageManager.PERMISSION_GRANTED)
            Permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCamera != PackageManager.PERMISSION_GRANTED)
            Permissions.add(Manifest.permission.CAMERA);


        // Redundant with the caller's own version check, but it also keeps the request call away
        // from pre-6.0 devices.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Permissions.isEmpty()) {
                ActivityCompat.requestPermissions(SplashScreen.this,
                        Permissions.toArray(new String[Permissions.size()]),
                        MY_PERMISSIONS_REQUEST);
            } else {
                new GetVersionCode().execute();
            }
        } else {
            new GetVersionCode().execute();
        }
    }

    /**
     * permisioncount counts grants; permissionslist records one "Granted"/"Denied" text per
     * result; flag becomes true when any requested permission was denied.
     */
    int permisioncount = 0;
    List<String> permissionslist = new ArrayList<>();
    Boolean flag = false;
    private List<String> Permissions;

    @SuppressLint("StaticFieldLeak")
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                // The request gives up after 30000 ms. Any network or parse failure is caught, and
                // null is returned.
                Document document = Jsoup
                        .connect(Const.APPLICATION_STORE_URL)
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    Elements element = document.select(".hAyfc .htlgb");
                    // The loop body runs at most once, so only the eighth match (index 7) is read.
                    // With 10 matches, element 7's own text is returned; with 7 or fewer matches
                    // the loop does not run, and null is returned.
                    for (int i = 7; i < element.size(); i++) {
                        newVersion = element.get(i).ownText();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                Log.v("OnlineVersion version", "" + onlineVersion);
            }
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                // The comparison is an exact string match. For example, "1.2" against "1.2.0"
                // counts as different and shows the update dialog.
                if (currentVersion.equals(onlineVersion)) {
                    start();
                } else {
                    // This dialog cannot be cancelled, so the user must pick a button. "Update"
                    // only opens the store and does not call start(); "Not Now" carries on with
                    // start().
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(SplashScreen.this);
                    al_dialog = alt_bld.create();
                    al_dialog.setIcon(R.drawable.ic_launcher);
                    al_dialog.setTitle("Update Available");
                    al_dialog.setCancelable(false);
                    al_dialog.setMessage("An update for Application is available on Play Store.");
                    al_dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The market: scheme opens the store app. If no activity handles
                                // it, the same details page is opened over https instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    });
                    // "Not Now" sits in the positive slot and "Update" in the negative slot, and
                    // the onShow colours below follow that layout.
                    al_dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Not Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            start();
                        }
                    });
                    al_dialog.setOnShowListener(new OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = al_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setTextColor(getResources().getColor(R.color.clr_latr));
                            button = al_dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            button.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }

                    });
                    al_dialog.show();
                }
                Log.d("update", "Current version " + currentVersion
                        + " playstore version " + onlineVersion);
            } else {
                start();
                Log.e("Online_Version_Error", "App not available on playstore");
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Records each result, then fails the whole request if any permission was denied. In that
        // case a toast is shown and the activity finishes; otherwise the version check starts.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
                for (int i = 0; i < permissions.length; i++) {
                    // Each result is either granted or denied, so one entry is inserted per index.
                    // On a first call, add(i, …) then appends in order, and entry i matches
                    // permissions[i].
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permisioncount++;
                        Log.d("Permissions", "Permission Granted: "
                                + permissions[i]);
                        permissionslist.add(i, "Permission Granted:" + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: "
                                + permissions[i]);
                        permissionslist.add(i, "Permission Denied:" + permissions[i]);
                    }
                }
                // Example: results for phone and camera of [GRANTED, DENIED] give entries
                // "Permission Granted:…READ_PHONE_STATE" and "Permission Denied:…CAMERA". The
                // second entry sets flag, and the activity finishes. If the arrays arrive empty,
                // both loops do nothing and the version check goes ahead.
                for (int i = 0; i < permissionslist.size(); i++) {
                    if (permissionslist.get(i).equals("Permission Granted:" + permissions[i])) {

                    } else if (permissionslist.get(i).equals("Permission Denied:" + permissions[i])) {

                        flag = true;
                    }
                }
                if (!flag) {
                    new GetVersionCode().execute();
                } else {
                    Toast.makeText(this, "Permission denied Please go in App Settings and enable all permissions. ", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }

    }


    /**
     * Posts the school code as a JSON body. If the reply is not the exact "Invalide School Code"
     * text, it is unwrapped into a JSON array. For each object with a non-empty ApiLink, that link
     * becomes the server host, and LoginScreen is opened.
     */
    private void makeJsonObjReq() {
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "http://mobile.schoolapp.example/api/SchoolDefault/ValidateSchool",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        Log.v("Response:-", response.toString());

                        String res = null;
                        // Get the Response String by Replace string First and Last position
                        res = response.substring(1, response.length() - 1);
                        if (res.toString().equalsIgnoreCase("Invalide School Code")) {
                            Toast.makeText(getApplicationContext(), "Invalide School Code", Toast.LENGTH_LONG).show();
                        } else {
                            // The regex \\\\ matches one literal backslash. Every backslash is
                            // removed, including any inside field values.
                            res = res.toString().replaceAll("\\\\", "");
                            Log.v("Response", res);
                            JSONArray reader = null;
                            try {
                                reader = new JSONArray(res.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            for (int i = 0; i < reader.length(); i++) {
                                JSONObject obj = null;
                                try {
                                    obj = reader.getJSONObject(i);
                                    // Only ApiLink is used afterwards. The other fields are read
                                    // only to check that they are present; a missing one throws
                                    // and is logged.
                                    String SchoolID = obj.getString("SchoolID");
                                    ApiLink = obj.getString("ApiLink");
                                    String DBName = obj.getString("DBName");
                                    String ServerIP = obj.getString("ServerIP");
                                    String SchoolLogo = obj.getString("SchoolLogo");
                                    String SchoolName = obj.getString("SchoolName");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // An empty ApiLink leaves that object with no effect. A non-empty
                                // one is stored in the Const field before LoginScreen starts.
                                if ((ApiLink.length() == 0)) {
                                } else {
                                    Const.APPLICATION_HOST_URL_From_Server = ApiLink;
                                    loginPreferences = getSharedPreferences("loginPrefs", SplashScreen.MODE_PRIVATE);
                                    // saveLogin is read from the private "loginPrefs" file and
                                    // only kept in the field.
                                    saveLogin = loginPreferences.getBoolean("saveLogin", false);

                                    startActivity(new Intent(SplashScreen.this, LoginScreen.class));
                                    finish();

                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.v("Response:-", "Error: " + error.getMessage());

                try {
                    NetworkResponse response = error.networkResponse;
                    String errorString = new String(error.networkResponse.data, "utf-8");
                    // Decodes the same bytes with the charset from the Content-Type header,
                    // falling back to utf-8 if there is none.
                    String utf8String = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject jsonObject = new JSONObject(errorString);
                    Log.v("jsonObject", String.valueOf(jsonObject));
                    Log.v("jsonObject", utf8String);
                } catch (JSONException e) {
                    Log.v("JSONException", String.valueOf(e));
                } catch (UnsupportedEncodingException e) {
                    Log.v("UnsupportedException", String.valueOf(e));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                Map<String, String> params2 = new HashMap<String, String>();
                params2.put("SchoolCode", mSchoolCode
                );

                Log.v("requestpar", String.valueOf(params2));
                return new JSONObject(params2).toString().getBytes();

            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "RegisterActivityString");

    }

    /**
     * Posts APPID, MobileIMEI and NotificationID as form fields. The reply is expected to look
     * like {"Table":[{"Response":…,"IsLogout":…}]}. "NOT REGISTERED", or "REGISTERED" with
     * IsLogout true, opens LoginScreen; "REGISTERED" with IsLogout false opens MainActivity. Any
     * other Response value leaves this screen open.
     */
    private void CheckIMEIRegisteredorNot() {
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL + "/Authentication/CheckIMEI",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("Response:-", "" + response);
                        try {
                            //Save device identifiers to shared preferences
                            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this).edit();
                            preferences.putString("MobileIMEI", MobileIMEI);
                            preferences.putString("AppID", ApplicationID);
                            preferences.putString("NotificationID", Util.RegistrationId);
                            preferences.apply();

                            //Read registration status
                            JSONObject reader = new JSONObject(response);
                            JSONArray parentArray = reader.getJSONArray("Table");
                            // Only the first row of Table is read. An empty Table throws
                            // JSONException, which the catch below logs, and the screen stays as
                            // it is.
                            JSONObject root = parentArray.getJSONObject(0);
                            String Response = root.getString("Response");
                            if (Response.equalsIgnoreCase("NOT REGISTERED")) {
                                Intent intent_activity = new Intent(SplashScreen.this, LoginScreen.class);
                                startActivity(intent_activity);
                                finish();
                            } else if (Response.equalsIgnoreCase("REGISTERED")) {
                                Boolean IsLogout = root.getBoolean("IsLogout");
                                if (IsLogout) {
                                    Intent intent = new Intent(SplashScreen.this, LoginScreen.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // The raw reply is kept under "Data_Response" in the default
                                    // preferences only on the path to MainActivity.
                                    preferences.putString("Data_Response", response);
                                    preferences.apply();
                                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
                final AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                builder.setMessage(Util.ErrorResonseMsg);
                builder.setTitle("Error Message");
                builder.setIcon(R.drawable.error);
                builder.setCancelable(false);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        CheckIMEIRegisteredorNot();
                    }
                });
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        System.exit(0);
                    }
                });
                final AlertDialog alert = builder.create();
                alert.setOnShowListener(new OnShowListener() {
                    public void onShow(DialogInterface arg0) {
                        Button button = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                        button.setTextColor(getResources().getColor(R.color.Error_Colr));
                        button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }

                });
                alert.show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("APPID", ApplicationID);
                MyData.put("MobileIMEI", MobileIMEI);
                MyData.put("NotificationID", Util.RegistrationId);
                Log.v("requestpar", String.valueOf(MyData));
                return MyData;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "CheckIMEIRegisterdOrNot");

    }


    @Override
    protected void onDestroy() {
        // The loading dialog is created in onCreate, so pd is set whenever this runs.
        super.onDestroy();
        // The loading dialog may still show when the device check finishes this screen.
        pd.dismiss();
    }

}
