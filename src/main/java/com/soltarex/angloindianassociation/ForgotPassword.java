/*
 * Runs the screen for recovering a forgotten username or resetting a password. Radio buttons
 * switch between two forms. Every server call is a form-encoded POST to one ForgetPassword URL,
 * queued through AppController, and the calls differ only in their Command and Source fields. The
 * username path is a single request. The password path is a chain: frgtPassword gets a
 * CredentialID and an OTP email, showOTPDialog collects the code for verifyOTP, and on VERIFIED
 * showChangePWDialg collects the new password for ChangePassword. CredentialID is the state
 * carried along that chain, so the later two calls depend on an earlier successful frgtPassword.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {
    ConnectivityManager connectivitymanager;
    /**
     * Set once in init and set again at the start of each submit tap, so the check reflects the
     * network at the moment of the tap.
     */
    boolean connectivitystate;
    CheckInternet checkinternet;
    private LinearLayout LayUserName, LayPassWord;
    private EditText edtUN_UserFirstName, edtUN_UserLastName, edtUN_UserRegEmail, edtPW_UserRegEmail, edtPW_UserName;
    private Button btnUN_Submt, btnUN_Cancl, btnPW_Submt, btnPW_Cancl;
    private RadioButton usernameRB, passwordRB;
    /**
     * A single error dialog built in init and reused for every connectivity failure; callers set
     * its message before each show.
     */
    private AlertDialog alt_Dialog;
    /**
     * Starts empty and is set only when a password request succeeds. verifyOTP and ChangePassword
     * read it when Volley builds their bodies, so they send whatever value the last successful
     * frgtPassword stored.
     */
    private String CredentialID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // init has to run after setContentView, because all of its findViewById lookups need the
        // inflated layout.
        init();
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final ImageView imgBack = (ImageView) toolbar.findViewById(R.id.imgBack_FP);
        TextView toolbarText = (TextView) toolbar.findViewById(R.id.FP_titleTxt);
        // This font is loaded outside the try block further down, so an exception from
        // createFromAsset here is not caught inside init.
        Typeface ToolbarfontTextview = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        toolbarText.setTypeface(ToolbarfontTextview);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes through onBackPressed, so the arrow and the system back
                // key both end on LoginScreen.
                onBackPressed();
            }
        });
        checkinternet = new CheckInternet(this.getApplicationContext());
        connectivitymanager = (ConnectivityManager) getSystemService(ForgotPassword.this.CONNECTIVITY_SERVICE);
        connectivitystate = checkinternet.isConnected(connectivitymanager);
        // A bare AlertDialog is created here rather than through the builder chain, so the title,
        // icon, button and show listener can each be set on it afterwards.
        alt_Dialog = new AlertDialog.Builder(ForgotPassword.this).create();
        // Touching outside the dialog does not dismiss it; the OK button handler is the path this
        // code defines for closing it.
        alt_Dialog.setCanceledOnTouchOutside(false);
        alt_Dialog.setTitle("Error Message");
        alt_Dialog.setIcon(R.drawable.error);
        alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK finishes the activity and then ends the whole process with System.exit(0). A
                // "no internet" error shown through this dialog therefore closes the app instead
                // of returning to the form.
                finish();
                System.exit(0);
            }
        });
        alt_Dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The button colour is set in onShow because the dialog's buttons are only
                // available once it is being shown.
                alt_Dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.Error_Colr));
            }
        });
        usernameRB = (RadioButton) findViewById(R.id.usernameRB);
        passwordRB = (RadioButton) findViewById(R.id.passwordRB);
        LayUserName = (LinearLayout) findViewById(R.id.usernamelayout);
        LayPassWord = (LinearLayout) findViewById(R.id.passwordlayout);
        edtUN_UserFirstName = (EditText) findViewById(R.id.edtstudentname);
        edtUN_UserLastName = (EditText) findViewById(R.id.edtdob);
        edtUN_UserRegEmail = (EditText) findViewById(R.id.edtemail);
        btnUN_Submt = (Button) findViewById(R.id.btnsubmitforuser);
        btnUN_Cancl = (Button) findViewById(R.id.btncansalforuser);
        edtPW_UserName = (EditText) findViewById(R.id.edtusername);
        edtPW_UserRegEmail = (EditText) findViewById(R.id.passemail);
        btnPW_Submt = (Button) findViewById(R.id.btnsubmitforpass);
        btnPW_Cancl = (Button) findViewById(R.id.btncansalforpass);
        // If any createFromAsset call throws, the stack trace is printed and every setTypeface
        // after the failing line is skipped. Those views keep their default font and the screen
        // still works.
        try {
            Typeface Regulartype = Typeface.createFromAsset(getAssets(), "Armata-Regular.ttf");
            edtUN_UserFirstName.setTypeface(Regulartype);
            edtUN_UserLastName.setTypeface(Regulartype);
            edtUN_UserRegEmail.setTypeface(Regulartype);
            edtPW_UserName.setTypeface(Regulartype);
            edtPW_UserRegEmail.setTypeface(Regulartype);
            btnUN_Submt.setTypeface(Regulartype);
            btnUN_Cancl.setTypeface(Regulartype);
            btnPW_Submt.setTypeface(Regulartype);
            btnPW_Cancl.setTypeface(Regulartype);
            TextView orname = (TextView) findViewById(R.id.monsubname);
            Typeface Regular = Typeface.createFromAsset(getAssets(), "ElMessiri-Regular.ttf");
            orname.setTypeface(Regular);
        } catch (Exception e) {
            e.printStackTrace();
        }

        usernameRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username form is emptied before the check, so tapping this radio button
                // wipes the form even when it is already selected.
                clearChangeUserName();
                if (usernameRB.isChecked()) {
                    usernameRB.setChecked(true);
                    // The other radio button is unchecked by hand here, which is what keeps only
                    // one of the two selected.
                    passwordRB.setChecked(false);
                    LayUserName.setVisibility(View.VISIBLE);
                    // Only one form is visible at a time; GONE also removes the hidden form from
                    // the layout space.
                    LayPassWord.setVisibility(View.GONE);
                }

            }
        });
        passwordRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password fields are cleared the same way whenever the password option is
                // tapped.
                clearChangePassword();
                if (passwordRB.isChecked()) {
                    passwordRB.setChecked(true);
                    usernameRB.setChecked(false);
                    LayUserName.setVisibility(View.GONE);
                    LayPassWord.setVisibility(View.VISIBLE);
                }
            }
        });
        btnUN_Submt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is read again at tap time, so a connection lost or regained after
                // the screen opened is noticed.
                connectivitystate = checkinternet.isConnected(connectivitymanager);
                if (connectivitystate) {
                    // The checks run in order (first name, last name, email) and stop at the first
                    // failure. For example, a blank first name with a bad email reports only the
                    // first name.
                    if (edtUN_UserFirstName.getText().toString().trim().isEmpty()) {
                        showToast("Enter First Name !", Toast.LENGTH_SHORT);
                    } else if (edtUN_UserLastName.getText().toString().trim().isEmpty()) {
                        showToast("Enter Last Name !", Toast.LENGTH_SHORT);
                    } else if (!isValidEmail(edtUN_UserRegEmail.getText().toString().trim())) {
                        showToast("Enter Valid Email ID !", Toast.LENGTH_SHORT);
                    } else
                        frgtUsername();
                }
                else {
                    // With no network, the shared dialog is shown, and its OK button ends the app.
                    alt_Dialog.setMessage("Internet Connection Not Available.");
                    alt_Dialog.show();
                }
            }
        });

        btnPW_Submt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectivitystate = checkinternet.isConnected(connectivitymanager);
                if (connectivitystate) {
                    // The user name is checked first, then the email; only when both pass is
                    // frgtPassword called.
                    if (edtPW_UserName.getText().toString().trim().isEmpty()) {
                        showToast("Enter User Name !", Toast.LENGTH_SHORT);
                    } else if (!isValidEmail(edtPW_UserRegEmail.getText().toString().trim())) {
                        showToast("Enter Valid Email ID !", Toast.LENGTH_SHORT);
                    } else
                        frgtPassword();
                }
                else {
                    alt_Dialog.setMessage("Internet Connection Not Available.");
                    alt_Dialog.show();
                }
            }
        });
        btnUN_Cancl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only clears the fields; the form stays visible and no request is sent.
                clearChangeUserName();
            }
        });
        btnPW_Cancl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChangePassword();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; LoginScreen is then started, so leaving this
        // screen always lands on the login screen.
        super.onBackPressed();
        startActivity(new Intent(ForgotPassword.this, LoginScreen.class));
        finish();
    }

    private void clearChangeUserName() {
        // Editable.clear empties the text in place, and a TextInputLayout error set on the field
        // is left as it is.
        edtUN_UserFirstName.getText().clear();
        edtUN_UserLastName.getText().clear();
        edtUN_UserRegEmail.getText().clear();
    }

    private void clearChangePassword() {
        // Called by the password radio button, by the password cancel button, and after a
        // successful update in ChangePassword.
        edtPW_UserName.getText().clear();
        edtPW_UserRegEmail.getText().clear();
    }

    private void showToast(String msg, int duration) {
        // Concatenating with "" turns a null msg into the text "null" instead of passing null to
        // makeText.
        Toast.makeText(this, "" + msg, duration).show();
    }

    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        // The pattern is compiled on every call; it is only used on submit taps.
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        // matches() needs the whole string to fit the pattern, not just a substring.
        return matcher.matches();
    }


    private void frgtUsername() {
        // Read now, as they were checked on the tap, not when Volley builds the body.
        final String firstName = edtUN_UserFirstName.getText().toString().trim();
        final String lastName = edtUN_UserLastName.getText().toString().trim();
        final String emailID = edtUN_UserRegEmail.getText().toString().trim();
        // Volley calls these listeners on the main thread, which is why they can show toasts and
        // dialogs directly.
        StringRequest strReFrgtUsername = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/Authentication/ForgetPassword",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.v("Response:-", "" + response);
                        try {
                            // The body is expected to look like {"Table":[{"Response":...}]}, and
                            // only the first row is read. An empty Table array, a missing key or a
                            // body that is not JSON throws here and ends in the generic toast
                            // below.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray forgetJsonResAry = jsonObject.getJSONArray("Table");
                            JSONObject forgetObject = forgetJsonResAry.getJSONObject(0);
                            String forgetResponse = forgetObject.getString("Response");
                            // The comparison ignores case, so "validdetails" also counts as
                            // success; any other value is reported as invalid details.
                            if (forgetResponse.equalsIgnoreCase("ValidDetails")) {
                                showToast("Your Username has been sent to your registered Email ID", Toast.LENGTH_LONG);
                                // The form is cleared only on success, so after a rejection the
                                // user can correct what they typed.
                                clearChangeUserName();
                            } else {
                                showToast("Invalid User Details !", Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            showToast("Something went wrong.!", Toast.LENGTH_SHORT);
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on transport failures, timeouts and error status codes, not on a
                        // successful response that carries a failure value.
                        VolleyLog.e("Response:-", "Error: " + error.getMessage());
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(ForgotPassword.this);
                        // The message text comes from Util.ErrorResonseMsg. Because the dialog is
                        // not cancelable, the user must choose Retry or Close.
                        builder.setMessage(Util.ErrorResonseMsg)
                                .setTitle("Error Message").setCancelable(false)
                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Retry calls frgtUsername again, which reads the fields
                                        // at that moment and queues a fresh request; there is no
                                        // limit on the number of retries.
                                        frgtUsername();
                                    }
                                })

                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                        // Close ends the whole process, not just this dialog.
                                        System.exit(0);
                                    }
                                });

                        final AlertDialog alertDialog = builder.create();
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                // The negative and positive buttons get different colours; like
                                // the shared dialog, they can only be styled once shown.
                                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.Error_Colr));
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                            }
                        });
                        alertDialog.show();
                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params1 = new HashMap<String, String>();
                // All nine keys are sent on every call, with the unused ones empty. Since the four
                // requests share one URL, Source and Command are the only fields that tell them
                // apart.
                params1.put("CredentialID", "");
                params1.put("FirstName", firstName);
                params1.put("LastName", lastName);
                params1.put("EmailID", emailID);
                params1.put("UserName", "");
                params1.put("NewPassword", "");
                params1.put("OTP", "");
                params1.put("Source", "FRG_Username");
                params1.put("Command", "ForgetPassword");
                // The logged map includes the names and email entered by the user.
                Log.v("requestpar", String.valueOf(params1));
                return params1;

            }

            @Override
            public String getBodyContentType() {
                // Matches how Volley encodes the getParams map into the POST body as key=value
                // pairs.
                return "application/x-www-form-urlencoded";
            }
        };


        // Queued with its own tag; the response arrives later through the listeners above.
        AppController.getInstance().addToRequestQueue(strReFrgtUsername, "ForgetUsername");
    }

    private void frgtPassword() {
        // Read now, as they were checked on the tap, not when Volley builds the body.
        final String emailID = edtPW_UserRegEmail.getText().toString().trim();
        final String userName = edtPW_UserName.getText().toString().trim();
        StringRequest strReFrgtPassword = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/Authentication/ForgetPassword",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.v("Response:-", "" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray forgetJsonResAry = jsonObject.getJSONArray("Table");
                            JSONObject forgetObject = forgetJsonResAry.getJSONObject(0);
                            String forgetResponse = forgetObject.getString("Response");
                            // On Success, the CredentialID from the same row is stored in the
                            // field. It is kept until another successful password request
                            // overwrites it, and the OTP dialog opens right after the toast.
                            if (forgetResponse.equalsIgnoreCase("Success")) {
                                CredentialID=forgetObject.getString("CredentialID");
                                showToast("OTP sent to your Registerd Email ID", Toast.LENGTH_LONG);
                                showOTPDialog();
                            } else {
                                // On any other Response value, CredentialID keeps whatever it held
                                // before and no OTP dialog is shown.
                                showToast("Invalid User Details !", Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            showToast("Something went wrong.!", Toast.LENGTH_SHORT);
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Response:-", "Error: " + error.getMessage());
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(ForgotPassword.this);
                        builder.setMessage(Util.ErrorResonseMsg)
                                .setTitle("Error Message").setCancelable(false)
                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Retry rebuilds the request from the fields as they are
                                        // now, rather than reusing the earlier values.
                                        frgtPassword();
                                    }
                                })

                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                        System.exit(0);
                                    }
                                });

                        final AlertDialog alertDialog = builder.create();
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.Error_Colr));
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                            }
                        });
                        alertDialog.show();
                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params1 = new HashMap<String, String>();
                // CredentialID is sent empty here because the server returns it in this request's
                // response.
                params1.put("CredentialID", "");
                params1.put("FirstName", "");
                params1.put("LastName", "");
                params1.put("EmailID", emailID);
                params1.put("UserName", userName);
                params1.put("NewPassword", "");
                params1.put("OTP", "");
                // FRG_Password is what sets this request apart from the username one, which uses
                // the same Command.
                params1.put("Source", "FRG_Password");
                params1.put("Command", "ForgetPassword");
                Log.v("requestpar", String.valueOf(params1));
                return params1;

            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };


        AppController.getInstance().addToRequestQueue(strReFrgtPassword, "ForgetPassword");
    }

    // Show OTP Dialog
    private void showOTPDialog(){
        // The dialog is not cancelable, so the back key does not close it; it closes only through
        // the close icon or after a VERIFIED response.
        final Dialog dialog = new Dialog(ForgotPassword.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.otpforgot_dailog);
        // Sized from the screen: on a 1080 by 1920 pixel display the dialog is 972 by 960 pixels.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.50);
        dialog.getWindow().setLayout(width,height);
        dialog.show();
        TextView tv_title=(TextView) dialog.findViewById(R.id.titledialog);
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),"ElMessiri-Regular.ttf");
        tv_title.setTypeface(font);
        ImageView btnPopUpClose=(ImageView)dialog.findViewById(R.id.btnCancelDetailsDialog);
        btnPopUpClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here leaves CredentialID set but ends the chain; a new password request
                // starts the flow again.
                dialog.dismiss();
            }
        });
        Button btnsubmit = (Button) dialog.findViewById(R.id.btnsubmitfor);
        // Looked up inside the dialog's own view, so this ID does not clash with the activity
        // field of the same ID found in init.
        final EditText edtpin = (EditText)dialog.findViewById(R.id.edtusername);
        final TextInputLayout txtpin = (TextInputLayout) dialog.findViewById(R.id.input_layout_username);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otpstr =edtpin.getText().toString().trim();
                // An empty code shows the error on the TextInputLayout and sends no request.
                if (otpstr.isEmpty()) {
                    txtpin.setError("Enter Valid OTP");
                }
                else {
                    // The dialog is passed along so verifyOTP can dismiss it only after the server
                    // confirms the code.
                    verifyOTP(otpstr,dialog);
                }
                // A touch listener is attached on each submit tap, so touching the field clears
                // the error. Returning false lets the touch still reach the EditText for focus and
                // the cursor.
                edtpin.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        txtpin.setError(null);
                        return false;
                    }
                });
            }
        });
    }

    // OTP Verification
    private void verifyOTP(final String OTP,final Dialog dialog) {
        // Uses the same URL; Command VERIFY_OTP together with the stored CredentialID identifies
        // the check.
        StringRequest strverifyOTP = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/Authentication/ForgetPassword",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.v("Response:-", "" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray forgetJsonResAry = jsonObject.getJSONArray("Table");
                            JSONObject forgetObject = forgetJsonResAry.getJSONObject(0);
                            String forgetResponse = forgetObject.getString("Response");
                            // On VERIFIED the OTP dialog is dismissed before the password dialog
                            // opens. Any other value leaves the OTP dialog open for another try.
                            if (forgetResponse.equalsIgnoreCase("VERIFIED")) {
                                dialog.dismiss();
                                showToast("OTP Verification Successful.",Toast.LENGTH_SHORT);
                                showChangePWDialg();
                            } else {
                                showToast("Invalid OTP !",Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            showToast("Something went wrong.!", Toast.LENGTH_SHORT);
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Response:-", "Error: " + error.getMessage());
                        // Unlike the first two requests, a network error here only shows a toast;
                        // the OTP dialog stays open so the user can submit again.
                        showToast("Something went wrong.!", Toast.LENGTH_SHORT);

                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params1 = new HashMap<String, String>();
                // CredentialID is read when the body is built, so it carries the value stored by
                // the last successful frgtPassword.
                params1.put("CredentialID", CredentialID);
                params1.put("FirstName", "");
                params1.put("LastName", "");
                params1.put("EmailID", "");
                params1.put("UserName", "");
                params1.put("NewPassword", "");
                params1.put("OTP", OTP);
                params1.put("Source", "");
                params1.put("Command", "VERIFY_OTP");
                return params1;

            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };


        AppController.getInstance().addToRequestQueue(strverifyOTP, "VerifyOTP");
    }

    // Show New and confirm Password
    private void showChangePWDialg(){
        final Dialog dialog = new Dialog(ForgotPassword.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key leaves the dialog up; only the close icon or an UPDATED
        // response dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.changepassword);
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
        // This dialog is slightly taller, at 55 percent of the screen height (1056 pixels on a
        // 1920-pixel display).
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.55);
        dialog.getWindow().setLayout(width,height);
        dialog.show();
        TextView tv_title=(TextView) dialog.findViewById(R.id.titledialog);
        // The title is set in code rather than taken from the layout.
        tv_title.setText("Change Password");
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),"ElMessiri-Regular.ttf");
        tv_title.setTypeface(font);
        ImageView btnPopUpClose=(ImageView)dialog.findViewById(R.id.btnCancelDetailsDialog);
        btnPopUpClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnsubmit = (Button) dialog.findViewById(R.id.btnsubmitfor);
        LinearLayout LayOldPass= (LinearLayout)dialog.findViewById(R.id.oldpass);
        // The old-password row and the user-name label are hidden, leaving only the new and
        // confirm fields for this flow.
        LayOldPass.setVisibility(View.GONE);

        // In this layout, the field with this ID holds the new password.
        final EditText edtnewpass = (EditText)dialog.findViewById(R.id.edtusername);
        final TextInputLayout txtnewpass = (TextInputLayout) dialog.findViewById(R.id.input_layout_username);
        final EditText edtconpass = (EditText) dialog.findViewById(R.id.edtconpass);
        final TextInputLayout txtconpass = (TextInputLayout) dialog.findViewById(R.id.input_layout_conpass);
        TextView nameofuser= (TextView)dialog.findViewById(R.id.nameOfUser);
        nameofuser.setVisibility(View.GONE);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newpassstr =edtnewpass.getText().toString().trim();
                String conpassstr =edtconpass.getText().toString().trim();
                // When both fields are empty, both errors show at once; otherwise only the empty
                // field is flagged.
                if (newpassstr.length() == 0 && conpassstr.length() == 0) {
                    txtnewpass.setError("Enter New password");
                    txtconpass.setError("Enter confirm password");
                }
                else if (newpassstr.length() == 0) {
                    txtnewpass.setError("Enter New password");
                }
                else if (conpassstr.length() == 0) {
                    txtconpass.setError("Enter confirm password");
                }
                else {
                    // Both values are trimmed and then compared case-sensitively: "Pass1 " and
                    // "Pass1" match, but "pass1" and "Pass1" do not.
                    if (newpassstr.equals(conpassstr)){
                        // The errors are cleared right after the request is queued; the dialog
                        // stays open until the response arrives.
                        ChangePassword(dialog,newpassstr);
                        txtnewpass.setError(null);
                        txtconpass.setError(null);
                    }else {
                        showToast("New password and confirm password doesn't match !",Toast.LENGTH_SHORT);
                    }

                }
                // As in the OTP dialog, these listeners are attached on each tap and clear a
                // field's error when it is touched, without consuming the touch.
                edtnewpass.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        txtnewpass.setError(null);
                        return false;
                    }
                });
                edtconpass.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        txtconpass.setError(null);
                        return false;
                    }
                });
            }
        });
    }

