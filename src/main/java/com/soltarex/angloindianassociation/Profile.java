package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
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
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that shows the active account's photo and, below it, FragmentUserDetails1 filled from
 * the member's profile on the server. It shows the toolbar's edit icon (FragmentUserDetails1 sets
 * its click) and camera icon (the image cropper, whose result MainActivity.onActivityResult
 * uploads); onDestroyView hides both again.
 */
public class Profile extends Fragment {

    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    private AlertDialog alt_Dialog;
    private SharedPreferences sharedPreferences;
    CheckInternet checkinternet;
    ConnectivityManager connectivitymanager;
    boolean connectivitystate;
    ImageView imgProfilePhoto;
    /**
     * FragmentUserDetails1 is a framework fragment, so it lives in the activity's framework
     * fragment manager, inside this fragment's container; this fragment removes it again.
     */
    private FragmentUserDetails1 userDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.lay_profile, container, false);
        imgProfilePhoto = (ImageView) rootView.findViewById(R.id.img_profile_photo);

        // Must run first: it sets sharedPreferences, connectivitystate and alt_Dialog, which the
        // lines below use.
        init();

        // If this fails, the layout's own image stays in place.
        try {
            // The photo stored for the active account; MainActivity updates it after an upload.
            LoadImage(sharedPreferences.getString("Path", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The shared edit view may still hold another screen's image, so its icon is set each
        // time.
        Util.img_Edit.setImageResource(R.drawable.ic_edit);
        Util.img_Edit.setVisibility(View.VISIBLE);
        Util.img_Camera.setVisibility(View.VISIBLE);
        Util.img_Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with the activity, so the crop comes back to MainActivity.onActivityResult.
                CropImage.activity().start(getActivity());
            }
        });

        // Uses the connectivity state checked once in init for this view.
        if (connectivitystate) {
            GetUserProfile();
        } else {
            // OK on this dialog ends the whole process.
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }
        return rootView;
    }

    private void init() {
        try {
            Util.txt_title.setText("Profile");
            Util.img_home.setVisibility(View.VISIBLE);
            Util.img_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dashboard dashboard = new Dashboard();
                    fManager = getActivity().getSupportFragmentManager();
                    fTransaction = fManager.beginTransaction();
                    fTransaction.replace(R.id.fragment_container, dashboard);
                    Util.txt_title.setText("Dashboard");
                    fTransaction.commit();
                }
            });

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            checkinternet = new CheckInternet(getActivity());
            connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivitystate = checkinternet.isConnected(connectivitymanager);

            alt_Dialog = new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // As on the other screens, OK ends the whole process.
                    System.exit(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loading as MainActivity's header: caches bypassed, so a replaced photo at the same
     * address shows fresh; no address shows the default icon.
     */
    private void LoadImage(String iUrl) {
        // With no address, the default icon is set directly and no request is made.
        if (iUrl != null && !iUrl.isEmpty())
            Picasso.with(getActivity())
                    .load("" + iUrl)
                    .networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.user_profile_icon)
                    .error(R.drawable.user_profile_icon)
                    .into(imgProfilePhoto);
        else
            imgProfilePhoto.setImageResource(R.drawable.user_profile_icon);
    }

    /**
     * Posts the stored credential to the profile endpoint and shows the first row of "Table" in
     * FragmentUserDetails1.
     */
    private void GetUserProfile() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL + Const.URL_GetUserProfile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("Response:-", "" + response);
                // The screen was left before the reply came: there is no container to fill.
                if (getView() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    // An empty "Table" throws here, and the details are not shown.
                    JSONObject row = jsonArray.getJSONObject(0);

                    // The argument keys are the ones FragmentUserDetails1 reads.
                    Bundle args = new Bundle();
                    // A missing key throws and ends in the toast; for these keys a JSON null
                    // arrives as the text "null".
                    args.putString("Name", row.getString("Name"));
                    args.putString("DOB", row.getString("DOB"));
                    args.putString("EmailID", row.getString("EmailID"));
                    args.putString("MobileNo", row.getString("MobileNo"));
                    args.putString("Gender", row.getString("Gender"));
                    args.putString("BloodGroup", row.getString("BloodGroup"));
                    // A JSON null ID is left out, so FragmentUserDetails1 uses its "NULL" default.
                    if (!row.isNull("BloodGroupID")) {
                        args.putString("BloodGroupID", row.getString("BloodGroupID"));
                    }
                    if (!row.isNull("GenderID")) {
                        args.putString("GenderID", row.getString("GenderID"));
                    }

                    // Kept in the field so that onDestroyView can remove it.
                    userDetails = new FragmentUserDetails1();
                    userDetails.setArguments(args);
                    // The reply can arrive after the activity saved its state; a plain commit
                    // would throw then.
                    getActivity().getFragmentManager().beginTransaction()
                            .replace(R.id.profile_details, userDetails)
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Something Went Wrong.!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(Util.ErrorResonseMsg);
                builder.setTitle("Error Message");
                builder.setIcon(R.drawable.error);
                builder.setCancelable(false);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Retry resends with the CredentialID stored at that moment.
                        GetUserProfile();
                    }
                });
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        System.exit(0);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The stored CredentialID of the active account, or null when none is stored.
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                params.put("Command", "GetUserProfile");
                Log.v("Request_Par", String.valueOf(params));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        // The tag must match the one onDestroyView cancels.
        AppController.getInstance().addToRequestQueue(strReq, "GetUserProfile");
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undo what onCreateView set on the shared toolbar icons, so the next screen does not
        // show them or run their clicks (the edit click is FragmentUserDetails1's).
        Util.img_Edit.setVisibility(View.GONE);
        // Clearing the listener keeps a hidden icon from running this screen's click.
        Util.img_Edit.setOnClickListener(null);
        Util.img_Camera.setVisibility(View.GONE);
        Util.img_Camera.setOnClickListener(null);

        // The details fragment sits in this fragment's view, which is going away.
        if (userDetails != null) {
            try {
                getActivity().getFragmentManager().beginTransaction()
                        .remove(userDetails)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                // The activity is being destroyed, and its framework fragments with it.
                e.printStackTrace();
            }
            // Cleared so that a later onDestroyView skips the removal and the old fragment is not
            // held.
            userDetails = null;
        }
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("GetUserProfile");
    }
}
