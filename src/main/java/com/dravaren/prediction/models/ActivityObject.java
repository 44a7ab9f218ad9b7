/*
 * Holds one activity-feed entry as text: who predicted, when, the goals predicted for each team,
 * and the points and coins tied to it. Every field has a getter and no setter. Goals, points and
 * coins are strings and must be parsed before any arithmetic.
 */
package com.dravaren.prediction.models;

/**
 * One recent prediction of a player (api/predictions_get_recent).
 */
public class ActivityObject {

	private String first_name;
	private String last_name;
	private String fb_id;
	private String date;
	private String team1_goal;
	private String team2_goal;
	private String team1_name;
	private String team2_name;
	private String points;
	private String coins;

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public String getFb_id() {
		return fb_id;
	}

	public String getDate() {
		return date;
	}

	public String getTeam1_goal() {
		return team1_goal;
	}

	public String getTeam2_goal() {
		return team2_goal;
	}

	public String getTeam1_name() {
		return team1_name;
	}

	public String getTeam2_name() {
		return team2_name;
	}

	public String getPoints() {
		return points;
	}

	public String getCoins() {
		return coins;
	}
}
