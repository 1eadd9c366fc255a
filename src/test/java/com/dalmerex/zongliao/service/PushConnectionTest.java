package com.dalmerex.zongliao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.AlreadySignInOnOtherDeviceDialog;
import com.dalmerex.zongliao.configuration.PushServiceShareData;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.evmetro.control.protocol.QyxTopMsg;

import org.junit.Test;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.PushServer;
import stubserver.Store;

/** C1: the push login, the messages kept while offline fetched over HTTP, acked, stored and notified (C2). */
public class PushConnectionTest extends ChatTestCase {

	@Test
	public void loginFetchesOfflineMessagesAndAcks() {
		me = signedIn("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true);
		assertEquals(200, say(li, 1, me.cust_id, "你好"));
		assertEquals(200, say(li, 1, me.cust_id, "在吗"));
		assertEquals(2, store.chat.pendingFor(me.cust_id).size());
		connect();
		until(new Check() {
			public boolean ok() {
				return store.chat.pendingFor(me.cust_id).isEmpty();
			}
		});
		until(new Check() {
			public boolean ok() {
				ArrayList<QyxTopMsg> top = new TopListMsgManager().query();
				return top.size() == 1 && top.get(0).msgcount == 2;
			}
		});
		// the API server names the push server (getChatServer)
		com.dalmerex.zongliao.invokeitems.GetSocketInvokeItem where = new com.dalmerex.zongliao.invokeitems.GetSocketInvokeItem();
		new com.aswife.net.HttpText(where).Start();
		assertEquals("127.0.0.1:" + servers.push.port(), where.getOutput().ip + ":" + where.getOutput().port);
		QyxTopMsg row = new TopListMsgManager().query().get(0);
		assertEquals(Long.parseLong(li.cust_id), row.from_cust_id);
		assertEquals("在吗", row.content);
		final android.app.NotificationManager nm = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.NOTIFICATION_SERVICE);
		until(new Check() {
			public boolean ok() {
				return org.robolectric.Shadows.shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		assertEquals("在吗", new TalkMsgManager().queryChatLast(Long.parseLong(me.cust_id), Long.parseLong(li.cust_id), 0).content);
	}

	/** a login of the same user elsewhere: the server kicks this device, which stops its push connection and says so */
	@Test
	public void secondLoginElsewhereKicks() throws Exception {
		connected("13800000001", "小明");
		java.net.Socket other = new java.net.Socket("127.0.0.1", servers.push.port());
		com.evmetro.control.protocol.MsgLoginSend login = new com.evmetro.control.protocol.MsgLoginSend(); // as the app there logs in
		login.msg_no = 1;
		login.from_cust_id = Long.parseLong(me.cust_id);
		login.login_auth = me.auth;
		other.getOutputStream().write(com.dalmerex.zongliao.protocol.MessageUtils.parseLoginMsgToBytes(login));
		until(new Check() {
			public boolean ok() {
				return PushServiceShareData.getInstance().getIsLogout() && ZongLiaoApplication.getIsLogoutConfig();
			}
		});
		android.content.Intent dialog = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlreadySignInOnOtherDeviceDialog.class.getName(), dialog.getComponent().getClassName());
		idleFor(1500);
		assertEquals(1, servers.push.online.size()); // this device does not log in again
		other.close();
	}

	/** C2: group changes made by another member reach the app as system messages */
	@Test
	public void groupSystemMessages() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true);
		final String id = call(li, "eliteall.chat", "createNewChat", "receive_cust_id", me.cust_id, "chat_type_id", "2").getJSONObject("data").getString("chat_id");
		until(new Check() {
			public boolean ok() {
				return sql("select name from GROUP_TALK where group_id=?", id).size() == 1 && sql("select from_name from TOP_MSG where from_cust_id=?", id).size() == 1;
			}
		});
		assertTrue(sql("select cust_id from GROUP_TALK_CUST where group_id=?", id).contains(me.cust_id));
		assertEquals("李雷邀请你加入了群聊", sql("select content from MSG where chat_id=?", id).get(0));
		assertEquals(2000, call(li, "eliteall.chat", "setChatName", "chat_id", id, "name", "读书会").getInt("code"));
		until(new Check() {
			public boolean ok() {
				return sql("select from_name from TOP_MSG where from_cust_id=?", id).equals(java.util.Arrays.asList("读书会"))
						&& sql("select name from GROUP_TALK where group_id=?", id).equals(java.util.Arrays.asList("读书会"));
			}
		});
		assertEquals(2000, call(li, "eliteall.chat", "deleteChat", "chat_id", id).getInt("code"));
		until(new Check() {
			public boolean ok() {
				return sql("select cust_id from GROUP_TALK_CUST where group_id=?", id).isEmpty();
			}
		});
	}

	/** one read ends inside the next frame: the part read waits for the rest, so both messages arrive */
	@Test
	public void frameSplitAcrossReads() throws Exception {
		connected("13800000001", "小明");
		final Store.User li = other("13800000002", "李雷", true);
		PushServer.Conn conn = servers.push.online.get(me.cust_id);
		Field out = PushServer.Conn.class.getDeclaredField("out");
		out.setAccessible(true);
		OutputStream wire = (OutputStream) out.get(conn);
		final ArrayList<byte[]> frames = new ArrayList<byte[]>();
		out.set(conn, new OutputStream() { // keeps the frames the server sends, for the test to write
			public void write(int b) {
			}

			public void write(byte[] f, int off, int len) {
				frames.add(Arrays.copyOfRange(f, off, off + len));
			}
		});
		say(li, 1, me.cust_id, "你好");
		say(li, 1, me.cust_id, "在吗");
		byte[] first = frames.get(0), second = frames.get(1);
		byte[] head = Arrays.copyOf(first, first.length + 10); // the first frame and the head of the second
		System.arraycopy(second, 0, head, first.length, 10);
		wire.write(head);
		Thread.sleep(300);
		wire.write(second, 10, second.length - 10);
		until(new Check() {
			public boolean ok() {
				return sql("select content from MSG").containsAll(Arrays.asList("你好", "在吗"));
			}
		});
	}
}
