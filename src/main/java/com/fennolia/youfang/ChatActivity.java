package com.fennolia.youfang;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat with one other side (extra "userId" is its chat id, "username" the title): its messages,
 * oldest first, and a box to send text. Messages that arrive while it is open are shown too.
 */
public class ChatActivity extends BaseActivity implements EMEventListener {
	private String userId;
	private String username;
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.btnSend);
		// The "userId" extra must be present, since refresh compares every sender against it.
		userId = getIntent().getStringExtra("userId");
		username = getIntent().getStringExtra("username");
		viewUtil.setTextView(R.id.title, username);
		list = (ListView) findViewById(R.id.list);
		adapter = new SimpleAdapter(this, data, R.layout.list_item_message,
				new String[] { "name", "text" }, new int[] { R.id.textName, R.id.textMsg });
		list.setAdapter(adapter);
		refresh();
		// The listener is registered after the first fill and removed in onDestroy. A closed
		// screen then gets no more redraws.
		EMChatManager.getInstance().registerEventListener(this);
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onDestroy();
	}

	/** Called on the thread the message arrives on, so the list is redrawn on the main thread. */
	@Override
	public void onEvent(EMMessage message) {
		runOnUiThread(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}

	/**
	 * This rebuilds all rows from the conversation, so it serves the first fill, each sent message
	 * and each arrival.
	 */
	private void refresh() {
		data.clear();
		for (EMMessage message : EMChatManager.getInstance().getConversation(userId)
				.getAllMessages()) {
			Map<String, String> row = new HashMap<String, String>();
			// Messages from the other side show the title name. All others are the user's own and
			// show "我".
			row.put("name", userId.equals(message.getFrom()) ? username : "我");
			row.put("text", message.getText());
			data.add(row);
		}
		adapter.notifyDataSetChanged();
		// This scrolls to the last row, the newest message.
		list.setSelection(data.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.btnSend:
			String text = viewUtil.getEditViewText(R.id.content);
			// An empty box sends nothing and leaves the list as it is.
			if (text.equals(""))
				return;
			EMChatManager.getInstance().sendTextMessage(userId, text);
			// The box is cleared and the list refilled, so the sent message shows at once.
			viewUtil.setEditViewText(R.id.content, "");
			refresh();
			break;
		}
	}
}
