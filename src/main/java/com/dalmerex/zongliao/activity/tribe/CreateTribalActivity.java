/*
 * Lets the user create a tribe or, when started with the is_update extra, edit an existing one. In
 * create mode, each field comes back in onActivityResult from EditActivity,
 * ChooseTribalTypeActivity or the photo screens and is only shown on screen; the confirm button
 * checks that nothing is empty, uploads the logo bytes, and the upload's logo_id goes through
 * sendHandler to createTribal, which posts the tribe and finishes. In update mode,
 * getTribalDetailInfo fills the screen, each edited text field goes straight to the server through
 * updateTribalByFailed, and every success reloads the details. The coordinates come from the
 * application's cached values or from an async location request, and createTribal sends whatever
 * lLatitude and lLongitude hold at that moment.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.baidu.location.BDLocation;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.EditActivity;
import com.dalmerex.zongliao.activity.photo.TakePhotoActivity;
import com.dalmerex.zongliao.callback.IGetLocationListener;
import com.dalmerex.zongliao.choosemorepic.PhotoActivity;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.entities.Size;
import com.dalmerex.zongliao.invokeitems.UploadFile;
import com.dalmerex.zongliao.widget.BottomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建部落界面
 */
public class CreateTribalActivity extends BaseActivity {
	private TextView tribal_create_introduces;
	private TextView tribal_create_name;
	private MaskImageView tribal_create_iv;
	private String tribe_name;
	private String Introduce;
	private TextView tribal_type_name;
	/**
	 * Bytes of the last picked or photographed logo. The confirm check needs them to be non-null,
	 * so in create mode a picture must be chosen before submitting.
	 */
	private byte[] bytes;
	/**
	 * Type id kept as a string, set from the type picker result (request 115) or from the loaded
	 * details.
	 */
	private String type_id;
	private String type_name;
	private TextView tribal_zhangcheng_tv;
	private TextView tribal_ruhuizhinan_tv;
	private TextView tribal_yuanjiang_tv;
	private String chapter;
	private String guide;
	/* 经纬度 */
	private String lLatitude;
	private String lLongitude;

	/**
	 * 单张图片的选择
	 */
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	/**
	 * 压缩后的图片
	 */
	private Bitmap scaledImage;
	/***
	 * 图片处理
	 */
	protected FileUtils fileUtils = new FileUtils("ZongLiaoIM");
	/**
	 * Request codes for the camera and album screens; the type, guide, chapter and vision screens
	 * use the literals 115, 117, 118 and 119 instead.
	 */
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
	private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
	private final int UPDATE_TITLE_REQUEST_CODE = 100;
	private final int UPDATE_INTOR_REQUEST_CODE = 101;
	private String vision;
	/**是否是修改部落*/
	private boolean is_update = false;
	/**部落的ID*/
	private String tribal_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before initView because initView and the listeners branch on
		// is_update and tribal_id.
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(com.dalmerex.zongliao.R.layout.activity_create_tribal_layout);
		// The hasExtra check keeps is_update at its default of false when the extra is absent.
		if (getIntent()!=null && getIntent().hasExtra("is_update")) {
			is_update =getIntent().getBooleanExtra("is_update", false);
		}
		
		if (getIntent()!=null && getIntent().hasExtra("tribal_id")) {
			tribal_id =getIntent().getStringExtra("tribal_id");
		}
		
		initView();
		backListener();
		initLinstener();
		
