/*
 * Shows the signed-in member's virtual ID card. When the view is created, it checks connectivity,
 * then posts the stored CredentialID to the GetVCard endpoint. From the reply, it copies the first
 * row of the Table array into string fields. UpdateFields writes those fields into the card's text
 * views and loads the photo. When a QR string came back, it renders that string both as a QR code
 * and as a CODE_128 barcode, and two tappable layouts swap which of the two bitmaps the single
 * QRcode view shows. The front and back images switch which card face is visible, and failures end
 * in a toast or an error dialog.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.FrameLayout;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.soltarex.angloindianassociation.app.AppController;
import com.soltarex.angloindianassociation.utils.Const;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The title and home button this fragment changes are static fields of Util, not views from its
 * own layout.
 */
public class VirtualIDCard extends Fragment {
    /**
     * Built once in onCreateView and shown only when no connection is found at start; its OK
     * button ends the process.
     */
    private AlertDialog alt_Dialog;
    TextView tName,tCode,txtName,txtCode,tBloodGrp, txtBloodGrp, txtMoNo, txtEmailID,txtAddress;
    LinearLayout lay_QRCode, lay_BarCode;
    ImageView backpage, frontpage, QRcode,imgview;
    FrameLayout framelayoutfront, framelayoutback;
    /**
     * Both are encoded from the same QRString; each stays null if its encoding failed or no QR
     * string arrived, and the toggle handlers check for that before swapping.
     */
    Bitmap BarCodeBitmap,QRBitmap;
    /**
     * All empty until the first reply; for the text fields, UpdateFields treats null, empty and
     * the literal text null as missing.
     */
    private String Name = "", UserCode = "", QRString = "", Photo = "", BloodGroup = "", MobileNo = "", EmailID = "", Address = "";
    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    private SharedPreferences sharedPreferences;
    CheckInternet checkinternet;
    ConnectivityManager connectivitymanager;
    boolean connectivitystate;


    /**
     * Extra keys under which the photo URL and its caption are passed to ShowImageActivity.
     */
    String VATTACHMENTNAME_KEY = "VAttachmentName", VATTACHMENTURL_KEY = "VAttachmentURL";

