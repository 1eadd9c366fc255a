/*
 * Keeps one framed TCP push connection open for the signed-in user, decodes the frames it receives
 * into chat, system and control messages, stores them in the local databases and tells the rest of
 * the app about them through broadcasts. Bound clients use the IPushService stub to register
 * credentials, send messages and toggle logout. Connecting runs as a chain: reConnSocket waits one
 * second, then the main-thread handler runs getSocketIpAndPort, then ConnSocket; onConnect sends a
 * login and a successful login reply starts the heartbeat, the unread-message fetch and the resend
 * of pending messages. The flags is_re_conn and is_have_network and the counter conn_index are
 * shared by the handler, timer, network-callback and worker threads to keep attempts from
 * overlapping and to ignore stale connections.
 */
package com.dalmerex.zongliao.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evmetro.control.aidl.IPushService;
import com.evmetro.control.protocol.MsgBase;
import com.evmetro.control.protocol.MsgHeartBeat;
import com.evmetro.control.protocol.MsgLoginSend;
import com.evmetro.control.protocol.MsgLoginStatus;
import com.evmetro.control.protocol.MsgRecvStatus;
import com.evmetro.control.protocol.MsgTalkSend;
import com.evmetro.control.protocol.MsgTalkSendStatus;
import com.evmetro.control.protocol.QyxMsg;
import com.evmetro.control.protocol.QyxTopMsg;
import com.evmetro.control.utilities.Utils;
import com.aswife.net.HttpText;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.configuration.PushServiceShareData;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.database.FriendDB;
import com.dalmerex.zongliao.database.FriendsRequestManager;
import com.dalmerex.zongliao.database.GroupPartManager;
import com.dalmerex.zongliao.database.GroupTalkDbManager;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.entities.UserRequestEntity;
import com.dalmerex.zongliao.invokeitems.OfflineMsgInvokeItem;
import com.dalmerex.zongliao.invokeitems.getunreadmsg.GetJsonUnreadMsg;
import com.dalmerex.zongliao.protocol.MessageUtils;
import com.dalmerex.zongliao.serializations.FriendSerializer;
import com.dalmerex.zongliao.serializations.GroupDetailSerializer;
import com.dalmerex.zongliao.talk.TalkUtils;
import com.selrelio.model.GroupTalk;
import com.selrelio.model.GroupTalkParticipant;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectExceptionHandler;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IConnectionTimeoutHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.IIdleTimeoutHandler;
import org.xsocket.connection.INonBlockingConnection;
import org.xsocket.connection.NonBlockingConnection;

/**
 * A started-or-bound service whose connection state lives in MM; mPushMM exists only between
 * onCreate and onDestroy, so every path that reaches it assumes the service is alive.
 */
public class PushService extends Service{
	
	private MM mPushMM;
	/**
	 * Fixed per-frame overhead; a frame's total size is this plus the 4-byte payload length read
	 * from the frame.
	 */
	private int g_head_len = 16;
	/**
	 * Number of valid bytes at the front of g_recv_buffer; bytes past it are left over from
	 * earlier reads and are not part of any frame.
	 */
	private int g_read_offset = 0;
	/**
	 * Capacity of the reassembly buffer, which also caps the largest payload accepted at
	 * g_recv_len - g_head_len bytes.
	 */
	private int g_recv_len = 20480;
	private byte[]g_recv_buffer = new byte[g_recv_len];
	/**
	 * Marker that must be the first byte of every frame; g_end must be its last byte.
	 */
	private byte g_start = 0x2;
	private byte g_end = 0x3;
	/**
	 * Raised on every reconnect and copied into each new ClientHandler, so a disconnect from an
	 * older connection whose index no longer matches does not start another reconnect.
	 */
	private int conn_index = 0;
	
