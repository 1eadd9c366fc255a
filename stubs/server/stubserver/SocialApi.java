// Stand-in for the app server's movement calls (eliteall.activity: lists, detail, cover, publish, edit, apply/accept,
// members, notices; the album calls are the feed area's) and red envelope and wallet calls (eliteall.customer), over Store.social.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Req;
import stubserver.SocialStore.Envelope;
import stubserver.SocialStore.Movement;
import stubserver.Store.User;

public class SocialApi {
	static final int PAGE = 10;
	static final String[] FIELDS = {"title", "registration_end", "activity_start", "activity_end", "activity_money", "all_join", "content", "activity_address"};
	final ApiServer api;
	final Store store;
	final SocialStore s;

	public SocialApi(ApiServer a, Store st) {
		api = a;
		store = st;
		s = st.social;
		String A = "eliteall.activity";
		api.on(A, "getAllActivityList", r -> list(r, 3));
		api.on(A, "getCreateActivityList", r -> list(r, 1));
		api.on(A, "getJoinActivityList", r -> list(r, 2));
		api.on(A, "getActivityDetail", r -> {
			User me = r.auth();
			Movement m = movement(r);
			JSONObject d = new JSONObject().put("activity_info", info(m)).put("chat_index", new JSONObject().put("chat_id", m.chat_id).put("name", m.info.get("title")))
					.put("pic_url_b", m.cover_url).put("pic_url_o", m.cover_url).put("pic_url_s", m.cover_url);
			int identity = identity(m, me.cust_id);
			if (identity > 0)
				d.put("join_identity", identity);
			if (tribe(m.tribe_id) != null)
				d.put("belong_tribe", new JSONObject().put("tribe_id", m.tribe_id).put("tribe_name", tribe(m.tribe_id).info.get("tribe_name")));
			return ApiServer.ok(d);
		});
		api.on(A, "addActivityCover", r -> {
			r.auth();
			ApiServer.Upload f = r.file(4002, "请上传活动封面");
			String id;
			synchronized (s) {
				id = String.valueOf(s.nextCover++);
				s.covers.put(id, api.saveFile("jpg", f.data));
			}
			return ApiServer.ok(new JSONObject().put("cover_id", id));
		});
		api.on(A, "addActivity", r -> {
			User me = r.auth();
			for (String k : FIELDS)
				if (r.get(k, "").trim().isEmpty())
					throw new Fail(4002, "所有信息不能为空");
			String cover = s.covers.get(r.get("cover_id"));
			if (cover == null)
				throw new Fail(4002, "请上传活动封面");
			checkDates(r.get("registration_end"), r.get("activity_start"), r.get("activity_end"));
			count(r.get("all_join"));
			Movement m = new Movement();
			for (String k : FIELDS)
				m.info.put(k, r.get(k).trim());
			m.info.put("visible_type_id", r.get("visible_type_id", "1"));
			m.info.put("latitude", r.get("latitude", ""));
			m.info.put("longitude", r.get("longitude", ""));
			m.info.put("last_change_time", SocialStore.now("yyyy-MM-dd HH:mm:ss"));
			// visible_type_id 1 is public; otherwise the movement belongs to the tribe sent as tribe_id
			if (!"1".equals(m.info.get("visible_type_id")))
				m.tribe_id = r.getInt("tribe_id", 0);
			m.creator = me.cust_id;
			m.cover_url = cover;
			m.add_time = SocialStore.now("yyyy-MM-dd HH:mm:ss");
			m.members.add(me.cust_id);
			synchronized (s) {
				m.id = s.nextMovement++;
				m.chat_id = s.nextChat++;
				s.movements.put(m.id, m);
			}
			if (tribe(m.tribe_id) != null) { // for the tribe's review
				JSONObject flat = new JSONObject().put("activity_id", m.id).put("chat_id", m.chat_id).put("pic_url_o", m.cover_url).put("pic_url_b", m.cover_url);
				for (String k : new String[] {"title", "registration_end", "activity_start", "activity_end"})
					flat.put(k, m.info.get(k));
				store.tribes.addActivityApply(m.tribe_id, flat);
			}
			return ApiServer.ok(new JSONObject().put("activity_id", String.valueOf(m.id)), "发布成功");
		});
		api.on(A, "saveActivityInfoByField", r -> {
			User me = r.auth();
			Movement m = movement(r);
			String field = r.get("field", ""), value = r.get("value", "").trim();
			if (!m.creator.equals(me.cust_id))
				throw new Fail(4003, "只有发起人可以修改活动");
			if (!java.util.Arrays.asList(FIELDS).contains(field))
				throw new Fail(4002, "不能修改该项");
			if (value.isEmpty())
				throw new Fail(4002, "内容不能为空");
			Map<String, String> next = new LinkedHashMap<String, String>(m.info);
			next.put(field, value);
			checkDates(next.get("registration_end"), next.get("activity_start"), next.get("activity_end"));
			if (field.equals("all_join") && count(value) < m.members.size() - 1)
				throw new Fail(4002, "活动人数不能少于已参加人数");
			synchronized (s) {
				m.info.put(field, value);
				m.info.put("last_change_time", SocialStore.now("yyyy-MM-dd HH:mm:ss"));
			}
			return ApiServer.ok(null, "修改成功");
		});
		api.on(A, "applyJoin", r -> {
			User me = r.auth();
			Movement m = movement(r);
			if (m.members.contains(me.cust_id))
				throw new Fail(4005, "你已是活动成员");
			if (m.applicants.containsKey(me.cust_id))
				throw new Fail(4005, "已申请，请等待审核");
			if (SocialStore.now("yyyy-MM-dd").compareTo(m.info.get("registration_end")) > 0)
				throw new Fail(4006, "报名已截止");
			full(m);
			synchronized (s) {
				m.applicants.put(me.cust_id, SocialStore.now("yyyy-MM-dd HH:mm:ss"));
			}
			return ApiServer.ok(null, "申请成功");
		});
		api.on(A, "getActivityApply", r -> {
			Movement m = owned(r);
			JSONArray out = new JSONArray();
			synchronized (s) {
				for (Map.Entry<String, String> e : m.applicants.entrySet())
					out.put(api.person(e.getKey()).put("creation_date", e.getValue()));
			}
			return ApiServer.ok(out);
		});
		api.on(A, "acceptJoin", r -> {
			Movement m = owned(r);
			String who = r.get("to_cust_id", "");
			if (!m.applicants.containsKey(who))
				throw new Fail(4006, "该用户没有申请");
			full(m);
			synchronized (s) {
				m.applicants.remove(who);
				m.members.add(who);
			}
			return ApiServer.ok(null, "成功");
		});
		api.on(A, "getActivityMemberList", r -> {
			r.auth();
			Movement m = movement(r);
			List<Object> out = new ArrayList<Object>();
			for (String c : new ArrayList<String>(m.members))
				out.add(new JSONObject().put("cust_id", Long.parseLong(c)).put("cust_name", store.user(c).name()));
			return ApiServer.ok(ApiServer.page(out, r.getInt("page", 1), r.getInt("page_size", 100)));
		});
		api.on(A, "getActivityNoticeList", r -> {
			r.auth();
			Movement m = movement(r);
			JSONArray out = new JSONArray();
			synchronized (s) {
				for (int i = m.notices.size() - 1; i >= 0; i--)
					out.put(new JSONObject(m.notices.get(i)));
			}
			return ApiServer.ok(out);
		});
		api.on(A, "addActivityNotice", r -> {
			User me = r.auth();
			Movement m = member(r, me);
			String title = r.get("notice_title", "").trim(), content = r.get("content", "").trim();
			if (title.isEmpty() || content.isEmpty())
				throw new Fail(4002, "标题和内容不能为空");
			Map<String, String> n = new LinkedHashMap<String, String>();
			synchronized (s) {
				n.put("notice_id", String.valueOf(s.nextItem++));
				n.put("activity_id", String.valueOf(m.id));
				n.put("notice_title", title);
				n.put("notice_info", content);
				n.put("notice_time", r.get("notice_time", SocialStore.now("yyyy-M-d")));
				n.put("cust_id", me.cust_id);
				n.put("cust_name", me.name());
				m.notices.add(n);
			}
			return ApiServer.ok(n.get("notice_id"), "发布成功");
		});
		String C = "eliteall.customer";
		api.on(C, "myWallet", r -> {
			User me = r.auth();
			return ApiServer.ok(new JSONObject().put("cust_id", Long.parseLong(me.cust_id)).put("account_id", Long.parseLong(me.cust_id))
					.put("balance", SocialStore.yuan(s.balance(me.cust_id))).put("bind_wxpay", "0").put("bind_alipay", "0"));
		});
		api.on(C, "createRedEnvelop", r -> {
			User me = r.auth();
			if (!r.get("chat_id", "").matches("\\d+"))
				throw new Fail(4002, "请在聊天中发红包");
			int type = r.getInt("red_envelop_type", 0), count = r.getInt("count", 0);
			if (type != 1 && type != 2)
				throw new Fail(4002, "红包类型有误");
			if (count < 1 || count > 100)
				throw new Fail(4002, "红包个数为1到100个");
			long money;
			try {
				money = Math.round(Double.parseDouble(r.get("money", "")) * 100);
			} catch (NumberFormatException e) {
				throw new Fail(4002, "请输入金额");
			}
			// a normal envelope's amount is each share (it costs count times that), a lucky one's is the total, split at random
			long total = type == 1 ? money * count : money;
			if (total < count)
				throw new Fail(4002, "单个红包金额不能少于0.01元");
			if (!"0".equals(r.get("pay_type")))
				throw new Fail(4010, "未支付");
			Envelope e = new Envelope();
			e.type = type;
			e.count = count;
			e.total = total;
			e.creator = me.cust_id;
			e.chat_id = r.get("chat_id");
			e.decription = r.get("decription", "");
			e.createtime = SocialStore.now("yyyy-MM-dd HH:mm:ss");
			e.shares.addAll(split(type, total, count));
			synchronized (s) {
				if (s.balance(me.cust_id) < total)
					throw new Fail(4008, "余额不足，请先充值");
				e.id = s.nextEnvelope++;
				s.envelopes.put(e.id, e);
				s.pay(me.cust_id, -total, e);
			}
			return ApiServer.ok(String.valueOf(e.id), "发送成功");
		});
		api.on(C, "receiveRedEnvelop", r -> {
			User me = r.auth();
			Envelope e = s.envelopes.get(r.getInt("red_envelop_id", 0));
			if (e == null)
				throw new Fail(4006, "红包不存在");
			Map<String, Object> mine;
			boolean had;
			synchronized (s) {
				mine = claim(e, me.cust_id);
				had = mine != null || e.creator.equals(me.cust_id);
				if (mine == null && !had && !e.shares.isEmpty()) {
					mine = new LinkedHashMap<String, Object>();
					mine.put("red_envelop_record_id", s.nextItem++);
					mine.put("cust_id", me.cust_id);
					mine.put("money", e.shares.remove(0));
					mine.put("create_time", SocialStore.now("yyyy-MM-dd HH:mm:ss"));
					e.claims.add(mine);
					s.pay(me.cust_id, (Long) mine.get("money"), e);
				}
			}
			JSONObject d = new JSONObject().put("has_receive", had).put("red_envelop", envelope(e));
			if (mine != null)
				d.put("your_record", record(e, mine));
			JSONArray list = new JSONArray();
			for (Map<String, Object> c : new ArrayList<Map<String, Object>>(e.claims))
				list.put(record(e, c).put("red_envelop_id", e.id).put("cust_id", c.get("cust_id")).put("cust_name", store.user((String) c.get("cust_id")).name()));
			return ApiServer.ok(d.put("red_envelop_records", list));
		});
		api.on(C, "getReceiveRedEnvelop", r -> history(r, true));
		api.on(C, "getSendRedEnvelop", r -> history(r, false));
		api.on(C, "getCustomerPaymentRecord", r -> {
			User me = r.auth();
			List<Object> out = new ArrayList<Object>();
			synchronized (s) {
				for (int i = s.records.size() - 1; i >= 0; i--) {
					Map<String, Object> rec = s.records.get(i);
					if (me.cust_id.equals(rec.get("cust_id"))) {
						long cents = (Long) rec.get("money");
						out.add(row((Envelope) rec.get("envelope"), (cents > 0 ? "+" : "") + SocialStore.yuan(cents), (String) rec.get("datetime")));
					}
				}
			}
			return ApiServer.ok(ApiServer.page(out, r.getInt("page", 1), r.getInt("page_size", 12)));
		});
	}

