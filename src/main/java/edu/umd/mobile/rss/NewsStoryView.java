package edu.umd.mobile.rss;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import edu.umd.mobile.R;

/**
 * Shows the content of one news item, passed in by NewsRSSReader, as a web page.
 */
public class NewsStoryView extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.umdnewspage);
    String content = getIntent().getStringExtra("edu.umd.mobile.umdnews.content");
    WebView webView = (WebView) findViewById(R.id.newswebview);
    webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
  }
}
