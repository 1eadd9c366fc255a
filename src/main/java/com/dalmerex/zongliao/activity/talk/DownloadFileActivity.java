/*
 * Shows one received file message and downloads it on a worker thread. The thread reports progress
 * and the final path to myHandler. On the main thread, myHandler updates the bar and, on success,
 * stores the path in the message and broadcasts it. showStatus always asks isDownloaded, which
 * checks that file_path names an existing file, before it looks at the downloading flag. The
 * screen state therefore follows the disk as well as the flag.
 */
package com.dalmerex.zongliao.activity.talk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmetro.control.callback.OnDownloadProgress;
import com.evmetro.control.protocol.QyxMsg;
import com.evmetro.control.utilities.FileUtils;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.entities.FileType;
import com.dalmerex.zongliao.entities.SendFile;

import java.io.File;

/**
 * 聊天中的文件：显示文件名和大小，下载到本机（显示进度），下载后可用其他应用打开。
 * 下载完成后把本地路径写入消息（MSG.file_path）并广播给聊天界面。
 */
public class DownloadFileActivity extends Activity {

	/**
	 * The what codes for myHandler: MSG_PROGRESS carries a percentage in arg1, and MSG_DONE
	 * carries the local path in obj, which is null or empty on failure.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_DONE = 2;

	private QyxMsg message;
	private ProgressBar progressBar;
	private TextView statusView;
	private Button downloadButton;
	/**
	 * True from download() until MSG_DONE arrives. While true, it blocks a second start and makes
	 * showStatus show the in-progress state.
	 */
	private boolean downloading = false;

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PROGRESS) {
				progressBar.setProgress(msg.arg1);
			} else if (msg.what == MSG_DONE) {
				downloading = false;
				String path = (String) msg.obj;
				// An empty path means the download failed. file_path stays as it was, so the
				// status falls back to not downloaded.
				if (TextUtils.isEmpty(path)) {
					ZongLiaoApplication.showToast("下载失败，请重试");
				} else {
					message.file_path = path;
					// The updated message, with its new file_path, travels in the bundle under the
					// key msg.
					Intent intent = new Intent("com.dalmerex.zongliao.message.update.download.file.status");
					Bundle bundle = new Bundle();
					bundle.putParcelable("msg", message);
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}
				// Runs after both outcomes, so the button always leaves its disabled state once
				// MSG_DONE arrives.
				showStatus();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_download_file);
		// The message arrives as the Parcelable extra eliteMsg. Its content field is used as the
		// download url, and its file_path is filled in once the file is downloaded.
		message = getIntent().getExtras().getParcelable("eliteMsg");

		((TextView) findViewById(R.id.title_textview)).setText("文件");
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.download_progress);
		statusView = (TextView) findViewById(R.id.download_status);
		downloadButton = (Button) findViewById(R.id.download_button);
		TextView nameView = (TextView) findViewById(R.id.file_name);
		TextView sizeView = (TextView) findViewById(R.id.file_size);
		ImageView imageView = (ImageView) findViewById(R.id.file_image);

		nameView.setText(TextUtils.isEmpty(message.file_name) ? getString(R.string.the_file_unkown) : message.file_name);
		// The raw size string goes through SendFile.getFileSize. An empty result is replaced by
		// the unknown-file text.
		String size = new SendFile().getFileSize(message.file_size);
		sizeView.setText(TextUtils.isEmpty(size) ? getString(R.string.the_file_unkown) : size);
		imageView.setImageResource(iconOf(FileType.getFileType(message.file_name)));
		progressBar.setMax(100);

		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening wins over downloading. A tap during a download does nothing, and the
				// button is disabled then as well.
				if (isDownloaded()) {
					openFile();
				} else if (!downloading) {
					download();
				}
			}
		});
		showStatus();
	}

	/**
	 * A stored path whose file has been deleted counts as not downloaded, so the user can download
	 * it again.
	 */
	private boolean isDownloaded() {
		return !TextUtils.isEmpty(message.file_path) && new File(message.file_path).exists();
	}

	private void showStatus() {
		if (isDownloaded()) {
			progressBar.setVisibility(View.GONE);
			statusView.setText(R.string.downloaded_received_file);
			downloadButton.setText("打开文件");
			downloadButton.setEnabled(true);
		} else if (downloading) {
			progressBar.setVisibility(View.VISIBLE);
			statusView.setText("正在下载…");
			downloadButton.setText("下载中");
			downloadButton.setEnabled(false);
		} else {
			progressBar.setVisibility(View.GONE);
			statusView.setText(R.string.not_download_received_file);
			downloadButton.setText("下载");
			downloadButton.setEnabled(true);
		}
	}

	private void download() {
		downloading = true;
		// Reset before the bar appears, so a retry does not start at the old percentage.
		progressBar.setProgress(0);
		showStatus();
		// Read on the main thread before the worker starts, so the thread uses these copies.
		final String url = message.content;
		final String fileName = message.file_name;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = new FileUtils("ZongLiaoIM").downloadFile(url, "file", fileName, new OnDownloadProgress() {
					@Override
					public void onProgress(long total, long downloaded) {
						Message m = myHandler.obtainMessage(MSG_PROGRESS);
						// Whole percent: 512 of 2048 bytes gives 25. The long multiplication keeps
						// large files from overflowing int, and an unknown total of 0 shows 0.
						m.arg1 = total > 0 ? (int) (downloaded * 100 / total) : 0;
						myHandler.sendMessage(m);
					}
				});
				if (!TextUtils.isEmpty(path)) {
					// The path is saved to the database under the message's _id on the worker
					// thread, before the UI hears of it.
					new TalkMsgManager().updateMsgFilePath(message._id, path);
				}
				// Sent on failure too, with a null or empty path, so the downloading flag is
				// cleared either way.
				myHandler.sendMessage(myHandler.obtainMessage(MSG_DONE, path));
			}
		}).start();
	}

	private void openFile() {
		File file = new File(message.file_path);
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		// If no app handles the type, startActivity throws and a toast is shown instead.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ZongLiaoApplication.showToast("没有可以打开该文件的应用");
		}
	}

	private int iconOf(int fileType) {
		// Any type not listed here gets the generic unknown-file icon.
		switch (fileType) {
		case FileType.FILE_DOC:
			return R.drawable.ic_file_doc;
		case FileType.FILE_TXT:
			return R.drawable.ic_file_txt;
		case FileType.FILE_HTML:
			return R.drawable.ic_file_html;
		case FileType.FILE_MP3:
			return R.drawable.ic_file_mp3;
		case FileType.FILE_ZIP:
			return R.drawable.ic_file_zip;
		case FileType.FILE_PPT:
			return R.drawable.ic_file_ppt;
		case FileType.FILE_IMAGE:
			return R.drawable.ic_file_image;
		case FileType.FILE_PDF:
			return R.drawable.ic_file_pdf;
		case FileType.FILE_XLS:
			return R.drawable.ic_file_xls;
		case FileType.FILE_VIDEO:
			return R.drawable.ic_file_video;
		case FileType.FILE_APK:
			return R.drawable.ic_file_apk;
		case FileType.FILE_NO_FILE:
			return R.drawable.ic_file_no_file_record;
		default:
			return R.drawable.ic_file_unknow;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
