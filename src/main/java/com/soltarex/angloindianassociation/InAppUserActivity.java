package com.soltarex.angloindianassociation;

import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * The member's own in-app page: MainActivity opens it for a menu item whose URL key is
 * "InAppUserActivity". It shows the same address as InAppActivity, with the active account's
 * stored "Token" added as the query parameter Token so the page knows the member.
 */
public class InAppUserActivity extends InAppActivity {

    @Override
    protected String getUrl(String name) {
        String url = super.getUrl(name);
        // A missing or empty address goes back unchanged, so InAppActivity shows its toast; with
        // no stored Token the parameter is still added, empty, as "Token=".
        if (url == null || url.isEmpty()) {
            return url;
        }
        // MainActivity writes the active account's Token into the default preferences.
        String token = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Token", "");
        // For example, "http://host/page.aspx?id=1" becomes "http://host/page.aspx?id=1&Token=abc".
        return Uri.parse(url).buildUpon().appendQueryParameter("Token", token).build().toString();
    }
}
