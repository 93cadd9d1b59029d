/*
 * Fragment that shows an About page fetched from the server in a WebView. onCreateView inflates
 * the layout and then calls init, which sets the title bar, configures the WebView, checks
 * connectivity and builds the error dialog. Only when connected does LoadWebData post a form
 * request through the shared Volley queue. The reply's JSON carries HTML that is rendered in the
 * WebView, and network errors offer Retry or Close. Requests are tagged "AboutUs" so that
 * onDestroy can cancel them, and the home icon swaps this fragment for Dashboard in
 * fragment_container.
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

import org.json.JSONObject;

public class AboutUs extends Fragment {

    ConnectivityManager connectivitymanager;
    CheckInternet checkinternet;
    /**
     * Set in init from CheckInternet and read by onCreateView right after init, to choose between
     * loading the page and showing the error dialog.
     */
    boolean connectivitystate;
    /**
     * Built in init for the no-connection case; its OK button ends the process.
     */
    private AlertDialog alt_Dialog;
    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    private SharedPreferences sharedPreferences;

    /**
     * Assigned in onCreateView before init runs, because setUpWebView configures it.
     */
    WebView webView;

    public AboutUs() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.webview_lay,
                container, false);

        webView=(WebView)rootView.findViewById(R.id.webView);

        // init must run before the check below, since it sets connectivitystate and creates
        // alt_Dialog.
        init();
        if (connectivitystate) {
            LoadWebData();
        } else {
            // No request is sent without a connection; touches outside do not dismiss this dialog,
            // and its OK button exits the app.
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }
        return rootView;
    }

    private void init() {
        // One try covers every setup step, so a failure in any step skips the steps after it and
        // only prints the stack trace.
        try {
            // Updates the title text and shows the home icon, both reached through static fields
            // of Util.
            Util.txt_title.setText("About  App");
            Util.img_home.setVisibility(View.VISIBLE);

            Util.img_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dashboard dashboardFragment = new Dashboard();
                    // The fragment manager is fetched at click time, so it comes from the activity
                    // the fragment is attached to then.
                    fManager = getActivity().getSupportFragmentManager();
                    fTransaction = fManager.beginTransaction();
                    // Replacing removes this fragment from fragment_container, and no back-stack
                    // entry is added, so Back does not return here.
                    fTransaction.replace(R.id.fragment_container, dashboardFragment);
                    Util.txt_title.setText("Dashboard");
                    fTransaction.commit();
                }
            });

            setUpWebView();

            checkinternet = new CheckInternet(getActivity());
            connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivitystate = checkinternet.isConnected(connectivitymanager);

            alt_Dialog = new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // System.exit(0) ends the whole process, not just the dialog.
                    System.exit(0);
                }
            });

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Enables JavaScript, DOM storage, zoom and wide-viewport layout, sets a density-scaled font
     * size, and installs a client and download listener that mostly log.
     */
    private void setUpWebView(){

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

        try {
            // Font size is 20 times the display density, cut to an int: density 2.0 gives 40 and
            // density 1.5 gives 30.
            final float scale = getResources().getDisplayMetrics().density;
            float px_Value = 20.0f * scale;
            Log.e("px_Value",""+px_Value);
            webView.getSettings().setDefaultFontSize((int) px_Value);
        }catch(Exception e){
            // Fallback size used when display metrics cannot be read; it equals the value for
            // density 2.0.
            webView.getSettings().setDefaultFontSize(40);
            e.printStackTrace();
        }

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("About Us","onReceivedError: "+description);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("URL",""+url);
                // Every link is loaded in this same WebView; returning true marks the load as
                // handled here, so no external browser opens.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("On page started",""+url);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("On page finished",""+url);
            }

        });
        // Downloads are only logged with their URL and MIME type; nothing is fetched.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.e("download",""+url);
                Log.e("mimetype",""+mimetype);
            }
        });
        webView.getSettings().setEnableSmoothTransition(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setAllowContentAccess(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

    }

    /**
     * Posts a form request to APPLICATION_HOST_URL plus /Communication/AboutUs and queues it under
     * the tag "AboutUs", the tag onDestroy cancels.
     */
    private void LoadWebData(){


        final StringRequest req1 = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL+"/Communication/AboutUs",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("Response:-", "" + response);

                        try {

                            JSONObject jObject = new JSONObject(response);
                            // Expects a Table array whose first object has a Response string: for
                            // example {"Table":[{"Response":"<p>Hi</p>"}]} renders <p>Hi</p>. A
                            // reply that is not JSON, an empty array or a missing key throws and
                            // goes to the catch below.
                            String tab = jObject.getJSONArray("Table").getJSONObject(0).getString("Response");

                            // The server reply is shown as UTF-8 HTML as it stands (loadData would
                            // read '#' and '%' as URL escapes).
                            webView.loadDataWithBaseURL(null, tab, "text/html", "UTF-8", null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // onDestroy cancels the request, so getActivity() is still set here.
                            Toast.makeText(getActivity(), "Something Went Wrong.!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each failure builds a fresh dialog that Back and outside touches cannot dismiss,
                // so the user must pick Retry or Close.
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(Util.ErrorResonseMsg);
                alert.setTitle("Error Message");
                alert.setIcon(R.drawable.error);
                alert.setCancelable(false);
                alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Retry queues a new request with the same tag; further failures show this
                        // dialog again.
                        LoadWebData();
                    }
                });
                alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Close exits the whole process.
                        System.exit(0);
                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();

                // The body carries this single form field, Command=AboutUs.
                params.put("Command", "AboutUs");

                Log.v("Request_Par", String.valueOf(params));

                return params;
            }
            @Override
            public String getBodyContentType() {
                // Form-encoded type for the body that Volley builds from getParams; unlike
                // Volley's default, this value has no charset parameter.
                return "application/x-www-form-urlencoded";
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req1,"AboutUs");

    }

    @Override
    public void onDestroy() {
        // The tag cancelled here must match the one LoadWebData queues under, or pending replies
        // would still reach this fragment.
        super.onDestroy();
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("AboutUs");
    }
}