    /**
     * Starts the fetch only if the connectivity check passed; the fetch is asynchronous, so the
     * view is returned with its layout defaults and filled later by UpdateFields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_virtualidcard, container, false);
        Util.txt_title.setText("Virtual ID Card");
        Util.img_home.setVisibility(View.VISIBLE);
        Util.img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home replaces this fragment with a new Dashboard in fragment_container and
                // resets the title before committing.
                Dashboard dr = new Dashboard();
                fManager = getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container, dr);
                Util.txt_title.setText("Dashboard");
                fTransaction.commit();
            }
        });

        backpage = (ImageView) rootView.findViewById(R.id.backpage);
        frontpage = (ImageView) rootView.findViewById(R.id.frontpage);
        framelayoutfront = (FrameLayout) rootView.findViewById(R.id.framelayoutfront);
        framelayoutback = (FrameLayout) rootView.findViewById(R.id.framelayoutback);

        QRcode = (ImageView) rootView.findViewById(R.id.qrcode);
        imgview = (ImageView) rootView.findViewById(R.id.imgview);


        txtAddress = (TextView) rootView.findViewById(R.id.txtAddress);
        txtMoNo = (TextView) rootView.findViewById(R.id.txtMoNo);
        txtEmailID = (TextView) rootView.findViewById(R.id.txtEmailID);

        tName = (TextView) rootView.findViewById(R.id.tName);
        txtName = (TextView) rootView.findViewById(R.id.txtName);
        tCode = (TextView) rootView.findViewById(R.id.tCode);
        txtCode = (TextView) rootView.findViewById(R.id.txtCode);
        tBloodGrp = (TextView) rootView.findViewById(R.id.tBloodGrp);
        txtBloodGrp = (TextView) rootView.findViewById(R.id.txtBloodGrp);


        lay_QRCode = (LinearLayout) rootView.findViewById(R.id.lay_QRCode);
        lay_BarCode = (LinearLayout) rootView.findViewById(R.id.lay_BarCode);

        // If any step in this block throws, the later steps are skipped and connectivitystate
        // keeps its default false.
        try {
            checkinternet = new CheckInternet(getActivity());
            connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivitystate = checkinternet.isConnected(connectivitymanager);
            alt_Dialog = new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // OK ends the whole process, not just the dialog.
                    System.exit(0);
                }
            });
            // Default preferences hold the CredentialID that getParams sends.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            //Typeface
            tName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf"));
            tCode.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf"));
            tBloodGrp.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf"));
            txtAddress.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf"));
            txtMoNo.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf"));
            txtEmailID.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf"));
            txtName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf"));
            txtCode.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf"));
            txtBloodGrp.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf"));

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The two card faces are separate frame layouts; each tap shows one and hides the other,
        // so exactly one face is visible afterwards.
        backpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                framelayoutback.setVisibility(View.VISIBLE);
                framelayoutfront.setVisibility(View.GONE);

            }
        });
        frontpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                framelayoutback.setVisibility(View.GONE);
                framelayoutfront.setVisibility(View.VISIBLE);
            }
        });
        // lay_QRCode is visible while the QR image is shown; tapping it puts the barcode bitmap
        // into the same QRcode view and shows lay_BarCode instead, and lay_BarCode's handler does
        // the reverse. If the wanted bitmap is null, nothing swaps and a toast appears.
        lay_QRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BarCodeBitmap != null) {
                    QRcode.setImageBitmap(BarCodeBitmap);
                    lay_QRCode.setVisibility(View.GONE);
                    lay_BarCode.setVisibility(View.VISIBLE);
                } else {
                    showToast("Something Went Wrong.!");
                }
            }
        });
        lay_BarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (QRBitmap != null) {
                    QRcode.setImageBitmap(QRBitmap);
                    lay_QRCode.setVisibility(View.VISIBLE);
                    lay_BarCode.setVisibility(View.GONE);
                } else {
                    showToast("Something Went Wrong.!");
                }
            }
        });
        // connectivitystate is read only once, here; a connection that comes back later does not
        // start a fetch.
        if (connectivitystate) {
            getVCardInfo();
        } else {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }

        return rootView;
    }


    /**
     * Posts a form-encoded request to APPLICATION_HOST_URL plus /Member/GetVCard, tagged
     * VCard_Info so onDestroy can cancel it; Volley then calls exactly one of the two listeners.
     */
    private void getVCardInfo() {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL+"/Member/GetVCard", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("Response:-", "" + response);
                try {
                    // Expects a JSON object whose Table array has at least one row, and only row 0
                    // is read. A non-JSON body, an empty array or a missing key throws. Fields
                    // assigned before the failure keep their new values, UpdateFields is not
                    // called, and a toast is shown.
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.getJSONArray("Table");
                    JSONObject jsonObject1=jsonArray.getJSONObject(0);
                    Name=jsonObject1.getString("Name");
                    UserCode=jsonObject1.getString("UserCode");
                    QRString=jsonObject1.getString("QRString");
                    Photo=jsonObject1.getString("Photo");
                    BloodGroup=jsonObject1.getString("BloodGroup");
                    MobileNo=jsonObject1.getString("MobileNo");
                    EmailID=jsonObject1.getString("EmailID");
                    Address=jsonObject1.getString("Address");
                    UpdateFields();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Something Went Wrong.!");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
                // Any Volley failure opens a dialog that cannot be dismissed without choosing.
                // Retry sends the request again and Close ends the process.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setMessage(Util.ErrorResonseMsg);
                builder1.setTitle("Error Message");
                builder1.setIcon(R.drawable.error);
                builder1.setCancelable(false);
                builder1.setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Each retry builds a new request, so a further failure opens a
                                // new dialog.
                                getVCardInfo();
                            }
                        });
                builder1.setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                System.exit(0);
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        }) {
            // Sends a fixed Command plus the stored CredentialID, which is null when no credential
            // was ever saved.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Command", "GetVCardInfo");
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));

                Log.v("Request_Par", String.valueOf(params));
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares the form encoding that Volley uses for the getParams map in the POST
                // body.
                return "application/x-www-form-urlencoded";
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "VCard_Info");
    }

    /**
     * Puts NA, or a blank for the name, wherever a value is null, empty or the text null in any
     * letter case. For example, Name "NULL" shows a blank name and BloodGroup "" shows NA. Any
     * exception is only printed, leaving later views unset.
     */
    private void UpdateFields() {
        try {
            if (Name != null && !Name.isEmpty() && !Name.equalsIgnoreCase("null")) {
                txtName.setText(Name);
            } else {
                txtName.setText(" ");
            }
            if (UserCode != null && !UserCode.isEmpty() && !UserCode.equalsIgnoreCase("null")) {
                txtCode.setText(UserCode);
            } else {
                txtCode.setText("NA");
            }
            if (BloodGroup != null && !BloodGroup.isEmpty() && !BloodGroup.equalsIgnoreCase("null")) {
                txtBloodGrp.setText(BloodGroup);
            } else {
                txtBloodGrp.setText("NA");
            }
            if (MobileNo != null && !MobileNo.isEmpty() && !MobileNo.equalsIgnoreCase("null")) {
                txtMoNo.setText(MobileNo);
            } else {
                txtMoNo.setText("NA");
            }
            if (EmailID != null && !EmailID.isEmpty() && !EmailID.equalsIgnoreCase("null")) {
                txtEmailID.setText(EmailID);
            } else {
                txtEmailID.setText("NA");
            }
            if (Address != null && !Address.isEmpty() && !Address.equalsIgnoreCase("null")) {
                txtAddress.setText(Address);
            } else {
                txtAddress.setText("NA");
            }
            // Photo is loaded as a URL with both Picasso caches bypassed, so each display fetches
            // it again; the default icon shows while loading and on error.
            if (Photo != null && !Photo.isEmpty()) {
                Picasso.with(getActivity()).load(Photo + "")
                        .networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.user_profile_icon).error(R.drawable.user_profile_icon).into(imgview);
                // The tap listener is attached only when a photo URL arrived; it opens
                // ShowImageActivity with that URL and a fixed caption.
                imgview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent FIntent = new Intent(getActivity(), ShowImageActivity.class);
                        FIntent.putExtra(VATTACHMENTURL_KEY, Photo + "");
                        FIntent.putExtra(VATTACHMENTNAME_KEY, "Profile Photo");
                        startActivity(FIntent);
                    }
                });
            } else {
                imgview.setImageResource(R.drawable.user_profile_icon);
            }
            // The QR code is built first because it is the one displayed; the barcode is only
            // prepared for the toggle.
            if (QRString != null && !QRString.isEmpty()) {
                getQrCode();
                getBarCode();
            } else {
                showToast("Something Went Wrong.!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes QRString as a 200 by 200 QR code and shows it, with the toggle set to offer the
     * barcode next; encoder failures are caught and shown as a toast.
     */
    private void getQrCode() {
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = multiFormatWriter.encode(QRString, BarcodeFormat.QR_CODE, 200, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            QRBitmap = barcodeEncoder.createBitmap(bitMatrix);
            if (QRBitmap != null) {
                QRcode.setImageBitmap(QRBitmap);
                lay_QRCode.setVisibility(View.VISIBLE);
                lay_BarCode.setVisibility(View.GONE);
            } else {
                showToast("Something Went Wrong.!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Something Went Wrong.!");
        }
    }

    private void getBarCode() {
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // CODE_128 is one-dimensional, so the 200 height only stretches the bars. Input that
            // the format rejects makes encode throw and leaves BarCodeBitmap null, which a later
            // lay_QRCode tap reports with a toast.
            BitMatrix bitMatrix = multiFormatWriter.encode(QRString, BarcodeFormat.CODE_128, 200, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            BarCodeBitmap = barcodeEncoder.createBitmap(bitMatrix);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(String msg) {
        // Concatenating with an empty string turns a null message into the text null instead of
        // passing null to makeText.
        Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancels by the same VCard_Info tag that getVCardInfo uses when queuing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("VCard_Info");
    }
}
