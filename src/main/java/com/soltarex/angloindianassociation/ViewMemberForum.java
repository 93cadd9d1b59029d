/*
 * Shows the forum messages as a list. On view creation it checks connectivity, then posts a
 * ViewForumMessages form request with the stored CredentialID and fills the list from the reply.
 * Each row of the reply's Table array becomes one MFParameter, Table1 supplies comment counts
 * matched by MessageID, and MembrFrmAdapter draws each row; tapping a row opens MembrFrm_Detl with
 * that message. The static readCountUpdated flag lets onResume reload the list after it is set
 * true, and onDestroy cancels any request still queued under the tag ViewForum.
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
import android.text.Html;
import android.text.Spanned;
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.anuja.chkinternet.CheckInternet;
import com.soltarex.angloindianassociation.app.AppController;
import com.soltarex.angloindianassociation.utils.Const;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewMemberForum extends Fragment {
    ListView postForumListview;
    /**
     * Shared by the response handler, the adapter and the row click listener; it is cleared and
     * refilled in place on each successful load, so the list positions the adapter shows are the
     * positions the click listener reads.
     */
    ArrayList<MFParameter> MFParList;
    private MembrFrmAdapter adapter;
    TextView txtErrMsg;
    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    /**
     * Public and static, so it can be set from outside this class; init resets it to false every
     * time the view is created.
     */
    public static boolean readCountUpdated;
    boolean connectivitystate;
    CheckInternet checkinternet;
    ConnectivityManager connectivitymanager;
    /**
     * Built once in init and reused; its only button ends the process, so showing it for a missing
     * connection closes the app once OK is tapped.
     */
    private AlertDialog alt_Dialog;
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.membr_frm_new_lay, container, false);
        postForumListview = (ListView) view.findViewById(R.id.listview);
        txtErrMsg = (TextView) view.findViewById(R.id.txtErrMsg);
        // init must run before the check below: it creates alt_Dialog, MFParList and
        // sharedPreferences, which the else branch and getForums rely on.
        init();
        // connectivitystate is computed in init, and again in onResume.
        if (connectivitystate) {
            // The request is asynchronous, so the view is returned with an empty list that fills
            // in only when the reply arrives.
            getForums();
        } else {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }
        return view;
    }

    /**
     * Any exception is printed and the steps after it are skipped, since one try block covers the
     * whole setup.
     */
    private void init() {
        try {
            // Util.txt_title and Util.img_home are static views that must already be assigned, or
            // the call throws here before the rest of the setup runs.
            Util.txt_title.setText("View  Forum  Message");
            Util.img_home.setVisibility(View.VISIBLE);
            readCountUpdated = false;
            Util.img_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new Dashboard, replaces whatever is in fragment_container
                    // and resets the shared title.
                    Dashboard dashboard = new Dashboard();
                    fManager = getActivity().getSupportFragmentManager();
                    fTransaction = fManager.beginTransaction();
                    fTransaction.replace(R.id.fragment_container, dashboard);
                    Util.txt_title.setText("Dashboard");
                    fTransaction.commit();
                }
            });
            checkinternet = new CheckInternet(getActivity());
            connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivitystate = checkinternet.isConnected(connectivitymanager);
            alt_Dialog = new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            // The OK button calls System.exit(0), ending the whole process instead of only closing
            // the dialog.
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            MFParList = new ArrayList<MFParameter>();
            // Default preferences are read later in getParams for the stored CredentialID.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs straight after the first onCreateView, but init has just cleared the
        // flag, so the list is not fetched twice on first display.
        if (readCountUpdated) {
            // Connectivity is checked again because it may have changed while the fragment was
            // paused.
            connectivitystate = checkinternet.isConnected(connectivitymanager);
            if (connectivitystate) {
                getForums();
                // The flag is cleared only once a request has been sent; when offline it stays
                // true, so the next resume tries again.
                readCountUpdated = false;
            } else {
                alt_Dialog.setMessage("Internet Connection not Available..");
                alt_Dialog.show();
            }
        }

    }

    /**
     * Sends a form-encoded POST to Const.APPLICATION_HOST_URL plus /Member/MemberForum; the reply
     * is handled in the Volley callbacks below, and the request is queued under the tag ViewForum
     * so onDestroy can cancel it.
     */
    private void getForums() {
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/Member/MemberForum", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("Response:-", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray MsgArray = jsonObject.getJSONArray("Table");

                    // The first row of Table carries the Response status; only "Available",
                    // compared ignoring case, leads to parsing, and anything else hides the list
                    // and shows txtErrMsg. An empty Table makes getJSONObject(0) throw, which ends
                    // in the catch block.
                    JSONObject MsgResponse = MsgArray.getJSONObject(0);
                    String Response = MsgResponse.getString("Response");
                    if (Response.equalsIgnoreCase("Available")) {
                        // Cleared before refilling so a reload does not append duplicates to the
                        // list the adapter shows.
                        MFParList.clear();
                        // Cycles 0, 1, 2, 3 and back to 0, and the adapter uses it to pick the
                        // title colour; six messages get row numbers 0, 1, 2, 3, 0, 1.
                        int lastRowNo = 0;
                        // Every row of Table, including the first one that carried Response,
                        // becomes a message; getString throws if any named field is absent, which
                        // sends control to the catch block.
                        for (int i = 0; i < MsgArray.length(); i++) {
                            JSONObject MsgListDet = MsgArray.getJSONObject(i);
                            String MID = MsgListDet.getString("MessageID");
                            String TTL = MsgListDet.getString("Title");
                            String MSG = MsgListDet.getString("Message");
                            String SRC = MsgListDet.getString("Source");
                            String ISAP = MsgListDet.getString("IsApproved");
                            String MDATE = MsgListDet.getString("MessageDate");
                            String MTIME = MsgListDet.getString("MesageTime");
                            String SenderName = MsgListDet.getString("SenderName");
                            String PHOTO = MsgListDet.getString("Photo");
                            String ATTACH = MsgListDet.getString("ForumAttachment");
                            // The comment count starts at 0, so a message with no matching Table1
                            // row shows no count badge.
                            MFParameter MFPar = new MFParameter(lastRowNo, MID, TTL, MSG, SRC, ISAP, MDATE, MTIME, PHOTO, ATTACH);
                            MFPar.setSenderName(SenderName);
                            MFPar.setCommentCount(0);
                            MFParList.add(MFPar);
                            lastRowNo++;
                            // After the fourth message lastRowNo becomes 4, which is reset to 0
                            // here.
                            if (lastRowNo > 3) {
                                lastRowNo = 0;
                            }
                        }
                        //Code to set Comment Count
                        JSONArray MsgArrayCommCount = jsonObject.getJSONArray("Table1");
                        // Each Table1 row updates the first message whose MessageID matches it
                        // ignoring case, and rows that match no message are skipped. getJSONArray
                        // throws if Table1 is absent, which sends control to the catch block even
                        // though MFParList has already been filled.
                        for (int i = 0; i < MsgArrayCommCount.length(); i++) {
                            JSONObject MsgListDet = MsgArrayCommCount.getJSONObject(i);
                            if (!MFParList.isEmpty()) {
                                for (int j = 0; j < MFParList.size(); j++) {
                                    if (MsgListDet.getString("MessageID").equalsIgnoreCase(MFParList.get(j).getMessageID())) {
                                        MFParList.get(j).setCommentCount(MsgListDet.getInt("CommentCount"));
                                        break;
                                    }
                                }
                            }
                        }
                        //Code to implement Adapter
                        if (MFParList.isEmpty()) {
                            txtErrMsg.setVisibility(View.VISIBLE);
                            postForumListview.setVisibility(View.GONE);
                        } else {
                            txtErrMsg.setVisibility(View.GONE);
                            postForumListview.setVisibility(View.VISIBLE);
                            // A new adapter is built on every load, over the same MFParList
                            // instance.
                            adapter = new MembrFrmAdapter(getActivity(), MFParList);
                            postForumListview.setAdapter(adapter);
                            postForumListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent messageDetail = new Intent(getActivity(), MembrFrm_Detl.class);
                                    // putExtra with an object compiles only for Serializable or
                                    // Parcelable types, so MFParameter must be one of them;
                                    // position indexes MFParList directly because adapter rows map
                                    // one to one to list entries.
                                    messageDetail.putExtra("MessageDetails", MFParList.get(position));
                                    startActivity(messageDetail);
                                }
                            });
                        }
                    } else {
                        postForumListview.setVisibility(View.GONE);
                        txtErrMsg.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // A parse failure hides the list, shows the error text and raises a short
                    // toast.
                    e.printStackTrace();
                    postForumListview.setVisibility(View.GONE);
                    txtErrMsg.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "Something Went Wrong.!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
                alt_bld.setMessage(Util.ErrorResonseMsg);
                alt_bld.setTitle("Error Message");
                alt_bld.setIcon(R.drawable.error);
                alt_bld.setCancelable(false);
                // setCancelable(false) forces a choice between the two buttons; Retry closes this
                // dialog and sends a fresh request through getForums.
                alt_bld.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getForums();
                    }
                });

                alt_bld.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Close ends the whole process, not just this screen.
                        System.exit(0);
                    }
                });

                AlertDialog alert = alt_bld.create();
                alert.show();
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Declaring a form-encoded body makes Volley send the map from getParams as the
                // POST body.
                return "application/x-www-form-urlencoded";
            }
            /**
             * Parameters to be passed to server
             * */
            @Override
            protected Map<String, String> getParams() {
                // This command sends Title, Message and MessageID as empty strings; CredentialID
                // comes from the default preferences and is null if it was never stored.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Command", "ViewForumMessages");
                params.put("Title", "");
                params.put("Message", "");
                params.put("MessageID", "");
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                Log.v("Request_Par", String.valueOf(params));
                return params;
            }
        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "ViewForum");
    }

    /**
     * Binds each MFParameter to a membr_frm_new_row_lay row; it keeps the list reference it was
     * given, so changes to MFParList show up on the next redraw.
     */
    public class MembrFrmAdapter extends BaseAdapter {

        private ArrayList<MFParameter> parameterList;
        private Context context;
        private SimpleDateFormat dateFormat;
        private Date dateTime;
        /**
         * A single field reused by every getView call, and rebound to the current row's holder
         * each time.
         */
        ViewHolder holder;

        public MembrFrmAdapter(Context context, ArrayList<MFParameter> paList) {
            this.context = context;
            this.parameterList = paList;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Together with getItemViewType returning the position, every row has its own view
            // type, so the ListView only passes back a convertView that was built for that same
            // position. An empty list still reports one type, because the count may not be below
            // one.
            return parameterList.size() < 1 ? 1 : parameterList.size();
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
        public Object getItem(int position) {
            return parameterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so layout parameters from the row's root element
                // are not applied against the list.
                convertView = LayoutInflater.from(context).inflate(R.layout.membr_frm_new_row_lay, null);

                holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
                holder.lay_count_bg = (LinearLayout) convertView.findViewById(R.id.lay_count_bg);
                holder.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
                holder.lay_attach = (LinearLayout) convertView.findViewById(R.id.lay_attach);
                holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                holder.titletxt = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.dectxt = (TextView) convertView.findViewById(R.id.txtDescrip);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);

                // Fonts are loaded only when a row view is first inflated; a reused view keeps the
                // typefaces it already has.
                try {
                    holder.titletxt.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf"));
                    holder.dectxt.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf"));
                    holder.txtDate.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Italic.ttf"));
                    holder.txtTime.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Italic.ttf"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The holder is read back from the tag stored at the end of the previous getView
                // call for this view.
                holder = (ViewHolder) convertView.getTag();
            }
            // Raw newlines are turned into <br> first because HTML parsing treats a newline as
            // plain whitespace, so line breaks would otherwise be lost.
            Spanned sp = Html.fromHtml(parameterList.get(position).getTitle().replace("\n", "<br>"));
            holder.titletxt.setText(sp);

            Spanned sp1 = Html.fromHtml(parameterList.get(position).getMessage().replace("\n", "<br>"));
            holder.dectxt.setText(sp1);

            holder.txtTime.setText(parameterList.get(position).getMesageTime());
            holder.txtDate.setText(parameterList.get(position).getMessageDate());
            holder.txtName.setText(parameterList.get(position).getSenderName());
            // A count of zero hides the badge, although its text is still reset to "0" for the
            // reused view.
            if (parameterList.get(position).getCommentCount() == 0) {
                holder.lay_count_bg.setVisibility(View.GONE);
                holder.txtCount.setText("0");
            } else {
                holder.lay_count_bg.setVisibility(View.VISIBLE);
                holder.txtCount.setText(String.valueOf(parameterList.get(position).getCommentCount()));

            }

            try {
                // Appending "" turns a null photo value into the string "null"; whenever the image
                // fails to load, Picasso shows the same default icon used as the placeholder.
                Picasso.with(getActivity())
                        .load(parameterList.get(position).getPhoto() + "")
                        .placeholder(R.drawable.user_profile_icon)
                        .error(R.drawable.user_profile_icon)
                        .into(holder.imgProfile);
            } catch (Exception e) {
                holder.imgProfile.setImageResource(R.drawable.user_profile_icon);
                e.printStackTrace();
            }

            // Show the attachment marker only when the message has an attachment
            if (parameterList.get(position).getForumAttachment() == null || parameterList.get(position).getForumAttachment().isEmpty() || parameterList.get(position).getForumAttachment().equalsIgnoreCase("null")) {
                // The literal text "null" is treated as no attachment as well, because org.json's
                // getString returns "null" for a JSON null value.
                holder.lay_attach.setVisibility(View.GONE);
            } else {
                holder.lay_attach.setVisibility(View.VISIBLE);
            }
            //Setting title colour by row
            if (parameterList.get(position).getRowNo() == 0) {
                // Row numbers come from getForums and are always 0 to 3, so each row gets one of
                // four title colours in turn.
                holder.titletxt.setTextColor(context.getResources().getColor(R.color.Bg_12));
            } else if (parameterList.get(position).getRowNo() == 1) {
                holder.titletxt.setTextColor(context.getResources().getColor(R.color.Bg_22));
            } else if (parameterList.get(position).getRowNo() == 2) {
                holder.titletxt.setTextColor(context.getResources().getColor(R.color.Bg_32));
            } else if (parameterList.get(position).getRowNo() == 3) {
                holder.titletxt.setTextColor(context.getResources().getColor(R.color.Bg_42));
            }
            // The tag is set after binding so a later getView call on this view can find the
            // holder again.
            convertView.setTag(holder);
            return convertView;
        }


        /**
         * Caches the row's child views so they are looked up once per inflated row and not on
         * every bind.
         */
        class ViewHolder {
            private TextView titletxt, dectxt, txtName, txtDate, txtTime, txtCount;
            private ImageView imgProfile;
            private LinearLayout lay_count_bg;
            private LinearLayout lay_attach;
        }
    }

    @Override
    public void onDestroy() {
        // The tag cancelled here must match the one used when getForums queues its request.
        super.onDestroy();
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("ViewForum");
    }
}