	/**
	 * True while an address lookup and connect is under way, so getSocketIpAndPort and
	 * onDisconnect don't start a second attempt; cleared on a successful login, on every abandoned
	 * path, in stopAll and when the network is lost.
	 */
	private boolean is_re_conn = false;
	private boolean is_have_network = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return mPushServiceImpl;
	}

	@Override
	public void onCreate() {
		
		// Starts in the logged-out state, so no connection is made until a client calls
		// setLogout(false).
		PushServiceShareData.getInstance().setIsLogout(true);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Listens for connectivity changes so a regained network can trigger a reconnect.
		registerReceiver(mReceiver, mFilter);
		mPushMM = new MM();
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		
		// Marking logout first makes any reconnect still queued on the handler give up in
		// getSocketIpAndPort.
		PushServiceShareData.getInstance().setIsLogout(true);
		unregisterReceiver(mReceiver);
		mPushMM.stopAll();
		mPushMM = null;
		System.gc();

		super.onDestroy();
	}

	/**
	 * An outgoing message kept until the server's send-status reply sets is_sended, so it can be
	 * sent again after a reconnect.
	 */
	class SendingMsg{
		QyxMsg msg;
		boolean is_sended = false;
	}
	
	class MM{
				
		public INonBlockingConnection connection;
		private Timer heartBeatTimer;
		public ArrayList<SendingMsg> sendingMsgList = new ArrayList<SendingMsg>();
		
		/**
		 * Replaced with a fresh handler carrying the current conn_index each time ConnSocket opens
		 * a connection.
		 */
		private ClientHandler clientHandler = new ClientHandler(0);
		
		/**
		 * Heartbeat period in seconds; one unanswered heartbeat makes the next tick reconnect, so
		 * a dead link is noticed within about two periods.
		 */
		private int heart_time = 30;//second
		/**
		 * Heartbeats sent but not yet answered: the timer adds one per send and acceptMsg
		 * subtracts one per reply.
		 */
		private int hearbeat_send_count = 0;
		private String ip = "";
		private int port = 0;
		
		private GroupPartManager mGroupPartManager = new GroupPartManager();
		private TalkMsgManager takeMsgManager = new TalkMsgManager();
		private TopListMsgManager topListMsgManager = new TopListMsgManager();
		private FriendsRequestManager mFriendsRequestManager = new FriendsRequestManager();
		private GroupTalkDbManager mGroupTalkDbManager = new GroupTalkDbManager();
		
		/**
		 * Created in onCreate on the main thread, so this Handler runs on the main looper and
		 * every step of the connect sequence runs there one after another: 4 looks up the address,
		 * 2 opens the socket, 3 forces a reconnect.
		 */
		public android.os.Handler myHandler = new android.os.Handler() 
		{
			
			@Override
			public void handleMessage(Message msg) 
			{
                if (msg.what == 2) 
                {
                	ConnSocket();
                }
                else if(msg.what == 3)
                {
                	is_re_conn = false;
                	reConnSocket();
                }
                else if(msg.what == 4)
                {
                	getSocketIpAndPort();
                }
			}
		};
		
		public void updateAllMsgSendFail(){
			takeMsgManager.updateAllMsgSendFail();
		}
		/**
		 * Does nothing without a network; the connectivity receiver starts the next attempt once
		 * the network comes back.
		 */
		public void reConnSocket(){
			
			is_have_network = Utils.isNetworkConnected(ZongLiaoApplication.getAppContext());
			if(is_have_network){
				
				// Raising the index before closing makes the onDisconnect that the close may fire
				// see a mismatch and not reconnect a second time.
				conn_index ++;
				if(connection != null){
					try {
						connection.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					connection = null;
				}
				
				is_re_conn = false;
				
				// Waits one second off the main thread, then posts step 4 so the lookup and
				// connect run on the handler thread.
				new Thread(new Runnable(){

					@Override
					public void run() 
					{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						myHandler.sendEmptyMessage(4);
					}
					
				}).start();
			}
		}
		
		/**
		 * Maps the generic message to its wire type and writes it; only login (1), receipt (8),
		 * talk (3) and heartbeat (6) can be encoded. Returns 0 only for any other type; a write
		 * failure or a closed connection returns 1 but starts a reconnect, so callers can't tell a
		 * send succeeded from the result.
		 */
		public int sendMessages(QyxMsg eliteMsg){
			int rs = 1;
			if(eliteMsg != null){
				MsgBase msg = MessageUtils.EliteMsgToMsgBase(eliteMsg);
				if(msg != null){
					if(connection != null && connection.isOpen()){
						byte[] bytes = null;
						if(msg.msg_type == 1){
							bytes = MessageUtils.parseLoginMsgToBytes((MsgLoginSend)msg);
						}else if(msg.msg_type == 8){
							bytes = MessageUtils.parseRecvStatusMsgToBytes((MsgRecvStatus)msg);
						}else if(msg.msg_type == 3){
							bytes = MessageUtils.parseTalkSendMsgToBytes((MsgTalkSend)msg);
						}else if(msg.msg_type == 6){
							bytes = MessageUtils.parseHeatBeatMsgToBytes((MsgHeartBeat)msg);
						}else{
							return 0;
						}
						
						if(bytes != null){
							try {
								// Checked again because another thread can null the field between
								// the isOpen check and the write.
								if(connection != null){
									connection.write(bytes,0,bytes.length);
									connection.flush();
								}
								else{
									reConnSocket();
								}
							} catch (BufferOverflowException e) {
								reConnSocket();
								e.printStackTrace();
							} catch (ClosedChannelException e) {
								reConnSocket();
								e.printStackTrace();
							} catch (SocketTimeoutException e) {
								reConnSocket();
								e.printStackTrace();
							} catch (IOException e) {
								reConnSocket();
								e.printStackTrace();
							}
						}
					}else{
						reConnSocket();
					}
				}
			}
			return rs;
		}

		private void stopHeartBeatTimer(){
			if(heartBeatTimer != null){
				heartBeatTimer.cancel();
				heartBeatTimer.purge();
				heartBeatTimer = null;
			}
		}
		
		/**
		 * Always cancels any earlier timer first so only one heartbeat schedule runs; the first
		 * tick fires one full period after login.
		 */
		private void startHeartBeatTimer(){
			
			stopHeartBeatTimer();
			heartBeatTimer = new Timer();
			heartBeatTimer.schedule(new TimerTask(){

				@Override
				public void run() {
					
					// A nonzero count means the last heartbeat got no reply during a whole period.
					// For example, the tick sends and the count goes to 1; a reply brings it back
					// to 0; with no reply the next tick finds 1 and reconnects instead of sending.
					if(hearbeat_send_count >= 1){
						hearbeat_send_count = 0;
						reConnSocket();
					}
					else{
						QyxMsg eliteMsg = new QyxMsg();
						eliteMsg.msg_type = "6";
						MM.this.sendMessages(eliteMsg);
						hearbeat_send_count ++;
					}

				}
				
			},heart_time * 1000,heart_time * 1000);
		}
		
		/**
		 * Tells the server an online message arrived; the sender id is the signed-in user's id
		 * parsed as a number.
		 */
		private void sendRecvStatusMsg(String msg_no,String msg_id){
			
			QyxMsg eliteMsg = new QyxMsg();
			eliteMsg.msg_no = msg_no;
			eliteMsg.msg_id = msg_id;
			eliteMsg.from_cust_id = Long.parseLong(PushServiceShareData.getInstance().getCustId());
			eliteMsg.msg_type = "8";
			
			MM.this.sendMessages(eliteMsg);
		}
		
		/**
		 * Opens only when there is no open connection; a failure to connect goes straight back
		 * into reConnSocket after clearing is_re_conn so the next lookup is not blocked.
		 */
		public void ConnSocket()
		{
			if(connection == null || !connection.isOpen()){
				try {
					clientHandler = new ClientHandler(conn_index);
					// The connection may call onConnect on the handler before this assignment,
					// which is why onConnect also sets the field.
					connection = new NonBlockingConnection(ip,port, clientHandler);
				} catch (Exception e) {
					is_re_conn = false;
					reConnSocket();
					e.printStackTrace();
				}
			}
		}
		public void login(){
			
			// A new connection starts with an empty reassembly buffer, so leftover bytes from the
			// old socket are not read as the start of a frame.
			g_read_offset = 0;
			QyxMsg eliteMsg = new QyxMsg();
			eliteMsg.msg_type = "1";
			
			int rs = sendMessages(eliteMsg);
			
			if(rs == 0){
				reConnSocket();
			}
		}
		
		private boolean is_unread_msg_run = false;
		
		/**
		 * Pulls offline messages over HTTP in batches on one worker thread, guarded by
		 * is_unread_msg_run so a second login while it runs doesn't start another loop.
		 */
		public void getUnreadMsg()
		{
			if(!is_unread_msg_run){
				is_unread_msg_run = true;
				new Thread(new Runnable(){

					@Override
					public void run() {
						// Repeats until a batch comes back with no messages; each handled batch is
						// acknowledged so the server can leave it out of the next request.
						while(true){

							GetJsonUnreadMsg item = new GetJsonUnreadMsg();
							HttpText mHttpText = new HttpText(item);
							mHttpText.Start();
							GetJsonUnreadMsg.GetUnReadMsgResult result = item.getOutput();
							String html = item.GetResponseBody();
							if(!TextUtils.isEmpty(html))
							{
								int len = 0;
								// Any other result code leaves len at 0, which is handled like an
								// empty batch below and ends the loop.
								if(result.code == 2000)
								{
									ArrayList<QyxMsg> arr = result.messages;
									if(arr != null)
									{
										len = arr.size();
										if(len > 0)
										{
											QyxMsg msg;
											StringBuffer un_reand_msg = new StringBuffer();
											for(int i = 0 ;i < len; i++)
											{
												msg = arr.get(i);
												// Only the last message of the batch is flagged as
												// last, so listeners can refresh once per batch. The
												// ids are joined with commas, e.g. ids a, b, c give
												// "a,b,c".
												if(i == len - 1)
												{
													un_reand_msg.append(msg.msg_id);
													// Offline messages pass is_online_msg false, so no
													// socket receipt is sent for them; the HTTP
													// acknowledgement below covers them.
													operRecvMsg(msg, false,true);
												}
												else{
													un_reand_msg.append(msg.msg_id+",");
													operRecvMsg(msg, false,false);
												}
												
												try {
													Thread.sleep(100);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
											OfflineMsgInvokeItem item_ack = new OfflineMsgInvokeItem(un_reand_msg.toString());
											new HttpText(item_ack).Start();
										}
									}
								}
								// An empty batch or a non-2000 code broadcasts status 200 and
								// frees the guard; an empty response body frees it without a
								// broadcast.
								if(len == 0)
								{
									Intent intent = new Intent("com.dalmerex.zongliao.conn.status.action");
									intent.putExtra("status_code",200);
									sendBroadcast(intent);
									is_unread_msg_run = false;
									break;
								}
							}
							else
							{
								is_unread_msg_run = false;
								break;
							}
						}
					}
					
				}).start();
			}
		}
		
		public void operLoginStatusMsg(MsgBase msg){
			
			MsgLoginStatus loginStatusMsg = (MsgLoginStatus) msg;
			int status_code = loginStatusMsg.status_code;
			// Success broadcasts status 100, then starts the heartbeat, fetches offline messages
			// and resends pending ones; 401 reports an expired login without reconnecting; any
			// other code reconnects.
			if(status_code == 200)
			{
				is_re_conn = false;
				Intent intent = new Intent("com.dalmerex.zongliao.conn.status.action");
				intent.putExtra("status_code", 100);
				sendBroadcast(intent);
				startHeartBeatTimer();
				getUnreadMsg();

				resendMsg();
			}
			else if(status_code == 401)
			{
				//登录时auth失效-提示登出
				Intent intent = new Intent("com.dalmerex.zongliao.ACTION_AUTH_EXPIRES");
				sendBroadcast(intent);
			}
			else{
				reConnSocket();
			}
		}
		
		/**
		 * Copies the pending list under its lock so the sends, which may block or reconnect, run
		 * without holding it.
		 */
		public void resendMsg()
		{
			new Thread(new Runnable(){

				@Override
				public void run() 
				{
					ArrayList<SendingMsg> list;
					synchronized(sendingMsgList){
						list = new ArrayList<SendingMsg>(sendingMsgList);
					}
					int len = list.size();
					for(int i = 0;i < len; i ++)
					{
						// Entries already acknowledged are skipped; sending doesn't remove an
						// entry, only a later sendMessage call prunes acknowledged ones.
						if(list.get(i) != null && list.get(i).msg != null && !list.get(i).is_sended)
						{
							sendMessages(list.get(i).msg);
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
			}).start();
		}
		
		/**
		 * Setting logout before stopAll makes later reconnect attempts stop at the logout check,
		 * so the socket stays down until setLogout(false).
		 */
		public void operKickMsg(QyxMsg message){
			try {
				PushServiceShareData.getInstance().setIsLogout(true);
				sendRecvMsgBroadcast(message, true);
				stopAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Marks only the first pending entry whose msg_no string matches; an unmatched number
		 * changes nothing.
		 */
		public void signSendingMsgOK(String msg_no){
			synchronized(sendingMsgList){
				int len = sendingMsgList.size();
				for(int i = 0;i < len; i++){
					if(sendingMsgList.get(i) != null && sendingMsgList.get(i).msg != null && sendingMsgList.get(i).msg.msg_no.equals(msg_no+"")){
						sendingMsgList.get(i).is_sended = true;
						break;
					}
				}
			}
		}
		
		/**
		 * Non-200 is saved as "n"; the database update runs on its own retrying thread while the
		 * broadcast goes out at once, so listeners can see the status before the row changes.
		 */
		public void operSendStatusMsg(MsgBase msg){
			
			String send_status = "";
			MsgTalkSendStatus talkSendStatus = (MsgTalkSendStatus) msg;
			
			if(talkSendStatus.status_code == 200){
				send_status = "y";
			}else{
				send_status = "n";
			}
			
			operSendStatusMsgThread mThread = new operSendStatusMsgThread(talkSendStatus.msg_time, talkSendStatus.msg_no, send_status);
			mThread.start();
			
			signSendingMsgOK(talkSendStatus.msg_no+"");
			
			Intent intent = new Intent("com.dalmerex.zongliao.talk.send.status.action");
			intent.putExtra("msg_time", talkSendStatus.msg_time);
			intent.putExtra("msg_no", talkSendStatus.msg_no+"");
			intent.putExtra("status_code", talkSendStatus.status_code);
			sendBroadcast(intent);
		}

		private void sendRecvMsgBroadcast(QyxMsg eliteMsg,boolean is_last_msg){
			
			Bundle bundle = new Bundle();
			bundle.putParcelable("message", eliteMsg);
			Intent intent = new Intent();
			intent.putExtra("is_last_msg", is_last_msg);
			intent.setAction("com.dalmerex.zongliao.push.recv.action");
			intent.putExtras(bundle);
			sendBroadcast(intent);
		}
		
		/**
		 * Type 14 refreshes the sender's friend record and rebroadcasts the message; every other
		 * type is saved as a friend request with a status from its type and then broadcast with
		 * the stored count.
		 */
		public void operFriendSysMsg(QyxMsg message,boolean is_online_msg,boolean is_last_msg){
			//好友系统消息
			
			try {
				UserRequestEntity requestEntity = new UserRequestEntity();
				JSONObject json = new JSONObject(message.content_json);
				
				String from_school_name = "";
				if(json.has("from_school_name")){
					from_school_name = json.optString("from_school_name");
				}
				long notice_id = 0;
				if(json.has("notice_id")){
					notice_id = json.optLong("notice_id");
				}
				long from_cust_id = 0;
				if(json.has("from_cust_id")){
					from_cust_id = json.optLong("from_cust_id");
				}
				String type = json.optString("type");
				String content = "";
				if(json.has("content")){
					content = json.optString("content");
				}
				if(type.equals("14")){
					
					if(json.has("school_id")){
						int school_id = json.optInt("school_id");
						FriendDB.updateFriend(from_cust_id+"", "school_id", school_id+"");
					}
					// Locales whose language isn't Chinese prefer school_name_en when it is
					// present; otherwise school_name is used.
					String language = Locale.getDefault().getLanguage();
						
					if (!language.toLowerCase().substring(0,2).equals("zh") && json.has("school_name_en"))
					{
						String school_name = json.optString("school_name_en");
						FriendDB.updateFriend(from_cust_id+"", "school_name", school_name);
					}
					else if(json.has("school_name")){
						String school_name = json.optString("school_name");
						FriendDB.updateFriend(from_cust_id+"", "school_name", school_name);
					}
					if(json.has("cust_name")){
						String cust_name = json.optString("cust_name");
						FriendDB.updateFriend(from_cust_id+"", "cust_name", cust_name);
					}
					if(json.has("cust_name_en")){
						String cust_name_en = json.optString("cust_name_en");
						FriendDB.updateFriend(from_cust_id+"", "cust_name_en", cust_name_en);
					}
					message.from_cust_id = from_cust_id;
					sendRecvMsgBroadcast(message, is_last_msg);
				}
				else{
					
					// Message times are in seconds; the request stores milliseconds, e.g. 1234
					// becomes "1234000".
					Long msg_time = message.msg_time * 1000L;
					
					requestEntity.from_cust_id = from_cust_id;
					requestEntity.from_cust_name = message.from_cust_name;
					requestEntity.from_school_name = from_school_name;
					requestEntity.notice_id = notice_id;
					requestEntity.content = content;
					requestEntity.request_type = type;
					requestEntity.request_time = String.valueOf(msg_time);
					
					if(type.equals("8") || type.equals("28")){
						//已发送请求
						requestEntity.request_status = "created";
					}
					else if(type.equals("10"))
					{
						//已添加好友
						requestEntity.request_status = "Accepted";
						ZongLiaoApplication.IS_CHECK_CUST_STATUS = false;
					}
					else if(type.equals("7")){
						//收到请求
						requestEntity.request_status = "created";
					}
					else if(type.equals("18")){
						//同意好友请求
						requestEntity.request_status = "Accepted";
					}
					else if(type.equals("22")){
						//收到邀请
						requestEntity.request_status = "created";
					}
					else if(type.equals("23")){
						//同意邀请
						requestEntity.request_status = "Accepted";
					}
					
					int count = mFriendsRequestManager.saveOrUpdate(requestEntity);
					
					// Type 10 (friend accepted) counts as a normal chat entry, since it is also
					// turned into a chat message below; all other request types are system
					// entries.
					if(type.equals("10")){
						message.is_sys = 0;
					}
					else{
						message.is_sys = 1;
					}
					
					if(type.equals("8"))
					{
						Intent intent = new Intent("class.add.friend.action");
						sendBroadcast(intent);
					}
					// An accepted friend also becomes a private chat message from that friend,
					// with a fixed resource text as its content, stored through operChatMsg.
					if(type.equals("10"))
					{
						if(json.has("data"))
						{
							FriendEntity friend = FriendSerializer.DeserializeFriend(json.optJSONObject("data"));
							FriendDB.updateFriend(friend);
							Intent intent = new Intent("class.add.friend.action");
							sendBroadcast(intent);
						}
						message.chat_type = 1;
						message.chat_id = 0;
						message.from_cust_id = from_cust_id;
						message.to_cust_id = Long.valueOf(PushServiceShareData.getInstance().getCustId());
						message.content = getResources().getString(R.string.chat_accept_friend_msg);
						operChatMsg(message,is_online_msg, is_last_msg);
					}

					// Reset after the chat path above, which set chat_id, so the request broadcast
					// always carries chat id 0.
					message.chat_id = 0;
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("message", message);
					intent.putExtras(bundle);
					intent.putExtra("count", count);
					intent.setAction("com.dalmerex.zongliao.friends.request.action");
					sendBroadcast(intent);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Turns the system notice into a private chat entry from the JSON's from_cust_id; the
		 * result of the optJSONArray call is not used.
		 */
		public void operInfoSysMsg(QyxMsg message,boolean is_online_msg,boolean is_last_msg){
			//信息系统消息
			
			try 
			{
				JSONObject json = new JSONObject(message.content_json);
				
				long from_cust_id = json.optLong("from_cust_id");
				String type = json.optString("type");
				
				Long msg_time = message.msg_time * 1000L;
				
				json.optJSONArray("data");
				
				message.chat_type = 1;
				message.chat_id = 0;
				message.from_cust_id = from_cust_id;
				operChatMsg(message,is_online_msg, is_last_msg);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Copies each field that the JSON actually contains over the message, so absent fields
		 * keep their decoded values; the JSON "type" goes into category, not chat_type.
		 */
		public void operInfoSysPushMsg(QyxMsg message,boolean is_online_msg,boolean is_last_msg){
			//信息系统推送消息
			try 
			{
				JSONObject json = new JSONObject(message.content_json);
				
				if(json.has("from_cust_name")){
					message.from_cust_name = json.optString("from_cust_name");
				}
				if(json.has("to_cust_id")){
					message.to_cust_id = json.optLong("to_cust_id");
				}
				if(json.has("file_path")){
					message.file_path = json.optString("file_path");
				}
				if(json.has("file_size")){
					message.file_size = json.optString("file_size");
				}
				if(json.has("durationTime")){
					message.durationTime = json.optInt("durationTime");
				}
				if(json.has("video")){
					message.video = json.optString("video");
				}
				if(json.has("latitude")){
					message.latitude = json.optString("latitude");
				}
				if(json.has("longitude")){
					message.longitude = json.optString("longitude");
				}
				if(json.has("from_cust_id")){
					message.from_cust_id = json.optLong("from_cust_id");
				}
				if(json.has("type")){
					message.category = json.optString("type");
				}
				if(json.has("chat_type")){
					message.chat_type = json.optInt("chat_type");
				}
				if(json.has("chat_id")){
					message.chat_id = json.optInt("chat_id");
				}
				if(json.has("content")){
					message.content = json.optString("content");
				}
				operChatMsg(message,is_online_msg, is_last_msg);	
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Type 27 deletes the group's participants, 26 changes nothing, 25 adds one to the group's
		 * new-friends count; all other types may rename the group or add or remove one
		 * participant, then upsert the group record. Every type is then stored as a group chat
		 * message.
		 */
		public void operGroupSysMsg(QyxMsg message,boolean is_online_msg,boolean is_last_msg){
			//组系统消息
			
			try 
			{
				
				JSONObject json = new JSONObject(message.content_json);
				String content = json.optString("content");
				int organization_type_id = 0;
				// organization_type_id is set to 1 only when the content contains this exact
				// substring; the JSON field of the same name is read but not used.
				if(content.indexOf("部落") >= 0){
					organization_type_id = 1;
				}
				int chat_id = json.optInt("chat_id");
				String type = json.optString("type");
				json.optInt("organization_type_id");
				long from_cust_id = json.optLong("from_cust_id");
				if(type.equals("27")){

					mGroupPartManager.deleteGroupParticipants(Long.valueOf(chat_id));
				}
				else if(type.equals("26")){
					
				}
				else if(type.equals("25")){
					
					mGroupTalkDbManager.incrSingle(chat_id, "new_friends_count", 1);
				}
				else{
					
					String name = json.optString("name");
					int max_count = json.optInt("max_count");
					int has_count = json.optInt("count");
					
					if(type.equals("21")){
						topListMsgManager.updateName(chat_id, name,2);
					}
					else if(type.equals("19")){
						if(json.has("data")){
							GroupTalkParticipant mGroupTalkParticipant = GroupDetailSerializer.deserializeUser(json.optJSONObject("data"));
							mGroupTalkParticipant.group_id = chat_id;
							mGroupPartManager.insertFor(mGroupTalkParticipant);
						}
					}
					else if(type.equals("20")){
						
						if(json.has("data")){
							JSONObject data = json.optJSONObject("data");
							if(data.has("cust_id")){
								long cust_id = data.optLong("cust_id");
								mGroupPartManager.deleteParticipant(chat_id+"", cust_id+"");
							}
						}
					}
					
					GroupTalk groupTalk = new GroupTalk();
					groupTalk.group_id = chat_id;
					groupTalk.name = name;
					groupTalk.type = 2;
					groupTalk.max_count = max_count;
					groupTalk.has_count = has_count;
					groupTalk.org_type_id = organization_type_id;
					mGroupTalkDbManager.insertFor(groupTalk);
				}
				
				// Only type 25 is stored as a non-system chat entry; all other group notices are
				// system entries.
				if(type.equals("25")){
					message.is_sys = 0;
				}
				else{
					message.is_sys = 1;
				}
				message.chat_type = 2;
				message.to_cust_id = 0;
				message.from_cust_id = from_cust_id;
				message.chat_id = chat_id;
				operChatMsg(message,is_online_msg, is_last_msg);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Prepares the message for storage, then hands the insert to a worker thread so the
		 * caller, often the socket callback, is not held by database work.
		 */
		public void operChatMsg(QyxMsg message,boolean is_online_msg,boolean is_last_msg){
			
			boolean is_read = false;
			
			if(message.chat_type == 2){
				// An unknown group id asks the application to fetch that group so its name can be
				// shown.
				if(!mGroupTalkDbManager.queryExists(message.chat_id))
					ZongLiaoApplication.getInstance().getNewGroup(PushServiceShareData.getInstance().getCustId(), message.chat_id+"","talk",null);
			}
			
			// Messages sent by the signed-in user from another session count as read and as
			// successfully sent.
			if((message.from_cust_id+"").equals(PushServiceShareData.getInstance().getCustId())){
				is_read = true;
				message.send_status = "y";
			}
			if(Long.valueOf(message.from_cust_id) == 10000){
				message.content = "hi，亲，欢迎加入总聊大家庭，我是总聊小助手，您使用过程中有什么问题都可以找我聊天。总聊是一款群组管理与社交产品，无论你身边有什么样的社会组织或群组，总聊都可以帮你管理。";
			}
			Log.e("message cust_id", ""+message.from_cust_id);
			Log.e("message content", ""+message.content);
			// have_read is set only for unread messages: category "4" gets 0, everything else 1,
			// so this field marks whether the message should raise a notice.
			if(!is_read){
				if(message.category.equals("4")){//地址消息不提示
					message.have_read = 0;
				}else{
					message.have_read = 1;
				}
			}
			insertMsgThread mThread = new insertMsgThread(message,is_read,is_last_msg);
			mThread.start();
		}
		
		/**
		 * Tries the insert up to five times, 100 ms apart; only a positive row id leads to the
		 * conversation-list update and broadcast, so five failures drop the message silently.
		 */
		class insertMsgThread extends Thread{

			boolean m_is_read;
			boolean m_is_last_msg;
			
			QyxMsg message;
			public insertMsgThread(QyxMsg msg,boolean is_read,boolean is_last_msg){
				m_is_read = is_read;
				m_is_last_msg = is_last_msg;
				message = msg;
			}
			@Override
			public void run() 
			{
				for(int i = 5;i >0 ;i --){
					long _id = takeMsgManager.insertMsg(message, false);
					if(_id > 0){
						message._id = _id;
						saveOrupdateTopMsg(message, m_is_read);
						//通知所有用户界面
						sendRecvMsgBroadcast(message, m_is_last_msg);
						break;
					}
					else{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		}
		
		/**
		 * Entry point for both socket (online) and HTTP (offline) messages; only online ones get a
		 * receipt, sent before any processing so a later failure doesn't hold up the
		 * acknowledgement.
		 */
		public void operRecvMsg(QyxMsg message,boolean is_online_msg,boolean is_last_msg){
			//接收消息
			
			if(is_online_msg){
				sendRecvStatusMsg(message.msg_no, message.msg_id);
			}
			
			JSONObject json = null;
			try {
				json = new JSONObject(message.content_json);
				if(json.has("from_cust_name")){
					message.from_cust_name = json.optString("from_cust_name");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Content that isn't valid JSON leaves json null and the message is dropped without
			// storage or broadcast.
			if(json != null)
			{
				// In private chats a message from someone else is addressed to the signed-in user,
				// so to_cust_id always names this device's account for incoming messages.
				if(message.chat_type == 1){
					if(!(message.from_cust_id+"").equals(PushServiceShareData.getInstance().getCustId())){
						message.to_cust_id = Long.valueOf(PushServiceShareData.getInstance().getCustId());
					}
					
				}
				
				if(message.chat_type == 1 || message.chat_type == 2){
					operChatMsg(message,is_online_msg, is_last_msg);

				}
				else if(message.chat_type == 0){
					
					String type = json.optString("type");
					if(type.equals("10") || type.equals("8") || type.equals("7") || 
							type.equals("18") || type.equals("22") || type.equals("23") || 
							type.equals("14") ||  type.equals("28"))
					{
						operFriendSysMsg(message,is_online_msg, is_last_msg);
					}
					else if(type.equals("11")){
						operInfoSysMsg(message,is_online_msg, is_last_msg);
					}
					else if(type.equals("19") || 
							type.equals("20") || 
							type.equals("21") || 
							type.equals("25") || 
							type.equals("27")){
						operGroupSysMsg(message,is_online_msg, is_last_msg);
					}
					else if(type.equals("1") || type.equals("2") || type.equals("3") || type.equals("4"))
					{
						operInfoSysPushMsg(message,is_online_msg, is_last_msg);
					}
				}
			}
		}
		
		/**
		 * Retries the send-status update up to five times, 100 ms apart, in case the message row
		 * is not written yet; after five misses the status is left unchanged.
		 */
		class operSendStatusMsgThread extends Thread{
			
			long m_msg_time;
			long m_msg_no;
			String m_send_status = "";
			
			public operSendStatusMsgThread(long msg_time,long msg_no,String send_status){
				
				m_send_status = send_status;
				m_msg_time = msg_time;
				m_msg_no = msg_no;
				
			}
			
			@Override
			public void run() 
			{
				for(int i = 5;i >0 ;i --){
					
					int count = takeMsgManager.updateMsgSendStatus(PushServiceShareData.getInstance().getCustId(), m_msg_no,m_send_status,m_msg_time);
					if(count > 0){
						break;
					}else{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		/**
		 * One frame may hold several messages; each is dispatched by wire type, and unknown types
		 * are ignored.
		 */
		public void acceptMsg(byte[] bytes)					 
		{
			if(bytes != null && bytes.length > 0)
			{
				try {
					
					ArrayList<MsgBase> g_msg = MessageUtils.cutBytesToMsgs(bytes);
					for(MsgBase msg : g_msg){

						if(msg.msg_type == 6)//心跳
						{
							// A heartbeat reply cancels one outstanding heartbeat so the timer
							// won't reconnect.
							hearbeat_send_count -- ;
						}
						else if(msg.msg_type == 2)//登录返回信息
						{
							operLoginStatusMsg(msg);							
						}
						else if(msg.msg_type == 7)//被踢出
						{
							QyxMsg message = MessageUtils.MsgBaseToEliteMsg(msg);
							operKickMsg(message);
						}
						else if(msg.msg_type == 4)//消息发送状态
						{
							operSendStatusMsg(msg);
						}
						else if(msg.msg_type == 5)//接收消息
						{
						    QyxMsg message = MessageUtils.MsgBaseToEliteMsg(msg);
							// Socket messages arrive one at a time, so each is flagged as the last
							// of its batch.
							operRecvMsg(message,true,true);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		
		/**
		 * Synchronized because several insert threads can update the same conversation row; the
		 * read of the old count and the write of the new one must not interleave.
		 */
		public synchronized void saveOrupdateTopMsg(QyxMsg msg,boolean is_read){
			
			QyxTopMsg eliteTopMsg = new QyxTopMsg();
			eliteTopMsg.chat_type = msg.chat_type;
			eliteTopMsg.content = msg.content;

			eliteTopMsg.category = msg.category;
			
			// Private chats are keyed by the other party: an incoming message uses its sender, an
			// own message uses its recipient, keeps the name stored earlier for that row and
			// counts as read.
			if(msg.chat_type == 1){
				
				if(!(msg.from_cust_id+"").equals(PushServiceShareData.getInstance().getCustId())){
					eliteTopMsg.from_cust_id = msg.from_cust_id;
				}
				else{
					msg.from_cust_name = topListMsgManager.queryMsgName(msg.to_cust_id, 1);//如果是自己发送的消息，则查询上一次的名称
					eliteTopMsg.from_cust_id = msg.to_cust_id;
					is_read = true;
				}
				
				// With no name from the message or the list, the name comes from the friend record
				// for that id.
				if(TextUtils.isEmpty(msg.from_cust_name)){
					FriendEntity friendEntity = FriendDB.getFriend(eliteTopMsg.from_cust_id+"");
					msg.from_cust_name = friendEntity.custName; 
				}
				
				eliteTopMsg.from_name = msg.from_cust_name;
			}else if(msg.chat_type == 2){
				
				GroupTalk groupTalk = mGroupTalkDbManager.getSingleCircle(msg.chat_id);
				if(groupTalk != null){
					eliteTopMsg.from_name = groupTalk.name;
				}
				// Group conversations are keyed by group id, stored in the same field as a user
				// id.
				eliteTopMsg.from_cust_id = Long.valueOf(msg.chat_id);
			}

			String c_value = "";
			int c_num = 0;
			String num = topListMsgManager.queryMsgById(eliteTopMsg.from_cust_id, msg.chat_type);
			if(!TextUtils.isEmpty(num)){
				c_num = Integer.valueOf(num);
			}
			// The unread count grows by one only for unread messages, e.g. a stored "3" becomes 4;
			// a missing row starts from 0.
			if(!is_read){
				c_num +=1;
			}
			eliteTopMsg.msgcount = c_num;
			
			TalkUtils mTalkUtils = new TalkUtils();
			// The stored preview replaces the raw content set above with the tip text built from
			// the message.
			c_value = mTalkUtils.getTalkIndexMsgTip(msg);
			eliteTopMsg.content = c_value;
			topListMsgManager.saveOrUpdate(eliteTopMsg);
		}

		/**
		 * Stops the heartbeat and closes the socket; is_re_conn is cleared so a later
		 * setLogout(false) or network change can connect again.
		 */
		public void stopAll(){
			
			stopHeartBeatTimer();

			if(connection != null && connection.isOpen()){
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				connection = null;
			}
			
			clientHandler = null;
			is_re_conn = false;
			System.gc();
		}
		
		
		//重连相关
		
		public void getSocketIpAndPort(){
			
			// The flag is set first so a second request posted while this one runs returns at
			// once; every path that doesn't go on to connect clears it again.
			if(!is_re_conn){
				is_re_conn = true;
				if(PushServiceShareData.getInstance().getIsLogout()){
				    is_re_conn = false;
	            }
				else if(connection != null && connection.isOpen()){
	                is_re_conn = false;
				}
				else{
					stopHeartBeatTimer();
					// Needs user id, display id and token all present; without them there is
					// nothing to log in with and no connect is attempted.
					if(!TextUtils.isEmpty(PushServiceShareData.getInstance().getCustId()) && !TextUtils.isEmpty(PushServiceShareData.getInstance().getDisplayId()) && !TextUtils.isEmpty(PushServiceShareData.getInstance().getToken()))
					{
						getSocketIpAndPortThread();
					}else{
						is_re_conn = false;
					}
				}
			}
		}

		/**
		 * Despite the name, runs on the handler thread: it stores the configured address and posts
		 * step 2, so ConnSocket reads ip and port after they are set.
		 */
		public void getSocketIpAndPortThread(){
			
			ip = ZLConfiguration.getIp();
			port = ZLConfiguration.getPort();
			Message msg = myHandler.obtainMessage();
			msg.what = 2;
			myHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Receives the socket callbacks; index ties each handler to the conn_index in force when its
	 * connection was opened.
	 */
	public class ClientHandler implements
	    IDataHandler,
		IConnectHandler,
		IDisconnectHandler,
		IConnectExceptionHandler,
	    IConnectionTimeoutHandler,
	    IIdleTimeoutHandler {
		
		private int index = 0;
		public ClientHandler(int _index){
			this.index = _index; 
		}
		
		public void setIndex(int _index){
			this.index = _index;
		}
		
		public boolean onConnect(INonBlockingConnection nbc)
		throws IOException, BufferUnderflowException,
			MaxReadSizeExceededException {
			
			mPushMM.connection = nbc; // the constructor may not have returned (and set the field) yet
			// Login is sent from the connect callback so it goes out only once the socket is
			// connected.
			mPushMM.login();
			return true;
		}

		public boolean onDisconnect(INonBlockingConnection nbc){
			
			// Only the current connection may trigger a reconnect, and not while an attempt is
			// already running.
			if(index == conn_index && !is_re_conn){
				mPushMM.reConnSocket();
			}
			
			return true;
		}
		
		/**
		 * Reads one unsigned byte or four bytes big-endian, e.g. {0,0,1,2} gives 258; a first byte
		 * of 0x80 or more gives a negative int.
		 */
		private int byte2int(byte[]bytes){
			int addr = 0;
			if(bytes.length == 1 ){
				addr = bytes[0] & 0xFF;
			}
			else{
			    addr = bytes[0] & 0xFF; 
			    addr = addr << 8 | (bytes[1] & 0xFF); 
			    addr = addr << 8 | (bytes[2] & 0xFF); 
			    addr = addr << 8 | (bytes[3] & 0xFF); 
			}
			return addr;
		}
		
		/**
		 * Drops bytes up to the next start marker after begin by shifting it to index 0. For
		 * example, with 50 bytes read and the next marker at 7, the buffer shifts by 7 and 43
		 * bytes remain; with no marker found, everything read is discarded.
		 */
		private void cutBadData(int begin){

			byte[] _start;
			int tmp = begin;
			for(int i = begin + 1; i < g_recv_len; i ++)
			{
				_start = Arrays.copyOfRange(g_recv_buffer,i,i+1);
				if(_start[0] == g_start){
					begin = i;
					break;
				}
			}
			
			if(tmp == begin)
			{
				begin = g_read_offset;
			}
			if(g_recv_len - begin > 0)
			{
				System.arraycopy(g_recv_buffer, begin, g_recv_buffer, 0, g_recv_len - begin);
			}
			// Clamped so the offset never goes negative when the marker found lies past the read
			// data.
			g_read_offset -= begin;
			if(g_read_offset < 0)
			{
				g_read_offset = 0;
			}
		}
		
		/**
		 * Appends incoming bytes to the reassembly buffer in chunks that fit the free space, then
		 * takes out every complete frame after each chunk.
		 */
		public boolean onData(INonBlockingConnection nbc) 
		{
			int available_read_len;
			int	available_len;
			int read_end;
			byte[]available_bytes;
			 
			try 
			{
				available_len = nbc.available();
				Log.e("PushService onData available_len:", "-->"+available_len);
				if (available_len != -1) 
				{
					{
						available_bytes = nbc.readBytesByLength(available_len);
						available_read_len = 0;
						while(available_read_len < available_len)
						{
							// Each chunk is the free space left, cut short at the end of the
							// input. For example, 30000 bytes into an empty 20480-byte buffer: the
							// first chunk is 20480; if 100 bytes of a partial frame remain after
							// parsing, the second chunk ends at 30000, so its length is 9520.
							read_end = (available_read_len + (g_recv_len-g_read_offset));
							if(((g_recv_len-g_read_offset + available_read_len) > available_len))
							{
								read_end = available_len;
							}
							int len = read_end - available_read_len;
							System.arraycopy(available_bytes, available_read_len, g_recv_buffer, g_read_offset, read_end - available_read_len);
							g_read_offset += len;
							available_read_len += len;
						
							
							int _offset;
							byte _start;
							byte _end;
							byte[]len_bytes;
							byte[]msg_bytes;
							int begin = 0;
							
							// Walks frames from the start of the buffer; any corrupt byte makes
							// cutBadData move the data and parsing restarts at 0.
							while(begin < g_read_offset)
							{
								_offset = 0;
								
								_start = g_recv_buffer[begin];
								_offset += 1;
								
								//数据错误
								if(_start != g_start)
								{
									cutBadData(begin);
									begin = 0;
									continue;
								}
								else
								{
									
									len_bytes = Arrays.copyOfRange(g_recv_buffer,begin+_offset,begin+_offset+4);
									_offset += 4;
									int data_len = byte2int(len_bytes);
									
									// A negative length or one larger than the buffer can ever
									// hold can't be waited for, so the frame is thrown away
									// instead of stopping the parse.
									if(data_len < 0 || data_len > g_recv_len - g_head_len){
										cutBadData(begin);
										begin = 0;
										continue;
									}
									
									int msg_total_len = g_head_len + data_len;
									// The frame is not fully received yet; parsing stops and its
									// bytes stay in the buffer for the next read.
									if(begin+ msg_total_len > g_read_offset){
										break;
									}
									// The end marker must be the last byte of the frame, e.g. a
									// 20-byte payload gives a 36-byte frame with its marker at
									// begin+35.
									_end = g_recv_buffer[begin + msg_total_len - 1];
									
									if(_end != g_end){
										cutBadData(begin);
										begin = 0;
										continue;
									}else{
										
										msg_bytes = Arrays.copyOfRange(g_recv_buffer, begin, begin+msg_total_len);

										mPushMM.acceptMsg(msg_bytes);
										begin += msg_total_len;
									}
								}
							}
							// Moves the unread tail to the front so the next chunk is appended
							// right after it.
							if(begin > 0)
							{
								System.arraycopy(g_recv_buffer, begin, g_recv_buffer, 0, g_read_offset - begin);
								g_read_offset -= begin;
							}
						}
					}
				}
			}catch(java.nio.BufferUnderflowException e){
				mPushMM.reConnSocket();
				e.printStackTrace();
			}catch(java.nio.channels.ClosedChannelException e){
				mPushMM.reConnSocket();
				e.printStackTrace();
			} catch (MaxReadSizeExceededException e) {
				mPushMM.reConnSocket();
				e.printStackTrace();
			} catch (IOException e) {
				mPushMM.reConnSocket();
				e.printStackTrace();
			}
			return true;
		}
		
		@Override
		public boolean onConnectException(INonBlockingConnection arg0,
				IOException arg1) throws IOException {
			try {
				mPushMM.reConnSocket();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each failure callback starts a reconnect and returns false.
			return false;
		}
		@Override
		public boolean onIdleTimeout(INonBlockingConnection arg0) {
			try {
				mPushMM.reConnSocket();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean onConnectionTimeout(INonBlockingConnection arg0) {
			try {
				mPushMM.reConnSocket();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	};
	/**
	 * The binder interface for app components; these methods run on binder threads, not the main
	 * thread.
	 */
	private IPushService.Stub mPushServiceImpl = new IPushService.Stub() {
		
		@Override
		public void regRecvMsgCallback(String cust_id,
				String display_id, String token, String auth) throws RemoteException {
			
			// Switching to a different user closes the old user's database before the new one is
			// opened below.
			if(PushServiceShareData.getInstance().getCustId() != null
				&& !PushServiceShareData.getInstance().getCustId().equals(cust_id)){
				//关闭旧用户的数据库
				ZongLiaoApplication.getInstance().closeDbHelper();
			}
		  	
			// The previous id is kept so setLogout can tell a new user from the same user signing
			// in again.
			PushServiceShareData.getInstance().setOldCustId(PushServiceShareData.getInstance().getCustId());
			PushServiceShareData.getInstance().setCustId(cust_id);
			PushServiceShareData.getInstance().setDisplayId(display_id);
			PushServiceShareData.getInstance().setToken(token);
			PushServiceShareData.getInstance().setLoginAuth(auth);
			ZongLiaoApplication.getInstance().getDbHelper();//初始化数据库
		
			// Messages left mid-send by the previous session are marked failed so they don't stay
			// shown as sending.
			mPushMM.updateAllMsgSendFail();
		}
		
		@Override
		public int sendMessage(QyxMsg eliteMsg) throws RemoteException {
			
			// Returns 1 when a network is present, even if the write fails; with no network it
			// returns 0 and broadcasts status 0 instead of queueing the message.
			int rs = 0;
			if(Utils.isNetworkConnected(ZongLiaoApplication.getAppContext()))
			{
				rs = 1;
				
				SendingMsg sendingMsg = new SendingMsg();
				sendingMsg.msg = eliteMsg;
				synchronized(mPushMM.sendingMsgList){
					int len = mPushMM.sendingMsgList.size();
					// Walks backwards so removing acknowledged entries doesn't shift the indexes
					// still to be visited.
					for(int i = len - 1;i >= 0; i--){
						if(mPushMM.sendingMsgList.get(i).is_sended){
							mPushMM.sendingMsgList.remove(i);
						}
					}
					mPushMM.sendingMsgList.add(sendingMsg);
				}
				// Sent outside the lock; if this fails, the entry stays pending and resendMsg
				// sends it again after the next login.
				mPushMM.sendMessages(eliteMsg);
			}
			else
			{
				rs = 0;
				Intent intent = new Intent("com.dalmerex.zongliao.talk.send.status.action");
				intent.putExtra("msg_time", eliteMsg.msg_time);
				intent.putExtra("msg_no", eliteMsg.msg_no);
				intent.putExtra("status_code", 0);
				sendBroadcast(intent);
			}
			return rs;
		}

		// Always returns false. Signing in reconnects when the user changed or no connection is
		// open; signing out closes everything.
		@Override
		public boolean setLogout(boolean is_logout) throws RemoteException {
			PushServiceShareData.getInstance().setIsLogout(is_logout);
			String cust_id = PushServiceShareData.getInstance().getCustId();
			String old_cust_id = PushServiceShareData.getInstance().getOldCustId();
			if(!is_logout)
			{
				// A new user forces a reconnect even over an open socket, since that socket was
				// logged in under the old account.
				if(!TextUtils.isEmpty(cust_id) && !cust_id.equals(old_cust_id)){
					PushServiceShareData.getInstance().setOldCustId(cust_id);
					mPushMM.reConnSocket();
				}
				else if(mPushMM.connection == null || !mPushMM.connection.isOpen()){
					mPushMM.reConnSocket();
				}
			}
			else
			{
				mPushMM.stopAll();
			}
			return false;
		}

		@Override
		public boolean delSendingMessage(String msg_no) throws RemoteException 
		{
			mPushMM.signSendingMsgOK(msg_no);
			return true;
		}
	};
	
	/**
	 * Reacts only when the network goes from down to up and the user isn't logged out; losing the
	 * network clears is_re_conn so the next attempt isn't blocked by one that can no longer
	 * finish.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				boolean old_is_have_network = is_have_network;
				is_have_network = Utils.isNetworkConnected(ZongLiaoApplication.getAppContext());
				if(is_have_network){
					if(!old_is_have_network && !PushServiceShareData.getInstance().getIsLogout()){
						mPushMM.reConnSocket();
					}
				}
				else{
					is_re_conn = false;
				}
			}
		}
	};
}
