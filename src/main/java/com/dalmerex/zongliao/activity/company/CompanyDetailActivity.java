/*
 * Shows a company's profile and, unless opened with type 1, lets the user edit each text field and
 * replace the logo. onCreate fills the views from a CompanyEntity passed in the intent, or fetches
 * the data over the network when none is passed and type is not 1. Each editable row opens
 * EditInfoActivity with an update_type code and the row's current text under its own request code
 * from 100 to 114, and onActivityResult writes the returned text back into the matching view. A
 * logo change goes from a bottom dialog to the camera or the gallery, then the image bytes are
 * uploaded and the returned logo URL is shown. The loading view is shown before each request and
 * hidden when myHandler receives message 0.
 */
package com.dalmerex.zongliao.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalmerex.zongliao.activity.WebViewActivity;
import com.dalmerex.zongliao.activity.personl.EditInfoActivity;
import com.dalmerex.zongliao.activity.photo.TakePhotoActivity;
import com.dalmerex.zongliao.choosemorepic.PhotoActivity;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.CompanyEntity;
import com.dalmerex.zongliao.entities.Size;
import com.dalmerex.zongliao.invokeitems.UploadFile;
import com.dalmerex.zongliao.invokeitems.person.GetPersonInfoInvokeItem;
import com.dalmerex.zongliao.widget.BottomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the view references, the mode flag and the logo upload state in fields, because the click
 * listeners, the network callbacks and onActivityResult all run after onCreate has returned.
 */
public class CompanyDetailActivity extends Activity{
	
	private MaskImageView company_logo_iv;
	private TextView company_name;
	private TextView company_mission;
	private TextView company_vision;
	private TextView company_direction_development;
	private TextView company_income;
	private TextView company_staff_number;
	private TextView company_belong_industry;
	private TextView company_subdivision;
	private TextView company_product;
	private TextView company_revenue_scale;
	private TextView company_introduces;
	private TextView company_phone_number;
	private TextView company_address;
	private TextView company_url;
	private TextView company_wechat_number;
	/**
	 * Overlay made visible when a fetch or an upload starts; only myHandler hides it again.
	 */
	private View loading;
	/**
	 * Holds the most recent gallery image after it is scaled down to fit 960 by 960; it is
	 * overwritten on each pick.
	 */
	private Bitmap scaledImage;
	/**
	 * Filled from the gallery result's "gl_arr" extra; the gallery is asked for at most one image,
	 * so the upload loop normally runs once.
	 */
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	/**
	 * Gives the directory where scaled gallery images are written before their bytes are read back
	 * for upload.
	 */
	protected FileUtils fileUtils = new FileUtils("ZongLiaoIM");
	
