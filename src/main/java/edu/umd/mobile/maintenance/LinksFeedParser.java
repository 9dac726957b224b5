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
 * Rebuilds the links table from the links feed. Each element under Links names a link type and
 * holds the link entries of that type.
 */
public class LinksFeedParser extends BaseFeedParser{
    // names of the XML tags
    private final String VERSION = "Version";
    private final String LINKS = "Links";
    private final String NAME = "name";
    private final String NUMBER = "number";
    private final String URL = "url";
    
	private DBadapter mDbHelper;
	
	public LinksFeedParser(String feedUrl, Context context) {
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
            // Parsing completes before the table is cleared, so a download or XML error keeps the
            // old links.
            Document dom = builder.parse(this.getInputStream());
            
            // The old rows are dropped and the new ones written in one transaction, so a feed that
            // fails below keeps the old table and version.
            mDbHelper.beginTransaction();
            //Clear out old table
            mDbHelper.resetLinksTable();
            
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
            
            items = root.getElementsByTagName(LINKS);
            Node linksNode = items.item(0);
            
            NodeList linksTypes = linksNode.getChildNodes();
            for(int i = 0; i < linksTypes.getLength(); i++) {
            	Node type = linksTypes.item(i);
            	// Elements with children are link groups, and their tag name becomes the stored
            	// type. Whitespace text nodes have no children and are skipped.
            	if(type.hasChildNodes()) {
            		String linkType = type.getNodeName();
                	NodeList tempLinks = type.getChildNodes();
                	for(int j = 0; j < tempLinks.getLength(); j++) {
                		Node tempLink = tempLinks.item(j);
                		// Any node carrying attributes is treated as a link. A missing name or url
                		// attribute throws.
                		if(tempLink.hasAttributes()) {
                			//Add link to DB
                			attributes = tempLink.getAttributes();
                			Node nameNode = attributes.getNamedItem(NAME);
                			Node urlNode = attributes.getNamedItem(URL);
                			mDbHelper.insertLink(nameNode.getNodeValue(), urlNode.getNodeValue(), linkType);
                		}
                	}
            	}
            }
            
            
            // A result of -1 is taken to mean no version row is stored yet.
            if(mDbHelper.fetchVersion("links") == -1) {
            	mDbHelper.insertVersion("links", version);
            } else {
            	mDbHelper.updateVersion("links", version);
            }
            mDbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Rolls back an unfinished transaction and closes the database opened in the
            // constructor.
            mDbHelper.endTransaction();
            mDbHelper.close();
        }
    }
}
