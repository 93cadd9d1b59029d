/*
 * Runs a help-desk request form: it loads complaint reasons from the server, lets the user pick
 * one, type a comment and optionally attach a photo, then posts the request. Reasons land in two
 * parallel lists, IDs and texts, which the picker dialog and its adapter read by the same index; a
 * pick sets both the shown label and HelpdeskReasonID. A photo from the camera or gallery comes
 * back through onActivityResult and is JPEG-encoded to Base64 in imgString. Once the user confirms
 * it in a dialog it is uploaded, and the name the server returns is kept in imgName and sent with
 * the final request. resetData clears this shared form state after a successful post, on Cancel
 * and when the view is destroyed.
 */
package com.soltarex.angloindianassociation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in fields, so click handlers, activity results and Volley callbacks all read
 * and write the same values.
 */
public class HelpDeskRequest extends Fragment {

    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    private SharedPreferences sharedPreferences;
    Dialog confirmdialog;
    LinearLayout lay_Complaint, lay_attach;
    EditText edtComment;
    TextView txtComplaint, txtAttach, txtSubmit, txtCancel, uploadimgtxt;
    Button btnUpload, confirmimg, cancelimg;
    /**
     * imgString holds the Base64 JPEG of the latest attachment, or is empty. imgName stays empty
     * until an upload succeeds. HelpdeskReasonID stays empty until a reason is picked.
     */
    String imgString = "", imgName = "", HelpdeskReasonID = "";
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    public static final int REQUEST_CAMERA = 100;
    public static final int SELECT_FILE = 200;
    /**
     * Camera output file, set when "Take Photo" is chosen and read back in onActivityResult; being
     * static, it is shared by every instance of this fragment.
     */
    public static File dest;
    /**
     * Parallel lists: index i of one pairs with index i of the other, as both are filled in the
     * same parse loop.
     */
    private ArrayList<String> ReasonIDList = new ArrayList<>(), ReasonList = new ArrayList<>();
    CheckInternet checkinternet;
    ConnectivityManager connectivitymanager;
    /**
     * Cached flag, refreshed before each action that needs the network.
     */
    boolean connectivitystate;
    /**
     * Shared error dialog; its OK button ends the whole process with System.exit(0).
     */
    private AlertDialog alt_Dialog;
    ImageView imgAttach, imgv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_helpdesk_request, container, false);
        lay_Complaint = v.findViewById(R.id.lay_Complaint);
        lay_attach = v.findViewById(R.id.lay_attach);
        edtComment = v.findViewById(R.id.edtComment);
        txtComplaint = v.findViewById(R.id.txtComplaint);
        txtAttach = v.findViewById(R.id.txtAttach);
        txtSubmit = v.findViewById(R.id.txtSubmit);
        txtCancel = v.findViewById(R.id.txtCancel);
        imgAttach = v.findViewById(R.id.imgAttach);
        btnUpload = v.findViewById(R.id.btnUpload);
        // init must run after the views are found, because it sets their typefaces, and before the
        // check below, because it sets connectivitystate.
        init();

        // Connectivity is sampled in init, and again by the click handlers below.
        if (connectivitystate) {

            // The reply fills the reason lists asynchronously, so until it is parsed the picker
            // reports that no reasons are available.
            getReasonOfComplaint();

        } else {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }

        lay_attach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final CharSequence[] items;
                items = new CharSequence[]{"Take Photo", "Choose from Library", "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Choices are matched by label text, so these strings must stay identical
                        // to those in items.
                        if (items[item].equals("Take Photo")) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            dest = Environment.getExternalStorageDirectory();
                            // The camera writes the full-size photo to this fixed file in the root
                            // of external storage.
                            dest = new File(dest, "Img123.jpg");
                            // getUriForFile throws if no FileProvider with this authority covers
                            // the file's path.
                            Uri photoURI = FileProvider.getUriForFile(getActivity(), "AIP.provider", dest);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            // Logged before capture, so this is the size of any older file, or 0
                            // if none exists yet.
                            Log.e("data length", "" + dest.length());
                            startActivityForResult(intent, REQUEST_CAMERA);
                        } else if (items[item].equals("Choose from Library")) {
                            // The picked image's URI comes back as data.getData() in the
                            // SELECT_FILE branch.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            // Always show the chooser (if there are multiple options available)
                            startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();

            }
        });

        lay_Complaint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-sampled on each tap, since the network may have changed since init.
                connectivitystate = checkinternet.isConnected(connectivitymanager);
                if (connectivitystate) {

                    // The list is created at declaration, so emptiness is the real test: it stays
                    // empty until a reason reply with rows is parsed.
                    if (ReasonIDList != null && !ReasonIDList.isEmpty()) {
                        showPopUp();
                    } else {
                        Toast.makeText(getActivity(), "Reasons not available !", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    alt_Dialog.setMessage("Internet Connection not Available..");
                    alt_Dialog.show();
                }
            }
        });

        txtSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                connectivitystate = checkinternet.isConnected(connectivitymanager);
                if (connectivitystate) {

                    // No reason is chosen while the label still reads "Select Reason", which
                    // resetData restores. Comments with only whitespace are rejected; the
                    // attachment is optional.
                    if (txtComplaint.getText().toString().equalsIgnoreCase("Select Reason")) {
                        Toast.makeText(getActivity(), "Please select Reason !", Toast.LENGTH_SHORT).show();
                    } else if (edtComment.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity(), "Please enter comment !", Toast.LENGTH_SHORT).show();
                    } else {
                        PostRequest();
                    }

                } else {
                    alt_Dialog.setMessage("Internet Connection not Available..");
                    alt_Dialog.show();
                }
            }
        });


        txtCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                resetData();
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the form, then cancels queued requests by the same tags used when they were
        // added.
        resetData();
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("getHelpdeskComplaintReason");
        AppController.getInstance().cancelPendingRequests("UploadBase64");
        AppController.getInstance().cancelPendingRequests("postRequest");
    }

    /**
     * Sets up the shared toolbar through Util's static views, the network helpers, the error
     * dialog, preferences and fonts, and builds the single confirm dialog both image branches
     * reuse. It all runs in one try, so an exception stops the later steps and leaves their fields
     * null.
     */
    private void init() {
        try {
            Util.txt_title.setText("HelpDesk  Request");
            Util.img_home.setVisibility(View.VISIBLE);

            Util.img_home.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dashboard dash = new Dashboard();
                    fManager = getActivity().getSupportFragmentManager();
                    fTransaction = fManager.beginTransaction();
                    // Replaces this fragment with Dashboard in fragment_container; no back-stack
                    // entry is added.
                    fTransaction.replace(R.id.fragment_container,dash);
                    Util.txt_title.setText("Dashboard");
                    fTransaction.commit();
                }
            });

            checkinternet = new CheckInternet(getActivity());
            connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivitystate = checkinternet.isConnected(connectivitymanager);
            alt_Dialog = new AlertDialog.Builder(getActivity()).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            // CredentialID is read from these preferences each time a request body is built.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


            edtComment.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            txtComplaint.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            txtSubmit.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Armata-Regular.ttf"));
            txtCancel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Armata-Regular.ttf"));

            // Built once; the listeners on its buttons are set afresh on each activity result.
            confirmdialog = new Dialog(getActivity());
            confirmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirmdialog.setContentView(R.layout.confirmimgdialog);
            imgv = confirmdialog.findViewById(R.id.imagev);
            confirmimg = confirmdialog.findViewById(R.id.btnSubmit);
            cancelimg = confirmdialog.findViewById(R.id.btnCancel);
            uploadimgtxt = confirmdialog.findViewById(R.id.uploadimgtv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so the form keeps its earlier attachment state.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Size in MB: integer division gives whole KB, then /1024f gives a float, e.g.
                // 3,145,728 bytes → 3072 → 3.0.
                String filePath = String.valueOf(Float.toString(dest.length() / 1024 / 1024f));
                Log.e("Size exact", "" + filePath);
                Bitmap ThumbImage = Util.getResizedBitmap(BitmapFactory.decodeFile(dest.getAbsolutePath()), 700);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG at quality 100; these bytes overwrite dest, so the preview shows the
                // resized image, and they also become imgString.
                ThumbImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArrayImage = stream.toByteArray();
                try {
                    // createNewFile does nothing if the file exists; the FileOutputStream
                    // truncates it anyway before writing.
                    dest.createNewFile();
                    //write the bytes in file
                    FileOutputStream fo = new FileOutputStream(dest);
                    fo.write(byteArrayImage);
                    fo.close();
                    //for new resize value
                    filePath = String.valueOf(Float.toString(dest.length() / 1024 / 1024f));
                    Log.e("new Size exact", "" + filePath);
                    // Base64.DEFAULT wraps lines every 76 characters, and those line breaks go
                    // into the upload's JSON body.
                    imgString = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                    Log.e("Base64 value", "" + imgString);
                } catch (Exception e) {
                    e.printStackTrace();
                    // No earlier picture is left for confirm to upload.
                    imgString = "";
                }
                Log.e("final Size exact", "" + filePath);
                // decoding bitmap file into bitmap & showing it in imageview
                Bitmap myBitmap = BitmapFactory.decodeFile(dest.getAbsolutePath());
                imgv.setVisibility(View.VISIBLE);
                imgv.setImageBitmap(myBitmap);
                confirmdialog.show();
                // Taps are ignored while imgString is empty, so the dialog stays open and nothing
                // is uploaded.
                confirmimg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (imgString == null || imgString.isEmpty()) {
                        } else {
                            confirmdialog.cancel();
                            uploadBase64();

                        }
                    }
                });
                cancelimg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmdialog.cancel();
                    }
                });
            } else if (requestCode == SELECT_FILE) {
                // Only the gallery branch reads data; the camera branch reads its result from
                // dest, as set by EXTRA_OUTPUT.
                Uri selectedImageUri = data.getData();
                // The path read here is used only to measure the file size. A provider with no
                // file path leaves it null, and the size counts as 0.
                String selectedImagePath = Util.getImagePath(getActivity(), selectedImageUri);
                Log.v("selectedImagePath", "" + selectedImagePath);
                Bitmap bm = null;
                try {
                    // Loads the image at full resolution. On IOException bm stays null, and if the
                    // file is under 1 MB, compress then throws inside the try below and the retry
                    // toast shows.
                    bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri);
                    Log.d("HelpDeskReq", String.valueOf(bm));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File file = new File(selectedImagePath == null ? "" : selectedImagePath);

                String filePath = String.valueOf(Float.toString(file.length() / 1024 / 1024f));
                Log.e("Size exact", "" + filePath);
                // Whole MB by integer division: 1,572,864 bytes → 1536 KB → 1, so the image is
                // resized, while 900 KB → 0 and it is kept at full size.
                long length = file.length() / 1024 / 1024;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                try {
                    // Only images of at least 1 MB on disk are passed through
                    // Util.getResizedBitmap with 500.
                    if (length >= 1) {
                        bm = Util.getResizedBitmap(bm, 500);
                        int bitmapByteCount = bm.getByteCount();
                        Log.e("Size of image else", "" + bitmapByteCount);

                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Gallery images are encoded as JPEG, as the upload always declares the
                    // extension as .jpg.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    byte[] byteArrayImage = out.toByteArray();
                    imgString = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                    Log.e("Base64 value", "" + imgString);
                    imgv.setImageBitmap(bm);
                    confirmdialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Please try again.!", Toast.LENGTH_SHORT).show();
                }
                // Listeners are replaced on each result; the same empty-string guard as the camera
                // branch applies.
                confirmimg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (imgString == null || imgString.isEmpty()) {
                        } else {
                            confirmdialog.cancel();
                            uploadBase64();
                        }
                    }
                });
                cancelimg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmdialog.cancel();
                        confirmdialog.dismiss();
                    }
                });
            }

        }
    }


    // method for loading helpdesk reasons
    private void getReasonOfComplaint() {
        // Same endpoint as PostRequest; the Command parameter selects the operation.
        String url = Const.APPLICATION_HOST_URL + "/TechnicalHelpdesk/HelpDesk";
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v("Response:-", "" + response);
                try {
                    // Cleared first so a repeated load replaces the reasons rather than appending
                    // to them; rows parsed before a failure stay in the lists.
                    ReasonIDList.clear();
                    ReasonList.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects {"Table":[{"HelpdeskReasonID":..,"Reason":..},...]}; a missing key
                    // throws into the catch.
                    JSONArray jArray = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject c = jArray.getJSONObject(i);
                        String Id = c.getString("HelpdeskReasonID");
                        ReasonIDList.add(Id);
                        String Reason = c.getString("Reason");
                        ReasonList.add(Reason);
                    }
                    if (ReasonList.isEmpty()) {
                        Toast.makeText(getActivity(), "Reason not found !", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the lists stay as they were, and the picker reports no
                // reasons if they are empty.
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Form-encoded, so Volley's default getBody encodes the map from getParams.
                return "application/x-www-form-urlencoded";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                // The other fields go as empty strings; only CredentialID and Command carry values
                // for this command.
                params.put("Command", "GET_HELPDESKREASON");
                params.put("HelpdeskReasonID", "");
                params.put("HelpDeskReqID", "");
                params.put("Title", "");
                params.put("Description", "");
                params.put("ImageName", "");
                params.put("Status", "");
                Log.v("Request_Par", String.valueOf(params));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "getHelpdeskComplaintReason");
    }


    // method for upload base64
    private void uploadBase64() {
        String url = Const.APPLICATION_HOST_URL + "/FileUpload/UploadImages";
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                Log.d("Profile", s.toString());
                try {
                    String mResponse = s.toString();
                    Log.v("Response student", mResponse);

                    JSONObject Obj = new JSONObject(mResponse);
                    // Expects {"Result":[{"ACK":..,"MSG":..}]} and reads only the first entry; an
                    // empty array throws and shows the retry toast.
                    JSONArray mArrey = Obj.getJSONArray("Result");
                    int length = mArrey.length();
                    JSONObject c = mArrey.getJSONObject(0);
                    String token = c.getString("ACK");
                    String message = c.getString("MSG");
                    // On an ACK of "True", in any letter case, MSG is kept as the stored image
                    // name and shown in place of "Attach"; otherwise MSG is shown to the user.
                    if (token.equalsIgnoreCase("True")) {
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
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged; imgName is left unchanged.
                VolleyLog.d("Profile", "Error: " + volleyError.getMessage());
            }
        }) {

            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("Base64String", imgString);
                params.put("FileExtention", ".jpg");
                params.put("Source", "Helpdesk");
                Log.v("requestpar", String.valueOf(params));

                // getBytes uses the platform charset, which is UTF-8 on Android.
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "UploadBase64");
    }

    // method for posting request
    private void PostRequest() {
        // Read now, on the tap, not when Volley builds the body on its own thread.
        final String description = edtComment.getText().toString();
        String url = Const.APPLICATION_HOST_URL + "/TechnicalHelpdesk/HelpDesk";
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v("Response:-", "" + response);
                // Expects {"Table":[{"Response":..}]}; only the first row's Response is read.
                String responseMsg = "";
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jArrey = jObj.getJSONArray("Table");
                    JSONObject respObj = jArrey.getJSONObject(0);
                    responseMsg = respObj.getString("Response");
                    // "SUCCESS", in any letter case, clears the form; any other text is shown to
                    // the user as is.
                    if (responseMsg.equalsIgnoreCase("SUCCESS")) {
                        // clear data
                        resetData();
                        Toast.makeText(getActivity(), "Request submitted.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "" + responseMsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Please try again.!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Response:-", "Error: " + error.getMessage());
                // The form is kept, so the user can retry without re-entering anything.
                Toast.makeText(getActivity(), "Please try again.!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                params.put("Command", "REQUEST_HELPDESK");
                // Read when the body is built: an empty reason ID if none was picked, and an empty
                // imgName if no upload succeeded.
                params.put("HelpdeskReasonID", HelpdeskReasonID);
                params.put("HelpDeskReqID", "");
                params.put("Title", "");
                params.put("Description", description);
                params.put("ImageName", imgName);
                params.put("Status", "");
                Log.v("Request_Par", String.valueOf(params));
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "postRequest");
    }

    /**
     * Reason picker. It is not cancelable, so it closes only through the close icon or a pick.
     */
    private void showPopUp() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.sel_list_lay);
        dialog.show();
        ListView listView = dialog.findViewById(R.id.listsenddigital);
        // The adapter gets the same list objects, so it shows whatever the lists hold when it
        // draws.
        AdpterforHelpDesk adapter = new AdpterforHelpDesk(getActivity(), ReasonIDList, ReasonList);
        listView.setAdapter(adapter);
        TextView title = dialog.findViewById(R.id.titledialog);
        title.setText("Select Reason");
        title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
        ImageView imageView = dialog.findViewById(R.id.btnCancelDetailsDialog);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                txtComplaint.setText(ReasonList.get(i));
                // The same index i picks the matching ID from the parallel list.
                HelpdeskReasonID = ReasonIDList.get(i);

            }
        });

    }

    /**
     * Restores the labels that the submit check compares against and clears the attachment and
     * reason. It leaves dest and the reason lists alone.
     */
    private void resetData() {
        txtComplaint.setText("Select Reason");
        edtComment.getText().clear();
        imgString = "";
        imgName = "";
        txtAttach.setText("Attach");
        HelpdeskReasonID = "";
    }


    public class AdpterforHelpDesk extends BaseAdapter {
        Context context;
        LayoutInflater minflator;
        ArrayList<String> ResnIdList, ResnList;

        public AdpterforHelpDesk(Context current, ArrayList<String> ReasonIdlist, ArrayList<String> ReasonList) {
            this.context = current;
            this.ResnIdList = ReasonIdlist;
            this.ResnList = ReasonList;
        }

        @Override
        public int getCount() {
            // Counts from the text list; both lists are indexed by the same position.
            return ResnList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than a reason; the click handler reads the lists
            // directly by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused when given; otherwise a new row is inflated.
            minflator = LayoutInflater.from(context);
            if (view == null) {
                view = minflator.inflate(R.layout.list_row_lay, viewGroup, false);
            }
            TextView Id = (TextView) view.findViewById(R.id.sectionid);
            // Each row shows the reason's ID next to its text.
            Id.setText("" + ResnIdList.get(i));
            TextView Section = (TextView) view.findViewById(R.id.classn);
            Section.setText(ResnList.get(i));
            return view;
        }
    }

}
