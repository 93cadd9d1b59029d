/*
 * Stand-in for the association's server, which can't be had: the calls about accounts, devices,
 * passwords, the menu, the member's profile and the picture uploads. Each answer is shaped the
 * way its caller in the app parses it (field names, status words and formats copied from there).
 */
package stubserver;

import static stubserver.AssociationServer.row;
import static stubserver.AssociationServer.status;
import static stubserver.AssociationServer.table;
import static stubserver.AssociationServer.value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class AccountCalls {

    private static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter DOB_SENT = DateTimeFormatter.ofPattern("M-d-yyyy", Locale.ENGLISH);

    private final Store store;
    private final Random random = new Random();

    AccountCalls(Store store) {
        this.store = store;
    }

    /** The reply to a call (path in lower case, without /api), or null when the path is not one of these. */
    String answer(String path, Map<String, String> p) throws IOException, JSONException {
        String command = value(p, "Command");
        switch (path) {
            case "/authentication/checkimei":
                return checkImei(p);
            case "/authentication/login":
                return login(command, p);
            case "/authentication/logout":
                return logout(p);
            case "/authentication/getmobilemenu":
                return menu(value(p, "UserType"));
            case "/authentication/changepassword":
                return changePassword(command, p);
            case "/authentication/forgetpassword":
                return forgetPassword(command, p);
            case "/member/profile":
                return profile(p);
            case "/member/getvcard":
                return vcard(p);
            case "/member/updateprofileinfo":
                return command.equalsIgnoreCase("GetBloodGroupList") ? bloodGroups() : updateProfile(p);
            case "/member/updateprofilephoto":
                return updatePhoto(p);
            case "/fileupload/imageupload":
                return upload(p, value(p, "UserCode"));
            case "/fileupload/uploadimages":
                return upload(p, value(p, "Source"));
            default:
                return null;
        }
    }

    /** NOT REGISTERED, or one REGISTERED row per account of the device (MainActivity.parseData). */
    private String checkImei(Map<String, String> p) throws JSONException {
        Store.Device d = store.devices.get(value(p, "MobileIMEI"));
        return d == null || d.members.isEmpty() ? status("NOT REGISTERED") : accounts(d);
    }

    private String accounts(Store.Device d) throws JSONException {
        JSONArray rows = new JSONArray();
        for (String credentialId : d.members) {
            JSONObject m = store.member(credentialId);
            JSONObject r = row("REGISTERED");
            r.put("IsLogout", d.loggedOut);
            for (String key : new String[]{"UserID", "CredentialID", "UserCode", "UserName", "UserTypeConst", "AgencyName", "Token", "LoginID"}) {
                r.put(key, m.getString(key));
            }
            r.put("Path", store.address(m.optString("Photo", "")));
            r.put("IsPasswordChanged", m.getBoolean("IsPasswordChanged"));
            r.put("IsPasswordVerified", m.getBoolean("IsPasswordVerified"));
            r.put("MaxUserLimit", store.maxUserLimit);
            r.put("RegisteredUserCount", d.members.size());
            rows.put(r);
        }
        return table(rows);
    }

    /** LOGIN (LoginScreen), ADDUSER (AddUser) and DELETEUSER (MainActivity) on one path. */
    private String login(String command, Map<String, String> p) throws JSONException {
        JSONObject m = store.login(value(p, "Username"), value(p, "Password"));
        if (m == null) {
            return status("INVALIDELOGIN");
        }
        String id = m.getString("CredentialID");
        Store.Device d = store.device(value(p, "MobileIMEI"));
        if (command.equalsIgnoreCase("LOGIN")) {
            // The member signing in becomes row 0, the active account.
            if (!d.members.remove(id) && d.members.size() >= store.maxUserLimit) {
                return status("USERLIMITEXCEEDED");
            }
            d.members.add(0, id);
            d.loggedOut = false;
            return accounts(d);
        } else if (command.equalsIgnoreCase("ADDUSER")) {
            if (d.members.contains(id)) {
                return status("ALREADYMAPPED");
            }
            if (d.members.size() >= store.maxUserLimit) {
                return status("USERLIMITEXCEEDED");
            }
            d.members.add(id);
            return status("MAPPINGDONE");
        } else if (command.equalsIgnoreCase("DELETEUSER")) {
            if (!d.members.remove(id)) {
                return status("ALREADYDELETED");
            }
            return status(d.members.isEmpty() ? "ALL_DELETED" : "DELETED");
        }
        return status("INVALID COMMAND");
    }

    private String logout(Map<String, String> p) throws JSONException {
        Store.Device d = store.devices.get(value(p, "MobileIMEI"));
        if (d == null || d.members.isEmpty()) {
            return status("NOT REGISTERED");
        }
        d.loggedOut = true;
        return status("Logged out successfully");
    }

    /**
     * The menu of a user type as a JSON string literal (quoted, inner quotes escaped), which
     * MainActivity.GetMobileMenu unwraps; or the quoted text "No Menu List Avaliable".
     */
    private String menu(String userType) throws JSONException {
        JSONArray groups = store.seed.getJSONObject("menus").optJSONArray(userType);
        if (groups == null || groups.length() == 0) {
            return quote("No Menu List Avaliable");
        }
        JSONArray menu = new JSONArray();
        for (JSONObject g : Store.list(groups)) {
            JSONArray items = new JSONArray();
            for (JSONObject s : Store.list(g.getJSONArray("Submenus"))) {
                JSONObject item = new JSONObject();
                item.put("title", s.getString("title"));
                item.put("icon", store.address(s.getString("icon")));
                item.put("URL", s.getString("URL"));
                item.put("InAppURL", store.address(s.getString("InAppURL")));
                items.put(item);
            }
            JSONObject group = new JSONObject();
            group.put("GroupMenu", g.getString("GroupMenu"));
            group.put("Submenus", items);
            menu.put(group);
        }
        JSONObject reply = new JSONObject();
        reply.put("Menu", menu);
        return quote(reply.toString());
    }

    private static String quote(String text) throws JSONException {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** ChangePassword (checks the old one) and VerifyPassword (checks the given one). */
    private String changePassword(String command, Map<String, String> p) throws JSONException {
        JSONObject m = store.member(value(p, "CredentialID"));
        if (command.equalsIgnoreCase("VerifyPassword")) {
            if (m == null || !m.getString("Password").equals(value(p, "NewPassword"))) {
                return status("INVALID PASSWORD");
            }
            m.put("IsPasswordVerified", true);
            return status("PASSWORD VERIFIED");
        }
        if (m == null || !m.getString("Password").equals(value(p, "OldPassword")) || value(p, "NewPassword").isEmpty()) {
            return status("INVALID_USER");
        }
        m.put("Password", value(p, "NewPassword"));
        m.put("IsPasswordChanged", true);
        m.put("IsPasswordVerified", false);
        return status("PASSWORD CHANGED");
    }

    /** Forgot user name or password (ForgotPassword): mails the user name or an OTP; VERIFY_OTP; UpdatePassword. */
    private String forgetPassword(String command, Map<String, String> p) throws JSONException {
        String credentialId = value(p, "CredentialID");
        if (command.equalsIgnoreCase("VERIFY_OTP")) {
            String otp = store.otps.get(credentialId);
            if (otp == null || !otp.equals(value(p, "OTP").trim())) {
                return status("INVALID OTP");
            }
            store.otps.remove(credentialId);
            store.otpVerified.add(credentialId);
            return status("VERIFIED");
        }
        if (command.equalsIgnoreCase("UpdatePassword")) {
            JSONObject m = store.member(credentialId);
            if (m == null || value(p, "NewPassword").isEmpty() || !store.otpVerified.remove(credentialId)) {
                return status("NOT UPDATED");
            }
            m.put("Password", value(p, "NewPassword"));
            m.put("IsPasswordChanged", true);
            return status("UPDATED");
        }
        if (!command.equalsIgnoreCase("ForgetPassword")) {
            return status("INVALID COMMAND");
        }
        boolean forUserName = value(p, "Source").equalsIgnoreCase("FRG_Username");
        for (JSONObject m : store.members.values()) {
            if (!m.getString("EmailID").equalsIgnoreCase(value(p, "EmailID").trim())) {
                continue;
            }
            if (forUserName && m.getString("FirstName").equalsIgnoreCase(value(p, "FirstName").trim())
                    && m.getString("LastName").equalsIgnoreCase(value(p, "LastName").trim())) {
                store.mail(m.getString("EmailID"), "Your user name",
                        "Dear " + m.getString("UserName") + ",\nyour user name is: " + m.getString("LoginID"));
                return status("ValidDetails");
            }
            if (!forUserName && m.getString("LoginID").equalsIgnoreCase(value(p, "UserName").trim())) {
                String otp = String.valueOf(100000 + random.nextInt(900000));
                store.otps.put(m.getString("CredentialID"), otp);
                store.mail(m.getString("EmailID"), "Your one-time password",
                        "Dear " + m.getString("UserName") + ",\nyour one-time password (OTP) is: " + otp);
                JSONObject r = row("Success");
                r.put("CredentialID", m.getString("CredentialID"));
                return table(new JSONArray().put(r));
            }
        }
        return status("InvalidDetails");
    }

    private Object blood(JSONObject m) throws JSONException {
        String name = store.name("bloodGroups", "BloodGroupID", "BloodGroupName", m.opt("BloodGroupID"));
        return name == null ? JSONObject.NULL : name;
    }

    private Object gender(JSONObject m) throws JSONException {
        String name = store.name("genders", "GenderID", "GenderName", m.opt("GenderID"));
        return name == null ? JSONObject.NULL : name;
    }

    /** A member field as stored; a missing or null one is JSON null (the app shows "null" as empty). */
    private static Object field(JSONObject m, String key) throws JSONException {
        Object v = m.opt(key);
        return v == null ? JSONObject.NULL : v;
    }

    /** GetUserProfile (Profile): one row with the member's details. */
    private String profile(Map<String, String> p) throws JSONException {
        JSONObject m = store.member(value(p, "CredentialID"));
        if (m == null) {
            return status("INVALID_USER");
        }
        JSONObject r = row("SUCCESS");
        for (String key : new String[]{"UserID", "CredentialID", "UserCode", "LoginID", "UserTypeConst", "AgencyName",
                "FirstName", "LastName", "DOB", "EmailID", "MobileNo", "Address", "GenderID", "BloodGroupID"}) {
            r.put(key, field(m, key));
        }
        r.put("Name", m.getString("UserName"));
        r.put("Gender", gender(m));
        r.put("BloodGroup", blood(m));
        r.put("Path", store.address(m.optString("Photo", "")));
        return table(new JSONArray().put(r));
    }

    /** GetVCardInfo (VirtualIDCard). */
    private String vcard(Map<String, String> p) throws JSONException {
        JSONObject m = store.member(value(p, "CredentialID"));
        if (m == null) {
            return status("INVALID_USER");
        }
        JSONObject r = row("SUCCESS");
        r.put("Name", m.getString("UserName"));
        r.put("UserCode", m.getString("UserCode"));
        r.put("QRString", m.getString("UserCode") + " " + m.getString("UserName"));
        r.put("Photo", store.address(m.optString("Photo", "")));
        r.put("BloodGroup", blood(m));
        r.put("MobileNo", field(m, "MobileNo"));
        r.put("EmailID", field(m, "EmailID"));
        r.put("Address", field(m, "Address"));
        return table(new JSONArray().put(r));
    }

    /** GetBloodGroupList (FragmentUserDetails1): Table blood groups, Table1 genders. */
    private String bloodGroups() throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("Table", store.seed.getJSONArray("bloodGroups"));
        reply.put("Table1", store.seed.getJSONArray("genders"));
        return reply.toString();
    }

    /** UpdateProfileInfo: blood group, gender, mobile, e-mail and DOB (sent month first, "M-d-yyyy"). */
    private String updateProfile(Map<String, String> p) throws JSONException {
        JSONObject m = store.member(value(p, "CredentialID"));
        if (m == null) {
            return status("INVALID_USER");
        }
        if (store.name("bloodGroups", "BloodGroupID", "BloodGroupName", value(p, "BloodGroupID")) != null) {
            m.put("BloodGroupID", value(p, "BloodGroupID"));
        }
        if (store.name("genders", "GenderID", "GenderName", value(p, "GenderID")) != null) {
            m.put("GenderID", value(p, "GenderID"));
        }
        for (String key : new String[]{"MobileNo", "EmailID"}) {
            if (!value(p, key).trim().isEmpty()) {
                m.put(key, value(p, key).trim());
            }
        }
        try {
            m.put("DOB", DOB.format(LocalDate.parse(value(p, "DOB").trim(), DOB_SENT)));
        } catch (RuntimeException notADate) {
            // no date of birth sent: the stored one stays
        }
        return status("PROFILE_UPDATED");
    }

    /** UpdateProfilePhoto (MainActivity): links an uploaded file as the member's photo. */
    private String updatePhoto(Map<String, String> p) throws JSONException {
        JSONObject m = store.member(value(p, "CredentialID"));
        String name = new File(value(p, "ImageName").trim()).getName();
        if (m == null || name.isEmpty() || !new File(store.uploads, name).isFile()) {
            return status("FAILED");
        }
        m.put("Photo", "uploads/" + name);
        JSONObject r = row("SUCCESS");
        r.put("Photo", store.uploaded(name));
        return table(new JSONArray().put(r));
    }

    /** ImageUpload and UploadImages: stores the Base64String as a file; Result[0] ACK and MSG (its name). */
    private String upload(Map<String, String> p, String prefix) throws IOException, JSONException {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(value(p, "Base64String"));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        JSONObject result = new JSONObject();
        if (data.length == 0) {
            result.put("ACK", "False");
            result.put("MSG", "No image received");
        } else {
            String ext = value(p, "FileExtention").replaceAll("[^A-Za-z0-9.]", "");
            ext = ext.startsWith(".") && ext.length() > 1 ? ext : ".jpg";
            String base = prefix.replaceAll("[^A-Za-z0-9_-]", "");
            File file;
            do {
                file = new File(store.uploads, (base.isEmpty() ? "Upload" : base) + "_" + store.nextId++ + ext);
            } while (file.exists());
            Files.write(file.toPath(), data);
            result.put("ACK", "True");
            result.put("MSG", file.getName());
        }
        JSONObject reply = new JSONObject();
        reply.put("Result", new JSONArray().put(result));
        return reply.toString();
    }
}
