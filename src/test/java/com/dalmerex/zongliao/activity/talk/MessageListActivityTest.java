/*
 * Exercises the one-to-one chat screen end to end. Each test signs in with ChatTestCase's
 * connected, adds a peer with other and opens MessageListActivity for that peer. It then checks
 * two places: what the stub's ChatStore delivered (pendingFor) and the app's local MSG table (read
 * through sql). Outgoing messages are asserted by the JSON the server received, whose numeric type
 * tells the kind: 2 image, 17 location, 6 file, 4 voice, 16 GIF. Incoming ones are injected with
 * say and read back from the list view's texts. Most checks poll with until, because sending and
 * receiving finish off the test thread.
 */
package com.dalmerex.zongliao.activity.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;

import org.json.JSONObject;

import java.util.Arrays;
import org.junit.Test;

import stubserver.ChatStore;
import stubserver.Store;

/** C4: a 1:1 chat sends and receives through the push stand-in. */
public class MessageListActivityTest extends ChatTestCase {

	/**
	 * Builds the intent the chat screen reads. Every test here passes chatType "1" with the peer's
	 * cust_id as chat_id.
	 */
	Intent chat(String type, String id) {
		return new Intent(ZongLiaoApplication.getAppContext(), MessageListActivity.class).putExtra("chatType", type).putExtra("chat_id", id);
	}

