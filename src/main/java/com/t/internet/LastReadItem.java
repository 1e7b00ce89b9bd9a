package com.t.internet;

/**
 * One recent slot of the home grid: the name shown and the url it opens. An empty slot has an
 * empty name and url.
 */
public class LastReadItem {
	private String name;
	private String url;

	public LastReadItem(String name, String url) {
		// Values are kept as given; null is not turned into an empty string.
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