		// Update mode loads the existing tribe and skips location, since coordinates are only sent
		// by createTribal.
		if (is_update) {
			
			getTribalDetailInfo();
			
		}else {
			/* 地址信息不全,重新取地址 */
			if (TextUtils.isEmpty(ZongLiaoApplication.lLatitude)
					|| TextUtils
							.isEmpty(ZongLiaoApplication.lLongitude)) {
				// Either cached coordinate being empty triggers a fresh request; a late or failed
				// answer leaves the fields null.
				getLoaction();
			} else {
				lLatitude = ZongLiaoApplication.lLatitude;
				lLongitude = ZongLiaoApplication.lLongitude;

			}
		}

	}

	/**
	 * Sets the title and hides or shows controls by mode, then binds the views that the listeners
	 * and callbacks write to.
	 */
	private void initView() {
		
		if (is_update) {
			((TextView) findViewById(R.id.title_textview)).setText("修改部落");
			// The avatar cannot be changed in update mode; the avatar click listener also checks
			// is_update.
			findViewById(R.id.tribal_avatar_layout).setEnabled(false);
		}else {
			((TextView) findViewById(R.id.title_textview)).setText("创建部落");
		}
		
		
		// The confirm button exists only in create mode, because in update mode each field is
		// saved as soon as it is edited.
		if (!is_update) {
			TextView btn_right = ((TextView)findViewById(R.id.title_right_tv));
			btn_right.setText("确定");
			findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		}
		
		tribal_create_introduces = ((TextView)findViewById(R.id.tribal_create_introduces));
		tribal_create_name = ((TextView)findViewById(R.id.tribal_create_name));
		tribal_zhangcheng_tv = ((TextView)findViewById(R.id.tribal_zhangcheng_tv));
		tribal_ruhuizhinan_tv = ((TextView)findViewById(R.id.tribal_ruhuizhinan_tv));
		tribal_yuanjiang_tv = ((TextView)findViewById(R.id.tribal_yuanjiang_tv));
		tribal_create_iv = ((MaskImageView)findViewById(R.id.tribal_create_iv));
		tribal_type_name = ((TextView)findViewById(R.id.tribal_type_name));
		// loading is a field of BaseActivity, shown by every network call here.
		loading = findViewById(R.id.loading);
		
	}

	private void initLinstener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String name = tribal_create_name.getText().toString();
				String into = tribal_create_introduces.getText().toString();
				String zhangcheng = tribal_zhangcheng_tv.getText().toString();
				String yuanjing = tribal_yuanjiang_tv.getText().toString();
				String ruhuizhinan = tribal_ruhuizhinan_tv.getText().toString();
				
				
				// All eight values must be present at once. For example, a filled form with no
				// picture picked still has bytes == null and gets the "所有信息不能为空" toast.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(into) && bytes != null && !TextUtils.isEmpty(type_id) &&
						!TextUtils.isEmpty(type_name) && !TextUtils.isEmpty(zhangcheng) && !TextUtils.isEmpty(yuanjing) && !TextUtils.isEmpty(ruhuizhinan)) {
					// These snapshots are what createTribal sends later, so text changed after
					// this tap is not sent.
					tribe_name = name;
					Introduce = into;
					chapter = zhangcheng;
					guide = ruhuizhinan;
					vision = yuanjing;
					String url;
					url = ZLConfiguration.getApiRootUrl()+ "type=addTribeLogo&method=eliteall.tribe";
					// The upload is the first step of creation; createTribal runs only once the
					// logo upload returns a logo_id.
					uploadTribalPic(bytes,url);
				}else {
					ZongLiaoApplication.showToast("所有信息不能为空");
				}
			}
		});
		findViewById(R.id.tribal_avatar_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!is_update) {
					choosePicsDialog();
				}
				
				
			}
		});

		// Each EditActivity launch passes the current text as oldStr and gets the edited text back
		// as newStr in onActivityResult.
		findViewById(R.id.tribal_create_introduce_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CreateTribalActivity.this,
								EditActivity.class);
						intent.putExtra("oldStr",tribal_create_introduces.getText().toString());
						intent.putExtra("titleStr", "部落简介");
						intent.putExtra("hintStr", "请输入部落简介");
						startActivityForResult(intent,UPDATE_INTOR_REQUEST_CODE);
					}
				});
		findViewById(R.id.tribal_create_name_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CreateTribalActivity.this,
								EditActivity.class);
						intent.putExtra("oldStr", tribal_create_name.getText().toString());
						intent.putExtra("titleStr", "部落名称");
						intent.putExtra("hintStr", "请输入部落名称");
						startActivityForResult(intent,UPDATE_TITLE_REQUEST_CODE);
					}
				});

		findViewById(R.id.tribal_type_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Changing the type is refused in update mode; no type update call exists
						// here.
						if (is_update) {
							ZongLiaoApplication.showToast("暂不支持部落类型的修改");
						}else {
							
							Intent intent = new Intent(CreateTribalActivity.this,
									ChooseTribalTypeActivity.class);
							// 选择部落类型
							startActivityForResult(intent,115);
						}
					}
				});

		findViewById(R.id.tribal_create_ruhuizhinan_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CreateTribalActivity.this,
								EditActivity.class);
						intent.putExtra("oldStr", tribal_ruhuizhinan_tv.getText().toString());
						intent.putExtra("titleStr", "入会指南");
						intent.putExtra("hintStr", "请输入入会指南");
						// 编辑入会指南
						startActivityForResult(intent,117);
					}
				});

		findViewById(R.id.tribal_create_yuanjing_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CreateTribalActivity.this,
								EditActivity.class);
						intent.putExtra("oldStr", tribal_yuanjiang_tv.getText().toString());
						intent.putExtra("titleStr", "愿景");
						intent.putExtra("hintStr", "请输入愿景");
						// 编辑愿景
						startActivityForResult(intent,119);
					}
				});

		findViewById(R.id.tribal_create_zhangcheng_layout)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CreateTribalActivity.this,
								EditActivity.class);
						intent.putExtra("oldStr", tribal_zhangcheng_tv.getText().toString());
						intent.putExtra("titleStr", "章程");
						intent.putExtra("hintStr", "请输入章程");
						// 编辑章程
						startActivityForResult(intent,118);
					}
				});
	}
	
	/**
	 * Fetches the tribe by tribal_id and copies each field into its view, and type_id/type_name
	 * into the fields, so that a later confirm check would pass.
	 */
	private void getTribalDetailInfo() {
		
		loading.setVisibility(View.VISIBLE);
		GetTribeInfoInvokItem item = new GetTribeInfoInvokItem(tribal_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener(){
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				// Message 0 goes to the base class handler on both success and failure, before the
				// result is checked.
				myHandler.sendEmptyMessage(0);
				GetTribeInfoInvokItem.GetTribeInfoInvokItemResult obj = ((GetTribeInfoInvokItem)item).getOutput();
				// 2000 is the success code used by every response in this file; any other code
				// leaves the views unchanged without a message.
				if (obj!=null && obj.code==2000) {
					tribal_create_iv.SetUrl(obj.logo_url);
					tribal_yuanjiang_tv.setText(obj.vision);
					tribal_create_introduces.setText(obj.introduce);
					tribal_zhangcheng_tv.setText(obj.chapter);
					tribal_ruhuizhinan_tv.setText(obj.guide);
					tribal_create_name.setText(obj.tribe_name);
					tribal_type_name.setText(obj.tribe_type);
					// The numeric type id is turned into a string to match how the type picker
					// result is stored.
					type_id =obj.tribe_type_id+"";
					type_name =obj.tribe_type;
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				ZongLiaoApplication.showToast(reason);
				myHandler.sendEmptyMessage(0);
			}
		});
		
		
	}
	


	/**
	 * 选择图片相关
	 */
	private void choosePicsDialog() {

		// The first listener opens the camera screen, the second opens the album picker; "取消" only
		// closes the dialog.
		BottomDialog.showBottomDialog(CreateTribalActivity.this, "拍照", "从手机相册选择",
				"取消", -1, new OnBottomDialogListener() {

					@Override
					public void onClicked() {
						takePicture();
					}
				}, new OnBottomDialogListener() {

					@Override
					public void onClicked() {
						Intent getImage = new Intent(CreateTribalActivity.this, PhotoActivity.class);
						// The album is limited to one picture, because a single logo is needed.
						getImage.putExtra("max_select_count", 1);
						startActivityForResult(getImage,CHOOSE_IMAGE_REQUEST_CODE);
					}
				});

	}

	// 拍照
	private void takePicture() {
		Intent getImageByCamera = new Intent(CreateTribalActivity.this, TakePhotoActivity.class);
		ArrayList<Size> size = new ArrayList<Size>();
		// Asks the camera screen for a 960x960 output, the same bound used to compress album
		// pictures.
		size.add(new Size(960, 960, ""));
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", size);
		getImageByCamera.putExtras(bundle);
		startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
		
	}

	/**
	 * Results are routed only by request code; resultCode is not checked, so any result that
	 * carries data is acted on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data==null) {
			// A cancelled screen usually returns no data and is ignored here.
			return;
		}
		
		if (requestCode == UPDATE_TITLE_REQUEST_CODE) {
			String newStr = data.getStringExtra("newStr");
			if (is_update) {
				// In update mode the new text is not shown directly; it is sent to the server, and
				// the reload after success shows it.
				updateTribalByFailed(tribal_id, "tribe_name", newStr);
			}else {
				tribal_create_name.setText(newStr);
			}
		}else if (requestCode == UPDATE_INTOR_REQUEST_CODE) {
			String newStr = data.getStringExtra("newStr");
			if (is_update) {
				updateTribalByFailed(tribal_id, "introduce", newStr);
			}else {
				tribal_create_introduces.setText(newStr);
			}
		}else if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {
			select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
			if (select_gl_arr.size() > 0) {

				// Each pass overwrites bytes and the preview, so with more than one item only the
				// last one counts.
				for (int i = 0; i < select_gl_arr.size(); i++) {
					String file_path = select_gl_arr.get(i).getPath();
					// The file name is the md5 of the source path, so picking the same picture
					// again writes to the same file in the album directory.
					File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(file_path)+ ".jpg");
					// The picture is scaled to fit 960 by 960 and then written as JPEG at quality
					// 90 to compressFile.
					scaledImage = ImageUtil.CompressImage(file_path, 960, 960);
					try {
						FileOutputStream fos = new FileOutputStream(compressFile);
						if (scaledImage != null) {
							scaledImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							fos.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The bytes are read from the compressed file rather than the original, so the
					// upload is the reduced JPEG.
					bytes = fileUtils.getBytesFromFile(compressFile);
					// In update mode with a known tribe, the picture is uploaded at once as the
					// tribe photo; otherwise it is only previewed until confirm.
					if (is_update && bytes!=null && !TextUtils.isEmpty(tribal_id)) {
						String url;
						url = ZLConfiguration.getApiRootUrl()+ "type=addTribePhoto&method=eliteall.tribe&tribe_id="+tribal_id;
						uploadTribalPic(bytes,url);
					}else {
						tribal_create_iv.setImageBitmap(scaledImage);
					}
				}
			}

		} else if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE) {
			// The camera screen returns the saved file path, which is read in full with no further
			// compression.
			String path = data.getStringExtra("big_pic_filename");

			bytes = fileUtils.getBytesFromFile(new File(path));
			
			if (is_update && bytes!=null && !TextUtils.isEmpty(tribal_id)) {
				String url;
				url = ZLConfiguration.getApiRootUrl()+ "type=addTribePhoto&method=eliteall.tribe&tribe_id="+tribal_id;
				uploadTribalPic(bytes,url);
			}else {
				// The preview loads the local file path through the same SetUrl used for remote
				// logos.
				tribal_create_iv.SetUrl(path);
			}
			
		} else if (requestCode == 115) {
			// 部落类型
			type_id = data.getIntExtra("type_id", 1)+"";
			type_name = data.getStringExtra("type_name");
			tribal_type_name.setText(type_name);
		}else if (requestCode == 117) {
			// 入会指南
			String newStr = data.getStringExtra("newStr");
			if (is_update) {
				updateTribalByFailed(tribal_id, "guide", newStr);
			}else {
				tribal_ruhuizhinan_tv.setText(newStr);
			}
		}else if (requestCode == 118) {
			// 章程
			String newStr = data.getStringExtra("newStr");
			if (is_update) {
				updateTribalByFailed(tribal_id, "chapter", newStr);
			}else {
				tribal_zhangcheng_tv.setText(newStr);
			}
			
		}else if (requestCode == 119) {
			// 愿景
			String newStr = data.getStringExtra("newStr");
			if (is_update) {
				updateTribalByFailed(tribal_id, "vision", newStr);
			}else {
				tribal_yuanjiang_tv.setText(newStr);
			}
		}
		
		// The base class sees the result only after this class has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 上传部落LOGO并且上传成功后创建部落
	 * 
	 * @param p_bytes
	 * @param url
	 */
	private void uploadTribalPic(byte[] p_bytes,String url) {
		loading.setVisibility(View.VISIBLE);
		new UploadFile(p_bytes,new OnUploadFile2Listener() {

            @Override
            public void OnUploadFileFail(String response) {
                // A failed upload only signals the base handler; no toast is shown.
                myHandler.sendEmptyMessage(0);
            }

            @Override
            public void OnUploadFileSuccess(String response) {
                // In update mode the response body is not parsed; any successful upload is
                // reported as done, and the details are reloaded to show the new logo.
                if (is_update) {
                    ZongLiaoApplication.showToast("修改成功");
                    getTribalDetailInfo();
                }else{
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        JSONObject msgJson = json.optJSONObject("msg");
                        ResultMessage rmessage = new ResultMessage();
                        rmessage.str = msgJson.optString("str");
                        rmessage.dialog = msgJson.optString("dialog");
                        // When the code is not 2000, the server's msg.dialog text is shown and
                        // creation stops.
                        if (code != 2000) {
                            myHandler.sendEmptyMessage(0);
                            ZongLiaoApplication.showToast(rmessage.dialog);
                        }else {
                            JSONObject data = json.optJSONObject("data");
                            String logo_id = data.optString("logo_id");
                            // logo_id is passed as message 1 to sendHandler, so createTribal runs
                            // on the thread that owns that handler.
                            Message message = sendHandler.obtainMessage();//拿到消息
                            message.obj = logo_id + "";
                            message.what = 1;
                            sendHandler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, url);
	}
	
	/**
	 * Built without an explicit Looper during activity construction, so it is bound to the main
	 * thread's looper.
	 */
	private Handler sendHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				//取得LogoId
				String  logo_id = msg.obj + "";
				// An empty logo_id means no tribe is created and nothing is shown.
				if (!TextUtils.isEmpty(logo_id)) {
					createTribal(logo_id);
				}
			}
		};
	};
	
	/**
	 * Writes the coordinates as decimal strings in onSuccess; onFail leaves the fields as they
	 * were.
	 */
	private void getLoaction() {
		ZongLiaoApplication.getInstance().GetBaiduLoacationUtil().getGoogleLoaction(new IGetLocationListener() {
			
			@Override
			public void onSuccess(BDLocation location) {
				lLatitude = location.getLatitude()+"";
				lLongitude = location.getLongitude()+"";
			}
			
			@Override
			public void onFail() {
			}
		});	
	}
	
	private void createTribal(String logo_id) {
		loading.setVisibility(View.VISIBLE);
		// Sends the snapshot taken at confirm together with the logo_id and the current
		// coordinates.
		AddTribalInvokItem item = new AddTribalInvokItem(tribe_name, Introduce, logo_id, "", lLatitude, lLongitude,type_id,type_name,vision,chapter,guide);
		
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnSuccess(HttpInvokeItem apitem, boolean isCache, String cacheFilePath) {
				myHandler.sendEmptyMessage(0);
				AddTribalInvokItem.AddTribalInvokItemResult obj = ((AddTribalInvokItem)apitem).getOutput();
				if (obj!=null && obj.code==2000) {
					ZongLiaoApplication.showToast("创建成功");
					// Sends a broadcast with this action to announce the new tribe, then closes
					// the screen; a non-2000 result keeps the screen open with no message.
					Intent mIntent = new Intent("com.dalmerex.zongliao.activity.tribal.CREATE_TRIBAL_ACTION");
					//发送广播
					sendBroadcast(mIntent);
					finish();
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				ZongLiaoApplication.showToast(reason);
				myHandler.sendEmptyMessage(0);
			}
		});
	}
	
	/**
	 * Saves one field of an existing tribe as a field/value pair; the names used here are
	 * tribe_name, introduce, guide, chapter and vision.
	 */
	private void updateTribalByFailed(String tribe_id,String field,String value) {
		loading.setVisibility(View.VISIBLE);
		UpdateTribalByFailedInvokItem item = new UpdateTribalByFailedInvokItem(tribe_id, field, value);
		
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnSuccess(HttpInvokeItem apitem, boolean isCache, String cacheFilePath) {
				myHandler.sendEmptyMessage(0);
				UpdateTribalByFailedInvokItem.UpdateTribalByFailedInvokItemResult obj = ((UpdateTribalByFailedInvokItem)apitem).getOutput();
				if (obj!=null && obj.code==2000) {
					ZongLiaoApplication.showToast("修改成功");
					// Reloads everything after each saved field, so the screen shows what the
					// server stored.
					getTribalDetailInfo();
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				ZongLiaoApplication.showToast(reason);
				myHandler.sendEmptyMessage(0);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity registration made in onCreate.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
	
}