	/** 1 created, 2 joined (not created), 3 all the user may see: public ones, their own and their tribes' */
	Object list(Req r, int which) throws Exception {
		User me = r.auth();
		List<Object> out = new ArrayList<Object>();
		List<Movement> all;
		synchronized (s) {
			all = new ArrayList<Movement>(s.movements.values());
		}
		Collections.reverse(all);
		for (Movement m : all) {
			boolean mine = m.creator.equals(me.cust_id), joined = !mine && m.members.contains(me.cust_id);
			if (which == 1 ? mine : which == 2 ? joined : (mine || joined || m.tribe_id == 0 || (tribe(m.tribe_id) != null && tribe(m.tribe_id).members.containsKey(me.cust_id))))
				out.add(new JSONObject().put("activity_info", new JSONObject().put("activity_id", m.id).put("title", m.info.get("title"))
						.put("activity_start", m.info.get("activity_start"))).put("chat_index", new JSONObject().put("chat_id", String.valueOf(m.chat_id)))
						.put("pic_url_b", m.cover_url).put("pic_url_o", m.cover_url));
		}
		return ApiServer.ok(ApiServer.page(out, r.getInt("page", 1), PAGE));
	}

	JSONObject info(Movement m) throws Exception {
		JSONObject o = new JSONObject().put("activity_id", m.id).put("chat_id", String.valueOf(m.chat_id)).put("is_check", 1).put("cust_id", m.creator);
		synchronized (s) {
			for (Map.Entry<String, String> e : m.info.entrySet())
				o.put(e.getKey(), e.getValue());
			o.put("join_number", String.valueOf(m.members.size() - 1));
		}
		return o.put("add_time", m.add_time).put("check_time", m.add_time);
	}

