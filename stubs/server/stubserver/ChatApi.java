// Stand-in for the app server's friend (eliteall.friend), chat (eliteall.chat) and other-user profile calls; friend
// requests and group changes reach the other users as the push server's system messages (chat_type 0).
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Handler;
import stubserver.ApiServer.Req;
import stubserver.ChatStore.Group;
import stubserver.ChatStore.Msg;
import stubserver.ChatStore.Notice;
import stubserver.Store.User;

public class ChatApi {
	static final int PAGE = 20;
	final ApiServer api;
	final Store store;
	final ChatStore chat;

	public ChatApi(ApiServer a, Store s) {
		api = a;
		store = s;
		chat = s.chat;
		api.on("getChatServer", new Handler() {
			public Object handle(Req r) throws Exception {
				User u = r.auth();
				return ApiServer.ok(new JSONObject().put("ip", System.getProperty("zongliao.push.ip", "127.0.0.1"))
						.put("port", chat.push == null ? 0 : chat.push.port()).put("auth", u.auth));
			}
		});
		// ---- friends ----
		api.on("getFriendList", new Handler() {
			public Object handle(Req r) throws Exception {
				JSONArray out = new JSONArray();
				for (String id : new ArrayList<String>(chat.friendsOf(r.auth().cust_id)))
					out.put(friend(store.user(id)));
				return ApiServer.ok(out);
			}
		});
		api.on("searchFriendsByPhoneNum", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				String phone = r.get("phone", "").trim();
				if (phone.isEmpty())
					throw new Fail(4002, "请输入手机号");
				List<Object> found = new ArrayList<Object>();
				for (User u : new ArrayList<User>(store.users.values()))
					if (u.phone != null && u.phone.contains(phone) && u != me)
						found.add(profile(me, u));
				return ApiServer.ok(ApiServer.page(found, r.getInt("page", 1), PAGE));
			}
		});
		api.on("getCustSimpleInfo", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth(), u = store.user(r.get("show_cust_id"));
				if (u == null)
					throw new Fail(4006, "该用户不存在");
				JSONObject d = profile(me, u);
				if (u == me)
					d.put("auth", u.auth);
				if (u.company != null)
					d.put("company", new JSONObject(u.company)).put("company_logo_b4", u.company_logo);
				return ApiServer.ok(d);
			}
		});
		// to_cust_id: a request the other user sees as system message 7
		api.on("addFriend", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth(), u = store.user(r.get("to_cust_id"));
				if (u == null || u == me)
					throw new Fail(4006, "该用户不存在");
				if (chat.isFriend(me.cust_id, u.cust_id))
					throw new Fail(4008, "你们已经是好友了");
				Notice n = chat.newNotice(me.cust_id, u.cust_id);
				chat.system(u.cust_id, sys(7, me).put("notice_id", n.id).put("content", me.name() + "请求添加你为好友").put("from_school_name", ""));
				return ApiServer.ok(null, "申请已发送");
			}
		});
		// notice_id: the request to me becomes a friendship; the requester gets system message 10 with me as "data"
		api.on("acceptFriend", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				Notice n = chat.notices.get((long) r.getInt("notice_id", 0));
				if (n == null || !me.cust_id.equals(n.to))
					throw new Fail(4006, "好友请求不存在");
				if (!"created".equals(n.status))
					throw new Fail(4008, "已处理过该请求");
				n.status = "Accepted";
				chat.befriend(n.from, n.to, true);
				chat.system(n.from, sys(10, me).put("notice_id", n.id).put("content", me.name() + "已通过你的好友请求").put("data", friend(me)));
				return ApiServer.ok(friend(store.user(n.from)), "已添加好友");
			}
		});
		api.on("deleteFriend", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				String to = r.get("to_cust_id");
				if (!chat.isFriend(me.cust_id, to))
					throw new Fail(4006, "对方不是你的好友");
				chat.befriend(me.cust_id, to, false);
				return ApiServer.ok(null, "已删除好友");
			}
		});
		// to_cust_id (a user or a group), content, spam_type_id 1..5
		api.on("reportSpam", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				String to = r.get("to_cust_id", "");
				int type = r.getInt("spam_type_id", 0);
				if (store.user(to) == null && !chat.groups.containsKey(Long.valueOf(to.matches("\\d+") ? to : "0")))
					throw new Fail(4006, "举报对象不存在");
				if (type < 1 || type > 5)
					throw new Fail(4002, "请选择举报类型");
				synchronized (chat) {
					chat.reports.add(me.cust_id + ">" + to + ":" + type + ":" + r.get("content", ""));
				}
				return ApiServer.ok(null, "举报成功");
			}
		});
		// ---- group chats ----
		api.on("createNewChat", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				List<String> ids = ids(r.get("receive_cust_id"));
				if (ids.isEmpty())
					throw new Fail(4002, "请选择好友");
				for (String id : ids)
					if (!chat.isFriend(me.cust_id, id))
						throw new Fail(4003, "只能邀请好友加入群聊");
				Group g;
				synchronized (chat) {
					g = chat.newGroup(me.cust_id);
					g.members.addAll(ids);
					g.name = defaultName(g);
				}
				for (String id : ids)
					chat.system(id, groupSys(19, g, me, me.name() + "邀请你加入了群聊").put("data", ApiServer.member(store, id)));
				return ApiServer.ok(new JSONObject().put("chat_id", g.id).put("name", g.name).put("count", g.members.size()).put("max_count", g.max)
						.put("display_type_id", 1));
			}
		});
		api.on("getChatDetail", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				long id = r.getInt("chat_id", 0);
				JSONObject d = store.social.chatDetail(store, id, me.cust_id);
				if (d == null)
					d = store.tribes.chatDetail(store, id, me.cust_id);
				if (d != null)
					return ApiServer.ok(d);
				Group g = group(r);
				return ApiServer.ok(ApiServer.groupChat(store, g.name, "", g.creator, g.members, me.cust_id, 0, 0, g.max));
			}
		});
		// the groups I am in, newest first
		api.on("getChatGroupList", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				List<Object> mine = new ArrayList<Object>();
				synchronized (chat) {
					for (Group g : chat.groups.values())
						if (g.members.contains(me.cust_id))
							mine.add(0, new JSONObject().put("chat_id", g.id).put("name", g.name).put("cust_total_count", g.members.size()).put("organization_id", 0)
									.put("creator_cust_id", Long.parseLong(g.creator)).put("max_cust_count", g.max));
				}
				return ApiServer.ok(ApiServer.page(mine, r.getInt("page", 1), PAGE));
			}
		});
		// receive_cust_id, chat_id: a member adds friends; every member gets system message 19 per new member
		api.on("addChatCusts", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				Group g = memberOf(r, me);
				List<String> ids = ids(r.get("receive_cust_id"));
				for (String id : ids)
					if (!chat.isFriend(me.cust_id, id))
						throw new Fail(4003, "只能邀请好友加入群聊");
				if (g.members.size() + ids.size() > g.max)
					throw new Fail(4009, "群成员已满");
				for (String id : ids) {
					if (g.members.contains(id))
						continue;
					synchronized (chat) {
						g.members.add(id);
					}
					for (String m : new ArrayList<String>(g.members))
						if (!m.equals(me.cust_id))
							chat.system(m, groupSys(19, g, me, me.name() + "邀请" + store.user(id).name() + "加入了群聊").put("data", ApiServer.member(store, id)));
				}
				return ApiServer.ok(null, "添加成功");
			}
		});
		// chat_id, delete_cust_id: the creator removes a member (system message 20 to all, the removed one included)
		api.on("deleteChatCust", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				Group g = memberOf(r, me);
				String id = r.get("delete_cust_id");
				if (!g.creator.equals(me.cust_id))
					throw new Fail(4003, "只有群主可以删除成员");
				if (id == null || id.equals(me.cust_id) || !g.members.contains(id))
					throw new Fail(4006, "该成员不在群里");
				left(g, store.user(id), me, store.user(id).name() + "被移出了群聊");
				return ApiServer.ok(null, "已删除");
			}
		});
		api.on("logoutChat", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				Group g = memberOf(r, me);
				if (g.creator.equals(me.cust_id))
					throw new Fail(2002, "群主不能退出群聊,请解散该群");
				left(g, me, me, me.name() + "退出了群聊");
				return ApiServer.ok(null, "已退出群聊");
			}
		});
		// the creator dissolves the group: the other members get system message 27
		api.on("deleteChat", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				Group g = memberOf(r, me);
				if (!g.creator.equals(me.cust_id))
					throw new Fail(4003, "只有群主可以解散群聊");
				synchronized (chat) {
					chat.groups.remove(g.id);
				}
				for (String m : g.members)
					if (!m.equals(me.cust_id))
						chat.system(m, groupSys(27, g, me, "群聊已被解散"));
				return ApiServer.ok(null, "群聊已解散");
			}
		});
		api.on("setChatName", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				Group g = memberOf(r, me);
				String name = r.get("name", "").trim();
				if (!g.creator.equals(me.cust_id))
					throw new Fail(4003, "只有群主可以修改群名称");
				if (name.isEmpty() || name.length() > 10)
					throw new Fail(4002, "群名称为1到10个字");
				g.name = name;
				for (String m : new ArrayList<String>(g.members))
					if (!m.equals(me.cust_id))
						chat.system(m, groupSys(21, g, me, me.name() + "修改群名为" + name));
				return ApiServer.ok(null, "修改成功");
			}
		});
		// multipart "uploadedFile": data is the JSON text of {file_url, file_size, file_name, width, height}
		api.on("eliteall.chat", "uploadFile", new Handler() {
			public Object handle(Req r) throws Exception {
				r.auth();
				ApiServer.Upload f = r.file(4002, "文件为空");
				String name = f.filename == null ? "file" : f.filename;
				String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "dat";
				BufferedImage img = null;
				try {
					img = ImageIO.read(new ByteArrayInputStream(f.data));
				} catch (Exception e) {
				}
				JSONObject d = new JSONObject().put("file_url", api.saveFile(ext, f.data)).put("file_size", (long) f.data.length).put("file_name", name)
						.put("width", img == null ? "0" : "" + img.getWidth()).put("height", img == null ? "0" : "" + img.getHeight());
				return ApiServer.ok(d.toString());
			}
		});
		// ---- messages kept while the user had no push connection ----
		api.on("getUnreadMsgList", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				JSONArray out = new JSONArray();
				synchronized (chat) {
					for (Msg m : chat.pendingFor(me.cust_id)) {
						if (out.length() == PAGE)
							break;
						out.put(new JSONObject().put("msg_id", "" + m.msg_id).put("msg_no", "" + m.msg_no).put("msg_type", "5").put("chat_type", "" + m.chat_type)
								.put("chat_id", "" + m.chat_id).put("from_cust_id", m.from).put("to_cust_id", m.to).put("msg_time", "" + m.msg_time)
								.put("content", new JSONObject(m.content)));
					}
				}
				return ApiServer.ok(out);
			}
		});
		api.on("setUnreadMsgListACK", new Handler() {
			public Object handle(Req r) throws Exception {
				User me = r.auth();
				for (String id : ids(r.get("msg_ids")))
					chat.received(me.cust_id, Long.parseLong(id));
				return ApiServer.ok(null);
			}
		});
	}

	static List<String> ids(String s) {
		List<String> l = new ArrayList<String>();
		for (String id : (s == null ? "" : s).split(","))
			if (id.trim().matches("\\d+") && !l.contains(id.trim()))
				l.add(id.trim());
		return l;
	}

	Group group(Req r) throws Fail {
		Group g = chat.groups.get((long) r.getInt("chat_id", 0));
		if (g == null)
			throw new Fail(4006, "群聊不存在");
		return g;
	}

	Group memberOf(Req r, User me) throws Fail {
		Group g = group(r);
		if (!g.members.contains(me.cust_id))
			throw new Fail(4010, "你不在该群聊中");
		return g;
	}

	String defaultName(Group g) {
		StringBuilder sb = new StringBuilder();
		for (String id : g.members)
			if (sb.length() < 10)
				sb.append(sb.length() > 0 ? "、" : "").append(store.user(id).name());
		return sb.length() > 10 ? sb.substring(0, 10) : sb.toString();
	}

	/** removes u from g; the members (and u) get system message 20 */
	void left(Group g, User u, User by, String text) throws Exception {
		List<String> to = new ArrayList<String>(g.members);
		synchronized (chat) {
			g.members.remove(u.cust_id);
		}
		for (String m : to)
			if (!m.equals(by.cust_id))
				chat.system(m, groupSys(20, g, by, text).put("data", ApiServer.member(store, u.cust_id)));
	}

	JSONObject sys(int type, User from) throws Exception {
		return new JSONObject().put("type", type).put("from_cust_id", from.cust_id).put("from_cust_name", from.name());
	}

	JSONObject groupSys(int type, Group g, User from, String text) throws Exception {
		return sys(type, from).put("chat_id", g.id).put("name", g.name).put("max_count", g.max).put("count", g.members.size()).put("content", text);
	}

	/** the friend object of getFriendList / acceptFriend / system message 10 */
	JSONObject friend(User u) throws Exception {
		return new JSONObject().put("cust_id", u.cust_id).put("display_id", u.display_id).put("cust_name", u.name()).put("cust_name_en", "")
				.put("school_name", "").put("school_id", 0).put("avatar", api.avatarUrl(4, u.cust_id, "l4")).put("organization_type_id", 0).put("start_year", 0)
				.put("class_name", "").put("company_name", u.company == null ? "" : String.valueOf(u.company.get("company_name")));
	}

	/** a user as another sees them: userJson + friend_status (2 friend, 0 not) */
	JSONObject profile(User me, User u) throws Exception {
		return api.userJson(u).put("friend_status", chat.isFriend(me.cust_id, u.cust_id) ? 2 : 0).put("avatar_l4", api.avatarUrl(4, u.cust_id, "l4"));
	}
}
