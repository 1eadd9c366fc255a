// Stand-in for the app's push server: the framed TCP protocol that com.dalmerex.zongliao.protocol.MessageUtils and
// service.PushService build and parse, on 127.0.0.1. Frame: 0x02, int len (bytes after the 16-byte header), byte version,
// long msg_no, short type, body, 4-byte XOR check of the body, 0x03 (big-endian). Logs users in by their HTTP login's
// auth, answers heartbeats, relays talk messages (ChatStore.send) and takes receipts; a second login kicks the first.
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushServer {
	final Store store;
	final ChatStore chat;
	private final ServerSocket server;
	/** logged-in connections by cust_id */
	public final Map<String, Conn> online = new HashMap<String, Conn>();
	private final List<Conn> all = new ArrayList<Conn>();

	public PushServer(Store store) throws IOException {
		this.store = store;
		chat = store.chat;
		chat.push = this;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread("push-accept") {
			public void run() {
				try {
					while (true) {
						Conn c = new Conn(server.accept());
						synchronized (PushServer.this) {
							all.add(c);
						}
						c.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public synchronized boolean isOnline(String cust_id) {
		return online.containsKey(cust_id);
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Conn c : new ArrayList<Conn>(all))
			c.close();
	}

	/** another user sends a talk message (as their client would); returns the status code the sender gets */
	public int sendAs(String from, int chat_type, long chat_id, String to, String content) {
		return (int) chat.send(from, System.nanoTime(), chat_type, chat_id, to, content)[0];
	}

	/** pushes a kept message to its recipient when online (type 5) */
	void relay(String to, ChatStore.Msg m) {
		Conn c;
		synchronized (this) {
			c = online.get(to);
		}
		if (c == null)
			return;
		byte[] content = m.content.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(45 + content.length);
		b.put((byte) m.chat_type).putLong(m.msg_time).putLong(m.chat_id).putLong(Long.parseLong(m.from)).putLong(Long.parseLong(m.to)).putLong(m.msg_id);
		b.putInt(content.length).put(content);
		c.send(5, m.msg_no, b.array());
	}

	/** the frame's check code: the body XORed in 4-byte groups (a short last group padded with zeros) */
	static byte[] check(byte[] body) {
		byte[] t = new byte[4];
		for (int i = 0; i < body.length; i++)
			t[i % 4] ^= body[i];
		return t;
	}

	static byte[] frame(int type, long msg_no, byte[] body) {
		return ByteBuffer.allocate(21 + body.length).put((byte) 2).putInt(body.length + 5).put((byte) 1).putLong(msg_no).putShort((short) type).put(body)
				.put(check(body)).put((byte) 3).array();
	}

	public class Conn extends Thread {
		final Socket socket;
		final OutputStream out;
		public String cust_id, auth;

		Conn(Socket s) throws IOException {
			super("push-conn");
			setDaemon(true);
			socket = s;
			s.setTcpNoDelay(true);
			out = s.getOutputStream();
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					if (in.readByte() != 2)
						continue; // resync on the next start byte
					int len = in.readInt();
					if (len < 5 || len > 20480 - 16)
						continue;
					byte[] rest = new byte[11 + len];
					in.readFully(rest);
					ByteBuffer h = ByteBuffer.wrap(rest);
					h.get();
					long msg_no = h.getLong();
					short type = h.getShort();
					byte[] body = Arrays.copyOfRange(rest, 11, 11 + len - 5);
					if (rest[rest.length - 1] != 3 || !Arrays.equals(check(body), Arrays.copyOfRange(rest, rest.length - 5, rest.length - 1))) {
						System.err.println("push: bad frame type " + type);
						continue;
					}
					handle(type, msg_no, ByteBuffer.wrap(body), body.length);
				}
			} catch (IOException e) {
				// disconnected
			} finally {
				close();
			}
		}

		void handle(short type, long msg_no, ByteBuffer b, int n) throws IOException {
			if (type == 1 || type == 6) {
				byte login_type = b.get();
				long from = b.getLong();
				String a = new String(b.array(), 9, n - 9, "UTF-8");
				if (type == 6) {
					if (cust_id != null && cust_id.equals(String.valueOf(from)))
						send(6, msg_no, ByteBuffer.allocate(9).put(login_type).putLong(from).array());
					return;
				}
				boolean ok = store.byAuth(String.valueOf(from), a) != null;
				Conn old = null;
				if (ok) {
					synchronized (PushServer.this) {
						cust_id = String.valueOf(from);
						auth = a;
						old = online.put(cust_id, this);
					}
				}
				if (old != null && old != this) {
					old.send(7, System.currentTimeMillis(), ByteBuffer.allocate(13).put(login_type).putLong(from).putInt(401).array());
					old.close();
				}
				send(2, msg_no, ByteBuffer.allocate(13).put(login_type).putLong(from).putInt(ok ? 200 : 401).array());
			} else if (type == 3) {
				// chat_type, login_type, auth (as long as the session's), expire int, time long, chat_id, from, to, content_len, content
				byte chat_type = b.get(), login_type = b.get();
				int alen = auth == null ? 32 : auth.getBytes("UTF-8").length;
				String a = new String(b.array(), 2, alen, "UTF-8");
				b.position(2 + alen + 12);
				long chat_id = b.getLong(), from = b.getLong(), to = b.getLong();
				int clen = b.getInt();
				String content = new String(b.array(), b.position(), Math.min(clen, n - b.position()), "UTF-8");
				long[] r = a.equals(auth) && String.valueOf(from).equals(cust_id) ? chat.send(cust_id, msg_no, chat_type, chat_id, String.valueOf(to), content)
						: new long[] { 401, System.currentTimeMillis() / 1000 };
				send(4, msg_no, ByteBuffer.allocate(38).put(chat_type).put(login_type).putLong(chat_id).putLong(from).putLong(to).putInt((int) r[0]).putLong(r[1]).array());
			} else if (type == 8 && cust_id != null) {
				b.getLong();
				chat.received(cust_id, b.getLong());
			}
		}

		public void send(int type, long msg_no, byte[] body) {
			byte[] f = frame(type, msg_no, body);
			try {
				synchronized (out) {
					out.write(f);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		public void close() {
			synchronized (PushServer.this) {
				if (cust_id != null && online.get(cust_id) == this)
					online.remove(cust_id);
				all.remove(this);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
