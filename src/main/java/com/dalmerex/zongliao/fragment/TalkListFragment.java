package com.dalmerex.zongliao.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evmetro.control.callback.FragmentCallBack;
import com.evmetro.control.protocol.QyxTopMsg;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.dynamic.DynamicActivity;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;
import com.dalmerex.zongliao.adapter.TopListMsgAdapter;
import com.dalmerex.zongliao.configuration.ShareData;
import com.dalmerex.zongliao.database.FriendDB;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.views.MyPopupWindow;
import com.dalmerex.zongliao.widget.MyDialog;
import com.selrelio.task.GenericTask;
import com.selrelio.task.TaskAdapter;
import com.selrelio.task.TaskListener;
import com.selrelio.task.TaskParams;
import com.selrelio.task.TaskResult;

import java.util.ArrayList;

public class TalkListFragment extends Fragment {

	private View view;
	private TextView conn_status;
	private ListView msg_lv;
	private FragmentCallBack mFragmentCallBack;
	private MyPopupWindow myPopupWindow;
	private QyxTopMsg currentDeleteMsg;
	private TalkMsgManager takeMsgManager = new TalkMsgManager();
	private MsgReceiver msgReceiver = null;
	protected ArrayList<QyxTopMsg> arrayList = new ArrayList<QyxTopMsg>();
	private boolean is_query = false;
	protected TopListMsgAdapter topListMsgAdapter;

