/*
 * Holds the server base addresses and the relative endpoint paths that the app's API calls are
 * built from. The host and store addresses are read from JVM system properties when the class
 * first loads, and fixed defaults apply when those properties are absent.
 */
package com.soltarex.angloindianassociation.utils;

public class Const {

    public static final String APPLICATION_HOST_URL_DEFAULT = "http://app.service.example/";
    public static String IP_LOCAL = "http://10.22.20.156/";
    /**
     * The property is read only once, at class initialisation, so setting it later has no effect;
     * the field is not final, so code can still reassign it at runtime.
     */
    public static String APPLICATION_HOST_URL = System.getProperty("association.host.url", "http://203.0.113.10/mobileAnglosInPune/api");
    /**
     * Falls back to the store listing address when the association.store.url property is unset.
     */
    public static String APPLICATION_STORE_URL = System.getProperty("association.store.url", "https://play.google.com/store/apps/details?id=com.soltarex.angloindianassociation&hl=it");

    /**
     * Starts empty and, being non-final, can be assigned at runtime.
     */
    public static String APPLICATION_HOST_URL_From_Server = "";

//Mobile Api Links

    public static final String URL_CheckLogin = "/Authentication/Login";
    /**
     * Each path starts with a slash and the default host has no trailing slash, so joining them
     * directly gives a single separator, e.g. ".../api" + "/Authentication/Logout".
     */
    public static final String URL_CheckLogOut = "/Authentication/Logout";
    public static final String URL_CalendarEvents = "/Communication/GetCalendarEvents";
    public static final String URL_UpcomingEvents = "/Communication/GetUpcomingEvents";
    public static final String URL_CheckIMEI = "/Authentication/CheckIMEI";
    public static final String URL_ContactUs = "/Communication/ContactUs";
    public static final String URL_MemberForum = "/Member/MemberForum";
    public static final String URL_MemberForumComments = "/Member/MemberForumComments";
    public static final String URL_AboutUs = "/Communication/AboutUs";
    public static final String URL_GetMobileMenu = "/Authentication/GetMobileMenu";
    public static final String URL_ChangePassword = "/Authentication/ChangePassword";
    public static final String URL_HelpDesk = "/TechnicalHelpdesk/HelpDesk";
    public static final String URL_GetMessageDetails = "/Communication/GetMessageDetails";
    public static final String URL_GetUserProfile = "/Member/Profile";
    public static final String URL_VCardInfo = "/Member/GetVCard";
    public static final String URL_UpdateProfile = "/Member/UpdateProfilePhoto";
    public static final String URL_UpdateProfileInfo = "/Member/UpdateProfileInfo";
    public static final String URL_CommunicationUpdate = "/Communication/CommunicationUpdate";
    public static final String URL_ForgetPassword = "/Authentication/ForgetPassword";
    public static final String URL_ImageUpload = "/FileUpload/ImageUpload";
    public static final String URL_UploadImages = "/FileUpload/UploadImages";


    //School Code Validation
    public static final String URL_SCHOOLCODE = "api/SchoolDefault/ValidateSchool";

}
