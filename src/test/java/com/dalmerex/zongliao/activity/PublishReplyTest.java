/*
 * Tests the article comment screen against the server. A valid comment is trimmed, stored with its
 * article id and author, and announced by a broadcast, and the screen then closes. Overlong, blank
 * and unknown-article comments are refused and nothing is stored.
 */
package com.dalmerex.zongliao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalmerex.zongliao.AppTestCase;
import com.dalmerex.zongliao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.FeedStore;
import stubserver.Store;

/** S16: a comment on an article. */
public class PublishReplyTest extends AppTestCase {

	private PublishReplyActivity open(int infoId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishReplyActivity.class);
		i.putExtra("info_id", infoId);
		i.putExtra("img_url", servers.api.base() + "/files/cover.jpg");
		i.putExtra("title", "春季招聘会");
		return start(PublishReplyActivity.class, i);
	}

	/** S16: the comment is stored, the reply-update broadcast goes out and the box closes. */
	@Test
	public void commentOnArticle() {
		Store.User ann = signedIn("13800000001", "Ann");
		PublishReplyActivity box = open(42);
		assertTrue(texts(box.getWindow().getDecorView()).contains("春季招聘会"));
		// The spaces around the text are dropped before storing, as the stored content checked
		// below shows.
		type(box, R.id.edit_text, "  很有用  ");
		click(box, R.id.reply_btn);
		waitFinished(box);
		// lastToast is read only after the screen finished, so the success toast is the last one
		// shown.
		assertEquals("评论成功", lastToast());
		FeedStore.ArticleReply r = store.feed.articleReplies.get(0);
		assertEquals(42, r.info_id);
		assertEquals(ann.cust_id, r.cust_id);
		assertEquals("很有用", r.content);
		assertTrue(broadcastActions().contains("com.dalmerex.zongliao.UPDATE_REPLY_ACTION"));
	}

	/** Too long is refused on the device, empty sends nothing, an unknown article is refused by the server and the box stays. */
	@Test
	public void refusedComments() {
		signedIn("13800000001", "Ann");
		PublishReplyActivity box = open(42);
		// 141 copies of one character, one more than the 140 the toast names.
		type(box, R.id.edit_text, new String(new char[141]).replace('\0', '好'));
		click(box, R.id.reply_btn);
		assertEquals("长度不能超过140字", lastToast());
		type(box, R.id.edit_text, "   ");
		click(box, R.id.reply_btn);
		// Blank input is checked without a toast; the idles let any delayed work run before the
		// store is checked to be still empty.
		idleFor(300);
		idleFor(10);
		assertTrue(store.feed.articleReplies.isEmpty());

		// Article id 0 is unknown to the server, so this refusal comes from the server's reply and
		// not from the device.
		PublishReplyActivity none = open(0);
		type(none, R.id.edit_text, "好");
		click(none, R.id.reply_btn);
		waitToast("文章不存在");
		// A comment the server refused leaves the screen open.
		assertFalse(none.isFinishing());
		assertTrue(store.feed.articleReplies.isEmpty());
	}
}
