// Stand-in for the app server's votes and surveys, friends' dynamics, feed background, albums, uploads and article replies.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Handler;
import stubserver.ApiServer.Req;
import stubserver.FeedStore.ArticleReply;
import stubserver.FeedStore.Dynamic;
import stubserver.FeedStore.Option;
import stubserver.FeedStore.Pic;
import stubserver.FeedStore.Reply;
import stubserver.FeedStore.Vote;
import stubserver.Store.User;

public class FeedApi {
	static final int PAGE = 10;
	final ApiServer api;
	final Store store;
	final FeedStore feed;

	public FeedApi(ApiServer a, Store s) {
		api = a;
		store = s;
		feed = s.feed;
		// ---- votes and surveys (eliteall.activity) ----
		// multipart uploadedFile -> cover_id
		api.on("addVoteCover", new Handler() {
			public Object handle(Req r) throws Exception {
				r.auth();
				String url = upload(r);
				int id = feed.nextId();
				feed.covers.put(id, url);
				return ApiServer.ok(new JSONObject().put("cover_id", id).put("url", url));
			}
		});
		// multipart uploadedFile -> name, cache_key, extension (setDynamic and addVote refer to it by cache_key)
		api.on("eliteall.file", "uploadFile", new Handler() {
			public Object handle(Req r) throws Exception {
				r.auth();
				String url = upload(r);
				String key = Long.toHexString(store.random.nextLong() & 0xffffffffffL);
				feed.uploads.put(key, url);
				String name = url.substring(url.lastIndexOf('/') + 1);
				return ApiServer.ok(new JSONObject().put("name", name).put("cache_key", key).put("extension", name.substring(name.lastIndexOf('.'))));
			}
		});
		// title, vote_type (1 single, 2 multi), validate_type (1 public, 2 friends, 3 none), end_time, timu_type (1 vote, 2 survey),
		// content, cover_id, vote_content = [{vote_content, cache_key, ...}]
		api.on("addVote", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				String title = r.get("title", "").trim(), cover = feed.covers.get(r.getInt("cover_id", 0));
				if (title.isEmpty())
					throw new Fail(4010, "请输入标题");
				if (cover == null)
					throw new Fail(4010, "请上传封面");
				Vote v = new Vote();
				v.timu_type = r.getInt("timu_type", 1);
				JSONArray items = new JSONArray(r.get("vote_content", "[]"));
				for (int i = 0; i < items.length(); i++) {
					JSONObject it = items.getJSONObject(i);
					Option o = new Option();
					o.text = it.optString("vote_content").trim();
					o.pic_url = feed.uploads.get(it.optString("cache_key"));
					if (v.timu_type == 1 && o.pic_url == null)
						throw new Fail(4010, "选项图片未上传");
					o.id = feed.nextId();
					v.options.add(o);
				}
				if (v.options.size() < 2)
					throw new Fail(4010, "请至少添加两个选项");
				v.vote_id = feed.nextId();
				v.cust_id = u.cust_id;
				v.title = title;
				v.content = r.get("content", "");
				v.end_time = r.get("end_time", "");
				v.vote_type = r.getInt("vote_type", 1);
				v.validate_type = r.getInt("validate_type", 1);
				v.cover_url = cover;
				v.add_time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
				feed.votes.add(0, v);
				return ApiServer.ok(new JSONObject().put("vote_id", v.vote_id), "添加成功");
			}
		});
		// page_size, page, timu_type: newest first
		api.on("getVoteList", new Handler() {
			public Object handle(Req r) throws Exception {
				r.auth();
				List<JSONObject> all = new ArrayList<JSONObject>();
				for (Vote v : feed.votes)
					if (v.timu_type == r.getInt("timu_type", 1))
						all.add(voteJson(v).put("cover_url_l", v.cover_url).put("pic_url_b", v.cover_url).put("pic_url_o", v.cover_url));
				return ApiServer.ok(ApiServer.page(all, r.getInt("page", 1), r.getInt("page_size", 12)));
			}
		});
		// vote_id: the vote with its options; counts only for those the vote's validate_type lets see them
		api.on("getVoteDetails", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				Vote v = vote(r);
				boolean show = v.cust_id.equals(u.cust_id) || v.validate_type == 1 || v.validate_type == 2 && store.chat.isFriend(v.cust_id, u.cust_id);
				int total = 0;
				for (Option o : v.options)
					total += o.count;
				JSONArray opts = new JSONArray();
				for (Option o : v.options) {
					JSONObject j = new JSONObject().put("id", o.id).put("vote_id", v.vote_id).put("add_time", v.add_time).put("last_chaned_time", v.add_time)
							.put("vote_content", o.text).put("sort_order", "").put("pic_url_b", str(o.pic_url)).put("pic_url_o", str(o.pic_url)).put("pic_url_s", str(o.pic_url));
					opts.put(j.put("vote_answer_count", show ? o.count : 0).put("vote_p", show && total > 0 ? o.count * 100 / total : 0));
				}
				JSONObject d = voteJson(v).put("content", v.content).put("cover_url_b", v.cover_url).put("cover_url_o", v.cover_url).put("cover_url_l", v.cover_url);
				return ApiServer.ok(d.put("vote_content", opts).put("end_time", v.end_time));
			}
		});
		// vote_id, vote_content_id = "3,7": one answer per user, one option for a single-choice vote, none after the end date
		api.on("addVoteAnswer", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				Vote v = vote(r);
				if (v.answers.containsKey(u.cust_id))
					throw new Fail(4011, "您已经投过了");
				if (!v.end_time.isEmpty() && v.end_time.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0)
					throw new Fail(4012, "已过截止日期");
				List<Integer> ids = new ArrayList<Integer>();
				for (String s : r.get("vote_content_id", "").split(","))
					if (!s.trim().isEmpty() && !ids.contains(Integer.valueOf(s.trim())))
						ids.add(Integer.valueOf(s.trim()));
				if (ids.isEmpty())
					throw new Fail(4010, "请选择投票");
				if (v.vote_type == 1 && ids.size() > 1)
					throw new Fail(4013, "单选投票只能选一项");
				List<Option> chosen = new ArrayList<Option>();
				for (Option o : v.options)
					if (ids.contains(o.id))
						chosen.add(o);
				if (chosen.size() != ids.size())
					throw new Fail(4014, "选项不存在");
				for (Option o : chosen)
					o.count++;
				v.answers.put(u.cust_id, ids);
				return ApiServer.ok(null, "投票成功");
			}
		});

		// ---- dynamics (type and method as params) ----
		// page: the user's and friends' dynamics, newest first
		api.on("getFriendDynamicList", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				List<JSONObject> all = new ArrayList<JSONObject>();
				for (Dynamic d : feed.dynamics)
					if (visible(d, u))
						all.add(dynamicJson(d));
				return ApiServer.ok(ApiServer.page(all, r.getInt("page", 1), PAGE));
			}
		});
		// content, pic = [{name, extension, cache_key}]: text or at least one uploaded picture
		api.on("setDynamic", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				Dynamic d = new Dynamic();
				d.content = r.get("content", "").trim();
				JSONArray pics = new JSONArray(r.get("pic", "[]"));
				for (int i = 0; i < pics.length(); i++) {
					String url = feed.uploads.get(pics.getJSONObject(i).optString("cache_key"));
					if (url == null)
						throw new Fail(4010, "图片未上传");
					d.pics.add(url);
				}
				if (d.content.isEmpty() && d.pics.isEmpty())
					throw new Fail(4010, "内容不能为空");
				if (d.pics.size() > 9)
					throw new Fail(4010, "最多9张图片");
				d.info_id = feed.nextId();
				d.cust_id = u.cust_id;
				d.creation_date = System.currentTimeMillis() / 1000;
				feed.dynamics.add(0, d);
				return ApiServer.ok(new JSONObject().put("score", 0).put("info_id", d.info_id), "发布成功");
			}
		});
		// info_id: once per user, on a dynamic the user may see
		api.on("likeFeedByDynamic", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				Dynamic d = dynamic(r, u);
				if (d.likes.contains(u.cust_id))
					throw new Fail(4011, "已经赞过了");
				d.likes.add(0, u.cust_id);
				return ApiServer.ok(null, "点赞成功");
			}
		});
		// info_id, content, source_cust_id (0: to the post; else a replier of this dynamic)
		api.on("replyFeedByDynamic", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				Dynamic d = dynamic(r, u);
				String content = r.get("content", "").trim(), src = r.get("source_cust_id", "0");
				if (content.isEmpty())
					throw new Fail(4010, "回复内容不能为空");
				if (content.length() > 140)
					throw new Fail(4010, "长度不能超过140字");
				if (!"0".equals(src) && store.user(src) == null)
					throw new Fail(4006, "用户不存在");
				Reply re = new Reply();
				re.reply_id = feed.nextId();
				re.cust_id = u.cust_id;
				re.source_cust_id = src;
				re.content = content;
				re.creation_date = System.currentTimeMillis() / 1000;
				d.replies.add(re);
				return ApiServer.ok(new JSONObject().put("reply_id", re.reply_id).put("source_cust_id", Integer.parseInt(src)).put("source_cust_name", store.name(src))
						.put("cust_id", u.cust_id), "回复成功");
			}
		});
		// info_id: the author only
		api.on("deleteDynamic", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				Dynamic d = dynamic(r, u);
				if (!d.cust_id.equals(u.cust_id))
					throw new Fail(4003, "只能删除自己的动态");
				feed.dynamics.remove(d);
				return ApiServer.ok(null, "删除成功");
			}
		});
		// reply_id: the replier only
		api.on("deleteReply", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				for (Dynamic d : feed.dynamics)
					for (Reply re : d.replies)
						if (String.valueOf(re.reply_id).equals(r.get("reply_id"))) {
							if (!re.cust_id.equals(u.cust_id))
								throw new Fail(4003, "只能删除自己的回复");
							d.replies.remove(re);
							return ApiServer.ok(null, "删除成功");
						}
				throw new Fail(4004, "回复不存在");
			}
		});
		api.on("getFriendDynamicBgPic", new Handler() {
			public Object handle(Req r) throws Exception {
				return ApiServer.ok(new JSONObject().put("url", str(feed.backgrounds.get(r.auth().cust_id))));
			}
		});
		// multipart uploadedFile
		api.on("setFriendDynamicBgPic", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				String url = upload(r);
				feed.backgrounds.put(u.cust_id, url);
				return ApiServer.ok(new JSONObject().put("url", url), "设置成功");
			}
		});

		// ---- albums: by date, newest date first ----
		api.on("getAlbumPicList", albumList("activity/", "activity_id"));
		api.on("eliteall.tribe", "getTribePhotoList", albumList("tribe/", "tribe_id"));
		api.on("addAlbumPic", albumAdd("activity/", "activity_id"));
		api.on("eliteall.tribe", "addTribePhoto", albumAdd("tribe/", "tribe_id"));

		// ---- article comments: info_id, reply_content (at most 140) ----
		api.on("replyFeedByArticle", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				ArticleReply a = new ArticleReply();
				a.info_id = r.getInt("info_id", 0);
				a.cust_id = u.cust_id;
				a.content = r.get("reply_content", "").trim();
				if (a.info_id <= 0)
					throw new Fail(4004, "文章不存在");
				if (a.content.isEmpty() || a.content.length() > 140)
					throw new Fail(4010, "评论内容为1到140字");
				feed.articleReplies.add(a);
				return ApiServer.ok(new JSONObject().put("score", 0), "评论成功");
			}
		});
	}

	Handler albumList(final String prefix, final String param) {
		return new Handler() {
			public Object handle(Req r) throws Exception {
				r.auth();
				String id = r.get(param, "");
				Map<String, JSONArray> byDate = new LinkedHashMap<String, JSONArray>();
				List<Pic> pics = feed.albums.get(prefix + id);
				for (int i = pics == null ? -1 : pics.size() - 1; i >= 0; i--) {
					Pic p = pics.get(i);
					if (!byDate.containsKey(p.date))
						byDate.put(p.date, new JSONArray());
					byDate.get(p.date).put(new JSONObject().put("id", p.id).put(param, id).put("cust_id", p.cust_id).put("url_o", p.url));
				}
				JSONArray out = new JSONArray();
				for (Map.Entry<String, JSONArray> e : byDate.entrySet())
					out.put(new JSONObject().put("date", e.getKey()).put("data", e.getValue()));
				return ApiServer.ok(out);
			}
		};
	}

	Handler albumAdd(final String prefix, final String param) {
		return new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				String id = r.get(param, "");
				if (id.isEmpty())
					throw new Fail(4004, "相册不存在");
				Pic p = new Pic();
				p.url = upload(r);
				p.id = feed.nextId();
				p.cust_id = u.cust_id;
				p.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				if (!feed.albums.containsKey(prefix + id))
					feed.albums.put(prefix + id, new ArrayList<Pic>());
				feed.albums.get(prefix + id).add(p);
				String name = p.url.substring(p.url.lastIndexOf('/') + 1);
				return ApiServer.ok(new JSONObject().put("name", name).put("cache_key", "").put("extension", name.substring(name.lastIndexOf('.'))));
			}
		};
	}

	/** the uploadedFile part, kept and served; its URL */
	String upload(Req r) throws Exception {
		ApiServer.Upload f = r.file(4010, "请选择图片");
		String ext = f.filename != null && f.filename.lastIndexOf('.') > 0 ? f.filename.substring(f.filename.lastIndexOf('.') + 1).toLowerCase() : "jpg";
		return api.saveFile(ext, f.data);
	}

	Vote vote(Req r) throws Fail {
		Vote v = feed.vote(r.getInt("vote_id", 0));
		if (v == null)
			throw new Fail(4004, "投票不存在");
		return v;
	}

	boolean visible(Dynamic d, User u) {
		return d.cust_id.equals(u.cust_id) || store.chat.isFriend(d.cust_id, u.cust_id);
	}

	Dynamic dynamic(Req r, User u) throws Fail {
		Dynamic d = feed.dynamic(r.getInt("info_id", 0));
		if (d == null || !visible(d, u))
			throw new Fail(4004, "动态不存在");
		return d;
	}

	JSONObject voteJson(Vote v) throws Exception {
		return new JSONObject().put("vote_id", v.vote_id).put("title", v.title).put("add_time", v.add_time).put("last_chaned_time", v.add_time)
				.put("validate_type", v.validate_type).put("vote_type", v.vote_type).put("timu_type", v.timu_type).put("sort_order", "");
	}

	JSONObject dynamicJson(Dynamic d) throws Exception {
		JSONObject o = new JSONObject().put("cust_id", d.cust_id).put("cust_name", store.name(d.cust_id)).put("info_id", String.valueOf(d.info_id)).put("module_id", 0)
				.put("content", d.content).put("creation_date", String.valueOf(d.creation_date)).put("target_id", "").put("target_module_name", "")
				.put("target_name", "").put("start_date", "").put("file_count", String.valueOf(d.pics.size())).put("like_count", String.valueOf(d.likes.size()))
				.put("reply_count", String.valueOf(d.replies.size()));
		JSONArray files = new JSONArray(), likes = new JSONArray(), replies = new JSONArray();
		for (String p : d.pics)
			files.put(new JSONObject().put("s", p).put("o", p));
		for (String c : d.likes)
			likes.put(new JSONObject().put("cust_id", c).put("cust_name", store.name(c)).put("display_id", store.user(c).display_id));
		for (Reply re : d.replies)
			replies.put(new JSONObject().put("reply_id", String.valueOf(re.reply_id)).put("cust_id", re.cust_id).put("cust_name", store.name(re.cust_id))
					.put("source_cust_id", Integer.parseInt(re.source_cust_id)).put("source_cust_name", store.name(re.source_cust_id)).put("reply_content", re.content)
					.put("creation_date", String.valueOf(re.creation_date)).put("type_id", 1));
		return o.put("is_like", "").put("file", files).put("like_list", likes).put("reply_list", replies);
	}

	static String str(String s) {
		return s == null ? "" : s;
	}
}
