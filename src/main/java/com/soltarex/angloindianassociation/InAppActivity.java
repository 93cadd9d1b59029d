package com.soltarex.angloindianassociation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Fragment that MainActivity opens for a menu item whose URL key is "InAppActivity", with the
 * item's title as the "Name" argument. It shows, in a WebView, the address that GetMobileMenu
 * stored under that title in Util.InAppUrlList, with the title in the toolbar.
 */
public class InAppActivity extends Fragment {

    private FragmentManager fManager;
    private FragmentTransaction fTransaction;

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.webview_lay, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView);

        // Without arguments the name is null and is passed as is to the title and to getUrl.
        String name = getArguments() != null ? getArguments().getString("Name") : null;

        // Util's toolbar views are shared by all screens, so each fragment sets the title and the
        // home click again.
        Util.txt_title.setText(name);
        Util.img_home.setVisibility(View.VISIBLE);
        Util.img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home replaces this screen with a new Dashboard in fragment_container and puts
                // the title back.
                Dashboard dashboardFragment = new Dashboard();
                fManager = getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container, dashboardFragment);
                Util.txt_title.setText("Dashboard");
                fTransaction.commit();
            }
        });

        // The settings go on before loadUrl, so the first page already loads with them.
        setUpWebView();

        // InAppUserActivity overrides getUrl, so the subclass changes only the address and reuses
        // the rest of this screen.
        String url = getUrl(name);
        Log.v("InAppURL", "" + url);
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        } else {
            // The current menu holds no address under this title.
            Toast.makeText(getActivity(), "Something Went Wrong.!", Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    /**
     * The address to show for the menu item with this title, or null when the menu had none.
     */
    protected String getUrl(String name) {
        return Util.InAppUrlList.get(name);
    }

    private void setUpWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Wide viewport with overview mode fits the page to the screen width; pinch zoom works
        // while the on-screen zoom buttons stay hidden.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView rather than in another app.
                view.loadUrl(url);
                // Returning true tells the WebView not to handle the link itself; the loadUrl
                // above is what loads it.
                return true;
            }
        });
    }
}
