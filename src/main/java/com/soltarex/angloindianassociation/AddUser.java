/*
 * Registers a user on the server from a screen with a user name field and a password field.
 * onCreateView resets the shared title bar and home button, prepares a connectivity checker and an
 * error dialog, then wires the Register button. A click with a network and both fields non-empty
 * calls UserRegister, which posts the form with the stored MobileIMEI and a fixed ADDUSER command
 * through the app-wide Volley queue. The first row of the reply decides the outcome, and success
 * restarts the app at SplashScreen. Requests carry the tag RegisterUser, which onDestroy cancels.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class AddUser extends Fragment {

    EditText edit_userName,edit_password;
    Button btnRegister;

    /**
     * Last trimmed values read on a Register click; the Retry button in the error dialog resends
     * these fields rather than the arguments UserRegister was called with.
     */
    String userID="";
    String password="";


    private FragmentManager fManager;
    private FragmentTransaction fTransaction;

    private AlertDialog alt_Dialog;
    private SharedPreferences sharedPreferences;


    CheckInternet checkinternet;
    ConnectivityManager connectivitymanager;
    /**
     * Result of the most recent connectivity check, refreshed before each use by the Register
     * button.
     */
    boolean connectivitystate;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.activity_register, container, false);

        // Util.txt_title and Util.img_home are static views shared by the screens, so this
        // fragment sets the title and rebinds the home listener each time its view is created.
        Util.txt_title.setText("Register User");
        Util.img_home.setVisibility(View.VISIBLE);
        // Home replaces whatever fills R.id.fragment_container with a new Dashboard and sets the
        // title to match.
        Util.img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dashboard fragment = new Dashboard();
                fManager =  getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container,fragment);
                Util.txt_title.setText("Dashboard");
                fTransaction.commit();
            }
        });

        // An exception during setup is printed and skipped, and the view binding below still runs.
        try{


            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            checkinternet = new CheckInternet(getActivity());
            connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The Register button checks connectivity again when it is clicked.
            connectivitystate = checkinternet.isConnected(connectivitymanager);

            // One reusable error dialog whose message callers set before show(); a touch outside
            // doesn't dismiss it, and OK ends the process with System.exit(0).
            alt_Dialog =new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);

            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

        edit_userName=(EditText) rootView.findViewById(R.id.edt_username);
        edit_password=(EditText) rootView.findViewById(R.id.edt_password);
        btnRegister=(Button) rootView.findViewById(R.id.btn_Reg);

        // The font comes from the app's assets; if loading fails, the views keep their default
        // typeface and setup goes on.
        try{
            edit_userName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"Armata-Regular.ttf"));
            edit_password.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"Armata-Regular.ttf"));
            btnRegister.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"Armata-Regular.ttf"));
        }catch (Exception e){
            e.printStackTrace();
        }

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectivitystate = checkinternet.isConnected(connectivitymanager);
                if(connectivitystate){
                    userID=edit_userName.getText().toString().trim();
                    password=edit_password.getText().toString().trim();

                    // The values are trimmed before this test, so input of spaces only counts as
                    // empty: "   " becomes "" and shows the toast instead of sending a request.
                    if(userID.isEmpty() || password.isEmpty()){
                        showToast("Please enter valid UserID and Password.!");
                    }else {
                        UserRegister(userID,password);
                    }
                }else{
                    alt_Dialog.setMessage("Internet Connection not Available..");
                    alt_Dialog.show();
                }
            }
        });

        return rootView;
    }

    /**
     * Posts the registration form to APPLICATION_HOST_URL + "/Authentication/Login". The answer
     * comes back later on Volley's listeners, so this method returns before the server replies.
     */
    private void UserRegister(final String mUserID, final String mPassword){
        StringRequest strReq=new  StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL+"/Authentication/Login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("Response:-",""+response);

            try{
                // The reply is expected as {"Table":[{"Response":"..."}]} and only row 0 is read;
                // a missing key, an empty array or text that isn't JSON throws into the catch and
                // shows the generic toast.
                JSONObject addUserData=new JSONObject(response);
                JSONArray jsonArr=addUserData.getJSONArray("Table");
                JSONObject jsonobj=jsonArr.getJSONObject(0);
                String respMsg=jsonobj.getString("Response");

                // Codes are compared ignoring case. On MAPPINGDONE the app restarts at
                // SplashScreen and this activity finishes, so Back does not come back here.
                if(respMsg.equalsIgnoreCase("MAPPINGDONE")){
                    showToast("User Registered Successfully.");
                    startActivity(new Intent(getActivity(),SplashScreen.class));
                    getActivity().finish();
                }else if(respMsg.equalsIgnoreCase("ALREADYMAPPED")){
                    showToast("This User is already registered.!");
                }else if(respMsg.equalsIgnoreCase("INVALIDELOGIN")){
                    showToast("Invalid User Credentials.!");
                }else {
                    showToast("Something Went Wrong.!");
                }

            }catch (Exception e){
                showToast("Something Went Wrong.!");
                e.printStackTrace();
            }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure lands here. setCancelable(false) keeps Back
                        // from dismissing the dialog, so the user must choose Retry or Close.
                        VolleyLog.e("Response:-", "Error: " + error.getMessage());
                        AlertDialog.Builder alt_Bld;
                        alt_Bld=new AlertDialog.Builder(getActivity());
                        // The dialog is built from getActivity(); onDestroy cancels the
                        // request, so the error never arrives once the fragment is gone.
                        alt_Bld.setMessage(Util.ErrorResonseMsg);
                        alt_Bld.setTitle("Error Message");
                        alt_Bld.setCancelable(false);
                        alt_Bld.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Retry queues a new request with the same tag, and each further
                                // failure opens another dialog.
                                UserRegister(userID,password);
                            }
                        });

                        alt_Bld.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                System.exit(0);
                            }
                        });

                        AlertDialog alert1 = alt_Bld.create();
                        alert1.show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body and form-encodes these pairs,
                // which matches getBodyContentType. MobileIMEI is read from the default
                // preferences at that moment and is null if nothing was stored under that key.
                Map<String, String> params=new HashMap<String, String>();
                params.put("Username",mUserID);
                params.put("Password",mPassword);
                params.put("MobileIMEI",sharedPreferences.getString("MobileIMEI",null));
                params.put("Command","ADDUSER");
                // Log the request without the password
                Map<String, String> logParams=new HashMap<String, String>(params);
                logParams.remove("Password");
                Log.v("requestpar",String.valueOf(logParams));
                return params;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded";
            }
        };
        // The tag RegisterUser is the one onDestroy passes to cancelPendingRequests.
        AppController.getInstance().addToRequestQueue(strReq, "RegisterUser");
    }

    /**
     * Prefixing "" turns a null msg into the text "null" instead of throwing.
     */
    private void showToast(String msg){
        Toast.makeText(getActivity(), ""+msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("RegisterUser");
    }
}
