/*
 * Shows the signed-in user's profile and lets each field be edited. On create it loads the profile
 * with a queued HTTP request and fills the text views. The shared loading view is shown before
 * each network call and hidden when myHandler gets message 0. Tapping a row opens an editor or
 * picker for a result, which onActivityResult writes back; address, origin and birthday changes
 * are also sent through updateInfo. A new avatar goes from camera or album through a system crop
 * activity writing to a temp file, then is scaled, JPEG-compressed and uploaded, with
 * mImageCaptureUri, mCutImageUri and fromCamera carrying state between those requests.
 */
package com.dalmerex.zongliao.activity.personl;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.UrlUtility;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetro.control.callback.OnBottomDialogListener;
import com.evmetro.control.callback.OnCommonCallBack;
import com.evmetro.control.callback.OnUploadFile2Listener;
import com.evmetro.control.choosemorepic.PhotoItem;
import com.evmetro.control.utilities.DensityUtils;
import com.aswife.cache.HttpStreamCache;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.photo.TakePhotoActivity;
import com.dalmerex.zongliao.choosemorepic.PhotoActivity;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.entities.Size;
import com.dalmerex.zongliao.entities.ZLUserEntity;
import com.dalmerex.zongliao.images.FileCache2;
import com.dalmerex.zongliao.invokeitems.UploadFile;
import com.dalmerex.zongliao.invokeitems.person.GetPersonInfoInvokeItem;
import com.dalmerex.zongliao.invokeitems.person.UpdateInfoInvokItem;
import com.dalmerex.zongliao.views.PictureShowActivity;
import com.dalmerex.zongliao.widget.BottomDialog;
import com.dalmerex.zongliao.widget.date.JudgeDate;
import com.dalmerex.zongliao.widget.date.ScreenInfo;
import com.dalmerex.zongliao.widget.date.WheelMain;
import com.mrwujay.cascade.activity.ChooseAddressActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详情页
 */
public class MeDetailActivity extends Activity {
	private MaskImageView me_detail_avatar;
	private TextView me_detail_name_tv; // 昵称
	private TextView me_detail_tribal_number_tv; // 部落号
	private TextView me_detail_email; // 电子邮箱
	private TextView me_detail_sex, me_detail_now_address,
			me_detail_individual_signature, me_detail_place_of_origin,
			me_detail_birthday;// 性别
	private TextView me_detail_my_address; // 我的收货地址

	// 社会身份
	private TextView me_detail_social_identity;
	private TextView me_detail_intro_by_video_tv;
	private String old_avatar_url;
	/**
	 * Shared progress overlay: every network call here makes it visible, and myHandler hides it on
	 * message 0.
	 */
	private View loading;

