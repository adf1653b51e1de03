/*
 * Shows the profile rows from the kept user and starts an edit screen for each row tapped. Each
 * edit screen gets the current value and the user's city, and returns with needReload to make
 * showUser read the kept user again. The password row opens its screen without asking for a
 * result.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennolia.youfang.entity.User;

/**
 * The profile: the kept user's name, phone, sex, city and region. Each row opens its edit screen
 * for a result, and the rows are read again from the kept user when that screen asks for a reload.
 */
public class SelfSetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_set);
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.relName);
		viewUtil.setViewLister(R.id.relPhone);
		viewUtil.setViewLister(R.id.relSex);
		viewUtil.setViewLister(R.id.relCity);
		viewUtil.setViewLister(R.id.relRegion);
		viewUtil.setViewLister(R.id.relPassword);
		// Fills the rows once at creation; they are filled again only through onActivityResult.
		showUser();
	}

	private void showUser() {
		// With nobody logged in, the empty user makes every row blank instead of failing.
		User user = getUserOrEmpty();
		showValue(R.id.textName, user.getName());
		showValue(R.id.textPhone, user.getPhone());
		showValue(R.id.textSex, user.getSex());
		showValue(R.id.textCity, user.getCity());
		showValue(R.id.textRegion, user.getRegion());
	}

	private void showValue(int id, String value) {
		// The literal string "null" is shown as blank; a value that is actually null would throw
		// here.
		viewUtil.setTextView(id, value.equals("null") ? "" : value);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getBooleanExtra("needReload", false)) {
			// This rereads the kept user, so it assumes the edit screen saved its change there
			// before finishing.
			showUser();
		}
	}

	/**
	 * Every edit screen gets the same two extras, "data" for the current value and "city" for the
	 * user's city, and request code 1; onActivityResult checks only needReload, not the code.
	 */
	private void startSet(Class<?> screen, String value) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("data", value);
		intent.putExtra("city", getUserOrEmpty().getCity());
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View view) {
		User user = getUserOrEmpty();
		switch (view.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.relName:
			startSet(SetNameActivity.class, user.getName());
			break;
		case R.id.relPhone:
			startSet(SetPhoneActivity.class, user.getPhone());
			break;
		case R.id.relSex:
			startSet(SetSexActivity.class, user.getSex());
			break;
		case R.id.relCity:
			startSet(SetCityActivity.class, user.getCity());
			break;
		case R.id.relRegion:
			startSet(SetRegionActivity.class, user.getRegion());
			break;
		case R.id.relPassword:
			// Started without a result, so changing the password never refreshes the rows.
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		}
	}
}