	/**
	 * Request codes 87 and 88 sit below the 100 to 114 range used by the text rows, so
	 * onActivityResult can tell every result apart by its code alone.
	 */
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 88;
	private final int CHOOSE_IMAGE_REQUEST_CODE = 87;
	/**
	 * The bytes of the last image prepared for upload, whether it came from the gallery or the
	 * camera.
	 */
	private byte[] bytes;
	private CompanyEntity companyEntity = null;
	/**
	 * 1 puts the screen in view-only mode: the rows are disabled, no network fetch runs, and the
	 * website row opens the page instead of an editor. Any other value, including the default 0,
	 * allows editing.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_company_detail_layout);
		
		// Both extras are optional; when they are absent, type stays 0 and companyEntity stays
		// null, which leads to the network fetch below.
		if(getIntent()!=null && getIntent().hasExtra("type")){
			type = getIntent().getIntExtra("type", 0);
		}
		
		if(getIntent()!=null && getIntent().hasExtra("companyEntity")){
			companyEntity = (CompanyEntity) getIntent().getSerializableExtra("companyEntity");
		}
		
		// Must run before initListener and before any setText call, because until then every view
		// field is null.
		initView();
		initListener();
		
		// A passed entity is shown as is and no request is made. With type 1 and no entity, the
		// fields stay empty.
		if(companyEntity!=null){
			company_name.setText(companyEntity.company_name);
			company_mission.setText(companyEntity.mission);
			company_vision.setText(companyEntity.vision);
			company_direction_development.setText(companyEntity.develop);
			company_income.setText(companyEntity.revenue_last_year);
			company_staff_number.setText(companyEntity.employee_scale);
			company_belong_industry.setText(companyEntity.idustry);
			company_subdivision.setText(companyEntity.field);
			company_product.setText(companyEntity.production);
			company_revenue_scale.setText(companyEntity.revenue_year);
			company_introduces.setText(companyEntity.introduce);
			company_phone_number.setText(companyEntity.service_phone);
			company_address.setText(companyEntity.address);
			company_url.setText(companyEntity.weburl);
			company_wechat_number.setText(companyEntity.weixin);
			company_logo_iv.SetUrl(companyEntity.company_logo);
		}else {
			if(type!=1){
				getCompanyInfo();
			}
		}
	}
	
	/**
	 * Looks up every view once and keeps it in a field, so the listeners and callbacks can use it
	 * later without calling findViewById again.
	 */
	private void initView() {
		((TextView)findViewById(R.id.title_textview)).setText("公司资料");
		
		company_logo_iv = (MaskImageView) findViewById(R.id.company_logo_iv);
		company_name = (TextView) findViewById(R.id.company_name);
		company_mission = (TextView) findViewById(R.id.company_mission);
		company_vision = (TextView) findViewById(R.id.company_vision);
		company_direction_development = (TextView) findViewById(R.id.company_direction_development);
		company_income = (TextView) findViewById(R.id.company_income);
		company_staff_number = (TextView) findViewById(R.id.company_staff_number);
		company_belong_industry = (TextView) findViewById(R.id.company_belong_industry);
		company_subdivision = (TextView) findViewById(R.id.company_subdivision);
		company_product = (TextView) findViewById(R.id.company_product);
		company_revenue_scale = (TextView) findViewById(R.id.company_revenue_scale);
		company_introduces = (TextView) findViewById(R.id.company_introduces);
		company_phone_number = (TextView) findViewById(R.id.company_phone_number);
		company_address = (TextView) findViewById(R.id.company_address);
		company_url = (TextView) findViewById(R.id.company_url);
		company_wechat_number = (TextView) findViewById(R.id.company_wechat_number);
		loading = findViewById(R.id.loading);
	}
	
