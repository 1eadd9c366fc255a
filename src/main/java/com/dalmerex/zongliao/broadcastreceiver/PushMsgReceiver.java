package com.dalmerex.zongliao.broadcastreceiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.evmetro.control.protocol.QyxMsg;
import com.aswife.cache.HttpStreamCache;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.AlreadySignInOnOtherDeviceDialog;
import com.dalmerex.zongliao.activity.MainActivity;
import com.dalmerex.zongliao.activity.PushServiceConn;
import com.dalmerex.zongliao.configuration.ShareData;
import com.dalmerex.zongliao.database.GroupTalkDbManager;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.selrelio.model.GroupTalk;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收到数据之后的处理者
 */
public class PushMsgReceiver extends BroadcastReceiver
{
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Kept for the helper methods below and overwritten by every broadcast.
		mContext = context;
		if (intent.getAction().equals("com.dalmerex.zongliao.push.recv.action"))// 新消息
		{
			QyxMsg message = intent.getExtras().getParcelable("message");
			// A missing flag counts as the last message of a batch, so the list refresh, badge
			// update and notification still run.
			boolean is_last_msg = intent.getBooleanExtra("is_last_msg", true);
			operRecvMsg(message, is_last_msg);
		}
		else if (intent.getAction().equals("com.dalmerex.zongliao.friends.request.action"))
		{
			QyxMsg message = intent.getExtras().getParcelable("message");
			if (null != message)
			{
				showNotification(message.chat_id + "", 1, message.from_cust_name, message.content, message, 0, 0);
			}
			// counted on 新朋友 until it is opened
			int count = ZongLiaoApplication.config.getIsNewFriend() + 1;
			ZongLiaoApplication.config.setIsNewFriend(count);
			ZongLiaoApplication.IS_SHOW_NEW_FRIENDS = true;
			context.sendBroadcast(new Intent("com.dalmerex.zongliao.SHOW_NEW_FRIENDS_ACTION").putExtra("count", String.valueOf(count)));
		}
		else if (intent.getAction().equals("com.dalmerex.zongliao.ACTION_AUTH_EXPIRES"))
		{
			// NEW_TASK is needed to start an activity from a receiver context.
			PushServiceConn.getInstance(mContext).stopChatService();
			Intent signIn = new Intent(mContext, AlreadySignInOnOtherDeviceDialog.class);
			signIn.putExtra("message", "登陆认证过期，请重新登陆!");
			signIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(signIn);
		}
	}

	/** 
	 * 处理推送的消息
	 * @param message
	 */
	public void operRecvMsg(QyxMsg message, boolean is_last_msg)
	{
		// Category 14 only evicts both cached avatar sizes, so the sender's new picture is fetched
		// again. It adds no unread count and raises no notification.
		if (message.category.equals("14"))
		{
			//修改个人资料，清除头像缓存
			String url_small = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, message.from_cust_id + "", ImageType.IAMGE_SMALL, "");
			String url_big = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, message.from_cust_id + "", ImageType.IAMGE_BIG, "");

			Log.e("个人资料修改头像", "-->" + url_small);

			HttpStreamCache.getInstance().ClearCacheBitmap(url_small);
			HttpStreamCache.getInstance().ClearCacheBitmap(url_big);
		}
		else if (message.category.equals("26"))
		{
			// 邀请信息（验证）
			return;//邀请消息不再显示
		}
		else
		{
			// Msg type 7 outside categories 19 and 20 ends the session. It returns before any
			// unread count or notification.
			if (!message.category.equals("19") && !message.category.equals("20") && message.msg_type.equals("7"))
			{
				//被踢下线
				PushServiceConn.getInstance(mContext).stopChatService();

				String message_format = mContext.getResources().getString(R.string.already_login_in_other_device);
				String message_other_device = mContext.getResources().getString(R.string.other_device);

				Intent signIn = new Intent(mContext, AlreadySignInOnOtherDeviceDialog.class);
				signIn.putExtra("message", MessageFormat.format(message_format, message_other_device));
				signIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(signIn);
				return;
			}

			//广而告之 + 一对一 + 群组
			boolean is_read = false;//信息是不是自己发送                                
			ZongLiaoApplication.IS_REFRESH_TOP_MSG = true;//是否刷新底部栏

			if ((message.from_cust_id + "").equals(ZongLiaoApplication.getCustId()))
			{
				is_read = true;//自己
			}

			//当前聊天窗口标记
			boolean is_cur_chat = isCurrentChat(message);
			if (is_cur_chat)//处于聊天界面
			{
				Bundle bundle = new Bundle();
				bundle.putParcelable("message", message);
				Intent intent = new Intent();
				intent.setAction("com.dalmerex.zongliao.message.recive");
				intent.putExtras(bundle);
				mContext.sendBroadcast(intent);
			}

			//刷新消息界面
			if (ZongLiaoApplication.PAGE.PAGE_TALK == ShareData.getInstance().getCurPage())//处于消息列表界面
			{
				// Only the last message of a batch refreshes the list, so a burst of messages
				// causes one refresh.
				if (is_last_msg)//是最后一条信息
				{
					Bundle bundle = new Bundle();
					bundle.putParcelable("message", message);
					Intent intent = new Intent();
					intent.setAction("com.circle.service.chat.list.msg");
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);
				}
			}
			else
			{
				ZongLiaoApplication.IS_REFRESH_TOP_MSG = true;//刷新底部栏
			}

			//总的未读数（圈聊）
			int unread_msg_count = 0;
			// Every message outside the open chat adds one to the stored count. The badge
			// broadcast below fires only on the last message of a batch and carries the running
			// total.
			if (!is_cur_chat)//不是当前窗口，添加未读信息数处理
			{
				//增加群聊等未读数
				unread_msg_count = ZongLiaoApplication.config.getUnreadChatMsgCount();

				unread_msg_count++;

				ZongLiaoApplication.config.setUnreadChatMsgCount(unread_msg_count);
			}

			//更新底部栏未读数
			if (!is_cur_chat && is_last_msg)
			{
				Intent intent = new Intent("com.dalmerex.zongliao.msg.action");
				intent.putExtra("count", unread_msg_count);
				intent.putExtra("info", "add");
				mContext.sendBroadcast(intent);
			}

			//通知
			{
				//收到的信息是不是带有被@到信息
				boolean is_notify = false;
				String at_cust_ids = "";

				try
				{
					if (!TextUtils.isEmpty(message.content_json))
					{
						JSONObject json = new JSONObject(message.content_json);
						if (json.has("at"))
						{
							// A trailing comma lets the lookup below search for the own ID plus a
							// comma. For example, "12,345" becomes "12,345,", which contains
							// "345,".
							at_cust_ids = json.optString("at") + ",";
						}
					}
				}
				catch (JSONException e1)
				{
					// Malformed JSON only means there is no mention. The rules below can still
					// notify.
					e1.printStackTrace();
				}

				if (at_cust_ids.indexOf(ZongLiaoApplication.getCustId() + ",") != -1)
				{
					is_notify = true;
				}

				if (!is_read)//不是自己发的
				{
					// Messages from others notify unless the talk list is showing or this very
					// chat is open in its detail page.
					if ((!is_cur_chat || ZongLiaoApplication.PAGE.PAGE_TALK_DETAIL != ShareData.getInstance().getCurPage())
							&& ZongLiaoApplication.PAGE.PAGE_TALK != ShareData.getInstance().getCurPage())
					{
						is_notify = true;
					}
				}

				//通知
				if (is_notify && is_last_msg)
				{
					//对通知内容进行拼接
					String content = ZongLiaoApplication.GetMsgContentTypeName(message.category);

					// The category must parse as an integer. Media types keep their type name,
					// while text and unknown categories show the raw content.
					switch (Integer.valueOf(message.category))
					{
						case 1://文字
							content = message.content;
							break;
						case 2://图片
							break;
						case 3://语音
							break;
						case 4://视频
							break;
						case 5://位置
							break;
						case 6://联系人
							break;
						case 16://文件
							break;
						case 17://抖动
							break;
						case 32://活动分享
							content = "[活动分享]";
							break;
						case 33://红包
							content = "[红包]";
							break;
						default:
							content = message.content;
							break;
					}

					showNotification(message.chat_id + "", 1, message.from_cust_name, content, message, 0, 0);
				}
			}
		}
	}

	private void showNotification(String chat_id, int num, String from_cust_name, String content, QyxMsg message, int info_id, int module_id)
	{
		// A running total across all notifications feeds the unread tip, so each call adds num to
		// it.
		ZongLiaoApplication.notification_sum += num;
		int notify_num = ZongLiaoApplication.notification_sum;
		String tip;
		// A 45-character message shows its first 30 characters plus "...", and then the sender
		// name is prefixed.
		if (content.length() > 30)
		{
			tip = content.substring(0, 30) + "...";
		}
		else
		{
			tip = content;
		}
		if (!TextUtils.isEmpty(from_cust_name))
		{
			tip = from_cust_name + " : " + tip;
		}

		showSysNotification(chat_id, "com.dalmerex.zongliao.activity.MainActivity", 0, mContext, mContext.getResources().getString(R.string.app_name),
				MessageFormat.format(mContext.getResources().getString(R.string.unread_msg_tip), notify_num), tip, System.currentTimeMillis(), message,
				info_id, module_id);
	}

	@SuppressLint("InlinedApi")
	protected void showSysNotification(String chat_id, String activityName, int intentType, Context context, String contentTitle, String ticket,
			String contentText, long when, QyxMsg message, int info_id, int module_id)
	{
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("notification", true);
		intent.putExtra("category", message.category);//消息类型
		intent.putExtra("msg_type", message.msg_type);
		intent.putExtra("info_id", info_id);
		intent.putExtra("module_id", module_id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		//响应
		int NOTIFICATION_RESPONSE_TYPE = 0;

		if (message.category.equals("11"))
		{
			NOTIFICATION_RESPONSE_TYPE = 1;
		}
		else if (message.category.equals("28") || message.category.equals("7") || message.category.equals("8"))
		{
			NOTIFICATION_RESPONSE_TYPE = 2;
		}
		else if (message.category.equals("29"))
		{
			NOTIFICATION_RESPONSE_TYPE = 3;
		}
		// The response type is both the request code and the notification ID. Notifications of the
		// same type replace each other, and FLAG_UPDATE_CURRENT swaps the new extras into the
		// existing PendingIntent.
		PendingIntent pendingintent = PendingIntent.getActivity(context, NOTIFICATION_RESPONSE_TYPE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Bitmap bitmap = BitmapFactory.decodeResource(ZongLiaoApplication.getAppContext().getResources(), R.drawable.icon_app_logo);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notification).setLargeIcon(bitmap)
				.setContentTitle(contentTitle).setContentText(contentText).setTicker(ticket).setAutoCancel(true).setContentIntent(pendingintent)
				.setWhen(when).setOngoing(true);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		boolean is_sound = ZongLiaoApplication.config.getMsgVoice();
		boolean is_shock = ZongLiaoApplication.config.getMsgShake();

		//如果不是个人，是聊天，则获取声音设置结果是否提示
		if (!TextUtils.isEmpty(chat_id) && !chat_id.equals("0"))
		{
			GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
			GroupTalk groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chat_id));

			if (groupTalk.is_sound != 1)
			{
				is_sound = false;
			}

			if (groupTalk.is_shock != 1)
			{
				is_shock = false;
			}
		}

		if (is_sound)
		{
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}

		if (is_shock)
		{
			// Pattern: wait 1000 ms, vibrate 1000 ms, pause 1000 ms, vibrate 1000 ms.
			mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000 });
		}

		mNotificationManager.notify(NOTIFICATION_RESPONSE_TYPE, mBuilder.getNotification());

		if (null != bitmap && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
	}

	/**
	 * 是否为当前聊天
	 * 
	 * @param reciveMsg
	 * @return
	 */
	public boolean isCurrentChat(QyxMsg reciveMsg)
	{
		// Group chats (type 2) compare chat_id with the open chat. Other chats compare the peer,
		// which is to_cust_id when the sender is the current user.
		boolean flag = true;
		//群聊
		if (reciveMsg.chat_type == 2)
		{
			if (!(reciveMsg.chat_id + "").equals(ShareData.getInstance().getChatId()))
			{
				flag = false;
			}
		}
		else
		{
			// 一对一聊天
			long cust_id;
			if ((reciveMsg.from_cust_id + "").equals(ZongLiaoApplication.getCustId()))
			{
				cust_id = reciveMsg.to_cust_id;
			}
			else
			{
				cust_id = reciveMsg.from_cust_id;
			}

			if (!(cust_id + "").equals(ShareData.getInstance().getChatId()))
			{
				flag = false;
			}
		}
		return flag;
	}
}
