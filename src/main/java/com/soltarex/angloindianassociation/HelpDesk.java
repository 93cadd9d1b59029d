/*
 * Shows the signed-in user's helpdesk requests as a list and lets them open a new request or a
 * single request's details. onCreateView binds the views and runs init, which sets up the shared
 * toolbar, reads connectivity once, and builds the error dialog, the empty row list and the
 * preferences handle. Only if online does it call Helpdesk, which POSTs a form tagged
 * "HelpDesk_List". The response's "Table" array becomes HelpDeskRespParameter rows, shown through
 * the inner HelpDeskResponseAdapter; tapping a row starts HelpDeskResponseDetails. onDestroyView
 * takes the edit icon back and cancels the tagged request.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class HelpDesk extends Fragment {
    TextView complaint, solved, pending, complainttext, solvedtext, pendingtext, nocomplaintstext;
    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    private AlertDialog alt_Dialog;
    private SharedPreferences sharedPreferences;
    CheckInternet checkinternet;
    /**
     * Filled once by init and read once in onCreateView; a connection lost or regained later is
     * not tracked here.
     */
    boolean connectivitystate;
    ConnectivityManager connectivitymanager;
    ListView listView;
    /**
     * Created in init and refilled by each response. The adapter and the click listener both use
     * this same instance, so a list position is also an index into it.
     */
    private ArrayList<HelpDeskRespParameter> HDParList;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.lay_helpdesk, container, false);
        complaint = (TextView) view.findViewById(R.id.complaint);
        solved = (TextView) view.findViewById(R.id.solved);
        pending = (TextView) view.findViewById(R.id.pending);
        complainttext = (TextView) view.findViewById(R.id.complainttext);
        solvedtext = (TextView) view.findViewById(R.id.solvedtext);
        pendingtext = (TextView) view.findViewById(R.id.pendingtext);
        nocomplaintstext = (TextView) view.findViewById(R.id.nocomplaintstext);
        listView = (ListView) view.findViewById(R.id.listview);


        // Must run before the connectivity check and before Helpdesk. It sets connectivitystate,
        // builds alt_Dialog, and creates HDParList and sharedPreferences, which the response
        // handler and getParams read.
        init();
        if (connectivitystate) {
            Helpdesk();
        } else {
            // Offline, no request is sent and the list stays as inflated; the dialog's only
            // button, wired in init, ends the process.
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }
        // The edit icon is a toolbar view held statically in Util and shared across screens, so
        // this fragment claims it here and releases it in onDestroyView.
        Util.img_Edit.setVisibility(View.VISIBLE);
        Util.img_Edit.setImageResource(R.drawable.ic_edit);
        Util.img_Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment helpdeskAdd = new HelpDeskRequest();
                // The form replaces this fragment in fragment_container; addToBackStack is not
                // called, so the swap adds no fragment back-stack entry.
                fManager = getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container, helpdeskAdd);
                fTransaction.commit();
            }
        });
        return view;

    }


    /**
     * Prepares the toolbar and per-view state. Everything is inside one try, so if a step throws,
     * the fields assigned after it stay null.
     */
    private void init() {
        try {
            Util.txt_title.setText("HelpDesk");
            Util.img_home.setVisibility(View.VISIBLE);
            Util.img_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment dashboard = new Dashboard();
                    fManager = getActivity().getSupportFragmentManager();
                    fTransaction = fManager.beginTransaction();
                    fTransaction.replace(R.id.fragment_container, dashboard);
                    // The title changes in the click handler because the shared title view would
                    // otherwise keep reading "HelpDesk" over the dashboard.
                    Util.txt_title.setText("Dashboard");
                    fTransaction.commit();
                }
            });
            checkinternet = new CheckInternet(getActivity());
            connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivitystate = checkinternet.isConnected(connectivitymanager);

            // Used only for the offline message. Touching outside cannot dismiss it, so OK is the
            // only way out.
            alt_Dialog = new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);

            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });

            // Starts empty so the response handler can clear and fill it. sharedPreferences later
            // supplies CredentialID for the request and Path for the row avatars.
            HDParList = new ArrayList<HelpDeskRespParameter>();
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds and queues a form-encoded POST to the helpdesk endpoint. The success listener fills
     * the list or shows the empty message; the error listener offers Retry, which re-enters this
     * method, or Close.
     */
    private void Helpdesk() {
        StringRequest strreq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL + "/TechnicalHelpdesk/HelpDesk",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {

                        Log.d("HelpDesk", response.toString());
                        try {
                            // Clearing first means a Retry or a repeated reply replaces the rows
                            // instead of appending to them.
                            HDParList.clear();
                            String resp = response.toString();
                            Log.v("Response", resp);
                            JSONObject jsonObj = new JSONObject(resp);
                            JSONArray jsonarray = jsonObj.getJSONArray("Table");

                            // row numbers cycle 1..3 to pick the row colour
                            for (int i = 0, j = 1; i < jsonarray.length(); i++, j++) {
                                // j is reset here before use, so rows are numbered 1,2,3,1,2,… For
                                // example, five items get j = 1,2,3,1,2: at i=3, j has reached 4
                                // and drops back to 1.
                                if (j > 3)
                                    j = 1;
                                JSONObject Obj = jsonarray.getJSONObject(i);

                                // getString throws if a key is missing. The loop then stops and
                                // the catch shows the empty message, even though earlier rows are
                                // already in HDParList.
                                String HelpdeskReasonID = Obj.getString("HelpdeskReasonID");
                                String HelpDeskReqID = Obj.getString("HelpDeskReqID");
                                String Reason = Obj.getString("Reason");
                                String Description = Obj.getString("Description");
                                String ImageName = Obj.getString("ImageName");
                                String UserName = Obj.getString("UserName");
                                String Status = Obj.getString("Status");
                                String RequestDate = Obj.getString("RequestDate");
                                String RequestTime = Obj.getString("RequestTime");

                                HelpDeskRespParameter parameters = new HelpDeskRespParameter(j, HelpdeskReasonID, HelpDeskReqID, Reason, Description,
                                        ImageName, UserName, Status, RequestDate, RequestTime);
                                HDParList.add(parameters);
                            }
                            // An empty "Table" array leads here with an empty list, so the user
                            // sees the no-complaints text rather than a blank list.
                            if (!HDParList.isEmpty()) {
                                nocomplaintstext.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                // A new adapter is made per reply over the same list. setinflater
                                // has to come before setAdapter because getView inflates rows with
                                // minflater.
                                HelpDeskResponseAdapter adapter = new HelpDeskResponseAdapter(getActivity(), HDParList);
                                adapter.setinflater((LayoutInflater) getActivity()
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
                                listView.setAdapter(adapter);
                                // Setting the listener on each non-empty reply replaces the
                                // earlier one; it reads the current contents of HDParList at click
                                // time.
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        Intent intent = new Intent(getActivity(), HelpDeskResponseDetails.class);
                                        // position indexes HDParList directly; the row goes out
                                        // as a Serializable extra.
                                        intent.putExtra("HD_Response", HDParList.get(position));
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                nocomplaintstext.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            // Malformed JSON or a missing "Table" is shown the same way as an
                            // empty result.
                            nocomplaintstext.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("HelpDesk", "Error: " + error.getMessage());
                // onDestroyView cancels the request, so the error never arrives once getActivity() is
                // null.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(Util.ErrorResonseMsg);
                builder.setTitle("Error Message");
                builder.setCancelable(false);
                builder.setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Retry builds a fresh request with the same tag. Its success path
                                // clears the list, so rows do not pile up.
                                Helpdesk();
                            }
                        });
                builder.setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                // Close ends the whole process, not just this screen.
                                System.exit(0);
                            }
                        }
                );
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // CredentialID is read when Volley builds the body, not when the request is
                // created; if it was never stored, the value is null.
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                // Command picks the listing operation. The remaining keys go as empty strings, so
                // only CredentialID and Command carry values on this call.
                params.put("Command", "GETRESPONSE_HELPDESK");
                params.put("HelpdeskReasonID", "");
                params.put("HelpDeskReqID", "");
                params.put("Title", "");
                params.put("Description", "");
                params.put("ImageName", "");
                params.put("Status", "");

                Log.v("Request_Par", String.valueOf(params));
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches the encoding Volley applies to the getParams map when it builds the
                // body.
                return "application/x-www-form-urlencoded";
            }
        };
        // The tag is what onDestroyView passes to cancelPendingRequests to drop this request.
        AppController.getInstance().addToRequestQueue(strreq, "HelpDesk_List");
    }

    /**
     * Binds HelpDeskRespParameter rows to helpdeskresponselistrow views. It shares its list with
     * the fragment, so getCount reflects the fragment's current HDParList.
     */
    public class HelpDeskResponseAdapter extends BaseAdapter {

        Context con, activity;
        ArrayList<HelpDeskRespParameter> ParList;
        LayoutInflater minflater;

        public HelpDeskResponseAdapter(Context con, ArrayList<HelpDeskRespParameter> ParList) {
            this.con = con;
            this.ParList = ParList;


        }

        /**
         * Supplies the inflater getView needs. Without this call minflater stays null, and the
         * first new row fails.
         */
        public void setinflater(LayoutInflater inflater, Context activity) {
            this.minflater = inflater;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return ParList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override

        public View getView(int position, View rowView, ViewGroup parent) {
            final ViewHolder holder;
            {
                // Children are looked up and fonts loaded only when a row is first inflated. The
                // holder is stored in the view's tag, so recycled rows skip both steps.
                if (rowView == null) {
                    holder = new ViewHolder();
                    rowView = minflater.inflate(R.layout.helpdeskresponselistrow,
                            parent, false);
                    holder.attachtext = (TextView) rowView.findViewById(R.id.attachtext);
                    holder.date = (TextView) rowView.findViewById(R.id.date);
                    holder.time = (TextView) rowView.findViewById(R.id.time);
                    holder.description = (TextView) rowView.findViewById(R.id.description);
                    holder.reason = (TextView) rowView.findViewById(R.id.reson);
                    holder.status = (ImageView) rowView.findViewById(R.id.status);
                    holder.colourchange = (LinearLayout) rowView.findViewById(R.id.colourchangelinear);
                    holder.colourchangemain = (LinearLayout) rowView.findViewById(R.id.linearmain);
                    holder.username = (TextView) rowView.findViewById(R.id.username);
                    holder.profile = (ImageView) rowView.findViewById(R.id.img_profile);
                    holder.attachimage = (ImageView) rowView.findViewById(R.id.attachfile);
                    holder.namelinear = (LinearLayout) rowView.findViewById(R.id.linearimage);
                    holder.initial = (TextView) rowView.findViewById(R.id.initial1);
                    holder.attachlinearimage = (LinearLayout) rowView.findViewById(R.id.attachlinear1);
                    holder.attachlinearnoimage = (LinearLayout) rowView.findViewById(R.id.attachlinear);


                    try {
                        // Fonts come from the app's assets. If one is missing, the exception is
                        // logged and the fields not yet set keep the default typeface.
                        Typeface custom_font = Typeface.createFromAsset(con.getAssets(), "Roboto-Bold.ttf");

                        holder.username.setTypeface(custom_font);
                        Typeface custom_font1 = Typeface.createFromAsset(con.getAssets(), "Roboto-Medium.ttf");

                        holder.reason.setTypeface(custom_font1);
                        Typeface custom_font2 = Typeface.createFromAsset(con.getAssets(), "Roboto-Regular.ttf");
                        holder.description.setTypeface(custom_font2);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolder) rowView.getTag();
                }

                holder.date.setText(ParList.get(position).getRequestDate());
                holder.time.setText(ParList.get(position).getRequestTime());
                holder.description.setText(ParList.get(position).getDescription());
                holder.reason.setText(ParList.get(position).getReason());
                holder.username.setText(ParList.get(position).getUserName());
                // The match ignores case, so "open", "Open" and "OPEN" all pick openbtn; each
                // status has its own drawable.
                if (ParList.get(position).getStatus().equalsIgnoreCase("OPEN")) {
                    holder.status.setBackgroundResource(R.drawable.openbtn);
                } else if (ParList.get(position).getStatus().equalsIgnoreCase("CLOSED")) {
                    holder.status.setBackgroundResource(R.drawable.closedbtn);
                } else if (ParList.get(position).getStatus().equalsIgnoreCase("PROGRESS")) {
                    holder.status.setBackgroundResource(R.drawable.progressbtn);
                }

                // INVISIBLE rather than GONE keeps the attachment strip's space, so rows with and
                // without an image keep the same layout.
                if (ParList.get(position).getImageName().equalsIgnoreCase("")) {
                    holder.attachlinearnoimage.setVisibility(View.INVISIBLE);

                } else {
                    holder.attachlinearnoimage.setVisibility(View.VISIBLE);

                }


                // The avatar is the same for each row: it comes from the stored "Path" preference,
                // not from the row's data. The placeholder shows while loading and after a failed
                // load.
                Picasso.with(getActivity())
                        .load(sharedPreferences.getString("Path", null))
                        .placeholder(R.drawable.user_profile_icon)
                        .error(R.drawable.user_profile_icon)
                        .into(holder.profile);
                // getRowNo returns the 1–3 value set in the parse loop. For example, the fourth
                // item has row number 1 and gets helpdeskrowcolour, the same as the first.
                if (ParList.get(position).getRowNo() == 3) {
                    holder.colourchange.setBackgroundColor(con.getResources().getColor(R.color.helpdeskrowcolour3));
                } else if (ParList.get(position).getRowNo() == 2) {
                    holder.colourchange.setBackgroundColor(con.getResources().getColor(R.color.helpdeskrowcolour2));
                } else if (ParList.get(position).getRowNo() == 1) {
                    holder.colourchange.setBackgroundColor(con.getResources().getColor(R.color.helpdeskrowcolour));
                }
                // The outer layout gets the same colour on each row; only the inner strip
                // alternates.
                holder.colourchangemain.setBackgroundColor(con.getResources().getColor(R.color.helpdeskrowcolour4));
                return rowView;
            }
        }

        /**
         * Caches a row's child views so getView can rebind a recycled row without repeated
         * findViewById calls.
         */
        public class ViewHolder {
            TextView date, time, description, reason, username, initial, attachtext;
            ImageView status, profile, attachimage;
            LinearLayout colourchange, colourchangemain, namelinear, attachlinearimage, attachlinearnoimage;
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hiding the shared icon and clearing its listener stops other screens from showing it or
        // running this fragment's handler.
        Util.img_Edit.setVisibility(View.GONE);
        Util.img_Edit.setOnClickListener(null);
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("HelpDesk_List");
    }
}