	@Test
	public void sendsAndReceivesText() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true);
		tab(1);
		final MessageListActivity a = start(MessageListActivity.class, chat("1", li.cust_id));
		type(a, R.id.editText, "晚上吃什么");
		click(a, R.id.send_btn);
		until(new Check() {
			public boolean ok() {
				return store.chat.pendingFor(li.cust_id).size() == 1;
			}
		});
		// Exactly one pending message means the text went out once, and its from field ties it to
		// the signed-in user.
		ChatStore.Msg m = store.chat.pendingFor(li.cust_id).get(0);
		assertEquals(me.cust_id, m.from);
		assertEquals("晚上吃什么", new JSONObject(m.content).getString("content"));
		// The local row reaches send_status y after a successful send; the refused case below ends
		// at n instead.
		until(new Check() {
			public boolean ok() {
				return sql("select send_status from MSG where content=?", "晚上吃什么").equals(java.util.Arrays.asList("y"));
			}
		});
		// say must return 200 before the test waits for the reply to appear in the list.
		assertEquals(200, say(li, 1, me.cust_id, "火锅"));
		waitText(a.findViewById(R.id.listView), "火锅");
		assertTrue(texts(a.findViewById(R.id.listView)).contains("晚上吃什么"));
	}

	/** 403 from a user who is no longer a friend, resent by its failed icon once friends again; a send while the connection is down goes out after it is back; leaving a chat counts unread again */
	@Test
	public void refusedResentAndLeft() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true), han = other("13800000003", "韩梅梅", true);
		tab(2);
		store.chat.befriend(me.cust_id, han.cust_id, false); // han deleted me meanwhile
		MessageListActivity a = start(MessageListActivity.class, chat("1", han.cust_id));
		type(a, R.id.editText, "在吗");
		click(a, R.id.send_btn);
		// The refused message stays in MSG with send_status n, and the next lines confirm nothing
		// was queued for han.
		until(new Check() {
			public boolean ok() {
				return sql("select send_status from MSG where content=?", "在吗").equals(Arrays.asList("n"));
			}
		});
		assertEquals("对方还不是你的好友，消息无法发送", lastToast());
		assertTrue(store.chat.pendingFor(han.cust_id).isEmpty());
		// friends again: the failed icon sends it once more
		store.chat.befriend(me.cust_id, han.cust_id, true);
		final View list = a.findViewById(R.id.listView);
		// The failed icon lives in the list row, so the test waits until that row is drawn and the
		// icon is visible before clicking.
		until(new Check() {
			public boolean ok() {
				return list.findViewById(R.id.send_status) != null && list.findViewById(R.id.send_status).isShown();
			}
		});
		// The click resends the same row rather than adding one. The query below still expects
		// exactly one status, now y.
		list.findViewById(R.id.send_status).performClick();
		until(new Check() {
			public boolean ok() {
				return store.chat.pendingFor(han.cust_id).size() == 1 && sql("select send_status from MSG where content=?", "在吗").equals(Arrays.asList("y"));
			}
		});

		// A second chat screen, for li, is built and set up through a controller so its lifecycle
		// can later be paused and stopped by hand.
		org.robolectric.android.controller.ActivityController<MessageListActivity> c = org.robolectric.Robolectric.buildActivity(MessageListActivity.class,
				chat("1", li.cust_id)).setup();
		// Closing the user's push connection while the screen is open; the send that follows must
		// still be delivered and end with local status y.
		servers.push.online.get(me.cust_id).close(); // the connection drops
		type(c.get(), R.id.editText, "路上断网了");
		click(c.get(), R.id.send_btn);
		until(new Check() {
			public boolean ok() {
				return store.chat.pendingFor(li.cust_id).size() == 1
						&& sql("select send_status from MSG where content=?", "路上断网了").equals(Arrays.asList("y"));
			}
		});
		// Pausing and stopping the screen makes the next incoming message count as unread. While
		// the screen was open, the count stayed at 0.
		c.pause().stop();
		assertEquals(0, ZongLiaoApplication.config.getUnreadChatMsgCount());
		say(li, 1, me.cust_id, "到了吗");
		until(new Check() {
			public boolean ok() {
				return ZongLiaoApplication.config.getUnreadChatMsgCount() == 1;
			}
		});
	}

	/** an image (uploaded, sent as its URL), a location and a file, each picked by its screen */
	@Test
	public void sendsImageLocationAndFile() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true);
		tab(1);
		MessageListActivity a = start(MessageListActivity.class, chat("1", li.cust_id));
		// The image is written to the cache directory first, because the picker's reply carries
		// only a file path.
		java.io.File img = new java.io.File(a.getCacheDir(), "p.png");
		java.io.FileOutputStream fo = new java.io.FileOutputStream(img);
		fo.write(servers.api.placeholder("photo"));
		fo.close();
		click(a, R.id.action_pick_image);
		// The picker's result carries a list of PhotoItem under gl_arr. The chat uploads the file
		// and sends its URL, which must start with the stub's base followed by /files/.
		reply(a, new Intent().putExtra("gl_arr", new java.util.ArrayList<com.evmetro.control.choosemorepic.PhotoItem>(
				Arrays.asList(new com.evmetro.control.choosemorepic.PhotoItem(1, img.getPath())))));
		JSONObject image = received(li, 0);
		assertEquals(2, image.getInt("type"));
		assertTrue(image.getString("content"), image.getString("content").startsWith(servers.api.base() + "/files/"));

		click(a, R.id.action_location);
		// The location picker's extras. The sent message keeps the address as its content and the
		// latitude as the string "39.91".
		reply(a, new Intent().putExtra("locationlng", 116.39).putExtra("locationlat", 39.91).putExtra("addr", "北京市东城区"));
		JSONObject place = received(li, 1);
		assertEquals(17, place.getInt("type"));
		assertEquals("北京市东城区", place.getString("content"));
		assertEquals("39.91", place.getString("latitude"));

		java.io.File doc = new java.io.File(a.getCacheDir(), "计划.txt");
		fo = new java.io.FileOutputStream(doc);
		fo.write("周末计划".getBytes("UTF-8"));
		fo.close();
		// The file picker returns a SendFile that carries the path and name of the document
		// written just above.
		com.dalmerex.zongliao.entities.SendFile f = new com.dalmerex.zongliao.entities.SendFile();
		f.filePath = doc.getPath();
		f.fileName = doc.getName();
		click(a, R.id.action_file);
		reply(a, new Intent().putExtra("send_file", f));
		JSONObject file = received(li, 2);
		assertEquals(6, file.getInt("type"));
		assertEquals("计划.txt", file.getString("name"));
		String url = file.getString("content");
		// The URL's last path segment is the key into store.files, so the uploaded bytes can be
		// read back and compared with what was written.
		assertEquals("周末计划", new String(store.files.get(url.substring(url.lastIndexOf('/') + 1)), "UTF-8"));
	}

	/** a voice message: hold the button over 2 s, let go; the recording is uploaded and sent with its length */
	@Test
	public void sendsVoice() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true);
		tab(1);
		MessageListActivity a = start(MessageListActivity.class, chat("1", li.cust_id));
		// Switches the input bar to voice mode so the hold-to-talk button shows.
		click(a, R.id.audio_switch_btn);
		View hold = a.findViewById(R.id.sendAudio);
		assertTrue(hold.isShown());
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		idleFor(300);
		assertTrue(a.findViewById(R.id.recode_view).isShown());
		// The test itself writes the file the app uploads on release: record.amr under
		// config.root_path.
		java.io.File rec = new java.io.File(ZongLiaoApplication.config.root_path + "record.amr");
		rec.getParentFile().mkdirs();
		java.io.FileOutputStream fo = new java.io.FileOutputStream(rec); // what the microphone recorder wrote
		fo.write("#!AMR\n0123456789".getBytes("UTF-8"));
		fo.close();
		// A real 2.1 s sleep between press and release. The message's second field is then checked
		// to be at least 2.
		Thread.sleep(2100);
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2100, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		JSONObject voice = received(li, 0);
		assertEquals(4, voice.getInt("type"));
		assertTrue(voice.getInt("second") >= 2);
		String url = voice.getString("content");
		assertEquals("#!AMR\n0123456789", new String(store.files.get(url.substring(url.lastIndexOf('/') + 1)), "UTF-8"));
	}

	/** an emoji goes into the text as [name]; a built-in GIF is sent as its asset name */
	@Test
	public void sendsEmojiAndGif() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true);
		tab(1);
		final MessageListActivity a = start(MessageListActivity.class, chat("1", li.cust_id));
		click(a, R.id.action_show_emoji_panel);
		idleFor(100);
		// first returns the first GridView inside the emoji panel, and clicking its item 0 inserts
		// that emoji into the editor.
		android.widget.GridView emojis = first(a.findViewById(R.id.emoji_list), android.widget.GridView.class);
		emojis.performItemClick(emojis.getChildAt(0), 0, 0);
		String typed = ((android.widget.TextView) a.findViewById(R.id.editText)).getText().toString();
		// The editor must hold exactly one bracketed name followed by a space. That exact text is
		// what the send must deliver.
		assertTrue(typed, typed.matches("\\[.+\\] "));
		click(a, R.id.send_btn);
		assertEquals(typed, received(li, 0).getString("content"));
		click(a, R.id.gif_switch);
		idleFor(100);
		android.widget.GridView gifs = first(a.findViewById(R.id.gif_list), android.widget.GridView.class);
		// A GIF goes out on the click itself, without the send button, as the second pending
		// message.
		gifs.performItemClick(gifs.getChildAt(0), 0, 0);
		JSONObject gif = received(li, 1);
		assertEquals(16, gif.getInt("type"));
		assertTrue(gif.getString("content"), gif.getString("content").matches(".+_.+\\.gif"));
		until(new Check() { // the bubble plays the built-in GIF from the app's assets
			public boolean ok() {
				com.aswife.ui.GifImageView shown = first(a.findViewById(R.id.listView), com.aswife.ui.GifImageView.class);
				return shown != null && shown.getDrawable() instanceof com.aswife.ui.GifDrawable;
			}
		});
	}

	/** history: the newest 10 first; scrolling to the top loads the older ones */
	@Test
	public void pagesHistory() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true);
		tab(1);
		// Each message is awaited before the next is sent, so arrival order and msg_time follow
		// the numbering.
		for (int i = 1; i <= 12; i++) { // one after another, as typed
			say(li, 1, me.cust_id, "第" + i + "条");
			final int n = i;
			until(new Check() {
				public boolean ok() {
					return sql("select content from MSG").size() == n;
				}
			});
		}
		// 第1..6条 came an hour earlier: the newest page puts its time row between 第6条 and 第7条
		sql("update MSG set msg_time = msg_time - 3600 where content in ('第1条','第2条','第3条','第4条','第5条','第6条')");
		// Calls queryMsg directly for 10 rows from offset 0. The newest ten are 第3条 to 第12条.
		// Because 第6条 is at index 4, exactly one row precedes 第3条. The category -1 row at index 5
		// is the time row inserted for the hour gap before 第7条.
		java.util.List<com.dalmerex.zongliao.view.entity.EliteMsgView> page = new com.dalmerex.zongliao.database.TalkMsgManager()
				.queryMsg(10, 0, Long.valueOf(me.cust_id), Long.valueOf(li.cust_id), 0L).getList();
		assertEquals("第6条", page.get(4).msg.content);
		assertEquals("-1", page.get(5).msg.category);
		final MessageListActivity a = start(MessageListActivity.class, chat("1", li.cust_id));
		final android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.listView);
		until(new Check() {
			public boolean ok() {
				return rows(list).contains("第12条|");
			}
		});
		// The screen shows that same first page: 第3条 is present and 第2条 is not loaded yet.
		assertTrue(rows(list).contains("第3条|"));
		assertFalse(rows(list).contains("第2条|"));
		// The list's scroll listener sits in a private field of AbsListView. It is read by
		// reflection so the test can simulate a pull to the top by calling it directly.
		java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		android.widget.AbsListView.OnScrollListener scroll = (android.widget.AbsListView.OnScrollListener) f.get(list);
		list.setSelection(0);
		// A first visible item of 0 reports the top; going idle afterwards is the "let go" that
		// requests the older page.
		scroll.onScroll(list, 0, 3, list.getCount()); // the user pulls to the top and lets go
		scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleFor(600);
		until(new Check() {
			public boolean ok() {
				// Both ends are present after loading, so the older rows were added to the page
				// rather than replacing it.
				return rows(list).contains("第1条|") && rows(list).contains("第12条|");
			}
		});
	}

	/** the texts of all rows the list's adapter holds */
	static String rows(android.widget.ListView l) {
		// Every adapter row is built with getView, not only the rows on screen, so a check sees
		// all history loaded so far.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			sb.append(texts(l.getAdapter().getView(i, null, l)));
		return sb.toString();
	}

	/** answers the screen the activity started for a result, as the picker would */
	void reply(android.app.Activity a, Intent data) {
		org.robolectric.shadows.ShadowActivity s = org.robolectric.Shadows.shadowOf(a);
		// Feeds RESULT_OK and the given data to the next start-for-result that Robolectric
		// recorded. If none is recorded, reading .intent throws.
		s.receiveResult(s.getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, data);
	}

	/** the content of the i-th message u has been sent */
	JSONObject received(final Store.User u, final int i) throws Exception {
		// i is zero-based, so received(li, 2) waits until li has three pending messages.
		until(new Check() {
			public boolean ok() {
				return store.chat.pendingFor(u.cust_id).size() > i;
			}
		});
		return new JSONObject(store.chat.pendingFor(u.cust_id).get(i).content);
	}
}
