/*
 * Drives the chat, messages and about screens through Robolectric and checks what a user would
 * see: list rows read back as name:text pairs, the drawable resource behind the map screen's
 * message icon, the intents the about screen starts, and the dialog offering a newer version. The
 * helpers rows and icon read state out of live views, so each test compares plain strings or
 * resource ids. The update test raises the shared stub server's latest version and restores it in
 * a finally block, so later tests see the default again.
 */
package com.fennolia.youfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 21–22: messages and chat with the new-message icon; the about screen. */
public class ChatAboutTest extends AppTestBase {

	/** The rows of the screen's list as a person reads them: "name:text;" each. */
	static String rows(Activity screen) {
		// Each row is built by asking the adapter for a fresh view with no recycled view, so the
		// text follows the adapter's current data; an empty list yields an empty string.
		ListView list = (ListView) screen.findViewById(R.id.list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(((TextView) row.findViewById(R.id.textName)).getText()).append(':')
					.append(((TextView) row.findViewById(R.id.textMsg)).getText()).append(';');
		}
		return s.toString();
	}

	/**
	 * Reads which drawable resource the image was created from, through Robolectric's shadow, so
	 * tests compare resource ids such as the plain and lit message icons instead of bitmaps.
	 */
	static int icon(MainActivity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.right)).getDrawable()).getCreatedFromResId();
	}

	/** Job 21: a message typed in an agent's chat shows there and its conversation in messages. */
	@Test
	public void messageSentFromAgentChatShowsThereAndInMessages() throws Exception {
		login();
		AgentDetailActivity agent = start(AgentDetailActivity.class,
				new Intent().putExtra("agentid", "3").putExtra("name", "张伟"));
		click(agent, R.id.btnMsg);
		ChatActivity chat = follow(agent);
		assertEquals("张伟", text(chat, R.id.title));
		// Sending with an empty content box must add nothing to the chat and create no
		// conversation, which is checked next on a fresh messages screen.
		click(chat, R.id.btnSend);
		assertEquals("", rows(chat));
		MessageActivity none = start(MessageActivity.class);
		assertEquals("", rows(none));
		assertTrue(shown(none.findViewById(R.id.nodata)));
		type(chat, R.id.content, "有两居室吗");
		click(chat, R.id.btnSend);
		// The sender's own messages are labelled with a fixed name rather than the account id, and
		// the content box is cleared after a send.
		assertEquals("我:有两居室吗;", rows(chat));
		assertEquals("", text(chat, R.id.content));
		// The conversation is listed under a chat id that begins with the agent id passed in, not
		// under the display name shown in the chat title.
		assertEquals("3_1:有两居室吗;", rows(start(MessageActivity.class)));
	}

	/** Job 21: an incoming message lights the map's icon until messages open, and shows in its chat. */
	@Test
	public void incomingMessageLightsIconUntilMessagesOpen() throws Exception {
		login();
		MainActivity main = start(MainActivity.class);
		assertEquals(R.drawable.msg, icon(main));
		// Injects a message from another chat account through the chat manager singleton; the icon
		// swap happens off the test's thread, hence the wait.
		EMChatManager.getInstance().receiveMessage("5_1", "您好");
		waitUntil(() -> icon(main) == R.drawable.msg_1);
		click(main, R.id.right);
		// Tapping the icon resets it to the plain drawable right away, before the messages list is
		// checked.
		assertEquals(R.drawable.msg, icon(main));
		MessageActivity messages = follow(main);
		assertEquals("5_1:您好;", rows(messages));
		((ListView) messages.findViewById(R.id.list)).performItemClick(null, 0, 0);
		ChatActivity chat = follow(messages);
		EMChatManager.getInstance().receiveMessage("5_1", "在吗");
		// A message arriving while the chat is open must both append to that chat and light the
		// icon again, because the main screen is still alive beneath it.
		waitUntil(() -> rows(chat).equals("5_1:您好;5_1:在吗;") && icon(main) == R.drawable.msg_1);
	}

	/** Job 22: about shows the version, dials the service number, opens how to use, says newest. */
	@Test
	public void aboutShowsVersionDialsServiceOpensHowToUseAndSaysNewest() throws Exception {
		AboutActivity about = start(AboutActivity.class);
		// The expected text is read from the package manager, so the test holds whatever version
		// name the build carries.
		String name = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("V" + name, text(about, R.id.textView2));
		click(about, R.id.relPhone);
		// Dialling starts an ACTION_DIAL intent with a tel: URI, which only opens the dialer and
		// needs no call permission.
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-55550100", dial.getDataString());
		click(about, R.id.relUse);
		HowToUseActivity use = follow(about);
		click(use, R.id.left);
		// The back button on the how-to-use screen finishes that screen only; the about screen
		// stays usable for the next click.
		assertTrue(use.isFinishing());
		click(about, R.id.relIntro);
		// With the stub server at its default latest version, the check reports that the app is
		// already the newest.
		waitForToast("当前已是最新版本");
	}

	/** Job 22: check update offers a newer version from the server and its download. */
	@Test
	public void checkUpdateOffersNewerVersion() {
		// Raising the server's latest version makes the check find something newer; the finally
		// block restores it because the server is shared by other tests.
		server.setLatestVersion(2, "2.0");
		try {
			AboutActivity about = start(AboutActivity.class);
			click(about, R.id.relIntro);
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().contains("V2.0"));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Lets queued work run after the positive button, so the download intent has been
			// started before it is read.
			settle();
			Intent view = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(view.getDataString().endsWith("/download/youfang.apk"));
		} finally {
			server.setLatestVersion(1, "1.0");
		}
	}
}
