/*
 * Shows one tribe's details and lets the user apply to join, open the tribe chat, or leave the
 * tribe, and it manages that tribe's local chat data. onCreate reads chat_id and tribal_id from
 * the intent, binds views and listeners, then starts an asynchronous details request. Its success
 * callback fills the header, the photo, observer and member rows and the activity grid, and it
 * stores chat_id, hasjoin, join_identity, tribal_name and avatar_QRCode in fields. The click
 * handlers read those fields at click time, so before the response arrives they pass the intent
 * values or defaults. Leaving goes through a confirm dialog, a server request, local database
 * cleanup through delDBmsg, broadcasts and a result code, and then the screen finishes.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.album.AlbumActivity;
import com.dalmerex.zongliao.activity.contacts.ReportContactsActivity;
import com.dalmerex.zongliao.activity.movement.MovementDetailActivity;
import com.dalmerex.zongliao.activity.notices.NoticeListActivity;
import com.dalmerex.zongliao.activity.personl.MyQRCodeActivity;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;
import com.dalmerex.zongliao.activity.tribe.customer.DeleteJoinTribalInvokItem;
import com.dalmerex.zongliao.activity.tribe.election.ElectionListActivity;
import com.dalmerex.zongliao.callback.OnGetGroupTalk;
import com.dalmerex.zongliao.database.GroupPartManager;
import com.dalmerex.zongliao.database.GroupTalkDbManager;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.dalmerex.zongliao.entities.AudienceEntity;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.invokeitems.GetGroupMessageDetail;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.widget.MyDialog;

public class TribalDetailActivity extends BaseActivity {
	private TextView tribal_detail_name, tribal_detail_distance;
	private TextView tribal_detail_introduces, tribal_detail_number;
	private TextView tribal_detail_type, tribal_detail_groups_number;
	private MaskImageView tribal_detail_iv;
	private LinearLayout tribal_photo_layout, tribal_observer_layout;
	private LinearLayout tribal_member_layout;
	private MyGridView tribal_movement_gridview;
	private RelativeLayout tribal_detail_eixt_layout, tribal_detail_clear_msg_layout;
	private Button tribal_detail_apply_join_btn;
	private String tribal_id;
	private String chat_id;
	/**
	 * Membership identity taken from the details response and forwarded unchanged to the notice,
	 * album, election, observer and member screens; it stays 0 until the response arrives.
	 */
	private int join_identity;
	private ImageButton new_msg_notify_btn;
	/**
	 * Notification flags stored as 1 for on and 0 for off; the toggle always changes sound and
	 * shock together, and nothing in this class changes is_top from 1.
	 */
	private int is_sound = 1, is_shock = 1, is_top = 1;
	/**
	 * Mirrors the toggle's drawn state; it starts true, matching the initial flags of 1.
	 */
	private boolean msg_notify = true;
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
	private GroupPartManager groupPartManager = new GroupPartManager();
	private TalkMsgManager takeMsgManager = new TalkMsgManager();
	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	/**
	 * Set from the details response; it decides whether the bottom button opens the chat or sends
	 * a join request.
	 */
	private boolean hasjoin = false;
	private String tribal_name;
	/**
	 * Result code handed back to the caller once leaving the tribe succeeds.
	 */
	private final int QUIT_GROUP_TALK = 101;
	private String avatar_QRCode;
	/**
	 * The call order matters: initView fills the view fields that initListener attaches to and the
	 * loading view that getTribalDetailInfo shows, so both must run after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_tribal_detail_layout);
		chat_id = getIntent().getStringExtra("chat_id");
		tribal_id = getIntent().getStringExtra("tribal_id");
		initView();
		backListener();
		initListener();
		getTribalDetailInfo();
		// This runs only when the intent carried a chat id. Both callbacks are empty, so this
		// screen ignores the outcome of the group fetch.
		if(!TextUtils.isEmpty(chat_id)){
			ZongLiaoApplication.mApplication.getNewGroup(ZongLiaoApplication.getCustId(),chat_id, "setting", new OnGetGroupTalk() {
				
				@Override
				public void onSucceeful(String from, GetGroupMessageDetail.GetGroupMessageDetailResult result) {
					
				}
				
				@Override
				public void onFailed(String response, String from) {
					
				}
			});
		}
	}

	/**
	 * Binds the layout's views to fields; loading is not declared here and comes from the base
	 * class.
	 */
	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("部落详情");
		tribal_detail_name = (TextView) findViewById(R.id.tribal_detail_name);
		tribal_detail_distance = (TextView) findViewById(R.id.tribal_detail_distance);
		tribal_detail_introduces = (TextView) findViewById(R.id.tribal_detail_introduces);
		tribal_detail_number = (TextView) findViewById(R.id.tribal_detail_number);
		tribal_detail_type = (TextView) findViewById(R.id.tribal_detail_type);
		tribal_detail_groups_number = (TextView) findViewById(R.id.tribal_detail_groups_number);
		tribal_detail_iv = (MaskImageView) findViewById(R.id.tribal_detail_iv);
		tribal_photo_layout = (LinearLayout) findViewById(R.id.tribal_photo_layout);
		tribal_observer_layout = (LinearLayout) findViewById(R.id.tribal_observer_layout);
		tribal_member_layout = (LinearLayout) findViewById(R.id.tribal_member_layout);
		tribal_movement_gridview = (MyGridView) findViewById(R.id.tribal_movement_gridview);
		tribal_detail_apply_join_btn = (Button) findViewById(R.id.tribal_detail_apply_join_btn);
		loading = (View) findViewById(R.id.loading);
		new_msg_notify_btn = (ImageButton) findViewById(R.id.new_msg_notify_btn);
		tribal_detail_eixt_layout = (RelativeLayout) findViewById(R.id.tribal_detail_eixt_layout);
		tribal_detail_clear_msg_layout = (RelativeLayout) findViewById(R.id.tribal_detail_clear_msg_layout);
	}

	/**
	 * Wires every tap target. Most handlers start another screen and pass the current tribal_id,
	 * chat_id and join_identity, so the values depend on whether the details load has finished.
	 */
	private void initListener() {
		findViewById(R.id.tribal_detail_code_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myqrcode = new Intent(TribalDetailActivity.this, MyQRCodeActivity.class);
				myqrcode.putExtra("type", 2);
				myqrcode.putExtra("avatar_QRCode", avatar_QRCode);
				startActivity(myqrcode);
			}
		});
		findViewById(R.id.tribal_info_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentinfo = new Intent(TribalDetailActivity.this, TribalInfoActivity.class);
				intentinfo.putExtra("tribal_id", tribal_id);
				startActivity(intentinfo);
			}
		});
		findViewById(R.id.tribal_detail_notif_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent5 = new Intent(TribalDetailActivity.this, NoticeListActivity.class);
				intent5.putExtra("chat_id", chat_id);
				intent5.putExtra("parent_id", tribal_id);
				intent5.putExtra("join_identity", join_identity);
				intent5.putExtra("type", 2);
				startActivity(intent5);
			}
		});
		findViewById(R.id.tribal_detail_album_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TribalDetailActivity.this, AlbumActivity.class);
				// The album screen gets the chat id as parent_id, whereas the notice screen gets
				// the tribal id under that same key.
				intent.putExtra("parent_id", chat_id);
				intent.putExtra("tribal_id", tribal_id);
				intent.putExtra("join_identity", join_identity);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		findViewById(R.id.tribal_detail_election_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent electionintent = new Intent(TribalDetailActivity.this, ElectionListActivity.class);
				electionintent.putExtra("chat_id", chat_id);
				electionintent.putExtra("tribal_id", tribal_id);
				electionintent.putExtra("join_identity", join_identity);
				startActivity(electionintent);
			}
		});
		tribal_detail_clear_msg_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearMsg();
			}
		});
		findViewById(R.id.tribal_detail_report_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent reportintent2 = new Intent(TribalDetailActivity.this, ReportContactsActivity.class);
				// The report screen receives the tribe's chat id under the to_cust_id key.
				reportintent2.putExtra("to_cust_id", chat_id);
				startActivity(reportintent2);
			}
		});
		tribal_detail_eixt_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteGroupDialog();
			}
		});
		findViewById(R.id.tribal_detail_observer_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TribalDetailActivity.this, TribalObserverActivity.class);
				intent.putExtra("tribal_id", tribal_id);
				intent.putExtra("join_identity", join_identity);
				startActivity(intent);
			}
		});
		findViewById(R.id.tribal_detail_member_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentmember = new Intent(TribalDetailActivity.this, TribalMemberListActivity.class);
				intentmember.putExtra("tribal_id", tribal_id);
				intentmember.putExtra("join_identity", join_identity);
				startActivity(intentmember);
			}
		});
		tribal_detail_apply_join_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hasjoin is false until the details arrive, so a tap before then sends a join
				// request.
				if (hasjoin) {
					Intent i = new Intent(TribalDetailActivity.this, MessageListActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle b = new Bundle();
					b.putString("chatType", "2");
					// String concatenation turns a null chat_id into the text "null" rather than
					// passing null.
					b.putString("chat_id", chat_id + "");
					b.putString("stranger_name", tribal_name);
					i.putExtras(b);
					startActivity(i);
				} else {
					applyJoinTribe();
				}
			}
		});
		new_msg_notify_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(chat_id)) {
					return;
				}
				// The flags flip as a pair. Starting from msg_notify true, the first tap stores
				// (sound 0, shock 0, top 1) and the next stores (1, 1, 1).
				if (msg_notify) {
					is_shock = 0;
					is_sound = 0;
					new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_off);
					msg_notify = false;
				} else {
					new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_on);
					msg_notify = true;
					is_sound = 1;
					is_shock = 1;
				}
				// chat_id comes from the intent or from a completed details load; until then the
				// toggle does nothing.
				groupTalkDbManager.updateNewMsgTipSetting(Long.valueOf(chat_id), is_sound, is_shock, is_top);
			}
		});
		tribal_movement_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter may hand back null for a position, and in that case the tap is
				// ignored.
				TribalActivityEntity activity = (TribalActivityEntity) parent.getAdapter().getItem(position);
				if (activity != null) {
					Intent intent = new Intent(TribalDetailActivity.this, MovementDetailActivity.class);
					intent.putExtra("movement_id", activity.activity_id);
					intent.putExtra("chat_id", activity.chat_id+"");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Loads the tribe's details and fills the screen. Handler message 0 is posted on both the
	 * failure and the success path. The success path posts it before it checks the result, so
	 * responses with other codes also get it but show no toast.
	 */
	private void getTribalDetailInfo() {
		loading.setVisibility(View.VISIBLE);
		GetTribeDetialInvokItem request = new GetTribeDetialInvokItem(tribal_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(request).SetRequestType(0), new OnHttpRequestTextListener() {
			public void OnFail(boolean isCache, String reason) {
				ZongLiaoApplication.showToast(reason);
				myHandler.sendEmptyMessage(0);
			}

			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			public void OnSuccess(HttpInvokeItem request, boolean isCache, String response) {
				myHandler.sendEmptyMessage(0);
				GetTribeDetialInvokItem.GetTribeDetialInvokItemResult result = ((GetTribeDetialInvokItem) request).getOutput();
				if (result != null) {
					// Only code 2000 changes the screen. A null result or any other code leaves
					// the layout as it was.
					if (result.code == 2000) {
						// This replaces the intent's chat_id with the server's value, so later
						// taps and database calls use the server id.
						chat_id = result.tribalInfoEntity.chat_id;
						hasjoin = result.hasjoin;
						tribal_name = result.name;
						join_identity = result.join_identity;
						if (result.hasjoin) {
							tribal_detail_apply_join_btn.setText("发送消息");
							tribal_detail_eixt_layout.setVisibility(View.VISIBLE);
							tribal_detail_clear_msg_layout.setVisibility(View.VISIBLE);
							findViewById(R.id.tribal_detail_clear_msg_view).setVisibility(View.VISIBLE);
							findViewById(R.id.tribal_detail_eixt_view).setVisibility(View.VISIBLE);

						} else {
							tribal_detail_apply_join_btn.setText("申请加入");
							// The notice section is hidden only in this branch; the joined branch
							// never makes it visible again.
							findViewById(R.id.notice_layout).setVisibility(View.GONE);
							tribal_detail_eixt_layout.setVisibility(View.GONE);
							tribal_detail_clear_msg_layout.setVisibility(View.GONE);
							findViewById(R.id.tribal_detail_eixt_view).setVisibility(View.GONE);
							findViewById(R.id.tribal_detail_clear_msg_view).setVisibility(View.GONE);
						}
						
						avatar_QRCode = result.avatar_QRCode;

						tribal_detail_name.setText(result.name);
						tribal_detail_introduces.setText(result.introduce);
						// Shown as current over maximum members, for example 12 and 50 give
						// "12/50".
						tribal_detail_groups_number.setText(result.cust_total_count + "/" + result.max_cust_count);
						tribal_detail_number.setText(result.tribe_id);
						tribal_detail_type.setText(result.tribe_type);
						tribal_detail_iv.SetUrl(result.logo_url);
						// The photo, observer and member rows are appended without clearing the
						// containers first; this method runs once, from onCreate.
						if (result.photos != null && result.photos.size() > 0) {
							int size = result.photos.size();
							for (int i = 0; i < size; i++) {
								addPhoto(result.photos.get(i));
							}
						}
						if (result.audienceEntities != null && result.audienceEntities.size() > 0) {
							int size = result.audienceEntities.size();
							for (int i = 0; i < size; i++) {
								addObserver(result.audienceEntities.get(i));
							}
						}
						if (result.membersEntities != null && result.membersEntities.size() > 0) {
							int size = result.membersEntities.size();
							for (int i = 0; i < size; i++) {
								addMember(result.membersEntities.get(i));
							}
						}

						// The activity list is handed to the grid's adapter as received, even when
						// it is null.
						TribalAcitivtyAdapter adapter = new TribalAcitivtyAdapter(TribalDetailActivity.this, result.activityArrayList);
						tribal_movement_gridview.setAdapter(adapter);

					}
				}

			}
		});
	}

	/**
	 * The thumbnail is 35 dp square, converted to pixels by DensityUtils, while the 10 side
	 * margins are raw pixels with no density conversion.
	 */
	private void addPhoto(TribalPhotoEntity photo) {
		MaskImageView image = new MaskImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 35f), DensityUtils.dp2px(this, 35f));
		lp.setMargins(10, 0, 10, 0);
		image.setLayoutParams(lp);
		image.SetUrl(photo.url_b);
		tribal_photo_layout.addView(image);
	}

	private void addObserver(AudienceEntity audienceEntity) {
		// The item is inflated with no parent, so the XML root's layout params are dropped and the
		// params are set explicitly below.
		View view = LayoutInflater.from(this).inflate(R.layout.radarfriends_item_layout, null);
		MaskImageView image = (MaskImageView) view.findViewById(R.id.radar_iv);
		TextView name = (TextView) view.findViewById(R.id.radar_name);
		image.SetUrl(audienceEntity.avatar_l4);
		name.setText(audienceEntity.cust_name);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 0);
		view.setLayoutParams(lp);
		tribal_observer_layout.addView(view);
	}

	private void addMember(TribalMembersEntity membersEntity) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_griadview_by_name_layout, null);
		MaskImageView image = (MaskImageView) view.findViewById(R.id.avatar);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView rank_title_tv = (TextView) view.findViewById(R.id.rank_title_tv);
		// The member avatar URL is built from cust_id in the small image size, unlike observers,
		// who use the avatar_l4 URL from the entity.
		image.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, membersEntity.cust_id, ImageType.IAMGE_SMALL, ""));
		name.setText(membersEntity.cust_name);
		// An empty or null rank title hides the label, so the name is shown without a blank line
		// under it.
		if (TextUtils.isEmpty(membersEntity.rank_title)) {
			rank_title_tv.setVisibility(View.GONE);
		} else {
			rank_title_tv.setText(membersEntity.rank_title);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 0);
		view.setLayoutParams(lp);
		tribal_member_layout.addView(view);
	}

	/**
	 * 清除消息记录
	 */
	private void clearMsg() {
		// Confirming passes true to delDBmsg, so the tribe's entry in the top list is deleted, not
		// just blanked.
		MyDialog.Builder alertDialog = new MyDialog.Builder(TribalDetailActivity.this);
		alertDialog.setTitle(R.string.dialog_title);
		alertDialog.setMessage(getResources().getString(R.string.delete_messages_log_group_in_talk));
		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				delDBmsg(true);
				ZongLiaoApplication.showToast(getResources().getString(R.string.delete_completed));
			}
		});
		alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Deletes all stored messages for the tribe's chat, then removes or blanks its top-list entry.
	 * Long.valueOf throws NumberFormatException when chat_id is null or not numeric, so a valid id
	 * is a precondition. When is_logout is true the top-list row is deleted; when it is false only
	 * its content field is set to an empty string.
	 */
	public void delDBmsg(boolean is_logout) {
		takeMsgManager.deleteCircleAllMsg(Long.valueOf(chat_id));
		if (is_logout) {
			topListMsgManager.deleteByMsg(Long.valueOf(chat_id), 2);
		} else {
			// 更新聊天列表
			topListMsgManager.updateField(Long.valueOf(chat_id), 2, "content", "");
		}
		// Two broadcasts with different actions are sent, so receivers registered for either
		// action can refresh their views.
		Intent update_top = new Intent("com.dalmerex.zongliao.activity.clear.talk_msg");
		sendBroadcast(update_top);
		Intent intent = new Intent();
		intent.setAction("com.dalmerex.zongliao.activity.clear.msg");
		sendBroadcast(intent);
	}

	/**
	 * Sends a join request for tribal_id. On code 2000 the button is disabled, relabelled and
	 * greyed, so the user cannot resubmit from this screen. Failure shows the reason as a toast,
	 * and other codes leave the button unchanged.
	 */
	private void applyJoinTribe() {
		loading.setVisibility(View.VISIBLE);
		ApplyJoinTribalInvokItem request = new ApplyJoinTribalInvokItem(tribal_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(request).SetRequestType(0), new OnHttpRequestTextListener() {
			public void OnFail(boolean isCache, String reason) {
				ZongLiaoApplication.showToast(reason);
				myHandler.sendEmptyMessage(0);
			}

			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			// View.setBackground needs API level 16, which is why the NewApi lint check is
			// suppressed here.
			@SuppressLint("NewApi")
			public void OnSuccess(HttpInvokeItem request, boolean isCache, String response) {
				myHandler.sendEmptyMessage(0);
				ApplyJoinTribalInvokItem.ApplyJoinTribalInvokItemResult result = ((ApplyJoinTribalInvokItem) request).getOutput();
				if (result != null) {
					if (result.code == 2000) {
						ZongLiaoApplication.showToast("申请成功");
						tribal_detail_apply_join_btn.setEnabled(false);
						tribal_detail_apply_join_btn.setText("等待审核");
						tribal_detail_apply_join_btn.setBackground(getResources().getDrawable(R.drawable.button_selecter_bg_gray));
					}
				}
			}
		});
	}

	/**
	 * Asks the server to remove the current user from the tribe. On code 2000 it cleans up local
	 * data and closes the screen. On failure only a toast is shown, and the local data is kept.
	 */
	private void deleteJoinTribe() {
		loading.setVisibility(View.VISIBLE);
		DeleteJoinTribalInvokItem request = new DeleteJoinTribalInvokItem(tribal_id, ZongLiaoApplication.getCustId());
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(request).SetRequestType(0), new OnHttpRequestTextListener() {
			public void OnFail(boolean isCache, String reason) {
				ZongLiaoApplication.showToast(reason);
				myHandler.sendEmptyMessage(0);
			}

			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@SuppressLint("NewApi")
			public void OnSuccess(HttpInvokeItem request, boolean isCache, String response) {
				myHandler.sendEmptyMessage(0);
				DeleteJoinTribalInvokItem.DeleteJoinTribalInvokItemResult result = ((DeleteJoinTribalInvokItem) request).getOutput();
				if (result != null) {
					if (result.code == 2000) {
						ZongLiaoApplication.showToast("删除成功");
						// Local cleanup runs before setResult and finish. The group record and its
						// participants are deleted first, and then delDBmsg(true) removes the
						// messages and the top-list entry and sends its own broadcasts.
						groupTalkDbManager.deleteCircle(Long.valueOf(chat_id));
						groupPartManager.deleteGroupParticipants(Long.valueOf(chat_id));
						// The caller receives QUIT_GROUP_TALK as the result code once this
						// activity finishes.
						TribalDetailActivity.this.setResult(QUIT_GROUP_TALK);
						delDBmsg(true);
						Intent intent = new Intent();
						intent.setAction("com.dalmerex.zongliao.activity.clear.talk_msg");
						sendBroadcast(intent);
						// the tribe tab reloads the joined tribes
						sendBroadcast(new Intent("com.dalmerex.zongliao.activity.tribal.CREATE_TRIBAL_ACTION"));
						finish();
					}
				}
			}
		});
	}

	/**
	 * Asks for confirmation before leaving. Only the positive button calls deleteJoinTribe, and
	 * both buttons dismiss the dialog first.
	 */
	private void deleteGroupDialog() {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle("退出部落");
		alertDialog.setMessage("退出部落后，你将不会收到该部落的任何消息，确定退出？");
		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteJoinTribe();
			}
		});
		alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Removes this activity from the application's activity list, which is the counterpart of the
	 * addActivity call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
