package edu.umd.mobile.datastore;

import java.util.ArrayList;

/**
 * The links of one type, shown as a pick list. getNames and getLink share one index.
 */
public class Links {
	private ArrayList<Link> links;

	public Links(ArrayList<Link> links) {
		this.links = links;
	}

	public String[] getNames() {
		String[] names = new String[links.size()];
		for (int i = 0; i < links.size(); i++) {
			names[i] = links.get(i).getName();
		}
		return names;
	}

	public String getLink(int index) {
		return links.get(index).getLink();
	}
}
