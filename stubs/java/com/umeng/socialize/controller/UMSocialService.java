// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): keeps the
// share content per platform; openShare lists the platforms added to its config in a dialog and
// hands the picked one's title, text and link to Android's own share (ACTION_SEND, text/plain).
// There is no sign-in, so the force-login flag of openShare has no effect.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	private static final String[] PLATFORMS = { "微信", "微信朋友圈", "QQ", "QQ空间", "新浪微博", "腾讯微博" };
	private final SocializeConfig config = new SocializeConfig();
	private final Map<String, BaseShareContent> media = new HashMap<String, BaseShareContent>();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** Keeps the content for its platform, replacing the one set before. */
	public void setShareMedia(BaseShareContent content) {
		media.put(content.getPlatform(), content);
	}

	public void openShare(final Activity activity, boolean forceLogin) {
		final List<String> names = new ArrayList<String>();
		for (String platform : PLATFORMS) {
			if (config.hasPlatform(platform)) {
				names.add(platform);
			}
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseShareContent content = media.get(names.get(which));
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
						// Only the title, text and link go out here, and the content's image is
						// dropped, while the Umeng SDK shares the image too.
						intent.putExtra(Intent.EXTRA_TEXT, content.getShareContent() + " " + content.getTargetUrl());
						activity.startActivity(Intent.createChooser(intent, names.get(which)));
					}
				}).show();
	}
}