	/**
	 * Dispatches on request code; only RESULT_OK results are handled, so a cancelled editor or
	 * picker leaves the screen unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {
				fromCamera = false;
				ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data
						.getSerializableExtra("gl_arr");
				// Each picked photo goes to doCrop, but the album picker is opened with
				// max_select_count 1, so normally one crop is started.
				if (select_gl_arr.size() > 0)
					for (int i = 0; i < select_gl_arr.size(); i++) {
						PhotoItem photoItem = select_gl_arr.get(i);
						String path = photoItem.getPath();
						// Stored in a field because the crop result arrives in a later callback,
						// which needs this URI to delete the camera file.
						mImageCaptureUri = Uri.fromFile(new File(path));
						doCrop();
					}
			}else if(requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE){
				fromCamera = true;
				String path = data.getStringExtra("big_pic_filename");
				mImageCaptureUri = Uri.fromFile(new File(path));
				doCrop();
			}else if (requestCode == CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE) {
				if (data != null) {

					// get the returned data
					Bundle extras = data.getExtras();
					// get the cropped bitmap
					if (extras != null) {
						// Matches the 640x640 crop output requested in doCrop, so a crop that
						// honoured it is not rescaled.
						int max = 640;
						// The crop is started with return-data false, so the image is read back
						// from the file named by mCutImageUri rather than from the extras.
						Bitmap photo = getBitmapFromUri(mCutImageUri);
						if (photo == null) {
							ZongLiaoApplication.showToast("剪切失败");
						} else {
							int imageHeight = photo.getHeight();
							int imageWidth = photo.getWidth();
							if (max < imageWidth || max < imageHeight) {
								// The factor comes from the width alone and both sides are divided
								// by it, keeping the aspect ratio; e.g. 1280x960 gives size 2.0
								// and a 640x480 bitmap.
								float size = (float) imageWidth / (float) max;
								imageWidth = (int) (imageWidth / size);
								imageHeight = (int) (imageHeight / size);
								photo = Bitmap.createScaledBitmap(photo,
										imageWidth, imageHeight, true);
							}
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							photo.compress(Bitmap.CompressFormat.JPEG, 90, baos);
							byte[] bytes = baos.toByteArray();
							loading.setVisibility(View.VISIBLE);
							String url = ZLConfiguration.getApiRootUrl()
									+ "type=setCustAvatar&method=eliteall.customer";
							uploadAvatar(bytes, url);
						}
					}
					// The camera's photo is deleted whether or not extras came back; a photo
					// picked from the album is the user's and stays.
					File f = new File(mImageCaptureUri.getPath());
					if (fromCamera && f.exists())
						f.delete();
					// Reset so a later album crop does not delete the user's file.
					fromCamera = false;
				}
			} else if (requestCode == 2) {
				me_detail_my_address.setText(data
						.getStringExtra("update_result"));
			} else if (requestCode == 1) {
				me_detail_name_tv.setText(data.getStringExtra("update_result"));
			} else if (requestCode == 5) {
				// Defaults to 1 if the extra is missing; any value other than 1 is shown as 女.
				sex_type = data.getIntExtra("sex", 1);
				if (sex_type == 1) {
					me_detail_sex.setText("男");
				} else {
					me_detail_sex.setText("女");
				}
			} else if (requestCode == 3) {
				String address = data.getStringExtra("value");
				if (!TextUtils.isEmpty(address)) {
					me_detail_now_address.setText(address);
					updateInfo("area", address);
				}
			} else if (requestCode == 6) {
				me_detail_individual_signature.setText(data
						.getStringExtra("update_result"));
			} else if (requestCode == 7) {
				String address = data.getStringExtra("value");
				if (!TextUtils.isEmpty(address)) {
					me_detail_place_of_origin.setText(address);
					updateInfo("place_of_origin", address);
				}
			} else if (requestCode == 8) {
				me_detail_birthday.setText(data
						.getStringExtra("update_result"));
			} else if (requestCode == 4) {
				me_detail_email.setText(data.getStringExtra("update_result"));
			} else if (requestCode == 9)
				me_detail_social_identity.setText(data
						.getStringExtra("update_result"));
			else if (requestCode == 29) {
				me_detail_intro_by_video_tv.setText(data
						.getStringExtra("update_result"));
			}
		}
	}

	/**
	 * The activity is registered with the application here and removed in onDestroy, so those two
	 * calls stay paired.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_me_detail_layout);
		if (getIntent() != null) {
			is_from_talk = getIntent()
					.getBooleanExtra("is_from_talk", false);
		}
		// initView must run first: initLisenter attaches to me_detail_avatar and getPersonInfo
		// uses loading, both of which it assigns.
		initView();
		initLisenter();
		getPersonInfo();
	}

	private void initView() {
		TextView titleTv = (TextView) findViewById(R.id.title_textview);
		titleTv.setText("个人信息");
		me_detail_avatar = (MaskImageView) findViewById(R.id.me_detail_avatar);
		loading = findViewById(R.id.loading);
		me_detail_name_tv = (TextView) findViewById(R.id.me_detail_name_tv);
		me_detail_name_tv = (TextView) findViewById(R.id.me_detail_name_tv);
		me_detail_tribal_number_tv = (TextView) findViewById(R.id.me_detail_tribal_number_tv);
		me_detail_my_address = (TextView) findViewById(R.id.me_detail_my_address);

		me_detail_sex = (TextView) findViewById(R.id.me_detail_sex);
		me_detail_now_address = (TextView) findViewById(R.id.me_detail_now_address);
		me_detail_individual_signature = (TextView) findViewById(R.id.me_detail_individual_signature);
		me_detail_place_of_origin = (TextView) findViewById(R.id.me_detail_place_of_origin);
		me_detail_birthday = (TextView) findViewById(R.id.me_detail_birthday);
		me_detail_email = (TextView) findViewById(R.id.me_detail_email);
		me_detail_social_identity = (TextView) findViewById(R.id.me_detail_social_identity);
		me_detail_intro_by_video_tv = (TextView) findViewById(R.id.me_detail_intro_by_video_tv);
	}

	private void initLisenter() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		me_detail_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// is_from_talk is read from the intent in onCreate; in that mode the avatar opens
				// full-screen viewing instead of the change dialog.
				if (is_from_talk) {
					ArrayList<String> imgs = new ArrayList<String>();
					ArrayList<String> imgs_small = new ArrayList<String>();
					Intent show = new Intent(MeDetailActivity.this,
							PictureShowActivity.class);
					// The current avatar URL from the app config is passed as the content and as
					// the one entry of both the full and small image lists.
					show.putExtra("content", ZongLiaoApplication.config
							.getUserAvatar());
					imgs.add(ZongLiaoApplication.config.getUserAvatar());
					imgs_small.add(ZongLiaoApplication.config.getUserAvatar());
					show.putStringArrayListExtra("imgList", imgs);
					show.putStringArrayListExtra("imgListSmall", imgs_small);
					startActivity(show);
				} else {
					updateAvatarDialog();
				}
			}
		});
	}

	/**
	 * Handles taps on profile rows. Rows edited as text only fill the shared EditInfoActivity
	 * intent and a request code that equals its update_type; other rows start their own activity
	 * inline or show the birthday dialog.
	 */
	public void onActionMeDatail(View v) {
		Intent intent = new Intent(this, EditInfoActivity.class);
		// Sentinel value: the intent is started below only when a case put update_type, so -1 is
		// never sent.
		short REQEUST_CODE = -1;
		
		switch (v.getId()) {
		case R.id.me_detail_name_layout: //我的昵称
			intent.putExtra("update_type", (short) 1);
			intent.putExtra("oldStr", me_detail_name_tv.getText()
					.toString());
			REQEUST_CODE = 1;
			break;

		// 我的二维码
		case R.id.me_detail_code_layout:
			Intent QRCodeIntent = new Intent(this,
					MyQRCodeActivity.class);
			startActivity(QRCodeIntent);
			break;
		// 我的收货地址
		case R.id.me_detail_address_layout:// 地址
			intent.putExtra("update_type", (short) 2);
			intent.putExtra("oldStr", me_detail_my_address
					.getText().toString());
			REQEUST_CODE = 2;
			break;
		case R.id.me_detail_sex_layout:// 性别
			Intent sexIntent = new Intent(this,UpdateSexActivity.class);
			sexIntent.putExtra("sex_type", sex_type);
			// Passes the current sex_type so the chooser can show the present choice; the answer
			// comes back as request code 5.
			startActivityForResult(sexIntent, 5);
			break;
		case R.id.me_detail_now_address_layout:// 现居住地址
			Intent addressIntent = new Intent(this,
					ChooseAddressActivity.class);
			addressIntent.putExtra("type", 1);
			startActivityForResult(addressIntent, 3);
			break;
		case R.id.me_detail_individual_signature_layout:// 个性签名
			intent.putExtra("update_type", (short) 6);
			intent.putExtra("oldStr", me_detail_individual_signature
					.getText().toString());
			REQEUST_CODE = 6;
			break;
		case R.id.me_detail_introduces_layout:// 视频介绍
			intent.putExtra("update_type", (short) 29);
			intent.putExtra("oldStr",
					me_detail_intro_by_video_tv.getText().toString());
			REQEUST_CODE = 29;
			break;
		case R.id.me_detail_place_of_origin_layout:// 祖籍
			Intent PlaceOriginIntent = new Intent(this,
					ChooseAddressActivity.class);
			// Same picker as the current address, type 2, answered on request code 7 and saved as
			// place_of_origin.
			PlaceOriginIntent.putExtra("type", 2);
			startActivityForResult(PlaceOriginIntent, 7);
			break;
		case R.id.me_detail_birthday_layout:
			showDateDialog();
			break;
		case R.id.me_detail_email_layout:// 邮箱
			intent.putExtra("update_type", (short) 4);
			intent.putExtra("oldStr", me_detail_email.getText()
					.toString());
			REQEUST_CODE = 4;
			break;
		case R.id.me_detail_social_identity_layout:
			intent.putExtra("update_type", (short) 9);
			intent.putExtra("oldStr", me_detail_social_identity
					.getText().toString());
			REQEUST_CODE = 9;
			break;
		case R.id.me_detail_experience_layout://工作经验
			Intent updateExperience = new Intent(this, MyExperienceActivity.class);
			startActivity(updateExperience);
			break;
		case R.id.me_detail_education_experience_layout://教育经历
			Intent updateEducation = new Intent(this, MyEducationActivity.class);
			startActivity(updateEducation);
			break;
		case R.id.me_detail_special_skills_layout:
			Intent skillIntent = new Intent(this,
					SkillListActivity.class);
			startActivity(skillIntent);
			break;
		case R.id.me_detail_honor_layout:
			Intent honorIntent = new Intent(this, HonourListActivity.class);
			startActivity(honorIntent);
			break;
		default:
			break;
		}
		// Only the EditInfoActivity cases put update_type, so rows that already launched something
		// or did nothing skip this.
		if (intent.hasExtra("update_type")) {
			startActivityForResult(intent, REQEUST_CODE);
		}
	}

