/*
 * Carries the player between screens as a Parcelable and through DbManager into and out of the
 * user table. Unlike Fixture it is not Serializable. Every field has a setter, so code can build
 * partial objects; DaoTest shows an update keyed by fb_id writing only the fields that are set.
 * The private Parcel constructor must read in the same order as writeToParcel.
 */
package com.dravaren.prediction.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The player as the server answers it (api/user_get, api/user_save) and as the user table stores
 * it; numbers travel as text.
 */
public class UserObject implements Parcelable {

	/**
	 * DaoTest shows getCurrentUserDetails returning an object whose id is null when no player row
	 * exists, so a null id here means no stored player rather than a missing object.
	 */
	private String id;
	private String fb_id;
	/**
	 * The Facebook access token travels with the object, so it is copied into any parcel or intent
	 * that carries the player.
	 */
	private String fb_token;
	private String email;
	private String first_name;
	private String last_name;
	private String pic_url;
	private String coins;
	private String points;
	private String rank;
	/**
	 * Stays null until the cover is written for this player's fb_id, as DaoTest checks.
	 */
	private String coverimage;

	public UserObject() {
	}

	/**
	 * Reads the eleven fields in the same order writeToParcel writes them; a change to one method
	 * must be made in the other at the same position.
	 */
	private UserObject(Parcel in) {
		id = in.readString();
		fb_id = in.readString();
		fb_token = in.readString();
		email = in.readString();
		first_name = in.readString();
		last_name = in.readString();
		pic_url = in.readString();
		coins = in.readString();
		points = in.readString();
		rank = in.readString();
		coverimage = in.readString();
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

	public String getFb_token() {
		return fb_token;
	}

	public void setFb_token(String fb_token) {
		this.fb_token = fb_token;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getCoins() {
		return coins;
	}

	public void setCoins(String coins) {
		this.coins = coins;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getCoverimage() {
		return coverimage;
	}

	public void setCoverimage(String coverimage) {
		this.coverimage = coverimage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Mirrors the constructor's order field for field. The flags are not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(fb_id);
		dest.writeString(fb_token);
		dest.writeString(email);
		dest.writeString(first_name);
		dest.writeString(last_name);
		dest.writeString(pic_url);
		dest.writeString(coins);
		dest.writeString(points);
		dest.writeString(rank);
		dest.writeString(coverimage);
	}

	/**
	 * Android finds this field by the name CREATOR when unparcelling a UserObject.
	 */
	public static final Parcelable.Creator<UserObject> CREATOR = new Parcelable.Creator<UserObject>() {
		@Override
		public UserObject createFromParcel(Parcel in) {
			return new UserObject(in);
		}

		@Override
		public UserObject[] newArray(int size) {
			return new UserObject[size];
		}
	};
}
