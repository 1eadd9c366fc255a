/*
 * Collects pictures from the camera or a multi-picture picker into showPics, draws them in a grid
 * of preset cells and uploads them to an activity or tribe album. showPics is the single source
 * for the grid, the delete dialog, the preview screen and the upload, and each change to it is
 * followed by a redraw through handler message 0 or a direct setPicLayout call. On save, uploadPic
 * queues one upload task per picture. Each callback records its picture in sendSuccessPics or
 * sendFailedPics, and when the two sizes add up to showPics.size(), message 1 decides whether to
 * close or retry. mIntSelectPicCount follows the picture count so the picker can be told how many
 * are already taken.
 */
package com.dalmerex.zongliao.activity.album;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetro.control.callback.OnBottomDialogListener;
import com.evmetro.control.choosemorepic.PhotoItem;
import com.evmetro.control.utilities.FileUtils;
import com.evmetro.control.utilities.Utils;
import com.aswife.cache.HttpStreamCache;
import com.aswife.common.ImageUtil;
import com.aswife.listener.OnUploadFileListener;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpUploadFileAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.CameraActivity;
import com.dalmerex.zongliao.choosemorepic.PhotoActivity;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.FileMessage;
import com.dalmerex.zongliao.entities.Size;
import com.dalmerex.zongliao.views.PictureShowActivity;
import com.dalmerex.zongliao.widget.BottomDialog;
import com.dalmerex.zongliao.widget.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks up to 9 photos, shows them in a fixed grid and, on save, uploads each to an activity or
 * tribe album. The screen closes once every upload has reported back and none has failed.
 */
