package com.dravaren.prediction.models;

/**
 * The answer to api/predictions_save; status "error" carries the refusal in message.
 */
public class PredictItResponse {

	private String status;
	private String message;
	/**
	 * Arrives as text like the other numbers, so any arithmetic needs parsing first.
	 */
	private String coins;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getCoins() {
		return coins;
	}
}
