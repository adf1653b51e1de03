package com.fennolia.youfang.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fennolia.youfang.dao.MainDAO;
import com.fennolia.youfang.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the latest version and offers it when it is newer than this app's
 * versionCode. The one-argument form checks quietly at once; checkUpdate() also says when this is
 * the newest version.
 */
public class UpdateManager {
	private Context mContext;

	/**
	 * Bound to the looper of the thread that builds the UpdateManager, so build it on the UI
	 * thread, where the dialog and toast must show.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// An empty reply from an unreachable server throws JSONException here, which is
				// only logged.
				JSONObject json = JSONHelper.JSONTokener((String) msg.obj);
				int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				if (json.getInt("versioncode") > versionCode) {
					showNoticeDialog(json.getString("versionname"), json.getString("url"));
				} else if (msg.arg1 == 1) {
					Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
		check(0);
	}

	public UpdateManager(Context context, Activity activity) {
		// Keeps the activity as the context, ignores context, and checks only when checkUpdate is
		// called.
		mContext = activity;
	}

	public void checkUpdate() {
		check(1);
	}

	/** tellNewest 1 also shows a toast when the server has nothing newer. */
	private void check(final int tellNewest) {
		// The version request blocks on the network, so it runs off the UI thread and answers
		// through handler.
		new Thread() {
			public void run() {
				String res = new MainDAO().getVersion();
				Message msg = handler.obtainMessage();
				msg.arg1 = tellNewest;
				msg.obj = res;
				msg.sendToTarget();
			}
		}.start();
	}

	private void showNoticeDialog(String versionName, final String url) {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本")
				.setMessage("新版本 V" + versionName + "，是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
