/*
 * Drives the movement screens end to end under Robolectric against a stub server whose state lives
 * in store.social. The publish helper creates movements straight through the API as a given user,
 * and the tests then open list, detail, publish, power, info, manager, apply-list and share
 * screens and check both what they show and what the store holds. Users who only act through the
 * API are made with other() before the signed-in user starts any screen. Server-side steps such as
 * accepting a join happen between screen loads, so a screen is opened again to see their effect.
 */
package com.dalmerex.zongliao.activity.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.SocialTestCase;
import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import stubserver.SocialStore;
import stubserver.Store;
import stubserver.TribeApi;

/** Movements (events): browse, detail, join, info, publish, my movements, review, share (S1-S5). */
public class MovementTest extends SocialTestCase {
	/**
	 * Computed once when the class loads, in the default time zone. It fills every date in
	 * publish(), and the assertion after fields() expects the date dialogs' preset value to equal
	 * it.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/** the other user publishes a public movement through the server (cover uploaded before) */
	int publish(Store.User u, String title, int all_join) throws Exception {
		// The key is the number of covers plus 100, so each call gets a fresh one: with no covers
		// it is "100", and the next call gets "101".
		String cover = String.valueOf(store.social.covers.size() + 100);
		// Registers the cover id with a file URL on the stub API, so the cover_id passed to
		// addActivity resolves to a picture.
		store.social.covers.put(cover, servers.api.base() + "/files/none.jpg");
		// Arguments after the method name are key/value pairs. all_join is the capacity: info
		// later shows "1/10" for 10, and a movement with 1 is full after a single acceptance.
		JSONObject r = call(u, ACTIVITY, "addActivity", "title", title, "registration_end", TODAY, "activity_start", TODAY, "activity_end", TODAY,
				"activity_money", "20", "all_join", "" + all_join, "content", "intro", "join_number", "0", "activity_address", "park", "visible_type_id", "1",
				"cover_id", cover, "latitude", "", "longitude", "", "tribe_id", "1");
		// The whole response is the failure message, so an unexpected code shows the server's
		// reply; 2000 is the success code checked throughout.
		assertEquals(r.toString(), 2000, r.getInt("code"));
		return r.getJSONObject("data").getInt("activity_id");
	}

