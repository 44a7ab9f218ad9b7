/*
 * One news item held as text: title, description, source, image reference and date, readable
 * through getters only.
 */
package com.dravaren.prediction.models;

public class NewsObject {

	private String title;
	private String description;
	private String source;
	private String image;
	private String date;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getSource() {
		return source;
	}

	public String getImage() {
		return image;
	}

	public String getDate() {
		return date;
	}
}
