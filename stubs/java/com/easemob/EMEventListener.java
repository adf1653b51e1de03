// Stand-in for the Easemob chat SDK (a chat server and sign-in service that can't be had here):
// told of each message the chat server pushes, on the thread that delivers it.
package com.easemob;

import com.easemob.chat.EMMessage;

public interface EMEventListener {
	void onEvent(EMMessage message);
}
