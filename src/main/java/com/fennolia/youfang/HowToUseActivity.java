package com.fennolia.youfang;

import android.os.Bundle;
import android.view.View;

/** The usage guide that the about screen opens. */
public class HowToUseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_use);
		viewUtil.setViewLister(R.id.left);
	}

	/**
	 * Only the back button is registered, so any click closes the screen.
	 */
	@Override
	public void onClick(View view) {
		finish();
	}
}
