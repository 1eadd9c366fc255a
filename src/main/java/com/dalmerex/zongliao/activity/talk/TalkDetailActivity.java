/*
 * Shows a group chat's detail screen: name, avatars, member grid, member count and the new-message
 * notification toggle. onCreate reads the chat id and type from the Intent and fills the toggle
 * from the local group row. It then asks the application object for fresh group details; on
 * success the result is posted to myHandler, and on failure GetDataTask rebuilds the grid from the
 * local database. Removing a member, quitting or deleting the group, and clearing messages each
 * change local tables and screen state, and the last two also send broadcasts.
 */
package com.dalmerex.zongliao.activity.talk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetro.control.utilities.DensityUtils;
import com.evmetro.control.widget.MyGridView;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.contacts.ReportContactsActivity;
import com.dalmerex.zongliao.activity.contacts.UpdateGroupNameActivity;
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.activity.personl.MeDetailActivity;
import com.dalmerex.zongliao.adapter.ParticipantAdapter;
import com.dalmerex.zongliao.callback.OnGetGroupTalk;
import com.dalmerex.zongliao.database.GroupPartManager;
import com.dalmerex.zongliao.database.GroupTalkDbManager;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.dalmerex.zongliao.entities.HttpInvokeResult;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.invokeitems.GetGroupMessageDetail;
import com.dalmerex.zongliao.invokeitems.talk.DelParticipant;
import com.dalmerex.zongliao.invokeitems.talk.DeleteGroupInvokeItem;
import com.dalmerex.zongliao.invokeitems.talk.QuitGroupTalk;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.views.PictureShowActivity;
import com.dalmerex.zongliao.widget.MyDialog;
import com.selrelio.model.GroupTalk;
import com.selrelio.model.GroupTalkParticipant;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * 群聊天信息。
 * 
 */
public class TalkDetailActivity extends Activity {

	/**
	 * Member grid. Its adapter is replaced at several points, so always read the current adapter
	 * field rather than caching it.
	 */
	private MyGridView _participants;
	private ParticipantAdapter adapter;
	private TextView talk_detail_name, max_count, delete_group_tv;
	private MaskImageView talk_detail_avatar, talk_detail_creater_avatar;
	/**
	 * Set only from the server's is_admin flag in getNewGroup's success callback. It decides
	 * rename rights, the delete-member slot, and whether the exit action deletes the group or
	 * quits it.
	 */
	private boolean isCreator = false;// 是否创建者
	/**
	 * Copied from the group row's join_status. The value 2 changes how many members are shown and
	 * which trailing grid positions the click handler treats as add or delete slots.
	 */
	private int joinStatus = 0;// 是否可以申请进入

	/**
	 * Prefix copy of participants holding at most show_len entries. Because it is a prefix, an
	 * index into it is also a valid index into participants.
	 */
	private ArrayList<GroupTalkParticipant> less_participants = new ArrayList<GroupTalkParticipant>();
	private ArrayList<GroupTalkParticipant> participants = new ArrayList<GroupTalkParticipant>();

	private View delete_group, talk_detail_update_name_layout, tran_loading;
	private String  groupName;
	private GroupTalk groupTalk = new GroupTalk();
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
	private GroupPartManager groupPartManager = new GroupPartManager();

	private ImageButton new_msg_notify_btn;
	private TalkMsgManager takeMsgManager = new TalkMsgManager();
	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	
	private int lastScrollY = 0;
	private String chatId;
	private int chatType;

	private String creator_cust_id = "";

	/**
	 * Mirrored into the group row by updateNewMsgTipSetting; the toggle writes sound and shock
	 * together, and is_top is passed back unchanged.
	 */
	private int is_sound = 1, is_shock = 1, is_top = 1;// 新消息设置
	/**
	 * Derived in initData from is_shock alone: any value other than 1 shows the toggle as off.
	 */
	private boolean msg_notify = true;

	private int creator_cust_class = -1;
	private int is_admin;

