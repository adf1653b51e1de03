// Stand-in for the Easemob chat SDK (a chat server and sign-in service that can't be had here):
// group chats; the app has none, so there is nothing to load.
package com.easemob.chat;

public class EMGroupManager {
	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * Empty here, while the Easemob SDK loads the stored groups into memory.
	 */
	public void loadAllGroups() {
	}
}
