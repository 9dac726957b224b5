/*
 * Downloads the buildings XML feed and rebuilds the local buildings table from it, along with each
 * building's coordinate points and the stored feed version. The constructor opens the database and
 * parse closes it in its finally block, so each instance pairs with one parse call. Within one
 * transaction, parse clears the table, reads the version, inserts a row for each Building element
 * and each of its Coordinate children, and records the version before marking the transaction
 * successful.
 */
package edu.umd.mobile.maintenance;

import android.content.Context;

import edu.umd.mobile.datastore.DBadapter;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class BuildingFeedParser extends BaseFeedParser{
    // names of the XML tags
    private final String VERSION = "Version";
    private final String BUILDINGS = "Buildings";
    private final String BUILDING = "Building";
    private final String DESCRIPTION = "Description";
    private final String COORDINATES = "Coordinates";
    private final String COORDINATE = "Coordinate";
    /**
     * Attribute names are matched exactly by getNamedItem, while element names are compared
     * case-insensitively in parse.
     */
    private final String NAME = "name";
    private final String ABBR = "abbr";
    private final String LATITUDE = "lat";
    private final String LONGITUDE = "long";
    private final String NUMBER = "number";
    private final String IMAGE = "img";
    
	private DBadapter mDbHelper;
	
	public BuildingFeedParser(String feedUrl, Context context) {
        super(feedUrl);
        mDbHelper = new DBadapter(context);
        mDbHelper.open();
    }
	
	 public void parse() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            //Never load external entities from the feed
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Downloading and parsing happen before the transaction starts, so an unreachable or
            // malformed feed fails without touching the table.
            Document dom = builder.parse(this.getInputStream());
            
            // The old rows are dropped and the new ones written in one transaction, so a feed that
            // fails below keeps the old table and version.
            mDbHelper.beginTransaction();
            //Clear out old table
            mDbHelper.resetBuildingsTable();
            
            //Parse the XML file
            Element root = dom.getDocumentElement();
            
            NodeList items = root.getElementsByTagName(VERSION);
            // Only the first Version element is read; if it or its number attribute is missing,
            // the null dereference throws and the update aborts.
            Node versionNode = items.item(0);
            NamedNodeMap attributes = versionNode.getAttributes();
            //Get the version number.
            Node numberNode = attributes.getNamedItem(NUMBER);
            String versionNumber = numberNode.getNodeValue();
            //Convert the string to a int
            int version = Integer.parseInt(versionNumber);
            
            items = root.getElementsByTagName(BUILDINGS);
            // Only the first Buildings element is used, and only its direct children are scanned.
            Node buildingsNode = items.item(0);
            
            NodeList buildingsNodes = buildingsNode.getChildNodes();
            for(int i = 0; i < buildingsNodes.getLength(); i++) {
            	Node buildingNode = buildingsNodes.item(i);
            	// Whitespace between elements arrives as #text nodes, which this name test skips
            	// along with every other child that is not a Building.
            	if(buildingNode.getNodeName().equalsIgnoreCase(BUILDING)) {
            		//This is the building node.
            		attributes = buildingNode.getAttributes();
            		//Get all the attributes
                    Node nameNode = attributes.getNamedItem(NAME);
                    String name = nameNode.getNodeValue();
                    
                    Node abbrNode = attributes.getNamedItem(ABBR);
                    String abbr = abbrNode.getNodeValue();
                    
                    Node latNode = attributes.getNamedItem(LATITUDE);
                    // Coordinates must be whole integers; a decimal such as 38.98 makes parseInt
                    // throw NumberFormatException, which aborts the whole feed.
                    int latitude = Integer.parseInt(latNode.getNodeValue());
                    
                    Node longNode = attributes.getNamedItem(LONGITUDE);
                    int longitude = Integer.parseInt(longNode.getNodeValue());
                    
                    Node imgNode = attributes.getNamedItem(IMAGE);
                    String image = imgNode.getNodeValue();
                    String description = "";
                    //Parse the next children.
                    NodeList buildingChildren = buildingNode.getChildNodes();
                    for(int j = 0; j < buildingChildren.getLength(); j++) {
                    	Node child = buildingChildren.item(j);
                    	if(child.getNodeName().equalsIgnoreCase(DESCRIPTION)) {
                    		// An empty Description leaves the description empty.
                    		if(child.hasChildNodes()) {
                    			// Takes the value of the first child, normally its text; if there
                    			// are several Description elements, the last one wins.
                    			description = child.getFirstChild().getNodeValue();
                    		}
                    	} else if (child.getNodeName().equalsIgnoreCase(COORDINATES)){
                    		NodeList coordinates = child.getChildNodes();
                    		for(int k = 0; k < coordinates.getLength(); k++) {
                    			Node geopoint = coordinates.item(k);
                    			if(geopoint.getNodeName().equalsIgnoreCase(COORDINATE)) {
                    				NamedNodeMap geoAttributes = coordinates.item(k).getAttributes();
                    				Node geoLatNode = geoAttributes.getNamedItem(LATITUDE);
                        			String geoLatitude = geoLatNode.getNodeValue();
                        			Node geoLongNode = geoAttributes.getNamedItem(LONGITUDE);
                        			String geoLongitude = geoLongNode.getNodeValue();
                        			int lat = Integer.parseInt(geoLatitude);
                        			int lon = Integer.parseInt(geoLongitude);
                        			// Points are keyed by the building's index i and the point's
                        			// index k in their parents' child lists, text nodes included.
                        			// With indented XML, the first building gets i = 1 and its
                        			// first Coordinate k = 1, and the next building gets i = 3.
                        			mDbHelper.insertGeoPoint(i, k, lat, lon);
                    			}
                    		}
                    	}
                    }
                    // The building is stored once, with or without a Description.
                    mDbHelper.insertBuilding(i, name, abbr, latitude, longitude, image, description);
            	}
            }
            
            // A result of -1 marks a missing version row, so the first import inserts the row and
            // later imports update it.
            if(mDbHelper.fetchVersion("buildings") == -1) {
            	mDbHelper.insertVersion("buildings", version);
            } else {
            	mDbHelper.updateVersion("buildings", version);
            }
            // Marks the work for commit by endTransaction; it is reached only when nothing above
            // threw.
            mDbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            // Checked parser and I/O exceptions are wrapped as unchecked, so parse declares none
            // and callers see every failure as a RuntimeException.
            throw new RuntimeException(e);
        } finally {
            // Rolls back an unfinished transaction and closes the database opened in the
            // constructor.
            mDbHelper.endTransaction();
            mDbHelper.close();
        }
    }
}
