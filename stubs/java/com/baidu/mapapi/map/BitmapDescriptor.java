// Stand-in for the Baidu map SDK (a renderer that can't be had here): a marker icon. An icon made
// from a resource is drawn into its bitmap on first use, when the map view supplies a Context (the
// app makes it in a field initialiser, before any Context exists).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapDescriptor {

	private Bitmap bitmap;
	private int resourceId;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	Bitmap getBitmap(Context context) {
		if (bitmap == null) {
			Drawable drawable = context.getResources().getDrawable(resourceId);
			bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
					Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			drawable.draw(new Canvas(bitmap));
		}
		return bitmap;
	}
}
