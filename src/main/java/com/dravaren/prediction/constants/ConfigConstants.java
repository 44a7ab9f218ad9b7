/*
 * Holds push registration settings, broadcast action names and Facebook profile picture URL
 * templates. The registration URL and the picture URLs are built from the base URLs in
 * ApiConstants, so they follow any override of those properties.
 */
package com.dravaren.prediction.constants;

public interface ConfigConstants {
	public static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static final boolean SECOND_SIMULATOR=false;
		
	/**
     * Tag used on log messages.
     */
    static final String TAG = "GCM Android Example";
    
    public static final String DISPLAY_REGISTRATION_MESSAGE_ACTION =
            "com.dravaren.prediction.DISPLAY_REGISTRATION_MESSAGE";

    static final String DISPLAY_MESSAGE_ACTION =
            "com.dravaren.prediction.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    static final String YOUR_SERVER_URL =
            ApiConstants.APP_BASE_URL + "api/gcm_register";
    
    /**
     * Each picture URL template holds this placeholder where a Facebook id belongs and ends with
     * an open "time=" parameter, so a value must be substituted and appended before the URL is
     * used.
     */
    public static final String FB_ID_PLACEHOLDER = "<FB_ID>";
	public static final String FB_PROFILE_PIC_URL = ApiConstants.FB_BASE_URL+FB_ID_PLACEHOLDER+"/picture?type=large&time=";
	public static final String FB_PROFILE_PIC_URL_SQUARE = ApiConstants.FB_BASE_URL+FB_ID_PLACEHOLDER+"/picture?type=square&time=";
	public static final String FB_PROFILE_PIC_URL_NORMAL = ApiConstants.FB_BASE_URL+FB_ID_PLACEHOLDER+"/picture?type=normal&time=";
	
}
