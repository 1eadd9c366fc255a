/*
 * Lets the user write a post with up to nine pictures and publish it. Pictures come from the
 * camera screen (request PAIS), the multi-picture picker (request PIC) or an "imagePath" extra.
 * Their paths are kept in showPics and drawn into the grid's pre-built cells by setPicLayout. On
 * send, text-only posts go straight to sendDynamic. Otherwise uploadPic queues one upload per
 * picture, and once successes plus failures equal the picture count, handler message 1 calls
 * sendDynamic with the collected FileMessage list. The handler runs UI work on the main thread:
 * message 0 redraws the grid and message 4 hides the loading view.
 */
package com.dalmerex.zongliao.activity.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetro.control.callback.OnBottomDialogListener;
import com.evmetro.control.choosemorepic.PhotoItem;
import com.evmetro.control.utilities.FileUtils;
import com.evmetro.control.utilities.Utils;
import com.aswife.cache.HttpStreamCache;
import com.aswife.common.ImageUtil;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.listener.OnUploadFileListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.net.HttpUploadFileAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.CameraActivity;
import com.dalmerex.zongliao.choosemorepic.PhotoActivity;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.FileMessage;
import com.dalmerex.zongliao.entities.Size;
import com.dalmerex.zongliao.invokeitems.PublishDynamicInvokeItem;
import com.dalmerex.zongliao.views.PictureShowActivity;
import com.dalmerex.zongliao.widget.BottomDialog;
import com.dalmerex.zongliao.widget.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDynamicActivity extends Activity implements OnClickListener {

	private FileUtils fileUtils = new FileUtils("ZongLiaoIM");
	/**
	 * Picture paths in display order; cell i of the grid shows entry i. Entries are local file
	 * paths or http URLs, and uploadPic resolves the URLs through the stream cache.
	 */
	private ArrayList<String> showPics = new ArrayList<String>();
	/**
	 * Per-attempt upload results; their combined size is compared with showPics to detect that
	 * every queued upload has answered.
	 */
	private ArrayList<String> sendSuccessPics = new ArrayList<String>();
	private ArrayList<String> sendFailedPics = new ArrayList<String>();
	/**
	 * Upload results whose response code was 2000, handed to PublishDynamicInvokeItem by
	 * sendDynamic.
	 */
	private ArrayList<FileMessage> fileMessages = new ArrayList<FileMessage>();

	private EditText send_text_et;

	private TextView textCount;
	private String mStrContent = "";
	private String mStrShareImgPath = "";
	private String mStrShareTextContent = "";

	/**
	 * Picture count passed to the picker as "selected_count"; raised on each add and lowered on
	 * each delete alongside showPics.
	 */
	private int mIntSelectPicCount;

	public GridLayout mPicGLayout;
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();

	/**
	 * Set when the screen is leaving, so a late publish failure does no UI work.
	 */
	private boolean is_exit = false;

	/**
	 * Number of grid cells, read once in initView; setPicLayout clears exactly this many.
	 */
	private int mIntPicLayoutChildCount = 0;

	/**
	 * Request code for the camera screen, matched in onActivityResult.
	 */
	private static final int PAIS = 3;
	private LayoutInflater inflater;
	private View loading;

	private ArrayList<Size> size = new ArrayList<Size>();

	/**
	 * Request code for the picture picker.
	 */
	private static final int PIC = 4;

	/* 广播发送内容 */
	private String mStrBroadcastAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_friend_dynamic);
		ZongLiaoApplication.mApplication.addActivity(this);

		if (fileMessages != null) {
			fileMessages.clear();
		}
		Intent intent = getIntent();
		mStrBroadcastAction = intent.getStringExtra("broadcast_action");
		if (mStrBroadcastAction == null) {
			mStrBroadcastAction = "";
		}
		// "textContent" takes precedence, so when both extras are present the image path is
		// ignored.
		if (intent.getExtras() != null) {
			if (!TextUtils.isEmpty(intent.getStringExtra("textContent"))) {
				mStrShareTextContent = intent.getStringExtra("textContent");
			} else if (!TextUtils
					.isEmpty(intent.getStringExtra("imagePath"))) {
				mStrShareImgPath = intent.getStringExtra("imagePath");
			}
		}
		initView();
		initListener();

		if (!TextUtils.isEmpty(mStrShareTextContent)) {
			send_text_et.setText(mStrShareTextContent);
		} else if (!TextUtils.isEmpty(mStrShareImgPath)) {
			showPics.add(mStrShareImgPath);
			mIntSelectPicCount++;
		}
		// Runs even with no pictures so the add-picture cell appears.
		setPicLayout();
	}

	@SuppressLint("NewApi")
	public Object initView() {
		inflater = LayoutInflater.from(getBaseContext());
		((TextView) findViewById(R.id.title_textview)).setText(R.string.send_dynamic);

		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.send);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

		send_text_et = (EditText) findViewById(R.id.send_text_et);
		textCount = (TextView) findViewById(R.id.textCount);

		mPicGLayout = (GridLayout) findViewById(R.id.pic_layout);

		loading = findViewById(R.id.loading);
		// Must be read before any cell content changes; setPicLayout relies on this count.
		mIntPicLayoutChildCount = mPicGLayout.getChildCount();

		return this;
	}

	public Object initListener() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.title_right_layout).setOnClickListener(this);
		send_text_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows characters left out of 400, for example 398 typed gives 2. Past 400 the
				// number is not updated, so it keeps the last non-negative value.
				int number = 400 - s.length();
				if (number >= 0) {
					textCount.setText("" + number);
				}
			}
		});
		return this;
	}

	@SuppressLint("NewApi")
	private void setPicLayout() {
		// Hide and empty every cell first, so cells beyond the current picture count stay hidden
		// after a deletion and no stale preview is left.
		for (int i = 0; i < mIntPicLayoutChildCount; i++) {
			RelativeLayout layout = (RelativeLayout) mPicGLayout.getChildAt(i);
			if (layout != null) {
				layout.setVisibility(View.GONE);
				layout.removeAllViews();
			}
		}

		int picSize = showPics.size();
		for (int i = 0; i < picSize; i++) {
			final int pos = i;
			final String img = showPics.get(i);
			RelativeLayout layout = (RelativeLayout) mPicGLayout.getChildAt(i);
			layout.setVisibility(View.VISIBLE);
			View view = getPicLayoutChild(img, pos);
			if (view != null)
				layout.addView(view);
		}

		// Adds the add-picture cell right after the last picture while fewer than nine are shown.
		// For example, with 3 pictures, cells 0 to 2 hold pictures and cell 3 holds the add
		// button. With 9 pictures no add cell is shown.
		if (picSize <= 8) {
			RelativeLayout layout = (RelativeLayout) mPicGLayout.getChildAt(picSize);
			layout.setVisibility(View.VISIBLE);
			View view = getPicLayoutChild(null, 0);
			if (view != null)
				layout.addView(view);
		}
	}

	/**
	 * Builds one cell view. A non-empty path shows the picture, opens a full view on tap and shows
	 * a delete icon. A null or empty path shows the add icon, which opens the camera/album dialog.
	 */
	private View getPicLayoutChild(String img, int pos) {
		View view = inflater.inflate(R.layout.item_send_dynamic_img, null);
		MaskImageView imageView = (MaskImageView) view
				.findViewById(R.id.send_img);
		ImageView delImgs = (ImageView) view.findViewById(R.id.del_img);

		delImgs.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(img)) {

			imageView.SetUrl(img);
			delImgs.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent show = new Intent(SendDynamicActivity.this,
							PictureShowActivity.class);
					show.putExtra("content", img);
					// The same list is sent under both keys, so the viewer gets identical large
					// and small lists.
					show.putStringArrayListExtra("imgList", showPics);
					show.putStringArrayListExtra("imgListSmall", showPics);
					SendDynamicActivity.this.startActivity(show);

				}
			});
			delImgs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// pos is captured when the cell is built; the grid is redrawn after every
					// delete, so it matches the current list.
					delImg(showPics.get(pos), pos);

				}
			});
		} else {
			delImgs.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_add));
			imageView.setOnClickListener(showPicDialogListener);
		}
		return view;
	}

	OnClickListener showPicDialogListener = new OnClickListener() {
		public void onClick(View view) {
			showPicDialog();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				back();
				break;
			case R.id.title_right_layout:
				// Text is captured now because sendDynamic may run later, after the uploads
				// finish.
				mStrContent = send_text_et.getText().toString();
				hideSoftKeyboard();

				if (showPics.size() > 0) {// 发送图片和文字
					loading.setVisibility(View.VISIBLE);
					// Disabled to block a second send; sendDynamic's callbacks enable it again.
					findViewById(R.id.title_right_layout).setEnabled(false);
					uploadPic(showPics);
				} else {// 发送文字
					loading.setVisibility(View.VISIBLE);
					findViewById(R.id.title_right_layout).setEnabled(false);
					sendDynamic();
				}
				break;
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(send_text_et.getWindowToken(), 0);
	}

	protected void showPicDialog() {
		// The first listener handles the camera choice and the second handles the album choice.
		BottomDialog.showBottomDialog(this, "拍照", "从手机相册选择", "取消", -1, new OnBottomDialogListener() {
			@Override
			public void onClicked() {
				size.clear();
				Intent getImageByCamera = new Intent(
						SendDynamicActivity.this, CameraActivity.class);
				// The camera screen is asked for a single 720 by 720 size.
				size.add(new Size(720, 720, ""));
				Bundle bundle = new Bundle();
				bundle.putSerializable("size", size);
				getImageByCamera.putExtras(bundle);
				startActivityForResult(getImageByCamera, PAIS);
			}
		}, new  OnBottomDialogListener() {
			@Override
			public void onClicked() {
				Intent getImage = new Intent(SendDynamicActivity.this, com.dalmerex.zongliao.choosemorepic.PhotoActivity.class);
				getImage.putExtra("selected_count", mIntSelectPicCount);// 已经存在的图片
				// The picker is told how many pictures already exist, so the total stays within 9.
				getImage.putExtra("max_select_count", 9);// 最多选择9张
				startActivityForResult(getImage, PIC);

			}
		});
	}

	/**
	 * 上传pic
	 */
	public void uploadPic(final ArrayList<String> list) {
		// results of an earlier attempt must not count for this one
		sendSuccessPics.clear();
		sendFailedPics.clear();
		fileMessages.clear();
		String pattern = "type=uploadFile&method=eliteall.file";
		String url = new StringBuilder(String.valueOf(ZLConfiguration.getApiRootUrl())).append(pattern).toString();
		for (int i = 0; i < list.size(); i++) {
			String imgUrl = list.get(i);
			// Remote pictures are uploaded from their locally cached file.
			if (imgUrl.startsWith("http")) {
				imgUrl = HttpStreamCache.getInstance().GetFilePath(imgUrl);
			}
			// The task key is the picture's index as a string; both callbacks parse it back to
			// find the path in list.
			HttpUploadFileAsyncTask task = new HttpUploadFileAsyncTask(
					String.valueOf(i), imgUrl, url, "uploadedFile") {
			};

			OnUploadFileListener onUploadFileListener = new OnUploadFileListener() {

				@Override
				public void OnSuccess(String key, String response) {
					sendSuccessPics.add(list.get(Integer.valueOf(key)));
					FileMessage fileMessage = new FileMessage();
					try {
						JSONObject json = new JSONObject(response);
						fileMessage.code = json.optInt("code");
						JSONObject dataJson = json.optJSONObject("data");
						if (dataJson != null) {
							fileMessage.name = dataJson.optString("name");
							fileMessage.cacheKey = dataJson.optString("cache_key");
							fileMessage.extension = dataJson.optString("extension");
							// Only a response with code 2000 and a data object yields a
							// FileMessage. Other responses still count as successes for the
							// completion check.
							if (fileMessage != null && fileMessage.code == 2000) {
								fileMessages.add(fileMessage);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The last callback to arrive triggers publishing. For example, with 3
					// pictures, 2 successes and 1 failure give 3 == 3, so message 1 calls
					// sendDynamic with whatever FileMessages were kept.
					if (sendSuccessPics.size() + sendFailedPics.size() == showPics.size()) {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void OnFail(String key, String reason) {
					sendFailedPics.add(list.get(Integer.valueOf(key)));
					if (sendSuccessPics.size() + sendFailedPics.size() == showPics.size()) {
						handler.sendEmptyMessage(1);
					}
				}
			};
			HttpRequestAsyncTaskQueue.getInstance().AddTask(task, onUploadFileListener);
		}
	}

	/**
	 * 发送动态
	 */
	public void sendDynamic() {
		// For a text-only post fileMessages is empty, so only the text is published.
		PublishDynamicInvokeItem item = new PublishDynamicInvokeItem(mStrContent, fileMessages);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {

					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// Skips the failure UI once the activity is finishing or destroyed.
						if (!SendDynamicActivity.this.isFinishing()
								&& !is_exit) {
							Message msg = handler.obtainMessage();
							// Message 4 hides the loading view.
							msg.what = 4;
							handler.sendMessage(msg);
							findViewById(R.id.title_right_layout).setEnabled(
									true);
							ZongLiaoApplication.showToast(R.string.report_failed);

						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
										  String cacheFilePath) {
						Message msg = handler.obtainMessage();
						msg.what = 4;
						handler.sendMessage(msg);
						PublishDynamicInvokeItem.PublishResult result = ((PublishDynamicInvokeItem) item)
								.getOutput();
						// Only code 2000 broadcasts the caller's action (if one was given),
						// returns RESULT_OK and closes the screen. Any other result keeps the
						// screen open for another try.
						if (result != null && result.code == 2000) {
							if (!TextUtils.isEmpty(mStrBroadcastAction)) {
								Intent intent = new Intent(mStrBroadcastAction);
								sendBroadcast(intent);
							}
							setResult(Activity.RESULT_OK);
							finish();
						}
						// A positive score_count is shown as a number; otherwise the server's
						// dialog text is shown.
						if (result != null && result.score_count > 0) {
							ZongLiaoApplication.showToast(String.valueOf(result.score_count));
						} else if (result != null) {
							ZongLiaoApplication.showToast(result.dialog);
						}
						findViewById(R.id.title_right_layout).setEnabled(true);
					}
				});
	}

	public void delImg(final String path, final int pos) {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle(R.string.dialog_title);
		alertDialog.setMessage(getResources().getString(R.string.confirm_delete_image));
		alertDialog.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removes the first entry equal to this path.
						showPics.remove(path);
						mIntSelectPicCount--;
						// The grid is redrawn through handler message 0.
						handler.sendEmptyMessage(0);

					}
				});
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Message codes: 0 redraws the grid, 1 starts publishing after uploads, 4 hides the loading
	 * view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					setPicLayout();
					break;
				case 1:
					sendDynamic();
					break;
				case 4:
					if (loading != null)
						loading.setVisibility(View.GONE);
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			switch (requestCode) {
				case PAIS:
					try {
						// The camera screen returns the saved file path under "big_pic_filename".
						String strPicPath = data.getStringExtra("big_pic_filename");
						showPics.add(strPicPath);
						mIntSelectPicCount++;
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case PIC:
					try {
						select_gl_arr.clear();
						// The picker's result replaces the previous selection list.
						select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
						if (select_gl_arr.size() > 0) {
							// The count is raised by the whole selection before any file is
							// written.
							mIntSelectPicCount += select_gl_arr.size();
							for (int i = 0; i < select_gl_arr.size(); i++) {
								String path = select_gl_arr.get(i).getPath();
								// Each chosen picture is reduced with CompressImage at 720 by 720
								// and saved as a JPEG at quality 80 in the album directory. The
								// file is named by the MD5 of the source path, so the same source
								// always maps to the same file.
								File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(path) + ".jpg");
								Bitmap compressBitmap = ImageUtil.CompressImage(path, 720, 720);
								FileOutputStream fos = new FileOutputStream(compressFile);
								compressBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
								String strPicPath = compressFile.getAbsolutePath();
								showPics.add(strPicPath);
							}
							// One redraw after all picked pictures are added.
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	public void back() {
		hideSoftKeyboard();
		// Waits 300 ms after hiding the keyboard before deciding whether to close.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Closes at once only when the text is blank after trimming and there are no
				// pictures; otherwise the user is asked to confirm discarding the post.
				if (TextUtils.isEmpty(send_text_et.getText().toString().trim())
						&& showPics.size() <= 0) {
					is_exit = true;
					SendDynamicActivity.this.finish();
				} else {
					showDialog();
				}
			}
		}, 300);
	}

	public void showDialog() {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle(R.string.students_dynamic);
		alertDialog.setMessage(getResources().getString(R.string.giveup_edit));
		alertDialog.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SendDynamicActivity.this.finish();
					}
				});
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	@Override
	protected void onDestroy() {
		// Marks the screen as gone so pending publish callbacks skip their failure UI.
		is_exit = true;
		ZongLiaoApplication.mApplication.removeActivity(this);
		super.onDestroy();
	}

}
