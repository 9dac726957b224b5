/*
 * Lists news stories from a remote RSS feed. onCreate reads the feed address from the local
 * database under a fixed key, shows a progress dialog and starts FetchNews. The parse runs off the
 * UI thread, and onPostExecute either fills the list or shows a toast and closes the screen.
 * Tapping a story opens NewsStoryView with that story's content.
 */
package edu.umd.mobile.rss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import edu.umd.mobile.R;
import edu.umd.mobile.datastore.DBadapter;
import edu.umd.mobile.datastore.Link;

import java.util.List;

public class NewsRSSReader extends Activity {

  private NewsFeedParser p;
  private ListView lv;
  private Link news;
  private Context context;
  private List<NewsItem> li;
  private ProgressDialog dialog;
  private DBadapter mDbHelper;
  /**
   * Kept so onDestroy can cancel the task if it is still running.
   */
  private FetchNews fetchNews;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.umdnewslist);
    
    context = this;
    mDbHelper = new DBadapter(context);
    
    // fetch the news feed link
    mDbHelper.open();
    // Must complete before the task starts, since doInBackground reads news to build the parser.
    news = mDbHelper.fetchLink("UM-Dearborn_News");
    mDbHelper.close();
    
    // Show progress dialog while we wait
    dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
    
    lv = (ListView) findViewById(R.id.list);
    // Fire a new async task to spawn a background thread to load the RSS feed
    fetchNews = new FetchNews();
    fetchNews.execute();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Leaving or rotating while the feed loads drops the dialog and the late result with this
    // screen.
    fetchNews.cancel(true);
    dialog.dismiss();
  }

  private class FetchNews extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... v) {
      p = new NewsFeedParser(news.getLink());
      Boolean b;
      try {
        // li is written here on the worker thread and read only from onPostExecute onward, which
        // AsyncTask runs on the UI thread after this returns.
        li = p.parse();
        b = true;
      } catch(Exception e) {
        // Any failure, including the RuntimeException that parse throws, becomes false so the UI
        // shows the error toast.
        b = false;
      }
      return b;
    }
    
    @Override
    protected void onPostExecute(Boolean success) {
      dialog.dismiss();
      if (success) {
          NewsAdapter adapter = new NewsAdapter(context, li);
          lv.setAdapter(adapter);
          
          lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
              Intent myIntent = new Intent(parent.getContext(), NewsStoryView.class);
              // Only the content field is passed, so a story without content:encoded puts null in
              // the extra.
              myIntent.putExtra("edu.umd.mobile.umdnews.content", li.get(position).getContent());
              startActivityForResult(myIntent, 0);
            }
          });
      } else {
        Toast.makeText(context, "Could not connect to server. Please try again later.", Toast.LENGTH_LONG).show();
        NewsRSSReader.this.finish();
      }
    }
    
  }
}
