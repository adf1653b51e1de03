/*
 * Shows the about screen with the version of the package named by Config.appPackage and four
 * tappable rows, which onCreate registers with viewUtil so taps reach onClick; there they close
 * the screen, run an update check, open the dialer or open the how-to-use screen.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fennolia.youfang.global.Config;
import com.fennolia.youfang.update.UpdateManager;

public class AboutActivity extends BaseActivity {
	private UpdateManager update;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.relIntro);
		viewUtil.setViewLister(R.id.relPhone);
		viewUtil.setViewLister(R.id.relUse);
		update=new UpdateManager(this, this);
		try {
			// If the package is not found, the exception is only logged and textView2 keeps its
			// layout text; otherwise versionName "x.y" shows as "Vx.y".
			String vesion=getPackageManager().getPackageInfo(Config.appPackage, 0).versionName;
			viewUtil.setTextView(R.id.textView2, "V"+vesion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			this.finish();
			break;
		case R.id.relIntro:
			update.checkUpdate();
			break;
		case R.id.relPhone:
			// ACTION_DIAL only fills the dialer with the number; the user still places the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "010-55550100"));  
            startActivity(intent);
			break;
		case R.id.relUse:
			Intent intent2 = new Intent();
			intent2.setClass(this, HowToUseActivity.class);
			this.startActivity(intent2);
			break;
		default:
			break;
		}
	}
}
