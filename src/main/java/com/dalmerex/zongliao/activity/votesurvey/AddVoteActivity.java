/*
 * Builds a vote from a form (title, deadline, result-visibility scope, single or multiple choice,
 * a required cover image and up to ten option images, each with text) and then publishes it. Each
 * image picked from the album or taken with the camera is kept as a byte array in its own field,
 * and selected_type records which slot the next returned image fills. On submit the cover is
 * uploaded first. Each successful upload posts a message to sendHandler whose what value names the
 * next step, so options 1 to 10 upload one at a time and empty slots are skipped. Each uploaded
 * option image goes into jsonArray with its text, and after step 11 createVote sends the form
 * values, cover_id and that array.
 */
package com.dalmerex.zongliao.activity.votesurvey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dalmerex.zongliao.activity.photo.TakePhotoActivity;
import com.dalmerex.zongliao.choosemorepic.PhotoActivity;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.entities.Size;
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

public class AddVoteActivity extends BaseActivity{
	private EditText vote_title_et;
	private TextView vote_date_tv,vote_jurisdiction_tv;
	private MaskImageView vote_iv;
	private ImageView radio_iv,multiselect_iv;
	/**
	 * View and text field k pair with voteContentBytesk and with choosePicsDialog(k); the text of
	 * option k is sent only when slot k also has an image.
	 */
	private MaskImageView vote_content_iv1,vote_content_iv2,vote_content_iv3,vote_content_iv4,vote_content_iv5,vote_content_iv6,vote_content_iv7,vote_content_iv8,vote_content_iv9,vote_content_iv10;
	private EditText vote_content_et1,vote_content_et2,vote_content_et3,vote_content_et4,vote_content_et5,vote_content_et6,vote_content_et7,vote_content_et8,vote_content_et9,vote_content_et10;
	private LinearLayout add_vote_iv_layout;
	/**
	 * Replaced by the album result on each return; only the paths are read, to build the JPEG for
	 * the current slot.
	 */
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	/**
	 * Gives the album directory where compressed picks are written, and reads files back as the
	 * bytes to upload.
	 */
	protected FileUtils fileUtils = new FileUtils("ZongLiaoIM");
	private String picFileFullName; 
	/**
	 * Last compressed album image; it is shown in the slot's view and written to disk before its
	 * bytes are read back.
	 */
	private Bitmap scaledImage;
	/**
	 * Request codes matched in onActivityResult for the camera and album screens; the scope picker
	 * uses 20, written inline.
	 */
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
	private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
	/**
	 * Same pattern that JudgeDate checks in showDateDialog, so only text already in yyyy-MM-dd
	 * form is parsed back into the picker.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private WheelMain wheelMain;
	private int vote_type = 1;//1：单选  2：多选
	/**
	 * Passed to ChoosePowerActivity as selected_type, replaced by its result and sent to
	 * createVote as a string; it stays 1 if never changed.
	 */
	private int validate_type = 1;//允许查看投票结果的范围
	private int selected_type = 1;//选择图片的类型  0:封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
	/**
	 * Filled from any upload response whose data holds cover_id, so the last such response wins;
	 * it is sent to the server by createVote, and stays 0 if never set.
	 */
	private int cover_id;
	/**
	 * Non-null once a cover has been chosen; submit will not start while it is null. The ten
	 * option arrays stay null for slots with no image, which makes the upload chain skip those
	 * slots.
	 */
	private byte[] voteBytes;
	private byte[] voteContentBytes1;
	private byte[] voteContentBytes2;
	private byte[] voteContentBytes3;
	private byte[] voteContentBytes4;
	private byte[] voteContentBytes5;
	private byte[] voteContentBytes6;
	private byte[] voteContentBytes7;
	private byte[] voteContentBytes8;
	private byte[] voteContentBytes9;
	private byte[] voteContentBytes10;
	/**
	 * Copied from the form on submit and read only when step 11 calls createVote.
	 */
	private String vote_title;
	private String vote_date;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application's activity list; onDestroy removes it again.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_add_vote_layout);
		// initView must run before initListener, because the listeners are attached to the views
		// it looks up.
		initView();
		backListener();
		initListener();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.title_textview)).setText("添加投票");
		vote_iv = (MaskImageView)findViewById(R.id.vote_iv);
		add_vote_iv_layout = (LinearLayout)findViewById(R.id.add_vote_iv_layout);
		vote_title_et = (EditText)findViewById(R.id.vote_title_et);
		vote_date_tv = (TextView)findViewById(R.id.vote_date_tv);
		vote_jurisdiction_tv = (TextView)findViewById(R.id.vote_jurisdiction_tv);
		radio_iv = (ImageView)findViewById(R.id.radio_iv);
		multiselect_iv = (ImageView)findViewById(R.id.multiselect_iv);
		vote_content_et1 = (EditText)findViewById(R.id.vote_content_et1);
		vote_content_et2 = (EditText)findViewById(R.id.vote_content_et2);
		vote_content_et3 = (EditText)findViewById(R.id.vote_content_et3);
		vote_content_et4 = (EditText)findViewById(R.id.vote_content_et4);
		vote_content_et5 = (EditText)findViewById(R.id.vote_content_et5);
		vote_content_et6 = (EditText)findViewById(R.id.vote_content_et6);
		vote_content_et7 = (EditText)findViewById(R.id.vote_content_et7);
		vote_content_et8 = (EditText)findViewById(R.id.vote_content_et8);
		vote_content_et9 = (EditText)findViewById(R.id.vote_content_et9);
		vote_content_et10 = (EditText)findViewById(R.id.vote_content_et10);
		vote_content_iv1 = (MaskImageView)findViewById(R.id.vote_content_iv1);
		vote_content_iv2 = (MaskImageView)findViewById(R.id.vote_content_iv2);
		vote_content_iv3 = (MaskImageView)findViewById(R.id.vote_content_iv3);
		vote_content_iv4 = (MaskImageView)findViewById(R.id.vote_content_iv4);
		vote_content_iv5 = (MaskImageView)findViewById(R.id.vote_content_iv5);
		vote_content_iv6 = (MaskImageView)findViewById(R.id.vote_content_iv6);
		vote_content_iv7 = (MaskImageView)findViewById(R.id.vote_content_iv7);
		vote_content_iv8 = (MaskImageView)findViewById(R.id.vote_content_iv8);
		vote_content_iv9 = (MaskImageView)findViewById(R.id.vote_content_iv9);
		vote_content_iv10 = (MaskImageView)findViewById(R.id.vote_content_iv10);
		// loading is declared in a superclass; uploadVotePic and createVote make it visible while
		// requests run.
		loading = findViewById(R.id.loading);
	}
	
	private void initListener() {
		//选择封面
		add_vote_iv_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//0:上传封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
				choosePicsDialog(0);
			}
		});
		vote_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//0:上传封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
				choosePicsDialog(0);
			}
		});
		//1001选项1
		vote_content_iv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//0:上传封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
				choosePicsDialog(1);
			}
		});
		//1001选项2
		vote_content_iv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//0:上传封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
				choosePicsDialog(2);
			}
		});
		//1001选项3
		vote_content_iv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//0:上传封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
				choosePicsDialog(3);
			}
		});
		//1001选项4
		vote_content_iv4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//0:上传封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
				choosePicsDialog(4);
			}
		});
		//1001选项5
		vote_content_iv5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//0:上传封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
				choosePicsDialog(5);
			}
		});
		//1001选项6
		vote_content_iv6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//0:上传封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
				choosePicsDialog(6);
			}
		});
		//1001选项7
		vote_content_iv7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//0:上传封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
				choosePicsDialog(7);
			}
		});
		//1001选项8
		vote_content_iv8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//0:上传封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
				choosePicsDialog(8);
			}
		});
		//1001选项9
		vote_content_iv9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//0:上传封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
				choosePicsDialog(9);
			}
		});
		//1001选项10
		vote_content_iv10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//0:上传封面  1：1001选项1  2：1001选项2 3：1001选项3 4：1001选项4 5：1001选项5  6：1001选项6  7：1001选项7  8：1001选项8  9：1001选项9  10：1001选项10
				choosePicsDialog(10);
			}
		});
		//截止日期
		findViewById(R.id.date_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The deadline lives only as the text of vote_date_tv, and submit reads it from
				// there.
				showDateDialog(vote_date_tv);
			}
		});
		//允许查看投票结果
		findViewById(R.id.vote_jurisdiction_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Request code 20 is matched in onActivityResult, which stores the returned scope
				// id and shows its label.
				Intent intent = new Intent(AddVoteActivity.this, ChoosePowerActivity.class);
				intent.putExtra("selected_type", validate_type);
				startActivityForResult(intent, 20);
			}
		});
		//单选
		findViewById(R.id.radio_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateVotetype(1);
			}
		});
		//多选
		findViewById(R.id.vote_multiselect_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateVotetype(2);
			}
		});
		//发布投票
		findViewById(R.id.submit_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in order: title, then deadline, then cover. Only the first missing
				// one is reported, and no upload starts.
				String title = vote_title_et.getText().toString();
				String date = vote_date_tv.getText().toString();
				if(TextUtils.isEmpty(title)){
					ZongLiaoApplication.showToast("请输入标题");
				}else if(TextUtils.isEmpty(date)){
					ZongLiaoApplication.showToast("请选择截止日期");
				}else if(voteBytes == null){
					ZongLiaoApplication.showToast("请上传投票封面");
				}else{
					//先上传封面，再依次上传各选项图片
					jsonArray = new JSONArray();
					// next = 1 makes the cover's success message start the option chain at option
					// 1.
					uploadVotePic(1,voteBytes,ZLConfiguration.getApiRootUrl() + "type=addVoteCover&method=eliteall.activity");
					vote_title = title;
					vote_date = date;
				}
				
			}
		});
	}
	
	private void updateVotetype(int type){
		// 1 shows the single-choice mark and hides the multiple-choice one; any other value does
		// the reverse. The value reaches the server as vote_type.
		vote_type = type;
		if(type == 1){
			multiselect_iv.setVisibility(View.GONE);
			radio_iv.setVisibility(View.VISIBLE);
		}else{
			multiselect_iv.setVisibility(View.VISIBLE);
			radio_iv.setVisibility(View.GONE);
		}
	}
	
	private void choosePicsDialog(int _selected_type){
		// Must be stored before the dialog opens, because onActivityResult reads selected_type to
		// decide which field and view receive the image from either the camera or the album.
		selected_type = _selected_type;
		BottomDialog.showBottomDialog(this, "拍照", "从手机相册选择", "取消", -1, new OnBottomDialogListener() {
			@Override
			public void onClicked() {
				//拍照
				takePicture();
			}
		}, new OnBottomDialogListener() {
			@Override
			public void onClicked() {
				//从手机相册选择
				Intent getImage = new Intent(AddVoteActivity.this, PhotoActivity.class);
				// The album screen allows one pick, so each slot receives a single image.
				getImage.putExtra("max_select_count", 1);
				startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
			}
		});
	}
	
	private void takePicture(){
		//拍照
		Intent getImageByCamera = new Intent(AddVoteActivity.this, TakePhotoActivity.class);
		// Asks the camera screen for a single 960 by 960 output size; its file path comes back as
		// big_pic_filename.
		ArrayList<Size> size = new ArrayList<Size>();
		size.add(new Size(960, 960, ""));
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", size);
		getImageByCamera.putExtras(bundle);
		startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
	}
	
	//选择日期
	private void showDateDialog(final TextView tv){
		// The wheel starts at the date already in tv when it matches yyyy-MM-dd, otherwise at
		// today. OK writes the wheel's trimmed text back to tv, and Cancel leaves tv unchanged.
		LayoutInflater inflater=LayoutInflater.from(this);
		final View timepickerview=inflater.inflate(R.layout.timepicker, null);
		final ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, false);
		wheelMain.screenheight = screenInfo.getHeight();
		
		Calendar calendar = Calendar.getInstance(); 
		if(JudgeDate.isDate(tv.getText().toString(), "yyyy-MM-dd")){
			try {
				calendar.setTime(dateFormat.parse(tv.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}	
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so March gives 2; the value goes to initDateTimePicker
		// unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year,month,day);
		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv.setText(wheelMain.getTime().trim());
						
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						}
				}).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing happens, not even the call to super, when data is null. Otherwise request 20
		// sets the scope, and album or camera results go to the slot chosen by selected_type.
		if(data != null){
			if(requestCode == 20){
				validate_type = data.getIntExtra("selected_type", 1);
				vote_jurisdiction_tv.setText(data.getStringExtra("selected_value"));	
			}else if(requestCode == CHOOSE_IMAGE_REQUEST_CODE){
				select_gl_arr = (ArrayList<PhotoItem>)data.getSerializableExtra("gl_arr");
				if(select_gl_arr.size() > 0){
					// Each pick is scaled to fit 960 by 960, written as a JPEG at quality 90 into
					// the album directory under the md5 of its source path, and the bytes to
					// upload are read back from that file. With one pick allowed the loop runs
					// once; further picks would all fill the same slot, so the last one would win.
					for(int i=0;i<select_gl_arr.size();i++){
						String file_path = select_gl_arr.get(i).getPath();
						File file = new File(fileUtils.getAlbumDir(), Utils.md5(file_path)+".jpg");
						scaledImage = ImageUtil.CompressImage(file_path, 960, 960);
						try {
							FileOutputStream fos = new FileOutputStream(file);
							if(scaledImage!=null){
								scaledImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
								fos.close();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						//上传封面
						if(selected_type == 0){
							// The count rises only while the slot is still null, so it counts
							// filled slots: choosing an image for slot 3 twice adds 1, not 2.
							if(voteBytes == null){
								selectedTotalCount++;
							}
							vote_iv.setImageBitmap(scaledImage);
							// The placeholder is hidden and vote_iv shown once a cover exists, so
							// later taps reach slot 0 through vote_iv.
							add_vote_iv_layout.setVisibility(View.GONE);
							vote_iv.setVisibility(View.VISIBLE);
							voteBytes = fileUtils.getBytesFromFile(file);
						}else if(selected_type == 1){//1001选项1
							if(voteContentBytes1 == null){
								selectedTotalCount++;
							}
							vote_content_iv1.setImageBitmap(scaledImage);
							voteContentBytes1 = fileUtils.getBytesFromFile(file);
						}else if(selected_type == 2){//1001选项2
							if(voteContentBytes2 == null){
								selectedTotalCount++;
							}
							vote_content_iv2.setImageBitmap(scaledImage);
							voteContentBytes2 = fileUtils.getBytesFromFile(file);
						}else if(selected_type == 3){//1001选项3
							if(voteContentBytes3 == null){
								selectedTotalCount++;
							}
							vote_content_iv3.setImageBitmap(scaledImage);
							voteContentBytes3 = fileUtils.getBytesFromFile(file);
						}else if(selected_type == 4){//1001选项4
							if(voteContentBytes4 == null){
								selectedTotalCount++;
							}
							vote_content_iv4.setImageBitmap(scaledImage);
							voteContentBytes4 = fileUtils.getBytesFromFile(file);
						}else if(selected_type == 5){//1001选项5
							if(voteContentBytes5 == null){
								selectedTotalCount++;
							}
							vote_content_iv5.setImageBitmap(scaledImage);
							voteContentBytes5 = fileUtils.getBytesFromFile(file);
						}else if(selected_type == 6){//1001选项6
							if(voteContentBytes6 == null){
								selectedTotalCount++;
							}
							vote_content_iv6.setImageBitmap(scaledImage);
							voteContentBytes6 = fileUtils.getBytesFromFile(file);
						}else if(selected_type == 7){//1001选项7
							if(voteContentBytes7 == null){
								selectedTotalCount++;
							}
							vote_content_iv7.setImageBitmap(scaledImage);
							voteContentBytes7 = fileUtils.getBytesFromFile(file);
						}else if(selected_type == 8){//1001选项8
							if(voteContentBytes8 == null){
								selectedTotalCount++;
							}
							vote_content_iv8.setImageBitmap(scaledImage);
							voteContentBytes8 = fileUtils.getBytesFromFile(file);
						}else if(selected_type == 9){//1001选项9
							if(voteContentBytes9 == null){
								selectedTotalCount++;
							}
							vote_content_iv9.setImageBitmap(scaledImage);
							voteContentBytes9 = fileUtils.getBytesFromFile(file);
						}else if(selected_type == 10){//1001选项10
							if(voteContentBytes10 == null){
								selectedTotalCount++;
							}
							vote_content_iv10.setImageBitmap(scaledImage);
							voteContentBytes10 = fileUtils.getBytesFromFile(file);
						}
					}
				}
			}else if(requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE){
				// The camera screen's file is used as it is. It is shown through SetUrl and read
				// into the slot's bytes without the recompression the album path applies.
				String path = data.getStringExtra("big_pic_filename");
				//上传封面
				if(selected_type == 0){
					if(voteBytes == null){
						selectedTotalCount++;
					}
					vote_iv.SetUrl(path);
					vote_iv.setVisibility(View.VISIBLE);
					voteBytes = fileUtils.getBytesFromFile(new File(path));
					add_vote_iv_layout.setVisibility(View.GONE);
				}else if(selected_type == 1){//1001选项1
					if(voteContentBytes1 == null){
						selectedTotalCount++;
					}
					vote_content_iv1.SetUrl(path);
					vote_content_iv1.setVisibility(View.VISIBLE);
					voteContentBytes1 = fileUtils.getBytesFromFile(new File(path));
				}else if(selected_type == 2){//1001选项2
					if(voteContentBytes2 == null){
						selectedTotalCount++;
					}
					vote_content_iv2.SetUrl(path);
					voteContentBytes2 = fileUtils.getBytesFromFile(new File(path));
				}else if(selected_type == 3){//1001选项3
					if(voteContentBytes3 == null){
						selectedTotalCount++;
					}
					vote_content_iv3.SetUrl(path);
					voteContentBytes3 = fileUtils.getBytesFromFile(new File(path));
				}else if(selected_type == 4){//1001选项4
					if(voteContentBytes4 == null){
						selectedTotalCount++;
					}
					vote_content_iv4.SetUrl(path);
					voteContentBytes4 = fileUtils.getBytesFromFile(new File(path));
				}else if(selected_type == 5){//1001选项5
					if(voteContentBytes5 == null){
						selectedTotalCount++;
					}
					vote_content_iv5.SetUrl(path);
					voteContentBytes5 = fileUtils.getBytesFromFile(new File(path));
				}else if(selected_type == 6){//1001选项6
					if(voteContentBytes6 == null){
						selectedTotalCount++;
					}
					vote_content_iv6.SetUrl(path);
					voteContentBytes6 = fileUtils.getBytesFromFile(new File(path));
				}else if(selected_type == 7){//1001选项7
					if(voteContentBytes7 == null){
						selectedTotalCount++;
					}
					vote_content_iv7.SetUrl(path);
					voteContentBytes7 = fileUtils.getBytesFromFile(new File(path));
				}else if(selected_type == 8){//1001选项8
					if(voteContentBytes8 == null){
						selectedTotalCount++;
					}
					vote_content_iv8.SetUrl(path);
					voteContentBytes8 = fileUtils.getBytesFromFile(new File(path));
				}else if(selected_type == 9){//1001选项9
					if(voteContentBytes9 == null){
						selectedTotalCount++;
					}
					vote_content_iv9.SetUrl(path);
					voteContentBytes9 = fileUtils.getBytesFromFile(new File(path));
				}else if(selected_type == 10){//1001选项10
					if(voteContentBytes10 == null){
						selectedTotalCount++;
					}
					vote_content_iv10.SetUrl(path);
					voteContentBytes10 = fileUtils.getBytesFromFile(new File(path));
				}
			}
			// super only sees results that carry data.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private int uploadTotalCount = 0;
	/**
	 * Counts slots (cover plus options) that have received an image at least once.
	 */
	private int selectedTotalCount = 0;
	/**
	 * One object per uploaded option image, in option order. putData fills it, and it is sent as
	 * the item argument of createVote.
	 */
	private JSONArray jsonArray = new JSONArray();
	
	/**
	 * 上传投票图片
	 * @param next
	 * @param bytes
	 * @param url
	 */
	private void uploadVotePic(final int next,byte[] bytes,String url){
		// next comes back as the message what on success, so sendHandler knows which step
		// finished. The response's cache_key and name travel together as one "cache_key|name"
		// string for putData to split.
		loading.setVisibility(View.VISIBLE);
		new UploadFile(bytes, new OnUploadFile2Listener() {
			@Override
			public void OnUploadFileSuccess(String response) {
				//上传成功
				try {
					JSONObject json = new JSONObject(response);
					int code = json.optInt("code");
					JSONObject msgJson = json.optJSONObject("msg");
					ResultMessage rmessage = new ResultMessage();
					rmessage.str = msgJson.optString("str");
					rmessage.dialog = msgJson.optString("dialog");
					// Any code other than 2000 shows the server text, hides the loading view and sends
					// no message, so the chain stops here and createVote is never reached. A
					// JSONException below stops it the same way.
					if(code != 2000){
						ZongLiaoApplication.showToast(rmessage.dialog);
						myHandler.sendEmptyMessage(0);
					}else{
						JSONObject jsonObject = json.optJSONObject("data");
						if(jsonObject.has("cover_id")){
							cover_id = jsonObject.optInt("cover_id");
						}
						String picUrl = jsonObject.optString("cache_key");
						String name = jsonObject.optString("name");
						
						Message message = sendHandler.obtainMessage();
						message.what = next;//1：封面上传完成，2~11：选项1~10上传完成
						// For example, cache_key abc and name p.jpg give "abc|p.jpg".
						message.obj = picUrl+"|"+name;
						sendHandler.sendMessage(message);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void OnUploadFileFail(String response) {
				// A failed upload posts nothing to sendHandler either, so later options and
				// createVote are not reached.
				myHandler.sendEmptyMessage(0);
			}
		}, url);
	}
	
	/**
	 * Message what k means the upload started with next = k finished, or that its slot was
	 * skipped. Step 1 ignores obj, because the cover reaches the server as cover_id rather than as
	 * an item. Steps 2 to 11 first record option k-1 with its text when obj is set, then either
	 * upload option k or, if its bytes are null, post step k+1 with no obj.
	 */
	private Handler sendHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){//1001选项1
				if(voteContentBytes1 != null){
					uploadVotePic(2, voteContentBytes1,  url);
				}else{
					// A skip posts no obj, so the next step records nothing for this option even
					// if its text field is filled.
					sendHandler.sendEmptyMessage(2);
				}
			}else if(msg.what == 2){//1001选项2
				Object object = msg.obj;
				if(object != null){
					// Option 1's text is paired here, one step after its upload started, because
					// this message reports that upload's result.
					String content = vote_content_et1.getText().toString();
					putData(object+"", content);
				}
				if(voteContentBytes2 != null){
					uploadVotePic(3, voteContentBytes2,  url);
				}else{
					sendHandler.sendEmptyMessage(3);
				}
			}else if(msg.what == 3){//1001选项3
				Object object = msg.obj;
				if(object != null){
					String content = vote_content_et2.getText().toString();
					putData(object+"", content);
				}
				if(voteContentBytes3 != null){
					uploadVotePic(4, voteContentBytes3,  url);
				}else{
					sendHandler.sendEmptyMessage(4);
				}
			}else if(msg.what == 4){//1001选项4
				Object object = msg.obj;
				if(object != null){
					String content = vote_content_et3.getText().toString();
					putData(object+"", content);
				}
				if(voteContentBytes4 != null){
					uploadVotePic(5, voteContentBytes4,  url);
				}else{
					sendHandler.sendEmptyMessage(5);
				}
			}else if(msg.what == 5){//1001选项5
				Object object = msg.obj;
				if(object != null){
					String content = vote_content_et4.getText().toString();
					putData(object+"", content);
				}
				if(voteContentBytes5 != null){
					uploadVotePic(6, voteContentBytes5,  url);
				}else{
					sendHandler.sendEmptyMessage(6);
				}
			}else if(msg.what == 6){//1001选项6
				Object object = msg.obj;
				if(object != null){
					String content = vote_content_et5.getText().toString();
					putData(object+"", content);
				}
				if(voteContentBytes6 != null){
					uploadVotePic(7, voteContentBytes6,  url);
				}else{
					sendHandler.sendEmptyMessage(7);
				}
			}else if(msg.what == 7){//1001选项7
				Object object = msg.obj;
				if(object != null){
					String content = vote_content_et6.getText().toString();
					putData(object+"", content);
				}
				if(voteContentBytes7 != null){
					uploadVotePic(8, voteContentBytes7, url);
				}else{
					sendHandler.sendEmptyMessage(8);
				}
			}else if(msg.what == 8){//1001选项8
				Object object = msg.obj;
				if(object != null){
					String content = vote_content_et7.getText().toString();
					putData(object+"", content);
				}
				if(voteContentBytes8 != null){
					uploadVotePic(9, voteContentBytes8, url);
				}else{
					sendHandler.sendEmptyMessage(9);
				}
			}else if(msg.what == 9){//1001选项9
				Object object = msg.obj;
				if(object != null){
					String content = vote_content_et8.getText().toString();
					putData(object+"", content);
				}
				if(voteContentBytes9 != null){
					uploadVotePic(10, voteContentBytes9, url);
				}else{
					sendHandler.sendEmptyMessage(10);
				}
			}else if(msg.what == 10){//1001选项10
				Object object = msg.obj;
				if(object != null){
					String content = vote_content_et9.getText().toString();
					putData(object+"", content);
				}
				if(voteContentBytes10 != null){
					uploadVotePic(11, voteContentBytes10, url);
				}else{
					sendHandler.sendEmptyMessage(11);
				}
			}else if(msg.what == 11){//1001选项10
				Object object = msg.obj;
				if(object != null){
					String content = vote_content_et10.getText().toString();
					putData(object+"", content);
				}
				// Step 11 ends the chain. "1" is passed as error_num, and jsonArray holds only the
				// options whose images uploaded.
				createVote(vote_title, vote_type+"", validate_type+"", vote_date, "1", jsonArray.toString());
			}
		};
	};
	/**
	 * Endpoint for option images; the cover uses the addVoteCover endpoint instead. sendHandler
	 * reads it only when a message runs, after every field initializer has finished.
	 */
	String url = ZLConfiguration.getApiRootUrl() + "type=uploadFile&method=eliteall.file";
	
	/**
	 * 解析上传图片后回调的数据
	 * @param imageUrl
	 * @param content
	 */
	private void putData(String imageUrl,String content){
		// Splits at the first '|': "abc|p.jpg" gives cache_key abc and img p.jpg. When '|' is
		// missing or comes first, as in "|p.jpg" from an empty cache_key, both stay empty strings.
		JSONObject jsonObject =  new JSONObject();
		try {
			String url = "";
			String name = "";
			if(imageUrl.indexOf("|") > 0){
				url = imageUrl.substring(0, imageUrl.indexOf("|"));
				name = imageUrl.substring(imageUrl.indexOf("|")+1, imageUrl.length());
			}
			// Every entry carries the current customer id and a fixed .jpg extension next to the
			// option text.
			jsonObject.put("cust_id",ZongLiaoApplication.getCustId()+"");
			jsonObject.put("extension",".jpg");
			jsonObject.put("img",name);
			jsonObject.put("vote_content",content);
			jsonObject.put("cache_key",url);
			jsonArray.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建投票
	 * @param vote_title
	 * @param vote_type
	 * @param validate_type
	 * @param expiry_time
	 * @param error_num
	 * @param item
	 */
	private void createVote(String vote_title, String vote_type, String validate_type, String expiry_time, String error_num, String item){
		// cover_id goes as a string and the last argument as an empty string; the request is
		// queued with request type 0.
		loading.setVisibility(View.VISIBLE);
		HttpInvokeItem mReq = new AddVoteOrSurveyInvokItem(vote_title, vote_type, validate_type, expiry_time, error_num, item, cover_id+"", "");
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
									new HttpTextAsyncTask(mReq).SetRequestType(0),
									new OnHttpRequestTextListener() {
										@Override
										public void OnSuccess(HttpInvokeItem item,boolean isCache, String response) {
											//投票发布成功后关闭界面
											myHandler.sendEmptyMessage(0);
											AddVoteOrSurveyInvokItem.AddVoteOrSurveyInvokItemResult result = ((AddVoteOrSurveyInvokItem)item).getOutput();
											if(result != null){
												if(result.code == 2000){
													ZongLiaoApplication.showToast("添加成功");
													finish();
												}
											}
										}
										@Override
										public void OnProgress(long arg0,long arg1) {
										}
										@Override
										public void OnFail(boolean isCache,String message) {
											// The failure message is shown as it is, and the form
											// stays open with all chosen images still in their
											// fields.
											ZongLiaoApplication.showToast(message);
											myHandler.sendEmptyMessage(0);
										}
									});
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so the application's list drops this screen once it
		// is destroyed.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
