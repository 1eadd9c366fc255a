/*
 * Exercises the friends' feed against the stub FeedStore in three tests: posting text with
 * pictures, a friend's praise and reply followed by the author's answer, deletion and background
 * change, and the rules on visibility and empty input. Feed entries are often put straight into
 * the store with dynamic(). The helpers find a feed row by the adapter position kept in its Holder
 * tag, wait for it to show content, open its reply popup and pull out a reply's clickable span.
 * The user is switched with signIn followed by a new DynamicActivity, because each screen loads
 * the feed for whoever is signed in at that moment.
 */
package com.dalmerex.zongliao.activity.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmerex.zongliao.AppTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.views.PictureShowActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.FeedStore;
import stubserver.Store;

/** S13, S14: the friends' dynamics feed. */
public class DynamicTest extends AppTestCase {

	/** S14: text and two pictures (one more picked and removed again) posted from the feed; the feed reloads with it. */
	@Test
	public void postDynamicWithPictures() throws Exception {
		Store.User ann = signedIn("13800000001", "Ann");
		final DynamicActivity feed = start(DynamicActivity.class);
		click(feed, R.id.title_right_layout);
		Intent req = nextStarted(feed, SendDynamicActivity.class);
		final SendDynamicActivity send = start(SendDynamicActivity.class, req);
		ViewGroup grid = (ViewGroup) send.findViewById(R.id.pic_layout);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).findViewById(R.id.send_img).performClick();
		pickFromAlbum(send, 3);
		assertEquals(1, ((ViewGroup) grid.getChildAt(3)).getChildCount()); // the add tile moved on
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).findViewById(R.id.del_img).performClick();
		clickInDialog("确定");
		idleFor(10);
		for (int i = 0; i < 3; i++) // each shown cell holds one view: no stale preview (or its delete icon) is left
			assertEquals(1, ((ViewGroup) grid.getChildAt(i)).getChildCount());
		// With two pictures and the add tile occupying cells 0 to 2, the fourth cell is hidden.
		assertEquals(View.GONE, grid.getChildAt(3).getVisibility());
		((ViewGroup) grid.getChildAt(1)).getChildAt(0).findViewById(R.id.del_img).performClick(); // the last picture's own icon
		// Cancelling keeps both pictures, so the post carries two.
		clickInDialog("取消");
		type(send, R.id.send_text_et, "今天天气好");
		click(send, R.id.title_right_layout);
		waitFinished(send);
		assertEquals("发布成功", lastToast());

		// Index 0 is the newest entry, because new dynamics are inserted at the front of the list.
		FeedStore.Dynamic d = store.feed.dynamics.get(0);
		assertEquals(ann.cust_id, d.cust_id);
		assertEquals("今天天气好", d.content);
		assertEquals(2, d.pics.size());
		// SendDynamicActivity's result code is handed back to the feed by hand, and the feed then
		// reloads.
		shadowOf(feed).receiveResult(req, shadowOf(send).getResultCode(), null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = row(feed, 0);
				return row != null && texts(row).contains("今天天气好") && row.findViewById(R.id.pic_layout).getVisibility() == View.VISIBLE;
			}
		});
		((ViewGroup) row(feed, 0).findViewById(R.id.pic_layout)).getChildAt(1).performClick(); // a tap shows the pictures
		idleFor(10);
		Intent show = nextStarted(feed, PictureShowActivity.class);
		assertEquals(d.pics, show.getStringArrayListExtra("imgList"));
		assertEquals(d.pics.get(1), show.getStringExtra("content"));
	}

	/** S13: a friend praises and replies; the author answers that reply, deletes her answer and changes the background. */
	@Test
	public void praiseReplyDeleteAndBackground() throws Exception {
		Store.User ann = store.addUser("13800000001", "123456", "Ann");
		Store.User bo = store.addUser("13800000002", "123456", "Bo");
		store.chat.befriend(ann.cust_id, bo.cust_id, true);
		FeedStore.Dynamic d = dynamic(ann, "新年快乐");

		signIn(bo);
		DynamicActivity feed = start(DynamicActivity.class);
		// d is the only entry, so it is row 0.
		View row = waitRow(feed, "新年快乐");
		// Bo is not the author, so the delete label is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.del_tv).getVisibility());
		popup(row, R.id.praise_btn);
		waitFor(shows(row, R.id.praise_tv, "Bo"));
		// The praise is stored under Bo's id as the first like.
		assertEquals(bo.cust_id, d.likes.get(0));
		popup(row, R.id.praise_btn); // a second praise is not sent
		// A second praise shows the zan_haved toast instead.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.zan_haved), lastToast());
		popup(row, R.id.comments_btn);
		type(feed, R.id.editText, "同乐");
		click(feed, R.id.send_btn);
		waitToast("回复成功");
		assertEquals("同乐", d.replies.get(0).content);
		// A top-level reply has source_cust_id "0", while an answer to someone carries that
		// person's id, as the later check shows.
		assertEquals("0", d.replies.get(0).source_cust_id);

		signIn(ann);
		feed = start(DynamicActivity.class);
		row = waitRow(feed, "新年快乐");
		assertTrue(texts(row).contains("Bo: 同乐"));
		// Clicking the content link of reply 0 makes Bo the target of the next reply, and the
		// input hint names him.
		span(row, 0).onClick(row); // Bo's reply: answer him
		assertTrue(((TextView) feed.findViewById(R.id.editText)).getHint().toString().contains("Bo"));
		type(feed, R.id.editText, "谢谢");
		click(feed, R.id.send_btn);
		waitToast("回复成功");
		FeedStore.Reply mine = d.replies.get(1);
		assertEquals(bo.cust_id, mine.source_cust_id);
		assertTrue(texts(row).contains("Ann回复Bo: 谢谢"));
		// On the author's own reply, the same link offers deletion instead of answering.
		span(row, 1).onClick(row); // her own reply: delete it
		clickInDialog("确定");
		waitToast("删除成功");
		assertEquals(1, d.replies.size());
		assertFalse(texts(row).contains("谢谢"));

		// The picked background's URL is saved per user in the store and also in the app config,
		// and both must match.
		feed.findViewById(R.id.bg_dynamic_iv).performClick();
		pickFromAlbum(feed, 1);
		waitToast("设置成功");
		String bg = store.feed.backgrounds.get(ann.cust_id);
		assertNotNull(bg);
		assertEquals(bg, ZongLiaoApplication.config.getDynamicBg());
	}

	/** Who sees and may change what: strangers see nothing, only the author deletes; empty replies and posts are refused. */
	@Test
	public void visibilityDeleteAndEmptyPosts() throws Exception {
		Store.User ann = store.addUser("13800000001", "123456", "Ann");
		Store.User bo = store.addUser("13800000002", "123456", "Bo");
		// Ann and Bo are not befriended here, so Bo's feed must stay empty.
		dynamic(ann, "不给陌生人看");
		signIn(bo);
		final DynamicActivity strangers = start(DynamicActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The loading view is hidden once the load ends, and only after that does a
				// missing row 0 prove that nothing was delivered.
				return strangers.findViewById(R.id.dynamic_loading).getVisibility() == View.GONE;
			}
		});
		assertEquals(null, row(strangers, 0));

		signIn(ann);
		DynamicActivity feed = start(DynamicActivity.class);
		View row = waitRow(feed, "不给陌生人看");
		popup(row, R.id.comments_btn);
		// Text made only of spaces counts as empty and is refused locally with the reply_empty
		// toast.
		type(feed, R.id.editText, "   ");
		click(feed, R.id.send_btn);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reply_empty), lastToast());
		row.findViewById(R.id.del_tv).performClick();
		clickInDialog("确定");
		waitToast("删除成功");
		assertTrue(store.feed.dynamics.isEmpty());

		SendDynamicActivity send = start(SendDynamicActivity.class);
		click(send, R.id.title_right_layout); // no text, no picture: the server refuses, the screen stays
		waitToast("内容不能为空");
		assertFalse(send.isFinishing());
		// The send button must be enabled again after the refusal so that the user can retry.
		assertTrue(send.findViewById(R.id.title_right_layout).isEnabled());
	}

	/**
	 * Puts a dynamic straight into the store as the newest entry, so it appears as row 0. Its
	 * creation_date is in seconds and set 60 seconds in the past.
	 */
	private FeedStore.Dynamic dynamic(Store.User by, String content) {
		FeedStore.Dynamic d = new FeedStore.Dynamic();
		d.info_id = store.feed.nextId();
		d.cust_id = by.cust_id;
		d.content = content;
		d.creation_date = System.currentTimeMillis() / 1000 - 60;
		store.feed.dynamics.add(0, d);
		return d;
	}

	/** The shown row of the feed's item at position i, or null. */
	private static View row(DynamicActivity feed, int i) {
		// The list's children are only the rows on screen, so a row is matched through its
		// Holder's position rather than by child index. If position i is not shown, the result is
		// null.
		ListView lv = (ListView) feed.findViewById(R.id.listview_dynamic);
		for (int c = 0; c < lv.getChildCount(); c++)
			if (lv.getChildAt(c).getTag() instanceof DynamicActivity.Holder && ((DynamicActivity.Holder) lv.getChildAt(c).getTag()).position == i)
				return lv.getChildAt(c);
		return null;
	}

	private View waitRow(final DynamicActivity feed, final String content) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// row is looked up again on each poll, because the list may have laid out new
				// children since the last one.
				return row(feed, 0) != null && texts(row(feed, 0)).contains(content);
			}
		});
		return row(feed, 0);
	}

	/** The row's reply popup, then one of its buttons. */
	private void popup(View row, int button) {
		row.findViewById(R.id.to_comments_btn).performClick();
		// Robolectric records the latest PopupWindow the app showed, which is the one just opened
		// by to_comments_btn.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		p.getContentView().findViewById(button).performClick();
		idleFor(10);
	}

	/** The content link of the row's reply i. */
	private static DynamicActivity.TextLinkListener span(View row, int i) {
		TextView tv = (TextView) ((ViewGroup) row.findViewById(R.id.reply_content)).getChildAt(i).findViewById(R.id.reply_all_tv);
		// A reply's text may carry several TextLinkListener spans, and only the one with type 2 is
		// returned.
		for (DynamicActivity.TextLinkListener l : ((Spanned) tv.getText()).getSpans(0, tv.length(), DynamicActivity.TextLinkListener.class))
			if (l.type == 2)
				return l;
		// Thrown as an AssertionError, so a reply without that link fails the test.
		throw new AssertionError("no reply link");
	}

	/**
	 * Builds a waitFor condition that reads the TextView again on every poll and compares its
	 * whole text.
	 */
	private Callable<Boolean> shows(final View row, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) row.findViewById(id)).getText().toString());
			}
		};
	}
}