	/**
	 * Request codes for onActivityResult; 101 is the result code this screen sets after a
	 * successful quit or delete.
	 */
	private final static int REQUSET_ALTER_GROUP_NAME = 2;
	private final static int ADD_GROUP_CLASSMATES = 3;
	private final int QUIT_GROUP_TALK = 101;
	private Button show_more_btn;
	/**
	 * Becomes true once "show more" is tapped and is never reset here, so later showCust calls
	 * keep the full list.
	 */
	private boolean is_more = false;
	/**
	 * initView must run before initData, because initData sets the toggle's background. chatType
	 * is parsed from a String extra, so a missing or non-numeric "chatType" throws here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_talk_detail_layout);
		chatId = getIntent().getStringExtra("to_id");
		chatType = Integer.valueOf(getIntent().getStringExtra("chatType"));
		initView();
		initData();
		
		// The empty "from" marks the first load; onActivityResult passes "setting" after members
		// are added.
		getNewGroup(chatId, "");
		initLisenter();
	}
	private void initView() {
		((TextView)findViewById(R.id.title_textview)).setText("群详情");
		delete_group = findViewById(R.id.talk_detail_exit_layout);
		max_count = (TextView) findViewById(R.id.max_count);
		new_msg_notify_btn = (ImageButton) findViewById(R.id.new_msg_notify_btn);
		talk_detail_update_name_layout = findViewById(R.id.talk_detail_update_name_layout);
		talk_detail_avatar = (MaskImageView) findViewById(R.id.talk_detail_avatar);
		talk_detail_creater_avatar = (MaskImageView) findViewById(R.id.talk_detail_creater_avatar);
		talk_detail_name = (TextView) findViewById(R.id.talk_detail_name);
		delete_group_tv = (TextView) findViewById(R.id.delete_group_tv);
		_participants = (MyGridView) this.findViewById(R.id.participants);
		tran_loading = findViewById(R.id.loading);
		show_more_btn = (Button) findViewById(R.id.show_more_btn);

	}
	/**
	 * Wires every click handler. Several handlers read fields such as isCreator and groupTalk at
	 * click time, so they see whatever the latest load put there.
	 */
	private void initLisenter() {
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//头像
		talk_detail_avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The small group avatar URL is used both as the full image and as the thumbnail
				// list passed to the viewer.
				String path = ZLUtils.getAvatarUrl(ModuleType.GROUP, chatId + "", ImageType.IAMGE_SMALL, "");
				ArrayList<String> imgs = new ArrayList<String>();
				ArrayList<String> imgs_small = new ArrayList<String>();
				Intent show = new Intent(TalkDetailActivity.this, PictureShowActivity.class);
				show.putExtra("content", path);
				imgs.add(path);
				if(!TextUtils.isEmpty(ZLUtils.getAvatarUrl(ModuleType.GROUP, chatId + "", ImageType.IAMGE_SMALL, ""))){
					imgs_small.add(ZLUtils.getAvatarUrl(ModuleType.GROUP, chatId + "", ImageType.IAMGE_SMALL, ""));
				}
				show.putStringArrayListExtra("imgList", imgs);
				show.putStringArrayListExtra("imgListSmall", imgs_small);
				startActivity(show);
			}
		});
	
		// msg_notify_btn群通知
		new_msg_notify_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Flips the toggle and sets sound and shock to the same 0 or 1 before persisting,
				// so the two settings never diverge from this screen.
				if (msg_notify) {
					is_shock = 0;
					is_sound = 0;
					new_msg_notify_btn
							.setBackgroundResource(R.drawable.img_button_toggle_off);
					msg_notify = false;
				} else {
					new_msg_notify_btn
							.setBackgroundResource(R.drawable.img_button_toggle_on);
					msg_notify = true;
					is_sound = 1;
					is_shock = 1;
				}
				groupTalkDbManager.updateNewMsgTipSetting(Long
						.valueOf(chatId), is_sound, is_shock, is_top);
			}
		});
	
		//群名称
		findViewById(R.id.talk_detail_update_name_layout).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only the group admin may rename. The result comes back under
					// REQUSET_ALTER_GROUP_NAME, and the new name is then re-read from the
					// database.
					if (isCreator) {
						Intent intent = new Intent(TalkDetailActivity.this, UpdateGroupNameActivity.class);
						intent.putExtra("chat_id", chatId);
						intent.putExtra("old_name", talk_detail_name.getText().toString());
						startActivityForResult(intent, REQUSET_ALTER_GROUP_NAME);
					}

				}
			});
	
		//加入认证//暂时不用
		findViewById(R.id.talk_detail_examine_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		//邀请权限//暂时不用
		findViewById(R.id.talk_detail_jurisdiction_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		
		//查看全部成员
		findViewById(R.id.talk_detail_max_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// create_cust_id and create_cust_name are filled only when myHandler handles a
				// what 1 message, so a tap before that passes 0 and null.
				Intent intent = new Intent(TalkDetailActivity.this, TalkPersonIntroduceActivity.class);
				intent.putExtra("has_count", groupTalk.has_count);
				intent.putExtra("create_cust_id", create_cust_id);
				intent.putExtra("create_cust_name", create_cust_name);
				startActivity(intent);
			}
		});

		// 个人简介
		findViewById(R.id.talk_detail_creater_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// creator_cust_id starts as an empty string, so until the server reply arrives
				// this branch opens the other user's page with an empty id.
				if (creator_cust_id.equals(ZongLiaoApplication.getCustId())) {
					Intent intent = new Intent();
					intent.setClass(TalkDetailActivity.this, MeDetailActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(TalkDetailActivity.this, UserDetailActivity.class);
					intent.putExtra("cust_id", creator_cust_id);
					startActivity(intent);
				}

			}
		});
	
		//清除消息记录
		findViewById(R.id.talk_detail_clear_msg_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clearMsg();
			}
		});
	
		//删除并退出
		delete_group.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					deleteGroupDialog(chatId);
				}
			});
	
		//申请加入//暂时不用
		findViewById(R.id.talk_detail_apply_join_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		show_more_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps in an adapter over the full list, then schedules the avatar loader (what
				// 6) after 500 ms so the grid has time to create its child views.
				is_more = true;
				adapter = new ParticipantAdapter(TalkDetailActivity.this,
						participants, isCreator, joinStatus);
				_participants.setAdapter(adapter);
				Message m = myHandler.obtainMessage();
				m.what = 6;
				myHandler.sendMessageDelayed(m, 500);
				show_more_btn.setVisibility(View.GONE);
				
			}
		});
		// 群参与者监听
		_participants.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In delete mode, tapping an empty entry (null or cust_id 0) leaves delete mode.
				// Tapping yourself is refused, and removal is blocked when the count minus 2 is at
				// most 2; for example, 4 items gives 4 - 2 = 2, which blocks it.
				GroupTalkParticipant participantEntity = (GroupTalkParticipant) adapter
						.getItem(position);
				if (adapter.isDeleteMode()) {
					if (participantEntity == null
							|| participantEntity.cust_id == 0) {
						adapter.setDeleteMode(false);
					} else {
						try {
							if (String.valueOf(participantEntity.cust_id)
									.equals(ZongLiaoApplication.getCustId())) {
								ZongLiaoApplication.showToast("不能移除自己");
							} else if (adapter.getCount() - 2 <= 2) {
								ZongLiaoApplication.showToast("已经只剩下1名群成员，不能删除");
							} else {
								removeFriend(String.valueOf(participantEntity.cust_id), position);
							}
						} catch (Exception e) {
						}
					}
				} else {
					// With joinStatus 2, the admin's last position turns on delete mode and the
					// one before it opens the friend picker. A non-admin's last position opens the
					// picker. Any other position opens a profile.
					boolean is_add = false;
					boolean is_del = false;
					if (joinStatus == 2 && isCreator
							&& position == (adapter.getCount() - 1)) {
						is_del = true;
					} else if (joinStatus == 2 && isCreator
							&& position == (adapter.getCount() - 2)) {
						is_add = true;
					} else if (joinStatus == 2 && !isCreator
							&& position == (adapter.getCount() - 1)) {
						is_add = true;
					} else {
						// Your own entry opens your own profile page; anyone else's opens their
						// user page with their id.
						if (participantEntity != null
								&& participantEntity.cust_id != 0) {
							if (String.valueOf(participantEntity.cust_id)
									.equals(ZongLiaoApplication.getCustId())) {
								Intent intent = new Intent();
								intent.setClass(TalkDetailActivity.this,
										MeDetailActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(TalkDetailActivity.this,
										UserDetailActivity.class);
								intent.putExtra("cust_id", String.valueOf(participantEntity.cust_id));
								startActivity(intent);
							}
						}
					}
					if (is_del) {
						adapter.setDeleteMode(true);
					}
					if (is_add) {
						// Adding members returns under ADD_GROUP_CLASSMATES, which reloads the
						// whole group from the server.
						Intent intent = new Intent(TalkDetailActivity.this, PickFriendsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("talkId", chatId);
						bundle.putString("chatType", String.valueOf(chatType));
						intent.putExtras(bundle);
						startActivityForResult(intent, ADD_GROUP_CLASSMATES);
					}
				}
			}
		});
	
		//举报此群
		findViewById(R.id.talk_detail_report_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(TalkDetailActivity.this, ReportContactsActivity.class);
						intent.putExtra("to_cust_id", chatId);
						startActivity(intent);
					}
				});

		
	}
	/**
	 * Throws if the group row for chatId is missing from the local database, because its fields
	 * are read without a null check.
	 */
	public void initData() {
		GroupTalk group_talk = groupTalkDbManager.getSingleCircle(Long.valueOf(chatId));
		is_shock = group_talk.is_shock;
		is_sound = group_talk.is_sound;
		is_top = group_talk.is_top;
		if (group_talk.is_shock != 1) {
			msg_notify = false;
		}

		if (msg_notify) {
			new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_on);
		} else {
			new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_off);
		}
	}

	/**
	 * Reloads the group row and replaces participants with the local member table, overwriting any
	 * list the server callback just set. It then applies the admin-only rename arrow and
	 * clickability.
	 */
	private void getGroupData() {

		groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chatId));

		participants = groupPartManager.queryAll(Long.valueOf(chatId));
		if (groupTalk != null) {
			joinStatus = groupTalk.join_status;
		}
		if (!isCreator) {
			findViewById(R.id.group_right_iv).setVisibility(View.GONE);
			talk_detail_update_name_layout.setClickable(false);
		} else {
			findViewById(R.id.group_right_iv).setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Builds the visible member list and posts what 8 to show or hide "show more". show_len starts
	 * at 12 and drops by 1 for each applicable rule; for an admin with joinStatus 2 it is 10. With
	 * 15 real members, less_participants gets 10 and, since 15 > 10, the button is shown.
	 */
	private void showCust() {
		if(this.participants != null) {
			Message mesg = myHandler.obtainMessage();
			mesg.what = 8;
			int show_len = 12;
			int len = participants.size();
			if(isCreator && joinStatus == 2) {
				show_len--;
			}
			if(joinStatus == 2) {
				show_len--;
			}
			// Strips at most two entries with cust_id 0 from the end, so placeholder rows in the
			// stored list do not count as members.
			for(int i = 0; i < 2; i++) {
				if(len >= 1 && participants.get(len - 1).cust_id == 0) {
					participants.remove(len - 1);
					len--;
				}
			}
			if(!is_more) {
				less_participants.clear();
				for(int i = 0; i < len; i++) {
					less_participants.add(participants.get(i));
					if(i == show_len - 1){
						break;
					}
				}
				if(less_participants.size() == show_len && len > show_len) {
					mesg.obj = "show";
				}
				else {
					mesg.obj = "gone";
				}
			}
			else {
				mesg.obj = "gone";
			}
			// A null adapter means a first load, or a reload after onActivityResult cleared it, so
			// a new adapter is attached. Otherwise the existing adapter gets new data.
			if (adapter == null) {
				if(is_more) {
					adapter = new ParticipantAdapter(this, participants,
							isCreator, joinStatus);
				}
				else {
					
					adapter = new ParticipantAdapter(this, less_participants,
							isCreator, joinStatus);
				}
				_participants.setAdapter(adapter);
			} else {
				// If the prefix is shorter than show_len, the whole list fits and participants is
				// shown directly.
				if(!is_more && less_participants.size() == show_len)
					adapter.setData(less_participants);
				else
					adapter.setData(participants);
			}
			myHandler.sendMessage(mesg);	
		}
	}
	//得到群信息
	private void getNewGroup(String chatId, String from) {
		// The loading overlay is hidden by a what 0 message, which both callback paths send.
		tran_loading.setVisibility(View.VISIBLE);
		OnGetGroupTalk mGetGroupTalk = new OnGetGroupTalk() {

			@Override
			public void onSucceeful(String status,
					GetGroupMessageDetail.GetGroupMessageDetailResult result) {
				// The state set here, including isCreator, is read by myHandler's what 1 case.
				// That case then calls getGroupData, which replaces participants with the local
				// table.
				participants = result.participants;
				is_admin = result.is_admin;
				if(is_admin == 1){
					isCreator = true;
				}else {
					isCreator = false;
				}
				creator_cust_class = result.creator_cust_class;
				creator_cust_id = result.creator_cust_id + "";
				groupName = result.name;
				Message msgResult = myHandler.obtainMessage();
				msgResult.obj = result;
				msgResult.what = 1;
				myHandler.sendMessage(msgResult);
				myHandler.sendEmptyMessage(0);
				

			}

			@Override
			public void onFailed(String status, String from) {

				// On failure, local data is used instead, through GetDataTask, which ends by
				// calling showCust.
				new GetDataTask().execute((Void[])null);
				myHandler.sendEmptyMessage(0);
			}
		};
		ZongLiaoApplication.getInstance().getNewGroup(
				ZongLiaoApplication.getCustId(), chatId, from, mGetGroupTalk);
	}
	/**
	 * position is a grid index. It maps correctly into participants because the shown list is
	 * either participants itself or a prefix of it.
	 */
	private void removeFriend(String user_id, final int position) throws ParseException {
		tran_loading.setVisibility(View.VISIBLE);
		DelParticipant item = new DelParticipant(chatId, user_id);

		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						HttpInvokeResult result = ((DelParticipant) item).getOutput();
						// Only code 2000 changes state: the member count is decremented in memory
						// and in the group row, the member row is deleted, the count label is
						// updated, and the grid is rebuilt with showCust.
						if (result.code == 2000) {
							ZongLiaoApplication.showToast(result.dialog);
							groupTalk.has_count--;
							groupTalkDbManager.updateSingle(Long.valueOf(chatId), "has_count", groupTalk.has_count+"");
							groupPartManager.deleteParticipant(chatId, user_id);
							ZongLiaoApplication.showToast("删除成功");
							max_count.setText(groupTalk.has_count + "/" + groupTalk.max_count);
							participants.remove(position);
							showCust();
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {

					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// Failure only hides the overlay and shows a toast; no local data is
						// touched.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						ZongLiaoApplication.showToast("删除失败");
					}
				});
	}
	/**
	 * 清理消息dialog
	 * 
	 */
	private void clearMsg() {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle(R.string.dialog_title);
		alertDialog.setMessage(getResources().getString(R.string.delete_messages_log_group_in_talk));
		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clearing uses is_logout true, so the chat's entry in the top list is
						// deleted rather than blanked.
						delDBmsg(true);

						ZongLiaoApplication.showToast(getResources().getString(R.string.delete_completed));

					}
				});
		alertDialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * chatType 2 deletes group messages by chat id; any other type deletes the one-to-one history
	 * between the current user and chatId. Both broadcasts tell other screens to refresh.
	 */
	public void delDBmsg(boolean is_logout) {
		if (chatType == 2) {
			takeMsgManager.deleteCircleAllMsg(Long.valueOf(chatId));
		} else {
			takeMsgManager.deleteSingleChatMsg(
					Long.valueOf(ZongLiaoApplication.getCustId()),
					Long.valueOf(chatId));
		}
		// true removes the top-list row; false keeps the row but sets its content to an empty
		// string.
		if (is_logout) {
			topListMsgManager.deleteByMsg(Long.valueOf(chatId), chatType);
		} else {
			topListMsgManager.updateField(Long.valueOf(chatId), chatType, "content", "");
		}
		Intent update_top = new Intent("com.dalmerex.zongliao.activity.clear.talk_msg");
		sendBroadcast(update_top);
		Intent intent = new Intent();
		intent.setAction("com.dalmerex.zongliao.activity.clear.msg");
		this.sendBroadcast(intent);
	}
	
	
	
	/**
	 * Only RESULT_OK is handled. A rename re-reads the group row, while adding members drops the
	 * adapter and clears the list so that showCust builds a fresh adapter after the reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			if(requestCode == REQUSET_ALTER_GROUP_NAME) {
				groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chatId));
				talk_detail_name.setText(groupTalk.name);
			}
			else if(requestCode == ADD_GROUP_CLASSMATES) {
				if (adapter != null) {
					adapter = null;
				}
				if(participants != null) {
					participants.clear();
				}
				tran_loading.setVisibility(View.VISIBLE);
				getNewGroup(chatId, "setting");
			}
		}
	}
	/**
	 * 删除群或退出群dialog
	 * 
	 * @param chat_id
	 */
	private void deleteGroupDialog(final String chat_id) {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle("退出群聊");
		// The admin sees the quit-confirmation text and, on confirm, deletes the whole group;
		// everyone else gets the delete-group text and quits.
		if (isCreator) {
			alertDialog.setMessage(getResources().getString(R.string.confirm_to_quit_this_group));
		} else {
			
			alertDialog.setMessage(getResources().getString(R.string.delete_this_group));
		}
		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isCreator) {
							
							deleteGroup(chat_id);
						} else {
							exitGroup(chat_id);
						}
					}
				});
		alertDialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * 删除群
	 * 
	 * @param chat_id
	 */
	private void deleteGroup(String chat_id) {
		// Sends the delete request. Only code 2000 removes the local group, its members and its
		// messages, sets result 101 and closes the screen; other codes just hide the overlay.
		tran_loading.setVisibility(View.VISIBLE);
		DeleteGroupInvokeItem item = new DeleteGroupInvokeItem(chat_id);
		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(item).SetRequestType(0),
						new OnHttpRequestTextListener() {

							@Override
							public void OnFail(boolean isCache, String reason) {
								myHandler.sendEmptyMessage(0);
								ZongLiaoApplication.showToast(reason);
							}

							@Override
							public void OnProgress(long total_bytes,
									long downloaded_bytes) {

							}

							@Override
							public void OnSuccess(HttpInvokeItem item,
									boolean isCache, String cacheFilePath) {
								myHandler.sendEmptyMessage(0);
								DeleteGroupInvokeItem.DeleteGroupResult result = ((DeleteGroupInvokeItem) item)
										.getOutput();
								if (result.code == 2000) {
									groupTalkDbManager.deleteCircle(Long.valueOf(chatId));
									groupPartManager.deleteGroupParticipants(Long.valueOf(chatId));
									// The caller receives QUIT_GROUP_TALK (101) as the result
									// code, not RESULT_OK.
									setResult(QUIT_GROUP_TALK);
									delDBmsg(true);
									Intent intent = new Intent();
									intent.setAction("com.dalmerex.zongliao.activity.clear.talk_msg");
									sendBroadcast(intent);
									TalkDetailActivity.this.finish();
								}
							}
						});
	}

	/**
	 * 退出群
	 * 
	 * @param chat_id
	 */
	private void exitGroup(String chat_id) {
		// Same local cleanup as deleteGroup, but it follows the quit request. Code 2002 only shows
		// the server's dialog text.
		tran_loading.setVisibility(View.VISIBLE);
		QuitGroupTalk item = new QuitGroupTalk(chat_id);
		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(item).SetRequestType(0),
						new OnHttpRequestTextListener() {

							@Override
							public void OnFail(boolean isCache, String reason) {
								myHandler.sendEmptyMessage(0);
								ZongLiaoApplication.showToast(reason);
							}

							@Override
							public void OnProgress(long total_bytes,
									long downloaded_bytes) {

							}

							@Override
							public void OnSuccess(HttpInvokeItem item,
									boolean isCache, String cacheFilePath) {
								myHandler.sendEmptyMessage(0);
								HttpInvokeResult result = ((QuitGroupTalk) item).getOutput();
								if (result.code == 2000) {
									groupTalkDbManager.deleteCircle(Long.valueOf(chatId));
									groupPartManager.deleteGroupParticipants(Long.valueOf(chatId));
									setResult(QUIT_GROUP_TALK);
									delDBmsg(true);
									Intent intent = new Intent();
									intent.setAction("com.dalmerex.zongliao.activity.clear.talk_msg");
									sendBroadcast(intent);
									TalkDetailActivity.this.finish();
								} else if (result.code == 2002) {
									ZongLiaoApplication.showToast(result.dialog);
								}
							}
						});
	}
	/**
	 * 从本地数据库读取群信息后刷新成员列表。
	 *
	 */
	class GetDataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Exceptions from getGroupData are swallowed, so onPostExecute still runs showCust with
		 * whatever participants holds at that point.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				getGroupData();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showCust();
		}
	}

	/**
	 * Message codes: 0 hides the loading overlay, 1 applies the server result, 6 loads avatars for
	 * the visible cells, and 8 shows or hides "show more" according to msg.obj.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 8) {
				if (msg.obj.equals("show")) {
					show_more_btn.setVisibility(View.VISIBLE);
				} else {
					show_more_btn.setVisibility(View.GONE);
				}
			} else if (msg.what == 6) {
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				final int item_h = DensityUtils.dp2px(TalkDetailActivity.this, 90);
				final int screen_h = displayMetrics.heightPixels;
				int count = _participants.getCount();
				int lines = lastScrollY / item_h;
				int end_lines = lines + screen_h / item_h;
				// 只加载可见行的头像，遇到未创建的子视图即停止
				for (int i = lines * 4; i <= end_lines * 4 && i < count
						&& _participants.getChildAt(i) != null; i++) {
					// is_load ensures each holder's avatar URL is set only once, even though what
					// 6 is sent again after every load.
					if (_participants.getChildAt(i).getTag() != null) {
						TalkDetailViewHolder holder = (TalkDetailViewHolder) _participants
								.getChildAt(i).getTag();
						if (holder.avatar != null && holder.avatar_url != null
								&& !holder.is_load) {
							holder.is_load = true;
							holder.avatar.SetUrl(holder.avatar_url);
						}
					}
				}
			} else if (msg.what == 1) {
				// Reloads from the database before redrawing. Cell avatars are loaded 500 ms
				// later, and the label is set to "delete and quit" for non-admins.
				getGroupData();
				showCust();
				Message m = myHandler.obtainMessage();
				m.what = 6;
				myHandler.sendMessageDelayed(m, 500);
				talk_detail_avatar.SetUrl(ZLUtils.getAvatarUrl(ModuleType.GROUP, chatId+"", ImageType.IAMGE_SMALL, ""));
				if(isCreator) {
					findViewById(R.id.group_right_iv).setVisibility(View.VISIBLE);
				}
				else {
					findViewById(R.id.group_right_iv).setVisibility(View.GONE);
					
					delete_group_tv.setText("删除并退出");
				}
				// obj is null only if some sender posts what 1 without a result; getNewGroup
				// always attaches one.
				if(msg.obj != null) {
					GetGroupMessageDetail.GetGroupMessageDetailResult result = (GetGroupMessageDetail.GetGroupMessageDetailResult)msg.obj;
					talk_detail_creater_avatar.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, result.creator_cust_id+"", ImageType.IAMGE_SMALL, ""));
					max_count.setText(result.cust_total_count+"/"+result.max_count);
					talk_detail_name.setText(result.name);
					create_cust_id = result.creator_cust_id;
					create_cust_name = result.creator_cust_name;
				}
			} else if (msg.what == 0) {
				if (tran_loading != null) {
					tran_loading.setVisibility(View.GONE);
				}
			} 
			
		}
	};
	/**
	 * Filled from the server result in myHandler and passed to the member list screen.
	 */
	private int create_cust_id;
	private String create_cust_name;

	/**
	 * Plain holder for a title, icon and Intent, shown by CropOptionAdapter.
	 */
	public class CropOption {
		public CharSequence title;
		public Drawable icon;
		public Intent appIntent;
	}

	/**
	 * Array adapter that inflates crop_selector rows and fills each row's icon and name from the
	 * matching CropOption.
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
			// Reuses the recycled row when there is one, and inflates a new one only when
			// convertView is null.
			if (convertView == null)
				convertView = mInflater
						.inflate(R.layout.crop_selector, null);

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

	/**
	 * super.onBackPressed already finishes the activity; the extra finish call has no further
	 * effect.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}
	/**
	 * Pairs with addActivity in onCreate, so the application's activity list drops this screen
	 * when it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
