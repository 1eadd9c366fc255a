/*
 * Lets the user pick friends either to start a chat or to add people to an existing group, and
 * optionally carries a message to forward into the chat that opens. onCreate reads the launch
 * extras into mode fields (is_add_friends, create_group, chat_id, friend), then refresh loads
 * friends on a background executor and posts them to myHandler for binding. Taps keep
 * selectedFriends, the avatar strip in group, and the adapter's selection state in step. Submit
 * opens a one-to-one chat, creates a group, or adds members through queued HTTP tasks, whose
 * callbacks use myHandler to re-enable the button.
 */
package com.dalmerex.zongliao.activity.talk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evmetro.control.protocol.QyxMsg;
import com.evmetro.control.utilities.DensityUtils;
import com.evmetro.control.utilities.Utils;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.contacts.MyGroupsActivity;
import com.dalmerex.zongliao.adapter.PickFriendsAdapter;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.database.FriendDB;
import com.dalmerex.zongliao.database.GroupPartManager;
import com.dalmerex.zongliao.database.GroupTalkDbManager;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.entities.HttpInvokeResult;
import com.dalmerex.zongliao.entities.SelectedFriendEntity;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.invokeitems.CreateGroupInvokeItem;
import com.dalmerex.zongliao.invokeitems.GroupAddPersonInvokeItem;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.selrelio.model.GroupTalk;

import java.util.ArrayList;

public class PickFriendsActivity extends FragmentActivity {
	private PickFriendsAdapter adapter;
	/**
	 * Passed unchanged to the chat screen that opens, whichever submit path is taken.
	 */
	private QyxMsg forwardMsg;// 需要转发的消息内容

	private ListView listView;
	private View headView, loading;
	private Button submit;
	private LinearLayout group;
	private HorizontalScrollView selected_users_scroll;

	/**
	 * Kept in tap order; the avatar views in group are added in the same order, so an index into
	 * this list is also a child index in group.
	 */
	private ArrayList<SelectedFriendEntity> selectedFriends = new ArrayList<SelectedFriendEntity>();
	/**
	 * Filled off the main thread by refresh and handed to the adapter once message 1 arrives.
	 */
	private ArrayList<SelectedFriendEntity> FriendsList = new ArrayList<SelectedFriendEntity>();
	private ArrayList<FriendEntity> friends;
	private FriendEntity friend;
	/**
	 * True when a new chat or group is being built; false when chatType "2" asks to add people to
	 * the existing group chat_id.
	 */
	private boolean create_group = true;
	private GroupPartManager groupPartManager = new GroupPartManager();

	private String chat_id = "";
	private boolean is_add_friends = false;

