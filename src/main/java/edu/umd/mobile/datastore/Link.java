package edu.umd.mobile.datastore;

/**
 * One stored link: the name shown to the user and the URL it opens.
 */
public class Link {
	private String name;
	private String link;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
