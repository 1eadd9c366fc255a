/*
 * Adds favourites by calling the private collect methods of the chat bubble adapter and of the
 * movement detail screen through reflection, then checks them in the favourites list. The list
 * must hold them newest first: movement, image, text. The test opens each kind to its screen and
 * deletes one by long-click. The stub store's favorites list is checked both for the count of adds
 * and for what remains after the delete.
 */
package com.dalmerex.zongliao.activity.mycollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalmerex.zongliao.CoreTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.movement.MovementDetailActivity;
import com.dalmerex.zongliao.adapter.MessageAdapter;
import com.dalmerex.zongliao.entities.Movement;
import com.dalmerex.zongliao.views.PictureShowActivity;
import com.evmetro.control.protocol.QyxMsg;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Store;

/**
 * P8: favourites kept from a chat message (text, image) and from a movement, listed, opened and deleted. The adding
 * is done by the chat bubble's and the movement screen's own collect methods (their screens belong to other areas).
 */
public class FavouritesTest extends CoreTestCase {

	@Test
	public void keptListedOpenedAndDeleted() throws Exception {
		Store.User u = signedIn("13800000001", "张三");
		Store.User friend = store.addUser("13800000002", "123456", "李四");
		// A bare, fully set up Activity only hosts the adapter and its views; no chat screen is
		// needed.
		android.app.Activity chat = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		MessageAdapter bubbles = new MessageAdapter(chat, new ArrayList(), new ListView(chat), 0, new EditText(chat));
		Method fromChat = MessageAdapter.class.getDeclaredMethod("collect", QyxMsg.class);
		fromChat.setAccessible(true);
		fromChat.invoke(bubbles, msg(41, "1", "今晚开会", friend));
		waitToast("收藏成功");
		// Collecting the same message again is answered with "已收藏" and adds nothing, which the
		// wait for exactly two favourites then confirms.
		fromChat.invoke(bubbles, msg(41, "1", "今晚开会", friend));
		waitToast("已收藏");
		// The image message's content is the small-picture URL; the detail later opens the same
		// path ending in o.jpg instead of s.jpg.
		String pic = servers.api.base() + "/files/x/s.jpg";
		fromChat.invoke(bubbles, msg(42, "2", pic, friend));
		waitFor(new Callable<Boolean>() { // kept before the movement, which is then the newest
			public Boolean call() {
				return store.favorites.size() == 2;
			}
		});
		// Built but not set up, so no lifecycle runs; the movement field is injected directly
		// because collect reads it.
		MovementDetailActivity detail = Robolectric.buildActivity(MovementDetailActivity.class).get();
		Movement m = new Movement();
		m.activity_id = 7;
		m.title = "周末徒步";
		m.content = "香山";
		m.pic_url_o = servers.api.base() + "/files/m.jpg";
		Field f = MovementDetailActivity.class.getDeclaredField("movement");
		f.setAccessible(true);
		f.set(detail, m);
		Method fromMovement = MovementDetailActivity.class.getDeclaredMethod("collect");
		fromMovement.setAccessible(true);
		fromMovement.invoke(detail);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store.favorites.size() == 3;
			}
		});

		final MyCollectListActivity list = start(MyCollectListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 3;
			}
		});
		String shown = texts(rows);
		// Rows are read as one "|"-joined text, and the movement, collected last, must come first.
		assertTrue(shown, shown.startsWith("周末徒步|"));
		assertTrue(shown, shown.contains("|香山|") && shown.contains("李四|") && shown.contains("今晚开会"));

		// Row positions follow that order: 0 is the movement, 1 the image, 2 the text message.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("7", nextStarted(list, MovementDetailActivity.class).getStringExtra("movement_id"));
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		CollectContentDetailActivity text = open(list, CollectContentDetailActivity.class);
		assertEquals("今晚开会", text(text, R.id.content));
		assertEquals("李四", text(text, R.id.from_cust_name));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		CollectContentDetailActivity image = open(list, CollectContentDetailActivity.class);
		click(image, R.id.collect_image);
		Intent big = nextStarted(image, PictureShowActivity.class);
		assertEquals(servers.api.base() + "/files/x/o.jpg", big.getStringExtra("content"));

		// Long-clicking row 2 and confirming deletes the text favourite; the two left must both
		// belong to the signed-in user.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(2), 2, 2);
		clickInDialog("确定");
		waitToast("删除成功");
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(2, store.favorites.size());
		for (java.util.Map<String, Object> fav : store.favorites)
			assertTrue(fav.get("cust_id").equals(u.cust_id) && !"今晚开会".equals(fav.get("content")));
	}

	/**
	 * Builds a chat message from a user: the sender id is parsed from cust_id, so it must be
	 * numeric. The test uses category "1" with text and "2" with an image URL.
	 */
	private static QyxMsg msg(long id, String category, String content, Store.User from) {
		QyxMsg q = new QyxMsg();
		q._id = id;
		q.category = category;
		q.content = content;
		q.from_cust_id = Long.parseLong(from.cust_id);
		q.from_cust_name = from.name();
		return q;
	}
}
