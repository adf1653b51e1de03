// Stand-in for the pull-to-refresh library com.lee.pullrefresh.ui (outside code that can't be had
// here): PullToRefreshBase around a ListView; with scroll loading on, showing the list's last row
// starts a pull up.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					onLastRowShown(totalItemCount);
				}
			}
		});
		return listView;
	}
}
