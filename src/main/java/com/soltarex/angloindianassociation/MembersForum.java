/*
 * Shows, in a list, the forum messages the server returns for the stored CredentialID, and lets
 * the user open a new post. onCreateView inflates the layout and calls init, which sets up the
 * shared header icons, the connectivity flag, the error dialog, the list and the preferences. It
 * then either posts the request in getPostForums or shows the offline dialog. The response handler
 * parses the rows into MFParameter objects, hands that same list to MembrFrmAdapter, and opens
 * MembrForm_Details for a tapped row, while onDestroyView hides the edit icon, clears its listener
 * and cancels requests tagged "PostedForum".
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
import com.android.volley.Response;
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

public class MembersForum extends Fragment {
    ConnectivityManager connectivitymanager;
    CheckInternet checkinternet;
    /**
     * Set once in init from CheckInternet and read only in onCreateView, so connectivity is
     * checked once per view creation and not again before a Retry.
     */
    boolean connectivitystate;
    private AlertDialog alt_Dialog;
    ListView postForumListview;
    /**
     * Row models in server order; the adapter wraps this same list instance, and click handling
     * indexes it by list position.
     */
    ArrayList<MFParameter> MFParList;
    private MembrFrmAdapter adapter;
    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    private SharedPreferences sharedPreferences;
    TextView txtErrMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.membr_frm_new_lay, container, false);
        postForumListview = (ListView) view.findViewById(R.id.listview);
        txtErrMsg = (TextView) view.findViewById(R.id.txtErrMsg);
        // init must run first: it creates alt_Dialog, MFParList and sharedPreferences, which the
        // branches below and getPostForums rely on.
        init();
        if (connectivitystate) {
            getPostForums();
        } else {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }

        // Initiate Edit icon
        Util.img_Edit.setVisibility(View.VISIBLE);
        Util.img_Edit.setImageResource(R.drawable.ic_edit);

        // The edit icon lives in Util and is shared, so its listener is set again each time the
        // view is created and cleared in onDestroyView; tapping replaces this fragment with
        // PostForum in fragment_container.
        Util.img_Edit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostForum fragment = new PostForum();
                        fManager = getActivity().getSupportFragmentManager();
                        fTransaction = fManager.beginTransaction();
                        fTransaction.replace(R.id.fragment_container, fragment);
                        fTransaction.commit();
                    }
                }
        );

        return view;
    }

    /**
     * Any exception here is printed and swallowed, so every field assigned after the failing step
     * stays unset.
     */
    private void init() {

        try {
            Util.txt_title.setText("Member  Forum");

            // Initiate Home icon
            Util.img_home.setVisibility(View.VISIBLE);

            // Home replaces this fragment with Dashboard and sets the header title to match.
            Util.img_home.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dashboard fragment = new Dashboard();
                            fManager = getActivity().getSupportFragmentManager();
                            fTransaction = fManager.beginTransaction();
                            fTransaction.replace(R.id.fragment_container, fragment);
                            Util.txt_title.setText("Dashboard");
                            fTransaction.commit();
                        }
                    }
            );

            checkinternet = new CheckInternet(getActivity());
            connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivitystate = checkinternet.isConnected(connectivitymanager);
            alt_Dialog = new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            // The offline dialog cannot be dismissed by an outside tap, and its only button ends
            // the whole process with System.exit(0) instead of going back to an earlier screen.
            alt_Dialog.setButton("OK", new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    });

            MFParList = new ArrayList<>();

            // Default shared preferences supply the CredentialID sent in getPostForums.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one form request and fills the list from the reply; Retry in the error dialog calls
     * this method again, so each retry sends a fresh request under the same tag.
     */
    private void getPostForums() {
        final StringRequest StringReq = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/Member/MemberForum",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("Response:-", "" + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            // Only the first row's Response field decides whether rows are read;
                            // an empty Table makes getJSONObject(0) throw, which falls into the
                            // catch below and shows the error text and a toast.
                            JSONObject MObject = jsonArray.getJSONObject(0);
                            String Response = MObject.getString("Response");

                            if (Response.equalsIgnoreCase("Available")) {
                                // Cleared before filling so that a repeated reply replaces the
                                // rows instead of appending to them.
                                MFParList.clear();
                                // rowNo cycles 0,1,2,3,0,… and is used only to pick the title
                                // colour in getView; six rows get 0,1,2,3,0,1.
                                int rowNo = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject_loop = jsonArray.getJSONObject(i);
                                    // Every row must carry all eight keys read here, because
                                    // getString throws on a missing key, and a single bad row
                                    // sends the whole reply to the catch, which hides the list.
                                    String Title = jsonObject_loop.getString("Title");
                                    String Message = jsonObject_loop.getString("Message");
                                    String Source = jsonObject_loop.getString("Source");
                                    String Approved = jsonObject_loop.getString("IsApproved");
                                    String D = jsonObject_loop.getString("MessageDate");
                                    String T = jsonObject_loop.getString("MesageTime");
                                    String Photo = jsonObject_loop.getString("Photo");
                                    String ForumAttachment = jsonObject_loop.getString("ForumAttachment");
                                    MFParList.add(new MFParameter(rowNo, Title, Message, Source, Approved, D, T, Photo, ForumAttachment));
                                    rowNo = rowNo + 1;
                                    if (rowNo > 3) {
                                        rowNo = 0;
                                    }
                                }

                                // List View if list is empty
                                if (MFParList.isEmpty()) {
                                    txtErrMsg.setVisibility(View.VISIBLE);
                                    postForumListview.setVisibility(View.GONE);
                                } else {
                                    txtErrMsg.setVisibility(View.GONE);
                                    postForumListview.setVisibility(View.VISIBLE);
                                    // Code to click on particular list view
                                    adapter = new MembrFrmAdapter(getActivity(), MFParList);
                                    // A new adapter is built on each successful reply, wrapping
                                    // the same MFParList instance.
                                    postForumListview.setAdapter(adapter);
                                    postForumListview.setOnItemClickListener
                                            (new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // position indexes MFParList directly because the
                                                    // adapter shows that list in the same order with no
                                                    // header rows.
                                                    Intent i = new Intent(getActivity(), MembrForm_Details.class);
                                                    i.putExtra("MessageDetails", MFParList.get(position));
                                                    startActivity(i);
                                                }
                                            });
                                }
                            } else {
                                postForumListview.setVisibility(View.GONE);
                                txtErrMsg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse failures of any kind end here: the list is hidden, the
                            // empty-state text is shown and a short toast appears.
                            postForumListview.setVisibility(View.GONE);
                            txtErrMsg.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), "Something Went Wrong.!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Response:-", "Error: " + error.getMessage());

                        // Exception Connection Dialog box
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // Network or server errors open a dialog that cannot be cancelled,
                        // offering only Retry, which sends the request again, or Close, which ends
                        // the process.
                        builder.setMessage(Util.ErrorResonseMsg);
                        builder.setTitle("Error Message");
                        builder.setIcon(R.drawable.error);
                        builder.setCancelable(false);
                        builder.setPositiveButton("Retry",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                        getPostForums();
                                    }
                                });
                        builder.setNegativeButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                        System.exit(0);
                                    }
                                });
                        builder.create().
                                show();
                    }
                }) {
            // Declares the body as form-encoded, matching how the getParams map is sent.
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }

            @Override
            protected Map<String, String> getParams() {
                // Command names the request; Title, Message and MessageID are sent empty for this
                // fetch, and CredentialID comes from preferences, or null if it was never stored.
                Map<String, String> params = new HashMap<>();
                params.put("Command", "GetSentForumMessages");
                params.put("Title", "");
                params.put("Message", "");
                params.put("MessageID", "");
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));

                Log.v("Request_Par", String.valueOf(params));
                return params;
            }
        };
        // "PostedForum" is the tag that onDestroyView cancels, so the two strings must stay equal.
        AppController.getInstance().addToRequestQueue(StringReq, "PostedForum");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hiding the shared edit icon and dropping its listener keeps later screens from showing a
        // stale PostForum action.
        Util.img_Edit.setVisibility(View.GONE);
        Util.img_Edit.setOnClickListener(null);
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("PostedForum");
    }

    /**
     * Binds each MFParameter to a row with title, message, date, time, approval text, profile
     * photo and an attachment marker; it reads the list it is given and never changes it.
     */
    public class MembrFrmAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<MFParameter> parameterList;
        private SimpleDateFormat dateFormat;
        private Date dateTime;
        /**
         * One holder field is reused across getView calls and refers to the row bound by the
         * current call.
         */
        ViewHolder holder;

        public MembrFrmAdapter(Context context, ArrayList<MFParameter> parameterList) {
            this.context = context;
            this.parameterList = parameterList;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Together with getItemViewType, this gives each position its own view type, so ListView
         * passes getView a recycled view only from the same position; the minimum of 1 covers an
         * empty list, because the view type count must be at least one.
         */
        @Override
        public int getViewTypeCount() {
            if (parameterList.size() < 1) {
                return 1;
            } else {
                return parameterList.size();
            }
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

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {


            // A new row looks up its views and loads its fonts from assets; if one font fails to
            // load, the error is printed and the remaining font assignments are skipped.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.membr_frm_new_row_lay, null);

                holder.lay_attach = (LinearLayout) view.findViewById(R.id.lay_attach);
                holder.imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
                holder.txtDate = (TextView) view.findViewById(R.id.txtDate);
                holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
                holder.titletxt = (TextView) view.findViewById(R.id.txtTitle);
                holder.dectxt = (TextView) view.findViewById(R.id.txtDescrip);
                holder.txtName = (TextView) view.findViewById(R.id.txtName);

                try {
                    Typeface typeRB = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
                    holder.titletxt.setTypeface(typeRB);

                    Typeface typeRM = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
                    holder.dectxt.setTypeface(typeRM);

                    Typeface typeRI = Typeface.createFromAsset(context.getAssets(), "Roboto-Italic.ttf");
                    holder.txtDate.setTypeface(typeRI);
                    holder.txtTime.setTypeface(typeRI);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A recycled row carries the holder stored by setTag at the end of an earlier
                // getView call.
                holder = (ViewHolder) view.getTag();
            }

            // Newlines become <br> before Html.fromHtml, because HTML parsing would otherwise
            // collapse them into spaces.
            Spanned titleText = Html.fromHtml(parameterList.get(i).getTitle().replace("\n", "<br>"));
            holder.titletxt.setText(titleText);

            Spanned detailsText = Html.fromHtml(parameterList.get(i).getMessage().replace("\n", "<br>"));
            holder.dectxt.setText(detailsText);
            holder.txtTime.setText(parameterList.get(i).getMesageTime());
            holder.txtDate.setText(parameterList.get(i).getMessageDate());

            // Only the text "true", in any letter case, counts as approved; every other value
            // shows "Not Approved".
            if (parameterList.get(i).getIsApproved().equalsIgnoreCase("true")) {
                holder.txtName.setText("Approved");
            } else {
                holder.txtName.setText("Not Approved");
            }

            try {
                // The default profile icon shows while the photo loads and when loading fails, and
                // the catch sets it directly if Picasso throws on the path.
                Picasso.with(getActivity()).load("" + parameterList.get(i).getPhoto())
                        .placeholder(R.drawable.user_profile_icon)
                        .error(R.drawable.user_profile_icon)
                        .into(holder.imgProfile);
            } catch (Exception e) {
                holder.imgProfile.setImageResource(R.drawable.user_profile_icon);
                e.printStackTrace();
            }

            // The attachment marker shows only for a non-empty value that is not the literal text
            // "null".
            if (parameterList.get(i).getForumAttachment() != null && !parameterList.get(i).getForumAttachment().isEmpty() && !parameterList.get(i).getForumAttachment().equalsIgnoreCase("null")) {
                holder.lay_attach.setVisibility(View.VISIBLE);
            } else {
                holder.lay_attach.setVisibility(View.GONE);
            }

            // rowNo 0 to 3 picks one of four title colours, repeating every four rows; any other
            // value leaves the colour already on the view.
            if (parameterList.get(i).getRowNo() == 0) {
                holder.titletxt.setTextColor(context.getResources().getColor(R.color.Bg_12));
            } else if (parameterList.get(i).getRowNo() == 1) {
                holder.titletxt.setTextColor(context.getResources().getColor(R.color.Bg_22));
            } else if (parameterList.get(i).getRowNo() == 2) {
                holder.titletxt.setTextColor(context.getResources().getColor(R.color.Bg_32));
            } else if (parameterList.get(i).getRowNo() == 3) {
                holder.titletxt.setTextColor(context.getResources().getColor(R.color.Bg_42));
            }

            // Tagging after binding lets a later call for this position get the holder back from
            // the recycled view.
            view.setTag(holder);
            return view;
        }

        class ViewHolder {
            private TextView dectxt, titletxt, txtDate, txtTime, txtName;
            private ImageView imgProfile;
            private LinearLayout lay_attach;
        }
    }
}
