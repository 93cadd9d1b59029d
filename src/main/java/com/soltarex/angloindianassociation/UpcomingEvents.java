/*
 * Shows the signed-in user a list of upcoming events fetched from the server, and lets them like
 * an event, open its details or share it. onCreateView runs init, which sets the title bar, the
 * home button, the connectivity state and the error dialog, then calls getUpcomingEvents. That
 * request parses the reply's "Table" array into eventParList and binds an EventAdapter to the
 * ListView. Each row's like tap calls LikeEvent, which updates the same list and refreshes the
 * adapter. The share tap stores the row index in pos and either runs DownloadImg, which saves the
 * photo before calling shareData, or calls shareData directly.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpcomingEvents extends Fragment {
    ListView eventListVw;
    TextView txtErrMsg;
    /**
     * Holds the parsed events in server order; the adapter wraps this same list, so LikeEvent,
     * shareData and DownloadImg all reach a row's data by its list position.
     */
    ArrayList<EventParameter> eventParList;
    private EventAdapter adapter;
    private SharedPreferences sharedPreferences;
    CheckInternet checkinternet;
    boolean connectivitystate;
    ConnectivityManager connectivitymanager;
    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    private AlertDialog alt_Dialog;
    /**
     * Public and static so it can be set from outside this fragment; when onResume finds it true,
     * the event list is fetched again. It is cleared in init and after a reload is sent.
     */
    public static boolean readEventStatusUpdated = false;
    /**
     * Holds the photo URL split on "/", set by DownloadImg; shareData takes its last element as
     * the saved file's name, so an attached share depends on DownloadImg having run first.
     */
    String[] FileName;
    /**
     * Index of the row being shared; set by the share tap before DownloadImg or shareData runs,
     * since both read the event through it rather than through a parameter.
     */
    private int pos = 0;
    public UpcomingEvents() {
        // Required empty public constructor
    }


    /**
     * Builds the list screen and starts the first load; the initial fetch happens here, not in
     * onResume, because init has just cleared readEventStatusUpdated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.events_lay, container, false);
        eventListVw = (ListView) view.findViewById(R.id.eventList);
        txtErrMsg = (TextView) view.findViewById(R.id.txtErrMsg);

        // Must run before the test below, because it computes connectivitystate and builds
        // alt_Dialog.
        init();
        if(connectivitystate) {
            getUpcomingEvents();
        } else {
            // The dialog's only button calls System.exit(0), so opening this screen offline ends
            // the process once OK is pressed.
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }

        return view;
    }

    /**
     * All setup runs inside one try block, so an exception part way through leaves the later
     * fields unassigned.
     */
    private void init() {
        try {
            // These are static title and home views held by Util, set so the shared title bar
            // matches this screen.
            Util.txt_title.setText("Upcoming  Events");
            Util.img_home.setVisibility(View.VISIBLE);
            readEventStatusUpdated=false;
            // Tapping home swaps this fragment in fragment_container for a new Dashboard and
            // changes the title to match.
            Util.img_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dashboard dashboard = new Dashboard();
                    fManager = getActivity().getSupportFragmentManager();
                    fTransaction = fManager.beginTransaction();
                    fTransaction.replace(R.id.fragment_container, dashboard);
                    Util.txt_title.setText("Dashboard");
                    fTransaction.commit();
                }
            });

            checkinternet = new CheckInternet(getActivity());
            connectivitymanager= (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Connectivity is checked here, and again on later taps and in onResume.
            connectivitystate=checkinternet.isConnected(connectivitymanager);
            // One dialog is built here and reused by every offline check in this class; only its
            // message is changed before each show.
            alt_Dialog=new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing OK terminates the whole process rather than just closing the
                    // dialog.
                    System.exit(0);
                }
            });
            eventParList = new ArrayList<>();
            // Read later by both requests to send the stored CredentialID.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads only when readEventStatusUpdated is true. The flag is cleared only after a reload is
     * sent, so while offline it stays true and the next resume tries again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(readEventStatusUpdated){

            connectivitystate=checkinternet.isConnected(connectivitymanager);
            if(connectivitystate){
                getUpcomingEvents();
                readEventStatusUpdated=false;
            } else {
                alt_Dialog.setMessage("Internet Connection not Available..");
                alt_Dialog.show();
            }


        }

    }

    //Get Events
    private void getUpcomingEvents() {

        // Sends a form-encoded POST with Command and CredentialID. The reply is JSON whose "Table"
        // array carries one object per event, and the first object's "Response" field states the
        // outcome.
        StringRequest postReq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL+"/Communication/GetUpcomingEvents",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("Response:-", "" + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray jresarr = jObj.getJSONArray("Table");
                            // The first row's Response decides the whole result. For example, a
                            // reply whose Table holds one row with Response "No Events" hides the
                            // list and shows "No Events" in txtErrMsg.
                            String responseTXT = jresarr.getJSONObject(0).getString("Response");
                            if(responseTXT.equalsIgnoreCase("Events Found")) {
                                // Clearing before refilling keeps a reload from onResume from
                                // adding the rows a second time.
                                eventParList.clear();
                                for (int i = 0; i < jresarr.length(); i++) {
                                    JSONObject object = jresarr.getJSONObject(i);
                                    // getInt and getString throw on a missing key, so one
                                    // incomplete row stops the loop and sends control to the catch
                                    // below.
                                    int eventID = object.getInt("EventID");
                                    int likeCount = object.getInt("LikeCount");
                                    int viewCount = object.getInt("ViewCount");
                                    String eventTitle = object.getString("EventTitle");
                                    String eventDescription = object.getString("EventDescription");
                                    String eventDate = object.getString("EventDate");
                                    String eventStartTime = object.getString("EventStartTime");
                                    String eventEndTime = object.getString("EventEndTime");
                                    String eventVenue = object.getString("EventVenue");
                                    String eventHostedBy = object.getString("EventHostedBy");
                                    String img = object.getString("Photo");
                                    String likeStatus = object.getString("LikeStatus");
                                    String viewStatus = object.getString("ViewStatus");
                                    String attendEvent = object.getString("AttendEvent");
                                    String latitude = object.getString("Latitude");
                                    String longitude = object.getString("Longitude");
                                    eventParList.add(new EventParameter(eventID, likeCount, viewCount, eventTitle, eventDescription, eventDate,
                                            eventStartTime, eventEndTime, eventVenue, eventHostedBy, img, likeStatus, viewStatus, attendEvent,
                                            latitude, longitude));
                                }

                                if (eventParList.isEmpty()) {
                                    txtErrMsg.setVisibility(View.VISIBLE);
                                    eventListVw.setVisibility(View.GONE);
                                } else {
                                    txtErrMsg.setVisibility(View.GONE);
                                    eventListVw.setVisibility(View.VISIBLE);
                                    // A new adapter is built on each load, but it wraps
                                    // eventParList itself, so later edits to the list show after
                                    // notifyDataSetChanged.
                                    adapter = new EventAdapter(getActivity(), eventParList);
                                    eventListVw.setAdapter(adapter);
                                }
                            } else {
                                eventListVw.setVisibility(View.GONE);
                                txtErrMsg.setVisibility(View.VISIBLE);
                                txtErrMsg.setText(""+responseTXT);
                            }

                        } catch (Exception e) {
                            // Any parse failure lands here, including an empty Table array, since
                            // getJSONObject(0) then throws. The list is hidden, and txtErrMsg
                            // keeps whatever text it last held.
                            e.printStackTrace();
                            eventListVw.setVisibility(View.GONE);
                            txtErrMsg.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(),"Something Went Wrong.!",Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on network or HTTP failure. The dialog cannot be dismissed except through
                // its buttons.
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
                AlertDialog.Builder alt_bld=new AlertDialog.Builder(getActivity());
                alt_bld.setMessage(Util.ErrorResonseMsg);
                alt_bld.setTitle("Error Message");
                alt_bld.setIcon(R.drawable.error);
                alt_bld.setCancelable(false);
                alt_bld.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Retry builds and queues a fresh request by calling this method again.
                        getUpcomingEvents();
                    }
                });
                alt_bld.setNegativeButton("Close",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Close terminates the process.
                        System.exit(0);



                    }
                });
                AlertDialog alert=alt_bld.create();
                alert.show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> requestPar = new HashMap<String, String>();
                requestPar.put("Command", "GET_UPCOMING_EVENTS");
                requestPar.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                Log.v("Request_Par",""+requestPar);
                return requestPar;
            }

            @Override
            public String getBodyContentType() {
                // Declares form encoding to match the key/value pairs from getParams.
                return "application/x-www-form-urlencoded";
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postReq,"UpcomingEvents");


    }

    //Adapter
    public class EventAdapter extends BaseAdapter {
        /**
         * The context inflates rows, loads fonts and launches the details screen. parameterList is
         * the fragment's eventParList, so the adapter always shows the list's current contents.
         */
        private Context context;
        private ArrayList<EventParameter> parameterList;
        private SimpleDateFormat simpleDateFormat;
        private Date date;
        ViewHolder holder;

        public EventAdapter(Context context, ArrayList<EventParameter> list) {
            this.context = context;
            this.parameterList = list;

        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }

        /**
         * Returns the list size, with a minimum of 1, while getItemViewType returns the position,
         * so every row is its own view type. ListView only hands back a recycled view of the same
         * type, so with 3 events the types are 0, 1 and 2, and each row gets back only a view it
         * built itself.
         */
        @Override
        public int getViewTypeCount() {
            int count = 1;
            if (parameterList.size() < 1) {
                count = 1;
            } else {
                count = parameterList.size();
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return position;

        }

        @Override
        public int getCount() {
            return parameterList.size();
        }

        @Override
        public Object getItem(int i) {
            return parameterList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a row only when no recycled view is passed in. The ViewHolder is attached with
         * setTag at the end and read back on reuse, then every field and listener is bound again
         * from parameterList.
         */
        @Override
        public View getView(final int position, View itemView, ViewGroup parent) {
            final ViewHolder holder;
            if (itemView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                itemView = inflater.inflate(R.layout.event_row_lay, null);
                holder.event_lay = (LinearLayout) itemView.findViewById(R.id.event_lay);
                holder.like_lay = (LinearLayout) itemView.findViewById(R.id.like_lay);
                holder.lay_Event = (LinearLayout) itemView.findViewById(R.id.lay_Event);
                holder.lay_defImg = (LinearLayout) itemView.findViewById(R.id.lay_defImg);

                holder.eventImg = (ImageView) itemView.findViewById(R.id.eventImg);
                holder.likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
                holder.unlike_icon=(ImageView)itemView.findViewById(R.id.unlike_icon) ;
                holder.viewIcon = (ImageView) itemView.findViewById(R.id.view_icon);
                holder.shareIcon = (ImageView) itemView.findViewById(R.id.share_icon);
                holder.txtDate = (TextView) itemView.findViewById(R.id.txt_date);
                holder.txtComment = (TextView) itemView.findViewById(R.id.txt_comment);
                holder.txtEventTitle = (TextView) itemView.findViewById(R.id.event_title);
                holder.txtEventMsg = (TextView) itemView.findViewById(R.id.event_msg);
                holder.txtLikeCount = (TextView) itemView.findViewById(R.id.txt_like);
                holder.txtViewCount = (TextView) itemView.findViewById(R.id.txt_view);

                // Each newly inflated row loads its typefaces from the asset files; recycled rows
                // keep the ones already set.
                holder.txtDate.setTypeface(Typeface.createFromAsset(context.getAssets(),"Roboto-Regular.ttf"));
                holder.txtEventTitle.setTypeface(Typeface.createFromAsset(context.getAssets(),"Roboto-Bold.ttf"));
                holder.txtEventMsg.setTypeface(Typeface.createFromAsset(context.getAssets(),"Roboto-Medium.ttf"));
                holder.txtLikeCount.setTypeface(Typeface.createFromAsset(context.getAssets(),"Roboto-Bold.ttf"));
                holder.txtViewCount.setTypeface(Typeface.createFromAsset(context.getAssets(),"Roboto-Bold.ttf"));

            } else {
                // A recycled view carries the holder that was attached by setTag at the end of an
                // earlier call.
                holder = (ViewHolder) itemView.getTag();
            }

            try{
                // A photo counts as present only when it is non-null, non-empty and not the text
                // "null", which is what getString yields for a JSON null field.
                if(parameterList.get(position).getPhoto()!= null && !parameterList.get(position).getPhoto().isEmpty() &&
                        !parameterList.get(position).getPhoto().equalsIgnoreCase("null")) {
                    holder.eventImg.setVisibility(View.VISIBLE);
                    holder.lay_defImg.setVisibility(View.GONE);
                    // Picasso shows default_zompic while loading and on failure. The callback then
                    // chooses what is visible: the image on success, the default-image layout on
                    // error.
                    Picasso.with(context).load(parameterList.get(position).getPhoto()).placeholder(R.drawable.default_zompic).
                            error(R.drawable.default_zompic).into(holder.eventImg, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.eventImg.setVisibility(View.VISIBLE);
                            holder.lay_defImg.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError() {
                            holder.eventImg.setVisibility(View.GONE);
                            holder.lay_defImg.setVisibility(View.VISIBLE);
                        }
                    });
                }else{
                    holder.eventImg.setVisibility(View.GONE);
                    holder.lay_defImg.setVisibility(View.VISIBLE);
                }

            }catch (Exception e){
                holder.eventImg.setVisibility(View.GONE);
                holder.lay_defImg.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
            holder.txtDate.setText(parameterList.get(position).getEventDate());
            // Title and description go through Html.fromHtml, so markup in the server text, such
            // as <br>, is rendered rather than shown literally.
            Spanned title = Html.fromHtml(parameterList.get(position).getEventTitle());
            holder.txtEventTitle.setText(title);
            Spanned msg = Html.fromHtml(parameterList.get(position).getEventDescription());
            holder.txtEventMsg.setText(msg);

            // A zero count is written but hidden, so the text view still holds the current value;
            // any other count is shown.
            if (parameterList.get(position).getViewCount() == 0) {
                holder.txtViewCount.setText("" + parameterList.get(position).getViewCount());
                holder.txtViewCount.setVisibility(View.GONE);
            } else {
                holder.txtViewCount.setVisibility(View.VISIBLE);
                holder.txtViewCount.setText("" + parameterList.get(position).getViewCount());
            }

            if (parameterList.get(position).getLikeCount() == 0) {
                holder.txtLikeCount.setText("" + parameterList.get(position).getLikeCount());
                holder.txtLikeCount.setVisibility(View.GONE);
            } else {
                holder.txtLikeCount.setVisibility(View.VISIBLE);
                holder.txtLikeCount.setText("" + parameterList.get(position).getLikeCount());
            }

            // The status is the text "True" or "False". Any other value leaves both icons as this
            // row's view last had them.
            if (parameterList.get(position).getLikeStatus().equalsIgnoreCase("True")) {
                holder.likeIcon.setVisibility(View.VISIBLE);
                holder.unlike_icon.setVisibility(View.GONE);
            } else if(parameterList.get(position).getLikeStatus().equalsIgnoreCase("False")){
                holder.likeIcon.setVisibility(View.GONE);
                holder.unlike_icon.setVisibility(View.VISIBLE);
            }

            // Re-enabled on every bind, because a like tap disables it. LikeEvent's success and
            // failure paths both call notifyDataSetChanged, which runs this again and re-enables
            // the row.
            holder.like_lay.setEnabled(true);

            holder.like_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectivitystate=checkinternet.isConnected(connectivitymanager);
                    if(connectivitystate) {
                        // Passes the current status; LikeEvent sends its opposite as the Flag, so
                        // a liked event is unliked and the reverse.
                        LikeEvent(parameterList.get(position).getEventID(), parameterList.get(position).getLikeStatus(), position);
                        holder.like_lay.setEnabled(false);
                    } else {
                        alt_Dialog.setMessage("Internet Connection not Available..");
                        alt_Dialog.show();
                    }
                }
            });

            holder.lay_Event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked again before opening the details screen, which
                    // receives the whole EventParameter under the key "EventDetails".
                    connectivitystate=checkinternet.isConnected(connectivitymanager);
                    if(connectivitystate){
                        Intent intent = new Intent(context, EventsDetails.class);
                        intent.putExtra("EventDetails", eventParList.get(position));
                        startActivity(intent);
                    } else {
                        alt_Dialog.setMessage("Internet Connection not Available..");
                        alt_Dialog.show();
                    }

                }
            });
            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String img = parameterList.get(position).getPhoto();
                    connectivitystate=checkinternet.isConnected(connectivitymanager);
                    if(connectivitystate){
                        // pos is set before either path, because both shareData and DownloadImg
                        // look up the event through it.
                        pos = position;
                        // The same presence test used for the row image decides between saving the
                        // photo first and sharing text only.
                        if (img != null && !img.isEmpty() && !img.equalsIgnoreCase("")
                                && !img.equalsIgnoreCase("null")) {
                            new DownloadImg().execute();
                        } else {
                            shareData("");
                        }
                    }else{

                        alt_Dialog.setMessage("Internet Connection not Available..");
                        alt_Dialog.show();

                    }

                }
            });
            itemView.setTag(holder);
            return itemView;
        }


        /**
         * Caches the row's subviews so a recycled row does not search its layout again. It is
         * stored on the row with setTag.
         */
        class ViewHolder {
            private LinearLayout evnt_notf_bglay,like_lay;
            private TextView notfDateTxt, notfMonthTxt, notfEventTitleTxt, notfEventMsgTxt, txt_EvntNotfYear,
                    txtDate, txtComment, txtEventTitle, txtEventMsg, txtLikeCount, txtViewCount;
            private LinearLayout event_lay,lay_Event,lay_defImg;
            private ImageView eventImg, likeIcon, viewIcon, shareIcon,unlike_icon;
            private LinearLayout notfFet_lay;

        }
    }

    //Like Events
    private void LikeEvent(final int EventID, final String status,final int pos) {
        // Posts a like toggle for EventID. status is the event's current like state, and pos is
        // the list index whose count and status are updated from the reply. The request is tagged
        // "LikeEvent" so onDestroy can cancel it.
        StringRequest postReq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL+"/Communication/GetUpcomingEvents",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("LikeEvent", response);
                        try {
                            // Before parsing, each backslash followed by n becomes "<br>", and
                            // every other backslash is then removed. For example, the text a\nb
                            // becomes a<br>b.
                            String  str_res = response.replaceAll("\\\\n", "<br>").replaceAll("\\\\", "");
                            Log.v("Resp_EvntLkActivity",""+str_res);
                            JSONObject jObj = new JSONObject(str_res);
                            JSONArray jResArr = jObj.getJSONArray("Table");
                               String res = jResArr.getJSONObject(0).getString("Response");
                            // For example, a count of 4 with reply "Like" becomes 5 with status
                            // "True", while reply "DisLike" gives 3 with status "False".
                            int likeCount=eventParList.get(pos).getLikeCount();
                            if(res.equalsIgnoreCase("Like")) {
                                likeCount++;
                                eventParList.get(pos).setLikeCount(likeCount);
                                eventParList.get(pos).setLikeStatus("True");
                                adapter.notifyDataSetChanged();
                            } else if(res.equalsIgnoreCase("DisLike")){
                                likeCount--;
                                eventParList.get(pos).setLikeCount(likeCount);
                                eventParList.get(pos).setLikeStatus("False");
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Both failure paths refresh the adapter, which rebinds the row and
                            // re-enables its like area for another try.
                            Toast.makeText(getActivity()," please Try Again ",Toast.LENGTH_LONG).show();
                            adapter.notifyDataSetChanged();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Err", "Error: " + error.getMessage());
                Toast.makeText(getActivity()," please Try Again ",Toast.LENGTH_LONG).show();
                adapter.notifyDataSetChanged();
            }
        }) {

            // Overriding getBody sends this JSON object as the body in place of form parameters.
            // Flag is the opposite of status ("True" gives "False", "False" gives "True"); for any
            // other status, Flag is left out.
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("EventID", String.valueOf(EventID));
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                if (status.equalsIgnoreCase("True")) {
                    params.put("Flag", "False");
                } else if (status.equalsIgnoreCase("False")) {
                    params.put("Flag", "True");
                }
                params.put("Source", "Like");
                params.put("Command", "UpdateLikeViewCount");

                Log.v("requestpar", "" + params);
                return new JSONObject(params).toString().getBytes();
            }

            public String getBodyContentType() {
                // Declares JSON to match the body built by getBody.
                return "application/json; charset=utf-8";
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postReq,"LikeEvent");


    }
    //Share Data
    private void shareData(String filepath) {
        // An empty filepath gives a text-only share. Otherwise the saved photo is attached, and
        // the file is located again from FileName rather than from filepath.
        try {
            // "<br>" tags are turned back into newlines, and "&#34" into a double quote, so the
            // shared text reads as plain text.
            String shareTitle=(eventParList.get(pos).getEventTitle()).replaceAll("<br>","\n");
            String title=shareTitle.replaceAll("&#34","\"");
            String shareMsg=eventParList.get(pos).getEventDescription().replaceAll("<br>","\n");
            String msg=shareMsg.replaceAll("&#34","\"");
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if(!filepath.equalsIgnoreCase("") && !filepath.isEmpty()) {
                shareIntent.setType("*/*");
                File shareFile = null;
                Log.v("filepath", "" + filepath);
                // Rebuilds the path DownloadImg wrote to. For example, a photo URL ending in
                // /pic1.jpg gives FileName's last element "pic1.jpg" and the file
                // sdcard/AIP/pic1.jpg.
                shareFile = new File("sdcard/AIP/" + FileName[FileName.length-1]);
                // If the file is missing, an empty one is created, and the stream is attached only
                // if a file then exists.
                if (!shareFile.exists()) {
                    try {
                        shareFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (shareFile.exists()) {
                    Log.v("filepath", "" + shareFile.getAbsolutePath());
                    // getUriForFile throws IllegalArgumentException for a file outside the
                    // provider's configured paths. That exception reaches the outer catch and
                    // shows the toast.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "AIP.provider", shareFile));
                }
            } else {
                shareIntent.setType("text/*");
            }
            // The text is attached in both cases: the title, a newline, then the description.
            shareIntent.putExtra(Intent.EXTRA_TEXT,title + "\n" + msg);
            startActivity(Intent.createChooser(shareIntent, "Share Data Using"));
        } catch(Exception e){
            Toast.makeText(getActivity(),"Something went wrong.!",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The photo is saved before sharing. onPreExecute shows a modal progress dialog,
     * doInBackground copies the photo to storage off the UI thread, and onPostExecute hands the
     * result to shareData. The result travels in the filePath field, not the return value.
     */
    public class DownloadImg extends AsyncTask<Void, Void, Void> {
        /**
         * Created when the task object is built, which happens on the UI thread in the share tap.
         */
        ProgressDialog pd = new ProgressDialog(getActivity());
        File filename;
        String filePath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Preparing Data to share...\n Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // pos is read when the task runs, not when it was created.
                URL url = new URL(eventParList.get(pos).getPhoto());
                // This connection is used only to read and log the content length; the bytes
                // themselves are read through url.openStream below.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                // The directory is created before the output file is opened inside it.
                File f = new File("sdcard/AIP");
                if (!f.exists()) {
                    f.mkdirs();
                }

                // The last "/" segment of the photo URL becomes the local file name, so photos
                // with the same final segment share one file.
                FileName = eventParList.get(pos).getPhoto().split("/");
                Log.d("FileNmae",""+FileName[FileName.length-1]);
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(f.getPath() + "/" + FileName[FileName.length-1]);
                // filePath is "" if anything before this line, or the copy below, throws. In that
                // case shareData falls back to a text-only share.
                filePath = "file:///sdcard/AIP/" + FileName[FileName.length-1];

                byte data[] = new byte[1024];
                int count;
                // The stream is copied in 1024-byte chunks until read() returns -1, which marks
                // end of stream. Both streams are closed whether or not the copy succeeds.
                try {
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                } finally {
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                // A failed copy shares the text alone, not a truncated picture.
                filePath = "";
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            shareData(filePath);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("UpcomingEvents");
        // Both tags match the ones passed to addToRequestQueue in getUpcomingEvents and LikeEvent.
        AppController.getInstance().cancelPendingRequests("LikeEvent");
    }
}
