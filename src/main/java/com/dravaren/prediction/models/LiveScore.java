package com.dravaren.prediction.models;

import java.util.List;

/**
 * The answer to api/comments_get: the match comments and the player's prediction on the match.
 */
public class LiveScore {

	private List<Comment> comments;
	/**
	 * The player's own prediction, held in Fixture's prediction fields. It is null when the answer
	 * has none.
	 */
	private Fixture prediction;

	public List<Comment> getComments() {
		return comments;
	}

	public Fixture getPrediction() {
		return prediction;
	}

	public static class Comment {

		private String comment;

		public String getComment() {
			return comment;
		}
	}
}
