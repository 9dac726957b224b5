package edu.umd.mobile.maintenance;

import android.content.Context;

import edu.umd.mobile.datastore.DBadapter;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of the BaseFeedParser. Uses information from saved version and
 * compares it to XML feed, to check for updated files.
 */
public class VersionFeedParser extends BaseFeedParser {
	private DBadapter mDbHelper;

	// names of the XML tags
	private final String VERSION = "Version";
	private final String TABLE = "table";
	private final String UPDATE = "update";

	/**
	 * The helper opened here is closed in the finally block of checkForUpdatedFiles and never
	 * reopened, so each instance is meant for a single check.
	 */
	public VersionFeedParser(String feedUrl, Context context) {
		super(feedUrl);
		mDbHelper = new DBadapter(context);
		mDbHelper.open();
	}

	/**
	 * Returns the table names whose "update" attribute in the feed differs from the locally stored
	 * version. An empty list means every table matches. Any parse or lookup failure is rethrown.
	 */
	public ArrayList<String> checkForUpdatedFiles() throws Exception {
		String tableName;
		int updatedVersion;
		// a list of the modified files
		ArrayList<String> modifiedFiles;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// reject DOCTYPE declarations so the feed cannot pull in external entities
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature
		}
		try {
			modifiedFiles = new ArrayList<String>();
			DocumentBuilder db =  dbf.newDocumentBuilder();
			Document dom = db.parse(this.getInputStream());       
			// collect the version entries of the feed
			Element docElement = dom.getDocumentElement();
			NodeList versionList = docElement.getElementsByTagName(VERSION);
			// check each file and add mismatched file to list
			for (int i = 0; i < versionList.getLength(); i++) {
				Node version = versionList.item(i);
				NamedNodeMap attrs = version.getAttributes();
				// A Version element without a "table" or "update" attribute makes getNamedItem
				// return null, so the check fails with a NullPointerException.
				tableName = attrs.getNamedItem(TABLE).getNodeValue();
				// A non-integer "update" value throws NumberFormatException and aborts the whole
				// check.
				updatedVersion = Integer.parseInt(attrs.getNamedItem(UPDATE).getNodeValue());
				if(updatedVersion != mDbHelper.fetchVersion(tableName))
					modifiedFiles.add(tableName);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on success and on failure, so the helper never stays open after a check.
			mDbHelper.close();
		}
		return modifiedFiles;
	}

}