	/** 3 creator, 2 member, 0 otherwise (applicants included) */
	static int identity(Movement m, String cust_id) {
		return m.creator.equals(cust_id) ? 3 : m.members.contains(cust_id) ? 2 : 0;
	}

	/** the tribe a tribe movement belongs to, null for a public one (or an unknown tribe) */
	TribeApi.Tribe tribe(int tribe_id) {
		return store.tribes.byId.get(tribe_id);
	}

	Movement movement(Req r) throws Fail {
		Movement m = s.movements.get(r.getInt("activity_id", 0));
		if (m == null)
			throw new Fail(4006, "活动不存在");
		return m;
	}

	Movement owned(Req r) throws Fail {
		User me = r.auth();
		Movement m = movement(r);
		if (!m.creator.equals(me.cust_id))
			throw new Fail(4003, "只有发起人可以审核");
		return m;
	}

	Movement member(Req r, User me) throws Fail {
		Movement m = movement(r);
		if (!m.members.contains(me.cust_id))
			throw new Fail(4003, "只有活动成员可以发布");
		return m;
	}

	static void full(Movement m) throws Fail {
		if (m.members.size() - 1 >= Integer.parseInt(m.info.get("all_join")))
			throw new Fail(4007, "活动人数已满");
	}

	static int count(String v) throws Fail {
		try {
			int n = Integer.parseInt(v.trim());
			if (n > 0)
				return n;
		} catch (NumberFormatException e) {
		}
		throw new Fail(4002, "活动人数有误");
	}

