/*
 * Shows one forum message and its approved comments, and lets the user post a new comment. The
 * message arrives as a serialized MFParameter in the launching Intent under "MessageDetails".
 * onCreate calls init first, which builds the error dialog, reads connectivity, binds views and
 * loads the parameter and preferences. Only after that, and only when connected with a parameter
 * present, does it queue getForumComments and fill the header with setData. Both network calls
 * POST form fields to the same endpoint and differ in the "Command" value. A successful send
 * clears the field and calls getForumComments again, which rebuilds commentsList and installs a
 * new CommentsAdapter.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembrFrm_Detl extends AppCompatActivity {
    TextView txtDate, txtTime, txtTitle, txtDescrip, toolbar_title, txtErrMsg;
    ImageView imgProfile, imgAttachment, btnSend;
    ListView lstVwComment;
    EditText edtComment;
    /**
     * The message being shown, read from the Intent in init; setData and both requests' parameters
     * read it, so they must run after init has set it.
     */
    private MFParameter parameter;

    /**
     * Renders commentsList rows, and reads the enclosing activity's sharedPreferences to tell the
     * user's own comments from others'.
     */
    public class CommentsAdapter extends BaseAdapter{
        private Context context;
        private ArrayList<MembrFormComntsParameter> parameterList;

        public CommentsAdapter(Context context, ArrayList<MembrFormComntsParameter> parameterList) {
            this.context = context;
            this.parameterList = parameterList;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Gives every position its own view type, for example 5 comments give 5 types, with a
         * floor of 1 for an empty list. Together with getItemViewType returning the position,
         * ListView only hands back a recycled view built earlier for that same row.
         */
        @Override
        public int getViewTypeCount() {
            if (parameterList.size()<1) {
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
        public Object getItem(int position) {
            return parameterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * One holder field is shared by all calls; each getView call reassigns it before use, so
         * it only ever holds the current row's views.
         */
        ViewHolder holder;

        /**
         * Inflates the row layout and looks up its views only when no recycled view is given. The
         * text and background are rebound on every call, so a reused view never keeps another
         * comment's content.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater vi = LayoutInflater.from(context);
                convertView = vi.inflate(R.layout.lay_membrfrm_comment_row, null);

                holder.lay_bg = (LinearLayout) convertView.findViewById(R.id.lay_bg);

                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.txtDte = (TextView) convertView.findViewById(R.id.txtDte);
                holder.txtComment = (TextView) convertView.findViewById(R.id.txtComment);

                // If a font asset fails to load, the error is only logged and the row keeps the
                // default typeface.
                try{
                    holder.txtComment.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                    holder.txtDte.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Italic.ttf"));
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            } else {
                // Works because each call ends by storing the holder as the view's tag, so any
                // recycled view already carries one.
                holder = (ViewHolder)convertView.getTag();
            }

            holder.txtName.setText(parameterList.get(position).getCommentedBy());
            holder.txtDte.setText(parameterList.get(position).getCommentDate());
            // The comment is plain text: its <, > and & are escaped, and newlines become <br>
            // before HTML parsing, because fromHtml folds raw line breaks into spaces and
            // multi-line comments would run together.
            Spanned cmnt = Html.fromHtml(TextUtils.htmlEncode(parameterList.get(position).getComment()).replace("\n", "<br>"));
            holder.txtComment.setText(cmnt);

            // Own comments get a different background
            if (sharedPreferences.getString("CredentialID", null).equalsIgnoreCase(parameterList.get(position).getCredentialID())) {
                holder.lay_bg.setBackgroundColor(context.getResources().getColor(R.color.comm_2));
            } else {
                holder.lay_bg.setBackgroundColor(context.getResources().getColor(R.color.comm_1));
            }

            // Setting the tag after binding also covers the newly inflated case, which is what
            // lets the recycled branch above read it.
            convertView.setTag(holder);

            return convertView;
        }
        class ViewHolder {
            LinearLayout lay_bg;
            private TextView txtName;
            private TextView txtDte;
            private TextView txtComment;
        }
    }

    /**
     * Created once in init and owned by this activity; getForumComments clears and refills it, and
     * the adapter shows the same instance.
     */
    private ArrayList<MembrFormComntsParameter> commentsList;
    /**
     * Set in init, and set again on each send tap. It is not refreshed between those points.
     */
    boolean connectivitystate, connected;
    CheckInternet checkinternet;
    ConnectivityManager connectivitymanager;
    /**
     * Built once in init and reused for every connectivity error with a new message. Its OK button
     * ends the whole process, not just this screen.
     */
    private AlertDialog alt_Dialog;
    private SharedPreferences sharedPreferences;
    /**
     * Extra keys ShowImageActivity reads for the attachment's address and the caption shown with
     * it.
     */
    String VATTACHMENTNAME_KEY = "VAttachmentName";
    String VATTACHMENTURL_KEY = "VAttachmentURL";

    /**
     * Replaced with a new instance on each successful fetch, not updated in place.
     */
    private CommentsAdapter adapter;

    /**
     * Order matters: init must run before anything else, because the fields checked and used below
     * are only assigned there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_frm_detaills_new);
        init();
        // With no connection at start, neither the comments nor the header are loaded, and the
        // dialog's OK exits the app.
        if(connectivitystate){
            if (parameter != null) {
                getForumComments();
                setData();
            }
        }else{
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection state is checked again on each tap.
                connectivitystate = checkinternet.isConnected(connectivitymanager);
                if(connectivitystate) {
                    // Whitespace-only input is rejected here, but sendComment sends the untrimmed
                    // text.
                    if (edtComment.getText().toString().trim().isEmpty()) {
                        Toast.makeText(MembrFrm_Detl.this, "Write your comment first !", Toast.LENGTH_SHORT).show();
                    } else {
                        sendComment();
                    }
                }else{
                    alt_Dialog.setMessage("Internet Connection not Available..");
                    alt_Dialog.show();
                }
            }
        });
    }

    /**
     * Everything runs inside one try block. If a step throws, the steps after it are skipped,
     * their fields stay null, and the error is only logged.
     */
    private void init(){
        try {
            alt_Dialog = new AlertDialog.Builder(MembrFrm_Detl.this).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            // Uses the older setButton form. Tapping OK finishes the activity and then calls
            // System.exit(0), which ends the process.
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    System.exit(0);
                }
            });

            checkinternet = new CheckInternet(MembrFrm_Detl.this.getApplicationContext());
            connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The result depends only on what CheckInternet reports for this ConnectivityManager
            // at this moment.
            connectivitystate = checkinternet.isConnected(connectivitymanager);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar_title = (TextView) toolbar.findViewById(R.id.hw_titleTxt);
            toolbar_title.setTypeface(Typeface.createFromAsset(MembrFrm_Detl.this.getAssets(), "Roboto-Medium.ttf"));
            toolbar_title.setText("Forum "+" "+" Details");

            ImageView img_Back = (ImageView) toolbar.findViewById(R.id.imgBack);

            img_Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // A missing "MessageDetails" extra leaves parameter null, and onCreate then skips
            // loading.
            if (getIntent() != null) {
                parameter = (MFParameter) getIntent().getSerializableExtra("MessageDetails");
            }

            lstVwComment = (ListView) findViewById(R.id.lstVwComment);
            edtComment = (EditText) findViewById(R.id.edtComment);
            imgProfile = (ImageView) findViewById(R.id.imgProfile);
            btnSend = (ImageView) findViewById(R.id.btnSend);
            imgAttachment = (ImageView) findViewById(R.id.imgAttachment);
            txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtDescrip = (TextView) findViewById(R.id.txtDescrip);
            txtDate = (TextView) findViewById(R.id.txtDate);
            txtTime = (TextView) findViewById(R.id.txtTime);
            txtErrMsg = (TextView) findViewById(R.id.txtErrMsg);

            txtDescrip.setTypeface(Typeface.createFromAsset(MembrFrm_Detl.this.getAssets(), "Roboto-Medium.ttf"));
            txtTitle.setTypeface(Typeface.createFromAsset(MembrFrm_Detl.this.getAssets(), "Roboto-Bold.ttf"));
            txtTime.setTypeface(Typeface.createFromAsset(MembrFrm_Detl.this.getAssets(), "Roboto-Italic.ttf"));
            txtDate.setTypeface(Typeface.createFromAsset(MembrFrm_Detl.this.getAssets(), "Roboto-Italic.ttf"));

            commentsList = new ArrayList<>();

            // Assigned last, yet both requests' getParams and the adapter read the "CredentialID"
            // string from it later.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MembrFrm_Detl.this);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs after onCreate and on every return to the screen. When Util.MobileIMEI is null or
     * empty, it opens SplashScreen and closes this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Util.MobileIMEI==null || Util.MobileIMEI.isEmpty()){
            Intent iSplash = new Intent(MembrFrm_Detl.this,SplashScreen.class);
            startActivity(iSplash);
            finish();
        }
    }

    /**
     * Fills the header from parameter: the title and message as HTML, the date and time as plain
     * text, and the profile photo and optional attachment through Picasso. Any failure is logged,
     * and the fields set before it keep their values.
     */
    private void setData() {
        try {
            // Unlike comments, the title and message are not escaped before HTML parsing. Markup
            // in them is rendered, and only newlines are turned into <br>.
            Spanned title = Html.fromHtml(parameter.getTitle().replace("\n", "<br>"));
            txtTitle.setText(title);
            Spanned mssg = Html.fromHtml(parameter.getMessage().replace("\n", "<br>"));
            txtDescrip.setText(mssg);

            txtDate.setText(parameter.getMessageDate());
            txtTime.setText(parameter.getMesageTime());

            // NO_CACHE in both policies makes Picasso fetch the photo from the network on every
            // load and keep it out of the memory cache. The user icon shows while loading and on
            // error.
            try {
                Picasso.with(MembrFrm_Detl.this).load("" + parameter.getPhoto()).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.user_profile_icon).error(R.drawable.user_profile_icon).into(imgProfile);
            } catch (Exception ex) {
                imgProfile.setImageResource(R.drawable.user_profile_icon);
                ex.printStackTrace();
            }

            // An attachment counts as present only if it is non-null, non-empty and not the text
            // "null" in any letter case. Otherwise the image view is hidden.
            if(parameter.getForumAttachment()!=null && !parameter.getForumAttachment().isEmpty() && !parameter.getForumAttachment().equalsIgnoreCase("null")) {
                try {
                    imgAttachment.setVisibility(View.VISIBLE);
                    Picasso.with(MembrFrm_Detl.this).load("" + parameter.getForumAttachment()).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.default_zompic).error(R.drawable.default_zompic).into(imgAttachment);

                    imgAttachment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent toImage = new Intent(MembrFrm_Detl.this, ShowImageActivity.class);
                            toImage.putExtra(VATTACHMENTURL_KEY, ""+parameter.getForumAttachment());
                            toImage.putExtra(VATTACHMENTNAME_KEY, "Forum Details");
                            startActivity(toImage);
                        }
                    });

                } catch (Exception ex) {
                    imgAttachment.setImageResource(R.drawable.default_zompic);
                    ex.printStackTrace();
                }
            }else {
                imgAttachment.setVisibility(View.GONE);
            }

            // Row numbers 0 to 3 pick a title colour. Any other value leaves the layout's default
            // colour.
            if (parameter.getRowNo()==0) {
                txtTitle.setTextColor(getResources().getColor(R.color.Bg_12));
            }
            else if (parameter.getRowNo()==1) {
                txtTitle.setTextColor(getResources().getColor(R.color.Bg_22));
            }
            else if (parameter.getRowNo()==2) {
                txtTitle.setTextColor(getResources().getColor(R.color.Bg_32));
            }
            else if (parameter.getRowNo()==3) {
                txtTitle.setTextColor(getResources().getColor(R.color.Bg_42));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the comments of parameter's message and shows the approved ones. It also
     * sets the static ViewMemberForum.readCountUpdated flag from the outcome. Each error path
     * hides the list, shows txtErrMsg and clears the flag.
     */
    private void getForumComments(){
        final StringRequest strRequest = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL+"/Member/MemberForumComments", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("Response:-", "" + response);
                try {
                    JSONObject jsonObjct = new JSONObject(response);
                    JSONArray table = jsonObjct.getJSONArray("Table");
                    JSONObject jsonObject = table.getJSONObject(0);
                    String Rspns = jsonObject.getString("Response");
                    // The first row's "Response" acts as a status. Only "Available", in any letter
                    // case, leads to parsing the rows.
                    if(Rspns.equalsIgnoreCase("Available")) {
                        // Every row of the same "Table", including the first, is read as a
                        // comment. If any row lacks one of the seven keys, getString throws and
                        // the catch below hides the whole list.
                        JSONArray dtaArry = jsonObjct.getJSONArray("Table");
                        JSONObject cntntQuar;
                        commentsList.clear();

                        for (int losQ = 0; losQ < dtaArry.length(); losQ++) {
                            cntntQuar = dtaArry.getJSONObject(losQ);
                            MembrFormComntsParameter parameter;

                                String CommentID = cntntQuar.getString("CommentID");
                                String Comment = cntntQuar.getString("Comment");
                                String IsApproved = cntntQuar.getString("IsApproved");
                                String CommentDate = cntntQuar.getString("CommentDate");
                                String CommentTime = cntntQuar.getString("CommentTime");
                                String CommentedBy = cntntQuar.getString("CommentedBy");
                                String CredentialID = cntntQuar.getString("CredentialID");

                                // Only rows whose IsApproved text equals "true" in any letter case
                                // are kept. For example, 3 rows with 2 approved give a list of 2.
                                if (IsApproved.equalsIgnoreCase("true")) {

                                        parameter = new MembrFormComntsParameter(CommentID, Comment, IsApproved, CommentDate, CommentTime, CommentedBy, CredentialID);
                                         commentsList.add(parameter);

                                }
                        }

                        // When rows arrived but none were approved, the empty-message view is
                        // shown, just as when nothing was available.
                        if (commentsList.isEmpty()) {
                            txtErrMsg.setVisibility(View.VISIBLE);
                            lstVwComment.setVisibility(View.GONE);
                            ViewMemberForum.readCountUpdated = false;
                        } else {
                            txtErrMsg.setVisibility(View.GONE);
                            lstVwComment.setVisibility(View.VISIBLE);

                            // This parameter is the activity's MFParameter field, because the
                            // loop's local of the same name ended with the loop. The flag is set
                            // only if the message reported a non-zero comment count.
                            if (parameter.getCommentCount() != 0) {
                                ViewMemberForum.readCountUpdated = true;
                            }

                            // A new adapter is made on each successful fetch. For example, after a
                            // send, the list is rebuilt from the refreshed commentsList.
                            adapter = new CommentsAdapter(MembrFrm_Detl.this, commentsList);
                            lstVwComment.setAdapter(adapter);
                        }
                    } else {
                        lstVwComment.setVisibility(View.GONE);
                        txtErrMsg.setVisibility(View.VISIBLE);
                        ViewMemberForum.readCountUpdated = false;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    lstVwComment.setVisibility(View.GONE);
                    txtErrMsg.setVisibility(View.VISIBLE);
                    ViewMemberForum.readCountUpdated = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
                lstVwComment.setVisibility(View.GONE);
                txtErrMsg.setVisibility(View.VISIBLE);
                ViewMemberForum.readCountUpdated = false;
            }
        }) {
            // Volley calls this when it builds the request body, form-encoded as declared below.
            // Comment is sent empty because this command only reads.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Command" ,"GetForumMessagesComments");
                params.put("Comment" ,"");
                params.put("MessageID" ,parameter.getMessageID());
                params.put("CredentialID" ,sharedPreferences.getString("CredentialID", null));

                Log.v("Request_Par", String.valueOf(params));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        // The "ForumComments" tag groups this request in the shared queue held by AppController.
        AppController.getInstance().addToRequestQueue(strRequest, "ForumComments");
    }

    /**
     * Posts the comment typed in edtComment for this message. Only the server's exact success
     * text, in any letter case, clears the field and reloads the list.
     */
    private void sendComment() {
        // Read now, on the tap, not when Volley builds the body on its own thread.
        final String comment = edtComment.getText().toString();
        final StringRequest strRequest = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL+"/Member/MemberForumComments", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("Response:-", "" + response);
                try {
                    JSONObject jsonObjct = new JSONObject(response);
                    JSONArray table = jsonObjct.getJSONArray("Table");
                    JSONObject jsonObject = table.getJSONObject(0);
                    String rspnc = jsonObject.getString("Response");

                    // Clearing the field and refetching both happen on Volley's response callback,
                    // after the server has confirmed the comment.
                    if(rspnc.equalsIgnoreCase("Comment Sent Successfully")) {
                        edtComment.getText().clear();
                        getForumComments();
                    } else {
                        // Any other status text from the server is shown to the user as is.
                        Toast.makeText(MembrFrm_Detl.this, ""+rspnc, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(MembrFrm_Detl.this, "Please try again !", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
                Toast.makeText(MembrFrm_Detl.this, "Please try again !", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Command" ,"SendForumMessageComment");
                // The raw field text as it was on the tap is sent, newlines included. They are
                // turned into <br> only when displayed.
                params.put("Comment" ,comment);
                params.put("MessageID" ,parameter.getMessageID());
                params.put("CredentialID" ,sharedPreferences.getString("CredentialID", null));

                Log.v("Request_Par", String.valueOf(params));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        // Queued under its own "SendComments" tag, separate from the fetch. A later fetch starts
        // only from this request's success callback.
        AppController.getInstance().addToRequestQueue(strRequest, "SendComments");
    }
}
