/*
 * Signs a member in. onCreate builds the connectivity dialog and wires the two taps. A Login tap
 * with a connection and both fields filled calls UserLogin, which queues a form-encoded POST
 * through AppController. The first "Table" row of the reply decides what happens: REGISTERED saves
 * the reply and moves on, and any other value or a parse failure shows a toast. A network error
 * offers Retry, which resends the userID and password fields, or Close, which ends the process.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-in screen that SplashScreen, MainActivity and ForgotPassword open. It posts the user ID, the
 * password and the stored MobileIMEI value to the Authentication/Login endpoint with Command LOGIN;
 * on REGISTERED it stores the reply as "Data_Response" and opens MainActivity, as SplashScreen
 * does for a registered device.
 */
public class LoginScreen extends AppCompatActivity {

    EditText edit_userName, edit_password;
    Button btnLogin;
    TextView txtForgotPassword;

    /**
     * Set when Login is clicked; the Retry button in the error dialog resends what they hold.
     */
    String userID = "";
    String password = "";

    /**
     * One dialog is reused for every connectivity failure; each use only sets its message before
     * showing it.
     */
    private AlertDialog alt_Dialog;
    /**
     * Default preferences: MobileIMEI is read from here and Data_Response is written here.
     */
    private SharedPreferences sharedPreferences;

    CheckInternet checkinternet;
    ConnectivityManager connectivitymanager;
    /**
     * Holds only the latest check result; the Login tap overwrites it before reading it.
     */
    boolean connectivitystate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);

        // Any failure in this block is only logged, and setup still goes on to the views below.
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            checkinternet = new CheckInternet(getApplicationContext());
            connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Checked here for the start; the Login tap checks again, as AddUser does.
            connectivitystate = checkinternet.isConnected(connectivitymanager);

            alt_Dialog = new AlertDialog.Builder(this).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);

            // As on the other screens, OK on the connectivity dialog ends the whole process.
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    System.exit(0);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        edit_userName = (EditText) findViewById(R.id.edt_login_username);
        edit_password = (EditText) findViewById(R.id.edt_login_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        txtForgotPassword = (TextView) findViewById(R.id.txt_forgot_password);

        // A missing font asset is logged and the views keep their default typeface.
        try {
            Typeface regular = Typeface.createFromAsset(getAssets(), "Armata-Regular.ttf");
            edit_userName.setTypeface(regular);
            edit_password.setTypeface(regular);
            btnLogin.setTypeface(regular);
            txtForgotPassword.setTypeface(regular);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on each tap, so a connection lost after onCreate is caught before
                // a request is queued.
                connectivitystate = checkinternet.isConnected(connectivitymanager);
                if (connectivitystate) {
                    // Trimmed, so input of only spaces counts as empty: "  " becomes "" and gets
                    // the toast instead of a request.
                    userID = edit_userName.getText().toString().trim();
                    password = edit_password.getText().toString().trim();

                    if (userID.isEmpty() || password.isEmpty()) {
                        showToast("Please enter valid UserID and Password.!");
                    } else {
                        // Passes the values just saved in the fields, so a later Retry sends the
                        // same credentials.
                        UserLogin(userID, password);
                    }
                } else {
                    alt_Dialog.setMessage("Internet Connection not Available..");
                    alt_Dialog.show();
                }
            }
        });

        // ForgotPassword opens a new LoginScreen on its back press, so this one finishes.
        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginScreen.this, ForgotPassword.class));
                finish();
            }
        });
    }

    private void UserLogin(final String mUserID, final String mPassword) {
        // Volley runs both listeners on the main thread, so they can change views and start
        // activities directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + Const.URL_CheckLogin, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("Response:-", "" + response);

                try {
                    JSONObject loginData = new JSONObject(response);
                    // getJSONArray and getJSONObject(0) throw when "Table" is missing or empty.
                    // For a reply like {"Table":[]} the catch below shows the generic toast.
                    JSONArray jsonArr = loginData.getJSONArray("Table");
                    // Only the first row decides the outcome; the whole reply is what MainActivity
                    // reads its accounts from.
                    JSONObject jsonobj = jsonArr.getJSONObject(0);
                    String respMsg = jsonobj.getString("Response");

                    // The match ignores case, so "Registered" also counts.
                    if (respMsg.equalsIgnoreCase("REGISTERED")) {
                        SharedPreferences.Editor preferences = sharedPreferences.edit();
                        // The whole raw reply text is stored, not just the first row. apply writes
                        // to disk later, but the new value can already be read in memory when
                        // MainActivity starts.
                        preferences.putString("Data_Response", response);
                        preferences.apply();
                        startActivity(new Intent(LoginScreen.this, MainActivity.class));
                        // Finishing removes this screen, so Back from MainActivity does not return
                        // to the sign-in form.
                        finish();
                    } else if (respMsg.equalsIgnoreCase("INVALIDELOGIN")) {
                        showToast("Invalid User Credentials.!");
                    } else {
                        showToast("Something Went Wrong.!");
                    }

                } catch (Exception e) {
                    showToast("Something Went Wrong.!");
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Response:-", "Error: " + error.getMessage());
                        // A fresh dialog is built for each error and cannot be cancelled, so the
                        // user must pick Retry or Close.
                        AlertDialog.Builder alt_Bld = new AlertDialog.Builder(LoginScreen.this);
                        alt_Bld.setMessage(Util.ErrorResonseMsg);
                        alt_Bld.setTitle("Error Message");
                        alt_Bld.setIcon(R.drawable.error);
                        alt_Bld.setCancelable(false);
                        alt_Bld.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Reads the fields rather than mUserID and mPassword; they differ
                                // only if Login was tapped again with new input before this.
                                UserLogin(userID, password);
                            }
                        });

                        alt_Bld.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Close does not finish the activity first; the exit ends the
                                // process directly.
                                System.exit(0);
                            }
                        });

                        AlertDialog alert1 = alt_Bld.create();
                        alert1.show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Username", mUserID);
                params.put("Password", mPassword);
                // SplashScreen stores MobileIMEI before it opens this screen.
                params.put("MobileIMEI", sharedPreferences.getString("MobileIMEI", null));
                params.put("Command", "LOGIN");
                // Log the request without the password
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove("Password");
                Log.v("requestpar", String.valueOf(logParams));
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches Volley's encoding of the getParams map as key=value pairs.
                return "application/x-www-form-urlencoded";
            }
        };
        // The "UserLogin" tag lets AppController cancel this request by name, as Profile does with
        // its own tag.
        AppController.getInstance().addToRequestQueue(strReq, "UserLogin");
    }

    private void showToast(String msg) {
        // The "" + msg concatenation turns a null message into the text "null" instead of failing.
        Toast.makeText(LoginScreen.this, "" + msg, Toast.LENGTH_SHORT).show();
    }

}