// Change Password
    private void ChangePassword(final Dialog dialog,final String newpassstr) {
        // Sends Command UpdatePassword with the stored CredentialID and the confirmed new
        // password.
        StringRequest strchangepassword = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/Authentication/ForgetPassword",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.v("Response:-", "" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray forgetJsonResAry = jsonObject.getJSONArray("Table");
                            JSONObject forgetObject = forgetJsonResAry.getJSONObject(0);
                            String forgetResponse = forgetObject.getString("Response");
                            // On UPDATED the dialog closes and the password form is cleared.
                            // CredentialID is not reset, so it keeps its value until the next
                            // successful password request.
                            if (forgetResponse.equalsIgnoreCase("UPDATED")) {
                                dialog.dismiss();
                                clearChangePassword();
                                showToast("Password Changed Successfully !",Toast.LENGTH_SHORT);
                            } else {
                                // On any other value the dialog stays open, so the user can try
                                // again.
                                showToast("Failed to Update Password !",Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            showToast("Something went wrong.!", Toast.LENGTH_SHORT);
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Response:-", "Error: " + error.getMessage());
                        // A network failure only shows a toast; the dialog and the typed passwords
                        // stay in place.
                        showToast("Something went wrong.!", Toast.LENGTH_SHORT);

                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("CredentialID", CredentialID);
                params1.put("FirstName", "");
                params1.put("LastName", "");
                params1.put("EmailID", "");
                params1.put("UserName", "");
                // This is the trimmed value compared in the dialog, so surrounding spaces typed by
                // the user are never sent.
                params1.put("NewPassword", newpassstr);
                params1.put("OTP", "");
                params1.put("Source", "");
                params1.put("Command", "UpdatePassword");
                return params1;

            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };


        // Queued like the other requests; the dialog is closed only from the success branch above.
        AppController.getInstance().addToRequestQueue(strchangepassword, "UpdatePassword");
    }
}
