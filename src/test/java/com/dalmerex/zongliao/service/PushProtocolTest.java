package com.dalmerex.zongliao.service;

import static org.junit.Assert.assertEquals;

import com.dalmerex.zongliao.AppTestCase;
import com.dalmerex.zongliao.protocol.MessageUtils;
import com.evmetro.control.protocol.MsgBase;
import com.evmetro.control.protocol.MsgHeartBeat;
import com.evmetro.control.protocol.MsgLoginSend;
import com.evmetro.control.protocol.MsgLoginStatus;
import com.evmetro.control.protocol.MsgRecvStatus;
import com.evmetro.control.protocol.MsgTalkRecv;
import com.evmetro.control.protocol.MsgTalkSend;
import com.evmetro.control.protocol.MsgTalkSendStatus;

import org.junit.Test;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import stubserver.ChatStore;
import stubserver.Store;

/** The push frames as the app's MessageUtils builds and parses them, on the wire to the push stand-in. */
public class PushProtocolTest extends AppTestCase {

	class Client {
		final Socket s;
		final DataInputStream in;

		Client() throws Exception {
			s = new Socket("127.0.0.1", servers.push.port());
			s.setSoTimeout(5000);
			in = new DataInputStream(s.getInputStream());
		}

		void send(byte[] frame) throws Exception {
			s.getOutputStream().write(frame);
		}

		MsgBase read() throws Exception {
			assertEquals(2, in.readByte());
			int len = in.readInt();
			byte[] f = new byte[16 + len];
			ByteBuffer.wrap(f).put((byte) 2).putInt(len);
			in.readFully(f, 5, 11 + len);
			return MessageUtils.cutBytesToMsgs(f).get(0);
		}

		MsgLoginStatus login(Store.User u, String auth) throws Exception {
			MsgLoginSend m = new MsgLoginSend();
			m.msg_no = 1;
			m.from_cust_id = Long.parseLong(u.cust_id);
			m.login_auth = auth;
			send(MessageUtils.parseLoginMsgToBytes(m));
			return (MsgLoginStatus) read();
		}

		MsgTalkSendStatus talk(Store.User u, long msg_no, int chat_type, long chat_id, long to, String content) throws Exception {
			MsgTalkSend t = new MsgTalkSend();
			t.msg_no = msg_no;
			t.chat_type = (byte) chat_type;
			t.chat_id = chat_id;
			t.from_cust_id = Long.parseLong(u.cust_id);
			t.to_cust_id = to;
			t.login_auth = u.auth;
			t.content = content;
			send(MessageUtils.parseTalkSendMsgToBytes(t));
			return (MsgTalkSendStatus) read();
		}
	}

	@Test
	public void appFramesOnTheWire() throws Exception {
		// check code: 4-byte XOR groups, a short last group padded with zeros
		assertEquals(0x04020304, MessageUtils.getMsgCheckCode(new byte[] { 1, 2, 3, 4, 5 }, 5));

		final Store.User a = other("13800000001", "小明"), b = other("13800000002", "李雷");
		Client ca = new Client(), cb = new Client();
		MsgLoginStatus ok = ca.login(a, a.auth);
		assertEquals(200, ok.status_code);
		assertEquals(Long.parseLong(a.cust_id), ok.from_cust_id);
		assertEquals(200, cb.login(b, b.auth).status_code);

		MsgHeartBeat hb = new MsgHeartBeat();
		hb.msg_no = 78;
		hb.from_cust_id = Long.parseLong(a.cust_id);
		hb.login_auth = a.auth;
		ca.send(MessageUtils.parseHeatBeatMsgToBytes(hb));
		MsgBase echo = ca.read();
		assertEquals(6, echo.msg_type);
		assertEquals(78, echo.msg_no);

		String text = "{\"type\":1,\"content\":\"你好\",\"from_cust_name\":\"小明\"}";
		store.chat.befriend(a.cust_id, b.cust_id, true);
		MsgTalkSendStatus sent = ca.talk(a, 101, 1, 0, Long.parseLong(b.cust_id), text);
		assertEquals(200, sent.status_code);
		assertEquals(101, sent.msg_no);
		MsgTalkRecv got = (MsgTalkRecv) cb.read();
		assertEquals(text, got.content);
		assertEquals(Long.parseLong(a.cust_id), got.from_cust_id);
		assertEquals(1, store.chat.pendingFor(b.cust_id).size());
		MsgRecvStatus receipt = new MsgRecvStatus();
		receipt.msg_no = got.msg_no;
		receipt.msg_id = got.msg_id;
		receipt.from_cust_id = Long.parseLong(b.cust_id);
		cb.send(MessageUtils.parseRecvStatusMsgToBytes(receipt));
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return store.chat.pendingFor(b.cust_id).isEmpty();
			}
		});

		ChatStore.Group g = store.chat.newGroup(b.cust_id);
		g.members.add(a.cust_id);
		assertEquals(200, ca.talk(a, 103, 2, g.id, 0, text).status_code);
		assertEquals(g.id, ((MsgTalkRecv) cb.read()).chat_id);
	}
}
