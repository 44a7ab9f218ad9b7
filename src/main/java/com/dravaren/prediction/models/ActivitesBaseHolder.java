/*
 * Holds a list of ActivityObject entries under the key predictions, with a plain getter and
 * setter.
 */
package com.dravaren.prediction.models;

import java.util.List;

public class ActivitesBaseHolder {

	private List<ActivityObject> predictions;

	public List<ActivityObject> getPredictions() {
		return predictions;
	}

	public void setPredictions(List<ActivityObject> predictions) {
		this.predictions = predictions;
	}
	
}
