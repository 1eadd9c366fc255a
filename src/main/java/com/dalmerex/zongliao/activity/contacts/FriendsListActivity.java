/*
 * Shows a list of users handed in by the launching screen and opens a user's detail screen when
 * one is tapped. onCreate reads the list from the "result" extra, builds the views, wires the
 * listeners, and then attaches a SearchResultUserListAdatper. The activity registers itself with
 * the application on create and unregisters on destroy.
 */
package com.dalmerex.zongliao.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.adapter.SearchResultUserListAdatper;
import com.dalmerex.zongliao.entities.ZLUserEntity;

import java.util.ArrayList;

/**
 * 搜索结果好友列表界面
 */
public class FriendsListActivity extends Activity {

	private ArrayList<ZLUserEntity> list = null;
	private ListView listview;
	private SearchResultUserListAdatper adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_list_layout);
		list = (ArrayList<ZLUserEntity>) getIntent().getSerializableExtra("result");
		// initView must run before initLisenter, because the item click listener is set on the
		// listview field that initView assigns.
		initView();
		initLisenter();
		// When there is no "result" extra, no adapter is set and the list stays empty.
		if(list != null){
			adapter = new SearchResultUserListAdatper(FriendsListActivity.this, list);
			listview.setAdapter(adapter);
		}
	}
	
	private void initView(){
		((TextView) findViewById(R.id.title_textview)).setText("搜索结果");
		listview = (ListView) findViewById(R.id.listview);
	}
	
	private void initLisenter(){
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ZLUserEntity entity = (ZLUserEntity)parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.setClass(FriendsListActivity.this, UserDetailActivity.class);
				intent.putExtra("cust_id", entity.cust_id);
				startActivity(intent);
				// Because this screen finishes here, going back from the detail screen skips this
				// list.
				finish();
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
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
