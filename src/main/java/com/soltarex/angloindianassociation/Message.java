/*
 * Lists messages fetched from the server for the credential stored in the default
 * SharedPreferences, and opens a detail screen when one is tapped. init must run first: it sets
 * the title bar, the home button, the connectivity flag and the error dialog that onCreateView
 * then uses. getMessages posts a form, parses the "Table" array into MsgParList with a repeating
 * 0..3 colour index, and hands that same list to MsgsAdapter, which draws each row. onResume
 * fetches again only while the static flag readStatusUpdated is true, and onDestroy cancels queued
 * requests by their tags.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message extends Fragment {

    ListView MsgListView;

    private AlertDialog alt_Dialog;

    ConnectivityManager connectivitymanager;
    /**
     * Result of the last connectivity check; set in init and refreshed in onResume only when a
     * refetch is due.
     */
    boolean connectivitystate;
    CheckInternet checkinternet;

    TextView txtErrMsg;

    private SharedPreferences sharedPreferences;

    /**
     * Filled by getMessages and read by both the adapter and the click handler through the same
     * reference, so a position in the list view indexes straight into it.
     */
    ArrayList<MsgsParameter> MsgParList;
    ArrayList<MsgsParameter> searchParList;
    private MsgsAdapter adapter;

    private CardView searchCard;
    private SearchView searchView;

    /**
     * Static, so code outside this fragment can request a refetch: init clears it, and onResume
     * fetches only while it is true, clearing it again once the request is queued.
     */
    public static boolean readStatusUpdated;

    private FragmentManager fManager;
    private FragmentTransaction fTransaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.membr_frm_lay, container, false);

        MsgListView = (ListView) rootView.findViewById(R.id.listview);
        txtErrMsg = (TextView) rootView.findViewById(R.id.txtErrMsg);
        searchCard = (CardView) rootView.findViewById(R.id.searchCard);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);

        // init has to run before connectivitystate and alt_Dialog are read below, because both are
        // set there.
        init();
        if (connectivitystate) {
            getMessages();
        } else {
            // The OK button on this dialog, set up in init, ends the whole process through
            // System.exit(0).
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }

        try {
            // Looks up the framework id of the SearchView's inner query field by name so its text
            // can be shrunk to 13sp; if that lookup yields no view, the resulting exception is
            // caught and the default size stays.
            int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchTextView = (TextView) searchView.findViewById(searchTextId);
            searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        } catch (Exception e) {
            e.printStackTrace();
        }


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        return rootView;
    }


    private void init() {
        try {
            // The title text and home icon are static views on Util, so this fragment updates the
            // host screen's bar directly.
            Util.txt_title.setText("Message");
            Util.img_home.setVisibility(View.VISIBLE);

            // Cleared on every creation so the onResume that follows the first display does not
            // fetch a second time, since onCreateView already fetches.
            readStatusUpdated = false;
            Util.img_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The replace is committed without addToBackStack, so Back does not return to
                    // this list after going home.
                    Dashboard dashboardFrag = new Dashboard();
                    // The activity is looked up when the icon is clicked, not when the listener is
                    // made.
                    fManager = getActivity().getSupportFragmentManager();
                    fTransaction = fManager.beginTransaction();
                    fTransaction.replace(R.id.fragment_container, dashboardFrag);
                    Util.txt_title.setText("Dashboard");
                    fTransaction.commit();
                }
            });

            checkinternet = new CheckInternet(getActivity());
            connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Connectivity is sampled here, and again in onResume.
            connectivitystate = checkinternet.isConnected(connectivitymanager);
            // Shared by onCreateView and onResume for the offline case; only its message is set
            // later.
            alt_Dialog = new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // System.exit(0) ends the whole app process, not just this screen.
                    System.exit(0);
                }
            });
            // Created once; getMessages clears and refills this same object, and each adapter
            // keeps a reference to it rather than a copy.
            MsgParList = new ArrayList<MsgsParameter>();
            // Kept so getParams can read CredentialID each time a request body is built.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreateView, but init has just cleared this
        // flag, so the first display fetches only once.
        if (readStatusUpdated) {
            connectivitystate = checkinternet.isConnected(connectivitymanager);
            if (connectivitystate) {
                getMessages();
                // Cleared only after a request is queued; while offline the flag stays true, so
                // the next resume tries again.
                readStatusUpdated = false;
            } else {
                alt_Dialog.setMessage("Internet Connection not Available..");
                alt_Dialog.show();
            }
        }
    }

    private void getMessages() {
        // Sent as a form POST: Volley takes the body from getParams below, with the content type
        // given by getBodyContentType.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/Communication/GetMessageDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("Response:-", "" + response);
                        try {
                            JSONObject jsonObj1 = new JSONObject(response);
                            JSONArray jsonObjArr1 = jsonObj1.getJSONArray("Table");
                            // rowNo cycles 0..3 and selects the row colour scheme
                            int rowNo = 0;
                            // Cleared first so that a refetch from onResume or Retry replaces the
                            // rows instead of adding to them.
                            MsgParList.clear();
                            for (int i1 = 0; i1 < jsonObjArr1.length(); i1++) {
                                JSONObject jsonObj = jsonObjArr1.getJSONObject(i1);
                                // getInt and getString throw if a key is missing, and the catch
                                // below then hides the list and shows the error text.
                                int CommunicationHistoryID = jsonObj.getInt("CommunicationHistoryID");
                                int CommunicationID = jsonObj.getInt("CommunicationID");
                                int CommunicationUserID = jsonObj.getInt("CommunicationUserID");
                                String AttachmentID = jsonObj.getString("AttachmentID");
                                String Attachment = jsonObj.getString("Attachment");
                                String IsStar = jsonObj.getString("IsStar");
                                String Title = jsonObj.getString("Title");
                                String Message = jsonObj.getString("Message");
                                String Source = jsonObj.getString("Source");
                                String CreatedOn = jsonObj.getString("CreatedOn");
                                // A JSON null comes back from getString as the text "null", which
                                // is why the read checks in this class accept "null" alongside
                                // null and empty.
                                String ReadOn = jsonObj.getString("ReadOn");

                                MsgParList.add(new MsgsParameter(rowNo, CommunicationHistoryID, CommunicationID, CommunicationUserID, AttachmentID, Attachment, IsStar, Title, Message, Source, CreatedOn, ReadOn));
                                rowNo++;
                                // Six rows, for example, get colour indexes 0, 1, 2, 3, 0, 1.
                                if (rowNo > 3) {
                                    rowNo = 0;
                                }
                            }

                            // An empty "Table" array shows the error text instead of the list.
                            if (MsgParList.isEmpty()) {
                                txtErrMsg.setVisibility(View.VISIBLE);
                                MsgListView.setVisibility(View.GONE);
                            } else {
                                txtErrMsg.setVisibility(View.GONE);
                                MsgListView.setVisibility(View.VISIBLE);
                                // A new adapter is made on every fetch, bound to the same
                                // MsgParList.
                                adapter = new MsgsAdapter(getActivity(), MsgParList);
                                MsgListView.setAdapter(adapter);
                                MsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent i = new Intent(getActivity(), Message_Details.class);
                                        // position indexes MsgParList directly because the adapter
                                        // reads that same list in the same order; passing the item
                                        // as an extra means MsgsParameter must be Serializable or
                                        // Parcelable for this call to compile.
                                        i.putExtra("MessageDetails", MsgParList.get(position));
                                        startActivity(i);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse failure lands here and leaves the list hidden, whatever
                            // the previous fetch showed.
                            MsgListView.setVisibility(View.GONE);
                            txtErrMsg.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), "Something Went Wrong.!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called by Volley when the request fails, for example on a timeout or an error
                // status.
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
                // The dialog is not cancelable, so the user must choose Retry, which queues a
                // fresh getMessages, or Close, which ends the process.
                final AlertDialog.Builder alert_Dialog = new AlertDialog.Builder(getActivity());
                alert_Dialog.setMessage(Util.ErrorResonseMsg);
                alert_Dialog.setTitle("Error Message");
                alert_Dialog.setIcon(R.drawable.error);
                alert_Dialog.setCancelable(false);
                alert_Dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getMessages();
                    }
                });
                alert_Dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        System.exit(0);
                    }
                });
                alert_Dialog.create().show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Command", "GetMessageDetails");
                // Read from preferences when Volley builds the body; a missing key gives null.
                map.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                Log.v("Request_Par", String.valueOf(map));
                return map;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        // This tag matches the one onDestroy cancels.
        AppController.getInstance().addToRequestQueue(objectRequest, "GetMessages");
    }

    private void showAlert(final int pos) {
        try{
        String title = MsgParList.get(pos).getTitle();
        String desc = MsgParList.get(pos).getMessage();

        // Only <br>, <br/> and the entity text "&#34" are converted; other markup is shown as
        // written, unlike the list, which goes through Html.fromHtml.
        String title1 = title.replace("<br>", "\n").replace("<br/>", "\n").replace("&#34", "\"");
        String msg1 = desc.replace("<br>", "\n").replace("<br/>", "\n").replace("&#34", "\"");
        AlertDialog.Builder alert_Dialog = new AlertDialog.Builder(getActivity());
        alert_Dialog.setTitle(title1);
        alert_Dialog.setMessage(msg1);
        alert_Dialog.setCancelable(false);
        alert_Dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                if (MsgParList.get(pos).getReadOn() == null
                        || MsgParList.get(pos).getReadOn().isEmpty()
                        || MsgParList.get(pos).getReadOn().equalsIgnoreCase("null")) {
                    ReadOn(pos);
                }
            }
        });
        alert_Dialog.create().show();
        } catch (Exception e){
            Toast.makeText(getActivity(),"Something went wrong !",Toast.LENGTH_SHORT).show();
        }
    }


    private void ReadOn(final int pos) {
        StringRequest objectRequest = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/Communication/CommunicationUpdate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("Response:-", "" + response);
                        try {
                            JSONObject jsonObj1 = new JSONObject(response);
                            JSONArray jsonObjArr1 = jsonObj1.getJSONArray("Table");
                            JSONObject jsonObj = jsonObjArr1.getJSONObject(0);

                            String ResponsStatus = jsonObj.getString("Response");

                            if (ResponsStatus.equalsIgnoreCase("Record Is Updated")) {
                                getMessages();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Command", "READON");
                map.put("CommunicationUserID", MsgParList.get(pos).getCommunicationUserID() + "");
                Log.v("Request_Par", String.valueOf(map));
                return map;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        AppController.getInstance().addToRequestQueue(objectRequest, "ReadOn");
    }


    /**
     * Adapter over a list of MsgsParameter that draws each row's date, title, message, colour
     * scheme and read icon.
     */
    public class MsgsAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<MsgsParameter> parameterList;
        /**
         * Reused across getView calls; each call overwrites them before use.
         */
        private Date dateTime;
        private SimpleDateFormat dateFormat;
        /**
         * A field rather than a local, but every getView call sets it before reading it.
         */
        ViewHolder holder;

        public MsgsAdapter(Context context, ArrayList<MsgsParameter> parameterList) {
            this.context = context;
            this.parameterList = parameterList;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Because getItemViewType returns the position, each row is its own view type, so
            // ListView hands a row only a view built for that same position; with 5 messages, for
            // example, there are 5 types. The minimum of 1 keeps the count valid for an empty
            // list, since ListView rejects a count below 1.
            return (parameterList.size() < 1 ? 1 : parameterList.size());
        }

        @Override
        public int getCount() {
            return parameterList.size();
        }

        @Override
        public Object getItem(int position) {
            return parameterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever the list changes.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with no parent, so the layout_ attributes on the row layout's root are
                // not applied.
                convertView = (LayoutInflater.from(context)).inflate(R.layout.member_frm_row_lay, null);
                holder.layoutMF = (LinearLayout) convertView.findViewById(R.id.layoutMF);
                holder.lay_timeBg = (LinearLayout) convertView.findViewById(R.id.lay_timeBg);
                holder.txtDay = (TextView) convertView.findViewById(R.id.txtDay);
                holder.txtMonth = (TextView) convertView.findViewById(R.id.txtMonth);
                holder.txtYear = (TextView) convertView.findViewById(R.id.txtYear);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                holder.titletxt = (TextView) convertView.findViewById(R.id.titletxt);
                holder.dectxt = (TextView) convertView.findViewById(R.id.dectxt);
                holder.txtApproved = (TextView) convertView.findViewById(R.id.txtApproved);
                holder.img_ReadOn = (ImageView) convertView.findViewById(R.id.img_ReadOn);

                // Fonts are loaded from assets for each newly inflated row; if one load fails,
                // that view and the ones after it keep their default font.
                try {
                    holder.titletxt.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf"));
                    holder.dectxt.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf"));
                    holder.txtDay.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf"));
                    holder.txtMonth.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                    holder.txtYear.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                    holder.txtTime.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                    holder.txtApproved.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Title and message are rendered as HTML here, so tags such as <br> become line
            // breaks.
            Spanned styledTitle = Html.fromHtml(parameterList.get(position).getTitle());
            holder.titletxt.setText(styledTitle);

            Spanned styledDesc = Html.fromHtml(parameterList.get(position).getMessage());
            holder.dectxt.setText(styledDesc);


            // rowNo picks one of four colour pairs; a value outside 0..3 leaves the colours
            // unchanged.
            if (parameterList.get(position).getRowNo() == 0) {
                holder.layoutMF.setBackgroundColor(context.getResources().getColor(R.color.Bg_11));
                holder.lay_timeBg.setBackgroundColor(context.getResources().getColor(R.color.Bg_12));
                holder.titletxt.setTextColor(context.getResources().getColor(R.color.Bg_12));
            } else if (parameterList.get(position).getRowNo() == 1) {
                holder.layoutMF.setBackgroundColor(context.getResources().getColor(R.color.Bg_21));
                holder.lay_timeBg.setBackgroundColor(context.getResources().getColor(R.color.Bg_22));
                holder.titletxt.setTextColor(context.getResources().getColor(R.color.Bg_22));
            } else if (parameterList.get(position).getRowNo() == 2) {
                holder.layoutMF.setBackgroundColor(context.getResources().getColor(R.color.Bg_31));
                holder.lay_timeBg.setBackgroundColor(context.getResources().getColor(R.color.Bg_32));
                holder.titletxt.setTextColor(context.getResources().getColor(R.color.Bg_32));
            } else if (parameterList.get(position).getRowNo() == 3) {
                holder.layoutMF.setBackgroundColor(context.getResources().getColor(R.color.Bg_41));
                holder.lay_timeBg.setBackgroundColor(context.getResources().getColor(R.color.Bg_42));
                holder.titletxt.setTextColor(context.getResources().getColor(R.color.Bg_42));
            }


            // In this list the approval label is always hidden and the read icon always shown.
            holder.txtApproved.setVisibility(View.GONE);
            holder.img_ReadOn.setVisibility(View.VISIBLE);
            // A missing, empty or "null" ReadOn counts as unread.
            if (parameterList.get(position).getReadOn() == null
                    || parameterList.get(position).getReadOn().isEmpty()
                    || parameterList.get(position).getReadOn().equalsIgnoreCase("null")) {
                holder.img_ReadOn.setImageResource(R.drawable.unread_icon);
            } else {
                holder.img_ReadOn.setImageResource(R.drawable.read_icon);
            }

            try {
                // The server's time is on the 24-hour clock, so "2020-01-05 14:30" and
                // "2020-01-05 12:30" show as "02:30 PM" and "12:30 PM" with the pattern below.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                dateTime = null;
                // The text must begin with this pattern, and anything after it is ignored:
                // "2020-01-05 14:30:15" parses, while "05-01-2020" throws and is caught, leaving
                // the four date views as they were.
                dateTime = dateFormat.parse(parameterList.get(position).getCreatedOn());
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateTime);

                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                // For "2020-01-05 14:30" this gives day 5, month "JAN" in an English locale and
                // year "2020"; the month and time texts follow the device's default locale because
                // no locale is passed.
                int date = cal.get(Calendar.DATE);
                String mnth = monthFormat.format(dateTime).toUpperCase();
                String yvar = yearFormat.format(dateTime);
                String time = new SimpleDateFormat("hh:mm a").format(dateTime);

                holder.txtDay.setText(date + "");
                holder.txtMonth.setText(mnth + "");
                holder.txtYear.setText(yvar + "");
                holder.txtTime.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds the row's views so that a reused row skips the findViewById calls.
         */
        class ViewHolder {
            private LinearLayout layoutMF, lay_timeBg;
            private TextView txtDay, txtMonth, txtYear, txtTime, titletxt, dectxt, txtApproved;
            private ImageView img_ReadOn;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("GetMessages");
        AppController.getInstance().cancelPendingRequests("ReadOn");
    }
}
