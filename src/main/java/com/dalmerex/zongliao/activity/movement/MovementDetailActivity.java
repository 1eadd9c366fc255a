/*
 * Shows one activity's details and lets the user join it, open its chat, open more info, collect
 * it or share it. onCreate takes movement_id and an optional chat_id from the intent, binds views
 * and listeners, then fetches the details. The reply fills the views and also the fields that
 * later clicks read: movement, join_identity, name, chat_id, title, content and pic_url. Until
 * that reply arrives, movement stays null, so the collect and info clicks do nothing. getData and
 * applyJoinMovement show the loading view and post message 0 from both callbacks so that the
 * handler hides it.
 */
package com.dalmerex.zongliao.activity.movement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmetro.control.way.client.utils.DownloadImageTask;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.ShareActivity;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;
import com.dalmerex.zongliao.callback.IOnclicke;
import com.dalmerex.zongliao.callback.OnGetGroupTalk;
import com.dalmerex.zongliao.entities.Movement;
import com.dalmerex.zongliao.invokeitems.GetGroupMessageDetail;
import com.dalmerex.zongliao.invokeitems.collect.AddCollectInvokeItem;
import com.dalmerex.zongliao.invokeitems.movement.GetMovementDetailInvokItem;
import com.dalmerex.zongliao.views.MyPopupWindow;

public class MovementDetailActivity extends ShareActivity{
	
	private TextView movement_title_tv;
	
	private TextView movement_dis_tv;
	
	private TextView movement_registration_end_tv;
	
	private TextView movement_date_tv;
	
	private TextView movement_address_tv;
	
	private TextView movement_money_tv;
	
	private TextView movement_intor_tv;
	
	private Button join_btn;
	
	private Button sendmessge_btn;
	
	private MaskImageView movement_iv;
	
	/**
	 * Original-size picture URL passed on when sharing; null until the details load.
	 */
	private String pic_url;
	
	private View loading;
	
	/**
	 * Stays -1 until the details arrive; any other value from the server hides the join button and
	 * shows the message button.
	 */
	private int join_identity=-1;
	
	private String movement_id;
	
	private String title="";
	
	private String content="";
	
	/**
	 * Comes from the intent first, then is replaced by the movement's chat_id once the details
	 * load.
	 */
	private String chat_id="";
	
	private Movement movement=null;
	
	private MyPopupWindow myPopupWindow;
	
	/**
	 * Name from the detail reply, passed to the chat screen as stranger_name.
	 */
	private String name="";
	
	/**
	 * Set on the first load that has a large picture, so the share image download starts at most
	 * once per screen instance.
	 */
	private boolean is_download_share_file;

	/**
	 * Created while the activity is constructed, so messages are handled on that thread's looper
	 * and can touch views.
	 */
	protected Handler myHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	if (loading != null) {
					loading.setVisibility(View.GONE);
				}
                break;