public class AddAlbumActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Album owner id from the "parent_id" extra; it goes into the upload URL only when type is 1.
	 */
	private String activity_id = "";
	/**
	 * Supplies the album directory where compressed picker images are written.
	 */
	private FileUtils fileUtils = new FileUtils("ZongLiaoIM");
	/**
	 * Pictures in grid order, either local file paths or http URLs that uploadPic maps to cached
	 * files. An index here matches both the grid cell and the upload request id.
	 */
	private ArrayList<String> showPics = new ArrayList<String>();
	/**
	 * Pictures whose upload succeeded or failed in the current save; both lists are cleared when a
	 * save ends with failures.
	 */
	private ArrayList<String> sendSuccessPics = new ArrayList<String>();
	private ArrayList<String> sendFailedPics = new ArrayList<String>();
	/**
	 * Upload responses with code 2000 and a data object; only ever appended to here.
	 */
	private ArrayList<FileMessage> fileMessages = new ArrayList<FileMessage>();
	
	private View loading;
	/**
	 * Running picture count, passed to the picker as selected_count alongside max_select_count 9;
	 * every add and remove in this class adjusts it.
	 */
	private int mIntSelectPicCount;
	public GridLayout mPicGLayout;
	/**
	 * Last picker result, replaced by the "gl_arr" extra on each PIC result.
	 */
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	/**
	 * Request codes: PIC for the multi-picture picker, PAIS for the camera.
	 */
	private static final int PIC = 4;
	private static final int PAIS = 3;
	private LayoutInflater inflater;
	/**
	 * Number of preset cells in the grid, read once in initView; setPicLayout hides and clears
	 * exactly this many.
	 */
	private int mIntPicLayoutChildCount = 0;
	/**
	 * Sizes handed to the camera screen, refilled with one 720 by 720 entry on each camera pick.
	 */
	private ArrayList<Size> size = new ArrayList<Size>();
	
	/**
	 * what 0 rebuilds the grid, what 1 closes the screen with RESULT_OK (or, if any upload failed,
	 * keeps only the unsent pictures for another save), and what 4 hides the loading view.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				setPicLayout();
				break;
			case 1:
				if(!sendFailedPics.isEmpty()){
					// RESULT_OK is still set when at least one picture went up, so the caller sees
					// a change even if the user leaves without retrying.
					if(!sendSuccessPics.isEmpty()){
						setResult(Activity.RESULT_OK);
					}
					// Example: with 5 pictures, 3 sent and 2 failed, before is 5 and showPics
					// drops to 2, so mIntSelectPicCount falls by 3 and the next save uploads only
					// the 2 left.
					int before = showPics.size();
					showPics.removeAll(sendSuccessPics);
					mIntSelectPicCount -= before - showPics.size();
					// Clearing both lists makes the next save's callbacks count from zero against
					// the new showPics size.
					sendSuccessPics.clear();
					sendFailedPics.clear();
					if(loading!=null){
						loading.setVisibility(View.GONE);
					}
					// Re-enables the save button that onClick disabled.
					findViewById(R.id.title_right_layout).setEnabled(true);
					ZongLiaoApplication.showToast("保存失败");
					setPicLayout();
					break;
				}
				ZongLiaoApplication.showToast("保存成功");
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 4:
				if(loading!=null){
					loading.setVisibility(View.GONE);
				}
				
				break;
			default:
				break;
			}
		};
	};
	private int type = 1;//TYPE==1,活动；TYPE==2,社团
	private String tribe_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application's activity list here and removed again in onDestroy.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_add_movement_album);
		activity_id = getIntent().getStringExtra("parent_id");
		if(getIntent().hasExtra("tribal_id")){
			tribe_id = getIntent().getStringExtra("tribal_id");
		}
		// tribe_id keeps its empty default when the extra is absent, and type falls back to 1.
		type = getIntent().getIntExtra("type", 1);
		initView();
		backListener();
		findViewById(R.id.title_right_layout).setOnClickListener(this);
		// With no pictures yet, this draws only the add cell, in cell 0.
		setPicLayout();
		
	}
	
	private Object initView() {
		inflater=LayoutInflater.from(this);
		((TextView)findViewById(R.id.title_textview)).setText("添加相册");
		((TextView)findViewById(R.id.title_right_tv)).setText("保存");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		mPicGLayout= (GridLayout) findViewById(R.id.pic_layout);
		loading = findViewById(R.id.loading);
		// The cell count is fixed from here on; setPicLayout casts every cell to RelativeLayout.
		mIntPicLayoutChildCount = mPicGLayout.getChildCount();
		return this;
	}
	
	/**
	 * Builds one cell's content: for a non-empty img, the picture with tap-to-preview and a delete
	 * button for index pos; for a null or empty img, the add button that opens the source dialog.
	 */
	private View getPicLayoutChild(final String img, final int pos){
		View view = inflater.inflate(R.layout.item_send_dynamic_img, null);
		final MaskImageView imageView = (MaskImageView) view.findViewById(R.id.send_img);
		ImageView delImgs = (ImageView) view.findViewById(R.id.del_img);
		delImgs.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		if(! TextUtils.isEmpty(img)){
			imageView.SetUrl(img);
			delImgs.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent show = new Intent(AddAlbumActivity.this,
							PictureShowActivity.class);
					show.putExtra("content", img);
					// The preview receives the same list for both the full and the small images.
					show.putStringArrayListExtra("imgList", showPics);
					show.putStringArrayListExtra("imgListSmall", showPics);
					startActivity(show);
					
				}
			});
			delImgs.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// pos was fixed when the cell was built, and it stays valid because every
					// removal rebuilds the grid through handler message 0.
					delImg(showPics.get(pos), pos);
				}
			});
		}else{
			delImgs.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_add));
			imageView.setOnClickListener(showPicDialogListener);
		}
		return view;
	}
	
	View.OnClickListener showPicDialogListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showPicDialog();
		}
	};
	
	/**
	 * Offers the camera or the picker; both answer through onActivityResult under PAIS or PIC.
	 */
	protected void showPicDialog(){
		BottomDialog.showBottomDialog(this, "拍照", "从手机相册选择", "取消",-1, new OnBottomDialogListener() {
			
			@Override
			public void onClicked() {
				/* 存入初始值 */
				size.clear();
				Intent getImageByCamera = new Intent(AddAlbumActivity.this,
						CameraActivity.class);
				// One Size entry of 720 by 720 is passed to the camera screen under "size".
				size.add(new Size(720,720,""));
				Bundle bundle=new Bundle();
				bundle.putSerializable("size",size);
				getImageByCamera.putExtras(bundle);
				// The camera adds one picture per pick, and it is reachable only from the add
				// cell, which shows only while fewer than 9 pictures are held.
				startActivityForResult(getImageByCamera, PAIS);
			}
		}, new OnBottomDialogListener() {
			
			@Override
			public void onClicked() {
				Intent getImage = new Intent(AddAlbumActivity.this,
						PhotoActivity.class);
				getImage.putExtra("selected_count", mIntSelectPicCount);//已选择图片个数
				getImage.putExtra("max_select_count", 9);//选择图片的最大个数
				startActivityForResult(getImage, PIC);						
			}
		});
	}
	/**
	 * The parameter named pos holds the picture path and position its index. After confirmation
	 * the path is removed with the object overload of remove, which drops the first equal entry,
	 * and the grid is redrawn.
	 */
	public void delImg(String pos, int position) {
		final String _pos = pos;
		final int _position = position;

		MyDialog.Builder alertDialog = new MyDialog.Builder(
				AddAlbumActivity.this);
		alertDialog.setTitle(R.string.dialog_title);
		alertDialog.setMessage(getResources().getString(
				R.string.confirm_delete_image));
		alertDialog.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showPics.remove(_pos);
						// The count is lowered together with the removal so the picker's
						// selected_count stays in step.
						mIntSelectPicCount--;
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
	 * Hides and empties every cell, then shows one cell per picture. While picSize <= 8 it also
	 * shows the add cell right after them. For example, 3 pictures fill cells 0-2 and the add cell is cell 3. At
	 * 9 pictures no add cell appears.
	 */
	private void setPicLayout(){
		// Every cell is reset first so cells left over from a longer list disappear after a
		// delete.
		for(int i=0;i<mIntPicLayoutChildCount;i++){
			RelativeLayout layout=(RelativeLayout) mPicGLayout.getChildAt(i);
			if(layout!=null){
				layout.setVisibility(View.GONE);
				layout.removeAllViews();
			}
		}
		int picSize = showPics.size();
		for(int i=0;i<picSize;i++){
			final int pos=i;
			final String img = showPics.get(i);
			RelativeLayout layout=(RelativeLayout) mPicGLayout.getChildAt(i);
			layout.setVisibility(View.VISIBLE);//有图片就显示出来
			View view = getPicLayoutChild(img, pos);
			if(view!=null){
				layout.addView(view);
			}
		}
		if(picSize<=8){
			// Needs at least picSize + 1 cells; picSize is at most 8 here.
			RelativeLayout layout=(RelativeLayout) mPicGLayout.getChildAt(picSize);
			layout.setVisibility(View.VISIBLE);
			View view = getPicLayoutChild(null, 0);
			if(view!=null){
				layout.addView(view);
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or data-less results leave the list untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			}
			switch (requestCode) {
			case PAIS:
				try {
					// The camera result path is used as given from "big_pic_filename".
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
					select_gl_arr = (ArrayList<PhotoItem>) data
							.getSerializableExtra("gl_arr");
					// Each chosen source image goes through ImageUtil.CompressImage(path, 720,
					// 720) and is written as JPEG quality 80 into the album dir, named by the MD5
					// of the source path, so the same source always maps to the same file name.
					if (select_gl_arr.size() > 0) {
						mIntSelectPicCount+=select_gl_arr.size();
						for (int i = 0; i < select_gl_arr.size(); i++) {
							String path = select_gl_arr.get(i).getPath();
							File compressFile = new File(fileUtils.getAlbumDir(),
									Utils.md5(path) + ".jpg");
							Bitmap compressBitmap = ImageUtil.CompressImage(path,720,720);
							FileOutputStream fos = new FileOutputStream(compressFile);
							compressBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.close();
							String strPicPath = compressFile.getAbsolutePath();
							showPics.add(strPicPath);
						}
						// The grid is redrawn once after all files are written; an exception in
						// any step ends the loop and is only printed.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_layout:
			// Save needs at least one picture; the button stays disabled until message 1 handles a
			// partial failure or the screen closes.
			if(showPics.size()>0){
				loading.setVisibility(View.VISIBLE);
				findViewById(R.id.title_right_layout).setEnabled(false);
				uploadPic(showPics);
			}else{
				ZongLiaoApplication.showToast("请选择图片");
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * Queues one upload per entry, sending the file as form field "uploadedFile". The loop index
	 * doubles as the request id, so callbacks find their picture with
	 * list.get(Integer.valueOf(requestId)); for example, the third picture is sent with id "2".
	 */
	private void uploadPic(final ArrayList<String> list){
		String pattern = "";
		// type 1 targets the activity album by activity_id; any other value targets the tribe
		// album by tribe_id.
		if(type == 1){
			pattern = "type=addAlbumPic&method=eliteall.activity&activity_id="+activity_id;
		}else{
			pattern = "type=addTribePhoto&method=eliteall.tribe&tribe_id="+tribe_id;
		}
		String url = ZLConfiguration.getApiRootUrl() + pattern;
		for(int i=0;i<list.size();i++){
			String imgUrl = list.get(i);
			// Remote URLs are replaced by their locally cached file path before upload.
			if(imgUrl.startsWith("http"))
				imgUrl = HttpStreamCache.getInstance().GetFilePath(imgUrl);
			HttpRequestAsyncTaskQueue.getInstance().AddTask(
					new HttpUploadFileAsyncTask(String.valueOf(i), imgUrl, url,"uploadedFile") {},
					new OnUploadFileListener() {
				@Override
				public void OnSuccess(String requestId, String response) {
					// Success is recorded whatever the response code; only fileMessages filters on
					// code 2000.
					sendSuccessPics.add(list.get(Integer.valueOf(requestId)));
					FileMessage fileMessage = new FileMessage();
					try {
						JSONObject json = new JSONObject(response);
						fileMessage.code = json.optInt("code");
						JSONObject dataJson = json.optJSONObject("data");
						if(dataJson!=null){
							fileMessage.name = dataJson.optString("name");
							fileMessage.cacheKey = dataJson.optString("cache_key");
							fileMessage.extension = dataJson.optString("extension");
							if(fileMessage!=null && fileMessage.code==2000){
								fileMessages.add(fileMessage);
							}
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Completion test shared by both callbacks. With 4 pictures, message 1 goes
					// out when, say, 3 successes and 1 failure have arrived. It compares against
					// showPics, which is the list onClick passes in.
					if(sendSuccessPics.size()+sendFailedPics.size()==showPics.size()){
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void OnFail(String requestId, String reason) {
					sendFailedPics.add(list.get(Integer.valueOf(requestId)));
					if(sendSuccessPics.size()+sendFailedPics.size()==showPics.size()){
						handler.sendEmptyMessage(1);
					}
				}
			});
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