	/**
	 * In view-only mode the rows are disabled first. A disabled Android view does not run its
	 * click listener, so the listeners attached below only take effect in edit mode. The website
	 * row is not disabled, because in view-only mode it opens the page.
	 */
	private void initListener() {
		
		if(type==1){
			findViewById(R.id.company_name_layout).setEnabled(false);
			findViewById(R.id.company_avatar_layout).setEnabled(false);
			findViewById(R.id.company_shiming_layout).setEnabled(false);
			findViewById(R.id.company_yuanjing_layout).setEnabled(false);
			findViewById(R.id.company_fazhanfangxiang_layout).setEnabled(false);
			findViewById(R.id.company_yingxiaoguimo_layout).setEnabled(false);
			findViewById(R.id.company_yuangongrenshu_layout).setEnabled(false);
			findViewById(R.id.company_suoshuhangye_layout).setEnabled(false);
			findViewById(R.id.company_xifenglingye_layout).setEnabled(false);
			findViewById(R.id.company_chanpin_layout).setEnabled(false);
			findViewById(R.id.company_shouru_layout).setEnabled(false);
			findViewById(R.id.company_jianjie_layout).setEnabled(false);
			findViewById(R.id.company_kefudianhua_layout).setEnabled(false);
			findViewById(R.id.company_address_layout).setEnabled(false);
			findViewById(R.id.company_weichat_layout).setEnabled(false);
		}
		
		findViewById(R.id.company_avatar_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				choosePicsDialog();
			}
		});
		
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CompanyDetailActivity.this.finish();
			}
		});
		
		// Each row follows the same pattern: update_type tells EditInfoActivity which field to
		// change, "oldStr" pre-fills the editor, and the request code picks the view that gets the
		// result. For example, the vision row sends update_type 16 under request code 102, and
		// onActivityResult then puts "update_result" into company_vision.
		findViewById(R.id.company_name_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 14);
				intent.putExtra("oldStr", company_name.getText().toString());
				startActivityForResult(intent, 100);
			}
		});
		
		findViewById(R.id.company_shiming_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 15);
				intent.putExtra("oldStr", company_mission.getText().toString());
				startActivityForResult(intent, 101);
			}
		});
		
		findViewById(R.id.company_yuanjing_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 16);
				intent.putExtra("oldStr", company_vision.getText().toString());
				startActivityForResult(intent, 102);
			}
		});
		
		findViewById(R.id.company_fazhanfangxiang_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 17);
				intent.putExtra("oldStr", company_direction_development.getText().toString());
				startActivityForResult(intent, 103);
			}
		});
		
		findViewById(R.id.company_yingxiaoguimo_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 18);
				intent.putExtra("oldStr", company_income.getText().toString());
				startActivityForResult(intent, 104);
			}
		});
		
		findViewById(R.id.company_yuangongrenshu_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 19);
				intent.putExtra("oldStr", company_staff_number.getText().toString());
				startActivityForResult(intent, 105);
			}
		});
		
		findViewById(R.id.company_suoshuhangye_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 20);
				intent.putExtra("oldStr", company_belong_industry.getText().toString());
				startActivityForResult(intent, 106);
			}
		});
		
		findViewById(R.id.company_xifenglingye_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 21);
				intent.putExtra("oldStr", company_subdivision.getText().toString());
				startActivityForResult(intent, 107);
			}
		});
		
		findViewById(R.id.company_chanpin_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 22);
				intent.putExtra("oldStr", company_product.getText().toString());
				startActivityForResult(intent, 108);
			}
		});
		
		findViewById(R.id.company_shouru_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 23);
				intent.putExtra("oldStr", company_revenue_scale.getText().toString());
				startActivityForResult(intent, 109);
			}
		});
		
		findViewById(R.id.company_jianjie_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 24);
				intent.putExtra("oldStr", company_introduces.getText().toString());
				startActivityForResult(intent, 110);
			}
		});
		
		findViewById(R.id.company_kefudianhua_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 25);
				intent.putExtra("oldStr", company_phone_number.getText().toString());
				startActivityForResult(intent, 111);
			}
		});
		
		findViewById(R.id.company_address_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 26);
				intent.putExtra("oldStr", company_address.getText().toString());
				startActivityForResult(intent, 112);
			}
		});
		
		// The same row acts in two ways: in view-only mode it opens the URL in WebViewActivity,
		// doing nothing when the text is empty; otherwise it opens the editor with update_type 27
		// under request code 113.
		findViewById(R.id.company_url_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(type==1){
					String url = company_url.getText().toString();
					if(!TextUtils.isEmpty(url)){
						Intent intent = new Intent(CompanyDetailActivity.this, WebViewActivity.class);
						intent.putExtra("url", url);
						CompanyDetailActivity.this.startActivity(intent);
					}
				}else {
					Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
					intent.putExtra("update_type", (short) 27);
					intent.putExtra("oldStr", company_url.getText().toString());
					startActivityForResult(intent, 113);
				}
				
			}
		});
		
		findViewById(R.id.company_weichat_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompanyDetailActivity.this, EditInfoActivity.class);
				intent.putExtra("update_type", (short) 28);
				intent.putExtra("oldStr", company_wechat_number.getText().toString());
				startActivityForResult(intent, 114);
			}
		});
	}
	
	/**
	 * Shows the loading overlay, then queues a request through GetPersonInfoInvokeItem with
	 * request type 4. The company data is read from the companyEntity inside the person-info
	 * result.
	 */
	private void getCompanyInfo() {
		loading.setVisibility(View.VISIBLE);
		GetPersonInfoInvokeItem item = new GetPersonInfoInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener() {
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {						
					}
					
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						// The overlay is hidden before the result is checked, so it also goes away
						// when the response is unusable.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						
						GetPersonInfoInvokeItem.GetPersonInfoInvokeItemResult result = ((GetPersonInfoInvokeItem) item).getOutput();
						// Views are filled only when the result has a company and code 2000. Any
						// other response leaves the current text untouched and shows no message.
						if (result != null && result.companyEntity !=null && result.code==2000) {
							company_logo_iv.SetUrl(result.companyEntity.company_logo);
							
							company_name.setText(result.companyEntity.company_name);
							company_mission.setText(result.companyEntity.mission);
							company_vision.setText(result.companyEntity.vision);
							company_direction_development.setText(result.companyEntity.develop);
							company_income.setText(result.companyEntity.revenue_last_year);
							company_staff_number.setText(result.companyEntity.employee_scale);
							company_belong_industry.setText(result.companyEntity.idustry);
							company_subdivision.setText(result.companyEntity.field);
							company_product.setText(result.companyEntity.production);
							company_revenue_scale.setText(result.companyEntity.revenue_year);
							company_introduces.setText(result.companyEntity.introduce);
							company_phone_number.setText(result.companyEntity.service_phone);
							company_address.setText(result.companyEntity.address);
							company_url.setText(result.companyEntity.weburl);
							company_wechat_number.setText(result.companyEntity.weixin);
						}
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// A failed request only hides the overlay; the fields keep whatever they
						// showed before.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
					}
				});
	}
	
	/**
	 * 
	 * 选择照片或者选择拍照
	 */
	private void choosePicsDialog() {
		// The first listener handles the "take photo" button and the second the "choose from
		// album" button; "cancel" gets no listener. The -1 argument is passed to BottomDialog and
		// its meaning is not shown here.
		BottomDialog.showBottomDialog(CompanyDetailActivity.this, "拍照", "从手机相册选择", "取消", -1, new OnBottomDialogListener() {
			@Override
			public void onClicked() {
				takePicture();
			}
		}, new OnBottomDialogListener() {
			@Override
			public void onClicked() {
				Intent getImage = new Intent(CompanyDetailActivity.this, PhotoActivity.class);				
				// Allows a single selection, since there is only one logo.
				getImage.putExtra("max_select_count", 1);
				startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
			}
		});
	}
	
	/**
	 * 
	 * 拍照
	 */
	private void takePicture() {
		// Sends TakePhotoActivity a list with one 960 by 960 Size; the photo comes back as a file
		// path in "big_pic_filename" under request code 88.
		Intent getImageByCamera = new Intent(CompanyDetailActivity.this, TakePhotoActivity.class);
		ArrayList<Size> size = new ArrayList<Size>();
		size.add(new Size(960, 960, ""));
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", size);
		getImageByCamera.putExtras(bundle);
		startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled editor or picker returns here without changing anything, so the view keeps
		// its old text or logo. Note that super.onActivityResult is then not called.
		if(data==null || resultCode != RESULT_OK){
			return;
		}
		 
		if (requestCode == 100) { //更新公司名称
			company_name.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 101){ //更新使命
			company_mission.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 102){ //更新远景
			company_vision.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 103){ //更新发展方向
			company_direction_development.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 104){ //更新营销规模
			company_income.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 105){ //更新员工人数
			company_staff_number.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 106){ //更新所属行业
			company_belong_industry.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 107){ //更新细分行业
			company_subdivision.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 108){ //更新产品
			company_product.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 109){ //更新收入规模
			company_revenue_scale.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 110){ //更新公司简介
			company_introduces.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 111){ //更新客服电话
			company_phone_number.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 112){ //更新公司地址
			company_address.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 113){ //更新公司网址
			company_url.setText(data.getStringExtra("update_result"));
		}else if(requestCode == 114){ //更新公司微信
			company_wechat_number.setText(data.getStringExtra("update_result"));
		}else if(requestCode==CHOOSE_IMAGE_REQUEST_CODE){
			// This check can never be true here, because the method has already returned when data
			// is null.
			if (data == null) {
				return;
			}
			// The cast assumes PhotoActivity puts an ArrayList of PhotoItem under "gl_arr"; if the
			// extra is missing, the size() call below throws.
			select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
			if (select_gl_arr.size() > 0) {
				for (int i = 0; i < select_gl_arr.size(); i++) {
					String file_path = select_gl_arr.get(i).getPath();
					// The target file name is the MD5 of the source path plus ".jpg", so picking
					// the same source image again overwrites the same file in the album directory.
					File gl_file = new File(fileUtils.getAlbumDir(), Utils.md5(file_path) + ".jpg");
					// Scales the image down to fit within 960 by 960, which matches the size
					// requested from the camera path, and then stores it as a JPEG at quality 90.
					scaledImage = ImageUtil.CompressImage(file_path, 960, 960);
					FileOutputStream gl_out;
					try {
						gl_out = new FileOutputStream(gl_file);
						if (scaledImage != null) {
							// The stream is closed only after a successful compress. When scaling
							// fails, the file is still opened but nothing is written to it.
							scaledImage.compress(Bitmap.CompressFormat.JPEG, 90, gl_out);
							gl_out.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Reads back the file just written, so the upload sends the scaled JPEG rather
					// than the original image.
					bytes = fileUtils.getBytesFromFile(gl_file);
					// The upload target is the API root followed by the query that names the
					// setCompanyLogo call.
					String url = ZLConfiguration.getApiRootUrl() + "type=setCompanyLogo&method=eliteall.customer";
					uploadCompanyPic(bytes, url);
				}
			}
		}else if(requestCode==CHOOSE_TAKE_PHOTO_REQUEST_CODE){
			// The camera result is uploaded directly from the returned path, with no extra scaling
			// here.
			String path = data.getStringExtra("big_pic_filename");
			bytes = fileUtils.getBytesFromFile(new File(path));// 上传文件
			String url = ZLConfiguration.getApiRootUrl() + "type=setCompanyLogo&method=eliteall.customer";
			uploadCompanyPic(bytes, url);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows the overlay and hands the bytes and URL to UploadFile. Every outcome ends by sending
	 * message 0 to myHandler, so the overlay never stays visible after a response or a failure.
	 */
	private void uploadCompanyPic(byte[] bytes, String url) {
		loading.setVisibility(View.VISIBLE);
		new UploadFile(bytes, new OnUploadFile2Listener() {			
			@Override
			public void OnUploadFileSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Only code 2000 counts as success. The new logo URL is read from
					// data.company_logo, and an empty value keeps the current logo on screen while
					// still showing the "saved" toast.
					if(json.optInt("code")==2000){
						JSONObject data = json.optJSONObject("data");
						String logo_url = data.optString("company_logo");
						if(!TextUtils.isEmpty(logo_url)){
							company_logo_iv.SetUrl(logo_url);
						}
						myHandler.sendEmptyMessage(0);
						ZongLiaoApplication.showToast("保存成功");
					}else{
						// A non-2000 code hides the overlay without any message to the user.
						myHandler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					myHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
			
			@Override
			public void OnUploadFileFail(String result) {
				myHandler.sendEmptyMessage(0);
			}
		}, url);
	}
	
	/**
	 * A Handler is used so that callbacks only need to post a message to hide the overlay. Message
	 * 0 hides it, any other value is ignored, and the null check covers messages that arrive
	 * before initView has run.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
		}
	};


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The super call already finishes this activity; the extra finish() call makes no further
		// change.
		finish();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry that onCreate added to the application's activity list, so the
		// application no longer keeps a reference to this activity after it is destroyed.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
