package edu.umd.mobile.rss;

/**
 * The news feed parser's base: the same URL handling as the maintenance feed parsers.
 */
public abstract class BaseFeedParser extends edu.umd.mobile.maintenance.BaseFeedParser {
	protected BaseFeedParser(String feedUrl) {
		super(feedUrl);
	}
}
