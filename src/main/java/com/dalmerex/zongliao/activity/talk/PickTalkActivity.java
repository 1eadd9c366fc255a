/*
 * Lets the user choose an existing chat to forward a message into, with a header row that leads to
 * PickFriendsActivity to start a new one. Recent chats are read from TopListMsgManager on a
 * background AsyncTask and given to the adapter, which tracks the single selected row. The confirm
 * button in the title bar opens MessageListActivity for the selected chat, carrying the forwardMsg
 * received at launch.
 */
package com.dalmerex.zongliao.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmetro.control.protocol.QyxMsg;
import com.evmetro.control.protocol.QyxTopMsg;
import com.evmetro.control.utilities.Utils;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.adapter.SelectedTalkListAdapter;
import com.dalmerex.zongliao.database.TopListMsgManager;

import java.util.ArrayList;

public class PickTalkActivity extends Activity {

	private SelectedTalkListAdapter adapter;
	private ListView listView;
	private TopListMsgManager topListMsgManager = new TopListMsgManager();

	private QyxMsg forwardMsg;// 需要转发的消息内容
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_talk_view);
		ZongLiaoApplication.mApplication.addActivity(this);

		title = (TextView) findViewById(R.id.title_textview);
		((TextView) findViewById(R.id.title_right_tv)).setText("确定");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.pick_talk_list);

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.pick_talk_header, null);
		listView.addHeaderView(headerView);

		title.setText(R.string.select);
		// Needs a launch Intent with extras; the message is passed unchanged to whichever screen
		// opens next.
		forwardMsg = (QyxMsg) getIntent().getExtras().getParcelable(
				"forwardMsg");

		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bu = new Bundle();
				bu.putParcelable("forwardMsg", forwardMsg);
				Utils.startActivity(PickTalkActivity.this,
						PickFriendsActivity.class, bu);
			}
		});

		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		adapter = new SelectedTalkListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header row, so list positions are shifted down by one to get
				// the adapter index.
				if (position != 0)
					adapter.setSelectedItem(position - 1);
			}
		});

		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Does nothing until a chat has been tapped.
						if (null != adapter.getSelectedItem()) {
							QyxTopMsg msg = adapter.getSelectedItem();
							Intent intent = new Intent(PickTalkActivity.this,
									MessageListActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bu = new Bundle();
							// Uses the chat's from_cust_id as the chat id and its chat_type as the
							// type, both as strings as MessageListActivity is given them
							// elsewhere.
							bu.putString("chat_id", msg.from_cust_id + "");
							bu.putString("chatType", msg.chat_type + "");
							bu.putParcelable("forwardMsg", forwardMsg);
							intent.putExtras(bu);
							startActivity(intent);
							finish();
						}
					}
				});

		new QueryDataFromDBTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

	class QueryDataFromDBTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Starts empty, so if the query throws the adapter still receives an empty list.
		 */
		ArrayList<QyxTopMsg> _list = new ArrayList<QyxTopMsg>();

		@Override
		protected Void doInBackground(Void... params) {
			try {
				_list = topListMsgManager.queryChat();
			} catch (Exception e) {
				Log.e("e", String.valueOf(e.getMessage()), e);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, so the adapter is updated safely from the
			// background result here.
			adapter.setData(_list);
			super.onPostExecute(result);
		}
	}

	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
