/*
 * Supplies an ExpandableListView from a list of Book objects. Each book is one group row showing
 * title and author, and expanding it shows exactly one child row with location and call number.
 * Both row kinds reuse the recycled convertView when one is given and otherwise inflate their
 * layout, then fill it from the book at the group position; the list is stored as passed, not
 * copied.
 */
package edu.umd.mobile.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import edu.umd.mobile.R;

import java.util.List;

public class ExpandableBookAdapter extends BaseExpandableListAdapter{
	private List<Book> books;
	private Context context;
	
	public ExpandableBookAdapter(Context context, List<Book> books) {
		this.context = context;
		this.books = books;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// With one child per group, childPosition is ignored and the book's location stands for
		// the child.
		return books.get(groupPosition).getLocation();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Since every group has a single child, the only position that reaches here is 0.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		
        Book item = books.get(groupPosition);
       
        // A layout is inflated only when no recycled view is supplied; getGroupView follows the
        // same pattern.
        if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.bookchild, null);
        }
        
        if (item != null) {
        	TextView location = (TextView) v.findViewById(R.id.book_location);
        	TextView call_no = (TextView) v.findViewById(R.id.book_call_no);
         	// Views missing from the layout are skipped rather than dereferenced.
         	if(location != null) {
        		location.setText(item.getLocation());
        	}
        	if(call_no != null) {
        		call_no.setText(item.getCall_no());
        	}
        }
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at one: location and call number share a single child row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return books.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return books.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
        View v = convertView;
        Book item = books.get(groupPosition);
        
        if (v == null) {
    		LayoutInflater inflater = LayoutInflater.from(context);
    		v = inflater.inflate(R.layout.bookgroup, null);
        }
        
        if(item != null){
        	TextView title = (TextView) v.findViewById(R.id.book_title);
        	TextView author = (TextView) v.findViewById(R.id.book_author);
        	if(title != null) {
        		title.setText(item.getTitle());
        	}
        	if(author != null) {
        		author.setText(item.getAuthor());
        	}
        }
	       
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are display-only and do not respond to selection.
		return false;
	}
}
