package com.dravaren.prediction.webservice;

/**
 * Throw this exception report any unexpected error during the web service call.
 */
public class RESTWebInvokeException extends RuntimeException 
{
	private static final long serialVersionUID = 6511580316607178981L;

	public RESTWebInvokeException ()
	{
		super ();
	}
	
	public RESTWebInvokeException (String message)
	{
		super (message);
	}
	
	public RESTWebInvokeException (Throwable cause)
	{
		super (cause);
	}
	
	public RESTWebInvokeException (String message, Throwable cause)
	{
		super (message, cause);
	}

}
