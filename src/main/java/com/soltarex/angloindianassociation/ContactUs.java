/*
 * Shows the association's contact page, fetched as HTML from the server and rendered in a WebView.
 * onCreateView inflates the layout and calls init. init points the shared title and home button in
 * Util at this screen, configures the WebView, checks connectivity once and builds the error
 * dialog. Only when the device is online does LoadWebData post a form request through the shared
 * Volley queue. The reply's HTML goes straight into the WebView, while a network failure offers
 * Retry or closes the app. The request is tagged so onDestroy can cancel it if the screen goes
 * away first.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.anuja.chkinternet.CheckInternet;
import com.soltarex.angloindianassociation.app.AppController;
import com.soltarex.angloindianassociation.utils.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactUs extends Fragment
{

    CheckInternet checkinternet;

    ConnectivityManager connectivitymanager;

    /**
     * Filled once in init and not refreshed later, so a connection lost after the screen opens is
     * not noticed here.
     */
    boolean connectivitystate;

    /**
     * Built in init and shown only when offline; its OK button ends the whole process, not just
     * the dialog.
     */
    private AlertDialog alt_Dialog;

    private FragmentTransaction fTransaction;

    private FragmentManager fManager;

    private SharedPreferences sharedPreferences;

    /**
     * Found in onCreateView before init runs, because setUpWebView configures this field.
     */
    WebView webView;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.webview_lay, container, false);

        webView = (WebView) rootView.findViewById(R.id.webView);

        // init must run before the connectivity test below, since it fills connectivitystate and
        // builds alt_Dialog, and both are read next.
        init();

        if (connectivitystate == true)
        {
            LoadWebData();

        } else
        {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }

        return rootView;
    }

    private void init()
    {
        try
        {

            // Util's title and home button are shared with other screens, so each screen resets
            // them on entry; Dashboard hides the home button again.
            Util.txt_title.setText("Contact  Us");
            Util.img_home.setVisibility(View.VISIBLE);

            Util.img_home.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Replacing the container swaps this screen for a new Dashboard; the title is
                    // set here as well as in Dashboard's onCreateView.
                    Dashboard dashboard = new Dashboard();
                    fManager = getActivity().getSupportFragmentManager();
                    fTransaction = fManager.beginTransaction();
                    fTransaction.replace(R.id.fragment_container, dashboard);
                    Util.txt_title.setText("Dashboard");
                    fTransaction.commit();
                }
            });

            // Any exception in this try block is only printed, so if an earlier step throws, the
            // later steps, such as building the dialog, are skipped.
            setUpWebView();


            checkinternet = new CheckInternet(getActivity());
            connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivitystate = checkinternet.isConnected(connectivitymanager);

            alt_Dialog = new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);

            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    System.exit(0);
                }
            });

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setUpWebView()
    {

        // Scripts, DOM storage, zoom and wide viewport are turned on so server HTML can run
        // scripts and is fitted to the screen width on load.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        try
        {
            // Scale the default font size of 20dp to pixels
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float dp = 20f;

            // Scales 20 dp by screen density: density 2.0 gives 40 and density 3.0 gives 60,
            // truncated to int below.
            float px_Value = dp * (displayMetrics.density);

            Log.e("px_Value", "" + px_Value);

            webView.getSettings().setDefaultFontSize((int) px_Value);

        } catch (Exception e)
        {
            // If reading the display metrics fails, 40 is used, the value a density of 2.0 would
            // give.
            webView.getSettings().setDefaultFontSize(40);
            e.printStackTrace();
        }

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Log.e("Contact Us", "onReceivedError: " + description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.e("URL", "" + url);

                // Each link is loaded in this same WebView, and true is returned so the system
                // does not hand the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);

                Log.e("On page started", "" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                Log.e("On page finished", "" + url);
            }
        });

        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Log.e("download", "" + url);
                Log.e("mimetype", "" + mimetype);
            }
        });


        webView.getSettings().setEnableSmoothTransition(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setAllowContentAccess(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);


    }


    private void LoadWebData()
    {

        // Posts a form-encoded body to the server's ContactUs path; Volley calls the listeners on
        // the main thread, so they may touch the WebView directly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL + "/Communication/ContactUs",
                new Response.Listener<String>()
                {

                    @Override
                    public void onResponse(String response)
                    {
                        Log.v("Response:-", "" + response);

                        try
                        {
                            // Expects a body shaped like {"Table":[{"Response":"<html>"}]}; a
                            // missing key, an empty array or non-JSON text throws and ends in the
                            // toast below.
                            JSONObject obj = new JSONObject(response);
                            JSONArray msgarray = obj.getJSONArray("Table");

                            JSONObject response1 = msgarray.getJSONObject(0);
                            String message = response1.getString("Response");

                            // The HTML is shown as it stands (loadData would read '#' and '%' as
                            // URL escapes). With no base URL, relative links and images in the
                            // message resolve against no host.
                            webView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something Went Wrong.!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                VolleyLog.e("Response:-", "Error: " + error.getMessage());

                // A new dialog is built on each failure; setCancelable(false) leaves the user only
                // Retry or Close.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(Util.ErrorResonseMsg);
                builder.setTitle("Error Message");
                builder.setIcon(R.drawable.error);
                builder.setCancelable(false);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();

                        // Retry sends the whole request again, with no limit on the number of
                        // attempts.
                        LoadWebData();

                    }
                });
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        // Close ends the whole process rather than returning to Dashboard.
                        System.exit(0);
                    }
                });

                builder.create().show();

            }

        })
        {


            @Override
            protected Map<String, String> getParams()
            {

                // The only body field is Command=ContactUs; Volley encodes it as form data
                // matching the content type returned below.
                Map<String, String> params = new HashMap<String, String>();

                params.put("Command", "ContactUs");

                Log.v("Request_Par", String.valueOf(params));


                return params;
            }


            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded";
            }


        };

        // The tag must match the one passed to cancelPendingRequests in onDestroy.
        AppController.getInstance().addToRequestQueue(strReq, "ContactUs");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("ContactUs");
    }
}
