/*
 * Drives the album screens against the server's feed store. AlbumActivity lists an album's
 * pictures grouped by date, and its add button opens AddAlbumActivity, which picks pictures
 * through the photo picker and uploads them. The result handed back makes the album load again.
 * Type 1 stores pictures under activity/ plus parent_id and type 2 under tribe/ plus tribal_id.
 * join_identity 1 hides the add button and 3 shows it.
 */
package com.dalmerex.zongliao.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalmerex.zongliao.AppTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.views.PictureShowActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import stubserver.FeedStore;
import stubserver.Store;

/** S15: a movement's or tribe's album, listed by date, pictures added. */
public class AlbumTest extends AppTestCase {

	/** S15: a member opens the movement album (as the movement info screen does), adds two pictures and sees them under today. */
	@Test
	public void addPicturesAndList() throws Exception {
		Store.User bo = store.addUser("13800000002", "123456", "Bo");
		// One picture by another user, on a fixed past date, is already in the album, so the list
		// starts with one date group.
		pic("activity/12", bo, "2026-01-01");
		Store.User ann = signedIn("13800000001", "Ann");
		// Type 1 with parent_id 12 addresses the album activity/12 seeded above.
		final AlbumActivity album = start(AlbumActivity.class, albumIntent(1, "12", null, 2));
		waitFor(groups(album, 1));
		assertTrue(texts(album.findViewById(R.id.movement_album_layout)).contains("2026-01-01"));

		click(album, R.id.title_right_layout);
		Intent req = nextStarted(album, AddAlbumActivity.class);
		final AddAlbumActivity add = start(AddAlbumActivity.class, req);
		ViewGroup grid = (ViewGroup) add.findViewById(R.id.pic_layout);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).findViewById(R.id.send_img).performClick();
		pickFromAlbum(add, 2);
		click(add, R.id.title_right_layout);
		waitFinished(add);
		assertEquals("保存成功", lastToast());
		ArrayList<FeedStore.Pic> pics = new ArrayList<FeedStore.Pic>(store.feed.albums.get("activity/12"));
		// The seeded picture plus the two just added; the new ones are stored after it, so index 2
		// is the last one added.
		assertEquals(3, pics.size());
		assertEquals(ann.cust_id, pics.get(2).cust_id);
		// The last path segment of the stored URL must name a file the server received, which
		// shows the upload went through.
		assertTrue(store.files.containsKey(pics.get(2).url.substring(pics.get(2).url.lastIndexOf('/') + 1)));

		// The editor's result code is handed back with no data, which makes the album load again.
		shadowOf(album).receiveResult(req, shadowOf(add).getResultCode(), null);
		waitFor(groups(album, 2));
		ViewGroup today = (ViewGroup) ((ViewGroup) album.findViewById(R.id.movement_album_layout)).getChildAt(0);
		// The newest date comes first, so child 0 is today's group, labelled in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(today, R.id.album_date_tv));
		GridView g = (GridView) today.findViewById(R.id.participants);
		// Today's group holds only the two new pictures; the seeded one stays under its own date.
		assertEquals(2, g.getAdapter().getCount());
		g.getAdapter().getView(0, null, g).findViewById(R.id.avatar).performClick(); // a tap shows the picture
		Intent show = nextStarted(album, PictureShowActivity.class);
		// The viewer gets the tapped picture's URL and the pictures of that date group, two here.
		assertEquals(pics.get(2).url, show.getStringExtra("content"));
		assertEquals(2, show.getStringArrayListExtra("imgList").size());
	}

	/** A tribe album keeps its own pictures; only members (2, 3) may publish; saving nothing is refused; an empty album says so. */
	@Test
	public void tribeAlbumAndRules() throws Exception {
		signedIn("13800000001", "Ann");
		// Type 2 addresses the album tribe/7; parent_id 345 is not used as the key, as the check
		// after saving shows.
		AlbumActivity visitor = start(AlbumActivity.class, albumIntent(2, "345", "7", 1));
		// join_identity 1 hides the add button.
		assertEquals(View.GONE, visitor.findViewById(R.id.title_right_layout).getVisibility());
		final AlbumActivity owner = start(AlbumActivity.class, albumIntent(2, "345", "7", 3));
		// An empty album shows the no-data text once loading is done.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return owner.findViewById(R.id.no_date_tv).getVisibility() == View.VISIBLE;
			}
		});
		click(owner, R.id.title_right_layout);
		Intent req = nextStarted(owner, AddAlbumActivity.class);
		AddAlbumActivity add = start(AddAlbumActivity.class, req);
		click(add, R.id.title_right_layout);
		// Saving with no picture chosen is refused on the device before any upload.
		assertEquals("请选择图片", lastToast());
		ViewGroup grid = (ViewGroup) add.findViewById(R.id.pic_layout);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).findViewById(R.id.send_img).performClick();
		pickFromAlbum(add, 1);
		click(add, R.id.title_right_layout);
		waitFinished(add);
		assertEquals(1, store.feed.albums.get("tribe/7").size());
		// The picture went only to the tribe album, and no activity album was made under
		// parent_id.
		assertFalse(store.feed.albums.containsKey("activity/345"));
		shadowOf(owner).receiveResult(req, shadowOf(add).getResultCode(), null);
		waitFor(groups(owner, 1));
		// Once a date group shows, the no-data text is hidden again.
		assertEquals(View.GONE, owner.findViewById(R.id.no_date_tv).getVisibility());
	}

	/**
	 * tribal_id is added only when given, so the intent for an activity album has no such extra at
	 * all.
	 */
	private Intent albumIntent(int type, String parentId, String tribalId, int joinIdentity) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
		i.putExtra("parent_id", parentId);
		if (tribalId != null)
			i.putExtra("tribal_id", tribalId);
		i.putExtra("join_identity", joinIdentity);
		i.putExtra("type", type);
		return i;
	}

	private void pic(String album, Store.User by, String date) {
		FeedStore.Pic p = new FeedStore.Pic();
		p.id = store.feed.nextId();
		p.cust_id = by.cust_id;
		p.date = date;
		p.url = servers.api.base() + "/files/old.jpg";
		// A new list replaces whatever the album held, so each call leaves exactly one picture
		// under that key.
		store.feed.albums.put(album, new ArrayList<FeedStore.Pic>());
		store.feed.albums.get(album).add(p);
	}

	private Callable<Boolean> groups(final AlbumActivity a, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Counts the direct children of the album layout, one per date group; the count
				// must match exactly, so an extra group keeps the wait going until it times out.
				return ((ViewGroup) a.findViewById(R.id.movement_album_layout)).getChildCount() == n;
			}
		};
	}
}
