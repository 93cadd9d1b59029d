/*
 * Shows one help-desk request with the replies posted to it, and lets the user add a reply. The
 * request arrives as a serialized HelpDeskRespParameter in the Intent, and its two IDs select the
 * conversation in each POST. onCreate builds the views and runs init, then loads the replies if
 * the connection check passed. The loader parses the server's Table array into parameters, puts
 * the original request at index 0 and binds a fresh HelpDeskDetailsAdapter. Sending posts the
 * typed text and, on a SUCCESS answer, clears the box and reloads the whole list.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.anuja.chkinternet.CheckInternet;
import com.soltarex.angloindianassociation.app.AppController;
import com.soltarex.angloindianassociation.utils.Const;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpDeskResponseDetails extends AppCompatActivity {

    ListView listview;
    /**
     * Rows for the list: index 0 is the request from the Intent, followed by one entry per reply.
     * Each load rebuilds it.
     */
    private ArrayList<HelpDeskRespParameter> HDSParList;
    EditText edtComment;
    ImageView sendbtn,imageview;
    TextView toolbar_title;
    private SharedPreferences sharedPreferences;
    private AlertDialog alt_Dialog;
    CheckInternet checkinternet;
    ConnectivityManager connectivitymanager;
    boolean connectivitystate,connected;
    /**
     * The request this screen is about, read from the HD_Response extra in init. Both POSTs send
     * its two IDs.
     */
    HelpDeskRespParameter parameter;
    /**
     * Intent extra keys used to open ShowImageActivity when an attachment thumbnail is tapped.
     */
    String  VATTACHMENTNAME_KEY="VAttachmentName",VATTACHMENTURL_KEY="VAttachmentURL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_helpdesk_resp_details);
        listview = (ListView) findViewById(R.id.listview);
        edtComment = (EditText) findViewById(R.id.edtComment);
        imageview = (ImageView) findViewById(R.id.imageview);
        sendbtn = (ImageView) findViewById(R.id.sendbtn);
        // init must run before the load below, because it creates alt_Dialog, the connectivity
        // objects, parameter and sharedPreferences, which the load and the send listener read.
        init();

        // connectivitystate is read once in init and is not refreshed here. The send button checks
        // it again when tapped.
        if (connectivitystate==true)
        {
            HelpdeskResponseComments();
        }
        else
        {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }


        sendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                connectivitystate = checkinternet.isConnected(connectivitymanager);
                if (connectivitystate == true) {
                    // Only an empty or whitespace-only box is refused. sendComment then sends the
                    // untrimmed text.
                    if (edtComment.getText().toString().trim().isEmpty()) {
                        Toast.makeText(HelpDeskResponseDetails.this, "Please enter some comment !", Toast.LENGTH_SHORT).show();
                    } else {
                        sendComment();
                    }
                }
                else
                {
                    alt_Dialog.setMessage("Internet Connection not Available..");
                    alt_Dialog.show();
                }


            }
        });


    }

    /**
     * Sets up everything the requests depend on. Any exception inside is printed and swallowed, so
     * a failure part-way leaves the fields after the failing step null.
     */
    private void init() {

        try {

            alt_Dialog = new android.app.AlertDialog.Builder(this).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            // The error dialog's only button ends this activity and then the whole process, so
            // dismissing a connection error closes the app.
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                    System.exit(0);
                }
            });




            checkinternet = new CheckInternet(getApplicationContext());
            connectivitymanager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivitystate = checkinternet.isConnected(connectivitymanager);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar_title = (TextView) toolbar.findViewById(R.id.hw_titleTxt);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
            toolbar_title.setTypeface(typeface);
            toolbar_title.setText("HelpDesk  Response");
            ImageView back = (ImageView) toolbar.findViewById(R.id.imgBack);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });


            // Hides the status bar for this window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);




            if (getIntent() != null) {
                // If the extra is absent, getSerializableExtra returns null and parameter stays
                // null.
                parameter = (HelpDeskRespParameter) getIntent().getSerializableExtra("HD_Response");
            }

            // Created once here; each load clears it and refills it.
            HDSParList = new ArrayList<>();
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Fetches every reply to the current request and rebuilds the list. The POST goes through
     * AppController's Volley queue, and its listeners run on the main thread, so they can touch
     * the list and the views. A network error is only logged, and the list keeps what it showed
     * before.
     */
    private void HelpdeskResponseComments()
    {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL+ "/TechnicalHelpdesk/HelpDesk", new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("HelpDesk", response.toString());

                try {


                    // Cleared first so that a reload after sending does not append duplicates.
                    // Until the new adapter is set below, the old adapter still holds this same
                    // list object.
                    HDSParList.clear();
                    String json = response.toString();
                    Log.v("Response", json);
                    JSONObject jsonObj = new JSONObject(json);

                    // Getting JSON Array node
                    JSONArray feeds = jsonObj.getJSONArray("Table");
                    // rowNo numbers the replies from 1. Index 0 is taken by the header inserted below.
                    int rowNo = 0;

                    // looping through all response rows
                    for (int i = 0; i < feeds.length(); i++) {
                        JSONObject c = feeds.getJSONObject(i);
                        String HelpdeskReasonID = c.getString("HelpdeskReasonID");
                        String HelpDeskReqID = c.getString("HelpDeskReqID");
                        String Reason = c.getString("Reason");
                        String Description = c.getString("Description");
                        String ImageName = c.getString("ImageName");
                        String Status = c.getString("Status");
                        String RequestDate = c.getString("RequestDate");
                        String RequestTime = c.getString("RequestTime");
                        String CreatedBy = c.getString("CreatedBy");
                        String ResponseDate = c.getString("ResponseDate");
                        String ResponseTime = c.getString("ResponseTime");

                        rowNo++;
                        // Uses the response-side constructor, so UserName is null for replies.
                        // Example: a Table of three rows gives rowNo 1, 2 and 3. After the request
                        // is inserted at index 0, these match list positions 1, 2 and 3.
                        HDSParList.add(new HelpDeskRespParameter(rowNo, HelpdeskReasonID, HelpDeskReqID, Reason, Description,
                                ImageName, Status, RequestDate, RequestTime, CreatedBy, ResponseDate,ResponseTime));

                    }
                    if (HDSParList!=null)
                    {
                     // The request from the Intent becomes row 0, which getView shows with its
                     // request date and time. Every reply moves down one place.
                     HDSParList.add(0, parameter);
                    }

                    // A new adapter is made for each load. setinflater must be called before the
                    // ListView asks for rows, because getView inflates with minflater.
                    HelpDeskDetailsAdapter cmtadapter = new HelpDeskDetailsAdapter(HelpDeskResponseDetails.this, HDSParList);
                    cmtadapter.setinflater((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE), HelpDeskResponseDetails.this);
                    listview.setAdapter(cmtadapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("HelpDesk", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the helpdesk url
                Map<String, String> params = new HashMap<String, String>();
                // The stored credential is sent as it is. If none was saved, getString returns the
                // null default.
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                params.put("Command", "GETALLRESPONSE_HELPDESK");
                params.put("HelpdeskReasonID", ""+parameter.getHelpdeskReasonID());
                params.put("HelpDeskReqID", ""+parameter.getHelpDeskReqID());
                params.put("Title", "");
                params.put("Description", "");
                params.put("ImageName", "");
                params.put("Status", "");

                // Only this copy, without CredentialID, is logged. The params actually sent still
                // carry the credential.
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("CredentialID");
                Log.v("Request_Par", String.valueOf(loggedParams));

                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches how Volley encodes the getParams map: as form fields in the body.
                return "application/x-www-form-urlencoded";
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "HelpDesk_List");

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * Binds the list built by the loader to rows inflated from lay_hd_resp_details_row. It keeps a
     * reference to the list it was given, not a copy, and getView reads each entry's fields
     * straight from it.
     */
    public class HelpDeskDetailsAdapter extends BaseAdapter {
        Context con, activity;
        ArrayList<HelpDeskRespParameter> ParList;
        LayoutInflater minflater;


        public HelpDeskDetailsAdapter(Context c, ArrayList<HelpDeskRespParameter> ParList) {

            this.con = c;
            this.ParList = ParList;
        }

        /**
         * Supplies the inflater that getView uses; without this call minflater is null when the
         * first row is created.
         */
        public void setinflater(LayoutInflater minflater, Context activity) {
            this.minflater = minflater;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // One row per entry, including the request at index 0.
            return ParList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            ViewHolder holder;

            // A new row builds a ViewHolder and loads the fonts. A recycled row reuses the holder
            // stored as its tag at the end of this method.
            if (rowView == null) {


                holder = new ViewHolder();
                rowView = minflater.inflate(R.layout.lay_hd_resp_details_row, parent, false);
                holder.username = (TextView) rowView.findViewById(R.id.username);
                holder.attachfile = (TextView) rowView.findViewById(R.id.attachfile);
                holder.date = (TextView) rowView.findViewById(R.id.date);
                holder.time = (TextView) rowView.findViewById(R.id.time);
                holder.description = (TextView) rowView.findViewById(R.id.description);
                holder.reason = (TextView) rowView.findViewById(R.id.reason);
                holder.profile = (ImageView) rowView.findViewById(R.id.img_profile);
                holder.attachfilebyuser = (ImageView) rowView.findViewById(R.id.attachfilebyuser);
                holder.colourchange = (LinearLayout) rowView.findViewById(R.id.colourchangelinear);
                holder.colourchangemain = (LinearLayout) rowView.findViewById(R.id.linearmain);
                holder.colourchange2 = (LinearLayout) rowView.findViewById(R.id.colourchangelinear2);
                holder.imaglinear = (LinearLayout) rowView.findViewById(R.id.imaglinear);
                holder.imageleft = (ImageView) rowView.findViewById(R.id.imageViewforleft);
                holder.imageright = (ImageView) rowView.findViewById(R.id.imageViewforright);
                holder.imagespace = (ImageView) rowView.findViewById(R.id.imagevgone);
                holder.sendstatus = (ImageView) rowView.findViewById(R.id.sendstatus);
                try {
                    // Fonts are read from assets each time a row is created. If that fails, the
                    // error is printed and the default font stays.
                    Typeface face = Typeface.createFromAsset(con.getAssets(), "Roboto-Medium.ttf");
                    holder.reason.setTypeface(face);
                    Typeface face2 = Typeface.createFromAsset(con.getAssets(), "Roboto-Regular.ttf");
                    holder.description.setTypeface(face2);
                    Typeface face3 = Typeface.createFromAsset(con.getAssets(), "Roboto-Regular.ttf");
                    holder.attachfile.setTypeface(face3);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Row 0 is the original request, which has only a request date and time. Reply rows
            // show when the response was made.
            if (position==0)
            {
                holder.date.setText(ParList.get(position).getRequestDate());
                holder.time.setText(ParList.get(position).getRequestTime());

            }
            else
            {
                holder.date.setText(ParList.get(position).getResponseDate());
                holder.time.setText(ParList.get(position).getResponseTime());
            }


            holder.description.setText(ParList.get(position).getDescription());

            // An empty Reason hides the label. The else branch sets it back to VISIBLE, which a
            // recycled row that was hidden before needs.
            if (ParList.get(position).getReason().equalsIgnoreCase("")) {

                holder.reason.setVisibility(View.GONE);

            } else {
                holder.reason.setVisibility(View.VISIBLE);
                holder.reason.setText(ParList.get(position).getReason());


            }

            // With no image name, the image area is hidden. Otherwise the area is shown and
            // ImageName is loaded as a URL through Picasso, with a placeholder while loading and
            // an error image if the load fails.
            if (ParList.get(position).getImageName().equalsIgnoreCase("")) {

                holder.imaglinear.setVisibility(View.GONE);

                holder.attachfile.setText("No Attach file");



            }
        else if (!ParList.get(position).getImageName().equalsIgnoreCase("")) {

            holder.imaglinear.setVisibility(View.VISIBLE);
            holder.attachfile.setText("Attach file");
                holder.attachfilebyuser.setVisibility(View.VISIBLE);



                try {
                    Picasso.with(con).load(ParList.get(position).getImageName()).placeholder(R.drawable.default_zompic).error(R.drawable.error_zoom_img).into(holder.attachfilebyuser);
                    // Tapping the thumbnail opens ShowImageActivity with the same URL and a fixed
                    // title, passed under the two keys defined on the activity.
                    holder.attachfilebyuser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(HelpDeskResponseDetails.this, ShowImageActivity.class);
                            intent.putExtra(VATTACHMENTURL_KEY, ""+ParList.get(position).getImageName());
                            intent.putExtra(VATTACHMENTNAME_KEY,"HelpDesk Response");
                            startActivity(intent);

                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }




        }

            try {


                        // Every row gets the same styling whatever its position: the left pointer
                        // is shown, the right pointer and the spacer are hidden, and the bubble is
                        // light green.
                        holder.colourchange.setVisibility(View.GONE);
                        holder.colourchange2.setVisibility(View.GONE);
                        holder.imageleft.setVisibility(View.VISIBLE);
                        holder.imageright.setVisibility(View.GONE);
                        holder.imagespace.setVisibility(View.GONE);
                        Drawable background = holder.colourchangemain.getBackground();
                        // The row background's current drawable is cast to GradientDrawable so
                        // that setColor can recolour the shape. If the cast fails, the catch
                        // prints the error and the remaining styling is skipped.
                        GradientDrawable gradientDrawable = (GradientDrawable) background.getCurrent();
                        gradientDrawable.setColor(Color.parseColor("#d9efbc"));
                        holder.colourchange.setBackgroundColor(con.getResources().getColor(R.color.helpdeskrowcolour5));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


            // The tag is set on every bind. For a recycled row it is the same holder that was read
            // from it above.
            rowView.setTag(holder);
            return rowView;
        }

        /**
         * Caches the child views of one row so that recycled rows can skip findViewById.
         */
        public class ViewHolder {
            TextView username, date, time, description, attachfile, reason;
            ImageView profile, attachfilebyuser, imageleft, imageright, imagespace, sendstatus;
            LinearLayout colourchange, colourchangemain, colourchange2, imaglinear;


        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Whenever the screen resumes with Util.MobileIMEI null or empty, it opens SplashScreen
        // and closes this activity.
        if(Util.MobileIMEI==null || Util.MobileIMEI.isEmpty()){
            Intent i = new Intent(this, SplashScreen.class);
            startActivity(i);
            finish();
        }
    }


    /**
     * Posts the typed text as a reply to the current request. A SUCCESS answer, in any letter
     * case, clears the box and reloads the conversation. Any other answer is shown to the user as
     * it is, and a parse failure or network error shows a retry message.
     */
    private void sendComment()
    {
        // Read now, on the tap, not when Volley builds the body on its own thread.
        final String description = edtComment.getText().toString();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL+ "/TechnicalHelpdesk/HelpDesk", new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


                try {




                    String json = response.toString();
                    Log.v("Response", json);
                    JSONObject jsonObj = new JSONObject(json);

                    // Getting JSON Array node
                    JSONArray feeds = jsonObj.getJSONArray("Table");
                      // Only the first row's Response field is read. An empty Table makes
                      // getJSONObject(0) throw, which lands in the catch and shows its retry
                      // toast.
                      String success = feeds.getJSONObject(0).getString("Response");

                    if(success.equalsIgnoreCase("SUCCESS"))
                    {
                        edtComment.getText().clear();
                        // The list is fetched again instead of the new text being added locally,
                        // so it shows what the server returns after the reply.
                        HelpdeskResponseComments();
                    }
                    else
                    {
                        Toast.makeText(HelpDeskResponseDetails.this,""+success,Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HelpDeskResponseDetails.this,"Please try again !",Toast.LENGTH_SHORT).show();
                }


            }

        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("HelpDeskComment", "Error: " + error.getMessage());
                Toast.makeText(HelpDeskResponseDetails.this,"Please try again !",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the helpdesk url
                Map<String, String> params = new HashMap<String, String>();
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                // Same endpoint and fields as the load; only Command and Description differ.
                params.put("Command", "RESPONSETO_HELPDESK");
                params.put("HelpdeskReasonID", ""+parameter.getHelpdeskReasonID());
                params.put("HelpDeskReqID", ""+parameter.getHelpDeskReqID());
                params.put("Title", "");
                params.put("Description", description);
                params.put("ImageName", "");
                params.put("Status", "");

                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("CredentialID");
                Log.v("Request_Par", String.valueOf(loggedParams));

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "HD_Comments");

    }





}
