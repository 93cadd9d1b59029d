/*
 * Holds one user's account record as plain mutable fields: identifiers, names, a type constant, a
 * path, an agency name, a token, two password status flags and two user counts. The constructor
 * sets every field at once, and each field then has a getter and a setter that read or replace it
 * with no checks or conversions.
 */
package com.soltarex.angloindianassociation;

public class UserData {
    private String UserID;
    private String CredentialID;
    private String UserName;
    private String UserCode;
    private String UserTypeConst;
    private String Path;
    private String AgencyName;
    private String Token;
    private String LoginID;
    private boolean IsPasswordChanged;
    private boolean IsPasswordVerified;
    /**
     * Both counts are stored exactly as given; nothing in this class compares RegisteredUserCount
     * with MaxUserLimit or rejects negative values.
     */
    private int MaxUserLimit, RegisteredUserCount;

    /**
     * Arguments are positional and most are Strings, so order matters: UserCode comes before
     * UserName here, the reverse of the field order, and swapping two String arguments would still
     * compile and silently store them in the wrong fields.
     */
    public UserData(String UserID, String CredentialID, String UserCode, String UserName, String UserTypeConst, String Path, String AgencyName, String Token, String LoginID, boolean IsPasswordChanged, boolean IsPasswordVerified, int MaxUserLimit, int RegisteredUserCount) {
        this.UserID = UserID;
        this.CredentialID = CredentialID;
        this.UserName = UserName;
        this.UserCode = UserCode;
        this.UserTypeConst = UserTypeConst;
        this.Path = Path;
        this.AgencyName = AgencyName;
        this.Token = Token;
        this.LoginID = LoginID;
        this.IsPasswordChanged = IsPasswordChanged;
        this.IsPasswordVerified = IsPasswordVerified;
        this.MaxUserLimit = MaxUserLimit;
        this.RegisteredUserCount = RegisteredUserCount;
    }

    /**
     * The boolean accessors use the is/set naming form, while the fields they wrap keep their
     * capitalised Is prefixes.
     */
    public boolean isPasswordVerified() {
        return IsPasswordVerified;
    }

    public void setPasswordVerified(boolean passwordVerified) {
        IsPasswordVerified = passwordVerified;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        this.UserID = userID;
    }

    public String getCredentialID() {
        return CredentialID;
    }

    public void setCredentialID(String credentialID) {
        this.CredentialID = credentialID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public String getUserTypeConst() {
        return UserTypeConst;
    }

    public void setUserTypeConst(String userTypeConst) {
        this.UserTypeConst = userTypeConst;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        this.Path = path;
    }

    public String getAgencyName() {
        return AgencyName;
    }

    public void setAgencyName(String agencyName) {
        this.AgencyName = agencyName;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        this.Token = token;
    }

    public String getLoginID() {
        return LoginID;
    }

    public void setLoginID(String loginID) {
        this.LoginID = loginID;
    }

    public boolean isPasswordChanged() {
        return IsPasswordChanged;
    }

    public void setPasswordChanged(boolean passwordChanged) {
        IsPasswordChanged = passwordChanged;
    }

    public int getMaxUserLimit() {
        return MaxUserLimit;
    }

    public void setMaxUserLimit(int maxUserLimit) {
        MaxUserLimit = maxUserLimit;
    }

    public int getRegisteredUserCount() {
        return RegisteredUserCount;
    }

    public void setRegisteredUserCount(int registeredUserCount) {
        RegisteredUserCount = registeredUserCount;
    }

    public String getUserCode() {
        return UserCode;
    }

    public void setUserCode(String userCode) {
        UserCode = userCode;
    }
}
