package com.dravaren.prediction.models;

import com.dravaren.prediction.constants.ConfigConstants;

/**
 * A leaderboard row: a player from the server (names, rank, points) or a Facebook friend who does
 * not play (name and id only, points null).
 */
public class Friend {

	private String name;
	private String id;
	private String fb_id;
	private String first_name;
	private String last_name;
	private String rank;
	/**
	 * Stays null for a Facebook friend who does not play, which tells the two kinds of row apart.
	 */
	private String points;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFb_id() {
		return fb_id;
	}

	public void setFb_id(String fb_id) {
		this.fb_id = fb_id;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public String getRank() {
		return rank;
	}

	public String getPoints() {
		return points;
	}

	/**
	 * Replaces every occurrence of the placeholder. fb_id must be set, because String.replace
	 * throws NullPointerException on a null replacement.
	 */
	public String getProfilePicUrl() {
		return ConfigConstants.FB_PROFILE_PIC_URL.replace(ConfigConstants.FB_ID_PLACEHOLDER, fb_id);
	}
}
