package com.dravaren.prediction.webservice;

/**
 * Interface class for registering the callback in asyncTasks
 */
public interface AsyncTaskCallBack {
	/**
	 * When the Asynctask completes the execution it calls this method. 
	 * @param requestCode The code that uniquely identifies the request of the task completed
	 * @param responseObject custom response object parsed for the task
	 */
	public void onFinish(int requestCode, Object responseObject);
	
	/**
	 * Overload for results delivered as a message string.
	 */
	public void onFinish(int requestCode,String message);
	
	/**
	 * Overload whose flag marks a response where the user lacks enough rupees.
	 */
	public void onFinish(int requestCode, Object object, boolean isNotEnoughRupees);

}
