/*
 * Holds the URLs and request parameter names the app uses to call its own server and the Facebook
 * Graph API, grouped by feature in nested interfaces. Both base URLs are read from JVM system
 * properties once, when the interface is initialised, and fall back to the defaults shown. Every
 * app endpoint is the app base URL plus a relative "api/..." path, so an overriding base URL must
 * end with a slash. Parameter name constants sit beside the URL they are sent with.
 */
package com.dravaren.prediction.constants;

public interface ApiConstants {
	/**
	 * The property is read only during class initialisation, so setting it later changes neither
	 * this value nor any URL built from it.
	 */
	public static final String FB_BASE_URL = System.getProperty("prediction.fb_base_url", "https://graph.facebook.com/");

    public static final String APP_BASE_URL = System.getProperty("prediction.app_base_url", "https://api.example/");
	
	public interface MyPrediction {
		public static final String URL = APP_BASE_URL + "api/predictions_get";
		public static final String USERID = "user_id";
		public static final String MATCHID = "match_id";
	}
	
	public interface LeaderBoard {
		public static final String FRIENDS_URL = APP_BASE_URL + "api/leader_board_friend";
		public static final String PUBLIC_URL = APP_BASE_URL + "api/leader_board_global";
		/**
		 * The leaderboard endpoints take the user id under the key "id", not "user_id" as the
		 * other groups do.
		 */
		public static final String USER_ID = "id";
	}
	
	public interface Fixture {
		public static final String URL = APP_BASE_URL + "api/fixture";
		public static final String MATCH_COMMENTS_URL = APP_BASE_URL + "api/comments_get";
		public static final String USER_ID = "user_id";
		public static final String MATCH_ID = "match_id";
	}
	
	public interface Version{		
		public static final String URL = APP_BASE_URL + "api/config_get";
	}
	
	public interface News{
		public final static String NEWS_URL = APP_BASE_URL + "api/news_get";
	}
	
	public interface Activities{
		public final static String ACTIVITIES_URL = APP_BASE_URL + "api/predictions_get_recent";
	}
	
	public interface User{
		public final static String USER_GET_URL = APP_BASE_URL + "api/user_get";
		public final static String USER_ID="user_id";
	}
	
	public interface Facebook {
	    public final static String LOGIN_URL = APP_BASE_URL + "api/user_save";
	    /**
	     * FB_FRIENDS and FB_COVER_IMAGE are only the Graph base URL, so a Graph path must be
	     * appended before they can be requested.
	     */
	    public static final String FB_FRIENDS = FB_BASE_URL;
    	public static final String ACCESS_TOKEN = "access_token";
    	public static final String FB_COVER_IMAGE = FB_BASE_URL;

		public interface GetFriends{
			/**
			 * The URL ends with "access_token=" and is complete only once a token is appended;
			 * limit 5000 and offset 0 ask for the friends list as a single page.
			 */
			public static final String URL = FB_BASE_URL+ "me/friends?limit=5000&offset=0&access_token=";
		}
		public interface FacebookRequestParams{
			/**
			 * The Facebook token is sent to the app server as "fb_token", while ACCESS_TOKEN below
			 * is the plain "access_token" key.
			 */
			public static final String FB_ACCESS_TOKEN = "fb_token";
			public static final String FB_ID = "fb_id";
			public static final String ACCESS_TOKEN = "access_token";
			public static final String EMAIL= "email";
	        public static final String FIRST_NAME = "first_name";
	        public static final String LAST_NAME = "last_name";
			public static final String FIELDS = "fields";
			public static final String UNIQUE_DEVICE_ID = "unique_device_id";
			public static final String CURRENT_LOCATION_LAT = "current_location_lat";
	        public static final String CURRENT_LOCATION_LONG = "current_location_long";
			public static final String FB_ACCESS_EXPIRATION_DATE = "fb_access_expiration_date";
		}

	}
	
	public interface Predictit {
		/**
		 * Saving a prediction sends the predicted score as team1_goal and team2_goal, plus the
		 * coins placed on it.
		 */
		public static final String URL = APP_BASE_URL + "api/predictions_save";
		public static final String USERID = "user_id";
		public static final String MATCHID = "match_id";
		public static final String TEAMONEGOAL = "team1_goal";	
		public static final String TEAMTWOGOAL = "team2_goal";	
		public static final String COINS = "coins";		
		
	}
}
