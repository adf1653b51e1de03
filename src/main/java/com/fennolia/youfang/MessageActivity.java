/*
 * Fills a row list from EMChatManager's conversations each time the screen resumes, and opens
 * ChatActivity for a tapped row. The adapter and the list share one data list, so each refresh
 * clears and refills that same list and then notifies the adapter. A row's "name" value serves as
 * both the chat id and the title passed to the chat screen.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the chat conversations (other side, last message); a row opens that chat. Conversations
 * nothing was said in are left out, and the no-data row shows when none are left.
 */
public class MessageActivity extends BaseActivity implements OnItemClickListener {
	/**
	 * The adapter keeps a reference to this list, so it must be changed in place; assigning a new
	 * list would leave the adapter showing the old one.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		viewUtil.setViewLister(R.id.left);
		ListView list = (ListView) findViewById(R.id.list);
		adapter = new SimpleAdapter(this, data, R.layout.list_item_message,
				new String[] { "name", "text" }, new int[] { R.id.textName, R.id.textMsg });
		list.setAdapter(adapter);
		// The no-data view replaces the list whenever data is empty, for example when every
		// conversation was skipped below.
		list.setEmptyView(findViewById(R.id.nodata));
		list.setOnItemClickListener(this);
	}

	/** Reloaded on every return, since a chat may have added messages. */
	@Override
	protected void onResume() {
		super.onResume();
		data.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations()) {
			// A conversation with no last message would have no text to show, so it gets no row.
			if (conversation.getLastMessage() == null)
				continue;
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", conversation.getUserName());
			row.put("text", conversation.getLastMessage().getText());
			data.add(row);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChatActivity.class);
		// The conversation's user name is used as the chat id; ChatActivity compares each
		// message's sender with it to label the rows.
		intent.putExtra("userId", data.get(position).get("name"));
		intent.putExtra("username", data.get(position).get("name"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		}
	}
}
