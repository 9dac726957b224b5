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

/**
 * Replaces the shuttle stops table and its version from the feed. The database is opened in the
 * constructor and closed at the end of parse.
 */
public class ShuttleFeedParser extends BaseFeedParser{
    // names of the XML tags
    private final String VERSION = "Version";
    private final String STOPS = "Stops";
    private final String STOP = "Stop";
    private final String DESCRIPTION = "Description";
    private final String NAME = "name";
    private final String LATITUDE = "lat";
    private final String LONGITUDE = "long";
    private final String NUMBER = "number";
    private final String IMAGE = "img";
    
	private DBadapter mDbHelper;
	
	public ShuttleFeedParser(String feedUrl, Context context) {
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
                    // Every external entity resolves to an empty reader, so no system id named in
                    // the feed is opened.
                    return new InputSource(new StringReader(""));
                }
            });
            // Parsing completes before the table is cleared, so a download or XML error leaves the
            // old stops in place.
            Document dom = builder.parse(this.getInputStream());
            
            // The old rows are dropped and the new ones written in one transaction, so a feed that
            // fails below keeps the old table and version.
            mDbHelper.beginTransaction();
            //Clear out old table
            mDbHelper.resetShuttleTable();
            
            //Parse the XML file
            Element root = dom.getDocumentElement();
            
            NodeList items = root.getElementsByTagName(VERSION);
            // Only the first Version element is read. A missing element or number attribute throws
            // and is wrapped below.
            Node versionNode = items.item(0);
            NamedNodeMap attributes = versionNode.getAttributes();
            //Get the version number.
            Node numberNode = attributes.getNamedItem(NUMBER);
            String versionNumber = numberNode.getNodeValue();
            //Convert the string to a int
            int version = Integer.parseInt(versionNumber);
            
            items = root.getElementsByTagName(STOPS);
            Node stopsNode = items.item(0);
            
            // Children of the first Stops element whose names do not match Stop, such as
            // whitespace text, are skipped.
            NodeList stopNodes = stopsNode.getChildNodes();
            for(int i = 0; i < stopNodes.getLength(); i++) {
            	Node stopNode = stopNodes.item(i);
            	if(stopNode.getNodeName().equalsIgnoreCase(STOP)) {
            		//This is the stop node.
            		attributes = stopNode.getAttributes();
            		//Get all the attributes
                    Node nameNode = attributes.getNamedItem(NAME);
                    String name = nameNode.getNodeValue();
                    
                    Node latNode = attributes.getNamedItem(LATITUDE);
                    // Coordinates must be whole numbers. Decimal text makes parseInt throw.
                    int latitude = Integer.parseInt(latNode.getNodeValue());
                    
                    Node longNode = attributes.getNamedItem(LONGITUDE);
                    int longitude = Integer.parseInt(longNode.getNodeValue());
                    
                    Node imgNode = attributes.getNamedItem(IMAGE);
                    String image = imgNode.getNodeValue();
                    String description = "";
                    //Parse the next children.
                    NodeList stopChildren = stopNode.getChildNodes();
                    for(int j = 0; j < stopChildren.getLength(); j++) {
                    	Node child = stopChildren.item(j);
                    	if(child.getNodeName().equalsIgnoreCase(DESCRIPTION)) {
                    		// An empty Description leaves the description empty.
                    		if(child.hasChildNodes()) {
                    			description = child.getFirstChild().getNodeValue();
                    		}
                    	}
                    }
                    // The stop is stored once, with or without a Description.
                    mDbHelper.insertShuttleStop(name, description, latitude, longitude, image);
            	}
            }
            
            // A result of -1 is taken to mean no version row is stored yet.
            if(mDbHelper.fetchVersion("shuttle") == -1) {
            	mDbHelper.insertVersion("shuttle", version);
            } else {
            	mDbHelper.updateVersion("shuttle", version);
            }
            mDbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure, such as a missing attribute or a bad number, reaches the caller as an
            // unchecked exception.
            throw new RuntimeException(e);
        } finally {
            // Rolls back an unfinished transaction and closes the database opened in the
            // constructor.
            mDbHelper.endTransaction();
            mDbHelper.close();
        }
    }
}
