/*
 * Runs one chat screen, either a one-to-one talk (chatType 1) or a group talk (chatType 2),
 * identified by the chat_id extra of the launching intent. onCreate builds views, then listeners,
 * then initData, which loads pages of stored messages from TalkMsgManager into MessageAdapter;
 * older pages are prepended when the list is scrolled to the top. Every outgoing message (text,
 * GIF, image, voice, file, location, red envelope) goes through sendMessage, which fills sender
 * and target fields, stores the row on insertMsgThread and hands it to myHandler on the main
 * thread to show and send; attachments first go through uploadMsg. Broadcasts caught by
 * MsgReceiver are also turned into myHandler messages by a what code, so all list changes happen
 * on the main thread. The fields last_show and status are shared by the panel buttons, the back
 * key and list touches to track which bottom panel is open.
 */
package com.dalmerex.zongliao.activity.talk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetro.control.choosemorepic.PhotoItem;
import com.evmetro.control.protocol.QyxMsg;
import com.evmetro.control.protocol.QyxTopMsg;
import com.evmetro.control.protocol.TalkOrgType;
import com.evmetro.control.utilities.DensityUtils;
import com.evmetro.control.utilities.FileUtils;
import com.evmetro.control.utilities.Utils;
import com.evmetro.control.way.client.utils.DateUtils;
import com.evmetro.control.widget.BlockingListView;
import com.aswife.common.ImageUtil;
import com.aswife.listener.OnMediaRecoderListener;
import com.aswife.media.Player;
import com.aswife.media.Recorder;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.NoCameraPowerActivity;
import com.dalmerex.zongliao.activity.map.baidu.LocationReportActivity;
import com.dalmerex.zongliao.activity.movement.MovementDetailActivity;
import com.dalmerex.zongliao.activity.red.SendRedActivtiy;
import com.dalmerex.zongliao.activity.tribe.TribalDetailActivity;
import com.dalmerex.zongliao.adapter.MessageAdapter;
import com.dalmerex.zongliao.adapter.emoji.EmojiAdapter;
import com.dalmerex.zongliao.adapter.emoji.YutumeiAdapter;
import com.dalmerex.zongliao.callback.OnGetGroupTalk;
import com.dalmerex.zongliao.callback.OnSendingCompleted;
import com.dalmerex.zongliao.choosemorepic.PhotoActivity;
import com.dalmerex.zongliao.configuration.ShareData;
import com.dalmerex.zongliao.database.FriendDB;
import com.dalmerex.zongliao.database.GroupPartManager;
import com.dalmerex.zongliao.database.GroupTalkDbManager;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.entities.SendFile;
import com.dalmerex.zongliao.invokeitems.GetGroupMessageDetail;
import com.dalmerex.zongliao.invokeitems.talk.OnAttachedListener;
import com.dalmerex.zongliao.invokeitems.talk.UploadMessageAttachment;
import com.dalmerex.zongliao.utilities.emoji.Emoji;
import com.dalmerex.zongliao.utilities.emoji.OnBuildInYutumeiGifSelected;
import com.dalmerex.zongliao.utilities.emoji.OnEmojiSelected;
import com.dalmerex.zongliao.utilities.emoji.YutumeiGif;
import com.dalmerex.zongliao.view.entity.EliteMsgView;
import com.dalmerex.zongliao.views.PushAnimation;
import com.dalmerex.zongliao.widget.MyDialog;
import com.selrelio.chat.common.tran.bean.SendFileResult;
import com.selrelio.model.GroupTalk;
import com.selrelio.model.GroupTalkParticipant;
import com.selrelio.model.PageData;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity also listens to the proximity sensor, registered in onResume and unregistered in
 * onPause, to switch the audio mode while voice messages play.
 */
@SuppressLint("DefaultLocale")
public class MessageListActivity extends Activity implements SensorEventListener {

	private String chat_id;// 用户或组id
	private TextView titleTextView;// 头部的title
	private TextView rightTextView;
	public BlockingListView listView;
	private EditText sendEdit;
	private Button send;
	private Button showEmojiPanel;// 显示表情面板
	private View editView;// 聊天界面
	private View addMoreBtn;// 第一个按扭
	private ViewPager emojiPager;
	private View emojis;
	private Button pickImage, takePhoto, getLocation, sendFile_btn, sendRedBtn, showEmojis, showGifs;
	private Button sendAudioButton;
	private ImageView audioSwitchButton;
	private int organization_id = 0;
	private final int SELECTED_EMOJI = 0;
	private final int SELECTED_YUTUMEI = 1;
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
	private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
	private final int CHOOSE_LOCATION_CODE = 112;
	private final int TALK_SETTING = 100;
	private final int QUIT_GROUP_TALK = 101;
	private final int CHECK_MEMBER = 105;
	private final int FILE_SELECT_CODE = 106;
	private final int SEND_RED_CODE = 107;

	public int chatType = 0;// 1表示两人交谈，2表示是群聊交谈
	private int has_count = 0;// 群成员数量

	private boolean is_stranger = false;
	private int is_group_admin = 0;
	// 用来标识是否要选择表情
	private boolean status = true;
	// view是否隐藏
	private View actionView, actions;
	private LinearLayout indexGroup;

	// 用于显示语音录制时音量
	private ImageView audioRecordVolume;
	/**
	 * Five volume levels; volume_runable picks an index from 0 to 4 into this array while
	 * recording.
	 */
	private final static int[] audioRecordVolumeResource = {
			R.drawable.icon_audio_record_volume1, R.drawable.icon_audio_record_volume2,
			R.drawable.icon_audio_record_volume3, R.drawable.icon_audio_record_volume4,
			R.drawable.icon_audio_record_volume5,
	};
	// 录音时界面
	private RelativeLayout recodeAudioLogView;

	private int emojiItemHeihgt;
	private int buttonHeight;
	private EmojiAdapter emojiAdapter;
	private YutumeiAdapter mYutumeiAdapter;

	private SensorManager _sensorManager = null;
	private Sensor mProximiny = null;
	private float f_proximiny;
	private AudioManager audioManager = null;
	public MessageAdapter messageAdapter;
	private MsgReceiver msgReceiver;
	private boolean recording = false;
	/**
	 * Both handlers run on the main thread; their runnables are removed on every touch down and up
	 * of the voice button, so a new press always starts from a clean state.
	 */
	private Handler volumeHandler = new Handler();
	private Handler recordHandler = new Handler();
	private long recordStartTime;
	private long recordEndTime;
	private long timeTrad;
	private Rect rect;
	private boolean isInside = false;// 手指是否在按扭范围内
	/**
	 * Number of stored rows asked for per page in getDBmsgAndRefresh; a page shorter than this
	 * ends history loading.
	 */
	protected int pageSize = 10;
	PageData mPageData = null;
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
	private TalkMsgManager msgManager = new TalkMsgManager();
	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	public ArrayList<EliteMsgView> elitesArrayList = new ArrayList<EliteMsgView>();
	private String currentPhotoPath = "";
	protected FileUtils fileUtils = new FileUtils("ZongLiaoIM");
	private GroupPartManager mGroupPartManager = new GroupPartManager();
	private ArrayList<GroupTalkParticipant> mArrayList = new ArrayList<GroupTalkParticipant>();
	/**
	 * Which bottom panel is open: 0 none, 1 the emoji panel, 2 the actions panel with photo, image
	 * and location buttons.
	 */
	private int last_show = 0;
	/**
	 * Set when the user has scrolled away from the newest row; incoming messages then raise the
	 * unread badge instead of scrolling to the end.
	 */
	private boolean is_get_history = false;
	private String group_talk_member = "";
	/**
	 * True while a history page is being loaded; it blocks a second load from the scroll listener
	 * until the posted restore step clears it.
	 */
	private boolean is_freshing = true;
	/**
	 * Cleared once a page comes back shorter than pageSize, so no more history loads are tried for
	 * this chat.
	 */
	private boolean freshable = true;
	private ProgressBar loading;
	private boolean isScrollTop = false;
	private String to_name;
	private int org_type_id = 0;
	/**
	 * Static so the path set in takePicture is still at hand in onActivityResult after the camera
	 * returns.
	 */
	private static String picFileFullName;
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	private ViewPager gifPager;
	public QyxMsg forwardMessage;
	private TextView unread_msg;
	private ZongLiaoApplication application;

	/**
	 * One shared recording file, overwritten by every recording; sendRecordAudio copies it to a
	 * unique file before sending.
	 */
	final String recorderPath = ZongLiaoApplication.config.root_path + "record.amr";

