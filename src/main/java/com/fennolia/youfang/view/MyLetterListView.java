/*
 * Draws the 26 letters in equal bands and maps a touch's y to a band; chosen remembers the last
 * reported band and is reset to -1 on lift or cancel, so the same letter can be reported again in
 * the next gesture.
 */
package com.fennolia.youfang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical strip of the letters A to Z. Touching or sliding over a letter reports it to the
 * listener, once each time the finger reaches another letter.
 */
public class MyLetterListView extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private OnTouchingLetterChangedListener listener;
	private int chosen = -1;
	private Paint paint = new Paint();

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.DKGRAY);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float height = getHeight() / (float) LETTERS.length();
		// Each band is height/26; for example, 520 px tall and 30 px wide gives bands of 20 and a
		// text size of 16.
		paint.setTextSize(Math.min(height, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			String letter = LETTERS.substring(i, i + 1);
			canvas.drawText(letter, (getWidth() - paint.measureText(letter)) / 2, height * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			return true;
		}
		// For example, y 130 in a 520 px view gives 130/520*26 = 6.5, truncated to 6, which is G;
		// y past the bottom gives 26 or more and is dropped below, and a slightly negative y
		// truncates to 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length());
		if (index != chosen && index >= 0 && index < LETTERS.length() && listener != null) {
			chosen = index;
			listener.onTouchingLetterChanged(LETTERS.substring(index, index + 1));
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
