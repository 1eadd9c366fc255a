/*
 * Runs the screen for creating or editing a movement. The mode depends on whether a movement_id
 * extra was passed in. In create mode the user fills text views through child activities and date
 * dialogs and picks a cover image. Submit uploads the cover bytes; the returned cover_id goes
 * through sendHandler to publishMovement, which saves the movement, optionally posts a group chat
 * message, and finishes. In edit mode getData loads the server values, and each changed field is
 * saved at once through updateMovement, which reloads the data. The steps share state through
 * fields: bytes, latitude/longitude, selected_type/tribe_id/chat_id and title/movement_intor.
 */
package com.dalmerex.zongliao.activity.movement;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetro.control.callback.OnBottomDialogListener;
import com.evmetro.control.callback.OnUploadFile2Listener;
import com.evmetro.control.choosemorepic.PhotoItem;
import com.evmetro.control.protocol.QyxMsg;
import com.evmetro.control.protocol.QyxTopMsg;
import com.evmetro.control.utilities.FileUtils;
import com.evmetro.control.utilities.Utils;
import com.aswife.common.ImageUtil;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.baidu.location.BDLocation;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.EditActivity;
import com.dalmerex.zongliao.activity.photo.TakePhotoActivity;
import com.dalmerex.zongliao.callback.IGetLocationListener;
import com.dalmerex.zongliao.choosemorepic.PhotoActivity;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.database.GroupTalkDbManager;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.entities.Size;
import com.dalmerex.zongliao.invokeitems.UploadFile;
import com.dalmerex.zongliao.invokeitems.movement.GetMovementDetailInvokItem;
import com.dalmerex.zongliao.invokeitems.movement.PublishMovementInvokeItem;
import com.dalmerex.zongliao.widget.BottomDialog;
import com.dalmerex.zongliao.widget.date.JudgeDate;
import com.dalmerex.zongliao.widget.date.ScreenInfo;
import com.dalmerex.zongliao.widget.date.WheelMain;
import com.selrelio.model.GroupTalk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起活动
 *
 */
