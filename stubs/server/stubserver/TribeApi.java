// Stand-in for the app server's tribe calls (method eliteall.tribe, and getNoticeDetail of eliteall.chat, a movement's notices too) over the
// tribes kept in store.tribes: members, applications, observers, staff, titles, elections, fees, activities, notices.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Req;
import stubserver.Store.User;

public class TribeApi {
	/** identities (join_identity of getTribeDetail) */
	public static final int NONE = 0, MEMBER = 1, MANAGER = 2, CREATOR = 3;
	static final String[] TYPES = {"兴趣爱好", "同乡", "校友", "行业", "公益"};

	public static class Tribe {
		public int id;
		public long chat_id;
		public String creator, logo_url = "", add_time;
		public double lat = Double.NaN, lng = Double.NaN;
		/** tribe_name, introduce, vision, chapter, guide, tribe_type, tribe_type_id, tribe_logo_id */
		public final Map<String, Object> info = new LinkedHashMap<String, Object>();
		/** cust_id -> join date, creator first */
		public final Map<String, String> members = new LinkedHashMap<String, String>(), applies = new LinkedHashMap<String, String>();
		public final Set<String> managers = new LinkedHashSet<String>(), audience = new LinkedHashSet<String>();
		/** cust_id -> rank_title */
		public final Map<String, String> ranks = new LinkedHashMap<String, String>();
		public final List<JSONObject> elections = new ArrayList<JSONObject>(), fees = new ArrayList<JSONObject>(),
				activities = new ArrayList<JSONObject>(), activityApplies = new ArrayList<JSONObject>(), notices = new ArrayList<JSONObject>();
		/** election_id -> voters */
		public final Map<String, Set<String>> voters = new LinkedHashMap<String, Set<String>>();
		public int max_cust_count = 500;

		public int identity(String cust_id) {
			return cust_id.equals(creator) ? CREATOR : managers.contains(cust_id) ? MANAGER : members.containsKey(cust_id) ? MEMBER : NONE;
		}
	}

	/** the tribes (Store.tribes); the chat side reads a tribe's group chat through byChat / chatDetail */
	public static class Tribes {
		public final Map<Integer, Tribe> byId = new LinkedHashMap<Integer, Tribe>();
		/** logo_id -> uploaded logo URL */
		public final Map<String, String> logos = new LinkedHashMap<String, String>();
		int nextId = 1001, nextNo = 1;
		/** tribe chats are numbered from here (group chats of the chat side should start elsewhere) */
		long nextChat = 8000001;

		public synchronized Tribe byChat(long chat_id) {
			for (Tribe t : byId.values())
				if (t.chat_id == chat_id)
					return t;
			return null;
		}

		/** a tribe's group chat shaped as getChatDetail's data (organization_type_id 8), or null for another chat id */
		public synchronized JSONObject chatDetail(Store store, long chat_id, String viewer) throws Exception {
			Tribe t = byChat(chat_id);
			return t == null ? null : ApiServer.groupChat(store, t.info.get("tribe_name"), t.info.get("introduce"), t.creator, t.members.keySet(), viewer, 8, t.id,
					t.max_cust_count);
		}

		/** a new tribe of the creator (its first member) with fields tribe_name, introduce, vision, chapter, guide, tribe_type,
		 * tribe_type_id, logo_id, latitude, longitude (no position: not near anyone), its chat and its QR code */
		public synchronized Tribe add(Store store, String creator, Map<String, String> f, String logo_url) throws Exception {
			Tribe t = new Tribe();
			t.id = nextId++;
			t.chat_id = nextChat++;
			t.creator = creator;
			t.logo_url = logo_url;
			t.add_time = SocialStore.now("yyyy-MM-dd HH:mm:ss");
			for (String k : new String[] {"tribe_name", "introduce", "vision", "chapter", "guide", "tribe_type"})
				t.info.put(k, f.containsKey(k) ? f.get(k) : "");
			t.info.put("tribe_type_id", f.containsKey("tribe_type_id") ? Integer.parseInt(f.get("tribe_type_id")) : 1);
			t.info.put("tribe_logo_id", f.get("logo_id"));
			try {
				t.lat = Double.parseDouble(f.get("latitude"));
				t.lng = Double.parseDouble(f.get("longitude"));
			} catch (Exception e) {
			}
			t.members.put(creator, SocialStore.now("yyyy-MM-dd"));
			synchronized (store) {
				byte[] img = store.files.get(logo_url.substring(logo_url.lastIndexOf('/') + 1));
				if (img != null)
					store.avatars.put("5/" + t.chat_id, img);
				store.files.put("tribe_qr_" + t.id + ".png", ProfileApi.qr("zongliao://tribe/" + t.id, 200));
			}
			byId.put(t.id, t);
			return t;
		}