	/**
	 * Message 0 ends a pending request by re-enabling submit and hiding the spinner; message 1
	 * binds the loaded FriendsList to the list.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				PickFriendsActivity.this.submit.setEnabled(true);
				if (loading != null)
					loading.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				if (adapter == null) {
					adapter = new PickFriendsAdapter(PickFriendsActivity.this,
							FriendsList);
					listView.setAdapter(adapter);
				} else
					adapter.setData(FriendsList);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_friends_view);
		ZongLiaoApplication.mApplication.addActivity(this);
		Intent intent = getIntent();
		// Any "talkId" extra switches the screen into add-people mode, which renames the title and
		// drops the groups header row.
		if (null != intent && intent.hasExtra("talkId"))
			is_add_friends = true;

		if (null != intent) {
			if (intent.hasExtra("talkId")) {
				chat_id = intent.getStringExtra("talkId");
				((TextView) findViewById(R.id.title_textview)).setText("添加好友");
			}
			String chatType = intent.getStringExtra("chatType");
			if (!TextUtils.isEmpty(chatType) && chatType.equals("2"))
				create_group = false;
			else if (!TextUtils.isEmpty(chat_id)) {
				create_group = true;
				friend = FriendDB.getFriend(chat_id);
			}
			Bundle bu = intent.getExtras();
			// The forwarded message travels as a Parcelable extra and is only set when present.
			if (null != bu && null != bu.getParcelable("forwardMsg"))// 转发的消息
				forwardMsg = (QyxMsg) bu.getParcelable("forwardMsg");
		}
		initView();
		refresh();
		initListener();
	}

	private void initView() {
		if (!is_add_friends)
			((TextView) findViewById(R.id.title_textview)).setText("发起群聊");
		loading = findViewById(R.id.loading);
		submit = (Button) findViewById(R.id.submit);
		group = (LinearLayout) findViewById(R.id.selected_users);
		listView = (ListView) findViewById(R.id.pinnedListView);
		headView = LayoutInflater.from(this).inflate(
				R.layout.pick_friend_list_header_view, null);
		// Starts with an empty list so the ListView is usable before the background load in
		// refresh finishes.
		adapter = new PickFriendsAdapter(this,
				new ArrayList<SelectedFriendEntity>());
		if (!is_add_friends)
			listView.addHeaderView(headView, null, false);
		listView.setAdapter(adapter);
		selected_users_scroll = (HorizontalScrollView) findViewById(R.id.selected_users_scroll);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PickFriendsActivity.this,
						MyGroupsActivity.class);
				startActivity(intent);
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Goes through parent.getAdapter() rather than the field, because with a header
				// the ListView wraps the adapter and the position counts the header row.
				SelectedFriendEntity selected = (SelectedFriendEntity) parent
						.getAdapter().getItem(position);

				adapter.setSelectUser(selected.friend.custId, !selected.isSelected);
				if (adapter.isSelected(selected.friend.custId)) {
					selectedFriends.add(selected);
					// 选中一个元素，需要动态增加个元素到滚动的布局，需要一个view或者一个图标
					addSelectedFriend(selected.friend);
				} else {
					// Must run before the entry is removed from selectedFriends, since it finds
					// the avatar's child index by searching that list.
					removeSelectedFriend(selected.friend.custId);
					selectedFriends.remove(selected);
				}

				// With 3 friends picked the label reads the confirm text followed by "(3)"; with
				// none it is the bare text.
				if (selectedFriends.size() < 1)
					submit.setText(getResources().getString(R.string.comfirm));
				else
					submit.setText(getResources().getString(R.string.comfirm)
							+ "(" + selectedFriends.size() + ")");
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != selectedFriends && selectedFriends.size() > 0) {
					// Disabled and spinner shown until a reply; message 0 from a callback undoes
					// both.
					submit.setEnabled(false);
					loading.setVisibility(View.VISIBLE);

					if (create_group) {
						// One friend picked and no existing chat means no group is needed: a
						// one-to-one chat (chatType "1") opens with that friend.
						if (selectedFriends.size() == 1
								&& TextUtils.isEmpty(chat_id)) {
							Intent intent = new Intent(PickFriendsActivity.this,
									MessageListActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bu = new Bundle();
							bu.putString("chat_id",
									selectedFriends.get(0).friend.custId);
							bu.putString("chatType", "1");
							if (null != forwardMsg)
								bu.putParcelable("forwardMsg", forwardMsg);
							intent.putExtras(bu);
							PickFriendsActivity.this.finish();
							PickFriendsActivity.this.startActivity(intent);
						} else
							createGroup();
					} else
						groupAddPerson();
				} else
					ZongLiaoApplication.showToast(getResources().getString(
							R.string.list_is_empty));
			}
		});
	}

	/**
	 * Counts up to the matching entry, so the first match gives its index, which is also the child
	 * index of its avatar in group.
	 */
	private void removeSelectedFriend(String cust_id) {
		int pos = -1;
		for (SelectedFriendEntity friend : selectedFriends) {
			pos++;
			if (friend.friend.custId.equals(cust_id))
				break;
		}

		if (pos > -1) {
			if (group != null) {
				group.removeViewAt(pos);
			}
			scrollToEnd();
		}
	}

