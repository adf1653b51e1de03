// Stand-in for the Easemob chat SDK (a chat server and sign-in service that can't be had here):
// any account may log in; conversations are kept in memory per other side; receiveMessage is
// where the chat server's push arrives (a run or a test calls it), which stores the message and
// tells the registered listeners.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();
	private String currentUser;
	private Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Called by HXSDKHelper.onInit: an app that starts has no chat state yet. */
	public static void init() {
		instance = new EMChatManager();
	}

	/** Accounts are not kept: login accepts any user. */
	public void createAccountOnServer(String user, String password) throws EaseMobException {
	}

	/** Answers on a background thread, as the chat server would. */
	public void login(final String user, String password, final EMCallBack callback) {
		new Thread() {
			public void run() {
				currentUser = user;
				callback.onSuccess();
			}
		}.start();
	}

	/** Conversations are already in memory. */
	public void loadAllConversations() {
	}

	/** The nick only shows in the chat server's push notifications, which there are none of here. */
	public void updateCurrentUserNick(String nick) {
	}

	/** The conversation with that other side, started empty when there is none yet. */
	public synchronized EMConversation getConversation(String userName) {
		EMConversation conversation = conversations.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			conversations.put(userName, conversation);
		}
		return conversation;
	}

	/** Every conversation, in the order they were started (empty ones included). */
	public synchronized List<EMConversation> getAllConversations() {
		return new ArrayList<EMConversation>(conversations.values());
	}

	public void sendTextMessage(String to, String text) {
		getConversation(to).addMessage(new EMMessage(currentUser, to, text));
	}

	/** A message from another side, as the chat server pushes it to the logged-in user. */
	public void receiveMessage(String from, String text) {
		EMMessage message = new EMMessage(from, currentUser, text);
		getConversation(from).addMessage(message);
		for (EMEventListener listener : listeners) {
			listener.onEvent(message);
		}
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.add(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}
}