		/** an activity published for the tribe waits for the managers' review (getTribeActivityApplyList) */
		public synchronized void addActivityApply(int tribe_id, JSONObject activity) {
			byId.get(tribe_id).activityApplies.add(activity);
		}
	}

	/** the tribe's album pictures (uploaded by addTribePhoto, kept by FeedApi's albums), oldest first */
	JSONArray photos(Tribe t) throws Exception {
		JSONArray a = new JSONArray();
		List<FeedStore.Pic> pics = store.feed.albums.get("tribe/" + t.id);
		for (int i = 0; pics != null && i < pics.size(); i++)
			a.put(new JSONObject().put("photo_id", pics.get(i).id).put("photo_name", pics.get(i).url.substring(pics.get(i).url.lastIndexOf('/') + 1))
					.put("url_b", pics.get(i).url).put("tribe_id", t.id));
		return a;
	}

	final ApiServer api;
	final Store store;
	final Tribes tribes;

	public TribeApi(ApiServer a, Store s) {
		api = a;
		store = s;
		tribes = s.tribes;
		// lists
		api.on("getJoinTribeList", r -> list(r, r.auth().cust_id, MEMBER, null));
		api.on("getManageTribeList", r -> list(r, r.auth().cust_id, MANAGER, null));
		api.on("getTribeList", r -> list(r, r.auth().cust_id, NONE, null));
		api.on("getNearbyTribeList", r -> {
			r.auth();
			return list(r, null, NONE, new double[] {Double.parseDouble(r.get("latitude")), Double.parseDouble(r.get("longitude"))});
		});
		api.on("getTribeALLType", r -> {
			JSONArray a2 = new JSONArray();
			for (int i = 0; i < TYPES.length; i++)
				a2.put(new JSONObject().put("type_id", i + 1).put("type_name", TYPES[i]));
			return ApiServer.ok(a2);
		});
		// create and edit
		api.on("addTribeLogo", r -> {
			r.auth();
			ApiServer.Upload u = r.file(2002, "请选择图片");
			synchronized (tribes) {
				String id = String.valueOf(tribes.logos.size() + 1);
				tribes.logos.put(id, api.saveFile("jpg", u.data));
				return ApiServer.ok(new JSONObject().put("logo_id", id));
			}
		});
		api.on("addTribe", r -> {
			User u = r.auth();
			String logo = tribes.logos.get(r.get("logo_id", ""));
			if (empty(r.get("tribe_name")))
				throw new Fail(2002, "请输入部落名称");
			if (logo == null)
				throw new Fail(2002, "请上传部落头像");
			Map<String, String> f = new LinkedHashMap<String, String>();
			for (String k : new String[] {"tribe_name", "introduce", "vision", "chapter", "guide", "tribe_type", "tribe_type_id", "logo_id", "latitude", "longitude"})
				f.put(k, r.get(k, ""));
			f.put("tribe_type_id", String.valueOf(r.getInt("tribe_type_id", 1)));
			Tribe t = tribes.add(store, u.cust_id, f, logo);
			return ApiServer.ok(new JSONObject().put("tribe_id", t.id).put("chat_id", t.chat_id), "创建成功");
		});
		api.on("getTribeDocument", r -> {
			r.auth();
			Tribe t = tribe(r);
			JSONArray chiefs = new JSONArray();
			String rank = t.ranks.get(t.creator);
			chiefs.put(new JSONObject().put("cust_info", new JSONObject().put("cust_id", t.creator).put("cust_name", store.name(t.creator)))
					.put("rank", new JSONObject().put("rank_title", rank == null ? "酋长" : rank)));
			return ApiServer.ok(new JSONObject().put("logo_url", t.logo_url).put("tribe_info", new JSONObject(t.info)).put("history_chief", chiefs));
		});
		api.on("saveTribeInfoByField", r -> {
			Tribe t = managed(r);
			String f = r.get("field");
			if (!Arrays.asList("tribe_name", "introduce", "guide", "chapter", "vision").contains(f))
				throw new Fail(2002, "不能修改该项");
			if (f.equals("tribe_name") && empty(r.get("value")))
				throw new Fail(2002, "请输入部落名称");
			t.info.put(f, r.get("value", ""));
			return ApiServer.ok(null, "修改成功");
		});
		// detail, join, leave
		api.on("getTribeDetail", r -> detail(r.auth().cust_id, tribe(r)));
		api.on("applyJoin", r -> {
			User u = r.auth();
			Tribe t = tribe(r);
			if (t.members.containsKey(u.cust_id))
				throw new Fail(2002, "你已是部落成员");
			if (t.applies.containsKey(u.cust_id))
				throw new Fail(2002, "已申请,请等待审核");
			t.applies.put(u.cust_id, SocialStore.now("yyyy-MM-dd HH:mm:ss"));
			return ApiServer.ok(null, "申请成功");
		});
		api.on("getTribeApplyList", r -> {
			Tribe t = managed(r);
			JSONArray a2 = new JSONArray();
			for (Map.Entry<String, String> e : t.applies.entrySet())
				a2.put(api.person(e.getKey()).put("creation_date", e.getValue()).put("last_login_date", store.user(e.getKey()).last_login));
			return ApiServer.ok(a2);
		});
		api.on("acceptJoin", r -> {
			Tribe t = managed(r);
			String c = r.get("to_cust_id");
			if (t.applies.remove(c) == null)
				throw new Fail(2002, "该申请不存在");
			join(t, c);
			return ApiServer.ok(null, "已同意");
		});
		api.on("addTribeCusts", r -> {
			Tribe t = managed(r);
			for (String c : ids(r.get("receive_cust_id"))) {
				if (store.user(c) == null)
					throw new Fail(2002, "用户不存在");
				t.applies.remove(c);
				join(t, c);
			}
			return ApiServer.ok(null, "添加成功");
		});
		api.on("getTribeCustomerList", r -> {
			r.auth();
			Tribe t = tribe(r);
			JSONArray a2 = new JSONArray();
			for (String c : page(r, new ArrayList<String>(t.members.keySet()), Integer.MAX_VALUE)) {
				JSONObject o = new JSONObject().put("customer", api.person(c).put("register_date", t.members.get(c)).put("last_login_date", t.members.get(c)));
				if (t.ranks.containsKey(c))
					o.put("rank", new JSONObject().put("rank_title", t.ranks.get(c)));
				a2.put(o);
			}
			return ApiServer.ok(a2);
		});
		// a manager removes a member, an applicant or an observer; a member removes himself (quits)
		api.on("deleteJoin", r -> {
			User u = r.auth();
			Tribe t = tribe(r);
			String c = r.get("to_cust_id", "");
			if (!c.equals(u.cust_id) && t.identity(u.cust_id) < MANAGER)
				throw new Fail(2002, "没有权限");
			if (c.equals(t.creator))
				throw new Fail(2002, "部落创建者不能退出部落");
			if (t.members.remove(c) != null) {
				t.managers.remove(c);
				t.ranks.remove(c);
			} else if (t.applies.remove(c) == null && !t.audience.remove(c))
				throw new Fail(2002, "该用户不在部落中");
			return ApiServer.ok(null, "删除成功");
		});
		// observers
		api.on("getTribeAudienceList", r -> {
			r.auth();
			JSONArray a2 = new JSONArray();
			for (String c : page(r, new ArrayList<String>(tribe(r).audience), 100))
				a2.put(api.person(c).put("cust_id", Long.parseLong(c)));
			return ApiServer.ok(a2);
		});
		api.on("addTribeAudience", r -> {
			Tribe t = managed(r);
			for (String c : ids(r.get("receive_cust_id"))) {
				if (store.user(c) == null)
					throw new Fail(2002, "用户不存在");
				t.audience.add(c);
			}
			return ApiServer.ok(null, "添加成功");
		});
		// staff
		api.on("getTribeManager", r -> {
			r.auth();
			Tribe t = tribe(r);
			JSONArray a2 = new JSONArray();
			for (String c : page(r, new ArrayList<String>(t.managers), 100))
				a2.put(new JSONObject().put("identity", MANAGER).put("cust_info", api.person(c)));
			return ApiServer.ok(a2);
		});
		api.on("addTribeManager", r -> {
			Tribe t = created(r);
			for (String c : ids(r.get("cust_ids"))) { // the staff picker offers friends: a staffer joins the tribe
				if (store.user(c) == null)
					throw new Fail(2002, "用户不存在");
				join(t, c);
				if (!c.equals(t.creator))
					t.managers.add(c);
			}
			return ApiServer.ok(null, "添加成功");
		});
		api.on("removeTribeManager", r -> {
			if (!created(r).managers.remove(r.get("to_cust_id")))
				throw new Fail(2002, "该用户不是工作人员");
			return ApiServer.ok(null, "删除成功");
		});
		// titles
		api.on("getTribeRankByTitle", r -> {
			r.auth();
			return ApiServer.ok(rows(page(r, new ArrayList<String>(new LinkedHashSet<String>(tribe(r).ranks.values())), 12), "rank_title"));
		});
		api.on("addTribeRank", r -> {
			Tribe t = managed(r);
			String title = r.get("rank_title", "").trim();
			if (title.isEmpty())
				throw new Fail(2002, "请输入头衔");
			for (String c : ids(r.get("cust_ids"))) {
				if (!t.members.containsKey(c))
					throw new Fail(2002, store.name(c) + "不是部落成员");
				t.ranks.put(c, title);
			}
			return ApiServer.ok(null, "添加成功");
		});
		api.on("getCustomerByRank", r -> {
			r.auth();
			Tribe t = tribe(r);
			List<String> who = new ArrayList<String>();
			for (Map.Entry<String, String> e : t.ranks.entrySet())
				if (e.getValue().equals(r.get("rank_title")))
					who.add(e.getKey());
			JSONArray a2 = new JSONArray();
			for (String c : page(r, who, 12))
				a2.put(api.person(c));
			return ApiServer.ok(a2);
		});
		api.on("deleteTribeRank", r -> {
			Tribe t = managed(r);
			String c = r.get("to_cust_id"), title = r.get("rank_title");
			if (c != null) {
				if (t.ranks.remove(c) == null)
					throw new Fail(2002, "该成员没有头衔");
			} else if (!t.ranks.values().removeAll(Arrays.asList(title)))
				throw new Fail(2002, "头衔不存在");
			return ApiServer.ok(null, "删除成功");
		});
		// elections
		api.on("getTribeElectionList", r -> {
			r.auth();
			return ApiServer.ok(new JSONArray(page(r, tribe(r).elections, 12)));
		});
		api.on("addTribeElection", r -> {
			User u = r.auth();
			Tribe t = managed(r);
			if (empty(r.get("election_name")) || empty(r.get("election_end")))
				throw new Fail(2002, "请填写选举名称和截止日期");
			List<String> cands = ids(r.get("cust_ids"));
			if (cands.isEmpty())
				throw new Fail(2002, "请选择候选人");
			String id = String.valueOf(tribes.nextNo++), time = SocialStore.now("yyyy-MM-dd HH:mm:ss");
			JSONObject e = new JSONObject().put("election_id", id).put("chat_id", t.chat_id).put("tribe_id", t.id).put("cust_id", u.cust_id).put("cust_name", u.name());
			for (String k : new String[] {"election_name", "election_rules", "election_end"})
				e.put(k, r.get(k, ""));
			e.put("add_time", time).put("last_changed_date", time).put("radio_or_multiple", r.getInt("radio_or_multiple", 1)).put("ispublic", r.getInt("ispublic", 0));
			JSONArray ca = new JSONArray(), said = new JSONArray(r.get("candidate_info", "[]")); // [{candidate_cust_id, selection_declaration}]
			for (String c : cands) {
				String declaration = "";
				for (int i = 0; i < said.length(); i++)
					if (c.equals(said.getJSONObject(i).optString("candidate_cust_id")))
						declaration = said.getJSONObject(i).optString("selection_declaration");
				ca.put(new JSONObject().put("candidate_id", tribes.nextNo++).put("election_id", id).put("candidate_cust_id", c).put("selection_declaration", declaration)
						.put("select_count", 0).put("add_time", time).put("cust_name", store.name(c)).put("last_changed_time", time));
			}
			t.elections.add(0, e.put("candidates", ca));
			t.voters.put(id, new LinkedHashSet<String>());
			return ApiServer.ok(null, "添加成功");
		});
		api.on("getTribeElectionDetail", r -> {
			r.auth();
			JSONObject e = election(r.get("election_id"));
			JSONObject info = new JSONObject(e.toString());
			info.remove("candidates");
			return ApiServer.ok(new JSONObject().put("election_info", info).put("election_candidate", e.getJSONArray("candidates")));
		});
		api.on("ChoiceCandidate", r -> {
			User u = r.auth();
			JSONObject e = election(r.get("election_id"));
			Tribe t = tribes.byId.get(e.getInt("tribe_id"));
			List<String> picked = ids(r.get("cust_ids"));
			if (!t.members.containsKey(u.cust_id))
				throw new Fail(2002, "只有部落成员可以投票");
			if (e.getString("election_end").compareTo(SocialStore.now("yyyy-MM-dd")) < 0)
				throw new Fail(2002, "选举已结束");
			if (picked.isEmpty() || e.getInt("radio_or_multiple") == 1 && picked.size() > 1)
				throw new Fail(2002, "请选择一位候选人");
			if (!t.voters.get(e.getString("election_id")).add(u.cust_id))
				throw new Fail(2002, "你已经投过票了");
			JSONArray ca = e.getJSONArray("candidates");
			for (int i = 0; i < ca.length(); i++)
				if (picked.contains(ca.getJSONObject(i).getString("candidate_cust_id")))
					ca.getJSONObject(i).put("select_count", ca.getJSONObject(i).getInt("select_count") + 1);
			return ApiServer.ok(null, "投票成功");
		});
		// fees, by the tribe's chat id
		api.on("getPaymentRecordList", r -> {
			r.auth();
			return ApiServer.ok(new JSONArray(page(r, byChat(r).fees, 12)));
		});
		api.on("addPaymentRecord", r -> {
			User u = r.auth();
			Tribe t = byChat(r);
			if (t.identity(u.cust_id) == NONE)
				throw new Fail(2002, "只有部落成员可以缴费");
			double money;
			try {
				money = Double.parseDouble(r.get("pay_money").trim());
			} catch (Exception e) {
				money = 0;
			}
			if (!(money > 0))
				throw new Fail(2002, "请输入正确的金额");
			t.fees.add(0, api.person(u.cust_id).put("payment_record_id", tribes.nextNo++).put("chat_id", t.chat_id).put("tribe_id", t.id).put("cust_nmae", u.name())
					.put("avatar", api.avatarUrl(4, u.cust_id, "l4")).put("pay_money", r.get("pay_money").trim()).put("add_time", SocialStore.now("yyyy-MM-dd HH:mm:ss")));
			return ApiServer.ok(null, "添加成功");
		});
		// activities published for the tribe (see Tribes.addActivityApply), reviewed by its managers
		api.on("getTribeActivityList", r -> {
			r.auth();
			return ApiServer.ok(new JSONArray(tribe(r).activities));
		});
		api.on("getTribeActivityApplyList", r -> ApiServer.ok(new JSONArray(page(r, managed(r).activityApplies, 100))));
		api.on("acceptActivityApply", r -> {
			User u = r.auth();
			synchronized (tribes) {
				for (Tribe t : tribes.byId.values())
					for (JSONObject a2 : t.activityApplies)
						if (a2.optString("activity_id").equals(r.get("activity_id"))) {
							if (t.identity(u.cust_id) < MANAGER)
								throw new Fail(2002, "没有权限");
							t.activityApplies.remove(a2);
							t.activities.add(0, a2);
							return ApiServer.ok(null, "审核通过");
						}
			}
			throw new Fail(2002, "该活动申请不存在");
		});
		// notices
		api.on("getTribeNoticeList", r -> {
			Tribe t = tribe(r);
			if (t.identity(r.auth().cust_id) == NONE)
				throw new Fail(2002, "只有部落成员可以查看通知");
			return ApiServer.ok(new JSONArray(page(r, t.notices, 100)));
		});
		api.on("addTribeNotice", r -> {
			User u = r.auth();
			Tribe t = managed(r);
			if (empty(r.get("notice_title")) || empty(r.get("content")))
				throw new Fail(2002, "请输入标题和内容");
			String id = String.valueOf(tribes.nextNo++);
			t.notices.add(0, new JSONObject().put("notice_id", id).put("tribe_id", t.id).put("chat_id", t.chat_id).put("activity_id", 0).put("notice_title", r.get("notice_title"))
					.put("notice_info", r.get("content")).put("content", r.get("content")).put("cust_name", u.name()).put("notice_time", r.get("notice_time", SocialStore.now("yyyy-M-d"))));
			return ApiServer.ok(id, "添加成功");
		});
		api.on("eliteall.chat", "getNoticeDetail", r -> {
			User u = r.auth();
			SocialStore.Movement m = store.social.byChat(Long.parseLong(r.get("chat_id", "-1").trim()));
			if (m != null) { // a movement's notice, for its members
				if (!m.members.contains(u.cust_id))
					throw new Fail(2002, "只有活动成员可以查看通知");
				synchronized (store.social) {
					for (Map<String, String> n : m.notices)
						if (n.get("notice_id").equals(r.get("notice_id")))
							return ApiServer.ok(new JSONObject(n));
				}
				throw new Fail(2002, "通知不存在");
			}
			Tribe t = byChat(r);
			if (t.identity(u.cust_id) == NONE)
				throw new Fail(2002, "只有部落成员可以查看通知");
			for (JSONObject n : t.notices)
				if (n.getString("notice_id").equals(r.get("notice_id")))
					return ApiServer.ok(n);
			throw new Fail(2002, "通知不存在");
		});
	}

