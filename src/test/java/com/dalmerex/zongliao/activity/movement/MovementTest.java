package com.dalmerex.zongliao.activity.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.SocialTestCase;
import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import stubserver.SocialStore;
import stubserver.Store;

/** Movements (events): browse, detail, join, info, publish, my movements, review, share (S1-S5). */
public class MovementTest extends SocialTestCase {
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/** the other user publishes a public movement through the server (cover uploaded before) */
	int publish(Store.User u, String title, int all_join) throws Exception {
		String cover = String.valueOf(store.social.covers.size() + 100);
		store.social.covers.put(cover, servers.api.base() + "/files/none.jpg");
		JSONObject r = call(u, "type=addActivity&method=eliteall.activity&title=" + URLEncoder.encode(title, "UTF-8") + "&registration_end=" + TODAY
				+ "&activity_start=" + TODAY + "&activity_end=" + TODAY + "&activity_money=20&all_join=" + all_join + "&content=intro&join_number=0"
				+ "&activity_address=park&visible_type_id=1&cover_id=" + cover + "&latitude=&longitude=&tribe_id=1");
		assertEquals(r.toString(), 2000, r.getInt("code"));
		return r.getJSONObject("data").getInt("activity_id");
	}

	@Test
	public void browseDetailJoinAndChat() throws Exception {
		Store.User ann = other("13800000001", "Ann");
		int id = publish(ann, "爬山", 10);
		Store.User bo = signedIn("13800000002", "Bo");
		final TabMenuActivity tab = start(TabMenuActivity.class);
		click(tab, R.id.tab_movement);
		final ListView list = (ListView) tab.findViewById(R.id.movement_list);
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
		assertFalse(detail.findViewById(R.id.join_btn).isEnabled());
		SocialStore.Movement m = store.social.movements.get(id);
		assertTrue(m.applicants.containsKey(bo.cust_id));

		// Ann accepts; Bo's detail now offers the movement's chat
		assertEquals(2000, call(ann, "type=acceptJoin&method=eliteall.activity&activity_id=" + id + "&to_cust_id=" + bo.cust_id).getInt("code"));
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
		assertEquals("2", chat.getStringExtra("chatType"));
		assertEquals("爬山", chat.getStringExtra("stranger_name"));
	}
}
