package com.jalrenex.app.entity;

/**
 * A spinner entry: an id and the text the spinner shows.
 */
public class SpiItem {
	private String id;
	private String value;

	public SpiItem(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getID() {
		return id;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
