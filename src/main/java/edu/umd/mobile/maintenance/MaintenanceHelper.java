/*
 * Checks the version feed for data sets that are out of date and runs the matching feed parser for
 * each one. getFilesToUpdate returns null until isUpdateRequired has stored a list. update takes
 * the list of names as an argument.
 */
package edu.umd.mobile.maintenance;

import android.content.Context;

import java.util.ArrayList;

public class MaintenanceHelper {
	private static final String version = "http://feeds.example/version.xml";
	private static final String buildings = "http://feeds.example/buildings.xml";
	private static final String poi = "http://feeds.example/poi.xml";
	private static final String shuttle = "http://feeds.example/shuttle.xml";
	private static final String links = "http://feeds.example/links.xml";
	
	private Context context;
	private ArrayList<String> filesToUpdate;
	
	public MaintenanceHelper(Context context) {
		this.context = context;
	}
	
	public void update(ArrayList<String> filesToUpdate) {
		for(int i=0; i<filesToUpdate.size(); i++) {
			String name = filesToUpdate.get(i);
			// Names are matched exactly and unknown names are skipped. Parsers run in list order,
			// and because parse rethrows failures, an exception in one ends the loop before the
			// later names run.
			if(name.equals("links")) {
				//Update links.
				LinksFeedParser p = new LinksFeedParser(links, context);
				p.parse();
			} else if(name.equals("buildings")) {
				//Update buildings.
				BuildingFeedParser p = new BuildingFeedParser(buildings, context);
				p.parse();
			} else if(name.equals("poi")) {
				//Update poi.
				PoiFeedParser p = new PoiFeedParser(poi, context);
				p.parse();
			} else if(name.equals("shuttle")) {
				//Update shuttle stops.
				ShuttleFeedParser p = new ShuttleFeedParser(shuttle, context);
				p.parse();
			}
		}
	}
	
	public boolean isUpdateRequired() {
		//Compare local version to server version.
		VersionFeedParser p = new VersionFeedParser(version, context);
		boolean updateNeeded;
		try {
			// If the check throws, the field keeps its previous value and the method reports that
			// no update is needed.
			filesToUpdate = p.checkForUpdatedFiles();
			if(filesToUpdate.isEmpty()) {
				updateNeeded = false;
			} else {
				updateNeeded = true;
			}
		} catch (Exception e) {
			updateNeeded = false;
		}
		return updateNeeded;
	}
	
	public ArrayList<String> getFilesToUpdate() {
		return this.filesToUpdate;
	}
}
