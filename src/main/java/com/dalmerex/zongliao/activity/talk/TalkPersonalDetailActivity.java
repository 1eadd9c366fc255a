/*
 * Chat settings screen for a one-to-one talk, identified by the "to_id" and "name" intent extras.
 * Tapping the avatar opens that user's profile. The add button hands the chat id to the friend
 * picker and closes this screen. Clearing history asks for confirmation, then deletes stored
 * messages and the top-list entry for this chat, and broadcasts two actions so other screens can
 * refresh.
 */
package com.dalmerex.zongliao.activity.talk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetro.control.utilities.Utils;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.widget.MyDialog;

import java.text.MessageFormat;

public class TalkPersonalDetailActivity extends Activity {
	
	private MaskImageView avatar;
	private ImageView add_friends;
	/**
	 * Kept as a string from the intent, but delDBmsg parses it with Long.parseLong, so it must
	 * hold a numeric id.
	 */
	private String chatId;
	private TalkMsgManager takeMsgManager = new TalkMsgManager();
	/**
	 * Replaced in onCreate by the "name" extra, which can be null; clearMsgDialog tests it with
	 * TextUtils.isEmpty, which accepts null.
	 */
	private String name = "";
	private TopListMsgManager topListMsgManager = new TopListMsgManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_talk_person_detail_layout);
		chatId = getIntent().getStringExtra("to_id");
		name = getIntent().getStringExtra("name");
		initView();
		initLisenter();
		avatar.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, chatId+"",
				ImageType.IAMGE_SMALL, ""));
		// The "to_id" extra is required: equals is called on it directly. Id "10000" always gets a
		// fixed display name instead of the passed name.
		if (chatId.equals("10000")){
			((TextView) findViewById(R.id.name)).setText("总聊小助手");
		}else{
			((TextView) findViewById(R.id.name)).setText(name);
		}
	}
	
	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("聊天设置");
		
		avatar = (MaskImageView) findViewById(R.id.user_avatar);
		
		add_friends = (ImageView) findViewById(R.id.add_friends);
	}
	
	private void initLisenter() {
		findViewById(R.id.back_layout).setOnClickListener(
		        new View.OnClickListener() {
			
			        @Override
			        public void onClick(View v) {
				        finish();
			        }
		        });
		
		add_friends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				// The picker receives the current chat id and type "1". Calling finish right after
				// means returning from the picker skips this screen.
				bundle.putString("talkId", chatId);
				bundle.putString("chatType", "1");
				Utils.startActivity(TalkPersonalDetailActivity.this, PickFriendsActivity.class, bundle);
				finish();
			}
		});
		
		avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the profile only when a chat id was supplied; UserDetailActivity gets it
				// as the string extra "cust_id".
				if (!TextUtils.isEmpty(chatId)) {
					Intent intent = new Intent();
					intent.putExtra("cust_id", chatId);
					intent.setClass(
					        TalkPersonalDetailActivity.this,
					        UserDetailActivity.class);
					startActivity(intent);
				}
			}
		});


		findViewById(R.id.clear_messages).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						clearMsgDialog();
					}
				});
		
	}
	private void clearMsgDialog() {
		MyDialog.Builder alertDialog = new MyDialog.Builder(
				TalkPersonalDetailActivity.this);
		alertDialog.setTitle(R.string.dialog_title);
		String content = "";
		// When a name is known it is substituted into the personal confirmation text; otherwise
		// content stays empty.
		if (!TextUtils.isEmpty(name)) {
			content = MessageFormat.format(
					getResources()
							.getString(
									R.string.delete_messages_log_personal_in_talk),
					name);
		}
		// With no name, the generic confirmation text is shown instead.
		if (content != "") {
			alertDialog.setMessage(content);
		} else {
			alertDialog.setMessage(getResources().getString(
					R.string.delete_messages_log_in_talk));
		}
		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is closed before the deletion runs, so the toast from
						// delDBmsg appears over this screen.
						dialog.dismiss();
						delDBmsg();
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

	public void delDBmsg() {// 清除聊天记录

		// Removes the stored messages between the current user and chatId; both ids are parsed to
		// long, so a non-numeric value throws here.
		takeMsgManager.deleteSingleChatMsg(
				Long.valueOf(ZongLiaoApplication.getCustId()), Long.parseLong(chatId));
		// Both top-list calls use the same key pair (chatId, 1), so they act on the same entry.
		topListMsgManager.deleteByMsg(Long.parseLong(chatId), 1);//从置顶列表里面删除对应的聊天记录
		topListMsgManager.updateField(Long.parseLong(chatId), 1,
				"content", "");// 清除聊天大厅的信息

		// The two broadcasts are sent only after the local data has changed, so receivers that
		// reload will see the cleared state.
		Intent i = new Intent();
		i.setAction("com.dalmerex.zongliao.activity.clear.msg");
		sendBroadcast(i);

		Intent update_top = new Intent("com.dalmerex.zongliao.activity.clear.talk_msg");
		sendBroadcast(update_top);

		ZongLiaoApplication.showToast(getResources().getString(
				R.string.delete_completed));
	}
	

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the extra finish call has no further
		// effect.
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);

	}
	
}
