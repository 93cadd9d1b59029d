/*
 * Keeps process-wide shared state and a few stateless helpers. The state is static message text,
 * identifiers, title-bar views and list buffers that other screens read and write; the views stay
 * null until some screen assigns them. The helpers report whether a network is connected and which
 * kind, look up the file path behind a gallery image, and scale a bitmap, without touching any of
 * the static fields.
 */
package com.soltarex.angloindianassociation;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Util {

	/**
	 * Shown by ViewMemberForum's error dialog when a server request fails.
	 */
	public static String ErrorResonseMsg = "We are having difficulty reaching the Server, Please try again..!!";
	public static String InActiveResonseMsg = "This Application is no longer active.Please contact the school for more details.!";
	public static String RegistrationId = "";
	public static String MobileIMEI = "";
	public static String ApplicationID = "";
	public static String uInAppURLSaved = "http://www.school.example/internalportal/HR/WalletData.aspx?stfid=13&loc=2&Log=I";
	/**
	 * Shared title-bar views; screens such as ViewMemberForum call setText and setVisibility on
	 * them directly, so they must be assigned before any such screen is created.
	 */
	public static TextView txt_title;
	public static ImageView img_Camera, img_home, img_Edit;
	public static ArrayList<String> groupname = new ArrayList<String>();
	public static ArrayList<String> childname = new ArrayList<String>();
	public static ArrayList<String> count = new ArrayList<String>();
	public static ArrayList<String> icon = new ArrayList<String>();
	public static ArrayList<String> childnamecopy = new ArrayList<String>();
	public static ArrayList<String> unreadCountList = new ArrayList<String>();
	public static ArrayList<String> uURL = new ArrayList<String>();
	public static HashMap<String, String> InAppUrlList = new HashMap<String, String>();

	//Network Availability..!!
	public static boolean isNetworkConnected(Context context) {
		// Returns true only when an active network exists and reports itself connected; a null
		// active network gives false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();

		if (netinfo != null && netinfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	//Network Connectivity
		public static String getNetworkType(Context context) {

			// The result is one of "WIFI", "3g", "2g", "4g", "Notfound", or the empty string when
			// neither a Wi-Fi nor a mobile network is connected.
			String str_connectionType = "";

			ConnectivityManager conMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfoAll = conMngr.getAllNetworkInfo();
			boolean isWiFiConnected = false;
			boolean isMobileConnected = false;
			// Every network is checked by its type name, and Wi-Fi takes priority: if both Wi-Fi
			// and mobile are connected the result is "WIFI" and the radio type is never read.
			for (NetworkInfo netInfo : netInfoAll)
			{
				if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
					if (netInfo.isConnected()) {
						isWiFiConnected = true;
					}

				if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
					if (netInfo.isConnected()) {
						isMobileConnected = true;

					}

			}
			if (isWiFiConnected == true) {
				str_connectionType = "WIFI";
			} else if (isMobileConnected == true) {

				// The mobile radio's network type decides the generation label; any type not
				// listed below, including an unknown one, maps to "Notfound".
				TelephonyManager mngr = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
				int networkType = mngr.getNetworkType();
				switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						str_connectionType = "3g";
						break;

					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						str_connectionType = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						str_connectionType = "4g";
						break;
					default:
						str_connectionType = "Notfound";
						break;
				}
			} else {
				str_connectionType = "";
			}

			return str_connectionType;
		}

	/**
	 * The file path of an image picked from the gallery, or null when the provider gives none (no
	 * DATA column, no row or a null path).
	 */
	public static String getImagePath(Context context, Uri imageUri) {
		String[] projection = {MediaStore.MediaColumns.DATA};
		// loadInBackground runs the query directly on the calling thread and returns its cursor,
		// so this method blocks until the provider answers.
		Cursor cursor = new CursorLoader(context, imageUri, projection, null, null, null).loadInBackground();
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			// The moveToFirst result is not checked; with no rows, getString throws and the catch
			// block returns null.
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The cursor is closed on every path, including after a successful return.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Scales so the longer side equals newSize and the aspect ratio is kept. For example, 800x400
	 * with newSize 200 gives ratio 2.0, so the result is 200x100; 400x800 gives ratio 0.5, so the
	 * result is 100x200. A square image takes the else branch and becomes newSize by newSize.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newSize) {//Resize Image

	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float aspectRatio = width / (float) height;
	    if(aspectRatio > 1){
	        width = newSize;
	        // newSize is reused from here on as the target height.
	        newSize = (int) ( newSize / aspectRatio);
	    } else {
	        width = (int) (newSize * aspectRatio);
	    }   

	    return Bitmap.createScaledBitmap(bm, width, newSize, true);
	}


}
