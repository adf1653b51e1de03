package com.fennolia.youfang;

import android.os.Bundle;
import android.view.View;

/** The user agreement that the register screen links to. */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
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
