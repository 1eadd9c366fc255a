/*
 * Screen for creating a survey: the user picks a cover image by camera or gallery, a permission
 * type, an end date, a title, a body and up to ten option texts. Submitting runs in two stages.
 * First the cover bytes are uploaded; the upload callback then passes the returned cover_id
 * through sendHandler to createSurvey, which posts the survey with AddVoteOrSurveyInvokItem. The
 * fields title, date and content carry the form values from the first stage to the second, and
 * bytes holds the cover, which is set only in onActivityResult. A camera result relies on
 * picFileFullName having been set by takePicture before the camera was launched.
 */
package com.dalmerex.zongliao.activity.votesurvey;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetro.control.callback.OnBottomDialogListener;
import com.evmetro.control.callback.OnUploadFile2Listener;
import com.evmetro.control.choosemorepic.PhotoItem;
import com.evmetro.control.utilities.FileUtils;
import com.evmetro.control.utilities.Utils;
import com.aswife.common.ImageUtil;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.movement.ChoosePowerActivity;
import com.dalmerex.zongliao.choosemorepic.PhotoActivity;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.invokeitems.UploadFile;
import com.dalmerex.zongliao.widget.BottomDialog;
import com.dalmerex.zongliao.widget.date.JudgeDate;
import com.dalmerex.zongliao.widget.date.ScreenInfo;
import com.dalmerex.zongliao.widget.date.WheelMain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加调研
 */
public class AddSurveyActivity extends BaseActivity {
	private TextView survey_jurisdiction_tv, survey_date_tv;
	private MaskImageView survey_iv;
	private LinearLayout add_survey_iv_layout;
	private EditText survey_title_et, survey_content_et, survey_content_et1,
			survey_content_et2, survey_content_et3, survey_content_et4,
			survey_content_et5, survey_content_et6, survey_content_et7,
			survey_content_et8, survey_content_et9, survey_content_et10;

	/** 拍摄的封面图片本地路径 */
	private String picFileFullName;

	/**
	 * Photos returned by the gallery picker; the whole list is replaced on each gallery result.
	 */
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	/**
	 * Bitmap made from the gallery image and shown in survey_iv.
	 */
	private Bitmap scaledImage;

