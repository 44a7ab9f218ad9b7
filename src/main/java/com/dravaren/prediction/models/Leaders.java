package com.dravaren.prediction.models;

import java.util.List;

/**
 * A leaderboard answer ({"friends":[...]}) or a page of Facebook friends with its paging links.
 */
public class Leaders {

	/**
	 * For a page of Facebook friends, the list and the paging links are set through the setters,
	 * not read from JSON.
	 */
	private List<Friend> friends;
	private String next;
	private String previous;

	public List<Friend> getFriends() {
		return friends;
	}

	public void setFriends(List<Friend> friends) {
		this.friends = friends;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public void setPrevious(String previous) {
		this.previous = previous;
	}
}
