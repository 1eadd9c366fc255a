/*
 * Lets the user pick one file to send in a chat, using three tabs. showTab rebuilds everything on
 * each change: it clears the selection, fills files from the download folder, the current storage
 * directory or the audio MediaStore, and sets the matching adapter. An item click either opens a
 * folder on the storage tab or records the selection, and the send button returns that selection.
 * currentDir survives tab switches, so going back to the storage tab reopens the last folder.
 */
package com.dalmerex.zongliao.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmetro.control.utilities.FileUtils;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.adapter.DownloadedFileAdapter;
import com.dalmerex.zongliao.adapter.FolderAdapter;
import com.dalmerex.zongliao.adapter.LocalMusicAdapter;
import com.dalmerex.zongliao.entities.SendFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * 选择要在聊天中发送的文件：已下载的文件、存储卡上的文件（可逐级进入文件夹）或本地音乐。
 * 点“发送”后以 Parcelable extra "send_file"（SendFile）返回。
 */
public class ChooseSendFileActivity extends Activity {

	/**
	 * These constants index tabs, so they must follow the order in which the tab views are placed
	 * in that array.
	 */
	private static final int TAB_DOWNLOADED = 0;
	private static final int TAB_SD_CARD = 1;
	private static final int TAB_MUSIC = 2;

	private ListView fileList;
	private TextView currentPathView;
	private View noData;
	private TextView[] tabs;

	private int currentTab = TAB_DOWNLOADED;
	private ArrayList<SendFile> files = new ArrayList<SendFile>();
	/**
	 * Replaced on every showTab call. Its concrete class tells the item click which selection
	 * method to call.
	 */
	private BaseAdapter adapter;
	/**
	 * Back navigation stops climbing at sdRoot. currentDir changes only through folder clicks and
	 * back presses.
	 */
	private File sdRoot;
	private File currentDir;
	private SendFile selectedFile;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added to the application's activity list here and removed in onDestroy.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_choose_send_file);

		((TextView) findViewById(R.id.title_textview)).setText("选择文件");
		((TextView) findViewById(R.id.title_right_tv)).setText("发送");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		fileList = (ListView) findViewById(R.id.file_list);
		currentPathView = (TextView) findViewById(R.id.current_path);
		noData = findViewById(R.id.no_data);
		// The order must match TAB_DOWNLOADED, TAB_SD_CARD and TAB_MUSIC, because showTab selects
		// tabs[i] when i equals the tab.
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_downloaded), (TextView) findViewById(R.id.tab_sd_card),
				(TextView) findViewById(R.id.tab_music) };
		sdRoot = Environment.getExternalStorageDirectory();
		currentDir = sdRoot;

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showTab clears the selection on every tab change and folder move, so only an
				// entry picked in the list now on screen can be sent.
				if (selectedFile == null) {
					ZongLiaoApplication.showToast("请选择要发送的文件");
					return;
				}
				Intent data = new Intent();
				data.putExtra("send_file", selectedFile);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		for (int i = 0; i < tabs.length; i++) {
			final int tab = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes files, which is the same list the current adapter was built
				// from.
				SendFile file = files.get(position);
				// is_file 0 marks a folder. Opening it reloads the storage tab for that folder and
				// leaves nothing selected.
				if (currentTab == TAB_SD_CARD && file.is_file == 0) {
					currentDir = new File(file.filePath);
					showTab(TAB_SD_CARD);
					return;
				}
				selectedFile = file;
				// The cast follows the adapter type, so the highlight is drawn by the adapter now
				// showing. The last branch assumes the music adapter.
				if (adapter instanceof DownloadedFileAdapter) {
					((DownloadedFileAdapter) adapter).setSelectFile(position);
				} else if (adapter instanceof FolderAdapter) {
					((FolderAdapter) adapter).setSelectedItem(position);
				} else {
					((LocalMusicAdapter) adapter).setSelectedItem(position);
				}
			}
		});
		showTab(TAB_DOWNLOADED);
	}

	private void showTab(int tab) {
		currentTab = tab;
		selectedFile = null;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == tab);
		}
		files = new ArrayList<SendFile>();
		currentPathView.setVisibility(tab == TAB_SD_CARD ? View.VISIBLE : View.GONE);
		if (tab == TAB_DOWNLOADED) {
			File dir = new File(new FileUtils("ZongLiaoIM").createDownLoadFileHolder());
			// listFiles returns null when the path is not a readable directory. The list then
			// stays empty and the empty view shows.
			File[] list = dir.listFiles();
			if (list != null) {
				Arrays.sort(list, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						// Newest first: b is compared with a by last-modified time. Long.compareTo
						// avoids the overflow that subtracting the two times could cause.
						return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
					}
				});
				for (File f : list) {
					// 未下载完的临时文件不列出
					if (f.isFile() && !f.getName().endsWith(".ZongLiaoIM")) {
						files.add(toSendFile(f));
					}
				}
			}
			adapter = new DownloadedFileAdapter(files, this);
		} else if (tab == TAB_SD_CARD) {
			currentPathView.setText(currentDir.getAbsolutePath());
			File[] list = currentDir.listFiles();
			if (list != null) {
				Arrays.sort(list, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						// Folders sort before files, and names sort without regard to case, so
						// a.txt comes before B.txt.
						if (a.isDirectory() != b.isDirectory())
							return a.isDirectory() ? -1 : 1;
						return a.getName().compareToIgnoreCase(b.getName());
					}
				});
				for (File f : list) {
					// Hidden entries, whose names start with a dot, are left out.
					if (!f.getName().startsWith(".")) {
						files.add(toSendFile(f));
					}
				}
			}
			adapter = new FolderAdapter(files, this);
		} else {
			// Asks for every audio file MediaStore knows on external storage, most recently added
			// first, fetching only the file path column.
			Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.DATA }, null, null, MediaStore.Audio.Media.DATE_ADDED + " desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					File f = new File(cursor.getString(0));
					// Skips rows whose path no longer names an existing file.
					if (f.isFile()) {
						files.add(toSendFile(f));
					}
				}
				cursor.close();
			}
			adapter = new LocalMusicAdapter(this, files);
		}
		fileList.setAdapter(adapter);
		// The empty view also appears for an unreadable folder, not only when no files exist.
		noData.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 文件夹的 is_file 为 0，文件为 1 */
	private SendFile toSendFile(File f) {
		SendFile file = new SendFile();
		file.fileName = f.getName();
		file.filePath = f.getAbsolutePath();
		// The size is set only for files. Folders keep only name, path, is_file 0 and date.
		file.is_file = f.isDirectory() ? 0 : 1;
		if (f.isFile()) {
			file.getFileSize(f.length() + "");
		}
		file.fileAddDate = dateFormat.format(new Date(f.lastModified()));
		return file;
	}

	@Override
	public void onBackPressed() {
		// 在存储卡里时先回到上一级文件夹
		if (currentTab == TAB_SD_CARD && !currentDir.equals(sdRoot) && currentDir.getParentFile() != null) {
			currentDir = currentDir.getParentFile();
			showTab(TAB_SD_CARD);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
