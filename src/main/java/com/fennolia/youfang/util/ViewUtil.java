/*
 * Wraps one activity so callers read and write its widgets by resource id; each call looks the
 * view up again and casts it to the type the method names, so an id for another widget type throws
 * ClassCastException. The listener methods need the activity to implement View.OnClickListener.
 */
package com.fennolia.youfang.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Finds the activity's views by id to read and set them; the activity receives their clicks. */
public class ViewUtil {
	private Activity activity;

	public ViewUtil(Activity activity) {
		this.activity = activity;
	}

	public void setViewLister(int id) {
		activity.findViewById(id).setOnClickListener((View.OnClickListener) activity);
	}

	public void setButtonLister(int id) {
		((Button) activity.findViewById(id)).setOnClickListener((View.OnClickListener) activity);
	}

	public String getEditViewText(int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	public String getTextViewText(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public void setTextView(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public void setEditViewText(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public void setButtonText(int id, String text) {
		((Button) activity.findViewById(id)).setText(text);
	}

	/** Loads the image at url into the view with rounded corners; an empty or "null" url loads nothing. */
	public void loadImageViewByUrlForCircle(ImageView imageView, String url, int radius) {
		if (url == null || url.equals("") || url.equals("null"))
			return;
		// Caching in memory and on disk lets the same url show again without a new download;
		// RoundedBitmapDisplayer takes the corner radius in pixels.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
		// The universal image loader must already be initialised with a configuration, or
		// getInstance().displayImage fails.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
