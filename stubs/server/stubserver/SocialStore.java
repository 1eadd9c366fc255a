// Stand-in for the app server's data of movements (events, each with its group chat, applicants, members and notices), red envelopes and wallets (social area), kept in memory as Store.social.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialStore {
	public static class Movement {
		public int id, tribe_id;
		public long chat_id;
		public String creator, cover_url, add_time;
		/** title, registration_end, activity_start, activity_end, activity_money, all_join, content, activity_address,
		 * visible_type_id ("1" public, else the tribe id), latitude, longitude, last_change_time */
		public final Map<String, String> info = new LinkedHashMap<String, String>();
		/** accepted members, the creator first; they are the members of the movement's chat */
		public final List<String> members = new ArrayList<String>();
		/** pending applicants -> time applied */
		public final Map<String, String> applicants = new LinkedHashMap<String, String>();
		public final List<Map<String, String>> notices = new ArrayList<Map<String, String>>();
	}

	public static class Envelope {
		public int id, type, count;
		public String creator, chat_id, decription, createtime;
		public long total;
		/** shares not yet opened, in cents */
		public final List<Long> shares = new ArrayList<Long>();
		/** opened shares: {cust_id, money (cents), create_time, red_envelop_record_id} */
		public final List<Map<String, Object>> claims = new ArrayList<Map<String, Object>>();
	}

	public final Map<Integer, Movement> movements = new LinkedHashMap<Integer, Movement>();
	/** cover_id -> uploaded cover URL */
	public final Map<String, String> covers = new LinkedHashMap<String, String>();
	public final Map<Integer, Envelope> envelopes = new LinkedHashMap<Integer, Envelope>();
	/** wallet balance in cents by cust_id (no call of the app adds money: a user starts at 0) */
	public final Map<String, Long> balances = new LinkedHashMap<String, Long>();
	/** payment records, oldest first: {cust_id, money (signed cents), datetime, envelope} */
	public final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
	int nextMovement = 1, nextCover = 1, nextEnvelope = 1, nextItem = 1;
	/** movement chats are numbered from here (tribe chats from 8000001) */
	long nextChat = 7000001;

	public synchronized Movement byChat(long chat_id) {
		for (Movement m : movements.values())
			if (m.chat_id == chat_id)
				return m;
		return null;
	}

	/** a movement's group chat shaped as getChatDetail's data (organization_type_id 7, organization_id = activity id), or
	 * null for another chat id */
	public synchronized JSONObject chatDetail(Store store, long chat_id, String viewer) throws Exception {
		Movement m = byChat(chat_id);
		return m == null ? null : ApiServer.groupChat(store, m.info.get("title"), m.info.get("content"), m.creator, m.members, viewer, 7, m.id,
				Integer.parseInt(m.info.get("all_join")) + 1);
	}

	public synchronized long balance(String cust_id) {
		Long b = balances.get(cust_id);
		return b == null ? 0 : b;
	}

	/** moves the balance by cents and records it */
	synchronized void pay(String cust_id, long cents, Envelope e) {
		balances.put(cust_id, balance(cust_id) + cents);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("cust_id", cust_id);
		r.put("money", cents);
		r.put("datetime", now("yyyy-MM-dd HH:mm:ss"));
		r.put("envelope", e);
		records.add(r);
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static String yuan(long cents) {
		return (cents < 0 ? "-" : "") + Math.abs(cents) / 100 + "." + String.format("%02d", Math.abs(cents) % 100);
	}
}