	/**
	 * 获取个人信息
	 * 
	 */
	private void getPersonInfo() {
		// Fetches the profile and fills every field; the loading view is hidden on both success
		// and failure.
		loading.setVisibility(View.VISIBLE);
		final GetPersonInfoInvokeItem item = new GetPersonInfoInvokeItem();
		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(item)
								.SetRequestType(4),
						new OnHttpRequestTextListener() {

							// On failure only the loading view is hidden; the fields keep their
							// layout text.
							@Override
							public void OnFail(boolean isCache, String reason) {
								Message msg = myHandler.obtainMessage();
								msg.what = 0;
								myHandler.sendMessage(msg);
							}

							@Override
							public void OnProgress(long total_bytes,
									long downloaded_bytes) {
							}

							@Override
							public void OnSuccess(HttpInvokeItem item,
									boolean isCache, String cacheFilePath) {
								Message msg = myHandler.obtainMessage();
								msg.what = 0;
								myHandler.sendMessage(msg);
								GetPersonInfoInvokeItem.GetPersonInfoInvokeItemResult result = ((GetPersonInfoInvokeItem) item)
										.getOutput();
								// Only code 2000 fills the views; any other code leaves them as
								// they are, with the loading view already hidden.
								if (result.code == 2000) {
									ZLUserEntity user = result.user;
									sex_type = user.sex;// 性别
									old_avatar_url = user.avatar_normal;// 用户头像
									// Draws the avatar URL into the masked image view, round and
									// at a fixed size of 500.
									FileCache2
											.RoundFixedSizeImg(
													me_detail_avatar,
													500,
													user.avatar_normal);
									// Values other than 1 and 2 leave the sex text unchanged,
									// while sex_type still takes the server value.
									if (user.sex == 1) {
										me_detail_sex.setText("男");
									} else if (user.sex == 2) {
										me_detail_sex.setText("女");
									}
									me_detail_intro_by_video_tv
											.setText(user.video);
									me_detail_name_tv
											.setText(user.cust_name);// 用户名
									me_detail_email.setText(user.email);// 电子邮箱
									me_detail_individual_signature
											.setText(user.signature);
									me_detail_birthday.setText(user.birthday);
									me_detail_tribal_number_tv
											.setText(user.cust_id);
									me_detail_now_address
											.setText(user.area);// 现居地
									me_detail_my_address
											.setText(user.my_address);// 收货地址
									me_detail_place_of_origin
											.setText(user.place_of_origin);// 祖籍
									me_detail_social_identity
											.setText(user.social_identity);// 社会身份
								}
							}
						});

	}

	/**
	 * 修改头像对话框 拍照 选择
	 * 
	 */
	private void updateAvatarDialog() {
		// First listener takes a photo, second picks from the album; the third label is the cancel
		// option.
		BottomDialog.showBottomDialog(this, "拍照", "从手机相册选择", "取消", -1,
				new OnBottomDialogListener() {
					@Override
					public void onClicked() {
						takePhoto();
					}
				}, new OnBottomDialogListener() {

					@Override
					public void onClicked() {
						pickImage();
					}
				});
	}

	/**
	 * Request codes for the avatar chain: camera or album, then crop; all are kept apart from the
	 * small profile-field codes 1 to 29 in onActivityResult.
	 */
	private static final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;// 拍照
	private static final int CHOOSE_IMAGE_REQUEST_CODE = 111;// 选择照片的请求码
	private static final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 112;// 同上获取图片再裁剪的请求码
	private boolean is_from_talk = false;// 是否来自siyu

	/**
	 * 返回bitmap
	 * 
	 * @param uri
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
					uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 上传头像 提交信息
	 * 
	 * @param imageByteArray
	 */
	private void uploadAvatar(byte[] imageByteArray, String url) {
		// Posts the JPEG bytes to the given URL; both outcomes send message 0 to hide the loading
		// view.
		loading.setVisibility(View.VISIBLE);
		new UploadFile(imageByteArray,new OnUploadFile2Listener() {

			@Override
			public void OnUploadFileSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					JSONObject msgJson = json.optJSONObject("msg");
					ResultMessage message = new ResultMessage();
					message.str = msgJson.optString("str");
					message.dialog = msgJson.optString("dialog");
					ZongLiaoApplication.showToast(message.dialog);
					try {
						// On code 2000 the cached bitmap for the configured avatar URL is dropped
						// and the view reloads that URL, so the new image is fetched rather than
						// the cached one.
						if (json.optInt("code") == 2000) {
							HttpStreamCache.getInstance()
									.ClearCacheBitmap(
											ZongLiaoApplication.config
													.getUserAvatar());
							me_detail_avatar.SetUrl(ZongLiaoApplication.config
									.getUserAvatar());
						}
					} catch (Exception e) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The cached QR code image is cleared too, using the same URL built with size half
				// the screen width, e.g. a 1080-pixel-wide screen gives size=540.
				String patern = "type=getCustQRCode&method=eliteall.customer&size={0}";
				String url = UrlUtility.format(
						patern,
						String.valueOf(
								DensityUtils
										.getScreenWidth(MeDetailActivity.this) / 2));
				HttpStreamCache
						.getInstance()
						.ClearCacheBitmap(
								ZLConfiguration.getApiRootUrl() + url);
				myHandler.sendEmptyMessage(0);
			}

			@Override
			public void OnUploadFileFail(String response) {
				// Failure shows no message; it only hides the loading view.
				myHandler.sendEmptyMessage(0);
			}
		}, url);

	}

	/**
	 * 拍照
	 * 
	 */
	private void takePhoto() {
		// Asks the camera screen for a 960x960 size; its result filename arrives on
		// CHOOSE_TAKE_PHOTO_REQUEST_CODE.
		Intent getImageByCamera = new Intent(this,
				TakePhotoActivity.class);
		ArrayList<Size> size = new ArrayList<Size>();
		size.add(new Size(960,960,""));
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", size);
		getImageByCamera.putExtras(bundle);
		startActivityForResult(getImageByCamera,
				CHOOSE_TAKE_PHOTO_REQUEST_CODE);
	}

	/**
	 * 选择相册
	 * 
	 */
	private void pickImage() {
		// Starts the album picker with nothing preselected and room for one photo; the choice
		// returns as the "gl_arr" list.
		Intent getImage = new Intent(this, PhotoActivity.class);
		getImage.putExtra("selected_count", 0);
		getImage.putExtra("max_select_count", 1);
		startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
	}

	/**
	 * State shared between the avatar requests: the source image, whether it is a camera file to
	 * delete, and the crop output file.
	 */
	private Uri mImageCaptureUri;
	private boolean fromCamera;
	private Uri mCutImageUri;

	/**
	 * Crops mImageCaptureUri to a square through a system crop activity. If no activity handles
	 * the crop action it toasts and stops; with one it is launched directly; with several the user
	 * picks one from a dialog. Each path reports back on CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE.
	 */
	private void doCrop() {

		final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);

		int size = list.size();

		if (size == 0) {
			ZongLiaoApplication.showToast("剪切失败");
			return;
		} else {
			// Fixed name at the external storage root, so each crop overwrites the previous output
			// file.
			mCutImageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "tmp_avatar.jpg"));

			intent.setData(mImageCaptureUri);
			intent.putExtra("crop", "true");
			// Square 640x640 output (aspect 1:1), written to mCutImageUri instead of returned in
			// the result intent.
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("output", mCutImageUri);

			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			if (size == 1) {
				// A copy with an explicit component, so the crop starts in the one matching
				// activity without a chooser.
				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);

				i.setComponent(new ComponentName(res.activityInfo.packageName,
						res.activityInfo.name));

				startActivityForResult(i, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
			} else {
				for (ResolveInfo res : list) {
					final CropOption co = new CropOption();

					co.title = getPackageManager().getApplicationLabel(
							res.activityInfo.applicationInfo);
					co.icon = getPackageManager().getApplicationIcon(
							res.activityInfo.applicationInfo);
					// Each option keeps its own explicit copy of the crop intent; the dialog click
					// starts the copy at the chosen position.
					co.appIntent = new Intent(intent);

					co.appIntent.setComponent(new ComponentName(
							res.activityInfo.packageName, res.activityInfo.name));

					cropOptions.add(co);
				}
				CropOptionAdapter adapter = new CropOptionAdapter(
						getApplicationContext(), cropOptions);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources()
						.getString(R.string.choose_image));
				builder.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								startActivityForResult(cropOptions.get(item).appIntent,
										CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

			}
		}
	}

	/**
	 * One row of the crop-app chooser: the app's label, its icon and the explicit intent that
	 * starts it.
	 */
	public class CropOption {
		public CharSequence title;
		public Drawable icon;
		public Intent appIntent;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

	/**
	 * Created with no looper argument, so it runs on the looper of the thread that constructs the
	 * activity; only message 0 is handled, and it hides the loading view.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && loading != null) {
				loading.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Fills the crop-app chooser rows from a crop_selector layout with each option's icon and
	 * label.
	 */
	class CropOptionAdapter extends ArrayAdapter<CropOption> {
		private ArrayList<CropOption> mOptions;
		private LayoutInflater mInflater;

		public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
			super(context, R.layout.crop_selector, options);

			mOptions = options;

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			// Reuses a recycled row when one is given and inflates a new one only when none is.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.crop_selector, null);
			}

			CropOption item = mOptions.get(position);

			if (item != null) {
				((ImageView) convertView.findViewById(R.id.iv_icon))
						.setImageDrawable(item.icon);
				((TextView) convertView.findViewById(R.id.tv_name))
						.setText(item.title);

				return convertView;
			}

			return null;
		}
	}

	// ==============================时间选择================================
	private WheelMain wheelMain;
	/**
	 * A birthday is a date (yyyy-MM-dd): the picker shows no hour and minute wheels.
	 */
	private boolean hasTime = false;
	/**
	 * Must match the format checked by JudgeDate and the text shown in the birthday view, or the
	 * dialog falls back to today.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Sex code: 1 shows 男 and other values show 女 after an edit; defaults to 1 before the profile
	 * loads.
	 */
	private int sex_type = 1;

	/**
	 * 弹出的生日修改框
	 */
	private void showDateDialog() {
		// Opens a date wheel preset to the shown birthday; confirming sends the date and the text
		// changes only after the server accepts it.
		LayoutInflater inflater = LayoutInflater.from(MeDetailActivity.this);
		final View timepickerview = inflater
				.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(MeDetailActivity.this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();

		String time = me_detail_birthday.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// When the text parses, e.g. "1990-05-12", the wheels start at year 1990, month 4
		// (Calendar months start at 0) and day 12; otherwise they start at today.
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		// hasTime is false here, so only the year, month and day wheels are set up.
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}
		new AlertDialog.Builder(MeDetailActivity.this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 修改生日
								updateInfo("birthday", wheelMain.getTime()
										.trim());
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/**
	 * 修改个人信息
	 */
	private void updateInfo(final String field, final String value) {
		// Sends one field change through the shared update helper; the loading view is hidden on
		// either result.
		loading.setVisibility(View.VISIBLE);
		UpdatePersonInfoCommonHandle.udpatePersonInfo(field, value,
				new OnCommonCallBack() {
					@Override
					public void onSuccess(Object result) {
						myHandler.sendEmptyMessage(0);
						UpdateInfoInvokItem.UpdateInfoInvokItemResult results = (UpdateInfoInvokItem.UpdateInfoInvokItemResult) result;
						// Only the birthday text is set here; area and place_of_origin texts were
						// already set in onActivityResult before this request.
						if (results.code == 2000) {
							if (field.equals("birthday"))
								me_detail_birthday.setText(value);
							ZongLiaoApplication.showToast("修改成功");
						}
					}

					@Override
					public void onFailed(String reason) {
						// The failure reason from the helper is shown to the user as a toast.
						myHandler.sendEmptyMessage(0);
						ZongLiaoApplication.showToast(reason);
					}
				});
	}
}
