/*
 * Holds one version string, read through its only getter.
 */
package com.dravaren.prediction.models;

public class PredictItVersion {

	private String version;

	public String getVersion() {
		return version;
	}
}
