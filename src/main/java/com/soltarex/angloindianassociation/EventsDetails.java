/*
 * Shows one event received as the "EventDetails" intent extra, and lets the user record attendance
 * and open the venue on a map. onCreate runs init first, because init builds the shared error
 * dialog, reads connectivity and extracts the EventParameter. It then looks up the views and calls
 * setData only when online with a non-null event. setData fills the views, may POST a view-count
 * update, and wires the Yes/Maybe buttons, which POST an attendance change to the same endpoint
 * with a different "Command". Attendance results are reported back through the static
 * UpcomingEvents.readEventStatusUpdated flag, which is cleared on display and set true only after
 * an "UPDATED" reply.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsDetails extends AppCompatActivity {

    TextView toolbar_title, txtDate, txtTitle, txtDesrip, txtLocation, txtEventTime, txtHostedBy, txtYes, txtMayBe,locTxt;
    ImageView eventDetImg;
    private EventParameter parameter;
    CheckInternet checkinternet;
    /**
     * Single dialog reused for every "no internet" message. Its OK button finishes this activity
     * and then calls System.exit(0), so dismissing it ends the whole process, not just this
     * screen.
     */
    private AlertDialog alt_Dialog;
    /**
     * connectivitystate is read in init, and again when the Yes or Maybe button is tapped.
     */
    boolean connectivitystate, connected;
    ConnectivityManager connectivitymanager;
    private SharedPreferences sharedPreferences;
    LinearLayout yes_lay, yes_icon_lay, maybe_lay, maybe_icon_lay,lay_defImg;
    /**
     * Extra keys expected by ShowImageActivity when the event photo is tapped.
     */
    String VATTACHMENTNAME_KEY = "VAttachmentName";
    String VATTACHMENTURL_KEY = "VAttachmentURL";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init runs, because init finds toolbar_title in the custom
        // action bar. init must also finish before the check below, since it sets
        // connectivitystate, alt_Dialog and parameter.
        setContentView(R.layout.lay_event_detail);

        init();

        txtDate = (TextView) findViewById(R.id.txtDate);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDesrip = (TextView) findViewById(R.id.txtDesrip);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        locTxt=(TextView)findViewById(R.id.locationtext);
        txtEventTime = (TextView) findViewById(R.id.txtEventTime);
        txtHostedBy = (TextView) findViewById(R.id.txtHostedBy);
        eventDetImg = (ImageView) findViewById(R.id.eventDetImg);
        yes_lay = (LinearLayout) findViewById(R.id.yes_lay);
        yes_icon_lay = (LinearLayout) findViewById(R.id.yes_icon_lay);
        txtYes = (TextView) findViewById(R.id.txtYes);
        maybe_lay = (LinearLayout) findViewById(R.id.maybe_lay);
        maybe_icon_lay = (LinearLayout) findViewById(R.id.maybe_icon_lay);
        txtMayBe = (TextView) findViewById(R.id.txtMayBe);
        lay_defImg = (LinearLayout)findViewById(R.id.lay_defImg);
        //set Details
        if (connectivitystate) {
            // With a missing extra, the screen stays empty and shows no message.
            if (parameter != null) {
                setData();
            }
        } else {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }

    }

    /**
     * All steps share one try block, so an exception at any step skips the rest. For example, a
     * failure while styling the action bar leaves parameter and sharedPreferences null, and
     * onCreate then skips setData.
     */
    private void init() {
        try {
            alt_Dialog = new AlertDialog.Builder(this).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            alt_Dialog.setButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventsDetails.this.finish();
                            System.exit(0);
                        }
                    });
            checkinternet = new CheckInternet(getApplicationContext());
            connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Snapshot taken once at creation. The Yes/Maybe handlers re-read it before each
            // request, so a connection lost later is still caught.
            connectivitystate = checkinternet.isConnected(connectivitymanager);

