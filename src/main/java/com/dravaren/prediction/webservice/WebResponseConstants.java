package com.dravaren.prediction.webservice;

/**
 * Constants for web responses
 *
 */
public interface WebResponseConstants {
	
	public interface ResponseCode
	{
		/** 
		 * OK
		 */
		public static final int OK = 200;
		
		/** 
		 * Created
		 */
		public static final int CREATED = 201;
		/** 
		 * Bad Request
		 */
		public static final int UN_SUCCESSFULL = 400;
		
		/** 
		 * UNAUTHORIZED
		 */
		public static final int UN_AUTHORIZED = 401;
		/** 
		 * Internal Server Error
		 */
		public static final int SERVER_ERROR = 500;
		
		/**
		 * UNPRICESSABLE
		 * */
		public static final int NO_QUESTIONS = 422;
		
		/**
		 * Not an HTTP status code; 300 is used by this app to mean not enough coins.
		 */
		public static final int NOT_ENOUGH_COIN = 300;
	}
}
