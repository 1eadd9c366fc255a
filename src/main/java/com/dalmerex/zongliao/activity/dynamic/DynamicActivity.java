/*
 * Shows a paged feed of friends' posts with pictures, likes and replies, and lets the user post,
 * like, reply, delete, forward and change the feed's header background. Network calls go through
 * HttpRequestAsyncTaskQueue, and most callbacks post a numbered message to the handler field,
 * whose switch then updates the adapter and the views. Row actions record their target in shared
 * fields such as doDynamicPos, dynamic, replyLayout and praiseLin before the popup or the reply
 * box is shown. The later send, like or delete reads those fields, so the target must be chosen
 * first. The page field holds the next page to fetch, and both a refresh and a newly sent post
 * reset it to 1.
 */
package com.dalmerex.zongliao.activity.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmetro.control.callback.OnBottomDialogListener;
import com.evmetro.control.choosemorepic.PhotoItem;
import com.evmetro.control.protocol.QyxMsg;
import com.evmetro.control.utilities.DensityUtils;
import com.evmetro.control.utilities.FileUtils;
import com.evmetro.control.utilities.TimeUtility;
import com.evmetro.control.utilities.Utils;
import com.aswife.adapter.ASWifeAdapter;
import com.aswife.common.ImageUtil;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.CameraActivity;
import com.dalmerex.zongliao.activity.talk.PickTalkActivity;
import com.dalmerex.zongliao.adapter.emoji.EmojiAdapter;
import com.dalmerex.zongliao.callback.IUploadFileListener;
import com.dalmerex.zongliao.choosemorepic.PhotoActivity;
import com.dalmerex.zongliao.entities.FileMessage;
import com.dalmerex.zongliao.entities.HttpInvokeResult;
import com.dalmerex.zongliao.entities.Imgs;
import com.dalmerex.zongliao.entities.Praise;
import com.dalmerex.zongliao.entities.Reply;
import com.dalmerex.zongliao.entities.Size;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.invokeitems.GetDynamicsInvokeItem;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.utilities.emoji.Emoji;
import com.dalmerex.zongliao.utilities.emoji.OnEmojiSelected;
import com.dalmerex.zongliao.views.PictureShowActivity;
import com.dalmerex.zongliao.widget.BottomDialog;
import com.dalmerex.zongliao.widget.MyDialog;
import com.dalmerex.zongliao.widget.XListView;
import com.selrelio.client.utils.ExpressionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the list's pull-to-refresh callbacks (onRefresh, onLoadMore) and one click handler,
 * switched on view id, that is shared by the header, the title bar and the send button.
 */
