/*
 * Serializable holder for the predictions list of Fixture entries, which Gson fills when
 * getMyPredictions parses a response.
 */
package com.dravaren.prediction.models;

import java.io.Serializable;
import java.util.List;

public class PredictionResponseHolder implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds while the class
	 * stays compatible.
	 */
	private static final long serialVersionUID = -8301365042731428466L;

	private List<Fixture> predictions;

	public List<Fixture> getPredictions() {
		return predictions;
	}

	public void setPredictions(List<Fixture> predictions) {
		this.predictions = predictions;
	}
	
}