public class PublishMovementActivity extends BaseActivity{
	/**
	 * The text of these views is the form state; submit, sendHandler and updateMovement all read
	 * values back from them rather than from separate fields.
	 */
	private TextView movement_money_tv,movement_intor_tv,movement_closing_date_tv,movement_end_date_tv,movement_address_tv,movement_start_date_tv;
	private EditText movment_title_et;
	private RelativeLayout movement_album_layout,movement_members_layout;
	private MaskImageView movement_iv;
	private TextView movement_member_tv;
	/**
	 * These three managers are used only when publishing to a group chat, to store the local
	 * message and its home list entry.
	 */
	private TalkMsgManager msgManager = new TalkMsgManager();
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	private LinearLayout choose_pics_layout;
	/**
	 * Replaced by the photo picker's result list in onActivityResult.
	 */
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	protected FileUtils fileUtils = new FileUtils("ZongLiao.apk");
	private Bitmap scaledImage;
	/**
	 * Encoded cover image; it stays null until a photo is picked or taken, and submit refuses to
	 * continue while it is null.
	 */
	private byte[] bytes;
	private WheelMain wheelMain;
    /**
     * Uses the same yyyy-MM-dd pattern that showDateDialog checks with JudgeDate before parsing a
     * view's text.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ZongLiaoApplication application;
    /**
     * Request codes must stay distinct; the member count (104) and title (107) codes are used as
     * literals in initListener and onActivityResult.
     */
    private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
	private final int CHOOSE_IMAGE_REQUEST_CODE = 111;//活动封面
    private final int UPDATE_ADDRESS_REQUEST_CODE = 100;//活动地址
    private final int UPDATE_INTOR_REQUEST_CODE = 101;//活动简介
    private final int UPDATE_MONEY_REQUEST_CODE = 102;//活动费用
    private final int CHOOSE_MOVEMENT_POWER = 103;//可见权限
    /**
     * Defaults to 1, which onActivityResult labels as public; it is sent as visible_type_id when
     * publishing.
     */
    private int selected_type=1;
    /**
     * Set to the same number as selected_type, as a string, once a visibility choice returns; it
     * stays empty until then.
     */
    private String tribe_id="";
    /**
     * Null unless the visibility chooser returned one; sendMessage posts nothing to a group when
     * it is empty.
     */
    private String chat_id;
    private TextView movment_power_tv;
    /**
     * A non-empty value switches every part of the screen to edit mode.
     */
    private String movement_id="";
    /**
     * Filled from the application's cached location or from the asynchronous lookup; they stay
     * null if neither has produced a value before publishing.
     */
    private String latitude,longitude;
    private String oldTitle = "";
    /**
     * Captured when publishing starts so that sendMessage can reuse them after the server replies.
     */
    private String title = "";
    private String movement_intor = "";
    /**
     * Holds the cover_id from the upload response, not the id of the movement itself.
     */
    private String movementId = "";
    /**
     * Bridges the upload callback to publishMovement; a what=1 message carries the cover id in
     * obj.
     */
    private Handler sendHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				title = movment_title_et.getText().toString();
				movement_intor = movement_intor_tv.getText().toString();
				String activity_start = movement_start_date_tv.getText().toString();
			    String activity_end = movement_end_date_tv.getText().toString();
			    String registration_end = movement_closing_date_tv.getText().toString();
			    String activity_address = movement_address_tv.getText().toString();
			    String activity_money = movement_money_tv.getText().toString();
			    String all_join = movement_member_tv.getText().toString();
			    // The member count is not among the fields checked on submit, so an empty count is
			    // sent as "100".
			    if (TextUtils.isEmpty(all_join)) {
			    	all_join = "100";
				}
			    // join_number is always "0"; selected_type 1 becomes the string "1", and msg.obj
			    // is the cover id.
			    publishMovement(title, registration_end, activity_start, activity_end, activity_money, all_join, "0",movement_intor, activity_address,selected_type+"",msg.obj+"");
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_movement_layout);
		application = ZongLiaoApplication.getInstance();
		// movement_id must be read before initView, because initView chooses the title and locks
		// the views based on it.
		if (getIntent()!=null) {
			if (getIntent().hasExtra("movement_id")) 
				movement_id = getIntent().getStringExtra("movement_id");
		}
		initView();
		backListener();
		initListener();
		// Reuses the application's coordinates when both exist; otherwise an asynchronous lookup
		// fills them later.
		if (!TextUtils.isEmpty(ZongLiaoApplication.lLatitude) && !TextUtils.isEmpty(ZongLiaoApplication.lLongitude)) {
			latitude = ZongLiaoApplication.lLatitude;
        	longitude = ZongLiaoApplication.lLongitude;
		}else {
			getLoaction();
		}  
		
		// In edit mode the current values are fetched so that the form shows them.
		if (!TextUtils.isEmpty(movement_id)) 
			getData(movement_id);
	}
	private void initView(){
		movment_title_et = (EditText) findViewById(R.id.movment_title_et);
		// Edit mode hides submit and removes the key listener, so the title cannot be typed; it is
		// changed through EditActivity instead (request 107).
		if (TextUtils.isEmpty(movement_id)) 
			((TextView)findViewById(R.id.title_textview)).setText("发起活动");
		else {
			((TextView)findViewById(R.id.title_textview)).setText("编辑活动");
			findViewById(R.id.submit_btn).setVisibility(View.GONE);
			movment_title_et.setKeyListener(null);
		}
			
		movment_power_tv = (TextView) findViewById(R.id.movment_power_tv);
		movement_closing_date_tv = (TextView) findViewById(R.id.movement_closing_date_tv);
		movement_start_date_tv = (TextView) findViewById(R.id.movement_start_date_tv);
		movement_end_date_tv = (TextView) findViewById(R.id.movement_end_date_tv);
		movement_address_tv = (TextView) findViewById(R.id.movement_address_tv);
		movement_money_tv = (TextView) findViewById(R.id.movement_money_tv);
		movement_intor_tv = (TextView) findViewById(R.id.movement_intor_tv);
		movement_album_layout = (RelativeLayout) findViewById(R.id.movement_album_layout);
		movement_members_layout = (RelativeLayout) findViewById(R.id.movement_members_layout);
		choose_pics_layout = (LinearLayout) findViewById(R.id.choose_pics_layout);
		movement_iv = (MaskImageView) findViewById(R.id.movement_iv);
		movement_member_tv = (TextView) findViewById(R.id.movement_member_tv);
		loading = findViewById(R.id.loading);
	}
	private void initListener(){
		findViewById(R.id.submit_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cover is checked first, then all eight text fields must be non-empty.
				if (bytes == null) {
					ZongLiaoApplication.showToast("请上传活动封面");
				} else {
					String title = movment_title_et.getText().toString();
					String movement_intor = movement_intor_tv.getText().toString();
					String movement_start_date = movement_start_date_tv.getText().toString();
					String movement_end_date = movement_end_date_tv.getText().toString();
					String movement_closing_date = movement_closing_date_tv.getText().toString();
					String address = movement_address_tv.getText().toString();
					String movement_money = movement_money_tv.getText().toString();
					String movment_power = movment_power_tv.getText().toString();
					if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(movement_intor) && !TextUtils.isEmpty(movement_money) && !TextUtils.isEmpty(movement_start_date)
							&& !TextUtils.isEmpty(movement_end_date) && !TextUtils.isEmpty(movement_closing_date) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(movment_power)) {
						// The cover is uploaded first; the movement is published only after the
						// upload returns a cover_id.
						uploadMovementPic(bytes, ZLConfiguration.getApiRootUrl()+"type=addActivityCover&method=eliteall.activity");
					}else {
						ZongLiaoApplication.showToast("所有信息不能为空");
					}
				}
			}
		});
		
		
		movement_members_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PublishMovementActivity.this, MovementMemberActivity.class);
				intent.putExtra("oldStr", movement_member_tv.getText().toString());
				intent.putExtra("titleStr", "活动人数");
				intent.putExtra("hintStr", "请输入活动人数");
				// MovementMemberActivity returns its value under "result", not "newStr";
				// onActivityResult handles request 104.
				startActivityForResult(intent, 104);
			}
		});
		
		choose_pics_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The cover can be chosen only while creating; in edit mode it stays the server
				// image.
				if (TextUtils.isEmpty(movement_id)) 
					choosePicsDialog();
			}
		});
		movement_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (TextUtils.isEmpty(movement_id)) 
					choosePicsDialog();
			}
		});
		findViewById(R.id.movment_power_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PublishMovementActivity.this, MovementPowerActivity.class);
				// The chooser returns tribal_id, chat_id and tribal_name, which onActivityResult
				// stores.
				startActivityForResult(intent, CHOOSE_MOVEMENT_POWER);
			}
		});
		findViewById(R.id.movment_closing_date_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The second argument is the server field key, which updateMovement uses in edit
				// mode.
				showDateDialog(movement_closing_date_tv,"registration_end");
			}
		});
		findViewById(R.id.movment_start_date_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDateDialog(movement_start_date_tv,"activity_start");
			}
		});
		findViewById(R.id.movment_end_date_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDateDialog(movement_end_date_tv,"activity_end");
			}
		});
		findViewById(R.id.movment_address_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PublishMovementActivity.this, EditActivity.class);
				intent.putExtra("oldStr", movement_address_tv.getText().toString());
				intent.putExtra("titleStr", "活动地址");
				intent.putExtra("hintStr", "请输入活动地址");
				startActivityForResult(intent, UPDATE_ADDRESS_REQUEST_CODE);
			}
		});
		findViewById(R.id.movment_money_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Money reuses the member-count screen, so its value also comes back under
				// "result".
				Intent intent = new Intent(PublishMovementActivity.this, MovementMemberActivity.class);
				intent.putExtra("oldStr", movement_money_tv.getText().toString());
				intent.putExtra("titleStr", "活动费用");
				intent.putExtra("hintStr", "请输入活动费用");
				startActivityForResult(intent, UPDATE_MONEY_REQUEST_CODE);
			}
		});
		findViewById(R.id.movment_intro_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PublishMovementActivity.this, EditActivity.class);
				intent.putExtra("oldStr", movement_intor_tv.getText().toString());
				intent.putExtra("titleStr", "活动简介");
				intent.putExtra("hintStr", "请输入活动简介");
				startActivityForResult(intent, UPDATE_INTOR_REQUEST_CODE);
			}
		});
		movment_title_et.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only in edit mode, where typing into the title is disabled; in create mode the
				// title is typed directly.
				if (!TextUtils.isEmpty(movement_id)) {
					Intent intent = new Intent(PublishMovementActivity.this, EditActivity.class);
					intent.putExtra("oldStr", movment_title_et.getText().toString());
					intent.putExtra("titleStr", "活动标题");
					intent.putExtra("hintStr", "请输入活动标题");
					startActivityForResult(intent, 107);
				}
			}
		});
	}
	/**
	 * On success it overwrites the coordinate fields as decimal strings; a failure leaves them as
	 * they were.
	 */
	private void getLoaction() {
		ZongLiaoApplication.getInstance().GetBaiduLoacationUtil().getGoogleLoaction(new IGetLocationListener() {
			
			@Override
			public void onSuccess(BDLocation location) {
				latitude = location.getLatitude()+"";
				longitude = location.getLongitude()+"";
			}
			
			@Override
			public void onFail() {
				
			}
		});
	}
	/**
	 * Posts what=0 to the inherited myHandler on both failure and success, then fills the views
	 * only when the code is 2000 and a movement is present.
	 */
	private void getData(final String movement_id){
		loading.setVisibility(View.VISIBLE);
		GetMovementDetailInvokItem item = new GetMovementDetailInvokItem(movement_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4),new OnHttpRequestTextListener(){

			@Override
			public void OnFail(boolean isCache, String reason) {
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes){}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
				GetMovementDetailInvokItem.GetMovementDetailInvokItemResult result = ((GetMovementDetailInvokItem)item).getOutput();
				if (result != null) {
					if (result.code == 2000) {
						if (result.movement != null) {
							oldTitle = result.movement.title;
							movment_title_et.setText(result.movement.title);
							movement_intor_tv.setText(result.movement.content);
							movement_iv.SetUrl(result.movement.pic_url_b);
							// The server cover is shown by URL; bytes stays null, which does not
							// matter here because submit is hidden in edit mode.
							choose_pics_layout.setVisibility(View.GONE);
							movement_iv.setVisibility(View.VISIBLE);
							movement_end_date_tv.setText(result.movement.activity_end);
							movement_start_date_tv.setText(result.movement.activity_start);
							movement_money_tv.setText(result.movement.activity_money);
							movement_closing_date_tv.setText(result.movement.registration_end);
							movement_address_tv.setText(result.movement.activity_address);
							movement_money_tv.setText(result.movement.activity_money);
							movement_intor_tv.setText(result.movement.content);
							movement_member_tv.setText(result.movement.all_join);
							// An empty tribe name means the movement is public.
							if (TextUtils.isEmpty(result.movement.beLongTribeName)) 
								movment_power_tv.setText("公开");
							else
								movment_power_tv.setText(result.movement.beLongTribeName);
						}
					}
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that carry no data intent are ignored, and super.onActivityResult is called only
		// when data is present.
		if (data != null) {
			if (requestCode == UPDATE_ADDRESS_REQUEST_CODE) {
				movement_address_tv.setText(data.getStringExtra("newStr"));
				// In edit mode each changed field is saved at once under its server key.
				if (!TextUtils.isEmpty(movement_id)) 
					updateMovement("activity_address", movement_address_tv.getText().toString());
			}else if (requestCode == UPDATE_INTOR_REQUEST_CODE) {
				movement_intor_tv.setText(data.getStringExtra("newStr"));
				if (!TextUtils.isEmpty(movement_id)) 
					updateMovement("content", movement_intor_tv.getText().toString());
			}else if (requestCode == UPDATE_MONEY_REQUEST_CODE) {
				movement_money_tv.setText(data.getStringExtra("result"));
				if (!TextUtils.isEmpty(movement_id)) 
					updateMovement("activity_money", movement_money_tv.getText().toString());
			}else if (requestCode == CHOOSE_MOVEMENT_POWER) {
				// A missing tribal_id reads as 0. Only 1 is labelled public; any other value shows
				// the returned tribe name.
				selected_type = data.getIntExtra("tribal_id", 0);
				chat_id = data.getStringExtra("chat_id");
				tribe_id = ""+selected_type;
				if (selected_type == 1) 
					movment_power_tv.setText("公开");
				else {
					String tribal_name = data.getStringExtra("tribal_name");
					movment_power_tv.setText(tribal_name);
				}
			}else if (requestCode == 104) {
				movement_member_tv.setText(data.getStringExtra("result"));
				if (!TextUtils.isEmpty(movement_id)) 
					updateMovement("all_join", movement_member_tv.getText().toString());
			}else if (requestCode == 107) {
				movment_title_et.setText(data.getStringExtra("newStr"));
				if (!TextUtils.isEmpty(movement_id)) 
					updateMovement("title", movment_title_et.getText().toString());
			}else if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {//选择封面
				 if (data == null) {
		                return;
		            } else {
		                select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
		            }
		            // The picker is limited to one photo; if more arrive, each pass overwrites
		            // scaledImage and bytes, so the last one wins.
		            if (select_gl_arr.size() > 0) {
		                for (int i = 0; i < select_gl_arr.size(); i++) {
		                    String file_path = select_gl_arr.get(i).getPath();
		                    // The file is named from the md5 of the source path, so picking the
		                    // same photo again writes to the same file in the album directory.
		                    File f = new File(fileUtils.getAlbumDir(), Utils.md5(file_path) + ".jpg");
		                    // Compressed with a 960 by 960 limit, then written as JPEG at quality
		                    // 90.
		                    scaledImage = ImageUtil.CompressImage(file_path,960,960);
		                    FileOutputStream fos = null;
		                    try {
		                        fos = new FileOutputStream(f);
		                        if (scaledImage != null) {
		                            scaledImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		                            fos.close();
		                        }
		                    } catch (FileNotFoundException e) {
		                        e.printStackTrace();
		                    } catch (IOException e) {
		                        e.printStackTrace();
		                    }
		                	movement_iv.setImageBitmap(scaledImage);
		                	choose_pics_layout.setVisibility(View.GONE);
		                	movement_iv.setVisibility(View.VISIBLE);
		                	// Bytes are read back from the compressed file, so the upload uses the
		                	// reduced image.
		                	bytes = fileUtils.getBytesFromFile(f);
		                }
		            }
			}else if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE) {
                // The camera screen returns the saved file path; its bytes are used as they are,
                // since the 960 by 960 size was already requested in takePicture.
                String path = data.getStringExtra("big_pic_filename");
                movement_iv.SetUrl(path);
                bytes = fileUtils.getBytesFromFile(new File(path));
                choose_pics_layout.setVisibility(View.GONE);
	            movement_iv.setVisibility(View.VISIBLE);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * 日期选择
	 * @param tv
	 */
	private void showDateDialog(final TextView tv,final String field){
		// The wheel starts at the view's current date when it parses as yyyy-MM-dd, otherwise at
		// today; the month is passed zero-based, as Calendar returns it.
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
	    ScreenInfo screenInfo = new ScreenInfo(this);
	    wheelMain = new WheelMain(timepickerview, false);
	    wheelMain.screenheight = screenInfo.getHeight();
	    Calendar calendar = Calendar.getInstance();
	    if (JudgeDate.isDate(tv.getText().toString(), "yyyy-MM-dd")) {
	        try {
	            calendar.setTime(dateFormat.parse(tv.getText().toString()));
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
	    }
	    int year = calendar.get(Calendar.YEAR);
	    int month = calendar.get(Calendar.MONTH);
	    int day = calendar.get(Calendar.DATE);
	    wheelMain.initDateTimePicker(year, month, day);
	    new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The trimmed picker text replaces the view's text and, in edit mode, is saved
                // under the given field key.
                tv.setText(wheelMain.getTime().trim());
                if (!TextUtils.isEmpty(movement_id)) 
					updateMovement(field, tv.getText().toString());
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	// 弹出选择照片的对话框
	private void choosePicsDialog() {
		// The first listener opens the camera and the second opens the album picker, limited to
		// one image.
		BottomDialog.showBottomDialog(PublishMovementActivity.this, "拍照", "从手机相册选择", "取消", -1, new OnBottomDialogListener() {
			@Override
			public void onClicked() {
				takePicture();
			}
		}, new OnBottomDialogListener() {
			@Override
			public void onClicked() {
				//相册选择照片
				Intent getImage = new Intent(PublishMovementActivity.this, PhotoActivity.class);
				getImage.putExtra("max_select_count", 1);
				startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
			}
		});
	}
	// 拍照
    private void takePicture() {
        Intent getImageByCamera = new Intent(PublishMovementActivity.this, TakePhotoActivity.class);
        ArrayList<Size> size = new ArrayList<Size>();
        // Asks the camera screen for a single 960 by 960 output, matching the album compression
        // size.
        size.add(new Size(960,960,""));
        Bundle bundle = new Bundle();
        bundle.putSerializable("size", size);
        getImageByCamera.putExtras(bundle);
        startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
    }
	/**
	 * movementId here is the uploaded cover id; latitude, longitude and tribe_id are taken from
	 * fields rather than parameters.
	 */
	private void publishMovement(final String title,String registration_end,String activity_start,String activity_end,final String activity_money,
			String all_join,String join_number,final String content,String activity_address,String visible_type_id,final String movementId){
		loading.setVisibility(View.VISIBLE);
		PublishMovementInvokeItem item = new PublishMovementInvokeItem(title, registration_end, activity_start, activity_end, activity_money, all_join, join_number, 
				content, activity_address, visible_type_id, movementId,latitude,longitude,tribe_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4),new OnHttpRequestTextListener(){

			@Override
			public void OnFail(boolean isCache, String reason) {
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes){}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
				PublishMovementInvokeItem.PublishMovementInvokeItemResult result = ((PublishMovementInvokeItem)item).getOutPut();
				// On code 2000 it posts the group chat message with the new movement_id, shows the
				// server dialog text and closes the screen; any other code only posts what=0.
				if (result.code == 2000) {
					sendMessage(result.movement_id);
					ZongLiaoApplication.showToast(result.message.dialog);
					finish();
				}
			}
		});
	}
	/**
	 * Parses a JSON reply with code, msg {str, dialog} and data {cover_id}. A failure posts what=0
	 * and shows dialog. Success hands off to sendHandler, so the loading view stays visible
	 * through publishing. A JSONException is only printed.
	 */
	private void uploadMovementPic(byte[] bytes,String url) {
		loading.setVisibility(View.VISIBLE);
		new UploadFile(bytes, new OnUploadFile2Listener(){
			
			@Override
			public void OnUploadFileSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int code = json.optInt("code");
					JSONObject msgJson = json.optJSONObject("msg");
					ResultMessage rmessage = new ResultMessage();
					rmessage.str = msgJson.optString("str");
					rmessage.dialog = msgJson.optString("dialog");
					if (code != 2000) {
						myHandler.sendEmptyMessage(0);
						ZongLiaoApplication.showToast(rmessage.dialog);
					}else {
						JSONObject jo = json.optJSONObject("data");
						movementId = jo.optString("cover_id");
						Message message = sendHandler.obtainMessage();
						message.obj = movementId+"";
						message.what = 1;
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
		}, url);
	}
	/**
	*修改活动单项信息
	*/
	private void updateMovement(final String field,String value){
		// On code 2000 it reloads the movement with getData, so the views show what the server
		// stored.
		loading.setVisibility(View.VISIBLE);
		UpdateMovementInfoByFieldInvokItem item = new UpdateMovementInfoByFieldInvokItem(movement_id, field, value);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4),new OnHttpRequestTextListener(){

			@Override
			public void OnFail(boolean isCache, String reason) {
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes){}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
				UpdateMovementInfoByFieldInvokItem.UpdateMovementInfoByFieldInvokItemResult result = ((UpdateMovementInfoByFieldInvokItem)item).getOutput();
				if (result != null) {
					if (result.code == 2000) {
						getData(movement_id);
						ZongLiaoApplication.showToast("修改成功");
					}
				}
			}
		});
	}
	/**
	 * 群聊
	 */
	 private void sendMessage(String movement_id) {
	    // Runs only when a visibility choice supplied a chat_id. The message is inserted locally
	    // first to get its _id, then the home list entry is updated, then it is sent. A return of
	    // 0 marks it "n".
	    if (!TextUtils.isEmpty(chat_id)) {
	        QyxMsg mQyxMsg = new QyxMsg();
	        mQyxMsg.content = movement_intor;
	        // The chat message carries the title in file_name, the intro in content and file_size,
	        // and the movement id in file_path.
	        mQyxMsg.file_name = title;
	        mQyxMsg.file_size = movement_intor;
	        mQyxMsg.file_path = movement_id;
	        mQyxMsg.category = "34";
	        mQyxMsg.chat_id = Long.valueOf(chat_id);
	        mQyxMsg.to_cust_id = 0L;
	        mQyxMsg.from_cust_name = ZongLiaoApplication.config.getUserName();
	        mQyxMsg.from_cust_id = Long.parseLong(ZongLiaoApplication.getCustId());
	        mQyxMsg.chat_type = 2;
	        mQyxMsg.msg_type = "3";
	        mQyxMsg.send_status = "";
	        mQyxMsg._id = msgManager.insertMsg(mQyxMsg, true);
	        saveOrUpdateTopMsg(mQyxMsg);
	        int ret = application.sendMessage(mQyxMsg);
	        // 更新消息发送状态
	        if (ret == 0) {
	            mQyxMsg.send_status = "n";
	            msgManager.updateMsgSendStatus(mQyxMsg.from_cust_id + "", Long.valueOf(mQyxMsg.msg_no), "n", mQyxMsg.msg_time);
	        }
	    }
	}
	 /**
     * 更新显示在首页的消息
     * 
     * @param mQyxMsg
     */
    private void saveOrUpdateTopMsg(QyxMsg mQyxMsg) {
        // The group's chat_id serves as the sender id, and its name comes from the stored group.
        // The content is replaced by the category name when the category is not "1" and that name
        // is non-empty.
        QyxTopMsg mQyxTopMsg = new QyxTopMsg();
        mQyxTopMsg.chat_type = 2;
        mQyxTopMsg.from_cust_id = Long.valueOf(chat_id);
        mQyxTopMsg.content = mQyxMsg.content;
        mQyxTopMsg.category = mQyxMsg.category;
        mQyxTopMsg.msgcount = 0;
        GroupTalk groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chat_id));
        mQyxTopMsg.from_name = groupTalk.name;
        String category_name = ZongLiaoApplication.GetMsgContentTypeName(mQyxMsg.category);
        if (!mQyxMsg.category.equals("1") && !category_name.equals("")) {
            mQyxTopMsg.content = category_name;
        }
        topListMsgManager.saveOrUpdate(mQyxTopMsg);
    }
}