            default:
                break;
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movement_detail_layout);
		ZongLiaoApplication.mApplication.addActivity(this);
		movement_id=getIntent().getStringExtra("movement_id");
		chat_id=getIntent().getStringExtra("chat_id");
		initView();
		initListener();
		backListener();
		// getData runs after initView and initListener because its callbacks write into the bound
		// views.
		getData(movement_id);
		// With a chat_id from the intent, the group is fetched now; otherwise getData fetches it
		// once the server supplies one.
		if (!TextUtils.isEmpty(chat_id)) {
			getGroupInfo();
		}
	}
	
	
	private void initView() {
		((TextView)findViewById(R.id.title_textview)).setText("活动内容");
		
		movement_title_tv = (TextView)findViewById(R.id.movement_title_tv);
		
		movement_dis_tv = (TextView)findViewById(R.id.movement_dis_tv);
		
		movement_registration_end_tv = (TextView)findViewById(R.id.movement_registration_end_tv);
		
		movement_date_tv = (TextView)findViewById(R.id.movement_date_tv);
		
		movement_address_tv = (TextView)findViewById(R.id.movement_address_tv);
		
		movement_money_tv = (TextView)findViewById(R.id.movement_money_tv);
		
		movement_intor_tv = (TextView)findViewById(R.id.movement_intor_tv);
		
		join_btn = (Button)findViewById(R.id.join_btn);
		
		sendmessge_btn = (Button)findViewById(R.id.sendmessge_btn);
		
		movement_iv = (MaskImageView)findViewById(R.id.movement_iv);
		
		loading=findViewById(R.id.loading);
		
		// -2 = wrap content
		myPopupWindow=new MyPopupWindow(this, -2, -2, 2);
	}
	
	private void initListener() {
		// The first listener collects and the second shares; collecting needs the loaded movement
		// because it reads the movement's fields.
		myPopupWindow.setListener(new IOnclicke() {
			
			@Override
			public void onClicke() {
				if (movement!=null) {
					collect();
				}
				
			}
		}, new IOnclicke() {
			
			@Override
			public void onClicke() {
				// title and content are still empty strings if the details have not loaded yet.
				setResources(title, content, "http://www.baidu.com", ZongLiaoApplication.config.getSharePicPath(), pic_url, movement_id);
				showBottomDialog();
			}
		});
		findViewById(R.id.title_right_iv_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myPopupWindow.show(v);
			}
		});
		findViewById(R.id.movement_info_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// details not loaded yet
				if (movement == null) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(MovementDetailActivity.this, MovementInfoActivity.class);
				intent.putExtra("movement_id", movement_id);
				intent.putExtra("join_identity", join_identity);
				intent.putExtra("chat_id", chat_id);
				// Shown as joined/total, for example join_number 3 and all_join 10 give "3/10".
				intent.putExtra("join_count", new StringBuilder().append(movement.join_number).append("/").append(movement.all_join).toString());
				intent.putExtra("belong_tribe_name", movement.beLongTribeName);
				startActivity(intent);
			}
		});
		
		join_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				applyJoinMovement();
			}
		});
		
		sendmessge_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MovementDetailActivity.this,MessageListActivity.class);
				// If a MessageListActivity is already in the task, the activities above it are
				// closed instead of stacking another copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle extras = new Bundle();
				extras.putString("chatType", "2");
				// StringBuilder turns chat_id into text, and a null value is appended as "null".
				extras.putString("chat_id", new StringBuilder().append(chat_id).toString());
				extras.putString("stranger_name", name);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
	}
	
	
	private void getData(String id) {
		// Shown here and hidden again through message 0 from either callback.
		loading.setVisibility(View.VISIBLE);
		GetMovementDetailInvokItem invoke = new GetMovementDetailInvokItem(id);
		
		HttpTextAsyncTask task = new HttpTextAsyncTask(invoke).SetRequestType(4);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(task, new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache, String cacheFilePath) {
				// The loading view is hidden first, so it also hides when the code below returns
				// early.
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
				GetMovementDetailInvokItem.GetMovementDetailInvokItemResult r =((GetMovementDetailInvokItem)invokeItem).getOutput();
				
				if (r!=null) {
					if (r.code==2000) {
						// A missing movement leaves every field and view as it was.
						if (r.movement==null) {
							return;
						}
						
						if (r.join_identity!=-1) {
							sendmessge_btn.setVisibility(View.VISIBLE);
							
							join_btn.setVisibility(View.GONE);
						}
						
						movement=r.movement;
						join_identity=r.join_identity;
						name=r.name;
						// Records whether the screen opened without a chat_id, so group info is
						// fetched here only when onCreate did not already fetch it.
						boolean is_null_chat_id=false;
						if (TextUtils.isEmpty(chat_id)) {
							is_null_chat_id=true;
						}
						
						chat_id=r.movement.chat_id;
						
						if (is_null_chat_id&&!TextUtils.isEmpty(chat_id)) {
							getGroupInfo();
						}
						
						pic_url=r.movement.pic_url_o;
						
						// pic_url_b is downloaded for sharing and shown in the image view, while
						// pic_url_o is what sharing and collecting pass on.
						if (!is_download_share_file&&!TextUtils.isEmpty(r.movement.pic_url_b)) {
							is_download_share_file=true;
							new DownloadImageTask(getBaseContext()).execute(r.movement.pic_url_b);
						}
						
						title=r.movement.title;
						
						content=r.movement.content;
						
						movement_iv.SetUrl(r.movement.pic_url_b);
						movement_title_tv.setText(r.movement.title);
						movement_registration_end_tv.setText(r.movement.registration_end);
						// Start and end are joined with a slash.
						movement_date_tv.setText(new StringBuilder().append(r.movement.activity_start).append("/").append(r.movement.activity_end));
						movement_address_tv.setText(r.movement.activity_address);
						movement_money_tv.setText(r.movement.activity_money);
						movement_intor_tv.setText(r.movement.content);
						// Same metres-to-kilometres reading as the list adapter: "250" becomes
						// "0.25km". The text is left unchanged when the distance is empty.
						if (!TextUtils.isEmpty(r.movement.distance)) {
							long distance = Long.valueOf(r.movement.distance);
							double dis = distance/1000.0;
							movement_dis_tv.setText(new StringBuilder().append(dis).append("km").toString());
						}
					}
				}
				
			}
			@Override
			public void OnProgress(long totalBytes, long downloadedBytes) {
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}
		});
	}
	
	private void applyJoinMovement() {
		loading.setVisibility(View.VISIBLE);
		ApplyJoinMovementInvokItem invoke = new ApplyJoinMovementInvokItem(movement_id);
		
		HttpTextAsyncTask task = new HttpTextAsyncTask(invoke).SetRequestType(0);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(task, new OnHttpRequestTextListener() {
			
			// Suppresses the NewApi lint check on the setBackground call below.
			@SuppressLint("NewApi")
			@Override
			public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache, String cacheFilePath) {
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
				ApplyJoinMovementInvokItem.ApplyJoinMovementInvokItemResult r =((ApplyJoinMovementInvokItem)invokeItem).getOutput();
				
				if (r!=null) {
					if (r.code==2000) {
						ZongLiaoApplication.showToast("申请成功");
						// Disabling and greying the button stops repeat applications from this
						// screen; any other code leaves the button enabled.
						join_btn.setEnabled(false);
						join_btn.setBackground(getResources().getDrawable(R.drawable.button_selecter_bg_gray));
					}
				}
				
			}
			@Override
			public void OnProgress(long totalBytes, long downloadedBytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * The header's back area finishes this screen.
	 */
	protected void backListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MovementDetailActivity.this.finish();
				
			}
		});
	}
	private void getGroupInfo() {
		// Passes the user id, chat_id and "setting"; both callbacks are empty, so this screen uses
		// nothing from the group result.
		ZongLiaoApplication.mApplication.getNewGroup(ZongLiaoApplication.getCustId(), chat_id, "setting",new OnGetGroupTalk() {
			@Override
			public void onSucceeful(String resultCode, GetGroupMessageDetail.GetGroupMessageDetailResult r) {
			}
			@Override
			public void onFailed(String resultCode, String result) {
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
		// Pairs with addActivity in onCreate.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
	
	/**
	 * Reached only after the popup listener has checked that movement is loaded. The toast prefers
	 * the server's dialog text and falls back to the collect_success or collect_failed string. A
	 * null result shows nothing, and a request failure shows collect_failed.
	 */
	private void collect(){
		AddCollectInvokeItem collectInvokeItem = new AddCollectInvokeItem(movement.activity_id, 1, movement.title, movement.content,
				movement.pic_url_o, "", 1, String.valueOf(ZongLiaoApplication.getCustId()), ZongLiaoApplication.getUserName());
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(collectInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache, String cacheFilePath) {
				AddCollectInvokeItem.AddCollectInvokeItemResult r = ((AddCollectInvokeItem)invokeItem).getOutput();
				if(r!=null){
					if (r.code == 2000) {
						if (r.message!=null) {
							ZongLiaoApplication.showToast(r.message.dialog);
						} else {
							ZongLiaoApplication.showToast(R.string.collect_success);
						}
						return;
					}else {
						if (r.message!=null) {
							ZongLiaoApplication.showToast(r.message.dialog);
						} else {
							ZongLiaoApplication.showToast(R.string.collect_failed);
						}
					}
				}
			}
			
			@Override
			public void OnProgress(long totalBytes, long downloadedBytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				ZongLiaoApplication.showToast(R.string.collect_failed);
			}
		});
	}

}
