/*
 * Carries a match or a prediction between screens and into the file cache. It is Parcelable so it
 * can travel in intents and bundles, and Serializable so lists of fixtures can be written with
 * ObjectOutputStream. The private Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds objects through that constructor. Setters exist
 * only for match_id, the two predicted goals and coins, which are the values a prediction changes.
 */
package com.dravaren.prediction.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A match, or the player's prediction on one: team1_goal, team2_goal and coins are the prediction,
 * team1_score and team2_score the actual score; a prediction's match_id is its match's id.
 */
public class Fixture implements Parcelable, Serializable {

	/**
	 * A fixed id keeps cached files readable after compatible changes to the class. Changing it
	 * makes earlier cache files fail to deserialize, and FileCache.loadCache then returns null for
	 * them.
	 */
	private static final long serialVersionUID = 4517802386543069317L;

	private String id;
	private String match_id;
	private String match_no;
	private String status;
	private String date;
	private String venue;
	private String group_name;
	private String team1_name;
	private String team2_name;
	private String team1_short_name;
	private String team2_short_name;
	private String team1_score;
	private String team2_score;
	private String team1_goal;
	private String team2_goal;
	private String team1_round_logo;
	private String team2_round_logo;
	private String coins;
	private String points;

	public Fixture() {
	}

	/**
	 * Only CREATOR calls this constructor. Each readString must match the writeString at the same
	 * position in writeToParcel, so a new field has to be added at the same place in both. A null
	 * written by writeString reads back as null.
	 */
	private Fixture(Parcel in) {
		id = in.readString();
		match_id = in.readString();
		match_no = in.readString();
		status = in.readString();
		date = in.readString();
		venue = in.readString();
		group_name = in.readString();
		team1_name = in.readString();
		team2_name = in.readString();
		team1_short_name = in.readString();
		team2_short_name = in.readString();
		team1_score = in.readString();
		team2_score = in.readString();
		team1_goal = in.readString();
		team2_goal = in.readString();
		team1_round_logo = in.readString();
		team2_round_logo = in.readString();
		coins = in.readString();
		points = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getMatch_id() {
		return match_id;
	}

	public void setMatch_id(String match_id) {
		this.match_id = match_id;
	}

	public String getMatch_no() {
		return match_no;
	}

	public String getStatus() {
		return status;
	}

	public String getDate() {
		return date;
	}

	public String getVenue() {
		return venue;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getTeam1_name() {
		return team1_name;
	}

	public String getTeam2_name() {
		return team2_name;
	}

	public String getTeam1_short_name() {
		return team1_short_name;
	}

	public String getTeam2_short_name() {
		return team2_short_name;
	}

	public String getTeam1_score() {
		return team1_score;
	}

	public String getTeam2_score() {
		return team2_score;
	}

	public String getTeam1_goal() {
		return team1_goal;
	}

	public void setTeam1_goal(String team1_goal) {
		this.team1_goal = team1_goal;
	}

	public String getTeam2_goal() {
		return team2_goal;
	}

	public void setTeam2_goal(String team2_goal) {
		this.team2_goal = team2_goal;
	}

	public String getTeam1_round_logo() {
		return team1_round_logo;
	}

	public String getTeam2_round_logo() {
		return team2_round_logo;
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

	/**
	 * Returning 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The nineteen writes follow the constructor's read order. The flags are not consulted.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(match_id);
		dest.writeString(match_no);
		dest.writeString(status);
		dest.writeString(date);
		dest.writeString(venue);
		dest.writeString(group_name);
		dest.writeString(team1_name);
		dest.writeString(team2_name);
		dest.writeString(team1_short_name);
		dest.writeString(team2_short_name);
		dest.writeString(team1_score);
		dest.writeString(team2_score);
		dest.writeString(team1_goal);
		dest.writeString(team2_goal);
		dest.writeString(team1_round_logo);
		dest.writeString(team2_round_logo);
		dest.writeString(coins);
		dest.writeString(points);
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild a Fixture from a parcel.
	 * newArray supplies typed arrays for parcelled lists.
	 */
	public static final Parcelable.Creator<Fixture> CREATOR = new Parcelable.Creator<Fixture>() {
		@Override
		public Fixture createFromParcel(Parcel in) {
			return new Fixture(in);
		}

		@Override
		public Fixture[] newArray(int size) {
			return new Fixture[size];
		}
	};
}
