/*
 * Holds one news story and sorts stories by date, newest first. The text setters replace U+0092
 * with an ASCII apostrophe. setLink and setDate turn bad input into a RuntimeException, so a
 * parser calling them fails as a whole.
 */
package edu.umd.mobile.rss;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsItem implements Comparable<NewsItem> {
  /**
   * Shared by all instances; the Z pattern expects a numeric zone such as -0500.
   */
  static SimpleDateFormat FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");

  private String title;
  private URL link;
  private String description;
  private String content;
  private Date date;
  private String enclosureUrl;

  /**
   * Assigns each field reference to a new instance, so the URL and Date objects are shared with
   * the source.
   */
  public NewsItem copy() {
    NewsItem copy = new NewsItem();
    copy.title = title;
    copy.link = link;
    copy.date = date;
    copy.description = description;
    copy.content = content;
    copy.enclosureUrl = enclosureUrl;
    return copy;
  }

  public String toString() {
    return title + " " + date;
  }

  /**
   * Order is reversed: a later date sorts before an earlier one, and a null argument counts as
   * smaller than any item.
   */
  public int compareTo(NewsItem another) {
    if (another == null)
      return 1;
    return another.date.compareTo(date);
  }

  public String getTitle() {
    return title;
  }

  public URL getLink() {
    return link;
  }

  public Date getDate() {
    return date;
  }
  
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description.replaceAll("\u0092", "\'"); // "\u0092" is special character ' (single quote)
  }

  public void setTitle(String title) {
    this.title = title.replaceAll("\u0092", "\'");
  }

  public void setLink(String link) {
    try {
      this.link = new URL(link);
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }

  public void setDate(String date) {
    // Pads a short zone offset so Z can read it: a string ending in -05 gains a zero twice and
    // ends in -0500.
    while (!date.endsWith("00")) {
      date += "0";
    }
    try {
      this.date = FORMATTER.parse(date.trim());
    } catch (ParseException e) {
      throw new RuntimeException(e);
    }
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content.replaceAll("\u0092", "\'"); // "\u0092" is special character ' (single quote)
  }

  public void setEnclosureUrl(String enclosureUrl) {
    this.enclosureUrl = enclosureUrl;
  }

  public String getEnclosureUrl() {
    return enclosureUrl;
  }
}