	/**
	 * On back with a panel open (status false) only the panel is closed and result stays false;
	 * otherwise finishActivity runs and the key then also goes to the superclass through the
	 * default branch.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// status false means the bottom panel is shown, so hideViewAnimation(false) closes
				// it and returns true.
				if(status == false) {
					showEmojiPanel.setBackgroundResource(R.drawable.emoji);
					last_show = 0;
					status = hideViewAnimation(status);
					break;
				}
				finishActivity();
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	public void finishActivity() {
		hideSoftKeyboard();
		Player.getInstance().Stop();
		finish();
	}

	/**
	 * Shows or hides the header progress bar and keeps is_freshing in step with it, so the scroll
	 * listener cannot start a load while one is running.
	 */
	public void is_show_pb(boolean show) {
		is_freshing = show;
		if(!show) {
			loading.setVisibility(View.GONE);
		}else {
			loading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must run before initListener and initData, which both use the views looked up here; it also
	 * gets the audio and sensor services used later by onSensorChanged and onPause.
	 */
	public Object initView() {
		unread_msg = (TextView) findViewById(R.id.unread_msg);

		group_talk_member = getResources().getString(R.string.group_talk_memeber);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		rightTextView = (TextView) findViewById(R.id.title_right_tv);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		rightTextView.setText("设置");

		listView = (BlockingListView) findViewById(R.id.listView);

		emojiItemHeihgt = DensityUtils.dp2px(this, 40);
		buttonHeight = DensityUtils.dp2px(this, 36);

		sendEdit = (EditText) findViewById(R.id.editText);
		audioSwitchButton = (ImageView) findViewById(R.id.audio_switch_btn);
		send = (Button) findViewById(R.id.send_btn);
		sendAudioButton = (Button) findViewById(R.id.sendAudio);
		editView = findViewById(R.id.edit_view);
		addMoreBtn = findViewById(R.id.addMoreBtn);
		actionView = findViewById(R.id.action_views);
		emojiPager = (ViewPager) findViewById(R.id.emoji_list);
		gifPager = (ViewPager) findViewById(R.id.gif_list);
		showEmojis = (Button) findViewById(R.id.emoji_switch);
		showGifs = (Button) findViewById(R.id.gif_switch);
		takePhoto = (Button) findViewById(R.id.action_take_photo);
		pickImage = (Button) findViewById(R.id.action_pick_image);
		showEmojiPanel = (Button) findViewById(R.id.action_show_emoji_panel);
		getLocation = (Button) findViewById(R.id.action_location);
		sendFile_btn = (Button) findViewById(R.id.action_file);
		sendRedBtn = (Button) findViewById(R.id.action_red);
		actions = findViewById(R.id.actions);
		emojis = findViewById(R.id.emojis);
		indexGroup = (LinearLayout) findViewById(R.id.points_view);
		audioRecordVolume = (ImageView) findViewById(R.id.audio_record_volume);
		recodeAudioLogView = (RelativeLayout) findViewById(R.id.recode_view);

		recodeAudioLogView.setVisibility(View.GONE);
		actions.setVisibility(View.VISIBLE);
		emojis.setVisibility(View.GONE);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The proximity sensor is kept and only registered in onResume.
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(MessageListActivity.this)
				.inflate(R.layout.activity_loading_progressbar, null);
		loading = (ProgressBar) headerLayout.findViewById(R.id.loading);
		// The loading bar becomes header row 0 of the list, which is why getDBmsgAndRefresh adds
		// one when it restores the scroll position.
		listView.addHeaderView(headerLayout);

		// Every insertion into the input box passes through emojiFilter.
		sendEdit.setFilters(new InputFilter[] { emojiFilter });

		return this;
	}

	/**
	 * Attaches all click, touch, text and scroll listeners and builds the emoji and GIF adapters;
	 * the page index dots are drawn once here by setEmoji(0).
	 */
	public Object initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bu = new Bundle();
				bu.putString("to_id", chat_id);
				bu.putString("chatType", chatType + "");
				// One-to-one chats open the personal settings with TALK_SETTING, so a
				// QUIT_GROUP_TALK result can close this screen in onActivityResult.
				if(chatType == 1) {
					bu.putString("name", to_name);
					Utils.startActivityForResult(MessageListActivity.this, TalkPersonalDetailActivity.class, bu, TALK_SETTING);
				} else {
					// org_type_id 8 and 7 open other detail screens without waiting for a result;
					// any other group type opens the group settings for a result.
					if(org_type_id == 8) {
						Intent intent = new Intent(MessageListActivity.this, TribalDetailActivity.class);
						intent.putExtra("tribal_id", organization_id + "");
						intent.putExtra("chat_id", chat_id);
						startActivity(intent);
					}else if(org_type_id == 7){
						Intent intent = new Intent(MessageListActivity.this, MovementDetailActivity.class);
						intent.putExtra("movement_id", organization_id + "");
						startActivity(intent);
					}else {
						Utils.startActivityForResult(MessageListActivity.this, TalkDetailActivity.class, bu, TALK_SETTING);
					}
				}
			}
		});

		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finishActivity();
			}
		});

		audioSwitchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between the text box and the hold-to-talk button and closes any open
				// panel by resetting last_show and status.
				last_show = 0;
				if(sendAudioButton.getVisibility() == View.GONE) {
					editView.setVisibility(View.GONE);
					sendAudioButton.setVisibility(View.VISIBLE);
					audioSwitchButton.setImageResource(R.drawable.talk_detail_keyboard_btn);
					hideSoftKeyboard();
					status = true;
					// Zero height collapses the bottom panel at once, without animation.
					actionView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0));
				}else {
					editView.setVisibility(View.VISIBLE);
					sendAudioButton.setVisibility(View.GONE);
					audioSwitchButton.setImageResource(R.drawable.talk_detail_audio_btn);
					sendEdit.setFocusable(true);
					sendEdit.setFocusableInTouchMode(true);
					sendEdit.requestFocus();
					showSoftKeyboard();
				}

				showEmojiPanel.setBackgroundResource(R.drawable.emoji);
			}
		});

		addMoreBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				pickImage.setVisibility(View.VISIBLE);
				takePhoto.setVisibility(View.VISIBLE);
				getLocation.setVisibility(View.VISIBLE);
				actions.setVisibility(View.VISIBLE);
				emojis.setVisibility(View.GONE);
				sendAudioButton.setVisibility(View.GONE);
				editView.setVisibility(View.VISIBLE);

				// From none the actions panel opens; pressed again it closes; from the emoji panel
				// it only swaps content to the actions, since the panel is already open.
				if(last_show == 0) {
					status = hideViewAnimation(status);
					last_show = 2;
				}else if(last_show == 2) {
					status = hideViewAnimation(status);
					last_show = 0;
				}else if(last_show == 1) {
					actions.setVisibility(View.VISIBLE);
					emojis.setVisibility(View.GONE);
					showEmojiPanel.setBackgroundResource(R.drawable.emoji);
					last_show = 2;
				}

				audioSwitchButton.setImageResource(R.drawable.talk_detail_audio_btn);
				sendEdit.setFocusable(true);
				sendEdit.setFocusableInTouchMode(true);
				sendEdit.requestFocus();
			}
		});

		takePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening and releasing the camera checks that it can be used; any exception, for
				// example when permission is refused, sends the user to NoCameraPowerActivity and
				// closes this chat.
				try {
					Camera camera = Camera.open();
					camera.release();
					takePicture();
				} catch (Exception e) {
					Intent intent = new Intent(MessageListActivity.this, NoCameraPowerActivity.class);
					MessageListActivity.this.startActivity(intent);
					MessageListActivity.this.finish();
				}
			}
		});

		pickImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent getImage = new Intent(MessageListActivity.this, PhotoActivity.class);
				// The picker is limited to one image, though onActivityResult loops over whatever
				// list comes back.
				getImage.putExtra("max_select_count", 1);
				startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
			}
		});

		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String sendTextString = sendEdit.getText().toString();
				if(TextUtils.isEmpty(sendTextString)) {
					return;
				}
				if(TextUtils.isEmpty(sendTextString)) {
					return;
				}
				// The box is cleared before sending, which through the text watcher also swaps the
				// send button back to the add button.
				sendEdit.setText("");// 发送完后置空

				QyxMsg eliteMsg = new QyxMsg();
				eliteMsg.content = sendTextString;
				eliteMsg.category = "1";
				sendMessage(eliteMsg, null);

				addMoreBtn.setVisibility(View.VISIBLE);
				send.setVisibility(View.GONE);
			}
		});

		showEmojiPanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				sendEdit.setFocusable(true);
				sendEdit.setFocusableInTouchMode(true);
				sendEdit.requestFocus();
				editView.setVisibility(View.VISIBLE);
				sendAudioButton.setVisibility(View.GONE);
				audioSwitchButton.setImageResource(R.drawable.talk_detail_audio_btn);

				// From none the panel opens with emojis; pressed again it closes and restores the
				// emoji icon; from the actions panel it only swaps content to emojis.
				if(last_show == 0) {
					status = hideViewAnimation(status);
					pickImage.setVisibility(View.GONE);
					takePhoto.setVisibility(View.GONE);
					getLocation.setVisibility(View.GONE);
					actions.setVisibility(View.GONE);
					emojis.setVisibility(View.VISIBLE);

					last_show = 1;
				}else if(last_show == 1){
					status = hideViewAnimation(status);
					pickImage.setVisibility(View.GONE);
					takePhoto.setVisibility(View.GONE);
					getLocation.setVisibility(View.GONE);
					actions.setVisibility(View.GONE);
					emojis.setVisibility(View.VISIBLE);

					showEmojiPanel.setBackgroundResource(R.drawable.emoji);
					last_show = 0;
				}else if(last_show == 2){
					pickImage.setVisibility(View.GONE);
					takePhoto.setVisibility(View.GONE);
					getLocation.setVisibility(View.GONE);
					actions.setVisibility(View.GONE);
					emojis.setVisibility(View.VISIBLE);
					last_show = 1;
				}
			}
		});

		getLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageListActivity.this, LocationReportActivity.class);
				startActivityForResult(intent, CHOOSE_LOCATION_CODE);
			}
		});

		sendFile_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MessageListActivity.this, ChooseSendFileActivity.class);
				startActivityForResult(intent, FILE_SELECT_CODE);
			}
		});

		sendRedBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MessageListActivity.this, SendRedActivtiy.class);
				intent.putExtra("chat_id", chat_id);
				intent.putExtra("chat_type", chatType);
				startActivityForResult(intent, SEND_RED_CODE);
			}
		});

		showEmojis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setEmoji(0);
			}
		});

		showGifs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setEmoji(1);
			}
		});

		// Emoji picks are inserted as bracketed text tokens in the input box rather than sent at
		// once; DeleteEmoji undoes them as a whole.
		emojiAdapter = new EmojiAdapter(MessageListActivity.this, new OnEmojiSelected() {

			/**
			 * 当表情图标被选中时
			 */
			@Override
			public void onEmojiSelected(Emoji emoji) {
				if(!TextUtils.isEmpty(emoji.text)) {
					// Inserts "[name] " at the cursor and moves the cursor past it; for text "ab"
					// with the cursor at 1 and emoji "ok" the box becomes "a[ok] b" with the
					// cursor at 6.
					int index = sendEdit.getSelectionStart();
					String text = sendEdit.getText().toString();
					String startString = text.substring(0, index);
					String endString = text.substring(index, text.length());
					String emojiText = "[" + emoji.text + "] ";
					sendEdit.setFocusable(true);
					sendEdit.setFocusableInTouchMode(true);
					sendEdit.requestFocus();
					sendEdit.setText(startString + emojiText + endString);
					sendEdit.setSelection(index + emojiText.length());
				}
			}

			/**
			 * 当表情回退键被点击时
			 */
			@Override
			public void onEmojiDeleted(Emoji emoji) {
				// The emoji adapter's back key goes to DeleteEmoji, which removes either a whole
				// emoji token or one character before the cursor.
				DeleteEmoji(emoji.text);
			}
		});

		emojiPager.setAdapter(emojiAdapter);
		emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				showIndexMark(index, SELECTED_EMOJI);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Shows the emoji pager first and draws its page dots.
		setEmoji(0);

		mYutumeiAdapter = new YutumeiAdapter(MessageListActivity.this, new OnBuildInYutumeiGifSelected() {
			@Override
			public void onYutumeiGifSelected(YutumeiGif mYutumeiGif) {
				QyxMsg eliteMsg = new QyxMsg();
				eliteMsg.category = "16";
				// A GIF pick is sent at once as category 16 with its name derived from the
				// drawable's resource entry name; an entry name getGifName cannot parse yields an
				// empty name and nothing is sent.
				String entryname = getResources().getResourceEntryName(mYutumeiGif.resourceId);
				String name = getGifName(entryname);
				if(TextUtils.isEmpty(name)) {
					return;
				}
				eliteMsg.content = name;
				sendMessage(eliteMsg, null);
			}
		});

		gifPager.setAdapter(mYutumeiAdapter);
		gifPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				showIndexMark(index, SELECTED_YUTUMEI);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		sendAudioButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View view, MotionEvent motionEvent) {
				// Recording starts only after 200 ms of holding, so a quick tap removes
				// record_runable before it runs and never starts the recorder.
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());// 手指移到想要位置的边界
					sendAudioButton.setBackgroundResource(R.drawable.button_selecter_bg_normal);
					volumeHandler.removeCallbacks(volume_runable);
					recordHandler.removeCallbacks(record_runable);

					recordHandler.postDelayed(record_runable, 200);
				}else if(motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					if(recodeAudioLogView.getVisibility() == View.VISIBLE) {
						// rect is in parent coordinates while the event is relative to the button,
						// so left and top are added before the test; leaving the button marks
						// isInside false, which makes release cancel the recording.
						if(!rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
							isInside = false;
							recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.VISIBLE);
							recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.GONE);
							sendAudioButton.setBackgroundResource(R.drawable.button_selecter_bg_normal);
						}else {
							isInside = true;
							recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.GONE);
							recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.VISIBLE);
							sendAudioButton.setBackgroundResource(R.drawable.button_selecter_bg_normal);
						}
					}
				}else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
					volumeHandler.removeCallbacks(volume_runable);
					recordHandler.removeCallbacks(record_runable);

					// The button stays disabled until sendAudio or sendRecordAudio re-enables it,
					// so a second recording cannot start while one is being sent.
					sendAudioButton.setEnabled(false);
					sendAudioButton.setBackgroundResource(R.drawable.button_selecter_bg_normal);
					if(recording) {
						sendAudio(recorderPath);// 结束录音并发送录音
					}else {
						sendAudioButton.setEnabled(true);
					}
				}

				// Returning false leaves the button's normal touch handling in place.
				return false;
			}
		});

		sendEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Touching the text box collapses any panel at once and scrolls to the newest
				// message, since the keyboard will take the space.
				last_show = 0;
				showEmojiPanel.setBackgroundResource(R.drawable.emoji);
				actionView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0));
				scrollToEnd();
				status = true;
				return false;
			}
		});

		sendEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button shows only while the trimmed text is not empty; whitespace alone
				// keeps the add button.
				if(TextUtils.isEmpty(s) || TextUtils.isEmpty(sendEdit.getText().toString().trim())) {
					send.setVisibility(View.GONE);
					addMoreBtn.setVisibility(View.VISIBLE);
				}else {
					if(count > 0) {
						if(sendEdit.getText().toString().trim().length() > 0) {
							send.setVisibility(View.VISIBLE);
							addMoreBtn.setVisibility(View.GONE);
						}else {
							send.setVisibility(View.GONE);
							addMoreBtn.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Input longer than 2000 characters is cut to 2000; the setText call runs the
				// watcher again, but then the length is 2000 and it stops there.
				if(sendEdit.getText().toString().length() > 2000){
					ZongLiaoApplication.showToast("最大长度不能2000字");
					sendEdit.setText(sendEdit.getText().toString().substring(0,2000));
				}
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll that ends above the last row sets is_get_history; reaching the last
				// row clears it and hides the unread badge.
				if(listView.getLastVisiblePosition() < listView.getCount() - 1) {
					is_get_history = true;
				}

				if(unread_msg != null) {
					if(listView.getLastVisiblePosition() == listView.getCount() - 1) {
						is_get_history = false;
						if(unread_msg.getVisibility() == View.VISIBLE) {
							unread_msg.setVisibility(View.GONE);
							unread_msg.setText("");
						}
					}
				}
				// A new page is loaded only when scrolling stops at the top, no load is running
				// and more history may exist; the 500 ms delay lets the progress bar show first.
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& isScrollTop && !is_freshing && freshable) {
					is_show_pb(true);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getDBmsgAndRefresh();
						}
					}, 500);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The badge tag holds the unread count; each time the last visible row equals the
				// count minus that tag, one unread row is counted as seen. For 20 rows and tag 3,
				// reaching row 17 makes the tag 2 and the text "2"; below 1 the badge hides.
				int count = 0;
				if(!TextUtils.isEmpty(unread_msg.getText().toString())
						&& unread_msg.getTag() != null) {
					count = (Integer) unread_msg.getTag();
					if(listView.getLastVisiblePosition() == listView.getCount() - count) {
						count--;
						unread_msg.setTag(count);
						if(count  > 99) {
							unread_msg.setText("99");
						}else if(count < 1){
							unread_msg.setVisibility(View.GONE);
							unread_msg.setText("");
						}else {
							unread_msg.setText(count + "");
						}
					}
				}

				// isScrollTop feeds the load condition in onScrollStateChanged.
				if(firstVisibleItem == 0) {
					isScrollTop = true;
				}else {
					isScrollTop = false;
				}
			}
		});

		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showEmojiPanel.setBackgroundResource(R.drawable.emoji);
				last_show = 0;
				// Touching the list closes an open panel; false lets the list still scroll.
				if(status == false) {
					status = hideViewAnimation(false);
				}
				return false;
			}
		});

		unread_msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToEnd();
			}
		});

		return this;
	}

	// 正在录音中
	Runnable record_runable = new Runnable() {
		// Runs 200 ms after touch down; the listener is set before Start so onStart can show the
		// recording view, begin volume polling and record the start time in seconds.
		public void run() {
			Recorder.getInstance().SetOnMediaRecoderListener(new OnMediaRecoderListener() {
				@Override
				public void onStart() {
					recodeAudioLogView.setVisibility(View.VISIBLE);
					recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.GONE);
					recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.VISIBLE);
					// Volume polling starts only once the recorder reports it has started.
					volumeHandler.postDelayed(volume_runable, 200);

					recording = true;
					isInside = true;
					recordStartTime = DateUtils.getCurrentSeconds();
				}

				@Override
				public void onOverMaxFileSize(int maxFileSizeBytes) {
				}

				@Override
				public void onOverDuration(int maxTimeMills) {
					// The recorder is started with a 60000 ms limit; on reaching it the recording
					// is ended and sent as if the finger were lifted.
					if(recording) {
						ZongLiaoApplication.showToast(getResources().getString(R.string.over_record_duration));
						sendAudioButton.setBackgroundResource(R.drawable.button_selecter_bg_normal);
						sendAudio(recorderPath);// 结束
					}
				}

				@Override
				public void onFail(String reason) {
					// On failure isInside is forced false so sendAudio only stops and resets, and
					// never sends the empty path.
					if(recording) {
						sendAudioButton.setBackgroundResource(R.drawable.button_selecter_bg_normal);
						isInside = false;
						sendAudio("");// 结束
					}
				}
			}).Start(recorderPath, 60000, 0);
		}
	};

	/**
	 * Ends a recording from release, time limit or failure: it stops polling and the recorder,
	 * then sends only if the finger stayed on the button and more than one second passed.
	 */
	private void sendAudio(String recorderPath) {
		volumeHandler.removeCallbacks(volume_runable);
		recordHandler.removeCallbacks(record_runable);

		recordEndTime = DateUtils.getCurrentSeconds();
		// Times are whole seconds, so a recording of one second or less (timeTrad 0 or 1) counts
		// as too short.
		timeTrad = recordEndTime - recordStartTime;
		recodeAudioLogView.setVisibility(View.GONE);
		Recorder.getInstance().Stop();
		recording = false;
		if(isInside) {
			if(timeTrad <= 1) {
				ZongLiaoApplication.showToast(getResources().getString(R.string.record_too_short));
				sendAudioButton.setEnabled(true);
			}else {
				sendRecordAudio(recorderPath);
			}
		}else {
			sendAudioButton.setEnabled(true);
		}

		isInside = false;
	}

	// 每0.2秒检测并更新音量大小
	Runnable volume_runable = new Runnable() {
		@Override
		public void run() {
			// Volume is read only while recording; the runnable keeps rescheduling itself every
			// 200 ms until one of the removeCallbacks calls stops it.
			if(recording) {
				int volueumn = Recorder.getInstance().GetVisualizer();
				if(volueumn != 0) {
					// Divides the level by 5000 and clamps to the last index; 12000 gives index 2,
					// and 30000 gives 6, clamped to 4.
					volueumn /= 5000;
					if(volueumn > (audioRecordVolumeResource.length - 1))
						volueumn = audioRecordVolumeResource.length - 1;

					audioRecordVolume.setImageResource(audioRecordVolumeResource[volueumn]);
				}
			}

			volumeHandler.postDelayed(this, 200);
		}
	};

	/**
	 * Resets all per-chat state before reading the intent, because onNewIntent calls this again on
	 * the same instance for another chat.
	 */
	public void initData() {
		is_freshing = true;
		freshable = true;
		chatType = 0;// 1表示两人交谈，2表示是群聊交谈
		is_stranger = false;
		is_group_admin = 0;
		// 用来标识是否要选择表情
		status = true;
		chat_id = null;
		last_show = 0;
		is_get_history = false;
		group_talk_member = "";
		isScrollTop = false;
		rightTextView.setText("设置");
		elitesArrayList.clear();
		if(unread_msg != null) {
			unread_msg.setText("");
			unread_msg.setVisibility(View.GONE);
		}

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// chatType arrives as a string and is parsed; a missing or non-numeric value throws here.
		chatType = Integer.valueOf(bundle.getString("chatType"));
		chat_id = bundle.getString("chat_id");
		if(!TextUtils.isEmpty(bundle.getString("stranger_name"))){
			is_stranger = true;//设置陌生人标记
			to_name = bundle.getString("stranger_name");
		}
		// Group participants are loaded so getAtArray can turn @names in text into member ids.
		if(chatType == 2){
			mArrayList = mGroupPartManager.queryAll(Long.valueOf(chat_id));
		}

		// A stranger chat takes its title from the stranger_name extra and skips the friend and
		// group lookups.
		if(!is_stranger) {
			getInfo();
		}

		titleTextView.setText(to_name);
		int width = DensityUtils.dp2px(MessageListActivity.this, 200);
		titleTextView.setWidth(width);
		titleTextView.setSingleLine(true);
		titleTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		titleTextView.setGravity(Gravity.CENTER);

		// A forwarded message in the extras triggers a confirm dialog before it is sent here.
		if(bundle.getParcelable("forwardMsg") != null) {
			forwardMessage = (QyxMsg) bundle.getParcelable("forwardMsg");
			showForwardDialog();
		}

		// A new adapter is built each time so rows from a previous chat are not kept.
		messageAdapter = new MessageAdapter(MessageListActivity.this, elitesArrayList, listView, is_group_admin, sendEdit);
		listView.setAdapter(messageAdapter);

		// Needs messageAdapter set above, since the offset is computed from its row count.
		getDBmsgAndRefresh();
	}
	/**
	 * initView, initListener and initData must run in this order: listeners need the views, and
	 * initData needs both the views and listView ready for the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		ZongLiaoApplication.mApplication.addActivity(this);

		initView();
		initListener();
		initData();
	}

	/**
	 * Undoes what onResume set up: sensor listening, audio mode and the current-chat marker, and
	 * clears the unread count of this chat in the top list.
	 */
	@Override
	protected void onPause() {
		_sensorManager.unregisterListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		if(messageAdapter != null) {
			messageAdapter.stopPlayRecord();
		}
		// chat_id is parsed as a long here; a non-numeric id would throw.
		topListMsgManager.clearByMsg(Long.valueOf(chat_id), chatType);
		ShareData.getInstance().setCurPage(ZongLiaoApplication.PAGE.PAGE_NULL);
		ShareData.getInstance().setChatId(null);
		super.onPause();
	}

	/**
	 * Registers the proximity sensor, refreshes group info so the title shows the member count,
	 * and marks this chat as the current page.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		_sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);

		application = ZongLiaoApplication.getInstance();

		if(chatType == 2) {
			getInfo();
			titleTextView.setText(to_name + "(" + has_count + ")");
		}
		ShareData.getInstance().setChatId(chat_id);

		// The receiver is registered once per instance and only unregistered in onDestroy, so
		// messages keep arriving while the screen is paused.
		if(msgReceiver == null){
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.dalmerex.zongliao.message.recive");
			intentFilter.addAction("com.dalmerex.zongliao.message.status");
			intentFilter.addAction("com.dalmerex.zongliao.at.action");
			intentFilter.addAction("com.dalmerex.zongliao.activity.clear.msg");
			intentFilter.addAction("com.dalmerex.zongliao.message.update.download.file.status");
			intentFilter.addAction("com.dalmerex.zongliao.talk.send.status.action");
			intentFilter.addAction("com.dalmerex.zongliao.talk.message.update.sending.msg.status");
			msgReceiver = new MsgReceiver();

			registerReceiver(msgReceiver, intentFilter);
		}

		ShareData.getInstance().setCurPage(ZongLiaoApplication.PAGE.PAGE_TALK_DETAIL);
	}

	/**
	 * Loads the next older page from the database and prepends it while keeping the visible rows
	 * in place on screen.
	 */
	public void getDBmsgAndRefresh() {
		// Time separator rows are not database rows, so they are taken out of the offset; with 13
		// adapter rows of which 3 are time rows the query skips 10 stored messages.
		int offset = messageAdapter.getCount() - messageAdapter.time_msg_count;//去掉时间行的项
		final int firstVisPos = listView.getFirstVisiblePosition();
		View firstVisView = null;
		// When rows exist, child 1 is read instead of child 0 so its top is used to keep the
		// position.
		if(offset == 0){
			firstVisView = listView.getChildAt(0);
		}else{
			firstVisView = listView.getChildAt(1);
		}

		final int top = firstVisView != null ? firstVisView.getTop() : 0;
		// Layout is blocked until the posted runnable sets the new selection, so the prepend does
		// not show a jump.
		listView.setBlockLayoutChildren(true);

		// Group chats query by chat id; one-to-one chats query by the user's id and the other
		// person's id.
		if(chatType == 2){
			mPageData = msgManager.queryMsg(pageSize, offset, 0L, 0L, Long.valueOf(chat_id));
		}else if(chatType == 1){
			mPageData = msgManager.queryMsg(pageSize, offset, Long.valueOf(ZongLiaoApplication.getCustId()), Long.valueOf(chat_id), 0L);
		}

		// The page's own time rows are added so the next offset skips them too.
		messageAdapter.time_msg_count += mPageData.time_msg_count;// 第一条为时间，没有详细信息，需要过滤掉

		if(mPageData != null){
			elitesArrayList = mPageData.getList();
		}
		final int itemsAddedBeforeFirstVisible = elitesArrayList.size();
		// A short page means the oldest message has been reached.
		if(itemsAddedBeforeFirstVisible < pageSize) {
			freshable = false;
		}
		messageAdapter.prependMessage(elitesArrayList);

		// 加载历史记录后保持原来的滚动位置
		listView.post(new Runnable() {
			@Override
			public void run() {
				// Selects the row that was first before the prepend, shifted by the rows added
				// plus one, and keeps its old top offset; with first row 0 and 10 rows added, row
				// 11 is selected.
				listView.setSelectionFromTop(firstVisPos + itemsAddedBeforeFirstVisible + 1, top);
				listView.setBlockLayoutChildren(false);
				is_freshing = false;
				is_show_pb(false);
			}
		});
	}

	/**
	 * 是否发送转发消息
	 */
	public void showForwardDialog() {
		// Asks before sending the forwarded message to this chat; on confirm the message fields
		// are copied into a new QyxMsg so the original keeps its own ids and status.
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle(R.string.dialog_title);
		alertDialog.setMessage(getResources().getString(R.string.confirm_to_send_in_this_group));
		alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				byte[] file_bytes = null;
				QyxMsg eliteMsg = new QyxMsg();
				eliteMsg.durationTime = forwardMessage.durationTime;
				eliteMsg.category = forwardMessage.category;
				eliteMsg.content = forwardMessage.content;
				eliteMsg.file_path = forwardMessage.file_path;
				eliteMsg.latitude = forwardMessage.latitude;
				eliteMsg.longitude = forwardMessage.longitude;
				eliteMsg.file_name = forwardMessage.file_name;
				eliteMsg.file_size = forwardMessage.file_size;
				eliteMsg.video = forwardMessage.video;
				// With no content but a local file, the file is read so sendMessage can upload it;
				// a read failure leaves the bytes null.
				if(TextUtils.isEmpty(eliteMsg.content) && !TextUtils.isEmpty(eliteMsg.file_path)) {
					File file = new File(eliteMsg.file_path);
					try {
						file_bytes = Utils.getBytesFromFile(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				sendMessage(eliteMsg, file_bytes);
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
		// Set after show so the dialog can only be closed with its two buttons.
		alertDialog.getDialog().setCancelable(false);
	}

	/**
	 * 解析出文本中所有@的成员ID
	 */
	public String getAtArray(String textString){
		// Checks each group member for "@name" anywhere in the text and joins the matching cust_id
		// values with commas in member order; members 5 and 9 both mentioned give "5,9", none
		// gives "".
		String AtArr = "";
		ArrayList<String> groupMember_cust_id_List = new ArrayList<String>();
		int len = mArrayList.size();
		for(int i = 0; i < len; i++){
			String str = "@" + mArrayList.get(i).name;
			// This is a substring test, so "@Al" also matches inside "@Alan".
			int index = textString.indexOf(str);
			if(index >= 0){
				groupMember_cust_id_List.add(mArrayList.get(i).cust_id + "");
			}
		}
		len = groupMember_cust_id_List.size();
		for(int i = 0; i < len; i++){
			if(i == 0){
				AtArr = groupMember_cust_id_List.get(i);
			}else{
				AtArr = AtArr + "," + groupMember_cust_id_List.get(i);
			}
		}
		return AtArr;

	}

	/**
	 * Height in pixels of the bottom panel: four emoji rows, the tab button row and 37 more; at
	 * density 2 that is 80 * 4 + 72 + 37 = 429.
	 */
	private int getEmojiHeight() {
		return emojiItemHeihgt * 4 + buttonHeight + 37;
	}

	/**
	 * With true the bottom panel is animated open from 1 to getEmojiHeight() and the keyboard is
	 * hidden; with false it is animated to 0. Callers store the returned opposite in status, so
	 * status true means the panel is closed.
	 */
	private boolean hideViewAnimation(boolean hide) {
		if(hide == true) {
			PushAnimation animation = new PushAnimation(actionView, 1f, getEmojiHeight());
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					scrollToEnd();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			actionView.startAnimation(animation);
			hideSoftKeyboard();
		}else {
			actionView.startAnimation(new PushAnimation(actionView, getEmojiHeight(), 0f));
		}
		// The inverted value is the new status.
		return !hide;
	}

	/**
	 * Only one of the emoji and GIF pagers is visible at a time.
	 */
	private void switchEmojiGif(int emojiType) {
		switch(emojiType) {
			case SELECTED_EMOJI://点击emoji
				emojiPager.setVisibility(View.VISIBLE);
				gifPager.setVisibility(View.GONE);
				break;
			case SELECTED_YUTUMEI:
				gifPager.setVisibility(View.VISIBLE);
				emojiPager.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Turns each picker's result into a message for sendMessage; only RESULT_OK results are used,
	 * except the settings screen's quit code handled below.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			if(requestCode == CHOOSE_IMAGE_REQUEST_CODE) {
				// Each picked image is saved twice: a 240 px thumbnail under the name plus
				// ".small" and a 720 px copy whose bytes are uploaded.
				select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
				if(select_gl_arr.size() > 0) {
					for(int i = 0; i < select_gl_arr.size(); i++) {
						String path = select_gl_arr.get(i).getPath();
						// The saved name is the md5 of the source path, so picking the same image
						// again reuses the same file name.
						String big_pic_filename = fileUtils.getAlbumDir() + "/" + Utils.md5(path) + ".jpg";
						Bitmap compressBitmapSmall = ImageUtil.CompressImageSameRadioScale(path, 90, 240, 240);
						fileUtils.compressPicAndSaveReturnBytes(compressBitmapSmall, big_pic_filename + ".small", Bitmap.CompressFormat.JPEG, 80);
						if(compressBitmapSmall != null && !compressBitmapSmall.isRecycled()) {
							compressBitmapSmall.recycle();//释放Bitmap内存
						}
						//生成大的压缩图
						bitmap = ImageUtil.CompressImageSameRadioScale(path, 80, 720, 720);
						byte[] bytes = fileUtils.compressPicAndSaveReturnBytes(bitmap, big_pic_filename, Bitmap.CompressFormat.JPEG, 80);
						// A failed save stops the loop, so later images in the list are not sent
						// either.
						if(null == bytes) {
							return;
						}

						QyxMsg eliteMsg = new QyxMsg();
						eliteMsg.category = "2";// 图片类
						eliteMsg.file_path = big_pic_filename;
						sendMessage(eliteMsg, bytes);
					}
				}
			}else if(requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE) {
				// The camera wrote its picture to picFileFullName, set in takePicture; that file's
				// bytes are sent and a 240 px thumbnail is saved beside it.
				try {
					//生成大的压缩图
					bitmap = ImageUtil.CompressImage(currentPhotoPath, 720, 720);
					byte[] bytes = fileUtils.getBytesFromFile(new File(picFileFullName));
					if(null == bytes) {
						return;
					}

					QyxMsg eliteMsg = new QyxMsg();
					eliteMsg.category = "2";// 图片类
					eliteMsg.file_path = picFileFullName;
					sendMessage(eliteMsg, bytes);

					Bitmap compressBitmapSmall = ImageUtil.CompressImage(picFileFullName, 240, 240);
					fileUtils.compressPicAndSaveReturnBytes(compressBitmapSmall, (picFileFullName + ".small"), Bitmap.CompressFormat.JPEG, 80);
					if(compressBitmapSmall != null && !compressBitmapSmall.isRecycled()) {
						compressBitmapSmall.recycle();//释放Bitmap内存
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(requestCode == CHOOSE_LOCATION_CODE){

				// A location message carries the coordinates as text and the address as content,
				// category 17.
				Bundle bu = data.getExtras();
				double locationlng = bu.getDouble("locationlng");
				double locationlat = bu.getDouble("locationlat");
				String address = bu.getString("addr");

				QyxMsg eliteMsg = new QyxMsg();
				eliteMsg.category = "17";
				eliteMsg.longitude = locationlng + "";
				eliteMsg.latitude = locationlat + "";
				eliteMsg.content = address;
				sendMessage(eliteMsg, null);
			}else if(requestCode == CHECK_MEMBER){
				// The picked member name is appended to the text with a trailing space and the
				// cursor moved to the end.
				String name = data.getData().toString();
				String result = sendEdit.getText().toString() + name + " ";
				sendEdit.setText(result);
				sendEdit.setSelection(result.length());
				showSoftKeyboard();
			}else if(requestCode == FILE_SELECT_CODE) {
				// A file message, category 6, with its size taken from the bytes read; a missing
				// pick or failed read sends nothing.
				SendFile mSendFile = data.getParcelableExtra("send_file");
				if(mSendFile == null)
					return;
				File file = new File(mSendFile.filePath);
				byte[] bytes = null;
				try {
					bytes = Utils.getBytesFromFile(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(bytes == null)
					return;

				QyxMsg eliteMsg = new QyxMsg();
				eliteMsg.file_name = mSendFile.fileName;
				eliteMsg.file_path = mSendFile.filePath;
				eliteMsg.file_size = bytes.length + "";
				eliteMsg.category = "6";
				sendMessage(eliteMsg, bytes);
			}else if(requestCode == SEND_RED_CODE)
			{
				// A red envelope message, category 33, keeps its id in file_path and is sent only
				// when an id came back.
				String decription = data.getStringExtra("decription");
				String red_envelop_id = data.getStringExtra("red_envelop_id");
				if(!TextUtils.isEmpty(red_envelop_id))
				{
					QyxMsg eliteMsg = new QyxMsg();
					eliteMsg.content = decription;
					eliteMsg.file_path = red_envelop_id;
					eliteMsg.category = "33";
					sendMessage(eliteMsg, null);
				}
			}
			// The large bitmap made in the image branches is released after sending.
			if(bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();//释放Bitmap内存
			}
		}
		// The settings screen returns the custom code QUIT_GROUP_TALK, not RESULT_OK, so this is
		// checked outside the block above.
		if(requestCode == TALK_SETTING && resultCode == QUIT_GROUP_TALK) {//退群
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fills the sender, chat type and target, decides whether the message can be sent now or needs
	 * an upload first, then stores it on a worker thread.
	 */
	private void sendMessage(QyxMsg eliteMsg, byte[] bytes) {
		send.setEnabled(true);
		eliteMsg.from_cust_name = ZongLiaoApplication.config.getUserName();
		eliteMsg.from_cust_id = Long.parseLong(ZongLiaoApplication.getCustId());
		eliteMsg.chat_type = chatType;
		eliteMsg.msg_type = "3";
		eliteMsg.send_status = "";
		// One-to-one messages have chat_id 0 and the other person as target; group messages have
		// the group id and target 0.
		if(chatType == 1){
			eliteMsg.chat_id = 0l;
			eliteMsg.to_cust_id = Long.valueOf(chat_id);
		}else{
			eliteMsg.chat_id = Long.valueOf(chat_id);
			eliteMsg.to_cust_id = 0l;
		}

		boolean is_send = false;
		String type = eliteMsg.category;
		// category must be numeric; anything else throws here.
		switch (Integer.parseInt(type)) {
			case 1:
				// For text, the ids of @-mentioned members are put in file_path.
				if(!"".equals(getAtArray(eliteMsg.content))){
					eliteMsg.file_path = getAtArray(eliteMsg.content);
				}
				is_send = true;
				break;
			case 2:
				// Images, voice and files with exactly empty content go to uploadMsg and are not
				// marked for sending; any other content is sent as it is.
				if(!"".equals(eliteMsg.content)){
					is_send = true;
				}else {
					uploadMsg(eliteMsg, bytes);
				}
				break;
			case 4:
				if(!"".equals(eliteMsg.content)){
					is_send = true;
				}else {
					uploadMsg(eliteMsg, bytes);
				}
				break;
			case 6:
				if(!"".equals(eliteMsg.content)){
					is_send = true;
				}else {
					uploadMsg(eliteMsg, bytes);
				}
				break;
			case 16:
				is_send = true;
				break;
			case 17:
				is_send = true;
				break;
			case 31:
				is_send = true;
				break;
			case 32:
			case 33:
			case 34:
				is_send = true;
				break;
			default:
				break;
		}

		// Storing happens off the main thread; the row reaches the list only after the insert
		// succeeds.
		insertMsgThread histThread = new insertMsgThread(eliteMsg, is_send);
		histThread.start();
	}

	/**
	 * Writes this chat's preview row in the top list with an unread count of 0, named after the
	 * group or the other person.
	 */
	public void saveOrUpdateTopMsg(QyxMsg eliteMsg) {
		QyxTopMsg eliteTopMsg = new QyxTopMsg();
		eliteTopMsg.chat_type = chatType;
		eliteTopMsg.from_cust_id = Long.valueOf(chat_id);
		eliteTopMsg.content = eliteMsg.content;
		eliteTopMsg.category = eliteMsg.category;
		eliteTopMsg.msgcount = 0;
		if(chatType == 2) {
			GroupTalk groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chat_id));
			if(groupTalk != null) {
				eliteTopMsg.from_name = groupTalk.name;
			}else {
				eliteTopMsg.from_name = to_name;
			}
		}else {
			eliteTopMsg.from_name = to_name;
		}

		String category_name = ZongLiaoApplication.GetMsgContentTypeName(eliteMsg.category);
		// For any category but text with a known type name, the preview shows that name instead of
		// the content.
		if(!eliteMsg.category.equals("1") && !category_name.equals("")) {
			eliteTopMsg.content = category_name;
		}

		topListMsgManager.saveOrUpdate(eliteTopMsg);
	}

	/**
	 * Inserts the message, trying up to five times 100 ms apart; on success it posts what 12 with
	 * arg1 set to 1 when the message is to be sent. If all five inserts fail nothing is posted and
	 * the message never appears.
	 */
	class insertMsgThread extends Thread {
		QyxMsg mEliteMsg;
		boolean mIsSend;
		public insertMsgThread(QyxMsg msg, boolean is_send){
			mEliteMsg = msg;
			mIsSend = is_send;
		}

		@Override
		public void run() {
			int retries = 5;
			while(retries > 0) {
				mEliteMsg._id = msgManager.insertMsg(mEliteMsg, true);
				if(mEliteMsg._id > 0) {
					Message m = myHandler.obtainMessage();
					m.what = 12;
					// The send flag travels in arg1 because obj already carries the message.
					m.arg1 = mIsSend == true? 1 : 0;
					m.obj = mEliteMsg;
					myHandler.sendMessage(m);
					break;
				}else {
					retries--;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Updates the preview, shows the message and scrolls down; if it is to be sent and the
			// application's send returns 0, it is marked "n" in memory and in the database.
			if(msg.what == 12) {
				QyxMsg mEliteMsg = ((QyxMsg) msg.obj);
				int is_send = msg.arg1;

				saveOrUpdateTopMsg(mEliteMsg);

				EliteMsgView message = new EliteMsgView();
				message.msg = mEliteMsg;
				messageAdapter.addMessage(message);

				scrollToEnd();

				if(is_send == 1){
					if(application.sendMessage(mEliteMsg) == 0){
						mEliteMsg.send_status = "n";
						msgManager.updateMsgSendStatus(mEliteMsg.from_cust_id + "", Long.valueOf(mEliteMsg.msg_no), "n", mEliteMsg.msg_time);
					}
				}
			}else if(msg.what == 3){
				// Skips a message already shown as the last row with the same _id; otherwise adds
				// it and, when scrolled away from the end, raises the unread badge instead of
				// scrolling.
				QyxMsg message = (QyxMsg) msg.obj;
				int count = messageAdapter.getCount();
				boolean is_show_msg = false;
				if(count > 0) {
					QyxMsg messageLast = messageAdapter._msgList.get(count - 1).msg;
					if(messageLast._id == message._id) {
						is_show_msg = true;
					}
				}

				if(!is_show_msg) {
					EliteMsgView eliteMsg = new EliteMsgView();
					eliteMsg.msg = message;
					messageAdapter.addMessage(eliteMsg);
					if(is_get_history) {
						try {
							int unread_count = 0;
							if(!TextUtils.isEmpty(unread_msg.getText().toString())) {
								// Once the badge reads "99" the text stays and only the tag count
								// grows, so onScroll can still count down the true number.
								if(unread_msg.getText().equals("99")) {
									if(unread_msg.getTag() != null) {
										unread_count = (Integer) unread_msg.getTag();
									}
									unread_count++;
									unread_msg.setTag(unread_count);
									unread_msg.setVisibility(View.VISIBLE);
									return;
								}else {
									// A badge of "5" becomes 6; the tag is set to the same count,
									// and from 99 up the text stays "99".
									unread_count = Integer.valueOf(unread_msg.getText().toString()) + 1;
								}
							}else {
								unread_count = 1;
							}

							unread_msg.setTag(unread_count);
							if(unread_count < 99) {
								unread_msg.setText(unread_count + "");
							}else {
								unread_msg.setText("99");
							}
							unread_msg.setVisibility(View.VISIBLE);
						}catch(Exception e) {
							unread_msg.setVisibility(View.GONE);
							unread_msg.setText("");
						}
					}else {
						scrollToEnd();
					}
				}
			}else if(msg.what == 4){
				// Finds the row with the same msg_no, sets its new file path and stores the path
				// in the database, without a list refresh.
				QyxMsg message = (QyxMsg) msg.obj;
				int len = messageAdapter._msgList.size();
				for(int i = 0; i < len; i++) {
					if(messageAdapter._msgList.get(i).msg.msg_no.equals(message.msg_no)) {
						messageAdapter._msgList.get(i).msg.file_path = message.file_path;
						break;
					}
				}
				msgManager.updateMsgFilePath(message._id, message.file_path);
				return;
			}else if(msg.what == 5) {
				// Maps the status code to "y" or "n" on the row and may show a toast.
				SendStatusCls mSendStatusCls = (SendStatusCls) msg.obj;
				updateMsgStatus(mSendStatusCls.msg_no, mSendStatusCls.status_code);
			}else if(msg.what == 6) {
				// Appends "@name " to the box, puts the cursor at the end and opens the keyboard.
				sendEdit.setText(sendEdit.getText().toString() + "@" + msg.obj + " ");
				sendEdit.requestFocus();
				sendEdit.setSelection(sendEdit.getText().toString().length());
				showSoftKeyboard();
			}else if(msg.what == 7) {
				// Clears the list, loads the newest page and then builds a new adapter on the page
				// just loaded.
				elitesArrayList.clear();
				getDBmsgAndRefresh();

				messageAdapter = new MessageAdapter(MessageListActivity.this, elitesArrayList, listView, is_group_admin, sendEdit);
				listView.setAdapter(messageAdapter);
				if(elitesArrayList.size() > 0) {
					scrollToEnd();
				}
			}else if(msg.what == 10) {
				// Resets the send status of the row with this msg_no to empty.
				messageAdapter.updateListViewSendStatus(msg.obj.toString(), "");
			}else if(msg.what == 11) {
				// Like code 4 but only in memory, with a list refresh; it does nothing when no
				// adapter exists yet.
				if(messageAdapter == null) {
					return;
				}
				QyxMsg message = (QyxMsg) msg.obj;
				int len = messageAdapter._msgList.size();
				for(int i = 0; i < len; i++) {
					if(messageAdapter._msgList.get(i).msg.msg_no.equals(message.msg_no)) {
						messageAdapter._msgList.get(i).msg.file_path = message.file_path;
						break;
					}
				}
				messageAdapter.notifyDataSetChanged();
				return;
			}
		}
	};

	/**
	 * Starts the chat picker with the message, which later reopens this screen with it in the
	 * forwardMsg extra.
	 */
	public void startForwardMessagePickFriend(QyxMsg message) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("forwardMsg", message);
		Utils.startActivity(this, PickTalkActivity.class, bundle);
	}

	/**
	 * Uploads the attachment bytes with the extension as type; on success it sets the content to
	 * the returned URL, stores it and sends the message, and on failure marks it "n" in the
	 * database and on its row.
	 */
	public void uploadMsg(final QyxMsg eliteMsg, final byte[] bytes){
		if(!TextUtils.isEmpty(eliteMsg.file_path)) {
			String[] arrs = null;
			try {
				// The type is the text after the last dot; a path with no dot uses the last path
				// segment instead.
				arrs = eliteMsg.file_path.split("\\.");
				if(arrs.length < 2) {
					arrs = eliteMsg.file_path.split("\\/");
				}
			}catch(Exception e) {
				arrs[0] = "log";
				arrs[1] = "error";
			}
			new UploadMessageAttachment(bytes, arrs[arrs.length - 1], this, new OnAttachedListener() {
				@Override
				public void onAttached(SendFileResult sendResult, boolean isFailed) {
					if(!isFailed) {
						if(eliteMsg.category.equals("2") || eliteMsg.category.equals("4") || eliteMsg.category.equals("6")){
							if(eliteMsg.category.equals("2")) {
								int w = 0, h = 0;
								int ws = Integer.valueOf(sendResult.getWidth());
								int hs = Integer.valueOf(sendResult.getHeight());
								// Images get the URL plus a display size fitted to 240: 800x600
								// gives 240x180, 600x800 gives 180x240 and a square gives 240x240;
								// other shapes, such as 200x100, leave both at 0.
								if(sendResult.getWidth().equals(sendResult.getHeight())) {
									w = 240;
									h = 240;
								}else if(ws > hs && ws >= 240){
									w = 240;
									float rs = (float) ws / 240;
									h = (int) (hs / rs);
								}else if(hs > ws && hs > 240){
									h = 240;
									float rs = (float) hs / 240;
									w = (int) (ws / rs);
								}
								eliteMsg.content = sendResult.getUrlPath() + "?" + w + "x" + h;
							}else {
								eliteMsg.content = sendResult.getUrlPath();
							}

							updateMsgThread histThread = new updateMsgThread(eliteMsg);
							histThread.start();
						}

						// Voice and files also get their URL in content before sending.
						application.sendMessage(eliteMsg);
					}else{
						// Failed uploads stay in the list with status "n".
						eliteMsg.send_status = "n";
						//更新发送不成功的消息项
						updateMsgThread histThread = new updateMsgThread(eliteMsg);
						histThread.start();

						messageAdapter.updateListViewSendStatus(eliteMsg.msg_no, eliteMsg.send_status);
					}
				}
			});
		}
	}

	/**
	 * Updates the stored message, trying up to five times 100 ms apart while no row is changed.
	 */
	class updateMsgThread extends Thread{
		QyxMsg mEliteMsg;
		public updateMsgThread(QyxMsg msg) {
			mEliteMsg = msg;
		}

		@Override
		public void run() {
			int retries = 5;
			while(retries > 0){
				int count = msgManager.updateMsg(mEliteMsg);
				if(count > 0) {
					break;
				}else {
					retries--;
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
	 * Only onPreview acts: it adds the message to the list and scrolls down.
	 */
	OnSendingCompleted sentCallback = new OnSendingCompleted() {

		@Override
		public void onSucceeful(QyxMsg message) {
		}

		@Override
		public void onPreview(QyxMsg message) {
			EliteMsgView elitemsg = new EliteMsgView();
			elitemsg.msg = message;
			// 发送消息预览
			messageAdapter.addMessage(elitemsg);
			scrollToEnd();
		}

		@Override
		public void onFailed(QyxMsg message) {

		}
	};

	/**
	 * Turns each registered broadcast into a myHandler message so the list is only changed on the
	 * main thread.
	 */
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = null;
			// A received message goes to what 3, which skips it when it is already the last row.
			if(action.equals("com.dalmerex.zongliao.message.recive")) {
				bundle = intent.getExtras();
				QyxMsg message = (QyxMsg) bundle.getParcelable("message");
				Message m = myHandler.obtainMessage();
				m.obj = message;
				m.what = 3;
				myHandler.sendMessage(m);
			}else if(action.equals("com.dalmerex.zongliao.talk.send.status.action")) {
				String msg_no = intent.getStringExtra("msg_no");
				int status_code = intent.getIntExtra("status_code", 0);
				long msg_time = intent.getLongExtra("msg_time", 0l);
				// Status code 0 shows the no-network toast before the status is applied.
				if(status_code == 0){
					ZongLiaoApplication.showToast(getResources().getString(R.string.no_network));
				}

				SendStatusCls mSendStatus = new SendStatusCls();
				mSendStatus.msg_no = msg_no;
				mSendStatus.msg_time = msg_time;
				mSendStatus.status_code = status_code;

				Message m = myHandler.obtainMessage();
				m.obj = mSendStatus;
				m.what = 5;
				myHandler.sendMessage(m);
			}else if(action.equals("com.dalmerex.zongliao.at.action")){
				String name = intent.getStringExtra("name");
				Message msg = myHandler.obtainMessage();
				msg.what = 6;
				msg.obj = name;
				myHandler.sendMessage(msg);
			}else if(action.equals("com.dalmerex.zongliao.activity.clear.msg")){
				Message msg = myHandler.obtainMessage();
				msg.what = 7;
				myHandler.sendMessage(msg);
			}else if(action.equals("com.dalmerex.zongliao.talk.message.update.sending.msg.status")) {
				bundle = intent.getExtras();
				// Each entry is "msg_no,time"; every listed message gets status 0, which
				// updateMsgStatus turns into "n".
				ArrayList<String> msgNoList = bundle.getStringArrayList("update_sending_msg_status");
				int len = msgNoList.size();
				for(int i = 0; i < len; i++) {
					String msg = msgNoList.get(i);
					String[] str = msg.split(",");
					SendStatusCls sc = new SendStatusCls();
					sc.msg_no = str[0];
					sc.msg_time = Long.valueOf(str[1]);
					sc.status_code = 0;


					Message m = myHandler.obtainMessage();
					m.obj = sc;
					m.what = 5;
					myHandler.sendMessage(m);
				}
			}else if(action.equals("com.dalmerex.zongliao.message.update.download.file.status")) {
				bundle = intent.getExtras();
				QyxMsg message = (QyxMsg) bundle.get("msg");
				Message m = myHandler.obtainMessage();
				m.what = 11;
				m.obj = message;
				myHandler.sendMessage(m);
			}
		}
	}

	/**
	 * Carries one send status from the receiver to myHandler what 5.
	 */
	class SendStatusCls {
		public String msg_no;
		public long msg_time;
		public int status_code;
	}

	/**
	 * Reads the shared recording, copies it to a new time-named .amr file kept as the message's
	 * file, and sends the bytes as a voice message.
	 */
	private void sendRecordAudio(String recoderPath) {
		File file = new File(recoderPath);
		byte[] bytes = null;
		try {
			bytes = Utils.getBytesFromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The copy keeps this message's audio once the next recording overwrites recorderPath.
		File file2 = fileUtils.getFileByTime("amr");
		Utils.copyFile(recoderPath, file2.getAbsolutePath());

		QyxMsg eliteMsg = new QyxMsg();
		eliteMsg.category = "4";// 语音类
		eliteMsg.file_path = file2.getAbsolutePath();
		// The duration is capped at 60 seconds, matching the recorder's 60000 ms limit.
		if(timeTrad > 60) {
			timeTrad = 60;
		}
		eliteMsg.durationTime = (int) timeTrad;

		sendMessage(eliteMsg, bytes);

		sendAudioButton.setEnabled(true);
	}

	/**
	 * Clears the unread badge and jumps to the last row after 500 ms, letting rows added just
	 * before be laid out first.
	 */
	public void scrollToEnd() {
		is_get_history = false;
		unread_msg.setText("");
		unread_msg.setVisibility(View.GONE);

		// The row count is taken now; rows added during the delay are not part of the jump.
		final int len = messageAdapter.getCount();
		if(len > 0){
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(len);
				}
			}, 500);
		}
	}

	/**
	 * Rebuilds the page dots below the panel: one per page of the chosen adapter, with the dot at
	 * index shown as selected.
	 */
	private void showIndexMark(int index, int type) {
		int max = 0;
		switch(type) {
			case SELECTED_EMOJI:
				max = emojiAdapter.getCount();
				break;
			case SELECTED_YUTUMEI:
				max = mYutumeiAdapter.getCount();
				break;
			default:
				break;
		}

		indexGroup.removeAllViews();
		for(int i = 0; i < max; i++) {
			ImageView image = new ImageView(this);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			if(index == i) {
				image.setImageResource(R.drawable.point_selected);
			}else {
				image.setImageResource(R.drawable.point);
			}
			image.setLayoutParams(lp);
			indexGroup.addView(image);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * A reading equal to the sensor's maximum range means nothing is close, giving normal mode;
	 * any smaller reading switches to in-call mode while the phone is held close.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		f_proximiny = event.values[0];
		if(f_proximiny == mProximiny.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	/**
	 * Only 200 counts as sent ("y"); every other code marks the row "n", and 403 and 404 also show
	 * their own toast.
	 */
	public void updateMsgStatus(String msgNo, int status_code) {
		String send_status;
		if(status_code == 200){
			send_status = "y";
		}else{
			send_status = "n";
		}
		messageAdapter.updateListViewSendStatus(msgNo, send_status);

		if(status_code == 403){
			ZongLiaoApplication.showToast(getResources().getString(R.string.chat_tip_no_friend));
		}else if(status_code == 404){
			ZongLiaoApplication.showToast(getResources().getString(R.string.chat_tip_not_in_group));
		}
	}

	/**
	 * For a friend it sets the title name; for a group it reads the stored group for admin flag,
	 * organization ids, member count and name, and fetches details from the server for ordinary
	 * groups.
	 */
	private void getInfo() {
		if(chatType == 1) {
			FriendEntity entity = FriendDB.getFriend(chat_id);
			if(entity != null && entity.custId != null) { // getFriend gives an empty entity for one not among the friends
				if(entity.custId.equals("10000")) {//如果是总聊小助手
					to_name = "总聊小助手";
				}else {
					to_name = entity.custName;
				}
			}
		}else if(chatType == 2) {
			boolean isGetNewGroupInfo = true;
			GroupTalk groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chat_id));
			// A stored group with an empty name gets to_name written in, before to_name itself
			// falls back to the group's name.
			if(groupTalk != null && TextUtils.isEmpty(groupTalk.name)) {
				groupTalkDbManager.updateSingle(Long.valueOf(chat_id), "name", to_name);
			}

			if(groupTalk != null) {
				is_group_admin = groupTalk.is_admin;
				org_type_id = groupTalk.org_type_id;
				organization_id = groupTalk.org_id;
				// Groups with org_type_id 8 or 7 already carry their organization data, so no
				// server fetch is made for them.
				if((org_type_id == 8 || org_type_id == 7)) {
					isGetNewGroupInfo = false;
				}else {
					isGetNewGroupInfo = true;
				}

				if(TextUtils.isEmpty(to_name)) {
					to_name = groupTalk.name;
				}

				has_count = groupTalk.has_count;

				// A non-zero group_id replaces chat_id, so later calls use the group's id.
				if(groupTalk.group_id != 0) {
					chat_id = groupTalk.group_id + "";// 群的ID号
				}

				// Without any name, the title is built from the member-count text pattern.
				if(TextUtils.isEmpty(to_name)) {
					to_name = MessageFormat.format(group_talk_member, groupTalk.has_count);
				}else {
					int org = groupTalk.org_type_id;
					if(org != TalkOrgType.GROUP_TALK) {

					}
				}
			}

			// The fetch is asynchronous; org_type_id and organization_id change only when it
			// answers.
			if(isGetNewGroupInfo) {//自建的群信息
				getGroupDetail(chat_id);
			}
		}
	}

	/**
	 * 获得群所属信息
	 */
	private void getGroupDetail(String chat_id) {
		// An empty id skips the request; on success only the organization type and id are kept.
		if(!TextUtils.isEmpty(chat_id)) {
			ZongLiaoApplication.mApplication.getNewGroup(ZongLiaoApplication.getCustId(), chat_id, "setting", new OnGetGroupTalk() {
				@Override
				public void onSucceeful(String status, GetGroupMessageDetail.GetGroupMessageDetailResult result) {
					if(result != null) {
						org_type_id = result.org_type_id;
						organization_id = result.org_id;
					}
				}

				@Override
				public void onFailed(String status, String from) {

				}
			});
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Stops playback, removes this activity from the application's list and unregisters the
	 * receiver set in onResume.
	 */
	@Override
	protected void onDestroy() {
		if(messageAdapter != null) {
			messageAdapter.stopPlayRecord();
		}
		ZongLiaoApplication.mApplication.removeActivity(this);
		if(msgReceiver != null){
			unregisterReceiver(msgReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Shows the keyboard after 100 ms on a Timer thread, giving the text box time to take focus.
	 */
	private void showSoftKeyboard() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			public void run(){
				InputMethodManager m = (InputMethodManager) sendEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(sendEdit, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}

	/**
	 * Hides the keyboard and then sleeps 20 ms on the calling thread, which is the main thread for
	 * every caller here.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses this instance for the new intent; setIntent must come first because initData reads
	 * getIntent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initData();
	}

	/**
	 * Keeps the first two underscore-separated parts and adds ".gif"; "abc_01_x" gives
	 * "abc_01.gif", and a name with no underscore throws inside and returns "".
	 */
	private String getGifName(String pngName) {
		String s = "";
		try {
			String[] str = pngName.split("_");
			String gif_name = str[0] + "_" + str[1];
			s = gif_name + ".gif";
		}catch(Exception e) {

		}
		return s;
	}

	/**
	 * Index 0 shows the emoji tab and 1 the GIF tab, highlights the chosen tab button and redraws
	 * the dots for that pager's current page.
	 */
	private void setEmoji(int index) {
		switch(index) {
			case 0:
				switchEmojiGif(SELECTED_EMOJI);
				showEmojis.setTextColor(getResources().getColor(R.color.selected_text));
				showEmojis.setBackgroundColor(getResources().getColor(R.color.selected_bg));

				showGifs.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				showGifs.setTextColor(getResources().getColor(R.color.default_text));
				showIndexMark(emojiPager.getCurrentItem(), SELECTED_EMOJI);
				break;
			case 1:
				switchEmojiGif(SELECTED_YUTUMEI);
				showGifs.setBackgroundColor(getResources().getColor(R.color.selected_bg));
				showGifs.setTextColor(getResources().getColor(R.color.selected_text));

				showEmojis.setTextColor(getResources().getColor(R.color.default_text));
				showEmojis.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				showIndexMark(gifPager.getCurrentItem(), SELECTED_YUTUMEI);
				break;
			default:
				break;
		}
	}

	/**
	 * 删除表情
	 */
	private void DeleteEmoji(String emoji_name) {
		// Removes a whole "[name" token when the character before the cursor is "]" and the token
		// starts after the previous "] "; otherwise removes one character. Since inserted tokens
		// end with a space, the first press removes the space and the second the token.
		if(sendEdit != null){
			int start = sendEdit.getSelectionStart();
			String content = sendEdit.getText().toString();
			if(TextUtils.isEmpty(content) || start == 0) {
				return;
			}

			String startContent = content.substring(0, start);
			String endContent = content.substring(start, content.length());
			String lastContent = content.substring(start - 1, start);
			// For "a[ok]" with the cursor at 5 and emoji "ok", last is 1 and lastChar is -1, so
			// the text becomes "a" with the cursor at 1.
			int last = startContent.lastIndexOf("[" + emoji_name);
			int lastChar = startContent.substring(0, startContent.length() - 1).lastIndexOf("] ");

			// last must also be found, since -1 means no such token before the cursor.
			if("]".equals(lastContent) && last > lastChar && last != -1) {
				sendEdit.setText(startContent.substring(0, last) + endContent);
				CharSequence info = sendEdit.getText();
				if(info instanceof Spannable) {
					Spannable spanText = (Spannable) info;
					Selection.setSelection(spanText, last);
				}
			}else {
				sendEdit.setText(startContent.substring(0, start - 1) + endContent);
				CharSequence info = sendEdit.getText();
				if(info instanceof Spannable) {
					Spannable spanText = (Spannable) info;
					Selection.setSelection(spanText, (start - 1));
				}
			}
		}
	}

	/**
	 * Works only with external storage mounted; otherwise the button does nothing.
	 */
	private void takePicture() {
		String status = Environment.getExternalStorageState();
		if(status.equals(Environment.MEDIA_MOUNTED))
		{
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if(!outDir.exists()) {
				outDir.mkdirs();
			}
			// The file name is the current time in milliseconds, so each photo gets its own file.
			File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
			picFileFullName = outFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
		}
	}

	/**
	 * 阻止粘贴表情
	 */
	InputFilter emojiFilter = new InputFilter() {
		// Any inserted text that matches this pattern is rejected.
		Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
			// Returning "" drops the whole inserted chunk, not just the matching character; null
			// keeps the input as typed.
			if(emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};
}
