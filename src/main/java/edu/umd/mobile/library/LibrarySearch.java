/*
 * Search screen that sends a typed term to one of three stored search links. When the screen is
 * created it reads the keyword, title and author base links from the local database, opening it
 * only for those three lookups. Each press of the search button appends the encoded term to the
 * chosen link and opens the result with an ACTION_VIEW intent.
 */
package edu.umd.mobile.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import edu.umd.mobile.R;
import edu.umd.mobile.datastore.DBadapter;
import edu.umd.mobile.datastore.Link;

public class LibrarySearch extends Activity {
	private EditText editText;
	private RadioButton keyword;
	private RadioButton title;
	private Link keywordUrl;
	private Link titleUrl;
	private Link authorUrl;
	private DBadapter mDbHelper;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.librarysearch);
        
    	//Instantiate the DB
    	mDbHelper = new DBadapter(this);
    	mDbHelper.open();
    	//Fetch the URLs
    	keywordUrl = mDbHelper.fetchLink("Library_Search_Keyword");
    	titleUrl = mDbHelper.fetchLink("Library_Search_Title");
    	authorUrl = mDbHelper.fetchLink("Library_Search_Author");
    	mDbHelper.close();
        
        editText = (EditText) findViewById(R.id.edit_text_search);
        
		//Set the onclick listener for the search button.
        Button button = (Button) findViewById(R.id.button_search);
        button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		//Create search phrase.
        		Editable text = editText.getText();
        		//Encode the term so it stays a single query value
        		String term = Uri.encode(text.toString());
        		//Determine which radio button is pressed
        		keyword = (RadioButton) findViewById(R.id.RadioButton_keyword);
        		title = (RadioButton) findViewById(R.id.RadioButton_title);
        		Intent myIntent;
        		// Keyword is checked first, then title; if neither is selected the author link is
        		// used, so the author button is never looked up.
        		if(keyword.isChecked()) {
        			// The encoded term is appended directly, so the stored link has to end where
        			// the query value begins; for example, typing war & peace gives the base link
        			// followed by war%20%26%20peace.
        			myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(keywordUrl.getLink() + term));
        		} else if(title.isChecked()) {
        			myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(titleUrl.getLink() + term));
        		} else {
        			myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorUrl.getLink() + term));
        		}
        		startActivityForResult(myIntent, 0);
        	}
        });
        
    }
}
