/*
 * Wraps the list of fixtures that one response carries.
 */
package com.dravaren.prediction.models;

import java.util.List;

public class FixtureResponseholder {

	private List<Fixture> fixture;

	public List<Fixture> getFixture() {
		return fixture;
	}
}
