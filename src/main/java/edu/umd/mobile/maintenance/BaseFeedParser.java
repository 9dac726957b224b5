package edu.umd.mobile.maintenance;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The base of the feed parsers: it keeps the feed's URL and opens it.
 */
public abstract class BaseFeedParser {
	private final String feedUrl;

	protected BaseFeedParser(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	protected InputStream getInputStream() throws IOException {
		return new URL(feedUrl).openStream();
	}
}
