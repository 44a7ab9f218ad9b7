/*
 * Wraps the list of news items that one response carries.
 */
package com.dravaren.prediction.models;

import java.util.List;

public class Newsbaseholder {

	private List<NewsObject> news;

	public List<NewsObject> getNews() {
		return news;
	}
}
