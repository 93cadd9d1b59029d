/*
 * Shows the main menu, where each tile replaces the shared fragment container with its screen,
 * except Payments, which only shows a toast. On creation it sets the shared title, hides the home
 * button and checks connectivity once; if offline, it shows a dialog whose OK ends the process. If
 * online, it reads the IsPasswordVerified preference, and when that is false it opens a modal
 * popup asking for a password. Submitting posts the password with the stored CredentialID, and a
 * PASSWORD VERIFIED reply closes the popup and stores the flag so the popup does not return.
 * onDestroy cancels a pending verification request by its tag.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class Dashboard extends Fragment
{

    /**
     * Tile labels; each one gets the Roboto-Bold font from assets in onCreateView.
     */
    TextView Message, Profile, MemberForum, Payments, UpcomingEvents, AboutUs, ContactUs, virtualidcard;

    /**
     * Clickable containers around the tiles; the click listeners are set on these, not on the
     * labels.
     */
    LinearLayout Messagelinear, Profilelinear, MemberForumlinear, Paymentslinear, UpcomingEventslinear, AboutUslinear, ContactUslinear, virtualidcardlinear,helpDesk_lay;

    private FragmentTransaction fTransaction;

    private FragmentManager fManager;

    Toolbar mytoolbar;

    TextView txtHelpDesk;

    CheckInternet checkinternet;

    ConnectivityManager connectivitymanager;

    boolean connected;

    /**
     * Read once in onCreateView; it decides whether the password check runs or the offline dialog
     * is shown.
     */
    boolean connectivitystate;

    private AlertDialog alt_Dialog;

    /**
     * Set in checkPasswordVerification and then read by the popup and by verifyPassword's request,
     * so both rely on that method having run first.
     */
    SharedPreferences sharedPreferences;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public Dashboard()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View rootview = inflater.inflate(R.layout.activity_dashboard, container, false);

        // Util's title and home button are shared; the home button is hidden because this screen
        // is home, and ContactUs shows it again.
        Util.txt_title.setText("Dashboard");
        Util.img_home.setVisibility(View.GONE);

        Message = (TextView) rootview.findViewById(R.id.message1);
        Profile = (TextView) rootview.findViewById(R.id.profile);
        MemberForum = (TextView) rootview.findViewById(R.id.memberforum);
        Payments = (TextView) rootview.findViewById(R.id.payment);
        UpcomingEvents = (TextView) rootview.findViewById(R.id.upcomingevent);
        AboutUs = (TextView) rootview.findViewById(R.id.aboutus);
        ContactUs = (TextView) rootview.findViewById(R.id.contactus);
        virtualidcard = (TextView) rootview.findViewById(R.id.virtualidcard);
        txtHelpDesk = (TextView) rootview.findViewById(R.id.txtHelpDesk);

        // Each call loads the font file from assets again, which makes nine loads here, one for
        // each label.
        Message.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf"));
        Profile.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf"));
        MemberForum.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf"));
        Payments.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf"));
        UpcomingEvents.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf"));
        AboutUs.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf"));
        ContactUs.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf"));
        virtualidcard.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf"));
        txtHelpDesk.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf"));

        Messagelinear = (LinearLayout) rootview.findViewById(R.id.messagelinear);
        Profilelinear = (LinearLayout) rootview.findViewById(R.id.profilelinear);
        MemberForumlinear = (LinearLayout) rootview.findViewById(R.id.memberforumlinear);
        Paymentslinear = (LinearLayout) rootview.findViewById(R.id.paymentslinear);
        UpcomingEventslinear = (LinearLayout) rootview.findViewById(R.id.upcomingeventslinear);
        AboutUslinear = (LinearLayout) rootview.findViewById(R.id.aboutuslinear);
        ContactUslinear = (LinearLayout) rootview.findViewById(R.id.contactuslinear);
        virtualidcardlinear = (LinearLayout) rootview.findViewById(R.id.virtualidcardlinear);

        helpDesk_lay = (LinearLayout) rootview.findViewById(R.id.helpDesk_lay);


        checkinternet = new CheckInternet(getActivity());
        connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivitystate = checkinternet.isConnected(connectivitymanager);

        alt_Dialog = new AlertDialog.Builder(getActivity()).create();
        alt_Dialog.setCanceledOnTouchOutside(false);
        alt_Dialog.setTitle("Error Message");
        alt_Dialog.setIcon(R.drawable.error);

        // OK ends the whole process; setCanceledOnTouchOutside(false) stops a tap outside from
        // closing the dialog, but the back key can still cancel it.
        alt_Dialog.setButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                System.exit(0);
            }
        });

        // The password check needs the server, so it runs only when online.
        if (connectivitystate)
        {
            checkPasswordVerification();

        } else
        {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }

        // Each tile replaces what is in fragment_container with a new fragment; none of these
        // transactions is added to the back stack, so Back does not return here through them.
        Messagelinear.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Message message = new Message();

                fManager = getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container, message);
                fTransaction.commit();

            }
        });


        Profilelinear.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Profile profile = new Profile();

                fManager = getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container, profile);
                fTransaction.commit();

            }
        });

        MemberForumlinear.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                MembersForum membersForum = new MembersForum();

                fManager = getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container, membersForum);
                fTransaction.commit();

            }
        });

        Paymentslinear.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Payments opens no screen; it only shows a toast.
                Toast.makeText(getActivity(), "Work Under Progress !", Toast.LENGTH_SHORT).show();

            }
        });

        UpcomingEventslinear.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                UpcomingEvents upcomingEvents = new UpcomingEvents();

                fManager = getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container, upcomingEvents);
                fTransaction.commit();

            }
        });

        AboutUslinear.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                AboutUs aboutUs = new AboutUs();

                fManager = getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container, aboutUs);
                fTransaction.commit();

            }
        });

        ContactUslinear.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                ContactUs contactUs = new ContactUs();

                fManager = getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container, contactUs);
                fTransaction.commit();

            }
        });

        virtualidcardlinear.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                VirtualIDCard virtualIDCard = new VirtualIDCard();

                fManager = getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container, virtualIDCard);
                fTransaction.commit();
            }
        });

        helpDesk_lay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Open Help Desk Screen
                HelpDesk helpDeskScreen = new HelpDesk();
                fManager = getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container, helpDeskScreen);
                fTransaction.commit();
            }
        });

        return rootview;
    }


    private void checkPasswordVerification()
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // An absent key counts as verified, so the popup appears only when false has been stored
        // under IsPasswordVerified.
        boolean isPasswordVerified = sharedPreferences.getBoolean("IsPasswordVerified", true);

        if (isPasswordVerified)
        {
            //Password already verified, do nothing
        } else
        {
            //Show Password Verification Screen
            showPWVerificationPopUp();
        }
    }

    private void showPWVerificationPopUp()
    {
        try
        {
            // The dialog cannot be cancelled and its close icon is hidden below, so it stays open
            // until a PASSWORD VERIFIED reply dismisses it.
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.changepassword);

            // Takes 90% of screen width and 50% of screen height: a 1080x1920 screen gives 972x960
            // pixels, truncated.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.50);
            dialog.getWindow().setLayout(width, height);

            // The views are looked up after show(); setContentView above has already created them.
            dialog.show();

            TextView tittle = (TextView) dialog.findViewById(R.id.titledialog);
            tittle.setText("Verify  Password");
            tittle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "ElMessiri-Regular.ttf"));

            ImageView btnCancelDetailsDialog = (ImageView) dialog.findViewById(R.id.btnCancelDetailsDialog);
            btnCancelDetailsDialog.setVisibility(View.GONE);
            btnCancelDetailsDialog.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            final Button btnsubmitfor = (Button) dialog.findViewById(R.id.btnsubmitfor);
            final EditText edtoldpass = (EditText) dialog.findViewById(R.id.edtoldpass);
            final TextInputLayout txtpass = (TextInputLayout) dialog.findViewById(R.id.input_layout_oldpass);

            // The shared changepassword layout is reused: its first field is relabelled, and the
            // username and confirm fields are hidden, leaving one password box.
            edtoldpass.setHint("New Password");
            txtpass.setHint("New Password");

            EditText edtusername = (EditText) dialog.findViewById(R.id.edtusername);
            TextInputLayout txtusername = (TextInputLayout) dialog.findViewById(R.id.input_layout_username);

            EditText edtconpass = (EditText) dialog.findViewById(R.id.edtconpass);
            TextInputLayout txtconpass = (TextInputLayout) dialog.findViewById(R.id.input_layout_conpass);

            edtusername.setVisibility(View.GONE);
            txtusername.setVisibility(View.GONE);
            edtconpass.setVisibility(View.GONE);
            txtconpass.setVisibility(View.GONE);

            TextView nameOfUser = (TextView) dialog.findViewById(R.id.nameOfUser);
            nameOfUser.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "ElMessiri-Regular.ttf"));

            // Shows the stored UserName, or Unknown User when none is saved.
            String userName = sharedPreferences.getString("UserName", "Unknown User");
            nameOfUser.setText(userName);

            btnsubmitfor.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Surrounding spaces are trimmed, so a blank entry counts as empty and only
                    // sets the field error.
                    String NewPassword = edtoldpass.getText().toString().trim();

                    if (NewPassword.length() == 0)
                    {
                        txtpass.setError("Enter new password");
                    } else
                    {
                        // The request is sent without waiting, so the error is cleared here
                        // whatever the server answers; the result appears only as a toast.
                        verifyPassword(dialog, NewPassword);
                        txtpass.setError(null);
                    }

                    // A new touch listener is attached on every submit, replacing the previous
                    // one; from the first submit on, touching the field clears its error.
                    edtoldpass.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            txtpass.setError(null);
                            return false;
                        }
                    });
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void verifyPassword(final Dialog dialog, final String NewPassword)
    {

        // Posts to the ChangePassword path with Command=VerifyPassword; the reply decides whether
        // the popup closes.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL + "/Authentication/ChangePassword",
                new Response.Listener<String>()
                {

                    @Override
                    public void onResponse(String response)
                    {
                        Log.v("Response:-", "" + response);

                        try
                        {
                            JSONObject obj = new JSONObject(response);
                            JSONArray msgarray = obj.getJSONArray("Table");

                            JSONObject response1 = msgarray.getJSONObject(0);
                            String message = response1.getString("Response");

                            // The comparison ignores case; any other Response value, including an
                            // empty one, counts as incorrect and leaves the popup open for another
                            // try.
                            if (message.equalsIgnoreCase("PASSWORD VERIFIED"))
                            {
                                dialog.dismiss();

                                try
                                {
                                    // Mark the cached user data and the stored preference as verified
                                    MainActivity.userDataList.get(0).setPasswordVerified(true);

                                    // If userDataList is empty, get(0) throws before this point,
                                    // so the preference stays unwritten while the success toast
                                    // still shows, and a later Dashboard asks again.
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("IsPasswordVerified", true);
                                    // apply writes to disk in the background, but the in-memory
                                    // value is updated at once, so a read right after sees true.
                                    editor.apply();

                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                Toast.makeText(getActivity(), "Password Verified Successfully", Toast.LENGTH_SHORT).show();
                            } else
                            {
                                Toast.makeText(getActivity(), "Incorrect Password", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e)
                        {
                            // Reached for bodies that cannot be parsed and for a missing Table or
                            // Response.
                            Toast.makeText(getActivity(), "Something went wrong !", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                VolleyLog.e("Response:-", "Error: " + error.getMessage());

                // Network and HTTP errors only show a toast; the popup stays open so the user can
                // submit again.
                Toast.makeText(getActivity(), "Something went wrong !", Toast.LENGTH_SHORT).show();
            }
        })
        {

            @Override
            protected Map<String, String> getParams()
            {

                Map<String, String> params = new HashMap<String, String>();

                // CredentialID is read from preferences with null as the default when none is
                // stored.
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                params.put("NewPassword", NewPassword);
                params.put("Command", "VerifyPassword");

                // Log only the parameter names, never the password
                Log.v("requestpar", String.valueOf(params.keySet()));

                return params;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded";
            }
        };

        // The tag must match the one that onDestroy cancels.
        AppController.getInstance().addToRequestQueue(strReq, "VerifyPassword");

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("VerifyPassword");
    }

}
