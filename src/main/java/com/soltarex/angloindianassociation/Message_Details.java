/*
 * Displays one message handed over in the launching Intent as a serialized MsgsParameter: its
 * title and body, colours picked by the row number, the created time reformatted into date and
 * time, and an optional attachment shown in a WebView with a tap-to-download area. onCreate calls
 * init first, which builds the error dialog, samples connectivity, binds the views and reads the
 * extra. setData runs only when the device was online at that moment and the extra was present.
 * When the message has no read time yet, setData posts a READON command through the shared Volley
 * queue and records the outcome in the static Message.readStatusUpdated flag. DownloadImg copies
 * the attachment at the url field, which setWebViewData fills, into an AIP folder on external
 * storage.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message_Details extends AppCompatActivity {
    TextView txtTitle, txtMsg, txtTitleBg, txtMsgBg, txtDateDetail, txtTimeDetail;
    /**
     * Message read from the "MessageDetails" extra in init; stays null when that extra is absent,
     * and then onCreate shows nothing.
     */
    private MsgsParameter parameter;
    LinearLayout lay_Title_Bg, lay_Msg_Bg, downloadLay;
    TextView toolbar_title;
    boolean connected;
    /**
     * Sampled once in init and never refreshed, so a connection lost or gained later does not
     * change what onCreate did.
     */
    boolean connectivitystate;
    WebView webView;
    CheckInternet checkinternet;
    ConnectivityManager connectivitymanager;
    private SharedPreferences sharedPreferences;
    /**
     * Built in init and shown only when the device is offline at start; its OK button ends the
     * activity and the process.
     */
    private AlertDialog alt_Dialog;
    /**
     * Attachment address, set in setWebViewData before the download listener is attached;
     * DownloadImg reads it on a background thread.
     */
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membr_form__details);

        // init must run first because it sets connectivitystate, alt_Dialog and parameter; its
        // catch swallows any failure, so a field set after the failing step stays null.
        init();
        if (connectivitystate) {

            if (parameter != null) {
                setData();

            }

        }
        else
        {
            // Offline path: the message is not loaded at all, and closing this dialog exits the
            // app.
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }


    }

    private void init() {
        try {

            alt_Dialog = new AlertDialog.Builder(Message_Details.this).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);

            // The OK button finishes this activity and then calls System.exit(0), which ends the
            // whole process rather than returning to the previous screen.
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    Message_Details.this.finish();
                    System.exit(0);

                }
            });

            checkinternet = new CheckInternet(getApplicationContext());
            connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Connectivity is checked once here; onCreate branches on this single sample.
            connectivitystate = checkinternet.isConnected(connectivitymanager);

            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar_title = (TextView) toolbar.findViewById(R.id.hw_titleTxt);
            toolbar_title.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf"));
            toolbar_title.setText("Message  Details");

            ImageView img_home = (ImageView) toolbar.findViewById(R.id.imgBack);
            img_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // getSerializableExtra returns null when the key is missing, which leaves parameter
            // null so setData is skipped.
            if (getIntent() != null)
                parameter = (MsgsParameter) getIntent().getSerializableExtra("MessageDetails");

            lay_Title_Bg = (LinearLayout) findViewById(R.id.lay_Title_Bg);
            lay_Msg_Bg = (LinearLayout) findViewById(R.id.lay_Msg_Bg);
            downloadLay = (LinearLayout) findViewById(R.id.downloadLay);
            webView = (WebView) findViewById(R.id.webView1);

            txtMsgBg = (TextView) findViewById(R.id.txtMsgBg);
            txtMsg = (TextView) findViewById(R.id.txtMsg);
            txtDateDetail = (TextView) findViewById(R.id.txtDateDetail);
            txtTimeDetail = (TextView) findViewById(R.id.txtTimeDetail);
            txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtTitleBg = (TextView) findViewById(R.id.txtTitleBg);

            txtMsg.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf"));
            txtMsgBg.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf"));
            txtTitleBg.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf"));
            txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf"));
            txtDateDetail.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
            txtTimeDetail.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate; without a stored
        // device id the user is sent back to SplashScreen and this screen closes.
        if(Util.MobileIMEI==null||Util.MobileIMEI.isEmpty())
        {
            this.startActivity(new Intent(this, SplashScreen.class));
            this.finish();
        }
    }

    private void setData() {
        try {
            txtTitle.setText(parameter.getTitle());
            txtMsg.setText(parameter.getMessage());

            // Row numbers 0 to 3 each pick one colour pair, a background for both layouts and a
            // title text colour; any other value keeps the colours from the layout.
            if (parameter.getRowNo() == 0) {
                lay_Title_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_11));
                lay_Msg_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_11));
                txtTitle.setTextColor(getResources().getColor(R.color.Bg_12));

            } else if (parameter.getRowNo() == 1) {
                lay_Title_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_21));
                lay_Msg_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_21));
                txtTitle.setTextColor(getResources().getColor(R.color.Bg_22));

            } else if (parameter.getRowNo() == 2) {
                lay_Title_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_31));
                lay_Msg_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_31));
                txtTitle.setTextColor(getResources().getColor(R.color.Bg_32));
            } else if (parameter.getRowNo() == 3) {
                lay_Title_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_41));
                lay_Msg_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_41));
                txtTitle.setTextColor(getResources().getColor(R.color.Bg_42));
            }
            // An attachment counts as absent when it is null, empty or the literal text "null" in
            // any case, which is how a JSON null can arrive as a string.
            if (parameter.getAttachment() != null && !parameter.getAttachment().isEmpty() && !parameter.getAttachment().equalsIgnoreCase("null")) {
                downloadLay.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                setWebViewData();
            } else {
                downloadLay.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
            try {

                // SimpleDateFormat.parse reads from the start and ignores any text after the
                // minutes, so a value with seconds still parses; a missing or malformed value
                // throws, is caught, and leaves the date and time views with their layout text.
                SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date dateObj = curFormater.parse(parameter.getCreatedOn());
                Calendar calender =Calendar.getInstance();
                calender.setTime(dateObj);

                SimpleDateFormat postFormater = new SimpleDateFormat("dd-MMM-yyyy");
                String newDateStr = postFormater.format(dateObj);
                // Converts the 24-hour time to a 12-hour one, for example 14:05 becomes 02:05 PM;
                // the month abbreviation and AM/PM marker follow the default locale.
                SimpleDateFormat postFormater1 = new SimpleDateFormat("hh:mm a");
                String TimeStr = postFormater1.format(dateObj);

                txtTimeDetail.setText("" + TimeStr);
                txtDateDetail.setText("" + newDateStr);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // A message that already has a read time needs no server call, so the flag is cleared;
            // otherwise ReadOn marks it read and sets the flag from the reply.
            if (parameter.getReadOn() != null && !parameter.getReadOn().isEmpty() && !parameter.getReadOn().equalsIgnoreCase("null"))
            {
                Message.readStatusUpdated=false;
            }
            else
            {
                ReadOn();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setData calls this only after checking that the attachment is non-empty, so
     * parameter.getAttachment() is not null here.
     */
    private void setWebViewData() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        String fontPath = "courgetteregular.ttf";
        webView.getSettings().setStandardFontFamily(fontPath);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());

        // Every link followed inside the page loads in this same WebView, and returning true stops
        // the system from opening another app for it.
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urls) {
                view.loadUrl(urls);
                return true;
            }
        });

        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setAllowContentAccess(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);


        // Images are shown directly; other documents go through the Google Docs viewer
        if (parameter.getAttachment().contains(".jpg") || parameter.getAttachment().contains(".JPG") || parameter.getAttachment().contains(".jpeg") || parameter.getAttachment().contains(".JPEG") ||

            parameter.getAttachment().contains(".bmp") || parameter.getAttachment().contains(".BMP") || parameter.getAttachment().contains(".png") || parameter.getAttachment().contains(".PNG") ||

            parameter.getAttachment().contains(".gif") || parameter.getAttachment().contains(".GIF") || parameter.getAttachment().contains(".jpe") || parameter.getAttachment().contains(".JPE") ||

            parameter.getAttachment().contains(".dib") || parameter.getAttachment().contains(".DIB") || parameter.getAttachment().contains(".jfif") || parameter.getAttachment().contains(".JFIF") ||
            parameter.getAttachment().contains(".tif") || parameter.getAttachment().contains(".TIF") || parameter.getAttachment().contains(".tiff") || parameter.getAttachment().contains(".TIFF") ||

            parameter.getAttachment().contains(".GIF") || parameter.getAttachment().contains(".gif"))
        {
            // Reached when the address contains one of the listed extensions anywhere, so a query
            // such as "a.jpg?size=1" also matches; only all-lower or all-upper forms match, so
            // ".Jpg" takes the document branch instead.
            downloadLay.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            {
                // Image addresses are loaded as they are, at 100 percent initial scale.
                url = parameter.getAttachment();
                downloadLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Each tap starts a new download task; the task's progress dialog cannot
                        // be cancelled, so it covers the screen until the task ends.
                        new DownloadImg().execute();
                    }
                });

               webView.loadUrl(url);
                webView.setInitialScale(100);

            }

        }
        else
        {
            // Repeats the emptiness test from setData, again treating the literal text "null" as
            // no attachment.
            if (parameter.getAttachment() != null && !parameter.getAttachment().equalsIgnoreCase("null") && !parameter.getAttachment().equalsIgnoreCase(""))
            {
                downloadLay.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                {

                    url = parameter.getAttachment();
                    downloadLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DownloadImg().execute();
                        }
                    });
                    Log.e("Doc_url",""+url);
                    // The address is encoded, so its own query and special characters stay in it.
                    webView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
                    webView.setInitialScale(100);
                }

            }
            else
            {
                downloadLay.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }

        }

    }
    /**
     * Background download of the attachment. The progress dialog is created with the outer
     * activity when the task object is built. filename is set in doInBackground and read in
     * onPostExecute.
     */
    public class DownloadImg extends AsyncTask<Void, Void, String>
    {
        ProgressDialog pd = new ProgressDialog(Message_Details.this);
        File filename;

        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Downloading File..");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing())
                pd.dismiss();
            // doInBackground returns only "success" or "failed", so one of the two branches always
            // runs.
            if (result.equalsIgnoreCase("success")) {
                Toast.makeText(Message_Details.this, "File is Saved in  "+filename.getAbsolutePath(), Toast.LENGTH_LONG).show();
                // Asks the media scanner to index the new file so other apps can list it; the
                // callback only logs the path.
                MediaScannerConnection.scanFile(Message_Details.this, new String[]{this.filename.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri)
                    {
                        Log.v("finished scanning", DownloadImg.this.filename.getAbsolutePath());
                    }
                });

            } else if (result.equalsIgnoreCase("failed")) {
                Toast.makeText(Message_Details.this, "Downloading failed...Please try again.!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                String[] splited = url.split("/");
                String filenames = splited[splited.length - 1];
                Log.e("Download_Doc", "" + filenames);

                URL myFileUrl = new URL(url);
                InputStream mInputStream = myFileUrl.openStream();

                DataInputStream stream = new DataInputStream(mInputStream);

                byte[] buffer = new byte[1024];
                int length;

                // mkdir creates only the AIP folder itself, not missing parents, and its result is
                // not checked; a failure shows up later when the file is opened.
                filename = new File(Environment.getExternalStorageDirectory() + "/AIP");
                if (!filename.exists()) {
                    filename.mkdir();
                }

                // FileOutputStream truncates an existing file, so a file with the same name from
                // an earlier download is overwritten.
                filename = new File(Environment.getExternalStorageDirectory() + "/AIP/" + filenames);
                if (!filename.exists()) {
                    filename.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(filename);
                try {
                    // Copies up to 1024 bytes per read until read returns -1 at the end of the
                    // stream.
                    while ((length = stream.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);

                    }
                } catch (Exception e) {
                    // A download cut off midway leaves no partial file under the final name.
                    filename.delete();
                    throw e;
                } finally {
                    // Both streams are closed whether the copy succeeds or fails; a rethrown error
                    // reaches the outer catch, which returns "failed".
                    fos.close();
                    stream.close();
                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return "failed";
            }
        }

        /**
         * Scales the bitmap so its longer side equals maxImageSize, keeping the aspect ratio: 2000
         * by 1000 with a maximum of 500 gives a ratio of 0.25 and a 500 by 250 result; a smaller
         * image is enlarged, since the ratio can exceed 1.
         */
        private Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                 boolean filter) {
            float ratio = Math.min(
                    maxImageSize / realImage.getWidth(),
                    maxImageSize / realImage.getHeight());
            int width = Math.round(ratio * realImage.getWidth());
            int height = Math.round(ratio * realImage.getHeight());

            return Bitmap.createScaledBitmap(realImage, width,
                    height, filter);
        }


    }

    /**
     * Posts Command READON with this message's CommunicationUserID as form fields. The reply must
     * be a JSON object whose "Table" array has a first element with a "Response" string. The flag
     * becomes true only when that string equals "Record Is Updated" ignoring case; any other
     * reply, a parse failure or a network error sets it false. Volley delivers these callbacks on
     * the main thread once the request completes.
     */
    private void ReadOn() {

        StringRequest request = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/Communication/CommunicationUpdate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.v("Response:-", "" + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray jsonTableArray = jsonObject.getJSONArray("Table");

                            JSONObject jsonTableData = jsonTableArray.getJSONObject(0);

                            String response1=jsonTableData.getString("Response");

                            if(response1.equalsIgnoreCase("Record Is Updated")) {
                                Message.readStatusUpdated=true;

                            }
                            else
                            {
                                Message.readStatusUpdated=false;
                            }
                        } catch (Exception e) {
                            Message.readStatusUpdated=false;
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message.readStatusUpdated=false;
                        VolleyLog.e("Response:-", "Error: " + error.getMessage());


                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Command", "READON");
                // The int id is turned into its decimal string form, because form parameters must
                // be strings.
                params.put("CommunicationUserID", parameter.getCommunicationUserID() + "");
                Log.v("Request_Par", String.valueOf(params));
                return params;


            }

            @Override
            public String getBodyContentType() {
                // Matches the encoding Volley uses for the map returned by getParams.
                return "application/x-www-form-urlencoded";
            }
        };
        // Adding request to request queue
        AppController.getInstance().

                addToRequestQueue(request,

                        "ReadOn");

    }

}