	protected FileUtils fileUtils = new FileUtils("ZongLiaoIM");
	/**
	 * Permission type sent as validate_type. It starts at 1, is passed to ChoosePowerActivity as
	 * the preselected value, and is replaced by what that screen returns under request code 20.
	 */
	private int validate_type = 1;
	/**
	 * Parses the text already in survey_date_tv, so the date picker reopens on the date chosen
	 * before.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Cover image bytes. They stay null until a cover is picked, and submitting is refused while
	 * they are null.
	 */
	private byte[] bytes;

	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery results; the
	 * permission picker uses 20.
	 */
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110, //拍照选择封面
			CHOOSE_IMAGE_REQUEST_CODE = 111; // 相册选择封面
	private WheelMain wheelMain;
	/**
	 * Form values copied at submit time so that sendHandler can still read them after the cover
	 * upload finishes.
	 */
	private String title;
	private String date;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the screen with the application; onDestroy removes it again.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_add_survey_layout);
		// initView must run before initListener, because the listeners are attached to views that
		// initView looks up.
		initView();
		backListener();
		initListener();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("添加调研");
		survey_iv = (MaskImageView) findViewById(R.id.survey_iv);
		add_survey_iv_layout = (LinearLayout) findViewById(R.id.add_survey_iv_layout);
		survey_title_et = (EditText) findViewById(R.id.survey_title_et);
		survey_content_et = (EditText) findViewById(R.id.survey_content_et);

		survey_date_tv = (TextView) findViewById(R.id.survey_date_tv);
		survey_jurisdiction_tv = (TextView) findViewById(R.id.survey_jurisdiction_tv);
		// Inherited loading view, shown while the upload and the creation request run.
		loading = findViewById(R.id.loading);

		survey_content_et1 = (EditText) findViewById(R.id.survey_content_et1);
		survey_content_et2 = (EditText) findViewById(R.id.survey_content_et2);
		survey_content_et3 = (EditText) findViewById(R.id.survey_content_et3);
		survey_content_et4 = (EditText) findViewById(R.id.survey_content_et4);
		survey_content_et5 = (EditText) findViewById(R.id.survey_content_et5);
		survey_content_et6 = (EditText) findViewById(R.id.survey_content_et6);
		survey_content_et7 = (EditText) findViewById(R.id.survey_content_et7);
		survey_content_et8 = (EditText) findViewById(R.id.survey_content_et8);
		survey_content_et9 = (EditText) findViewById(R.id.survey_content_et9);
		survey_content_et10 = (EditText) findViewById(R.id.survey_content_et10);
	}

	private void initListener() {
		// 点击图片
		add_survey_iv_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				choosePicsDialog();
			}
		});

		// 点击图片
		survey_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				choosePicsDialog();
			}
		});

		// 选择权限
		findViewById(R.id.survey_jurisdiction_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(AddSurveyActivity.this,
								ChoosePowerActivity.class);
						intent.putExtra("selected_type", validate_type);
						// Request code 20 is matched in onActivityResult to read the chosen
						// permission.
						startActivityForResult(intent, 20);
					}
				});

		// 选择日期
		findViewById(R.id.date_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDateDialog(survey_date_tv);
			}
		});

		// 提交
		findViewById(R.id.submit_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in a fixed order: cover, title, date, body. The first missing one
				// shows a toast and stops the submit. Option texts are not checked, so getContent
				// may produce "[]".
				if (bytes == null) {
					ZongLiaoApplication.showToast("请上传封面");
				} else {
					String name = survey_title_et.getText().toString();
					String survey_date = survey_date_tv.getText().toString();
					String contentStr = survey_content_et.getText().toString();

					if (TextUtils.isEmpty(name)) {
						ZongLiaoApplication.showToast("请输入标题");
					} else if (TextUtils.isEmpty(survey_date)) {
						ZongLiaoApplication.showToast("请选择截止日期");
					} else if (TextUtils.isEmpty(contentStr)) {
						ZongLiaoApplication.showToast("请内容");
					} else {
						title =name;
						date = survey_date;
						content = contentStr;
						
						// The upload URL carries the query parameters that name the cover upload
						// action.
						uploadSurveylPic(bytes, ZLConfiguration.getApiRootUrl()
								+ "type=addVoteCover&method=eliteall.activity");
					}
				}
			}
		});
	}

	// 选择拍照事件
	private void choosePicsDialog() {
		// The first listener handles the first button (camera) and the second handles the album
		// choice.
		BottomDialog.showBottomDialog(this, "拍照", "从手机相册选择", "取消", -1,
				new OnBottomDialogListener() {

					@Override
					public void onClicked() {
						takePicture();
					}
				}, new OnBottomDialogListener() {

					@Override
					public void onClicked() {
						Intent getImage = new Intent(AddSurveyActivity.this,
								PhotoActivity.class);
						// The picker is limited to one image, so the loop in onActivityResult
						// normally sees a single item.
						getImage.putExtra("max_select_count", 1);
						startActivityForResult(getImage,
								CHOOSE_IMAGE_REQUEST_CODE);
					}
				});
	}

	/**
	 * 拍照
	 */
	private void takePicture() {
		String status = Environment.getExternalStorageState();
		// When external storage is not mounted, nothing is launched and the user gets no message.
		if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
			/**
			 * 启动系统相机拍照
			 */
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!dir.exists()) {
				// Make sure the directory exists.
				dir.mkdirs();
			}
			// Named by the current time in milliseconds, so each shot gets a new file.
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			// The path is kept because the camera writes straight to this file; the result intent
			// is not read for the picture.
			picFileFullName = file.getAbsolutePath(); // 获取文件的绝对路径
			Uri outputFileUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
		}

	}

	/**
	 * 显示时间选择对话框
	 * @param tv 显示结果的textview
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDateDialog(final TextView tv) {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, false);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();

		String pattern1 = "yyyy-MM-dd";
		// The picker starts on the current text only if it matches yyyy-MM-dd; otherwise it starts
		// on today's date.
		if (JudgeDate.isDate(tv.getText().toString(), pattern1)) {
			try {
				calendar.setTime(dateFormat.parse(tv.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0 (January is 0) and is passed on unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The trimmed picker result becomes the date text; submitting only checks
						// that it is not empty.
						tv.setText(wheelMain.getTime().trim());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 20) {
			// A null intent leaves validate_type and its label unchanged. A missing selected_type
			// extra falls back to 1.
			if (data == null)
				return;
			validate_type = data.getIntExtra("selected_type", 1);
			survey_jurisdiction_tv.setText(data.getStringExtra("selected_value"));
		} else if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {
			if (data == null)
				return;
			select_gl_arr = (ArrayList<PhotoItem>) data
					.getSerializableExtra("gl_arr");

			if (select_gl_arr.size() > 0) {
				for (int i = 0; i < select_gl_arr.size(); i++) {
					String file_path = select_gl_arr.get(i).getPath(); // 原始图片本地地址路径

					// The compressed copy is named by the md5 of the source path, so picking the
					// same source again overwrites the same file in the album directory.
					File compressFile = new File(fileUtils.getAlbumDir(),
							Utils.md5(file_path) + ".jpg");
					// The picked image is scaled with 960 by 960 as the bounds and re-encoded as
					// JPEG at quality 90.
					scaledImage = ImageUtil.CompressImage(file_path, 960, 960);
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(compressFile);
						if (scaledImage != null) {
							scaledImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							fos.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					survey_iv.setImageBitmap(scaledImage);
					add_survey_iv_layout.setVisibility(View.GONE);
					survey_iv.setVisibility(View.VISIBLE);
					// 图片转字节数组
					bytes = fileUtils.getBytesFromFile(compressFile);

				}
			}

		} else if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
			// Only a RESULT_OK camera result is used. The photo file is shown and sent as taken,
			// with no recompression as in the gallery branch.
			survey_iv.SetUrl("file://" + picFileFullName);
			bytes = fileUtils.getBytesFromFile(new File(picFileFullName));
			add_survey_iv_layout.setVisibility(View.GONE);
			survey_iv.setVisibility(View.VISIBLE);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void uploadSurveylPic(final byte[] head, String res_path_full) {
		// Loading is shown before the upload starts; createSurvey shows it again for the second
		// request.
		loading.setVisibility(View.VISIBLE);

		new UploadFile(head, new OnUploadFile2Listener() {

			@Override
			public void OnUploadFileSuccess(String response) {
				try {

					JSONObject json = new JSONObject(response); // 将字符串转为JSONObject
					// optInt yields 0 when code is absent, so such a reply takes the failure
					// branch below.
					int code = json.optInt("code");
					JSONObject msgJson = json.optJSONObject("msg");

					ResultMessage rmessage = new ResultMessage();
					rmessage.str = msgJson.optString("str");
					rmessage.dialog = msgJson.optString("dialog");
					// Any code other than 2000 shows the server's dialog text, and no survey is
					// created.
					if (code != 2000) {
						ZongLiaoApplication.showToast(rmessage.dialog);
						myHandler.sendEmptyMessage(0);
					} else {
						JSONObject jo = json.optJSONObject("data");
						String cover_id = "";

						// Without a cover_id in data, an empty string is sent as cover_id.
						if(jo.has("cover_id")){
							cover_id = jo.optString("cover_id");
						}
						
						// The message with what = 1 goes through sendHandler. That handler was
						// created while the activity was constructed on the main thread, so
						// createSurvey runs there.
						Message message = sendHandler.obtainMessage();
						message.what = 1;
						message.obj =  ""+cover_id;
						sendHandler.sendMessage(message);

					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void OnUploadFileFail(String response) {
				myHandler.sendEmptyMessage(0);
			}
		}, res_path_full);
	}

	// 封面上传成功后创建调研
	private Handler sendHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String cover_id = (String) msg.obj;

				// vote_type "1" and timu_type "2" are fixed here. getContent reads the option
				// fields now, not when submit was pressed.
				createSurvey(title, "1", validate_type + "", date,
						"2", getContent(), cover_id, content);
			}
		};
	};

	// 将非空的选项拼成JSON数组字符串
	private String getContent() {
		String str1 = survey_content_et1.getText().toString();
		String str2 = survey_content_et2.getText().toString();
		String str3 = survey_content_et3.getText().toString();
		String str4 = survey_content_et4.getText().toString();
		String str5 = survey_content_et5.getText().toString();
		String str6 = survey_content_et6.getText().toString();
		String str7 = survey_content_et7.getText().toString();
		String str8 = survey_content_et8.getText().toString();
		String str9 = survey_content_et9.getText().toString();
		String str10 = survey_content_et10.getText().toString();
	
		JSONArray jsonArray = new JSONArray();
		// Each pass picks the option field that matches i. Empty ones hit continue, so the array
		// keeps only filled options, in order. For example, filling only options 1 and 3 yields a
		// two-element array with those two texts.
		for (int i = 1; i <= 10; i++) {

			try {
				JSONObject jsonObject = new JSONObject();
				if (i == 1 && !TextUtils.isEmpty(str1)) {
					jsonObject.put("vote_content", str1);
				} else if (i == 2 && !TextUtils.isEmpty(str2)) {
					jsonObject.put("vote_content", str2);
				} else if (i == 3 && !TextUtils.isEmpty(str3)) {
					jsonObject.put("vote_content", str3);
				} else if (i == 4 && !TextUtils.isEmpty(str4)) {
					jsonObject.put("vote_content", str4);
				} else if (i == 5 && !TextUtils.isEmpty(str5)) {
					jsonObject.put("vote_content", str5);
				} else if (i == 6 && !TextUtils.isEmpty(str6)) {
					jsonObject.put("vote_content", str6);
				} else if (i == 7 && !TextUtils.isEmpty(str7)) {
					jsonObject.put("vote_content", str7);
				} else if (i == 8 && !TextUtils.isEmpty(str8)) {
					jsonObject.put("vote_content", str8);
				} else if (i == 9 && !TextUtils.isEmpty(str9)) {
					jsonObject.put("vote_content", str9);
				} else if (i == 10 && !TextUtils.isEmpty(str10)) {
					jsonObject.put("vote_content", str10);
				} else {
					continue;
				}
				// Every option object carries the current cust_id and empty extension, img and
				// cache_key.
				jsonObject.put("cust_id", ZongLiaoApplication.getCustId() + "");
				jsonObject.put("extension", "");
				jsonObject.put("img", "");
				jsonObject.put("cache_key", "");
				jsonArray.put(jsonObject);

			} catch (JSONException e) {
				e.printStackTrace();
				// A JSONException ends the loop, and the options built so far are returned.
				break;
			}

		}

		return jsonArray.toString();
	}

	/**
	 * 创建调研
	 */
	private void createSurvey(String title, String vote_type, String validate_type, String end_time,String  timu_type, 
			 String vote_content , String cover_id, String content){
		loading.setVisibility(View.VISIBLE);
		// validate_type arrives here already converted to a string; all values are passed straight
		// to the request item.
		AddVoteOrSurveyInvokItem item = new AddVoteOrSurveyInvokItem(title, vote_type, validate_type, end_time, timu_type, vote_content, cover_id, content);
		
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem httpItem,
							boolean isCacheResult, String cacheFilePath) {
						myHandler.sendEmptyMessage(0);
						AddVoteOrSurveyInvokItem.AddVoteOrSurveyInvokItemResult result 
						= ((AddVoteOrSurveyInvokItem) httpItem).getOutput();
						// The success toast appears only for code 2000; any other result shows
						// nothing and the screen stays open.
						if (result != null && result.code == 2000) {
							ZongLiaoApplication.showToast("添加成功");
						}
					}

					@Override
					public void OnFail(boolean isCacheResult, String errorInfo) {
						ZongLiaoApplication.showToast(errorInfo);
						myHandler.sendEmptyMessage(0);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}
				});
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish is called after the default back handling.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the screen from the application list that onCreate added it to.
		ZongLiaoApplication.mApplication.removeActivity(this);

	}
}