	/**
	 * Ann publishes before Bo signs in, so the list Bo opens already holds the movement; after
	 * joining, Ann's acceptance through the API makes Bo a member and unlocks the movement's chat.
	 */
	@Test
	public void browseDetailJoinAndChat() throws Exception {
		Store.User ann = other("13800000001", "Ann");
		int id = publish(ann, "爬山", 10);
		Store.User bo = signedIn("13800000002", "Bo");
		final TabMenuActivity tab = start(TabMenuActivity.class);
		click(tab, R.id.tab_movement);
		final ListView list = (ListView) tab.findViewById(R.id.movement_list);
		// The list fills asynchronously, so the row is polled for rather than read once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("爬山");
			}
		});
		clickRow(list, "爬山");
		Intent i = next(tab);
		assertEquals(MovementDetailActivity.class.getName(), i.getComponent().getClassName());
		MovementDetailActivity detail = follow(i);
		waitText(detail.getWindow().getDecorView(), "park");
		assertTrue(texts(detail.getWindow().getDecorView()).contains("20"));
		click(detail, R.id.join_btn);
		waitToast("申请成功");
		// After a successful application the button is disabled, so the same user cannot apply
		// twice from this screen.
		assertFalse(detail.findViewById(R.id.join_btn).isEnabled());
		SocialStore.Movement m = store.social.movements.get(id);
		assertTrue(m.applicants.containsKey(bo.cust_id));

		// Ann accepts; Bo's detail now offers the movement's chat
		assertEquals(2000, call(ann, ACTIVITY, "acceptJoin", "activity_id", "" + id, "to_cust_id", bo.cust_id).getInt("code"));
		// Follows the same intent again to get a new detail screen, because the first one loaded
		// before Ann accepted and would not show the chat button.
		detail = follow(i);
		final View send = detail.findViewById(R.id.sendmessge_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return send.getVisibility() == View.VISIBLE;
			}
		});
		click(detail, R.id.sendmessge_btn);
		Intent chat = nextStarted(detail, MessageListActivity.class);
		assertEquals(String.valueOf(m.chat_id), chat.getStringExtra("chat_id"));
		// Chat type "2" is the value this group chat is opened with, the same as the tribe chat in
		// the share test and the 2 passed to say() below.
		assertEquals("2", chat.getStringExtra("chatType"));
		assertEquals("爬山", chat.getStringExtra("stranger_name"));

		// the movement's chat: its members counted in the title, a message to Ann and her answer back
		connect(bo);
		final MessageListActivity talk = start(MessageListActivity.class, chat);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The title is the movement name with its member count in parentheses: Ann as
				// creator plus the accepted Bo gives "(2)".
				return text(talk, R.id.title_textview).equals("爬山(2)");
			}
		});
		type(talk, R.id.editText, "明早六点见");
		click(talk, R.id.send_btn);
		waitGroupText(ann, "明早六点见");
		// Ann answers through the server's message API, whose status must be 200, and the reply
		// has to appear in Bo's open chat list.
		assertEquals(200, say(ann, 2, "" + m.chat_id, "带上水壶"));
		waitText(talk.findViewById(R.id.listView), "带上水壶");
	}

	/** the screen's request for a result receives what the started screen returns */
	void result(android.app.Activity a, Intent started, Intent data) {
		// Delivers RESULT_OK with the given data as the answer to the started intent, so the
		// screen's onActivityResult runs without the started screen ever running.
		shadowOf(a).receiveResult(started, android.app.Activity.RESULT_OK, data);
	}

	/** a cover from the album picker */
	void cover(PublishMovementActivity pub) throws Exception {
		// Opens the picture chooser and takes one album photo; the preview only becomes visible
		// once a cover is set.
		click(pub, R.id.choose_pics_layout);
		pickFromAlbum(pub, 1);
		assertEquals(View.VISIBLE, pub.findViewById(R.id.movement_iv).getVisibility());
	}

	/** dates (today), address, intro and fee as their screens return them */
	void fields(PublishMovementActivity pub) {
		// Each date row opens an alert dialog, and the latest dialog is the one just opened, so
		// pressing its positive button accepts that row's preset date.
		for (int id : new int[] {R.id.movment_closing_date_layout, R.id.movment_start_date_layout, R.id.movment_end_date_layout}) {
			click(pub, id);
			org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			idleFor(10);
		}
		click(pub, R.id.movment_address_layout);
		// Address and intro screens answer under "newStr", while the fee screen answers under
		// "result".
		result(pub, next(pub), new Intent().putExtra("newStr", "图书馆"));
		click(pub, R.id.movment_intro_layout);
		result(pub, next(pub), new Intent().putExtra("newStr", "一起读书"));
		click(pub, R.id.movment_money_layout);
		result(pub, next(pub), new Intent().putExtra("result", "0"));
	}

	/**
	 * A submit without a cover is refused; with every field set, the movement is stored with the
	 * screen's defaults. Afterwards each field edited from the manager screen is saved on its own.
	 */
	@Test
	public void publishWithCoverThenEdit() throws Exception {
		Store.User ann = signedIn("13800000001", "Ann");
		TabMenuActivity tab = start(TabMenuActivity.class);
		click(tab, R.id.publish_movement_iv);
		PublishMovementActivity pub = open(tab, PublishMovementActivity.class);
		click(pub, R.id.submit_btn);
		waitToast("请上传活动封面");

		cover(pub);
		type(pub, R.id.movment_title_et, "读书会");
		click(pub, R.id.movment_power_layout);
		Intent powerIntent = nextStarted(pub, MovementPowerActivity.class);
		MovementPowerActivity power = follow(powerIntent);
		((View) find(power.getWindow().getDecorView(), "公开").getParent()).performClick();
		// The power screen's own result intent is handed back to the publish screen.
		result(pub, powerIntent, shadowOf(power).getResultIntent());
		fields(pub);
		click(pub, R.id.submit_btn);
		waitToast("发布成功");
		assertTrue(pub.isFinishing());
		// This test publishes only one movement, so the first value in the store is it.
		SocialStore.Movement m = store.social.movements.values().iterator().next();
		assertEquals("读书会", m.info.get("title"));
		assertEquals("图书馆", m.info.get("activity_address"));
		assertEquals(TODAY, m.info.get("activity_end"));
		// The test never sets a capacity, so "100" is what the publish screen sends when none is
		// chosen.
		assertEquals("100", m.info.get("all_join"));
		// A public movement carries tribe id 0, unlike publishForTribePostsToItsChat where it
		// carries the chosen tribe's id.
		assertEquals(0, m.tribe_id);
		// The stored file name is the cover URL's last path segment; a non-empty file there proves
		// the picked cover was uploaded.
		assertTrue(store.files.get(m.cover_url.substring(m.cover_url.lastIndexOf('/') + 1)).length > 0);

		// edit from my movements: each changed field is saved at once
		Intent edit = new Intent(tab, PublishMovementActivity.class).putExtra("movement_id", "" + m.id);
		MovementManagerActivity manager = start(MovementManagerActivity.class, new Intent(tab, MovementManagerActivity.class).putExtra("movement_id", "" + m.id));
		click(manager, R.id.update_movement_layout);
		edit = nextStarted(manager, PublishMovementActivity.class);
		PublishMovementActivity ed = follow(edit);
		waitText(ed.getWindow().getDecorView(), "图书馆");
		// In edit mode there is no submit button, so each result returned from a field screen must
		// save by itself.
		assertEquals(View.GONE, ed.findViewById(R.id.submit_btn).getVisibility());
		click(ed, R.id.movment_address_layout);
		result(ed, next(ed), new Intent().putExtra("newStr", "湖边"));
		waitToast("修改成功");
		assertEquals("湖边", m.info.get("activity_address"));
		waitText(ed.getWindow().getDecorView(), "湖边");
		// a value with & and spaces is saved whole
		click(ed, R.id.movment_address_layout);
		// The value has a space and an ampersand, and the store must hold it unchanged.
		result(ed, next(ed), new Intent().putExtra("newStr", "东门 & 西门"));
		waitToast("修改成功");
		assertEquals("东门 & 西门", m.info.get("activity_address"));
	}

	@Test
	public void infoShowsMembersNoticesAndAlbum() throws Exception {
		Store.User ann = other("13800000001", "Ann");
		Store.User bo = signedIn("13800000002", "Bo");
		int id = publish(ann, "骑行", 10);
		call(bo, ACTIVITY, "applyJoin", "activity_id", "" + id);
		call(ann, ACTIVITY, "acceptJoin", "activity_id", "" + id, "to_cust_id", bo.cust_id);
		assertEquals(2000, call(ann, ACTIVITY, "addActivityNotice", "activity_id", "" + id, "notice_title", "集合", "content", "8am",
				"notice_time", "2026-1-1").getInt("code"));
		MovementDetailActivity detail = start(MovementDetailActivity.class, new Intent().putExtra("movement_id", "" + id));
		waitText(detail.getWindow().getDecorView(), "骑行");
		click(detail, R.id.movement_info_layout);
		MovementInfoActivity info = open(detail, MovementInfoActivity.class);
		final android.widget.GridView grid = (android.widget.GridView) info.findViewById(R.id.participants);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(grid).contains("Ann") && rows(grid).contains("Bo");
			}
		});
		String shown = texts(info.getWindow().getDecorView());
		// "1/10" is one joined member against capacity 10: Ann, the creator, shows in the grid but
		// is not counted. "公开" is what visibility type 1 shows as.
		assertTrue(shown, shown.contains("1/10") && shown.contains("公开"));
		click(info, R.id.movement_notice_layout);
		Intent notices = nextStarted(info, com.dalmerex.zongliao.activity.notices.NoticeListActivity.class);
		// The info screen hands the notice list a join identity of 2 for Bo, an accepted member.
		assertEquals(2, notices.getIntExtra("join_identity", -1));
		android.app.Activity list = follow(notices);
		final ListView noticeList = (ListView) list.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(noticeList).contains("集合");
			}
		});
		assertEquals(View.VISIBLE, list.findViewById(R.id.title_right_layout).getVisibility());
		clickRow(noticeList, "集合");
		waitText(open(list, com.dalmerex.zongliao.activity.notices.NoticeDetailActivity.class), "8am");
		click(info, R.id.movement_album_layout);
		Intent album = nextStarted(info, com.dalmerex.zongliao.activity.album.AlbumActivity.class);
		assertEquals("" + id, album.getStringExtra("parent_id"));
		// The album is opened for this movement as its parent, with type 1.
		assertEquals(1, album.getIntExtra("type", 0));
	}

	@Test
	public void myMovementsAndApplicantReview() throws Exception {
		Store.User bo = other("13800000002", "Bo");
		Store.User ann = signedIn("13800000001", "Ann");
		int id = publish(ann, "徒步", 10);
		call(bo, ACTIVITY, "applyJoin", "activity_id", "" + id);
		MyMovementActivity my = start(MyMovementActivity.class);
		// Fragment 0 of the pager is the published tab; its list lives in the fragment's view, not
		// the activity's.
		final ListView published = (ListView) ((android.support.v4.app.Fragment) fragment(my, 0)).getView().findViewById(R.id.my_movement_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(published).contains("徒步");
			}
		});
		clickRow(published, "徒步");
		MovementManagerActivity manager = open(my, MovementManagerActivity.class);
		click(manager, R.id.accept_memenber_layout);
		MovementApplyListActivity apply = open(manager, MovementApplyListActivity.class);
		final ListView applicants = (ListView) apply.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(applicants).contains("Bo");
			}
		});
		// getView for position 0 with no recycled view builds a row bound to the first applicant,
		// Bo, and its accept control is clicked directly.
		applicants.getAdapter().getView(0, null, applicants).findViewById(R.id.accept_tv).performClick();
		waitToast("成功");
		assertTrue(store.social.movements.get(id).members.contains(bo.cust_id));

		// a refresh shows the list anew (a later publish included), and load-more then adds nothing twice
		publish(ann, "露营", 10);
		final com.dalmerex.zongliao.widget.XListView.IXListViewListener pub = fragment(my, 0);
		// Refresh must reload from the first page, so a movement published after the screen opened
		// appears.
		pub.onRefresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(published).contains("露营");
			}
		});
		pub.onLoadMore();
		// A load-more past the last page reports that all items are shown.
		waitToast("已显示全部");
		// The list's header and footer rows are subtracted, leaving the data rows: exactly the two
		// movements, with no page appended twice.
		assertEquals(2, published.getAdapter().getCount() - published.getHeaderViewsCount() - published.getFooterViewsCount());

		// Bo finds it among the movements he joined
		signIn(bo);
		my = start(MyMovementActivity.class);
		click(my, R.id.my_join_tv);
		final ListView joined = (ListView) ((android.support.v4.app.Fragment) fragment(my, 1)).getView().findViewById(R.id.my_movement_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 露营 was never joined by Bo, so it must not show up in his joined tab.
				return rows(joined).contains("徒步") && !rows(joined).contains("露营");
			}
		});
		clickRow(joined, "徒步");
		assertEquals("" + id, nextStarted(my, MovementDetailActivity.class).getStringExtra("movement_id"));
	}

	/** the pager's fragment at index (MyMovementActivity keeps them in its list) */
	@SuppressWarnings("unchecked")
	<T> T fragment(MyMovementActivity my, int index) throws Exception {
		// Reads MyMovementActivity's private fragments list by reflection; the cast to T is
		// unchecked, so the caller's type, a Fragment or an IXListViewListener, must match the
		// element.
		java.lang.reflect.Field f = MyMovementActivity.class.getDeclaredField("fragments");
		f.setAccessible(true);
		return (T) ((java.util.List<?>) f.get(my)).get(index);
	}

	@Test
	public void shareToTribeChat() throws Exception {
		Store.User ann = signedIn("13800000001", "Ann");
		final int id = publish(ann, "音乐节", 10);
		TribeApi.Tribe t = tribe(ann, "乐迷部落", 30, 120);
		MovementDetailActivity detail = start(MovementDetailActivity.class, new Intent().putExtra("movement_id", "" + id));
		waitText(detail.getWindow().getDecorView(), "音乐节");
		click(detail, R.id.title_right_iv_layout);
		// The popup window is a private field, so its content view is reached through reflection
		// to click "分享".
		java.lang.reflect.Field f = MovementDetailActivity.class.getDeclaredField("myPopupWindow");
		f.setAccessible(true);
		find(((android.widget.PopupWindow) f.get(detail)).getContentView(), "分享").performClick();
		clickInDialog("分享到部落");
		Intent share = nextStarted(detail, ShareMovementChooseTribalActivity.class);
		ShareMovementChooseTribalActivity choose = follow(share);
		click(choose, R.id.title_right_layout);
		waitToast("请选择部落");
		final ListView tribes = (ListView) choose.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(tribes).contains("乐迷部落");
			}
		});
		clickRow(tribes, "乐迷部落");
		click(choose, R.id.title_right_layout);
		Intent chat = waitStarted(choose, MessageListActivity.class);
		assertEquals("" + t.chat_id, chat.getStringExtra("chat_id"));
		assertEquals("2", chat.getStringExtra("chatType"));
		assertEquals("乐迷部落", chat.getStringExtra("stranger_name"));
		com.evmetro.control.protocol.QyxMsg msg = chat.getParcelableExtra("forwardMsg");
		// The forwarded card reuses message fields: category "32", the movement id in video, title
		// in file_name, intro content in file_size and the cover URL in file_path.
		assertEquals("32", msg.category);
		assertEquals("" + id, msg.video);
		assertEquals("音乐节", msg.file_name);
		assertEquals("intro", msg.file_size);
		assertEquals(store.social.movements.get(id).cover_url, msg.file_path);

		// sent into the tribe's chat, the card reaches its other members
		Store.User bo = other("13800000002", "Bo");
		// Bo is added to the tribe only now, after the chat intent was built, so he is a member
		// when the card is sent.
		call(ann, "eliteall.tribe", "addTribeCusts", "tribe_id", "" + t.id, "receive_cust_id", bo.cust_id);
		connect(ann);
		start(MessageListActivity.class, chat);
		// Opening the chat with a forward message asks for confirmation, and "确定" sends the card.
		clickInDialog("确定");
		waitGroupText(bo, "音乐节");
	}

	@Test
	public void aFullMovementRefusesAJoin() throws Exception {
		Store.User ann = other("13800000001", "Ann"), cy = other("13800000003", "Cy");
		Store.User bo = signedIn("13800000002", "Bo");
		// Capacity 1, filled by Cy's acceptance before Bo opens the screen.
		final int id = publish(ann, "small", 1);
		call(cy, ACTIVITY, "applyJoin", "activity_id", "" + id);
		call(ann, ACTIVITY, "acceptJoin", "activity_id", "" + id, "to_cust_id", cy.cust_id);

		// full: Bo's join is refused and the button stays
		MovementDetailActivity detail = start(MovementDetailActivity.class, new Intent().putExtra("movement_id", "" + id));
		waitText(detail.getWindow().getDecorView(), "small");
		click(detail, R.id.join_btn);
		final View loading = detail.findViewById(R.id.loading);
		// The loading view going back to GONE marks the join request's end, since a refused
		// request shows no success toast to wait for.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		});
		// The button stays enabled and Bo is not recorded as an applicant, so the refusal left no
		// state behind.
		assertTrue(detail.findViewById(R.id.join_btn).isEnabled());
		assertFalse(store.social.movements.get(id).applicants.containsKey(bo.cust_id));
	}

	@Test
	public void publishForTribePostsToItsChat() throws Exception {
		Store.User ann = signedIn("13800000001", "Ann");
		TribeApi.Tribe t = tribe(ann, "乐迷部落", 30, 120);
		PublishMovementActivity pub = start(PublishMovementActivity.class);
		cover(pub);
		type(pub, R.id.movment_title_et, "合唱");
		click(pub, R.id.movment_power_layout);
		Intent powerIntent = nextStarted(pub, MovementPowerActivity.class);
		MovementPowerActivity power = follow(powerIntent);
		final ListView tribes = (ListView) power.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(tribes).contains("乐迷部落");
			}
		});
		clickRow(tribes, "乐迷部落");
		result(pub, powerIntent, shadowOf(power).getResultIntent());
		fields(pub);
		click(pub, R.id.submit_btn);
		waitToast("发布成功");
		SocialStore.Movement m = store.social.movements.values().iterator().next();
		assertEquals(t.id, m.tribe_id);
		// The first entry of the tribe's activity applications is this movement.
		assertEquals(m.id, t.activityApplies.get(0).getInt("activity_id")); // for the tribe's review
		assertEquals("乐迷部落", call(ann, ACTIVITY, "getActivityDetail", "activity_id", "" + m.id).getJSONObject("data")
				.getJSONObject("belong_tribe").getString("tribe_name"));
		// the tribe's chat gets the movement as a category 34 message
		com.evmetro.control.protocol.QyxMsg posted = null;
		// Reads messages of the tribe's chat from the app's local message store and keeps the last
		// one of category "34". If none matches, posted stays null and the next assertion throws.
		for (com.dalmerex.zongliao.view.entity.EliteMsgView v : new com.dalmerex.zongliao.database.TalkMsgManager().queryMsg(10, 0, 0L, 0L, t.chat_id).getList())
			if (v.msg != null && "34".equals(v.msg.category))
				posted = v.msg;
		// Unlike the shared card, this message carries the movement id in file_path.
		assertEquals("" + m.id, posted.file_path);
		assertEquals("合唱", posted.file_name);
		// a tribe's movement is listed for its members only
		Store.User bo = other("13800000002", "Bo"), cy = other("13800000003", "Cy");
		call(ann, "eliteall.tribe", "addTribeCusts", "tribe_id", "" + t.id, "receive_cust_id", bo.cust_id);
		// Bo, added as a member, sees the tribe's movement in the full list; Cy, not a member,
		// sees none.
		assertEquals(1, call(bo, ACTIVITY, "getAllActivityList", "page", "1").getJSONArray("data").length());
		assertEquals(0, call(cy, ACTIVITY, "getAllActivityList", "page", "1").getJSONArray("data").length());
	}
}