public class DynamicActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	
	private XListView pullToRefreshListView;
	private DynamicListAdapter adapter;
	/**
	 * Feed entries handed to the adapter. getDynamic replaces this reference with each fetched
	 * page, so after paging it holds only the latest page while the adapter keeps the merged list.
	 */
	private ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
	
	/**
	 * Entity and picture index taken from handler messages 7, 8 and 9 for the picture viewer and
	 * the collect/forward dialog.
	 */
	private DynamicEntity handle_dy;
	private int handle_position;
	
	private EditText editText;
	
	private TextView nick_tv;
	private MaskImageView photo_iv;
	private MaskImageView bg_dynamic_iv;
	private LinearLayout linearLayout1;
	
	/**
	 * Next page number to request. It starts at 1 and handler message 5 increases it after each
	 * non-empty page.
	 */
	private int page = 1;
	
	private EmojiAdapter emojiAdapter;
	private ViewPager emojiPager;
	private LinearLayout indexGroup;
	private LinearLayout emojis;
	private View dynamic_pop_reply;
	/**
	 * True while the emoji panel is shown in place of the soft keyboard; the switch button toggles
	 * it.
	 */
	private boolean select_emojis = false;
	
	protected FileUtils fileUtils = new FileUtils("ZongLiaoIM");
	/**
	 * Index of the feed entry that the current reply, like or delete targets. The popup, the
	 * delete dialog and reply links set it before a request starts, and the result handling reads
	 * it when the response arrives.
	 */
	private int doDynamicPos = 0;
	/**
	 * Index, within the entry's reply list, of the reply chosen for deletion.
	 */
	private int doReplyPos = 0;
	
	private ImageView pic_switch_btn = null;
	private View loading;
	/**
	 * JPEG bytes of the chosen background picture. onActivityResult fills them and alterAlbumBg
	 * uploads them.
	 */
	private byte[] bytes;
	/**
	 * Set after the first successful feed response so that later failures stay silent.
	 */
	private boolean request_successed = false;
	
	/**
	 * Like/comment popup, created on first use by initPopReplyWin and reused for every row.
	 */
	private PopupWindow popReply;
	/**
	 * Views and entity of the row whose comment button was pressed last. praiseDynamic and handler
	 * message 4 update these views directly instead of rebinding the whole list.
	 */
	private LinearLayout praiseLin;
	private TextView praiseTv;
	private LinearLayout replyLayout;
	private DynamicEntity dynamic;
	private Holder doHolder;
	/**
	 * Character limit enforced by the text watcher; the send button checks the same value of 140.
	 */
	private int max_length = 140;
	private int selectionStart;
	private int selectionEnd;
	/**
	 * Latest text seen by onTextChanged, measured later in afterTextChanged.
	 */
	private CharSequence temp;
	/**
	 * Id of the reply author being answered, kept as a string and parsed when sending; "0" means
	 * there is no target.
	 */
	private String source_cust_id;
	/**
	 * True when the reply box answers a specific reply rather than the post itself.
	 */
	private boolean is_restore;
	
	/**
	 * Request codes for startActivityForResult: album pick, camera shot and the compose screen.
	 */
	private static final int PIC=0;
	private static final int PAIS=1;
	private static final int SEND_DYNAMIC=2;
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	/**
	 * Target size list handed to the camera screen.
	 */
	private ArrayList<Size> size = new ArrayList<Size>();
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_dynamic);
		ZongLiaoApplication.mApplication.addActivity(this);
		// The loading view stays visible until handler message 6 hides it after the first feed
		// response.
		loading = findViewById(R.id.dynamic_loading);
		loading.setVisibility(View.VISIBLE);
		// initListener uses views that initView finds, so this order must hold. getDynamic runs
		// last so the adapter already exists when page 1 arrives.
		initView();
		initListener();
		initData();
		getDynamic();
	}
	

	public Object initView() {
		this.findViewById(R.id.title_right_layout).setOnClickListener(this);
		this.findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView) this.findViewById(R.id.title_textview))
				.setText(R.string.friend_circle);
		
		((TextView) this.findViewById(R.id.title_right_tv))
		.setText(R.string.send);
		
		pullToRefreshListView = (XListView) this.findViewById(R.id.listview_dynamic);
		
		View view = LayoutInflater.from(this).inflate(R.layout.activity_friend_dynamic_head, null);
		pullToRefreshListView.addHeaderView(view);
		
		nick_tv = (TextView) view.findViewById(R.id.nick_tv);
		photo_iv = (MaskImageView) view.findViewById(R.id.dynamic_photo_btn);
		bg_dynamic_iv = (MaskImageView) view.findViewById(R.id.bg_dynamic_iv);
		linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
		
		nick_tv.setText(ZongLiaoApplication.config.getUserName());
		photo_iv.SetUrl(ZongLiaoApplication.config.getUserAvatar(), true);
		
		// A stored background URL is shown at once and hides linearLayout1; when none is stored,
		// getAlbumBg asks the server.
		if(!"".equals(ZongLiaoApplication.config.getDynamicBg())){
			linearLayout1.setVisibility(View.GONE);
			bg_dynamic_iv.SetUrl(ZongLiaoApplication.config.getDynamicBg());
		}else{
			getAlbumBg();
		}
		
		initData();
		// Wires the reply box at the bottom of the screen, including the emoji panel and the
		// length watcher.
		initPopView();
		return this;
	}
	
	public Object initListener() {
		// Enables the load-more footer; onRefresh and onLoadMore below receive the list's
		// gestures.
		pullToRefreshListView.setPullLoadEnable(true);
		pullToRefreshListView.setXListViewListener(this);
		
		this.findViewById(R.id.back_layout).setOnClickListener(this);
		photo_iv.setOnClickListener(this);
		bg_dynamic_iv.setOnClickListener(this);
		
		// When a row leaves the screen, its reply views are dropped if its holder position is
		// outside the visible range. getView rebuilds them when the row is bound again.
		pullToRefreshListView
				.setRecyclerListener(new AbsListView.RecyclerListener() {
					@Override
					public void onMovedToScrapHeap(View view) {
						if (view.getTag() instanceof Holder) {
							Holder holder = (Holder) view.getTag();
							if(holder!=null && (holder.position<pullToRefreshListView.getFirstVisiblePosition() || holder.position>pullToRefreshListView.getLastVisiblePosition())){
								holder.mReplyLLayout.removeAllViews();
					        }	
						}
					}
				});
		
		// Any touch on the list closes the keyboard and the reply box. Returning false lets the
		// list still scroll.
		pullToRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				dynamic_pop_reply.setVisibility(View.GONE);
				return false;
			}
		});
		
		return this;
	}
	
	/**
	 * Wraps the dynamics list in a new adapter, so the rows reflect whatever list this field holds
	 * at call time.
	 */
	public void initData(){
		adapter = new DynamicListAdapter(DynamicActivity.this, dynamics);
		pullToRefreshListView.setAdapter(adapter);
	}
	
	/**
	 * Sends a delete for the entry's info_id, parsed as an int. On code 2000 it posts message 1,
	 * whose handler removes the row at doDynamicPos, so callers set doDynamicPos before calling.
	 * Other results show the server's dialog text.
	 */
	public void delDynamic(int dynamicPosition) {
		DelDynamicsInvokeItem item = new DelDynamicsInvokeItem(Integer.parseInt(adapter.getItem(dynamicPosition).info_id));

		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem task, boolean result_from_cache, String text) {
				
				HttpInvokeResult result = ((DelDynamicsInvokeItem) task).getOutput();
				
				if (result != null && result.code == 2000) {
					handler.sendEmptyMessage(1);
				}else if(result != null){
					ZongLiaoApplication.showToast(result.dialog);
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnFail(boolean result_from_cache, String reason_hint) {
				ZongLiaoApplication.showToast(R.string.del_failed);
			}
		});
	}
	
	private void initPopView() {
		dynamic_pop_reply = this.findViewById(R.id.dynamic_pop_reply);
		pic_switch_btn = (ImageView) this.findViewById(R.id.pic_switch_btn);
		editText = (EditText) this.findViewById(R.id.editText);
		Button send_btn = (Button) this.findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		
		emojiPager = (ViewPager) this.findViewById(R.id.emoji_list);
		indexGroup = (LinearLayout) this.findViewById(R.id.points_view);
		emojis = (LinearLayout) this.findViewById(R.id.emojis);
		
		// Inserts the chosen emoji as "[text] " at the caret. For text "ab", caret 1 and emoji
		// text "x", the box becomes "a[x] b" with the caret at 1 + 4 = 5, just after the space.
		emojiAdapter = new EmojiAdapter(getBaseContext(),
				new OnEmojiSelected() {
					@Override
					public void onEmojiSelected(Emoji emoji) {
						if (!TextUtils.isEmpty(emoji.text)) {
							int index = editText.getSelectionStart();
							String text = editText.getText().toString();
							String startString = text.substring(0, index);
							String endString = text.substring(index,
									text.length());
							String emojiText = "[" + emoji.text + "] ";
							editText.setText(startString + emojiText
									+ endString);
							editText.setSelection(index + emojiText.length());
						}
					}

					@Override
					public void onEmojiDeleted(Emoji emoji) {
						// The panel's delete key removes either a whole tag or one character;
						// DeleteEmoji decides which.
						DeleteEmoji(emoji.text);
					}
				});
		emojiPager.setAdapter(emojiAdapter);

		// Redraws the page dots whenever the emoji page changes.
		emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				showIndexMark(index);
			}
		});

		// Toggles between the emoji panel and the keyboard. Opening the panel hides the keyboard
		// first and shows the panel 300 ms later, so the two are not shown together. Closing the
		// panel shows the keyboard at once.
		pic_switch_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!select_emojis) {
					pic_switch_btn
							.setImageResource(R.drawable.talk_detail_keyboard_btn);
					hideSoftKeyboard();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							select_emojis = true;
							emojis.setVisibility(View.VISIBLE);
							showIndexMark(emojiPager.getCurrentItem());
						}
					}, 300);
				} else {
					pic_switch_btn
							.setImageResource(R.drawable.action_emoji_selector);
					select_emojis = false;
					emojis.setVisibility(View.GONE);
					showSoftKeyboard();
				}
			}
		});
		
		// Tapping the box while the panel is open switches back to the keyboard. Returning false
		// keeps normal cursor handling.
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (select_emojis) {
					pic_switch_btn.performClick();
				}
				return false;
			}
		});
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Past max_length, it shows a toast and removes the range from one before the caret to
			// the selection end, which is the character just typed when nothing is selected. It
			// then sets the text back and tries to restore the caret; any exception from these
			// steps is ignored.
			@Override
			public void afterTextChanged(Editable s) {
				
				selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
				
				if (temp.length() > max_length) {
					ZongLiaoApplication.showToast(getResources().getString(R.string.set_text_max_length)+max_length);
					try{
						s.delete(selectionStart-1, selectionEnd);
						int tempSelection = selectionStart;
						editText.setText(s);
						editText.setSelection(tempSelection);
					}catch(Exception e){
						
					}
				}
				
			}
		});
		
	}
	
	/**
	 * Opens the reply box for the entry at doDynamicPos and scrolls that entry into view, offset
	 * by the header count. select_emojis is forced to true first so the following performClick
	 * takes the closing branch, which hides the emoji panel and brings up the keyboard.
	 */
	public void showPop(){
		select_emojis = true;
		dynamic_pop_reply.setVisibility(View.VISIBLE);
		editText.requestFocus();
		pullToRefreshListView.setSelection(pullToRefreshListView.getHeaderViewsCount()+doDynamicPos);
        if(pic_switch_btn!=null){
        	pic_switch_btn.performClick();
        }
	}

	/**
	 * Rebuilds one dot per emoji page, drawing the dot at index differently from the rest. Every
	 * dot is recreated on each call rather than the previous one being updated.
	 */
	private void showIndexMark(int index) {
		int max = emojiAdapter.getCount();
		indexGroup.removeAllViews();
		for(int i = 0; i<max; i++){
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			if(index==i){
				image.setImageResource(R.drawable.point);
			}else{
				image.setImageResource(R.drawable.point_selected);
			}
			image.setLayoutParams(lp);
			indexGroup.addView(image);
		}
	}
	
	/**
	 * Does nothing until initPopView has set editText.
	 */
	private void hideSoftKeyboard() {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}
	
	/**
	 * Forces the keyboard up for the reply box; used when leaving the emoji panel.
	 */
	private void showSoftKeyboard() {
		InputMethodManager m = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Likes the entry held in the dynamic field. On code 2000 the current user is added locally,
	 * either to a new list or at the front of the existing one. Only the like row captured in
	 * praiseLin and praiseTv is redrawn, not the whole list.
	 */
	public void praiseDynamic() {
		PraiseDynamicsInvokeItem item = new PraiseDynamicsInvokeItem(Integer.parseInt(dynamic.info_id));

		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem task, boolean result_from_cache, String text) {
				
				HttpInvokeResult result = ((PraiseDynamicsInvokeItem) task).getOutput();
				
				if (result != null && result.code == 2000) {
					Praise p = new Praise();
					p.cust_id = ZongLiaoApplication.getCustId();
					p.cust_name = ZongLiaoApplication.config.getUserName();
					p.display_id = ZongLiaoApplication.getDisplayId_2();
					p.avatar = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, ZongLiaoApplication
							.getCustId()+"", ImageType.IAMGE_SMALL, "");
					if(dynamic.like_list==null){
						dynamic.like_list = new ArrayList<Praise>();
						dynamic.like_list.add(p);
					}else{
						dynamic.like_list.add(0, p);
					}
					setPraiseView(dynamic, praiseLin,praiseTv);
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnFail(boolean result_from_cache, String reason_hint) {
				ZongLiaoApplication.showToast(R.string.zan_failed);
			}
		});
	}
	
	/**
	 * Posts a reply to the entry held in the dynamic field. A source_cust_id of 0 replies to the
	 * post; any other value replies to that user's reply. On code 2000 the box is cleared, and a
	 * Reply built from the server ids and the local name and text is sent as message 4, which
	 * appends it and redraws replyLayout.
	 */
	public void replyDynamic(final String content,int source_cust_id) {
		ReplyDynamicsInvokeItem item = new ReplyDynamicsInvokeItem(source_cust_id,Integer.parseInt(dynamic.info_id),content);

		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem task, boolean result_from_cache, String text) {
				
				// Skips all view work once the activity is finishing; message 6 first hides the
				// loading view on both success and failure.
				if (!isFinishing()) {
					Message msg = handler.obtainMessage();
					msg.what = 6;
					handler.sendMessage(msg);
					ReplyDynamicsInvokeItem.ReplyDynamicsResult result = ((ReplyDynamicsInvokeItem) task).getOutput();
					
					if (result != null && result.code == 2000) {
						
						editText.setText("");
						hideSoftKeyboard();
						
						Reply r = new Reply();
						r.reply_id = result.reply_id;
						r.cust_name = ZongLiaoApplication.config.getUserName();
						r.reply_content = content;
						r.source_cust_id = result.source_cust_id;
						r.source_cust_name = result.source_cust_name;
						r.cust_id = result.cust_id;
						Message message = handler.obtainMessage();
						message.what = 4;
						message.obj = r;
						handler.sendMessage(message);
					}
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnFail(boolean result_from_cache, String reason_hint) {
				
				if (!isFinishing()) {
					Message msg = handler.obtainMessage();
					msg.what = 6;
					handler.sendMessage(msg);
					// Failure toasts are shown only for network results, not for cached ones.
					if(!result_from_cache){
						ZongLiaoApplication.showToast(R.string.reply_failed);
					}
				}
			}
		});
	}
	
	/**
	 * Joins liker names with commas and no trailing comma, then passes the result through
	 * Utils.ToDBC. For names " Ann" and "Bo" the text is "Ann,Bo". An empty or null list hides the
	 * row.
	 */
	private void setPraiseView(DynamicEntity dy,LinearLayout praise_ll,TextView praise_tv) {
		if (dy.like_list != null && dy.like_list.size() > 0) {
			praise_ll.setVisibility(View.VISIBLE);
			String s = "";
			for (int i = 0; i < dy.like_list.size(); i++) {
				if (i == dy.like_list.size() - 1) {
					s += dy.like_list.get(i).cust_name.trim();
				} else {
					s += dy.like_list.get(i).cust_name.trim() + ",";
				}
			}
			s = Utils.ToDBC(s);
			praise_tv.setText(s);
		} else {
			praise_ll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Deletes the reply with id rid. On code 2000 the reply at replyPosition is removed from the
	 * entry at dynamicPosition and the whole list is rebound. The indexes are the ones captured
	 * when the dialog opened.
	 */
	public void delMyReply(String rid,final int dynamicPosition,final int replyPosition) {
		DelReplyInvokeItem item = new DelReplyInvokeItem(Long.parseLong(rid));

		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem task, boolean result_from_cache, String text) {
				if (!isFinishing()) {
				HttpInvokeResult result = ((DelReplyInvokeItem) task).getOutput();
				
				if (result != null && result.code == 2000) {
					ZongLiaoApplication.showToast(getResources().getString(R.string.delete_success));
					ArrayList<Reply> reply_list = adapter.getItem(dynamicPosition).reply_list;
					reply_list.remove(replyPosition);
					adapter.notifyDataSetChanged();
				}else if(result != null){
					ZongLiaoApplication.showToast(result.dialog);
				}

				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnFail(boolean result_from_cache, String reason_hint) {
				if (!isFinishing()) {
					if(!result_from_cache){
						ZongLiaoApplication.showToast(R.string.del_failed);
					}
				}
			}
		});
	}
	
	
	/**
	 * Uploads bytes as the new background. On code 2000 the returned URL, carried in extension, is
	 * stored in config and shown. The server's dialog text is toasted when present, otherwise a
	 * no-network message is shown.
	 */
	public void alterAlbumBg() {

		new UploadDynamicBg(bytes, new IUploadFileListener() {
			@Override
			public void OnUploadFile(FileMessage fileMessage) {

				if (fileMessage != null) {
					if (fileMessage.code == 2000) {

						ZongLiaoApplication.config
								.storeDynamicBg(fileMessage.extension);
						bg_dynamic_iv.SetUrl(fileMessage.extension);
					}
					if (fileMessage.dialog != null) {
						ZongLiaoApplication.showToast(fileMessage.dialog);
					} else {
						ZongLiaoApplication.showToast(R.string.no_network);
					}
				}
			}
		});
		
		// linearLayout1 is hidden whatever the upload result is.
		linearLayout1.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches the stored background URL. A non-empty URL is cached in config, shown, and hides
	 * linearLayout1. An empty URL, any other code and a failure all fall back to the default
	 * drawable.
	 */
	public void getAlbumBg() {
		GetDynamicBgInvokeItem item = new GetDynamicBgInvokeItem();

		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem task, boolean result_from_cache,
							String text) {
						
						GetDynamicBgInvokeItem.GetDynamicBgResult result = ((GetDynamicBgInvokeItem) task)
								.getOutput();

						if (result != null && result.code == 2000) {
							
							if(!"".equals(result.imageurl) && result.imageurl!=null){
								ZongLiaoApplication.config
										.storeDynamicBg(result.imageurl);
								bg_dynamic_iv.SetUrl(result.imageurl);
								linearLayout1.setVisibility(View.GONE);
							}else{
								bg_dynamic_iv.setBackgroundResource(R.drawable.bg_dynamic_def);
							}

						} else {
							bg_dynamic_iv.setBackgroundResource(R.drawable.bg_dynamic_def);
						}

					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {

					}

					@Override
					public void OnFail(boolean result_from_cache, String reason_hint) {
						bg_dynamic_iv.setBackgroundResource(R.drawable.bg_dynamic_def);
					}
				});
	}
	
	/**
	 * Requests the page held in page. Any response stops the spinners and hides the loading view
	 * through message 6. A non-empty page with code 2000 replaces the dynamics field and goes to
	 * message 5, which resets the list on page 1 and appends otherwise. An empty page leaves page
	 * unchanged, so the next load-more asks for the same page again.
	 */
	public void getDynamic() {
		GetDynamicsInvokeItem item = new GetDynamicsInvokeItem(page);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener() {

			@Override
			public void OnSuccess(HttpInvokeItem task, boolean result_from_cache, String text) {
				if (!isFinishing()) {
					onLoad();
					request_successed = true;
					Message msg = handler.obtainMessage();
					msg.what = 6;
					handler.sendMessage(msg);

					GetDynamicsInvokeItem.GetDynamicsResult result = ((GetDynamicsInvokeItem) task)
							.getOutput();

					if (result != null && result.code == 2000) {
						if (result.dynamics != null && result.dynamics.size() > 0) {
							dynamics  = result.dynamics;
							Message message = handler.obtainMessage();
							message.what = 5;
							message.obj = dynamics;
							handler.sendMessage(message);
						}
					}
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnFail(boolean result_from_cache, String reason_hint) {
				// The spinners are stopped even when the activity is finishing. The toast appears
				// only when the failure is not from cache and no response has succeeded yet.
				onLoad();
				if (!isFinishing() && !result_from_cache) {
					
					Message msg = handler.obtainMessage();
					msg.what = 6;
					handler.sendMessage(msg);
					
					if(!request_successed){
						ZongLiaoApplication.showToast("获取数据失败");
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bg_dynamic_iv:
			showBgDialog();
			break;
		// Sends a non-blank reply of at most 140 characters. In reply-to mode the target id is
		// parsed from source_cust_id and the mode is cleared, so the next send goes to the post
		// unless a reply link is tapped again.
		case R.id.send_btn:
			String reply = editText.getText().toString();
			if(!TextUtils.isEmpty(reply.trim())){
				
				if(reply.length()<=140){
					hideSoftKeyboard();
					dynamic_pop_reply.setVisibility(View.GONE);
					if(is_restore){
						replyDynamic(reply,Integer.valueOf(source_cust_id));
						is_restore = false;
						source_cust_id = "0";
						editText.setHint("");
					}else{
						replyDynamic(reply,0);
					}
				}else{
					ZongLiaoApplication.showToast(R.string.more_text_max);
				}
			}else{
				ZongLiaoApplication.showToast(R.string.reply_empty);
			}
			break;
		case R.id.back_layout:
			// The keyboard is told to close first, and finish runs 300 ms later.
			hideSoftKeyboard();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, 300);
			break;
		case R.id.title_right_layout:
			// Opens the compose screen; a RESULT_OK return reloads the first page in
			// onActivityResult.
			Intent intent = new Intent();
			intent.setClass(this, SendDynamicActivity.class);
			startActivityForResult(intent, SEND_DYNAMIC);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The first action opens CameraActivity with a single 720x720 Size in the "size" extra and
	 * request code PAIS. The second opens PhotoActivity, limited to one picture, with code PIC.
	 * Both results arrive in onActivityResult.
	 */
	public void showBgDialog() {
		BottomDialog.showBottomDialog(
				this,
				"拍照", "从手机相册选择",
				"取消",
				-1,
				new OnBottomDialogListener() {

					@Override
					public void onClicked() {

						// size is cleared first so that repeated camera picks send one entry
						// rather than a growing list.
						size.clear();
						Intent getImageByCamera = new Intent(
								DynamicActivity.this,
								CameraActivity.class);
						size.add(new Size(720,720, ""));
						Bundle bundle = new Bundle();
						bundle.putSerializable("size", size);
						getImageByCamera.putExtras(bundle);
						startActivityForResult(getImageByCamera, PAIS);
					}
				},
				new OnBottomDialogListener() {

					@Override
					public void onClicked() {

						Intent getImage = new Intent(DynamicActivity.this,
								PhotoActivity.class);
						getImage.putExtra("max_select_count", 1);
						DynamicActivity.this.startActivityForResult(getImage,
								PIC);
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so cancelled picks and a cancelled compose screen change
		// nothing.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			// Each selected album photo is compressed through ImageUtil.CompressImage, written as
			// a JPEG at quality 80 into the album folder under the MD5 of its path, and its bytes
			// are queued as message 3. With max_select_count 1 this runs once. Any exception is
			// only printed.
			case PIC:
				try {
					select_gl_arr.clear();
					select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
					
					if(select_gl_arr.size()>0){
						for (int i = 0; i < select_gl_arr.size(); i++) {
							String path = select_gl_arr.get(i).getPath();
							File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(path)+".jpg");
							Bitmap compressBitmap = ImageUtil.CompressImage(path, 90,720,720);
							FileOutputStream fos = new FileOutputStream(compressFile);
							compressBitmap.compress(Bitmap.CompressFormat.JPEG,80,fos);
							fos.close();
							bytes = fileUtils.getBytesFromFile(compressFile);
							handler.sendEmptyMessage(3);
						}
					}
		
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PAIS:
				try {
					// The camera screen returns the saved file's path, and that file's bytes are
					// uploaded unchanged.
					picPath = data.getStringExtra("big_pic_filename");
					bytes =  fileUtils.getBytesFromFile(new File(picPath));
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// A new post was sent, so the feed restarts from page 1.
			case SEND_DYNAMIC:
				page = 1;
				getDynamic();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Created with the activity on the main thread, so network callbacks that send it messages
	 * have their view work done on the main looper. Codes: 1 deleted post, 3 upload background, 4
	 * reply added, 5 page loaded, 6 hide loading, 7 open the picture viewer, 8 and 9 open the
	 * collect/forward dialog for text or for a picture.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				ZongLiaoApplication.showToast(getResources().getString(R.string.delete_success));
				adapter.delData(doDynamicPos);
				break;
				
			case 3:
				alterAlbumBg();
				break;
			case 4:
				ZongLiaoApplication.showToast(R.string.reply_success);
				// Rebuilds replyLayout from the entry's list plus the new reply, touching only
				// that row.
				replyLayout.removeAllViews();
				ArrayList<Reply> add_reply_list = adapter.getItem(doDynamicPos).reply_list;
				if(add_reply_list==null){
					add_reply_list = new ArrayList<Reply>();
				}
				Reply r = (Reply) msg.obj;
				add_reply_list.add(r);
				replyLayout.setVisibility(View.VISIBLE);
				for(int i=0;i<add_reply_list.size();i++){
					View replyText = getReplyTextView(add_reply_list.get(i),doDynamicPos,i,replyLayout);
					replyLayout.addView(replyText);
				}
				break;
			case 5:
				// Page 1 replaces the adapter data and scrolls to the top; later pages are
				// appended. Either way page advances, so after the first load page is 2 and
				// onLoadMore asks for page 2.
				if (page == 1) {
					if (adapter != null) {
						adapter.setData(dynamics);
					} else {
						initData();
					}
					pullToRefreshListView.setSelection(0);
					page++;
					pullToRefreshListView.showFooterView();
				} else {
					adapter.addData(dynamics);
					page++;
				}
				break;
			case 6:
				if(loading!=null){
					loading.setVisibility(View.GONE);
				}
				break;
			case 7:
				// arg2 is the tapped index. The viewer gets all big and small URLs plus the tapped
				// big URL as its starting picture.
				ArrayList<Imgs> imgs = (ArrayList<Imgs>) msg.obj;
				handle_position = msg.arg2;
				ArrayList<String> allImgs = new ArrayList<String>();
				ArrayList<String> allImgsSmall = new ArrayList<String>();
				for(Imgs m : imgs){
					allImgs.add(m.big_url);
					allImgsSmall.add(m.small_url);
				}
				Intent show = new Intent(DynamicActivity.this,	PictureShowActivity.class);
				show.putExtra("content", imgs.get(handle_position).big_url);
				show.putStringArrayListExtra("imgList", allImgs);
				show.putStringArrayListExtra("imgListSmall", allImgsSmall);
				startActivity(show);			
				break;
				
			// A long-pressed text post uses type 1 and an empty URL, so forwarding sends the text.
			case 8:
				handle_dy = (DynamicEntity) msg.obj;
				if(handle_dy!=null){
					showMoreDialog(1, handle_dy,"");
				}
				break;
			// A long-pressed grid picture: arg2 picks the file whose big URL is forwarded.
			case 9:
				handle_dy = (DynamicEntity) msg.obj;
				handle_position = msg.arg2;
				if(handle_dy!=null){
					showMoreDialog(2, handle_dy, handle_dy.file.get(handle_position).big_url);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Views of one feed row, stored as the row's tag. position is rewritten on every bind and is
	 * read by the recycler listener and, through the comment button's tag, by initPopReplyWin.
	 */
	class Holder {
		public GridLayout mPicGLayout;
		MaskImageView send_photo_iv;
		TextView send_nick_tv;
		TextView send_head_tv;
		TextView send_time_tv;
		public MaskImageView mPicMaskIView;
		TextView del_tv;
		LinearLayout praise_ll;
		TextView praise_tv;
		LinearLayout mReplyLLayout;
		Button to_comments_btn;
		int position;
	}
	
	/**
	 * Binds feed entries to rows and holds its own list reference. setData swaps that reference,
	 * while addData and delData change the list in place.
	 */
	public class DynamicListAdapter extends ASWifeAdapter {
		private ArrayList<DynamicEntity> dynamics;
		private Context context;
	
		public DynamicListAdapter(Context context,
				ArrayList<DynamicEntity> dyList) {
			this.dynamics = dyList;
			this.context = context;
		}
	
		public void addData(ArrayList<DynamicEntity> dyArrayList) {
			dynamics.addAll(dyArrayList);
			notifyDataSetChanged();
		}
	
		public void setData(ArrayList<DynamicEntity> dyArrayList) {
			dynamics = dyArrayList;
			notifyDataSetChanged();
		}
		
		public void delData(int position){
			dynamics.remove(position);
			notifyDataSetChanged();
		}
	
		@Override
		public int getCount() {
			return dynamics.size();
		}
	
		@Override
		public DynamicEntity getItem(int position) {
			return dynamics.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		/**
		 * Inflates and wires a row only when no view is recycled, then rebinds every field for
		 * this entry, because recycled rows keep state from their previous entry.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
	
			final DynamicEntity dy = dynamics.get(position);
			Holder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_dynamic, null);
				holder = new Holder();
				
				holder.send_photo_iv = (MaskImageView) view
						.findViewById(R.id.send_photo_iv);
				holder.send_nick_tv = (TextView) view
						.findViewById(R.id.send_nick_tv);
				holder.send_head_tv = (TextView) view
						.findViewById(R.id.send_head_tv);
				holder.mPicGLayout = (GridLayout)view.findViewById(R.id.pic_layout);
				holder.mPicMaskIView = (MaskImageView) view.findViewById(R.id.pic_one_iv);
				holder.send_time_tv = (TextView) view
						.findViewById(R.id.send_time_tv);
				holder.del_tv = (TextView) view.findViewById(R.id.del_tv);
				holder.praise_ll = (LinearLayout) view
						.findViewById(R.id.praise_ll);
				holder.praise_tv = (TextView) view
						.findViewById(R.id.praise_tv);
				holder.mReplyLLayout = (LinearLayout)view.findViewById(R.id.reply_content);
				holder.to_comments_btn = (Button) view
						.findViewById(R.id.to_comments_btn);
				view.setTag(holder);
				
				// Attached once per inflated row. The position is read from the tag at click time,
				// which is why setTag(position) runs on every bind.
				holder.del_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						MyDialog.Builder alertDialog = new MyDialog.Builder(DynamicActivity.this);
						alertDialog.setTitle(R.string.dialog_title);
						alertDialog.setMessage(getResources().getString(R.string.delete_tv_dialog));
						alertDialog.setPositiveButton(R.string.sure,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										
										doDynamicPos = (Integer) v.getTag();
										delDynamic(doDynamicPos);
									}
								});

						alertDialog.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						alertDialog.create().show();
					}
				});
				
				// Registers the single picture view and the first nine grid cells with
				// AddRecycleMaskImageView; onDestroy later calls RecycleMaskImageView(true). The
				// loop expects the grid to hold at least nine children.
				AddRecycleMaskImageView(holder.mPicMaskIView);
				
				for (int i = 0; i < 9; i++) {
					MaskImageView imageView = (MaskImageView) holder.mPicGLayout.getChildAt(i);
					AddRecycleMaskImageView(imageView);
				}
			} else {
				holder = (Holder) view.getTag();
			}
	
			holder.send_nick_tv.setText(dy.cust_name.trim());
			
			// The content is filtered with Utils.StringFilter and stored back on the entity, then
			// rendered with expressions after it is trimmed and its spaces are removed.
			if (!"".equals(dy.content) && dy.content!=null) {
				holder.send_head_tv.setVisibility(View.VISIBLE);
				dy.content = Utils.StringFilter(dy.content);
				holder.send_head_tv.setText(ExpressionUtil.getExpressionString(
						DynamicActivity.this, dy.content.trim().replace(" ", "")));
				// A long press posts message 8 to open the collect/forward dialog for the text.
				holder.send_head_tv.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						hideSoftKeyboard();
						Message message = handler.obtainMessage();
						message.what = 8;
						message.obj = dy;
						handler.sendMessage(message);
						return true;
					}
				});
			}else{
				holder.send_head_tv.setVisibility(View.GONE);
			}
	
			// reply_list is read without a null check, so each entity is expected to carry a list,
			// possibly empty. Old reply views are removed here and added again further down.
			if (dy.reply_list.size() > 0) {
				holder.mReplyLLayout.setVisibility(View.VISIBLE);
				holder.mReplyLLayout.removeAllViews();
			}else{
				holder.mReplyLLayout.setVisibility(View.GONE);
			}
			
			// The user's own posts show the avatar from config; other posts build a small personal
			// avatar URL from cust_id.
			if(dy.cust_id.equals(ZongLiaoApplication.getCustId())){
				holder.send_photo_iv.SetUrl(ZongLiaoApplication.config.getUserAvatar(),true);
			}else{
				holder.send_photo_iv.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL,
						dy.cust_id+"", ImageType.IAMGE_SMALL, ""));
			}
			
			holder.send_photo_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSoftKeyboard();
					Intent intent = ZongLiaoApplication.getInstance().getOpenCustDetailPageIntent(Long.parseLong(dy.cust_id));
		            
		            startActivity(intent);
				}
			});
			
			// All grid cells are hidden first so a recycled row does not show pictures from its
			// previous entry.
			int pic_layout_count = holder.mPicGLayout.getChildCount();
			
			for (int i = 0; i < pic_layout_count; i++) {
				ImageView iv = (ImageView) holder.mPicGLayout.getChildAt(i);
				if(iv!=null){
					iv.setVisibility(View.GONE);
				}
			}
			
			if(dy.file!=null && dy.file.size()>0){
				// A single picture uses the standalone view, sized from small_file_size when both
				// sides are positive, and opens the viewer with a one-item list.
				if(dy.file.size()==1){
					holder.mPicMaskIView.setVisibility(View.VISIBLE);
					holder.mPicGLayout.setVisibility(View.GONE);
					
					if (dy.small_file_size != null
							&& dy.small_file_size.width > 0
							&& dy.small_file_size.height > 0) {
						ViewGroup.LayoutParams layoutParams = holder.mPicMaskIView.getLayoutParams();
						layoutParams.width = dy.small_file_size.width;
						layoutParams.height = dy.small_file_size.height;
						holder.mPicMaskIView.setLayoutParams(layoutParams);
					}
					
					holder.mPicMaskIView.SetRecyclableUrl(dy.file.get(0).small_url,true);
					holder.mPicMaskIView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideSoftKeyboard();
							Intent show = new Intent(DynamicActivity.this,	PictureShowActivity.class);
							show.putExtra("content",dy.file.get(0).big_url);
							ArrayList<String> showpics = new ArrayList<String>();
							ArrayList<String> showpics_small = new ArrayList<String>();
							showpics.add(dy.file.get(0).big_url);
							showpics_small.add(dy.file.get(0).small_url);
							show.putStringArrayListExtra("imgList",	showpics);
							show.putStringArrayListExtra("imgListSmall", showpics_small);
							startActivity(show);
						}
					});
					holder.mPicMaskIView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							hideSoftKeyboard();
							showMoreDialog(2, dy, dy.file.get(0).big_url);
							return true;
						}
					});
				}else{
					// Two or more pictures fill the grid in order, using at most nine cells
					// (indexes 0 to 8); extra files are skipped. Taps and long presses go through
					// handler messages 7 and 9, with the index in arg2.
					holder.mPicMaskIView.setVisibility(View.GONE);
					holder.mPicGLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < dy.file.size(); i++) {
						if (i <= 8) {
							final int pos = i;
							final String img = dy.file.get(i).small_url;
							MaskImageView imageView =(MaskImageView) holder.mPicGLayout.getChildAt(i);
							imageView.setVisibility(View.VISIBLE);
							imageView.SetRecyclableUrl(img,true);
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									hideSoftKeyboard();
									Message message = handler.obtainMessage();
									message.what = 7;
									message.arg2 = pos;
									message.obj = dy.file;
									handler.sendMessage(message);
								}
							});
							
							imageView.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									hideSoftKeyboard();
									Message message = handler.obtainMessage();
									message.what = 9;
									message.arg2 = pos;
									message.obj = dy;
									handler.sendMessage(message);
									return true;
								}
							});
						}
					}
				}
		
			}else{
				holder.mPicMaskIView.setVisibility(View.GONE);
			}
			
			
			// creation_date is in seconds, so it is multiplied by 1000 for Date; a value of 60
			// gives 60,000 ms.
			holder.send_time_tv.setText(TimeUtility.generateDateTimeString(new Date(Long
					.valueOf(dy.creation_date) * 1000)));
			// Only the author's own posts show the delete link.
			if (dy.cust_id.equals(ZongLiaoApplication.getCustId())) {
				holder.del_tv.setVisibility(View.VISIBLE);
			} else {
				holder.del_tv.setVisibility(View.GONE);
			}
			holder.del_tv.setTag(position);
	
			setPraiseView(dy, holder.praise_ll,holder.praise_tv);
	
			for(int i=0;i<dy.reply_list.size();i++){
				View replyText = getReplyTextView(dy.reply_list.get(i),position,i,holder.mReplyLLayout);
				holder.mReplyLLayout.addView(replyText);
			}
			
			// Stores the current position so that the comment button, which carries the holder as
			// its tag, opens the popup for this entry.
			holder.position = position;
			holder.to_comments_btn.setTag(holder);
			holder.to_comments_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initPopReplyWin(v);
				}
			});
			
			return view;
		}
	}
	
	/**
	 * Records the tapped row's holder, like views, entity, reply layout and position in fields
	 * that praiseDynamic, replyDynamic and handler message 4 read later, then shows the
	 * like/comment popup. The popup and its button listeners are built only once and read the
	 * dynamic field, so a reused popup acts on the latest row.
	 */
	private void initPopReplyWin(View v) {
		doHolder = (Holder) v.getTag();
		int position = doHolder.position;
		
		praiseLin = doHolder.praise_ll;
		praiseTv = doHolder.praise_tv;
		dynamic = adapter.getItem(position);
		replyLayout = doHolder.mReplyLLayout;
		doDynamicPos = position;
		
		if (popReply == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.layout_dynamic_reply_pop, null);
			Button praise_btn = (Button) view.findViewById(R.id.praise_btn);
			Button comments_btn = (Button) view.findViewById(R.id.comments_btn);

			// The popup is 200 x 35 dp, converted to pixels.
			int width = DensityUtils.dp2px(this, 200);
			int height = DensityUtils.dp2px(this, 35);
			popReply = new PopupWindow(view, width , height, false);
			popReply.setAnimationStyle(R.style.popwin_anim_style);
			// A background drawable is set together with outside-touchable so that touches outside
			// the popup can dismiss it.
			popReply.setBackgroundDrawable(new BitmapDrawable());
			popReply.setOutsideTouchable(true);

			praise_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Likes only if the current user is not already in like_list; otherwise it
					// shows an already-liked toast.
					boolean isPraise = false;
					if(dynamic.like_list!=null){
						for(Praise p : dynamic.like_list){
							if(p.cust_id.equals(ZongLiaoApplication.getCustId())){
								isPraise = true;
							}
						}
					}
					
					if(!isPraise){
						praiseDynamic();
					}else{
						ZongLiaoApplication.showToast(R.string.zan_haved);
					}
					popReply.dismiss();
					
				}
			});

			comments_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Comment clears any reply-to target so the reply goes to the post itself.
					popReply.dismiss();
					editText.setHint("");
					source_cust_id = "0";
					is_restore = false;
					showPop();
				}
			});
		}

		// Places the popup's right edge at the button's left edge, on the button's top line. For a
		// button at x = 500 and a 300 px popup, the popup's x is 200.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popReply.update();
		popReply.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popReply.getWidth(), location[1]);
	}
	
	/**
	 * Builds one reply line as "name: text", or as "name" + reply word + "target: text", with
	 * clickable spans. Example with name "Ann", target "Bo" and a 2-character reply word: the name
	 * span is 0–3, the black span 3–5, the target span 5–7, and the content span starts at 3 + 2 +
	 * 2 + 1 = 8, covering the space and the text.
	 */
	private View getReplyTextView(final Reply r,final int dy_pos,final int position,LinearLayout faLin){
		View view = LayoutInflater.from(this).inflate(R.layout.item_reply, null);
		TextView reply_all_tv = (TextView) view.findViewById(R.id.reply_all_tv);
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		
		String reply = getResources().getString(R.string.dynamic_reply);
		
		if(r.source_cust_id==0){
			ssb.append(r.cust_name.trim()+": ");
		}else{
			ssb.append(r.cust_name.trim()+reply+r.source_cust_name.trim()+": ");
		}
		
		// type 0: user name link, type 2: reply content link
        TextLinkListener tllf = new TextLinkListener(0,r,dy_pos,faLin,position,0);
        
        // Target-name link; its non-zero source id makes onClick open the target user's page
        // instead of the author's.
        TextLinkListener tllr = new TextLinkListener(0,r,dy_pos,faLin,position,r.source_cust_id);
        
		ssb.setSpan(tllf, 0, r.cust_name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		
		ssb.append(ExpressionUtil.getExpressionString(this,r.reply_content.trim().replace(" ", "")));
		
		// Content link; tapping it deletes the user's own reply or starts a reply to its author.
		TextLinkListener tlll = new TextLinkListener(2,r,dy_pos,faLin,position,0);
		
		if(r.source_cust_id!=0){
			ssb.setSpan(new ForegroundColorSpan(Color.BLACK), r.cust_name.length(), r.cust_name.length()+reply.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(tllr, r.cust_name.length()+reply.length(), r.cust_name.length()+r.source_cust_name.length()+reply.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(tlll, r.cust_name.length()+reply.length()+r.source_cust_name.length()+1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}else{
			ssb.setSpan(tlll, r.cust_name.length()+1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
	
		// LinkMovementMethod is required for the ClickableSpans to receive taps.
		reply_all_tv.setMovementMethod(LinkMovementMethod.getInstance());
		reply_all_tv.setText(ssb);
		return view;
	}
	
	@Override
	protected void onDestroy() {
		// Releases the row image views registered in getView, then unregisters the activity from
		// the application.
		if (adapter != null) {
			adapter.RecycleMaskImageView(true);
		}
		ZongLiaoApplication.mApplication.removeActivity(this); 
		super.onDestroy();
	}
	
	/**
	 * Click and style handler for reply-line spans, with its fields captured per span when the
	 * line is built. Type 0 opens a user page, chosen by source_id; type 2 acts on the reply
	 * itself.
	 */
	public class TextLinkListener extends ClickableSpan{
        int type;
        Reply r;
        int dyPos;
        LinearLayout faLin;
        int position;
        int source_id;
        public TextLinkListener(int type,Reply reply,int dy_pos,LinearLayout linearLayout,int pos,int source_cust_id){
                this.type = type;
                this.r = reply;
                this.dyPos = dy_pos;
                this.faLin = linearLayout;
                this.position = pos;
                this.source_id = source_cust_id;
        }
		View doView;
		@Override
        public void onClick(View widget) {
                switch (type) {
                 case 0:
                	if(source_id==0){
                		startActivity(ZongLiaoApplication.getInstance().getOpenCustDetailPageIntent(Long.valueOf(r.cust_id)));
                	}else{
                		startActivity(ZongLiaoApplication.getInstance().getOpenCustDetailPageIntent(Long.valueOf(r.source_cust_id)));
                	}
                        break;
                 case 2:
                	 // Stores the reply's layout and indexes in shared fields first, because the
                	 // delete dialog and later handler code read them there.
                	 String runame = r.cust_name;
                	 final String rid = r.reply_id;
                	 replyLayout = faLin;
                	 doReplyPos = position;
                	 doDynamicPos = dyPos;
                	 // For the user's own reply, it asks for confirmation and then deletes by
                	 // reply_id. For someone else's reply, it enters reply-to mode with a hint
                	 // naming them and opens the reply box.
                	 if(r.cust_id.equals(ZongLiaoApplication.getCustId())){
                		 MyDialog.Builder alertDialog = new MyDialog.Builder(DynamicActivity.this);
							alertDialog.setTitle(R.string.dialog_title);
							alertDialog.setMessage(getResources().getString(R.string.delete_dynamic_dialog));
							alertDialog.setPositiveButton(R.string.sure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											delMyReply(rid,doDynamicPos,doReplyPos);
										}
									});

							alertDialog.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							alertDialog.create().show();
                	 }else{
                		 is_restore = true;
                		 source_cust_id = r.cust_id;
                		 // dynamic is set from dyPos so the reply goes to this reply's post, not
                		 // to the row last opened from the popup.
                		 dynamic = adapter.getItem(dyPos);
                		 editText.setHint(getResources().getString(R.string.dynamic_reply).trim()+runame.trim()+":");
                		 showPop();
                	 }
                        break;
                }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
                // Links are tinted by type, drawn at the middle font size and not underlined.
                if(type == 0){
                        ds.setColor(getResources().getColor(R.color.CLR6E82AB));
                }else{
                        ds.setColor(getResources().getColor(R.color.CLR000000));
                }
                ds.setTextSize(getResources().getDimension(R.dimen.font_middle));
                ds.setUnderlineText(false);
        }
}
	
	/**
	 * Shows a two-item menu, collect and forward. Only item 1, forward, acts; item 0 just closes
	 * the dialog. An empty pic_url means the text is forwarded.
	 */
	private void showMoreDialog(final int collect_type_id,final DynamicEntity dynamic,final String pic_url) {
		final String[] texts = { getResources().getString(R.string.collect), getResources().getString(R.string.Forwarding)};

		final MyDialog.Builder dlg = new MyDialog.Builder(this);
		ListView menus = new ListView(this);	    
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
        menus.setLayoutParams(params);  
        menus.setTag(texts);
        
        menus.setAdapter(new ArrayAdapter<String>(getBaseContext(), R.layout.layout_custom_contenxt_menu, texts));
		dlg.setListView(menus);
		dlg.setMessage("");
		dlg.create().show();
		
		menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hideSoftKeyboard();
				switch (position) {
				case 1:
					if (dynamic != null) {
						startForwardMessagePickFriend(dynamic,pic_url);
					}
					break;
				}
				dlg.getDialog().dismiss();
			}
		});
	}
	
	/**
	 * Builds a QyxMsg for PickTalkActivity: category "1" carries the post text, and "2" carries a
	 * picture URL. A URL containing "/o.jpg" is switched to the small variant, so ".../o.jpg"
	 * becomes ".../s.jpg".
	 */
	public void startForwardMessagePickFriend(DynamicEntity dynamic,String pic_url) {
		QyxMsg message = new QyxMsg();
		if (TextUtils.isEmpty(pic_url)) {
			message.category = "1";
			message.content = dynamic.content;
		} else {
			message.category = "2";
			message.content = pic_url.indexOf("/o.jpg") > -1 ? pic_url.replace("o.jpg", "s.jpg") : pic_url;
		}
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("forwardMsg", message);
	
		Utils.startActivity(this, PickTalkActivity.class, bundle);
	}
	
	/**
	 * Backspace for the reply box. If the character before the caret is "]" and a "[name" starts
	 * after the last "] ", the whole tag is removed; otherwise one character is. Example: after
	 * "[x] " is inserted the caret sits past the space, so the first delete leaves "[x]". The next
	 * delete finds "[x" at 0 with no earlier "] " (-1) and removes the tag.
	 */
	private void DeleteEmoji(String emoji_name){
		if(editText == null){
			return;
		}
		int start = editText.getSelectionStart();
		String content = editText.getText().toString();
		if(TextUtils.isEmpty(content)){
			return;
		}
		// There is nothing to delete before the start of the text.
		if(start == 0){
			return;
		}
		String startContent = content.substring(0, start);
		String endContent = content.substring(start, content.length());
		String lastContent = content.substring(start-1, start);
		int last = startContent.lastIndexOf("["+emoji_name);
		int lastChar = startContent.substring(0, startContent.length()-1).lastIndexOf("] ");
		
		if("]".equals(lastContent) && last>lastChar && last!=-1){
			editText.setText(startContent.substring(0, last) + endContent);
			CharSequence info = editText.getText();
			if (info instanceof Spannable) {
                Spannable spanText = (Spannable)info;
                Selection.setSelection(spanText, last);
			}
		}else{
			editText.setText(startContent.substring(0, start-1) + endContent);
			CharSequence info = editText.getText();
			if (info instanceof Spannable) {
                Spannable spanText = (Spannable)info;
                Selection.setSelection(spanText, start-1);
			}
		}
	}
	
	/**
	 * Ends both the pull-down and the load-more indicators, whichever is running.
	 */
	private void onLoad() {
		pullToRefreshListView.stopRefresh();
		pullToRefreshListView.stopLoadMore();
	}


    @Override
    public void onRefresh() {
        // A pull-down restarts from page 1, so message 5 will replace the list.
        page = 1;
        getDynamic();
    }

    @Override
    public void onLoadMore() {
        // Requests the page number left by the last successful load.
        getDynamic();
    }
}
