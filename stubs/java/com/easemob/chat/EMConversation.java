// Stand-in for the Easemob chat SDK (a chat server and sign-in service that can't be had here):
// the messages exchanged with one other side, oldest first, kept in memory.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
	private String userName;
	private List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The other side's chat id. */
	public String getUserName() {
		return userName;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** null while nothing has been said. */
	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	void addMessage(EMMessage message) {
		messages.add(message);
	}
}