	/** the tribes of cust_id with at least identity min (all when cust_id is null), or near (lat, lng) by distance */
	Object list(Req r, String cust_id, int min, final double[] near) throws Exception {
		List<Tribe> ts = new ArrayList<Tribe>();
		synchronized (tribes) {
			for (Tribe t : tribes.byId.values())
				if ((cust_id == null || t.identity(cust_id) >= min) && (near == null || !Double.isNaN(t.lat)))
					ts.add(t);
		}
		if (near != null)
			ts.sort((a, b) -> Long.compare(distance(a, near), distance(b, near)));
		JSONArray a2 = new JSONArray();
		for (Tribe t : page(r, ts, 12)) {
			JSONObject info = new JSONObject().put("tribe_id", t.id).put("tribe_name", t.info.get("tribe_name")).put("introduce", t.info.get("introduce")).put("chat_id", t.chat_id);
			if (near != null)
				info.put("distance", String.valueOf(distance(t, near)));
			a2.put(new JSONObject().put("logo_url", t.logo_url).put("tribe_info", info).put("chat_index", chatIndex(t)));
		}
		return ApiServer.ok(a2);
	}

	/** metres between the tribe and (lat, lng) */
	static long distance(Tribe t, double[] p) {
		return Math.round(ProfileApi.distance(new double[] {t.lat, t.lng}, p));
	}

