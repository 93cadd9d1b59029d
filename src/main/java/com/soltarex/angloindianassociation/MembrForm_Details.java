/*
 * Shows one forum message passed in through the launching Intent and lets the user view and save
 * its attachment. onCreate runs init, which wires up the views and reads the network state once,
 * and then calls setData only when a connection was found and a message arrived. setData fills in
 * the text and colours and, if there is an attachment, hands off to setWebViewData. That method
 * shows images directly in the WebView and other files through the Google Docs viewer. The
 * download button runs DownloadImg, which copies the file named by the shared url field to
 * external storage off the UI thread.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.Html;
import android.text.Spanned;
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

import com.anuja.chkinternet.CheckInternet;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class MembrForm_Details extends AppCompatActivity {

    CheckInternet checkinternet;
    ConnectivityManager connectivitymanager;
    TextView toolbar_title,txtTitle,txtMsg,txtDateDetail,txtTimeDetail,txtMsgBg,txtTitleBg;
    WebView webView;
    private SharedPreferences sharedPreferences;
    /**
     * connectivitystate is set once in init and decides in onCreate whether the message is shown
     * at all.
     */
    boolean connectivitystate,connected;
    private AlertDialog alt_Dialog;
    /**
     * Holds the message read from the Intent extra "MessageDetails"; setData and setWebViewData
     * both read from it.
     */
    private MFParameter parameter;
    /**
     * Set by setWebViewData before the download listener is attached, and read by
     * DownloadImg.doInBackground, so a download always uses the attachment currently shown.
     */
    String url;
    LinearLayout lay_Msg_Bg,lay_Title_Bg,downloadLay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membr_form__details);

        init();
        // Without a connection the message is never filled in, even when one was passed. The error
        // dialog's OK button then closes the activity and ends the process.
        if (connectivitystate)
        {
            // When connected but no message was passed, the screen stays with the layout's default
            // contents and no error is shown.
            if(parameter != null)
                setData();
        }
        else
        {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }
    }



    /**
     * Runs before anything else reads the views or the network state. Its try block means an
     * exception partway through leaves any later views and fields unassigned.
     */
    private void init()
    {
        try
        {
            // The dialog is built here but only shown by onCreate. Not cancellable by an outside
            // touch, so the OK button, which finishes and exits, is the way out.
            alt_Dialog = new AlertDialog.Builder(this).create();
            alt_Dialog.setCanceledOnTouchOutside(false);

            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                    System.exit(0);
                }
            });
            checkinternet = new CheckInternet(getApplicationContext());

            connectivitymanager = (ConnectivityManager) getSystemService(MembrForm_Details.this.CONNECTIVITY_SERVICE);
            // Evaluated once at creation, so losing or regaining the network later does not change
            // what this screen shows.
            connectivitystate = checkinternet.isConnected(connectivitymanager);

            Toolbar toolbar= (Toolbar)findViewById(R.id.toolbar);
            toolbar_title=(TextView)toolbar.findViewById(R.id.hw_titleTxt);
            toolbar_title.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Medium.ttf"));
            toolbar_title.setText("Forum  Details");

            ImageView imgBack=(ImageView) toolbar.findViewById(R.id.imgBack);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            /**Hide status bar**/
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

            /**Get intent from previous activity*/

            if (getIntent() != null) {
                // Yields null if the extra is missing; onCreate checks for that before setData.
                parameter = (MFParameter) getIntent().getSerializableExtra("MessageDetails");
            }
            lay_Title_Bg=(LinearLayout)findViewById(R.id.lay_Title_Bg);
            lay_Msg_Bg=(LinearLayout)findViewById(R.id.lay_Msg_Bg);
            downloadLay=(LinearLayout)findViewById(R.id.downloadLay);

            webView=(WebView) findViewById(R.id.webView1);

            txtMsgBg=(TextView)findViewById(R.id.txtMsgBg);
            txtMsg=(TextView)findViewById(R.id.txtMsg);
            txtDateDetail=(TextView)findViewById(R.id.txtDateDetail);
            txtTimeDetail=(TextView)findViewById(R.id.txtTimeDetail);
            txtTitle=(TextView)findViewById(R.id.txtTitle);
            txtTitleBg=(TextView)findViewById(R.id.txtTitleBg);

            txtMsg.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Medium.ttf"));
            txtMsgBg.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf"));
            txtTitleBg.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf"));
            txtTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf"));
            txtDateDetail.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf"));
            txtTimeDetail.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf"));

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        catch (Exception e)  {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Runs after onCreate on every launch and on each return to this screen. Any time
     * Util.MobileIMEI is null or empty, the user is sent to SplashScreen and this activity is
     * finished.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(Util.MobileIMEI == null ||  Util.MobileIMEI.isEmpty())
        {
            /*** You are not authorised user. Kindly go to Splash Activity***/
            Intent intent = new Intent(this, SplashScreen.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Needs a non-null parameter, which onCreate guarantees. Any exception, for example from a
     * null title or message, is caught and printed, leaving the remaining views unset.
     */
    private void setData() {

        try
        {
            /***Set Title and Message from the intent**/
            String titleHtml = parameter.getTitle().replace("\n", "<br>");
            // Html.fromHtml collapses raw newlines, so each "\n" becomes "<br>" first to keep line
            // breaks. For example "Hi\nAll" displays on two lines.
            Spanned result = Html.fromHtml(titleHtml);
            txtTitle.setText(result);

            String messageHtml = parameter.getMessage().replace("\n", "<br>");
            Spanned messageText = Html.fromHtml(messageHtml);
            txtMsg.setText(messageText);


            txtDateDetail.setText(parameter.getMessageDate());
            txtTimeDetail.setText(parameter.getMesageTime());

            // Row numbers 0 to 3 each pick a matching pair of background and title colours. Any
            // other row number leaves the layout's default colours.
            if(parameter.getRowNo() == 0){
                lay_Title_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_11));
                lay_Msg_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_11));
                txtTitle.setTextColor(getResources().getColor(R.color.Bg_12));
            }
            else if(parameter.getRowNo() == 1){
                lay_Title_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_21));
                lay_Msg_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_21));
                txtTitle.setTextColor(getResources().getColor(R.color.Bg_22));
            }
            else if(parameter.getRowNo() == 2){
                lay_Title_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_31));
                lay_Msg_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_31));
                txtTitle.setTextColor(getResources().getColor(R.color.Bg_32));
            }
            else if(parameter.getRowNo() == 3){
                lay_Title_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_41));
                lay_Msg_Bg.setBackgroundColor(getResources().getColor(R.color.Bg_41));
                txtTitle.setTextColor(getResources().getColor(R.color.Bg_42));
            }



            /** Show web view if an attachment came from server else hide*/
            if(parameter.getForumAttachment() != null && !parameter.getForumAttachment().isEmpty() && !parameter.getForumAttachment().equalsIgnoreCase("null"))
            {
                // An attachment counts as present only if it is non-null, non-empty and not the
                // text "null" in any case. Otherwise both the download bar and the WebView are
                // hidden.
                downloadLay.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);

                setWebViewData();
            }
            else
            {
                downloadLay.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
                

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*---------- Define WebView and set data intent from previous activity--*/
    private void setWebViewData() {

        // JavaScript, DOM storage and pop-up windows are switched on, and the Docs viewer branch
        // below loads an embedded viewer page. Wide viewport and built-in zoom controls let the
        // user zoom into the page.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webView.getSettings().setStandardFontFamily("courgetteregular.ttf");
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Returning true after loading the link in this same view keeps every followed link inside
        // the WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setAllowContentAccess(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        // Matching uses contains, so the extension can appear anywhere in the URL, and only
        // all-lower or all-upper case is caught. "photo.jpg?x=1" matches, while "photo.Jpg" falls
        // through to the Docs viewer branch.
        if(parameter.getForumAttachment().contains(".jpg") || parameter.getForumAttachment().contains(".JPG")
                || parameter.getForumAttachment().contains(".jpeg") || parameter.getForumAttachment().contains(".JPEG")
                || parameter.getForumAttachment().contains(".bmp") || parameter.getForumAttachment().contains(".BMP")
                || parameter.getForumAttachment().contains(".png") || parameter.getForumAttachment().contains(".PNG")
                || parameter.getForumAttachment().contains(".gif") || parameter.getForumAttachment().contains(".GIF")
                || parameter.getForumAttachment().contains(".jpe") || parameter.getForumAttachment().contains(".JPE")
                || parameter.getForumAttachment().contains(".dib") || parameter.getForumAttachment().contains(".DIB")
                || parameter.getForumAttachment().contains(".jfif") || parameter.getForumAttachment().contains(".JFIF")
                || parameter.getForumAttachment().contains(".tif") || parameter.getForumAttachment().contains(".TIF")
                || parameter.getForumAttachment().contains(".tiff") || parameter.getForumAttachment().contains(".TIFF")
                || parameter.getForumAttachment().contains(".GIF") || parameter.getForumAttachment().contains(".gif"))
        {
            downloadLay.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            // Stored in the field so DownloadImg, started later from the click listener, reads the
            // same address.
            url = parameter.getForumAttachment();
            downloadLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    new DownloadImg().execute();
                }
            });
            // Images are loaded straight from their URL, and setInitialScale(100) shows them at
            // 100 percent.
            webView.loadUrl(url);
            webView.setInitialScale(100);
        }
        else
        {

            if(parameter.getForumAttachment() != null && !parameter.getForumAttachment().equalsIgnoreCase("null") && !parameter.getForumAttachment().equalsIgnoreCase(""))
            {
                downloadLay.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);

                /**Load document from server and show in web view using Google Docs viewer**/
                url = parameter.getForumAttachment();
                downloadLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        new DownloadImg().execute();
                    }
                });
                Log.e("Doc_url",""+url);
                // Uri.encode escapes the attachment address so it can travel as the url query
                // parameter of the viewer page without breaking it.
                webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
                webView.setInitialScale(100);
            }
            else
            {
                downloadLay.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }

        }
    }

    /*******Download the attachment from server to external storage*****/
    public class DownloadImg extends AsyncTask<Void, Void, String> {
        /**
         * Assigned in doInBackground, first to the folder and then to the target file.
         * onPostExecute reads it only on "success", when it has been set.
         */
        File filename;
        /**
         * Created when the task object is made, which happens in the click listener on the UI
         * thread, so the dialog is tied to this activity.
         */
        ProgressDialog pd = new ProgressDialog(MembrForm_Details.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Downloading File..");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            /**Dismis progress dialog**/
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // doInBackground returns exactly one of "success" or "failed", so one of these
            // branches always runs after the progress dialog is dismissed.
            if (result.equalsIgnoreCase("success"))
            {
                Toast.makeText(MembrForm_Details.this, "File is Saved in  "+filename.getAbsolutePath(), Toast.LENGTH_LONG).show();

                // Asks the media scanner to index the new file so other apps can list it; the
                // callback only logs the path.
                MediaScannerConnection.scanFile(MembrForm_Details.this,
                        new String[] { filename.getAbsolutePath() },
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.v("finished scanning", filename.getAbsolutePath());
                            }
                        });
            }
            else if (result.equalsIgnoreCase("failed"))
            {
                Toast.makeText(MembrForm_Details.this, "Downloading failed...Please try again.!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Returns "failed" for any exception, including a bad URL, a network error or a storage
         * write error, and "success" only after the whole stream has been copied.
         */
        @Override
        protected String doInBackground(Void... params)
        {
            try
            {
                /**Take the file name from the last part of the url**/
                String[] array = url.split("/");
                String fileName = array[array.length -1];
                Log.e("Download_Doc",""+fileName);

                URL imageurl = new URL(url);
                InputStream is = imageurl.openStream();

                DataInputStream dis = new DataInputStream(is);

                byte[] buffer = new byte[1024];

                // Creates the single folder AIP directly under external storage if it does not
                // exist, and every download is saved there.
                filename = new File(Environment.getExternalStorageDirectory()+ "/AIP");
                if (!filename.exists())
                {
                    filename.mkdir();
                }
                filename = new File(Environment.getExternalStorageDirectory()+ "/AIP/"+fileName);

                // An existing file of the same name is reused, and the FileOutputStream below
                // truncates it, so downloading twice overwrites the earlier copy.
                if (!filename.exists())
                {
                    filename.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(filename);

                //read the file buffer and write to local storage
                int length;
                // read returns -1 at end of stream, which ends the loop; a read of 0 bytes would
                // also end it. Both streams are closed whether or not the copy succeeds.
                try
                {
                    while ((length = dis.read(buffer))>0)
                    {
                        fos.write(buffer, 0, length);
                    }
                }
                catch (Exception e)
                {
                    // A download cut off midway leaves no partial file under the final name.
                    filename.delete();
                    throw e;
                }
                finally
                {
                    fos.close();
                    dis.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // The caught exception is printed before returning, and onPostExecute then shows
                // the retry toast.
                return "failed";
            }
            return "success";
        }
    }
}
