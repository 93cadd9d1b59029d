/*
 * Lets a member write a forum message, optionally attach a photo, and post both to the server.
 * Tapping the attach area starts the camera or a gallery picker, and onActivityResult turns the
 * returned picture into a Base64 JPEG string held in imgString. It then shows a preview in a
 * confirm dialog, and confirming calls uploadBase64, whose reply supplies a server-side name
 * stored in imgName and shown on the attach label. Submitting checks the connection and that title
 * and message are filled, then PostForums sends title, message, imgName and the stored
 * CredentialID. On the server's success text the form is cleared and the container switches to
 * MembersForum; both requests are tagged so onDestroy can cancel them.
 */
package com.soltarex.angloindianassociation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostForum extends Fragment {
    EditText edtTitle, edtMsg;
    TextView txtsubmit, txtcancel, txtAttach;
    LinearLayout lay_attach;
    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    private SharedPreferences sharedPreferences;

    private AlertDialog alt_Dialog;
    ConnectivityManager connectivitymanager;
    boolean connectivitystate;
    CheckInternet checkinternet;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera result from a gallery result.
     */
    public static final int REQUEST_CAMERA = 100;
    public static final int SELECT_FILE = 200;
    /**
     * Static, so the capture target survives from the attach tap until onActivityResult even if
     * this fragment instance is recreated while the camera app is open.
     */
    public static File dest;

    /**
     * Base64 of the JPEG bytes awaiting upload; uploadBase64 reads it when it builds its body, and
     * the confirm button does nothing while it is empty.
     */
    String imgString = "";
    /**
     * Server-side name of the uploaded image, or "" for no attachment; it is sent as ImageName
     * when the message is posted.
     */
    String imgName = "";
    Button confirmimg, cancelimg;
    ImageView imgv;
    /**
     * One dialog built in init and reused for every picture; its preview and buttons are refreshed
     * on each activity result.
     */
    Dialog confirmdialog;
    TextView uploadimgtxt;

    public PostForum() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_post_forum, container, false);

        edtTitle = view.findViewById(R.id.edtTitle);
        edtMsg = view.findViewById(R.id.edtMsg);
        txtsubmit = view.findViewById(R.id.txtsubmit);
        txtcancel = view.findViewById(R.id.txtcancel);
        txtAttach = view.findViewById(R.id.txtupload);
        lay_attach = view.findViewById(R.id.uploadattch);

        // init runs after the views are found because it sets typefaces on edtTitle, edtMsg,
        // txtsubmit and txtcancel.
        init();

        txtsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection state is checked again on each tap.
                connectivitystate = checkinternet.isConnected(connectivitymanager);
                if (connectivitystate == true) {
                    // Whitespace-only input counts as empty here, but PostForums sends the
                    // untrimmed text, so leading and trailing spaces reach the server.
                    if (!edtTitle.getText().toString().trim().isEmpty() && !edtMsg.getText().toString().trim().isEmpty()) {
                        PostForums();
                    } else {
                        Toast.makeText(getActivity(), "Please enter Title and Message !", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    alt_Dialog.setMessage("Internet Connection not Available..");
                    alt_Dialog.show();
                }
            }
        });

        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel resets the form and drops the attachment by clearing imgName; imgString
                // is left as it was and is replaced by the next picture.
                edtTitle.getText().clear();
                edtMsg.getText().clear();
                txtAttach.setText("Attach");
                imgName = "";
            }
        });
        lay_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen row is matched by its label text, so these strings must stay
                // identical to the ones tested below.
                final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Take Photo")) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Every capture uses the same file name on external storage, so a new
                            // photo overwrites the previous one.
                            dest = Environment.getExternalStorageDirectory();
                            dest = new File(dest, "Img" + "123" + ".jpg");
                            // The camera writes the full-size picture to dest through the
                            // FileProvider URI; the authority string must match a provider
                            // declared for the app or getUriForFile throws.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(
                                            getActivity(),
                                            "AIP.provider",
                                            dest));
                            Log.e("data length", "" + dest.length());
                            // The picture is not in the result intent; onActivityResult reads it
                            // back from dest.
                            startActivityForResult(intent, REQUEST_CAMERA);
                        } else if (items[item].equals("Choose from Library")) {
                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            // The result comes back with SELECT_FILE and carries the picked
                            // image's content URI in data.
                            startActivityForResult(
                                    Intent.createChooser(intent, "Select File"),
                                    SELECT_FILE);
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        });
        return view;
    }

    private void init() {
        // A failure at any step skips every later step, so fields such as alt_Dialog,
        // sharedPreferences or the confirm dialog views can remain null.
        try {
            Util.txt_title.setText("Send  Forum  Message");
            Util.img_home.setVisibility(View.VISIBLE);

            // The home icon swaps the shared fragment container to Dashboard and retitles the
            // header.
            Util.img_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dashboard homeScreen = new Dashboard();
                    fManager = getActivity().getSupportFragmentManager();
                    fTransaction = fManager.beginTransaction();
                    fTransaction.replace(R.id.fragment_container, homeScreen);
                    Util.txt_title.setText("Dashboard");
                    fTransaction.commit();
                }
            });

            checkinternet = new CheckInternet(getActivity());
            connectivitymanager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
            // Only the initial state; the submit handler queries it again on each tap.
            connectivitystate = checkinternet.isConnected(connectivitymanager);

            alt_Dialog = new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            // Pressing OK ends the whole process with System.exit(0), not just the dialog.
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            edtTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            edtMsg.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            txtsubmit.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Armata-Regular.ttf"));
            txtcancel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Armata-Regular.ttf"));

            // The dialog is built once here and only shown from onActivityResult after a picture
            // is ready.
            confirmdialog = new Dialog(getActivity());
            confirmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirmdialog.setContentView(R.layout.confirmimgdialog);

            // These views come from the dialog's own layout, so they are looked up on the dialog
            // rather than on the fragment view.
            imgv = (ImageView) confirmdialog.findViewById(R.id.imagev);
            confirmimg = (Button) confirmdialog.findViewById(R.id.btnSubmit);
            cancelimg = (Button) confirmdialog.findViewById(R.id.btnCancel);
            uploadimgtxt = (TextView) confirmdialog.findViewById(R.id.uploadimgtv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void PostForums() {
        // Read now, on the tap, not when Volley builds the body on its own thread.
        final String title = edtTitle.getText().toString();
        final String message = edtMsg.getText().toString();
        // The reply is expected as {"Table":[{"Response":...}]}; only the first row's Response
        // text is read.
        final StringRequest strReq = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/Member/MemberForum", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("Response:-", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Parsing json array response
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    String Response = jsonObject1.getString("Response");
                    // Success is recognised only by this exact text, ignoring case; any other
                    // Response is shown to the user unchanged and the form is kept.
                    if (Response.equalsIgnoreCase("Message Details Sent Successfully")) {
                        Toast.makeText(getActivity(), "" + Response, Toast.LENGTH_SHORT).show();
                        edtTitle.getText().clear();
                        edtMsg.getText().clear();
                        txtAttach.setText("Attach");
                        imgName = "";
                        // The form is cleared before leaving so the fields are empty if this
                        // fragment is shown again.
                        startFragment();
                    } else {
                        Toast.makeText(getActivity(), "" + Response, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Also reached when the body is not JSON or lacks Table, a first row or
                    // Response.
                    Toast.makeText(getActivity(), "Something Went Wrong.!", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Something Went Wrong.!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley encodes this map as the form body; it runs on the request thread, which is
            // why the text is captured beforehand and only fields are read here.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Command", "SendForumMessage");
                params.put("Title", title);
                params.put("Message", message);
                // Empty unless a picture was uploaded and confirmed by the server since the last
                // clear.
                params.put("ImageName", imgName);
                params.put("MessageID", "");
                // Null when no CredentialID has been saved in the default preferences.
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                Log.v("Request_Par",String.valueOf(params));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        // The tag lets onDestroy cancel this request if it is still queued.
        AppController.getInstance().addToRequestQueue(strReq, "PostForum");
    }

    //Open Next screen
    private void startFragment() {
        // Replaces whatever is in the container with the forum list; no back stack entry is added,
        // so Back does not return to this form.
        MembersForum homeScreen = new MembersForum();
        fManager = getActivity().getSupportFragmentManager();
        fTransaction = fManager.beginTransaction();
        fTransaction.replace(R.id.fragment_container, homeScreen);
        fTransaction.commit();
    }


    /**
     * Handles both request codes the same way: build imgString, show the preview in confirmdialog,
     * and bind its buttons, which replaces listeners bound by an earlier result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bm = null;
        final Activity activity = getActivity();
        // Any other result code, such as a cancelled camera or picker, changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Integer-divides bytes to whole kilobytes, then divides by 1024.0 for megabytes:
                // 1,572,864 bytes gives 1536 KB and then "1.5".
                String strsize = Float.toString((dest.length() / 1024) / 1024.0f);
                Log.e("Size exact", "" + strsize);

                Bitmap bitmap = BitmapFactory.decodeFile(dest.getAbsolutePath());
                // Every camera picture goes through Util.getResizedBitmap with 700, with no size
                // check, unlike the gallery path.
                bitmap = Util.getResizedBitmap(bitmap, 700);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Recompressed at quality 100, and the bytes written back over dest below are
                // exactly the bytes that get Base64-encoded.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                byte[] byteArray = bytes.toByteArray();

                try {
                    dest.createNewFile();
                    FileOutputStream fo = new FileOutputStream(dest);
                    fo.write(byteArray);
                    fo.close();
                    strsize = Float.toString((dest.length() / 1024) / 1024.0f);
                    Log.e("new Size exact", "" + strsize);
                    // imgString is only set once the file write succeeds; if it fails, it is
                    // cleared, so confirm has no earlier picture to upload.
                    imgString = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    Log.e("Base64 value", "" + imgString);
                } catch (Exception e) {
                    e.printStackTrace();
                    imgString = "";
                }
                Log.e("final Size exact", "" + strsize);
                // The preview is decoded from dest after the rewrite, so it shows the file as
                // saved, not the first bitmap.
                Bitmap myBitmap = BitmapFactory.decodeFile(dest.getAbsolutePath());
                imgv.setVisibility(View.VISIBLE);
                imgv.setImageBitmap(myBitmap);
                confirmdialog.show();

                confirmimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty imgString keeps the dialog open and sends nothing.
                        if ((imgString != null) && !imgString.isEmpty()) {
                            confirmdialog.cancel();
                            uploadBase64();
                        }
                    }
                });
                cancelimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmdialog.cancel();
                    }
                });


            } else if (requestCode == SELECT_FILE) {
                // Only the content URI is used; the picker's result carries no file of our own.
                Uri selectedImageUri = data.getData();
                // A provider with no file path leaves the path null: the picture is still read
                // from its address, and its size counts as 0.
                String selectedImagePath = Util.getImagePath(getActivity(), selectedImageUri);
                Log.v("selectedImagePath", "" + selectedImagePath);
                try {
                    // A failed load leaves bm null, and the compress below then throws inside the
                    // try block, so no dialog is shown and the user is asked to try again.
                    bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri);
                    Log.d("Forum_Attachment",String.valueOf(bm));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                // The file path serves only to measure size for the resize decision; the pixels
                // come from the content URI.
                File image = new File(selectedImagePath == null ? "" : selectedImagePath);
                String strsize = Float.toString((image.length() / 1024) / 1024.0f);
                Log.e("Size exact", strsize);
                try {
                    // Resizes only at 1 MB or more, that is at least 1024 whole kilobytes:
                    // 1,000,000 bytes gives 976 KB and 0.953, so that image is sent at its loaded
                    // size.
                    if (strsize != null && Float.valueOf(strsize) >= 1) {
                        bm = Util.getResizedBitmap(bm, 500);
                        Log.e("Size of image else", "" + bm.getByteCount());
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Gallery images are encoded as JPEG, as the upload labels every file ".jpg".
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] byteArray = bytes.toByteArray();
                    imgString = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    Log.e("Base64 value", "" + imgString);
                    // Unlike the camera path, the preview is the in-memory bitmap, since nothing
                    // is written to disk here.
                    imgv.setImageBitmap(bm);
                    confirmdialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Please try again.!", Toast.LENGTH_SHORT).show();
                }

                // Bound even when loading failed; the dialog is then not shown, and an imgString
                // left from an earlier picture would still be uploaded if it were confirmed.
                confirmimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((imgString != null) && !imgString.isEmpty()) {
                            confirmdialog.cancel();
                            uploadBase64();
                        }
                    }
                });
                cancelimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmdialog.cancel();
                        confirmdialog.dismiss();
                    }
                });
            }
        }
    }


    /**
     * Sends imgString as JSON and, on a positive ACK, records the server's name for the picture so
     * the next PostForums attaches it.
     */
    private void uploadBase64() {
        StringRequest strReq = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/FileUpload/UploadImages",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Profile", response.toString());
                        try {
                            String responceJson = response.toString();
                            Log.v("Response student", responceJson);

                            // The reply is expected as {"Result":[{"ACK":...,"MSG":...}]}; only
                            // the first entry is read.
                            JSONObject obj = new JSONObject(responceJson);
                            JSONArray result = obj.getJSONArray("Result");
                            int length = result.length();

                            JSONObject c = result.getJSONObject(0);
                            String flag = c.getString("ACK");
                            String message = c.getString("MSG");

                            // On success MSG carries the stored image name, used both as ImageName
                            // for the post and as the attach label text.
                            if (flag.equalsIgnoreCase("True")) {
                                imgName = message;
                                txtAttach.setText(message);

                            } else {
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Please try again.!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure is only logged; imgName keeps its previous value and
                // the user sees no message.
                VolleyLog.d("Profile", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Base64String", imgString);
                // Always ".jpg", matching the JPEG compression used on both camera and gallery
                // paths.
                params.put("FileExtention", ".jpg");
                params.put("Source", "ForumMessage");
                Log.v("requestpar", String.valueOf(params));
                // getBytes with no argument uses the platform default charset, which is UTF-8 on
                // Android and matches the declared content type.
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // Tagged separately from the post request, and onDestroy cancels each tag.
        AppController.getInstance().addToRequestQueue(strReq, "UploadBase64");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("PostForum");
        AppController.getInstance().cancelPendingRequests("UploadBase64");
    }
}