	public void scrollToEnd() {
		// Delayed by 100 ms so the scroll runs after the added or removed avatar has been laid out
		// and the strip's width is up to date.
		selected_users_scroll.postDelayed(new Runnable() {
			public void run() {
				selected_users_scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 100L);
	}

	private void addSelectedFriend(FriendEntity friend) {
		MaskImageView image = new MaskImageView(this);
		// A 35 dp square, converted to pixels for this screen's density; the margins are raw
		// pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DensityUtils.dp2px(this, 35), DensityUtils.dp2px(this, 35));
		lp.setMargins(5, 0, 5, 0);
		image.setLayoutParams(lp);
		image.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.default_avatar));
		image.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, friend.custId,
				ImageType.IAMGE_SMALL, ""));
		group.addView(image);
		scrollToEnd();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs on the shared single-thread executor so the database reads stay off the main thread;
	 * the result reaches the UI only through message 1.
	 */
	private void refresh() {
		ZLConfiguration.singleThreadExecutor.execute(new Runnable() {
			public void run() {
				friends = FriendDB.getFriends();
				// With an existing one-to-one chat, the friend already in it is removed from the
				// choices; when adding to a group, friends who are already members are left out.
				if (!"".equals(chat_id)) {
					if (create_group) {
						int index = -1;
						for (int i = 0; i < friends.size(); i++) {
							if (friends.get(i).custId
									.equals(PickFriendsActivity.this.friend.custId))
								index = i;
						}
						if (index != -1)
							friends.remove(index);
					} else {
						ArrayList<FriendEntity> frs = new ArrayList<FriendEntity>();
						for (FriendEntity fr : friends) {
							// Both ids go through Long.valueOf, so a non-numeric chat_id or custId
							// throws NumberFormatException here on the executor thread.
							if (!groupPartManager.queryExists(
									Long.valueOf(chat_id),
									Long.valueOf(fr.custId)))
								frs.add(fr);
						}
						friends = frs;
					}
				}

				for (FriendEntity friend : friends) {
					SelectedFriendEntity selectedFriendEntity = new SelectedFriendEntity(
							friend);
					selectedFriendEntity.isSelected = false;
					FriendsList.add(selectedFriendEntity);
				}

				myHandler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * Builds a comma-joined member list with no trailing comma. Example: existing chat with friend
	 * "7" and picks "3", "5" gives "7,3,5"; with no chat_id the same picks give "3,5".
	 */
	public void createGroup() {
		String receive_cust_id = "";
		if (!TextUtils.isEmpty(chat_id)) {
			receive_cust_id = friend.custId + ",";
		}
		for (int i = 0; i < selectedFriends.size(); i++) {
			if (i == selectedFriends.size() - 1)
				receive_cust_id += selectedFriends.get(i).friend.custId;
			else
				receive_cust_id += selectedFriends.get(i).friend.custId + ",";
		}

		loading.setVisibility(View.VISIBLE);
		CreateGroupInvokeItem item = new CreateGroupInvokeItem(receive_cust_id);

		HttpRequestAsyncTaskQueue queue = HttpRequestAsyncTaskQueue
				.getInstance();
		queue.AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
				CreateGroupInvokeItem.CreateGroupResult result = ((CreateGroupInvokeItem) item)
						.getOutput();
				// Code 2000 marks success; chat_id is replaced by the new group id before the
				// local row is written and the group chat opens.
				if (result.code == 2000) {
					chat_id = result.chatId;
					insertDB(result);
					startTalk();
				}
				// The server's dialog text is shown whatever the code, so a refused request still
				// gives feedback.
				ZongLiaoApplication.showToast(result.dialog);
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {

			}

			@Override
			public void OnFail(boolean isCache, String reason) {
				if (!isFinishing()) {
					Message msg = myHandler.obtainMessage();
					msg.what = 0;
					myHandler.sendMessage(msg);
					submit.setEnabled(true);
					ZongLiaoApplication.showToast("创建对话失败");
				}
			}
		});
	}

	/**
	 * Joins the picked ids the same way as createGroup, but sends them with the existing group id
	 * in chat_id.
	 */
	private void groupAddPerson() {
		String receive_cust_id = "";
		for (int i = 0; i < selectedFriends.size(); i++) {
			if (i == selectedFriends.size() - 1)
				receive_cust_id += selectedFriends.get(i).friend.custId;
			else
				receive_cust_id += selectedFriends.get(i).friend.custId + ",";
		}

		GroupAddPersonInvokeItem item = new GroupAddPersonInvokeItem(
				receive_cust_id, chat_id);
		HttpRequestAsyncTaskQueue queue = HttpRequestAsyncTaskQueue
				.getInstance();
		queue.AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				if (!isFinishing()) {
					Message msg = myHandler.obtainMessage();
					msg.what = 0;
					myHandler.sendMessage(msg);
					HttpInvokeResult result = ((GroupAddPersonInvokeItem) item)
							.getOutput();
					// On code 2000 the caller gets RESULT_OK and this screen closes; any other
					// code just re-enables submit without a message.
					if (result.code == 2000) {
						ZongLiaoApplication.showToast(result.dialog);
						setResult(RESULT_OK);
						finish();
					}
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {

			}

			@Override
			public void OnFail(boolean isCache, String reason) {
				if (!isFinishing()) {
					Message msg = myHandler.obtainMessage();
					msg.what = 0;
					myHandler.sendMessage(msg);
					submit.setEnabled(true);
					ZongLiaoApplication.showToast("添加失败");
				}
			}
		});
	}

	/**
	 * Saves the new group locally with fields from the server reply; type 2 marks a group chat, as
	 * in startTalk, and the creator row is stored with is_admin 1.
	 */
	private void insertDB(CreateGroupInvokeItem.CreateGroupResult result) {
		GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
		GroupTalk groupTalk = new GroupTalk();
		groupTalk.group_id = Long.valueOf(result.chatId);
		groupTalk.name = result.name;
		groupTalk.type = 2;// 群聊
		groupTalk.created_date = Utils.getCurrentTimeMills();
		groupTalk.is_top = 0;
		groupTalk.is_admin = 1;
		groupTalk.max_count = result.cust_max_count;
		groupTalk.join_status = 2;
		groupTalk.has_count = result.cust_count;
		groupTalkDbManager.insertFor(groupTalk);
	}

	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate so the application's activity list does not
		// keep this screen.
		ZongLiaoApplication.mApplication.removeActivity(this);
		super.onDestroy();
	};

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses a chat screen already on the back stack instead of stacking
	 * another, and this picker closes after launching it.
	 */
	private void startTalk() {
		Intent intent = new Intent(PickFriendsActivity.this,
				MessageListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bu = new Bundle();
		bu.putString("chat_id", chat_id);
		bu.putString("chatType", "2");// 群聊
		if (null != forwardMsg)
			bu.putParcelable("forwardMsg", forwardMsg);
		intent.putExtras(bu);
		startActivity(intent);
		finish();
	}
}
