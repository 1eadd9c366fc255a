/*
 * Lets the user pick phone pictures, in two steps on one screen. loadAlbums reads MediaStore once
 * in onCreate and groups the pictures into albums, which the ListView shows. Tapping an album
 * swaps in the three-column grid, and tapping a cell calls toggle, which updates selectList and
 * the item's own flag within the remaining quota. Back returns from the grid to the albums. The
 * done button returns selectList as the result.
 */
package com.dalmerex.zongliao.choosemorepic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.adapter.ChooseAlbumAdapter;
import com.dalmerex.zongliao.adapter.LocalImageAdapter;
import com.dalmerex.zongliao.widget.TitleBar;
import com.evmetro.control.choosemorepic.PhotoAibum;
import com.evmetro.control.choosemorepic.PhotoItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 从手机相册选图片：先列出相册（MediaStore 里的图片按目录分组），点开一个相册后在网格里勾选，
 * 完成后把选中的图片放在 gl_arr（ArrayList&lt;PhotoItem&gt;）里返回。
 * int extra selected_count 为已选张数，max_select_count 为最多张数，本次最多可选二者之差。
 */
public class PhotoActivity extends Activity {

	/**
	 * Filled once by loadAlbums. Its order is the order in which folders first appear in the
	 * newest-first query.
	 */
	private ArrayList<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();
	/**
	 * The picks made so far, across all albums, in tap order. It is returned unchanged as gl_arr.
	 */
	private ArrayList<PhotoItem> selectList = new ArrayList<PhotoItem>();
	private int maxCount;
	/**
	 * The quota for this visit: with max_select_count 9 and selected_count 3, it is 6.
	 */
	private int canSelectCount;

	private TextView titleView;
	private Button okButton;
	private ListView albumListView;
	private GridView gridView;
	private LocalImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra, the limit is 9.
		maxCount = getIntent().getIntExtra("max_select_count", 9);
		canSelectCount = maxCount - getIntent().getIntExtra("selected_count", 0);

		// Built before TitleBar.newScreen because the title bar takes it as its right-hand button.
		okButton = new Button(this);
		okButton.setId(android.R.id.button1);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				// The ArrayList goes in as a Serializable extra, so every PhotoItem in it must be
				// serializable too.
				data.putExtra("gl_arr", selectList);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		LinearLayout root = TitleBar.newScreen(this, "选择相册", new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		}, okButton);
		// Expects the screen built by TitleBar.newScreen to contain a TextView with
		// android.R.id.title. showAlbum and onBackPressed rewrite it.
		titleView = (TextView) root.findViewById(android.R.id.title);
		albumListView = new ListView(this);
		albumListView.setId(android.R.id.list);
		gridView = new GridView(this);
		gridView.setId(android.R.id.custom);
		gridView.setNumColumns(3);
		gridView.setVisibility(View.GONE);
		// Both views get height 0 and weight 1. Only one of them is ever visible, and a GONE view
		// takes no space, so the visible one fills the screen.
		root.addView(albumListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// Shows the empty count before any tap, for example 完成(0/6).
		updateOkButton();

		// Runs synchronously, before the adapter is set, so the list gets the finished albums. The
		// toast also shows when the query returned no cursor.
		loadAlbums();
		if (aibumList.isEmpty())
			ZongLiaoApplication.showToast("手机里没有图片");
		albumListView.setAdapter(new ChooseAlbumAdapter(this, aibumList));
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showAlbum(aibumList.get(position));
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// imageAdapter is always set by showAlbum before the grid becomes visible, so grid
				// taps always have an adapter.
				toggle(imageAdapter.getItem(position));
			}
		});
	}

	/** 读出 MediaStore 里的全部图片（新的在前），按所在目录分成相册 */
	private void loadAlbums() {
		// The projection order fixes the column indexes read below: 0 is the id, 1 is the path and
		// 2 is the folder name.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null)
			return;
		// A LinkedHashMap keeps insertion order, so the album holding the newest picture comes
		// first. Folders that share a display name are merged into one album.
		LinkedHashMap<String, PhotoAibum> albums = new LinkedHashMap<String, PhotoAibum>();
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String path = cursor.getString(1);
			String name = cursor.getString(2);
			// Rows without a file path are skipped entirely.
			if (path == null)
				continue;
			// Pictures with no folder name are grouped under 其他.
			if (name == null)
				name = "其他";
			PhotoAibum album = albums.get(name);
			if (album == null) {
				// The album is created with the id of the first, and so newest, picture met in
				// that folder.
				album = new PhotoAibum(name, id);
				albums.put(name, album);
			}
			album.getBitList().add(new PhotoItem(id, path));
		}
		cursor.close();
		aibumList.addAll(albums.values());
	}

	private void showAlbum(PhotoAibum album) {
		// A new adapter is made on every open. The ticks are stored on the PhotoItem objects
		// themselves, so they survive switching between albums.
		imageAdapter = new LocalImageAdapter(this, album);
		gridView.setAdapter(imageAdapter);
		titleView.setText(album.getName());
		albumListView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
	}

	private void toggle(PhotoItem item) {
		// Unticking is always allowed; the quota is checked only when adding.
		if (item.isSelect()) {
			item.setSelect(false);
			selectList.remove(item);
		} else if (selectList.size() >= canSelectCount) {
			ZongLiaoApplication.showToast("最多只能选择" + maxCount + "张图片");
			return;
		} else {
			item.setSelect(true);
			selectList.add(item);
		}
		// Redraws the grid so the changed tick appears, then refreshes the count on the button.
		imageAdapter.notifyDataSetChanged();
		updateOkButton();
	}

	private void updateOkButton() {
		okButton.setText("完成(" + selectList.size() + "/" + canSelectCount + ")");
	}

	@Override
	public void onBackPressed() {
		// From the grid, back only returns to the album list and keeps the picks. From the list,
		// it finishes with no result set, which the caller sees as RESULT_CANCELED.
		if (gridView.getVisibility() == View.VISIBLE) {
			gridView.setVisibility(View.GONE);
			albumListView.setVisibility(View.VISIBLE);
			titleView.setText("选择相册");
		} else {
			super.onBackPressed();
		}
	}
}
