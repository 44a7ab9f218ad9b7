package com.dravaren.prediction.models;

/**
 * The Graph answer to {fbid}?fields=cover: {"id":..., "cover":{"source":...}}.
 */
public class FacebookCoverObject {

	/**
	 * Stays null when the answer carries no cover object.
	 */
	private Cover cover;

	public Cover getCover() {
		return cover;
	}

	public static class Cover {

		private String source;

		public String getSource() {
			return source;
		}
	}
}
