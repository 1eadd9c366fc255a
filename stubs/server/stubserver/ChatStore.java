// Stand-in for the app server's chat data: friends, friend requests, group chats, and the messages each user has not yet
// received (kept until the push receipt or the unread-list ack); shared by ChatApi (HTTP) and PushServer (socket).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ChatStore {
	public static class Notice {
		public long id;
		public String from, to, status = "created";
	}

	public static class Group {
		public long id;
		public String name = "", creator;
		public int max = 100;
		public final List<String> members = new ArrayList<String>();
	}

	/** a talk or system message on its way to one user */
	public static class Msg {
		public long msg_id, msg_no, chat_id, msg_time;
		public int chat_type;
		public String from, to, content;
	}

	final Store store;
	/** set by the push server; null while none runs (messages are then only kept) */
	public PushServer push;
	public final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	public final Map<Long, Notice> notices = new LinkedHashMap<Long, Notice>();
	public final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	/** by recipient cust_id, oldest first */
	public final Map<String, List<Msg>> pending = new HashMap<String, List<Msg>>();
	/** reportSpam: "reporter>target:type:content" */
	public final List<String> reports = new ArrayList<String>();
	/** sender/msg_no -> {status, msg_time} of a send already delivered (the client resends after reconnecting) */
	private final Map<String, long[]> sent = new HashMap<String, long[]>();
	private long nextMsgId = 1, nextNoticeId = 1, nextChatId = 20001;

	ChatStore(Store store) {
		this.store = store;
	}

	public synchronized Set<String> friendsOf(String id) {
		Set<String> s = friends.get(id);
		if (s == null)
			friends.put(id, s = new LinkedHashSet<String>());
		return s;
	}

	public synchronized boolean isFriend(String a, String b) {
		return friendsOf(a).contains(b);
	}

	public synchronized void befriend(String a, String b, boolean yes) {
		if (yes) {
			friendsOf(a).add(b);
			friendsOf(b).add(a);
		} else {
			friendsOf(a).remove(b);
			friendsOf(b).remove(a);
		}
	}

	public synchronized Notice newNotice(String from, String to) {
		Notice n = new Notice();
		n.id = nextNoticeId++;
		n.from = from;
		n.to = to;
		notices.put(n.id, n);
		return n;
	}

	public synchronized Group newGroup(String creator) {
		Group g = new Group();
		g.id = nextChatId++;
		g.creator = creator;
		g.members.add(creator);
		groups.put(g.id, g);
		return g;
	}

	public synchronized List<Msg> pendingFor(String id) {
		List<Msg> l = pending.get(id);
		if (l == null)
			pending.put(id, l = new ArrayList<Msg>());
		return l;
	}

	/** drops the message the user has received (push receipt or unread-list ack) */
	public synchronized void received(String id, long msg_id) {
		for (java.util.Iterator<Msg> it = pendingFor(id).iterator(); it.hasNext();)
			if (it.next().msg_id == msg_id)
				it.remove();
	}

	/**
	 * A talk message sent by a user: 403 to a non-friend, 404 to a group chat (a movement's or a tribe's too) the sender is not in; else stored for each
	 * recipient and pushed to those online. Returns {status, msg_time}; a delivered (from, msg_no) sent again is answered as before.
	 */
	public synchronized long[] send(String from, long msg_no, int chat_type, long chat_id, String to, String content) {
		long[] r = sent.get(from + "/" + msg_no);
		if (r != null)
			return r;
		long now = System.currentTimeMillis() / 1000;
		List<String> to_ids = new ArrayList<String>();
		int status = 200;
		if (chat_type == 1) {
			if (isFriend(from, to))
				to_ids.add(to);
			else
				status = 403;
			chat_id = 0;
		} else if (chat_type == 2) {
			java.util.Collection<String> members = members(chat_id);
			if (members != null && members.contains(from)) {
				to_ids.addAll(members);
				to_ids.remove(from);
			} else {
				status = 404;
			}
			to = "0";
		} else {
			status = 400;
		}
		long msg_id = nextMsgId;
		for (String id : to_ids)
			deliver(id, chat_type, chat_id, from, to, msg_no, now, content, msg_id);
		r = new long[] { status, now };
		if (status == 200) {
			nextMsgId++;
			sent.put(from + "/" + msg_no, r);
		}
		return r;
	}

	/** the members of a group chat: one made by newGroup, a movement's or a tribe's; null for another chat id */
	public synchronized java.util.Collection<String> members(long chat_id) {
		Group g = groups.get(chat_id);
		if (g != null)
			return g.members;
		SocialStore.Movement m = store.social.byChat(chat_id);
		if (m != null)
			return m.members;
		TribeApi.Tribe t = store.tribes.byChat(chat_id);
		return t == null ? null : t.members.keySet();
	}

	/** a system message (chat_type 0) to one user; content carries "type" and from_cust_id */
	public synchronized void system(String to, JSONObject content) {
		deliver(to, 0, content.optLong("chat_id"), content.optString("from_cust_id", "0"), to, System.nanoTime(), System.currentTimeMillis() / 1000,
				content.toString(), nextMsgId++);
	}

	private void deliver(String to, int chat_type, long chat_id, String from, String to_field, long msg_no, long time, String content, long msg_id) {
		Msg m = new Msg();
		m.msg_id = msg_id;
		m.msg_no = msg_no;
		m.chat_type = chat_type;
		m.chat_id = chat_id;
		m.from = from;
		m.to = to_field;
		m.msg_time = time;
		m.content = content;
		pendingFor(to).add(m);
		if (push != null)
			push.relay(to, m);
	}
}
