/*
 * Shows a month calendar with dots on days that have events and a list of those events below it.
 * onCreateView binds the views and calls init, which resets the shared title bar, checks
 * connectivity, builds the error dialog and sets the month key from the month the calendar shows.
 * getCalendarEvents then posts that key with the stored CredentialID, and each month change
 * updates the key and fetches again. An "Events Found" reply refills calParameter, adds its days
 * to events for MyEventDecorator, and gives the list to MyCalendarAdapter, which formats each row.
 * Requests carry the tag Calendar, which onDestroy cancels.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.soltarex.angloindianassociation.app.AppController;
import com.soltarex.angloindianassociation.utils.Const;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Calendar extends Fragment {

    private MaterialCalendarView calendarView;
    private TextView txtErrMsg;

    private ListView calendarEventListVw;

    private MyCalendarAdapter adapter;
    private AlertDialog alt_Dialog;
    private SharedPreferences sharedPreferences;

    /**
     * Month sent to the server as MonthYear, for example "Mar - 2024" for March 2024; set in init
     * and again on each month change.
     */
    private String monthyear="";
    private SimpleDateFormat dateFormat;

    /**
     * A day in the month the widget shows, as a Date; it is the value formatted into monthyear.
     */
    private Date date = null;

    /**
     * Rows for the list; cleared and refilled by each "Events Found" reply, and the same list
     * object is handed to MyCalendarAdapter.
     */
    private ArrayList<CalendarParameter> calParameter=new ArrayList<CalendarParameter>();
    /**
     * Days that get an event dot. MyEventDecorator keeps this same list and tests membership in
     * it.
     */
    List<CalendarDay> events = new ArrayList<>();

    private FragmentManager fManager;
    private FragmentTransaction fTransaction;

    CheckInternet checkinternet;
    ConnectivityManager connectivitymanager;
    boolean connectivitystate;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.calendar_lay, container, false);

        calendarView =(MaterialCalendarView)rootView.findViewById(R.id.materialcalendar_view);
        calendarEventListVw =(ListView)rootView.findViewById(R.id.calEvnts_listview);

        txtErrMsg=(TextView)rootView.findViewById(R.id.eventErrTxt);

        // init must run before the connectivity test below, because it sets connectivitystate,
        // checkinternet and alt_Dialog.
        init();

        // Only this first fetch uses the result saved by init; a month change checks the network
        // again.
        if (connectivitystate) {
            getCalendarEvents();
        }else{
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // The month is stored before the fetch because getParams reads monthyear when the
                // request is sent: paging to April 2024 sets "Apr - 2024" and then requests that
                // month.
                connectivitystate = checkinternet.isConnected(connectivitymanager);
                if(connectivitystate){
                    Calendar.this.date = date.getDate();
                    monthyear=dateFormat.format(Calendar.this.date);
                    getCalendarEvents();
                }else{
                    alt_Dialog.setMessage("Internet Connection not Available..");
                    alt_Dialog.show();
                }
            }
        });

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

            }
        });


        return rootView;
    }

    private void init(){
        try {

            // The title bar and home button are static views shared by the screens, so they are
            // reset here on each view creation.
            Util.txt_title.setText("Calendar");
            Util.img_home.setVisibility(View.VISIBLE);
            // Home replaces the contents of R.id.fragment_container with a new Dashboard and sets
            // the title to match.
            Util.img_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dashboard fragment = new Dashboard();
                    fManager =  getActivity().getSupportFragmentManager();
                    fTransaction = fManager.beginTransaction();
                    fTransaction.replace(R.id.fragment_container,fragment);
                    Util.txt_title.setText("Dashboard");
                    fTransaction.commit();
                }
            });

            checkinternet = new CheckInternet(getActivity());
            connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivitystate = checkinternet.isConnected(connectivitymanager);

            // One reusable error dialog whose message callers set before show(); a touch outside
            // doesn't dismiss it, and OK ends the process with System.exit(0).
            alt_Dialog =new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);

            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // curdate is today and becomes the selected day; date comes from the month the widget
            // shows and yields monthyear.
            Date curdate = java.util.Calendar.getInstance().getTime();
            date = calendarView.getCurrentDate().getDate();
            // The month is named in English, as the server reads it, whatever the device's locale.
            dateFormat=new SimpleDateFormat("MMM - yyyy", Locale.ENGLISH);
            monthyear=dateFormat.format(date);
            Log.v("Date : ", "" + curdate.toString());


            calendarView.setSelectedDate(curdate);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Posts GET_CALENDAR_EVENTS for the current monthyear to "/Communication/GetCalendarEvents".
     * The reply arrives later on Volley's listener, which updates the list and the message view.
     */
    private void getCalendarEvents(){
        StringRequest strReq=new  StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL+"/Communication/GetCalendarEvents", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v("Response:-",""+response);

                try{
                    // The reply is expected as {"Table":[...]}. Row 0's Response field chooses
                    // between the list and the message text, and on "Events Found" every row, row
                    // 0 included, is also read as an event.
                    JSONObject calendarData=new JSONObject(response);
                    JSONArray jsonArr=calendarData.getJSONArray("Table");
                    JSONObject jsonobj=jsonArr.getJSONObject(0);

                    String Response=jsonobj.getString("Response");

                    // The phrase is compared ignoring case, so "events found" takes this branch
                    // too.
                    if(Response.equalsIgnoreCase("Events Found")){

                        calendarEventListVw.setVisibility(View.VISIBLE);
                        txtErrMsg.setVisibility(View.GONE);

                        // Dates must come as "dd MMM yyyy", for example "05 Mar 2024", with English
                        // month names; one row that fails to parse drops the whole reply into the
                        // catch.
                        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

                        // Clearing first keeps the rows of an earlier month out of the list for
                        // this reply.
                        calParameter.clear();

                        for(int i=0;i<jsonArr.length();i++) {

                            JSONObject calEventObj = jsonArr.getJSONObject(i);

                            Date eventDate=format.parse(calEventObj.getString("EventDate"));
                            CalendarDay day= new CalendarDay(eventDate);
                            events.add(day);

                            // The date string is stored as received, and the adapter parses it
                            // again when it shows the row.
                            String EventDate=calEventObj.getString("EventDate");
                            String eventTitle=calEventObj.getString("EventTitle");
                            String eventDesrp=calEventObj.getString("EventDescription");

                            calParameter.add(new CalendarParameter(EventDate,eventTitle,eventDesrp));


                        }

                        if(calParameter.isEmpty()){
                            txtErrMsg.setVisibility(View.VISIBLE);
                            calendarEventListVw.setVisibility(View.GONE);

                        }else {
                            txtErrMsg.setVisibility(View.GONE);
                            calendarEventListVw.setVisibility(View.VISIBLE);
                            // The decorator is given the shared events list, so it marks every day
                            // collected there so far.
                            calendarView.addDecorators(new MyEventDecorator(events, getActivity()));

                            // A new adapter is set for each reply, over the same calParameter
                            // list.
                            adapter=new MyCalendarAdapter(calParameter,getActivity());
                            calendarEventListVw.setAdapter(adapter);
                        }

                    }else{

                        // Any other Response text, such as a no-events message, is shown just as
                        // the server sent it.
                        calendarEventListVw.setVisibility(View.GONE);
                        txtErrMsg.setVisibility(View.VISIBLE);
                        txtErrMsg.setText(""+Response);

                    }

                }catch (Exception e){
                    // A JSON or date error hides the list, shows the message view with whatever
                    // text it already holds, and adds a toast.
                    e.printStackTrace();
                    calendarEventListVw.setVisibility(View.GONE);
                    txtErrMsg.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "Something Went Wrong.!", Toast.LENGTH_SHORT).show();
                }
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP failure the dialog can't be dismissed with Back.
                        // Retry requests the same monthyear again, and Close ends the process.
                        VolleyLog.e("Response:-", "Error: " + error.getMessage());

                        AlertDialog.Builder alt_Bld;
                        alt_Bld=new AlertDialog.Builder(getActivity());
                        alt_Bld.setMessage(Util.ErrorResonseMsg);
                        alt_Bld.setTitle("Error Message");
                        alt_Bld.setIcon(R.drawable.error);
                        alt_Bld.setCancelable(false);
                        alt_Bld.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                getCalendarEvents();
                            }
                        });

                        alt_Bld.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                System.exit(0);
                            }
                        });
                        AlertDialog alert1 = alt_Bld.create();
                        alert1.show();

                    }
                }) {

            // Volley calls this when it builds the form body. CredentialID is read from the
            // default preferences at that moment and is null if nothing was stored under that key.
            protected Map<String, String> getParams() {
                Map<String, String> params=new HashMap<String, String>();
                params.put("Command","GET_CALENDAR_EVENTS");
                params.put("MonthYear",monthyear);
                params.put("CredentialID",sharedPreferences.getString("CredentialID",null));
                Log.v("Request_Par",String.valueOf(params));
                return params;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded";
            }
        };
        // The tag Calendar is the one onDestroy passes to cancelPendingRequests.
        AppController.getInstance().addToRequestQueue(strReq, "Calendar");
    }

    /**
     * Adapter over the list it is given; it keeps that reference, so it shows the current contents
     * of calParameter.
     */
    public class MyCalendarAdapter extends BaseAdapter {

        private ArrayList<CalendarParameter> calParameter;
        Date date;
        LayoutInflater minflator;
        private Context context;
        LinearLayout cal_background_lay;
        String dateclick;

        public MyCalendarAdapter(ArrayList<CalendarParameter> data,Context context){
            this.calParameter=data;
            this.context=context;
        }

        @Override
        public int getCount() {
            return calParameter.size();
        }

        @Override
        public Object getItem(int position) {
            return calParameter.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent){

            View calrow;
            LayoutInflater inflater = LayoutInflater.from(context);
            Date date = null;

            // Each call inflates a new row and does not use convertView, so the three fonts are
            // loaded again for every row shown.
            calrow=inflater.inflate(R.layout.calendar_row_lay,null);

            TextView txtEvntDate = (TextView)calrow.findViewById(R.id.calender_date);
            TextView txtEvntTitle = (TextView)calrow.findViewById(R.id.calender_title);
            TextView txtEvntDecp = (TextView)calrow.findViewById(R.id.calender_decrp);

            txtEvntDate.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
            txtEvntTitle.setTypeface(Typeface.createFromAsset(context.getAssets(),"Roboto-Bold.ttf"));
            txtEvntDecp.setTypeface(Typeface.createFromAsset(context.getAssets(),"Roboto-Medium.ttf"));

            // Titles alternate colours by position: rows 0, 2 and 4 use Event_One, and rows 1 and
            // 3 use Event_Two.
            if(position%2==0){
                txtEvntTitle.setTextColor(getResources().getColor(R.color.Event_One));
            }else {
                txtEvntTitle.setTextColor(getResources().getColor(R.color.Event_Two));
            }

            // Trace for "05 Mar 2024": caldate is 5, calmonth is "MAR" and calyear is "2024", so
            // the row shows "5 MAR 2024". The leading zero goes because the day is an int, and the
            // month and year formats below use the device's default locale.
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            try {
                date = format.parse(calParameter.get(position).getEventDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(date);

            // short month name and year
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

            // full time
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");


            int caldate=cal.get(java.util.Calendar.DATE);
            String calmonth=monthFormat.format(date).toUpperCase();
            String calyear=yearFormat.format(date);
            String calTime=timeFormat.format(date);

            txtEvntDate.setText(String.valueOf(caldate)+" "+calmonth+" "+calyear);


                txtEvntTitle.setText(calParameter.get(position).getEventTitle());
                txtEvntDecp.setText(calParameter.get(position).getEventDescription());
            return calrow;
        }
    }

    /**
     * Puts a dot of radius 6 in the Event_Dec colour under each day found in dates.
     */
    public class MyEventDecorator implements DayViewDecorator {


        private final List<CalendarDay> dates;


        public MyEventDecorator(List<CalendarDay> dates, Context context) {
            this.dates = dates;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Membership uses CalendarDay equality, so a day matches by its date, whatever the
            // time in the parsed event date.
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new DotSpan(6f, getResources().getColor(R.color.Event_Dec)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("Calendar");
    }
}
