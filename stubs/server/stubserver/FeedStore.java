// Stand-in for the app server's data of votes/surveys, dynamics, albums and article replies (FeedApi), kept in memory.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedStore {
	public static class Vote {
		public int vote_id, vote_type, validate_type, timu_type;
		public String cust_id, title, content, end_time, add_time, cover_url;
		public final List<Option> options = new ArrayList<Option>();
		/** answers per user: cust_id -> chosen option ids (one answer per user) */
		public final Map<String, List<Integer>> answers = new LinkedHashMap<String, List<Integer>>();
	}

	public static class Option {
		public int id, count;
		public String text, pic_url;
	}

	public static class Dynamic {
		public int info_id;
		public String cust_id, content;
		public long creation_date; // seconds
		public final List<String> pics = new ArrayList<String>();
		public final List<String> likes = new ArrayList<String>();
		public final List<Reply> replies = new ArrayList<Reply>();
	}

	public static class Reply {
		public long reply_id;
		public String cust_id, source_cust_id, content;
		public long creation_date;
	}

	public static class Pic {
		public int id;
		public String cust_id, url, date;
	}

	public static class ArticleReply {
		public int info_id;
		public String cust_id, content;
	}

	int nextId = 1;
	public final List<Vote> votes = new ArrayList<Vote>();
	/** vote covers uploaded by addVoteCover: cover_id -> URL */
	public final Map<Integer, String> covers = new LinkedHashMap<Integer, String>();
	/** files uploaded by uploadFile: cache_key -> URL */
	public final Map<String, String> uploads = new LinkedHashMap<String, String>();
	public final List<Dynamic> dynamics = new ArrayList<Dynamic>();
	/** feed background per cust_id */
	public final Map<String, String> backgrounds = new LinkedHashMap<String, String>();
	/** album pictures by "activity/ID" or "tribe/ID", oldest first */
	public final Map<String, List<Pic>> albums = new LinkedHashMap<String, List<Pic>>();
	public final List<ArticleReply> articleReplies = new ArrayList<ArticleReply>();

	public synchronized int nextId() {
		return nextId++;
	}

	public synchronized Vote vote(int id) {
		for (Vote v : votes)
			if (v.vote_id == id)
				return v;
		return null;
	}

	public synchronized Dynamic dynamic(int id) {
		for (Dynamic d : dynamics)
			if (d.info_id == id)
				return d;
		return null;
	}
}
