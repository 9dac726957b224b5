/*
 * Binds news items to rows of the newsitem layout, filling each row's title and description from
 * the item at its position.
 */
package edu.umd.mobile.rss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import edu.umd.mobile.R;

import java.util.List;

/**
 * Shows each news item as a row with its title and description.
 */
public class NewsAdapter extends ArrayAdapter<NewsItem> {

  public NewsAdapter(Context context, List<NewsItem> items) {
    super(context, R.layout.newsitem, items);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    // A row handed back by the list already has the layout, so inflation happens only when none is
    // passed; with attach set to false, the list adds the row itself.
    if (v == null) {
      v = LayoutInflater.from(getContext()).inflate(R.layout.newsitem, parent, false);
    }
    NewsItem item = getItem(position);
    ((TextView) v.findViewById(R.id.title)).setText(item.getTitle());
    ((TextView) v.findViewById(R.id.description)).setText(item.getDescription());
    return v;
  }
}
