/*
 * Turns the feed stream supplied by BaseFeedParser into one NewsItem per item element, in document
 * order. The DOM is built with external entities turned off where the parser supports it. Each
 * item's direct children are then matched by name to fill title, link, description and content,
 * and no other field is set here. Any failure, including a malformed link, is rethrown as a
 * RuntimeException.
 */
package edu.umd.mobile.rss;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewsFeedParser extends BaseFeedParser {
  
  protected NewsFeedParser(String feedUrl) {
    super(feedUrl);
  }

  public List<NewsItem> parse() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // keep the remote feed from pulling in external entities
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException e) {
      // the parser does not support these features
    }
    // With expansion off, entity references stay as separate nodes instead of being replaced by
    // their text.
    factory.setExpandEntityReferences(false);
    List<NewsItem> messages = new ArrayList<NewsItem>();
    try {
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document dom = builder.parse(this.getInputStream());
      Element root = dom.getDocumentElement();
      // Matches item elements at any depth below the root, such as those nested under channel.
      NodeList items = root.getElementsByTagName("item");
      for (int i = 0; i < items.getLength(); i++) {
        NewsItem msg = new NewsItem();
        Node item = items.item(i);
        NodeList properties = item.getChildNodes();
        for (int j = 0; j < properties.getLength(); j++) {
          Node property = properties.item(j);
          String name = property.getNodeName();
          if (property.getFirstChild() == null) {
            // An empty element leaves its field unset.
            continue;
          }
          if (name.equalsIgnoreCase("title")) {
            // Only the first child node's value is kept.
            property.getFirstChild().normalize();
            msg.setTitle(property.getFirstChild().getNodeValue());
          } else if (name.equalsIgnoreCase("link")) {
            property.getFirstChild().normalize();
            msg.setLink(property.getFirstChild().getNodeValue());
          } else if (name.equalsIgnoreCase("description")) {
            property.getFirstChild().normalize();
            msg.setDescription(property.getFirstChild().getNodeValue());
          } else if (name.equalsIgnoreCase("content:encoded")) {
            property.getFirstChild().normalize();
            msg.setContent(property.getFirstChild().getNodeValue());
          }
        }
        // An item with none of the four children is still added, with all its fields left null.
        messages.add(msg);
      }
      return messages;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

}
