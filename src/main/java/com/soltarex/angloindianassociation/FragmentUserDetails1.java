/*
 * Shows a member's profile, read-only, from the fragment arguments and lets the user edit email,
 * mobile, blood group, gender and date of birth through a shared toolbar icon. The first tap on
 * that icon, when online, turns on edit mode, shows the picker rows and requests the blood group
 * and gender lists. The second tap checks the email, then the mobile, and posts the update. Both
 * requests go through the app's Volley queue under tags that onDestroyView cancels. resetData puts
 * the screen back to read-only at setup and after a successful update, and the update request
 * reads the chosen IDs and the MM-dd-yyyy date from fields when it builds its body.
 */
package com.soltarex.angloindianassociation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.anuja.chkinternet.CheckInternet;
import com.soltarex.angloindianassociation.app.AppController;
import com.soltarex.angloindianassociation.utils.Const;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentUserDetails1 extends Fragment {


    /**
     * Email and mobile are typed into directly, but only while edit mode has them enabled; gender,
     * date of birth and blood group get their text from the arguments or from the popups and
     * pickers.
     */
    private EditText uName, uEmail, uMob, uGender, uDOB, uBloodGroup;
    /**
     * DOB holds the dd-MM-yyyy text shown to the user, while sel_DOB holds the MM-dd-yyyy form
     * sent to the server. GenderID and BldGrpID stay the literal text "NULL" until an argument or
     * a popup choice sets them, and that text is what the update sends.
     */
    String Name = "", DOB = "", sel_DOB = "", EmailID = "", MobileNo = "", Gender = "", BloodGroup = "", GenderID = "NULL", BldGrpID = "NULL";
    //ConnectivityManager and CheckInternet
    ConnectivityManager connectivitymanager;
    boolean connectivitystate;
    CheckInternet checkinternet;
    private AlertDialog alt_Dialog;
    /**
     * False while the screen is read-only. The first connected tap on the icon sets it, and
     * resetData clears it, so the icon switches between entering edit mode and submitting.
     */
    private boolean isUpdating;
    /**
     * Rows that open the blood group, gender and date pickers; they are hidden outside edit mode.
     */
    private LinearLayout bld_grp_view, gendr_view, dob_view;

    private SharedPreferences sharedPreferences;
    /**
     * Parallel lists: the ID at index i belongs to the name at index i. They are filled from the
     * list response and emptied each time edit mode is entered.
     */
    ArrayList<Integer> blgGrpIdList, gendrIdList;
    ArrayList<String> bloodGroupList, gendrList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.lay_student_info, container, false);

        uName = (EditText) rootView.findViewById(R.id.uName);
        uEmail = (EditText) rootView.findViewById(R.id.uEmail);
        uMob = (EditText) rootView.findViewById(R.id.uMob);
        uGender = (EditText) rootView.findViewById(R.id.uGender);
        uDOB = (EditText) rootView.findViewById(R.id.uDOB);
        uBloodGroup = (EditText) rootView.findViewById(R.id.uBloodGroup);

        bld_grp_view = (LinearLayout) rootView.findViewById(R.id.bld_grp_view);
        gendr_view = (LinearLayout) rootView.findViewById(R.id.gendr_view);
        dob_view = (LinearLayout) rootView.findViewById(R.id.dob_view);

        blgGrpIdList = new ArrayList<>();
        bloodGroupList = new ArrayList<>();
        gendrIdList = new ArrayList<>();
        gendrList = new ArrayList<>();

        // resetData needs the views found above and runs before the arguments are read, so the
        // screen always starts read-only with the default colours.
        resetData();

        try {
            // init must run before the icon listener can fire, because that listener uses
            // checkinternet, connectivitymanager and alt_Dialog, which are created there.
            init();

            Bundle args = getArguments();
            if (args != null) {
                /*Getting the arguments passed to this fragment*/
                Name = args.getString("Name");
                DOB = args.getString("DOB");
                EmailID = args.getString("EmailID");
                MobileNo = args.getString("MobileNo");
                Gender = args.getString("Gender");
                BloodGroup = args.getString("BloodGroup");

                // The text "null", in any case, is treated like a missing value, so a server field
                // that arrives as "null" leaves the box empty instead of showing the word.
                if (Name != null && !Name.isEmpty() && !Name.equalsIgnoreCase("null")) {
                    uName.setText(Name);
                } else {
                    uName.getText().clear();
                }

                if (DOB != null && !DOB.isEmpty() && !DOB.equalsIgnoreCase("null")) {
                    uDOB.setText(DOB);
                    try {
                        // The argument date is read as dd-MM-yyyy and rewritten for the server;
                        // for example "05-03-1990" becomes sel_DOB "03-05-1990". If parsing fails,
                        // the raw text is sent as it is.
                        DateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        Date dateObj = curFormater.parse(DOB);
                        SimpleDateFormat postFormater = new SimpleDateFormat("MM-dd-yyyy");
                        sel_DOB = postFormater.format(dateObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sel_DOB = DOB;
                    }
                } else {
                    uDOB.getText().clear();
                }

                if (EmailID != null && !EmailID.isEmpty() && !EmailID.equalsIgnoreCase("null")) {
                    uEmail.setText(EmailID);
                } else {
                    uEmail.getText().clear();
                }

                if (MobileNo != null && !MobileNo.isEmpty() && !MobileNo.equalsIgnoreCase("null")) {
                    uMob.setText(MobileNo);
                } else {
                    uMob.getText().clear();
                }

                if (Gender != null && !Gender.isEmpty() && !Gender.equalsIgnoreCase("null")) {
                    uGender.setText(Gender);
                } else {
                    uGender.getText().clear();
                }

                if (BloodGroup != null && !BloodGroup.isEmpty() && !BloodGroup.equalsIgnoreCase("null")) {
                    uBloodGroup.setText(BloodGroup);
                } else {
                    uBloodGroup.getText().clear();
                }

                // A missing ID falls back to the text "NULL", so the update request carries that
                // string rather than a null value.
                if (args.getString("BloodGroupID") == null) {
                    BldGrpID = "NULL";
                } else {
                    BldGrpID = args.getString("BloodGroupID");
                }

                if (args.getString("GenderID") == null) {
                    GenderID = "NULL";
                } else {
                    GenderID = args.getString("GenderID");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Util.img_Edit is a static view outside this layout, so this fragment takes over its
        // click listener and icon each time its view is created.
        Util.img_Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked again on each click, so a connection gained or lost
                // since the view was created is seen.
                connectivitystate = checkinternet.isConnected(connectivitymanager);
                if (connectivitystate) {
                    // Entering edit mode: the icon becomes the update image, email and mobile
                    // become editable, the picker rows appear and the fields switch to the primary
                    // colour.
                    if (!isUpdating) {
                        isUpdating = true;
                        Util.img_Edit.setImageResource(R.drawable.ic_update);

                        uEmail.setEnabled(true);
                        uMob.setEnabled(true);

                        bld_grp_view.setVisibility(View.VISIBLE);
                        gendr_view.setVisibility(View.VISIBLE);
                        dob_view.setVisibility(View.VISIBLE);

                        uEmail.setHintTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        uMob.setHintTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        uBloodGroup.setHintTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        uDOB.setHintTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        uGender.setHintTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

                        uEmail.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        uMob.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        uBloodGroup.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        uDOB.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        uGender.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

                        // Emptied before fetching again, so a second edit session does not add
                        // duplicate entries to the popups.
                        bloodGroupList.clear();
                        blgGrpIdList.clear();
                        gendrList.clear();
                        gendrIdList.clear();

                        getBloodGroupList();

                        /*Select Date on DOB FIeld*/
                        dob_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectDOBPopUp();
                            }
                        });

                    } else if (!isValidEmail(uEmail.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "Please Enter Valid Email Id.", Toast.LENGTH_SHORT).show();
                    } else if (!isValidPone(uMob.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "Please Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                    } else {
                        updateProfileInfo();
                    }
                } else {
                    // Offline taps only show the shared error dialog built in init; edit mode is
                    // neither entered nor submitted.
                    alt_Dialog.setMessage("Internet Connection not Available..");
                    alt_Dialog.show();
                }
            }
        });
        return rootView;
    }

    /*Initializing the Elements*/
    private void init() {
        // The default preferences are kept for the update request, which reads CredentialID from
        // them.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        /*Initializing the CheckInternet*/
        checkinternet = new CheckInternet(getActivity());
        connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivitystate = checkinternet.isConnected(connectivitymanager);

        // Built once and reused. It cannot be dismissed by touching outside it, so the user has to
        // press its OK button.
        alt_Dialog = new AlertDialog.Builder(getActivity()).create();
        alt_Dialog.setCanceledOnTouchOutside(false);
        alt_Dialog.setTitle("Error Message");
        alt_Dialog.setIcon(R.drawable.error);
        alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared icon outlives this view, so resetData puts back its edit image. The cached
        // strings and IDs are left as they are.
        resetData();
        // Replies that arrive once the screen is gone are dropped: it has no activity left.
        AppController.getInstance().cancelPendingRequests("Get_BloodGroup");
        AppController.getInstance().cancelPendingRequests("Update_ProfileInfo");
    }

    /*Load the blood group and gender lists for the edit popups*/
    private void getBloodGroupList(){
        // Posts to the same UpdateProfileInfo endpoint as the update, told apart by Command
        // "GetBloodGroupList" with the other fields empty. The reply is parsed as "Table"
        // (BloodGroupID, BloodGroupName) and "Table1" (GenderID, GenderName).
        StringRequest strReq = new StringRequest(Method
                .POST, Const.APPLICATION_HOST_URL + "/Member/UpdateProfileInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Get_BlgGrp", response);
                try {
                    Log.v("Resp_Get_BlgGrp", response);

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray blgGrpArray = jsonObject.getJSONArray("Table");
                    int lnt = blgGrpArray.length();
                    for (int i = 0; i < lnt; i++) {
                        JSONObject obj = blgGrpArray.getJSONObject(i);
                        // The ID and the name are added in the same step, which keeps both lists
                        // aligned for the adapter and for the popup's position lookup.
                        blgGrpIdList.add(obj.getInt("BloodGroupID"));
                        bloodGroupList.add(obj.getString("BloodGroupName"));
                    }

                    // The row is wired only after the blood group table has been parsed. If
                    // "Table1" is missing or malformed, the exception comes after this step: the
                    // blood group row works, the gender row gets no new listener, and a retry
                    // toast is shown.
                    bld_grp_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!bloodGroupList.isEmpty()){
                                showPopUp();
                            }else{
                                Toast.makeText(getActivity(),"Data not found !",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    JSONArray gendrArray = jsonObject.getJSONArray("Table1");
                    int gendr_len = gendrArray.length();
                    for (int i = 0; i < gendr_len; i++) {
                        JSONObject obj = gendrArray.getJSONObject(i);
                        gendrIdList.add(obj.getInt("GenderID"));
                        gendrList.add(obj.getString("GenderName"));
                    }

                    // The empty-list check covers a reply whose "Table1" array has no rows.
                    gendr_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!gendrList.isEmpty()){
                                selectGendrPopUp();
                            }else{
                                Toast.makeText(getActivity(),"Data not found !",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Please try again !", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Get_BlgGrp", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Please try again !", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("CredentialID", "");
                params.put("BloodGroupID", "");
                params.put("MobileNo", "");
                params.put("EmailID", "");
                params.put("Command", "GetBloodGroupList");

                Log.v("requestpar", String.valueOf(params));
                return params;
            }

        };
        // This tag matches the one onDestroyView cancels.
        AppController.getInstance().addToRequestQueue(strReq, "Get_BloodGroup");
    }
    /**
     * Sends the edited profile. It is reached only from the icon tap in edit mode, after both the
     * email and the mobile checks pass.
     */
    private void updateProfileInfo() {
        // Read now, as they were checked on the tap, not when Volley builds the body.
        final String mobileNo = uMob.getText().toString();
        final String emailID = uEmail.getText().toString();
        StringRequest strReq = new StringRequest(Method
                .POST, Const.APPLICATION_HOST_URL + "/Member/UpdateProfileInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Up_ProfileInfo", response);
                try {
                    Log.v("Resp_Up_ProfileInfo", response);

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    // Only the first row of "Table" is read, and its Response string decides the
                    // outcome; an empty array throws and ends in the retry toast.
                    JSONObject objRes = jsonArray.getJSONObject(0);
                    String resp = objRes.getString("Response");

                    // On "PROFILE_UPDATED" the cached strings are refreshed from the boxes and the
                    // screen goes back to read-only. Any other reply text is shown as a toast, and
                    // edit mode stays on for another try.
                    if (resp.equalsIgnoreCase("PROFILE_UPDATED")) {
                        Toast.makeText(getActivity(), "Profile Info Updated.", Toast.LENGTH_SHORT).show();

                        BloodGroup = uBloodGroup.getText().toString();
                        MobileNo = uMob.getText().toString();
                        EmailID = uEmail.getText().toString();
                        resetData();
                    } else {
                        Toast.makeText(getActivity(), "" + resp, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please try again !", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Up_ProfleInfo", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Please try again !", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // CredentialID comes from the default SharedPreferences. Mobile and email are the
                // fields' text on the tap, while the IDs and DOB come from the last popup choice
                // or the arguments.
                params.put("CredentialID", sharedPreferences.getString("CredentialID", null));
                params.put("BloodGroupID", BldGrpID);
                params.put("GenderID", GenderID);
                params.put("MobileNo", mobileNo);
                params.put("EmailID", emailID);
                params.put("DOB", sel_DOB);
                params.put("Command", "UpdateProfileInfo");

                Log.v("requestpar", String.valueOf(params));
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "Update_ProfileInfo");
    }

    /**
     * Lists the loaded blood groups in a dialog that back and outside touches cannot close; only
     * the close icon or picking a row dismisses it.
     */
    private void showPopUp() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.sel_list_lay);
        dialog.show();

        ListView listsenddig = (ListView) dialog.findViewById(R.id.listsenddigital);
        AdpterforBldGrp bldGrp_adpt = new AdpterforBldGrp(getActivity(), blgGrpIdList, bloodGroupList);
        listsenddig.setAdapter(bldGrp_adpt);

        TextView titlep = (TextView) dialog.findViewById(R.id.titledialog);
        titlep.setText("Select Blood Group");
        Typeface tptital = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
        titlep.setTypeface(tptital);

        ImageView btnCancelDetailsDialog = (ImageView) dialog.findViewById(R.id.btnCancelDetailsDialog);
        btnCancelDetailsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        listsenddig.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();

                uBloodGroup.setText(bloodGroupList.get(position));
                // The tapped position indexes both parallel lists. For example, if the ID list is
                // [1, 2, 3], tapping the third row sets BldGrpID to "3" and shows the third name.
                BldGrpID =String .valueOf(blgGrpIdList.get(position));
                Log.e("Selectd_BldGrp", bloodGroupList.get(position)+" - "+BldGrpID );

            }
        });
    }
    /**
     * Works the same way as the blood group popup, but over the gender lists, and writes GenderID.
     */
    private void selectGendrPopUp() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.sel_list_lay);
        dialog.show();

        ListView listsenddig = (ListView) dialog.findViewById(R.id.listsenddigital);
        AdpterforGendr gendr_adpt = new AdpterforGendr(getActivity(), gendrIdList, gendrList);
        listsenddig.setAdapter(gendr_adpt);

        TextView titlep = (TextView) dialog.findViewById(R.id.titledialog);
        titlep.setText("Select Gender");
        Typeface tptital = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
        titlep.setTypeface(tptital);

        ImageView btnCancelDetailsDialog = (ImageView) dialog.findViewById(R.id.btnCancelDetailsDialog);
        btnCancelDetailsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        listsenddig.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                uGender.setText(gendrList.get(position));
                // The position maps into gendrIdList, kept aligned with gendrList when the
                // response is parsed.
                GenderID=String.valueOf(gendrIdList.get(position));
                Log.e("Selectd_Gendr", gendrList.get(position)+" - "+GenderID );

            }
        });
    }
    /**
     * Opens on today's date, and the maximum date is now, so a future birth date cannot be picked.
     */
    private void selectDOBPopUp(){
        try {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day_of_month) {
                            // The month from the picker is zero-based, hence +1. Picking 5 March
                            // 1990 (month 2) shows "5-3-1990" and sets sel_DOB to "3-5-1990",
                            // without the zero padding the argument path produces.
                            uDOB.setText(day_of_month + "-" + (month + 1) + "-" + year);
                            sel_DOB=(month + 1) + "-" + day_of_month + "-" + year;
                        }
                    }, year, month, day);
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds the same list objects it is given, not copies, so it shows whatever the fragment's
     * lists contain when the popup opens. getItem and getItemId both return the position.
     */
    public class AdpterforBldGrp extends BaseAdapter {

        Context context;

        ArrayList<String> BldGrpList;
        ArrayList<Integer> BldGrpIdList;
        LayoutInflater minflator;


        public AdpterforBldGrp(Context context, ArrayList<Integer> BldGrpIdLists, ArrayList<String> BldGrpLists) {

            this.context = context;
            this.BldGrpIdList = BldGrpIdLists;
            this.BldGrpList = BldGrpLists;

        }

        @Override
        public int getCount() {
            return BldGrpList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when one is passed in; otherwise a new one is inflated
            // from list_row_lay.
            minflator = LayoutInflater.from(context);
            if (convertView == null) {
                convertView = minflator.inflate(R.layout.list_row_lay, parent, false);
            }

            TextView sectionid = (TextView) convertView.findViewById(R.id.sectionid);
            // Each row shows the numeric ID next to the name.
            sectionid.setText("" + String.valueOf(BldGrpIdList.get(position)));

            TextView classn = (TextView) convertView.findViewById(R.id.classn);
            classn.setText(BldGrpList.get(position));
            return convertView;
        }
    }
    /**
     * The same row adapter as AdpterforBldGrp, used for the gender ID and name lists.
     */
    public class AdpterforGendr extends BaseAdapter {

        Context context;

        ArrayList<String> GendrList;
        ArrayList<Integer> GndrIdList;
        LayoutInflater minflator;


        public AdpterforGendr(Context context, ArrayList<Integer> gndrIdLists, ArrayList<String> gndrLists) {

            this.context = context;
            this.GndrIdList = gndrIdLists;
            this.GendrList = gndrLists;

        }

        @Override
        public int getCount() {
            return GendrList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            minflator = LayoutInflater.from(context);
            if (convertView == null) {
                convertView = minflator.inflate(R.layout.list_row_lay, parent, false);
            }

            TextView sectionid = (TextView) convertView.findViewById(R.id.sectionid);
            sectionid.setText("" + String.valueOf(GndrIdList.get(position)));

            TextView classn = (TextView) convertView.findViewById(R.id.classn);
            classn.setText(GendrList.get(position));
            return convertView;
        }
    }

    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    private boolean isValidPone(String mobile) {
        // Accepts ten digits starting with 6 to 9, with an optional single "0" in front, or a "91"
        // prefix led by "+" or up to two zeros and followed by an optional dash. For example,
        // "9876543210", "09876543210" and "+91-9876543210" pass, while "5876543210" fails.
        String PHONE_PATTERN = "^(?:(?:\\+|0{0,2})91(\\s*[\\-]\\s*)?|[0]?)?[6789]\\d{9}$";

        Pattern pattern = Pattern.compile(PHONE_PATTERN);
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }


    /**
     * Returns the screen to read-only: icon, hidden picker rows, disabled email and mobile, and
     * default colours. It uses the views and the activity, so it works only once onCreateView has
     * found the views. Clearing isUpdating makes the next tap enter edit mode again.
     */
    private void resetData(){
        Util.img_Edit.setImageResource(R.drawable.ic_edit);

        bld_grp_view.setVisibility(View.GONE);
        gendr_view.setVisibility(View.GONE);
        dob_view.setVisibility(View.GONE);

        uMob.setEnabled(false);
        uEmail.setEnabled(false);

        uEmail.setTextColor(getActivity().getResources().getColor(R.color.Def_TextColor));
        uMob.setTextColor(getActivity().getResources().getColor(R.color.Def_TextColor));
        uBloodGroup.setTextColor(getActivity().getResources().getColor(R.color.Def_TextColor));
        uGender.setTextColor(getActivity().getResources().getColor(R.color.Def_TextColor));
        uDOB.setTextColor(getActivity().getResources().getColor(R.color.Def_TextColor));

        uEmail.setHintTextColor(getActivity().getResources().getColor(R.color.Def_TextColor));
        uMob.setHintTextColor(getActivity().getResources().getColor(R.color.Def_TextColor));
        uBloodGroup.setHintTextColor(getActivity().getResources().getColor(R.color.Def_TextColor));
        uGender.setHintTextColor(getActivity().getResources().getColor(R.color.Def_TextColor));
        uDOB.setHintTextColor(getActivity().getResources().getColor(R.color.Def_TextColor));
        isUpdating = false;
    }
}