	private final static int DELETESINGLE = 0;
	private int action = 0; // 删除行为
	protected GenericTask deleteTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_talk_list_layout, null);
			initView();
			initLisenter();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {
		myPopupWindow = new MyPopupWindow(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		conn_status = (TextView) view.findViewById(R.id.conn_status);
		msg_lv = (ListView) view.findViewById(R.id.talk_list);
		view.findViewById(R.id.back_layout).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.title_right_tv)).setText("建群");
		view.findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
	}

	private void initLisenter() {
		view.findViewById(R.id.dynamic_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DynamicActivity.class);
				getActivity().startActivity(intent);
			}
		});
		view.findViewById(R.id.title_right_iv_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myPopupWindow.show(v);
			}
		});
		
		msg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QyxTopMsg qyxTopMsg = (QyxTopMsg) parent.getAdapter().getItem(position);
				if (qyxTopMsg.msgcount != 0) {
					qyxTopMsg.msgcount = 0;
					topListMsgAdapter.notifyDataSetChanged();
					UpdateTotalMsg(null);
					topListMsgManager.update(qyxTopMsg);
				}
				Intent intent = new Intent(getActivity(), MessageListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("chatType", qyxTopMsg.chat_type + "");
				bundle.putString("chat_id", qyxTopMsg.from_cust_id + "");
				if (qyxTopMsg.chat_type == 1) { // 判断是好友还是陌生人
					FriendEntity mfEntity = FriendDB.getFriend(qyxTopMsg.from_cust_id + "");
					if (mfEntity == null || TextUtils.isEmpty(mfEntity.custId)) {
						bundle.putString("stranger_name", qyxTopMsg.from_name + "");
					}
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		msg_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				currentDeleteMsg = (QyxTopMsg) parent.getAdapter().getItem(position);
				deleteDialog((QyxTopMsg) parent.getAdapter().getItem(position));
				return true;
			}
		});
	}
	
	@Override
	public void onResume() {
		queryMsg(null);
		if (msgReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dalmerex.zongliao.activity.talk.action");
			filter.addAction("com.circle.service.chat.list.msg");
			filter.addAction("com.dalmerex.zongliao.conn.status.action");
			filter.addAction("com.dalmerex.zongliao.activity.clear.talk_msg");
			filter.addAction("com.dalmerex.zongliao.activity.clear.msg.count");
			msgReceiver = new MsgReceiver();
			getActivity().registerReceiver(msgReceiver, filter);
		}
		ShareData.getInstance().setCurPage(ZongLiaoApplication.PAGE.PAGE_TALK);
		ZongLiaoApplication.notification_sum = 0;
		NotificationManager mNotificationManager = (NotificationManager) ZongLiaoApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
		super.onResume();
	}

	protected void queryMsg(final String action) { // 读取数据库消息
		if (!is_query) {
			is_query = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					arrayList = topListMsgManager.query();
					Message msg = myHandler.obtainMessage();
					msg.what = MSG_COMMMAND;
					msg.obj = action;
					myHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	private static final int MSG_COMMMAND = 3; // 查询消息

	// 接受广播的 handle
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				topListMsgManager.updateName(Long.valueOf(msg.arg1), msg.obj + "", 2);
				for (int i = 0; i < arrayList.size(); i++) {
					// 即时更名称
					if (arrayList.get(i).from_cust_id == msg.arg1 && arrayList.get(i).chat_type == 2) {
						arrayList.get(i).from_name = msg.obj + "";
						break;
					}
				}
				if (null == topListMsgAdapter) {
					topListMsgAdapter = new TopListMsgAdapter(getActivity(), arrayList);
				}
				msg_lv.setAdapter(topListMsgAdapter);
				topListMsgAdapter.notifyDataSetChanged();
				UpdateTotalMsg(null);
			} else if (msg.what == 1) {
				if (msg.arg1 == 200) {
					conn_status.setVisibility(View.GONE);
					conn_status.setText(R.string.conn_status);
				} else if (msg.arg1 == 100) {
					conn_status.setText(R.string.recv_msg_status);
					conn_status.setVisibility(View.VISIBLE);
				} else {
					conn_status.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 2) {
				queryMsg(null);
			} else if (msg.what == 3) {
				if (topListMsgAdapter == null) {
					topListMsgAdapter = new TopListMsgAdapter(ZongLiaoApplication.getAppContext(), arrayList);
					msg_lv.setAdapter(topListMsgAdapter);
				} else {
					topListMsgAdapter.setData(arrayList);
				}
				UpdateTotalMsg((String) msg.obj);
				is_query = false;
				ZongLiaoApplication.IS_REFRESH_TOP_MSG = false;
			}
		}
	};

	private void UpdateTotalMsg(String action) {
		int sum = 0;
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).msgcount != 0) {
				sum += arrayList.get(i).msgcount;
			}
		}
		ZongLiaoApplication.config.setUnreadChatMsgCount(sum);
		mFragmentCallBack.updateMsgCount("add", sum);
	}

	public void deleteDialog(final QyxTopMsg qyxTopMsg) {
		final String[] delete_text = { ZongLiaoApplication.getAppContext().getResources().getString(R.string.delete_msg) };
		final MyDialog.Builder dlg = new MyDialog.Builder(getActivity());
		final ListView menus = new ListView(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		menus.setLayoutParams(params);
		menus.setTag(delete_text);
		menus.setAdapter(new ArrayAdapter<String>(ZongLiaoApplication.getAppContext(), R.layout.custom_contenxt_menu_item, delete_text));
		dlg.setListView(menus);
		dlg.setMessage("");
		if (!TextUtils.isEmpty(qyxTopMsg.from_name) && qyxTopMsg.chat_type == 1) {
			dlg.setTitle(qyxTopMsg.from_name);
		} else if (qyxTopMsg.chat_type == 2) {
			dlg.setTitle(R.string.delete_dialog_msg_title);
		} else {
			dlg.setTitle(R.string.action_dialog_title);
		}
		dlg.create().show();
		menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					action = DELETESINGLE;
					deleteTask = new deleteMsgTask();
					deleteTask.setListener(deleteMsgListener);
					deleteTask.execute();
					break;
				default:
					break;
				}
				dlg.getDialog().dismiss();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mFragmentCallBack = (FragmentCallBack) activity;
	}
	
	private TaskListener deleteMsgListener = new TaskAdapter() {
		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (TaskResult.OK == result) {
				switch (action) {
				case DELETESINGLE:
					QyxTopMsg delMsg = currentDeleteMsg;
					arrayList.remove(currentDeleteMsg);
					topListMsgAdapter.notifyDataSetChanged();
					topListMsgManager.deleteByMsg(delMsg.from_cust_id, delMsg.chat_type);
					if (delMsg.chat_type == 2) {
						takeMsgManager.deleteCircleAllMsg(delMsg.from_cust_id);
					} else if (delMsg.chat_type == 1) {
						takeMsgManager.deleteSingleChatMsg(delMsg.from_cust_id, Long.valueOf(ZongLiaoApplication.getCustId()));
					}
					UpdateTotalMsg(null);
					break;
				}
			}
		}
	};

	private class deleteMsgTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			switch (action) {
			case DELETESINGLE:
				break;
			default:
				break;
			}
			return TaskResult.OK;
		}
	}

	protected TopListMsgManager topListMsgManager = new TopListMsgManager();

	@Override
	public void onPause() {
		super.onPause();
		ShareData.getInstance().setCurPage(ZongLiaoApplication.PAGE.PAGE_NULL);
	}

	@Override
	public void onDestroy() {
		if (msgReceiver != null) {
			getActivity().unregisterReceiver(msgReceiver);
		}
		super.onDestroy();
	}
	
	public class MsgReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.circle.service.chat.list.msg")) {
				queryMsg("com.circle.service.chat.list.msg");
			} else if (intent.getAction().equals("com.dalmerex.zongliao.activity.talk.action")) {
				if (intent.getStringExtra("status").equals("success")) {
					Message msg = myHandler.obtainMessage();
					msg.obj = intent.getStringExtra("name");
					msg.arg1 = intent.getIntExtra("chat_id", 0);
					msg.what = 0;
					myHandler.sendMessage(msg);
				}
			} else if (intent.getAction().equals("com.dalmerex.zongliao.conn.status.action")) {
				int status_code = intent.getIntExtra("status_code", 0);
				Message msg = myHandler.obtainMessage();
				msg.arg1 = status_code;
				msg.what = 1;
				myHandler.sendMessage(msg);
			} else if (intent.getAction().equals("com.dalmerex.zongliao.activity.clear.talk_msg")) {
				Message msg = myHandler.obtainMessage();
				msg.what = 2;
				myHandler.sendMessage(msg);
			} else if (intent.getAction().equals("com.dalmerex.zongliao.activity.clear.msg.count")) {
				Message msg = myHandler.obtainMessage();
				msg.what = 2;
				myHandler.sendMessage(msg);
			}
		}
	}
}
