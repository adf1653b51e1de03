// Stand-in for the pull-to-refresh library com.lee.pullrefresh.ui (outside code that can't be had
// here): a vertical LinearLayout holding a small header TextView and the refreshable view. A drag
// down that starts while the view is at its top calls onPullDownToRefresh; the subclass reports
// reaching the last row, which calls onPullUpToRefresh. Views are built in code, no animations.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private TextView mHeader;
	private T mRefreshableView;
	private OnRefreshListener<T> mListener;
	private boolean mPullRefreshEnabled;
	private boolean mScrollLoadEnabled;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	// Row count when the last pull up started; the same count does not start another one, so a
	// page that brings no rows does not load again and again. -1 after a pull down.
	private int mLoadCount = -1;
	private boolean mPullArmed;
	private float mDownY;
	private int mTouchSlop;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextSize(12);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		mScrollLoadEnabled = enabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeader.setText(label);
	}

	/** Starts a pull down refresh after delayMillis, as if the user had pulled. */
	public void doPullRefreshing(boolean smooth, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startPullDown();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		mPullRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	public void onPullUpRefreshComplete() {
		mPullLoading = false;
	}

	private void startPullDown() {
		mPullRefreshing = true;
		mLoadCount = -1;
		mHeader.setVisibility(VISIBLE);
		if (mListener != null) {
			mListener.onPullDownToRefresh(this);
		}
	}

	/** Called by the subclass when its last row is shown; count is its row count. */
	protected void onLastRowShown(int count) {
		if (mScrollLoadEnabled && !mPullLoading && count != mLoadCount) {
			mPullLoading = true;
			mLoadCount = count;
			if (mListener != null) {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullArmed = mPullRefreshEnabled && !mRefreshableView.canScrollVertically(-1);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullArmed && !mPullRefreshing && ev.getY() - mDownY > mTouchSlop) {
				mPullArmed = false;
				startPullDown();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
