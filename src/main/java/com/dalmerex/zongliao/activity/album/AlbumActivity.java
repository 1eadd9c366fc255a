/*
 * Shows the photos of one activity or tribe album grouped by date, and lets users whose
 * join_identity is 2 or 3 add more. onCreate reads the ids from the intent, initView sets the
 * title and the publish button, and getAlbumData queues a GetAlbumPicListInvokItem request. That
 * request's success callback fills movement_album_layout with one dated grid per group. The
 * publish button opens AddAlbumActivity with request code 100, and a RESULT_OK from it triggers a
 * fresh load.
 */
package com.dalmerex.zongliao.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetro.control.widget.MyGridView;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.adapter.MovementAlbumAdapter;
import com.dalmerex.zongliao.entities.MovementAlbumEntity;

public class AlbumActivity extends BaseActivity {

	/**
	 * Album owner id from "parent_id", used when type is 1.
	 */
	private String movement_id = "";
	private int type = 1;
	/**
	 * Tribe id, left empty unless the "tribal_id" extra is present.
	 */
	private String tribal_id = "";
	private LinearLayout movement_album_layout;
	private TextView no_date_tv;
	/**
	 * Stays -1 unless given; only the values 2 and 3 show the publish button.
	 */
	private int join_identity = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_movement_album_layout);
		movement_id = getIntent().getStringExtra("parent_id");
		type = getIntent().getIntExtra("type", 1);
		if(getIntent().hasExtra("tribal_id")){
			tribal_id = getIntent().getStringExtra("tribal_id");
		}
		if(getIntent().hasExtra("join_identity")){
			join_identity = getIntent().getIntExtra("join_identity",-1);
		}
		initView();
		backListener();
		backListener();
		initListener();
		initListener();
		getAlbumData();
		
	}

	private void initView() {
		// type 1 is the activity album and 2 the tribe album; any other value keeps the layout's
		// own title.
		if(type==1){
			((TextView)findViewById(R.id.title_textview)).setText("活动相册");
		}else if(type==2){
			((TextView)findViewById(R.id.title_textview)).setText("部落相册");
		}
		if(join_identity==2||join_identity==3){
			((TextView)findViewById(R.id.title_right_tv)).setText("发布");
			findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		}
		movement_album_layout = (LinearLayout) findViewById(R.id.movement_album_layout);
		loading=findViewById(R.id.loading);
		 
		no_date_tv = (TextView) findViewById(R.id.no_date_tv);
	}

	private void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AlbumActivity.this, AddAlbumActivity.class);
				// Forwards the same ids and type so AddAlbumActivity uploads to the album shown
				// here.
				intent.putExtra("parent_id", movement_id);
				intent.putExtra("tribal_id", tribal_id);
				intent.putExtra("type", type);
				startActivityForResult(intent, 100);
			}
		});
	}

	private void getAlbumData(){
		loading.setVisibility(View.VISIBLE);
		GetAlbumPicListInvokItem item = new GetAlbumPicListInvokItem(type, movement_id, tribal_id+"");
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean from_cache, String content) {
						// A what 0 message goes to myHandler on success and on failure alike,
						// before any result is examined.
						android.os.Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						GetAlbumPicListInvokItem.GetMovementAlbumPicListInvokItemResult result = ((GetAlbumPicListInvokItem)item).getOutput();
						// Old groups are cleared only on a non-empty code 2000 result; any other
						// outcome leaves them in place and shows the no-data text.
						if(result!=null && result.code == 2000 && result.albumEntities.size()>0){
							movement_album_layout.removeAllViews();
							int size = result.albumEntities.size();
							for(int i=0;i<size;i++){
								movement_album_layout.addView(getView(result.albumEntities.get(i)));
							}
						}else{
							no_date_tv.setVisibility(View.VISIBLE);
						}
						
					}

					@Override
					public void OnFail(boolean from_cache,
							String reason) {
						android.os.Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
					}

				@Override
				public void OnProgress(long total_bytes,
						long downloaded_bytes) {}
				});
	}
	/**
	 * Builds one date group: the date label plus a grid whose adapter shows that group's photos.
	 */
	private View getView(MovementAlbumEntity movementAlbumEntity){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.movement_album_layout, null);
		MovementAlbumAdapter adapter = new MovementAlbumAdapter(this,movementAlbumEntity.albumEntities);
		MyGridView gridView = (MyGridView) layout.findViewById(R.id.participants);
		TextView album_date_tv = (TextView) layout.findViewById(R.id.album_date_tv);
		album_date_tv.setText(movementAlbumEntity.publishDate);
		gridView.setAdapter(adapter);
		return layout;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==100&&resultCode==Activity.RESULT_OK){
			// The no-data text is hidden before reloading, since getAlbumData only ever shows it.
			no_date_tv.setVisibility(View.GONE);
			getAlbumData();
		}
		super.onActivityResult(requestCode, resultCode, data);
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