	JSONObject chatIndex(Tribe t) throws Exception {
		return new JSONObject().put("chat_id", String.valueOf(t.chat_id)).put("cust_total_count", t.members.size()).put("max_cust_count", t.max_cust_count);
	}

	Object detail(String me, Tribe t) throws Exception {
		JSONObject info = new JSONObject(t.info).put("tribe_id", t.id).put("cust_id", t.creator).put("chat_id", String.valueOf(t.chat_id))
				.put("tribe_renshu", t.members.size()).put("add_time", t.add_time).put("last_change_time", t.add_time);
		JSONArray members = new JSONArray(), audience = new JSONArray();
		for (String c : t.members.keySet()) {
			JSONObject o = api.person(c);
			if (t.ranks.containsKey(c))
				o.put("rank", new JSONObject().put("rank_title", t.ranks.get(c)));
			members.put(o);
		}
		for (String c : t.audience)
			audience.put(api.person(c));
		return ApiServer.ok(new JSONObject().put("join_identity", t.identity(me)).put("hasjoin", t.members.containsKey(me))
				.put("avatar_QRCode", api.base() + "/files/tribe_qr_" + t.id + ".png").put("logo_url", t.logo_url).put("tribe_info", info).put("chat_index", chatIndex(t))
				.put("photos", photos(t)).put("members", members).put("activities", new JSONArray(t.activities)).put("audience", audience));
	}