	static void checkDates(String reg, String start, String end) throws Fail {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			f.parse(reg);
			f.parse(start);
			f.parse(end);
		} catch (ParseException e) {
			throw new Fail(4002, "日期格式有误");
		}
		if (end.compareTo(start) < 0)
			throw new Fail(4002, "结束时间不能早于开始时间");
		if (reg.compareTo(end) > 0)
			throw new Fail(4002, "报名截止不能晚于结束时间");
	}

	/** count shares of total cents, each at least one cent: equal for type 1 (the odd cents to the first shares), else random */
	List<Long> split(int type, long total, int count) {
		List<Long> out = new ArrayList<Long>();
		long left = total;
		for (int i = count; i > 0; i--) {
			long share = type == 1 ? total / count + (count - i < total % count ? 1 : 0) : i == 1 ? left : 1 + (long) (store.random.nextDouble() * (left - i) * 2 / i);
			share = Math.min(share, left - (i - 1));
			out.add(share);
			left -= share;
		}
		return out;
	}

	static Map<String, Object> claim(Envelope e, String cust_id) {
		for (Map<String, Object> c : e.claims)
			if (cust_id.equals(c.get("cust_id")))
				return c;
		return null;
	}

	/** 1 for the largest share of a lucky envelope once all are opened, else 2 */
	static int best(Envelope e, Map<String, Object> c) {
		if (e.type != 2 || !e.shares.isEmpty())
			return 2;
		for (Map<String, Object> o : e.claims)
			if ((Long) o.get("money") > (Long) c.get("money") || (o.get("money").equals(c.get("money")) && e.claims.indexOf(o) < e.claims.indexOf(c)))
				return 2;
		return 1;
	}

	JSONObject record(Envelope e, Map<String, Object> c) throws Exception {
		return new JSONObject().put("red_envelop_record_id", c.get("red_envelop_record_id")).put("isbest", best(e, c)).put("create_time", c.get("create_time"))
				.put("money", SocialStore.yuan((Long) c.get("money")));
	}

	JSONObject envelope(Envelope e) throws Exception {
		long remain = 0;
		for (long v : e.shares)
			remain += v;
		return new JSONObject().put("red_envelop_id", e.id).put("create_cust_id", e.creator).put("create_cust_name", store.user(e.creator).name())
				.put("total", SocialStore.yuan(e.total)).put("remain", SocialStore.yuan(remain)).put("decription", e.decription).put("createtime", e.createtime)
				.put("red_envelop_type", e.type).put("remaincount", e.shares.size());
	}

	/** a history / statement row (RedEntity) */
	JSONObject row(Envelope e, String money, String datetime) throws Exception {
		return new JSONObject().put("count", e.count).put("remaincount", e.shares.size()).put("create_cust_id", e.creator)
				.put("create_cust_name", store.user(e.creator).name()).put("datetime", datetime).put("money", money).put("red_envelop_type", e.type);
	}

	/** the year's (date=yyyy) envelopes opened by the user (received) or created by them (sent), newest first */
	Object history(Req r, boolean received) throws Exception {
		User me = r.auth();
		String year = r.get("date", SocialStore.now("yyyy"));
		long money = 0;
		int best = 0;
		JSONArray list = new JSONArray();
		synchronized (s) {
			List<Envelope> all = new ArrayList<Envelope>(s.envelopes.values());
			Collections.reverse(all);
			for (Envelope e : all) {
				Map<String, Object> c = received ? claim(e, me.cust_id) : null;
				String time = received ? (c == null ? null : (String) c.get("create_time")) : e.creator.equals(me.cust_id) ? e.createtime : null;
				if (time == null || !time.startsWith(year))
					continue;
				long m = received ? (Long) c.get("money") : e.total;
				money += m;
				if (received && best(e, c) == 1)
					best++;
				list.put(row(e, SocialStore.yuan(m), time));
			}
		}
		return ApiServer.ok(new JSONObject().put("total_money", SocialStore.yuan(money)).put("total_count", list.length()).put("total_best", best)
				.put("total_record", list));
	}
}