// *** For ActionBar Start ***
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.custom_actionbar);
            getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_back));


            Drawable icon = getResources().getDrawable(R.drawable.back_arrow);
            getSupportActionBar().setHomeAsUpIndicator(icon);
            // The null check comes after getSupportActionBar() has already been dereferenced
            // above, so it only guards these two calls.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            toolbar_title = (TextView) findViewById(R.id.toolbar_title);
            toolbar_title.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf"));
            toolbar_title.setText("Event  Details");

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (getIntent() != null) {
                // getSerializableExtra returns null when the "EventDetails" extra is absent, and
                // that null is what onCreate tests before calling setData.
                parameter = (EventParameter) getIntent().getSerializableExtra("EventDetails");
            }
            sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        // Returning the superclass result still lets the framework handle the home item. finish()
        // has already been requested either way.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first one after onCreate. When the shared
        // Util.MobileIMEI value is null or empty, the app restarts at SplashScreen and this screen
        // closes.
        if (Util.MobileIMEI == null || Util.MobileIMEI.isEmpty()) {
            Intent it = new Intent(EventsDetails.this, SplashScreen.class);
            startActivity(it);
            this.finish();
        }
    }

    /**
     * Everything sits in one outer try. A null AttendEvent, ViewStatus or Photo-related failure
     * therefore aborts the rest of the method, including the button listeners and the location
     * link, and only logs a stack trace.
     */
    private void setData() {
        try {
            txtDate.setText(parameter.getEventDate());
            txtTitle.setText(parameter.getEventTitle());
            txtDesrip.setText(parameter.getEventDescription());
            txtLocation.setText(parameter.getEventVenue());
            txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf"));
            txtDesrip.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf"));
            txtEventTime.setText("Event Time : " + parameter.getEventStartTime() + " To " + parameter.getEventEndTime());
            txtHostedBy.setText(parameter.getEventHostedBy());
            // Worked case: "yes" matches, so the Yes text hides and its icon shows, while Maybe
            // stays as plain text. "MAYBE" gives the mirror image, and anything else shows both as
            // unselected text.
            if (parameter.getAttendEvent().equalsIgnoreCase("YES")) {
                txtYes.setVisibility(View.GONE);
                yes_icon_lay.setVisibility(View.VISIBLE);
                txtMayBe.setVisibility(View.VISIBLE);
                maybe_icon_lay.setVisibility(View.GONE);
            } else if (parameter.getAttendEvent().equalsIgnoreCase("MAYBE")) {
                txtYes.setVisibility(View.VISIBLE);
                yes_icon_lay.setVisibility(View.GONE);
                txtMayBe.setVisibility(View.GONE);
                maybe_icon_lay.setVisibility(View.VISIBLE);

            } else {
                txtYes.setVisibility(View.VISIBLE);
                yes_icon_lay.setVisibility(View.GONE);
                txtMayBe.setVisibility(View.VISIBLE);
                maybe_icon_lay.setVisibility(View.GONE);
            }
            // Cleared each time details are shown. The list screen only sees true after an
            // attendance update succeeds here.
            UpcomingEvents.readEventStatusUpdated = false;
            try {
                // Both no-cache policies force a fresh network fetch on each display. The callback
                // switches between the real image and the lay_defImg fallback layout, depending on
                // whether the load succeeded.
                Picasso.with(this).load(parameter.getPhoto()).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.default_zompic).error(R.drawable.default_zompic).into(eventDetImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        eventDetImg.setVisibility(View.VISIBLE);
                        lay_defImg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        eventDetImg.setVisibility(View.GONE);
                        lay_defImg.setVisibility(View.VISIBLE);
                    }
                });
                eventDetImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(EventsDetails.this, ShowImageActivity.class);
                        // Concatenating "" turns a null photo into the string "null", rather than
                        // passing a null extra.
                        in.putExtra(VATTACHMENTURL_KEY, parameter.getPhoto() + "");
                        in.putExtra(VATTACHMENTNAME_KEY, "Event Details");
                        startActivity(in);
                    }
                });
            } catch (Exception ex) {
                // If Picasso throws synchronously here, the same fallback as onError is shown, and
                // the rest of setData still runs.
                eventDetImg.setVisibility(View.GONE);
                lay_defImg.setVisibility(View.VISIBLE);
                ex.printStackTrace();
            }
            // A case-insensitive match on "False" triggers one view-count POST per display.
            // Nothing here changes ViewStatus afterwards, so reopening with the same extra sends
            // it again.
            if (parameter.getViewStatus().equalsIgnoreCase("False")) {
                updateViewCount();
            }
            yes_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is re-read on each tap. When offline, the shared dialog
                    // appears, and its OK button exits the app.
                    connectivitystate = checkinternet.isConnected(connectivitymanager);
                    if (connectivitystate) {
                        if (parameter != null) {
                            AttendEvent("YES");
                        }
                    } else {
                        alt_Dialog.setMessage("Internet Connection not Available..");
                        alt_Dialog.show();
                    }
                }
            });
            maybe_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectivitystate = checkinternet.isConnected(connectivitymanager);
                    if (connectivitystate) {
                        if (parameter != null) {
                            AttendEvent("MAYBE");
                        }
                    } else {
                        alt_Dialog.setMessage("Internet Connection not Available..");
                        alt_Dialog.show();
                    }
                }
            });

            // Both coordinates must be non-null, non-empty and not the text "null" in any case.
            // For example, latitude "12.97" with longitude "NULL" fails the test, so the label
            // turns black and gets no click listener.
            if (parameter.getLatitude()!=null&&parameter.getLongitude()!=null &&!parameter.getLatitude().isEmpty()&&!parameter.getLongitude().isEmpty()&&!parameter.getLatitude().equalsIgnoreCase("null")&&!parameter.getLongitude().equalsIgnoreCase("null") ) {
               try{
                   // The underline spans the whole word: offsets 0 to length 8 of "Location".
                   SpannableString content = new SpannableString("Location");
                   content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                   locTxt.setText(content);
                   locTxt.setTextColor(getResources().getColor(R.color.Bg_22));
               }catch (Exception ex){
                   ex.printStackTrace();
               }
                locTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMap(parameter.getLatitude(),parameter.getLongitude(),parameter.getEventVenue());
                    }
                });
            }else{
                // In this branch no click listener is set, so the label is inert.
                locTxt.setTextColor(getResources().getColor(R.color.black));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Fire-and-forget POST that asks the server to count a view: Command "UpdateLikeViewCount",
     * Source "View", Flag "True". The reply is only parsed and logged. Success, parse failure and
     * network error all leave the UI unchanged.
     */
    private void updateViewCount() {
        StringRequest strReq = null;
        final String url1 = Const.APPLICATION_HOST_URL + "/Communication/GetUpcomingEvents";
// CALL POST METHOD
        strReq = new StringRequest(Request.Method.POST,
                url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("viewEvent", response);
                try {
                    Log.v("Resp_EvntLVwActivity", response);

                    JSONObject jresponce = new JSONObject(response);
                    JSONArray jarray = jresponce.getJSONArray("Table");
                    // Throws if "Table" is missing or empty. The catch below only logs it.
                    JSONObject jobject = jarray.getJSONObject(0);
                    // parsed only to validate the response
                    jobject.getString("Response");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }// ends try catch
            }// ends on response
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Err", "Error: " + error.getMessage());
            }// Ends onerror
        })// Ends error listener

        {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Built when Volley sends the request, so it reads the parameter and preferences
                // at send time. A missing "CredentialID" preference yields null for that entry.
                Map<String, String> params = new HashMap<String, String>();
                params.put("EventID", String.valueOf(parameter.getEventID()));
                params.put("CredentialID",
                        sharedPreferences.getString("CredentialID", null));
                params.put("Flag", "True");
                params.put("Source","View");
                params.put("Command", "UpdateLikeViewCount");
                Log.v("requestpar", String.valueOf(params));

                // String.getBytes() uses the platform default charset, which on Android is UTF-8,
                // matching the content type declared below.
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Queued under the "ViewEvent" tag through the application-wide AppController request
        // queue.
        AppController.getInstance().addToRequestQueue(strReq, "ViewEvent");
    }

    /**
     * Posts the chosen flag ("YES" or "MAYBE") with Command "AttendEvent". The selected-button
     * state and parameter change only after the server replies "UPDATED", so a failed request
     * leaves the screen as it was.
     */
    private void AttendEvent(final String flag) {
        StringRequest strReq = null;
        final String url1 = Const.APPLICATION_HOST_URL + "/Communication/GetUpcomingEvents";
// CALL POST METHOD
        strReq = new StringRequest(Request.Method.POST,
                url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Event_Details", response.toString());
                try {

                    Log.v("Response AttendEvent", response);

                    JSONObject jresponce = new JSONObject(response);
                    JSONArray jarray = jresponce.getJSONArray("Table");
                    JSONObject jobject = jarray.getJSONObject(0);
                    String res = jobject.getString("Response");

                    // Only "UPDATED" (any case) counts as success. Any other reply text is shown
                    // to the user verbatim as a toast, and the shared flag is reset to false.
                    if (res.equalsIgnoreCase("UPDATED")) {
                        UpcomingEvents.readEventStatusUpdated = true;
                        // These visibility toggles mirror the ones in setData, so the selected
                        // button looks the same whether it came from the intent or from this
                        // reply.
                        if (flag.equalsIgnoreCase("YES")) {
                            parameter.setAttendEvent("YES");
                            txtYes.setVisibility(View.GONE);
                            yes_icon_lay.setVisibility(View.VISIBLE);
                            txtMayBe.setVisibility(View.VISIBLE);
                            maybe_icon_lay.setVisibility(View.GONE);
                        } else if (flag.equalsIgnoreCase("MAYBE")) {
                            parameter.setAttendEvent("MAYBE");
                            txtYes.setVisibility(View.VISIBLE);
                            yes_icon_lay.setVisibility(View.GONE);
                            txtMayBe.setVisibility(View.GONE);
                            maybe_icon_lay.setVisibility(View.VISIBLE);
                        }

                    } else {
                        UpcomingEvents.readEventStatusUpdated = false;
                        Toast.makeText(getApplicationContext(),
                                "" + res, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    // A reply without a "Table" array or a "Response" string is treated the same
                    // as a network error: the flag is false and a retry toast appears.
                    UpcomingEvents.readEventStatusUpdated = false;
                    Toast.makeText(getApplicationContext(),
                            "Please Try Again !", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }// ends try catch
            }// ends on response
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Event_Details", "Error: " + error.getMessage());
                // A transport failure also resets the shared flag, so the list screen does not
                // treat the attempt as a change.
                UpcomingEvents.readEventStatusUpdated = false;
                Toast.makeText(getApplicationContext(),
                        "Please Try Again !", Toast.LENGTH_LONG).show();

            }// Ends onerror
        })// Ends error listener

        {
            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("EventID", String.valueOf(parameter.getEventID()));
                params.put("CredentialID",
                        sharedPreferences.getString("CredentialID", null));
                // The flag is sent exactly as passed in, and AttendEvent is only called with the
                // upper-case literals.
                params.put("AttendEvent",flag);
                params.put("Command", "AttendEvent");
                Log.v("AttendingEvent_API", Const.APPLICATION_HOST_URL + "/Communication/GetUpcomingEvents");
                Log.v("requestpar", String.valueOf(params));
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        AppController.getInstance().addToRequestQueue(strReq,
                "Event_AttendOrNot");
    }

    /**
     * Builds a maps URL of the form q=loc:lat,lon (label) and opens it with ACTION_VIEW. For
     * example, "12.97", "77.59" and venue "Hall & Co" give "...q=loc:12.97,77.59
     * (Hall%20%26%20Co)". Coordinates are inserted unencoded, as stored.
     */
    private void openMap(String latitude, String longitude, String eventVenue) {
    try {
    // The venue name is encoded, so characters such as '&' or '#' stay part of the label.
    String map = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + Uri.encode(eventVenue) + ")";
    Intent i = new Intent(android.content.Intent.ACTION_VIEW,
            Uri.parse(map));
    // If no installed app can handle the intent, startActivity throws ActivityNotFoundException,
    // which the catch below logs without telling the user.
    startActivity(i);
}

catch(Exception ex){
        ex.printStackTrace();
    }
}
}
