package edu.umd.mobile.shuttle;

import android.app.Activity;
import android.os.Bundle;

import edu.umd.mobile.R;

/**
 * The campus shuttle schedule, a static page.
 */
public class ShuttlePageView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuttlepageview);
	}
}