	void join(Tribe t, String c) throws Fail {
		if (t.members.size() >= t.max_cust_count)
			throw new Fail(2002, "部落人数已满");
		if (!t.members.containsKey(c))
			t.members.put(c, SocialStore.now("yyyy-MM-dd"));
		t.audience.remove(c);
	}

	Tribe tribe(Req r) throws Fail {
		Tribe t = tribes.byId.get(r.getInt("tribe_id", -1));
		if (t == null)
			throw new Fail(2002, "部落不存在");
		return t;
	}

	Tribe byChat(Req r) throws Fail {
		Tribe t = tribes.byChat(Long.parseLong(r.get("chat_id", "-1").trim()));
		if (t == null)
			throw new Fail(2002, "部落不存在");
		return t;
	}

	/** the tribe, when the caller is its creator or one of its staff */
	Tribe managed(Req r) throws Fail {
		Tribe t = tribe(r);
		if (t.identity(r.auth().cust_id) < MANAGER)
			throw new Fail(2002, "没有权限");
		return t;
	}

	Tribe created(Req r) throws Fail {
		Tribe t = tribe(r);
		if (t.identity(r.auth().cust_id) < CREATOR)
			throw new Fail(2002, "只有部落创建者可以设置工作人员");
		return t;
	}

	JSONObject election(String id) throws Fail {
		for (Tribe t : tribes.byId.values())
			for (JSONObject e : t.elections)
				if (e.optString("election_id").equals(id))
					return e;
		throw new Fail(2002, "选举不存在");
	}

	/** page (from 1) of page_size items; all when the request names no page */
	static <T> List<T> page(Req r, List<T> all, int dfltSize) {
		int p = r.getInt("page", 0);
		return p < 1 ? all : ApiServer.page(all, p, r.getInt("page_size", dfltSize));
	}

	static JSONArray rows(List<String> values, String key) throws Exception {
		JSONArray a = new JSONArray();
		for (String v : values)
			a.put(new JSONObject().put(key, v));
		return a;
	}

	static List<String> ids(String s) {
		List<String> l = new ArrayList<String>();
		for (String x : (s == null ? "" : s).split(","))
			if (!x.trim().isEmpty())
				l.add(x.trim());
		return l;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
