/*
 * Drives a chat ListView from a shared list of EliteMsgView items. Each row gets one of 22
 * layouts, chosen from the message's numeric category and from whether its sender id equals the
 * logged-in user's id. getView inflates or recycles a row, binds the views every layout may share
 * through BaseViewHolder, then binds the views specific to that type. Clicks and long clicks on
 * rows open detail screens, the context menu, resend, voice playback and red-envelope lookups.
 * Voice and gif files download on worker threads and come back to the UI thread through myHandler
 * or View.post. The message list, the is_playing and is_loading flags on its items and
 * last_palying_index are shared state that these paths change before refreshing the list.
 */
package com.dalmerex.zongliao.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetro.control.callback.OnDownloadGif;
import com.evmetro.control.protocol.QyxMsg;
import com.evmetro.control.protocol.QyxTopMsg;
import com.evmetro.control.utilities.DensityUtils;
import com.evmetro.control.utilities.FileUtils;
import com.evmetro.control.utilities.TimeUtility;
import com.evmetro.control.utilities.Utils;
import com.evmetro.control.way.client.utils.DateUtils;
import com.aswife.adapter.ASWifeAdapter;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.listener.OnMediaPlayerListener;
import com.aswife.listener.OnProgressListener;
import com.aswife.media.Player;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.GifDrawable;
import com.aswife.ui.GifImageView;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.activity.map.baidu.LocationNavigationActivity;
import com.dalmerex.zongliao.activity.movement.MovementDetailActivity;
import com.dalmerex.zongliao.activity.notices.NoticeDetailActivity;
import com.dalmerex.zongliao.activity.personl.MeDetailActivity;
import com.dalmerex.zongliao.activity.red.ReceiveRedDialogActivity;
import com.dalmerex.zongliao.activity.red.ReceiveRedEnvelopInvokItem;
import com.dalmerex.zongliao.activity.red.RedDetailActivity;
import com.dalmerex.zongliao.activity.talk.DownloadFileActivity;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.dalmerex.zongliao.entities.FileType;
import com.dalmerex.zongliao.entities.SendFile;
import com.dalmerex.zongliao.images.FileCache2;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.invokeitems.collect.AddCollectInvokeItem;
import com.dalmerex.zongliao.invokeitems.talk.OnAttachedListener;
import com.dalmerex.zongliao.invokeitems.talk.UploadMessageAttachment;
import com.dalmerex.zongliao.talk.TalkUtils;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.utilities.emoji.Emoji;
import com.dalmerex.zongliao.view.entity.EliteMsgView;
import com.dalmerex.zongliao.views.LocationView;
import com.dalmerex.zongliao.views.PictureShowActivity;
import com.dalmerex.zongliao.views.PlayRecordView;
import com.dalmerex.zongliao.widget.MyDialog;
import com.selrelio.chat.common.tran.bean.SendFileResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * HandlerLeak is suppressed because myHandler is an anonymous Handler subclass that holds the
 * adapter. The adapter keeps the caller's list reference and edits it in place, so the caller and
 * the rows see the same list object.
 */
@SuppressLint("HandlerLeak")
public class MessageAdapter extends ASWifeAdapter{
	
    /**
     * Row type ids returned by getItemViewType. They must stay distinct and below getViewTypeCount
     * (22), because the ListView recycler keeps one scrap pool per type value. TALK_SYSTEM is also
     * the fallback for any category without its own layout.
     */
    private final static int TALK_SYSTEM = 0;
    private final static int TALK_RECEIVED_TEXT = 1;
    private final static int TALK_RECEIVED_IMAGE = 2;
    private final static int TALK_RECEIVED_AUDIO = 3;
    private final static int TALK_RECEIVED_LOCATION = 4;
    private final static int TALK_RECEIVED_GIF=5;
    private final static int TALK_RECEIVED_FILE=12;
    private final static int TALK_RECEIVED_MONEY=14;
    private final static int TALK_RECEIVED_NOTICE=16;
    private final static int TALK_RECEIVED_MOVEMENT=18;
    private final static int TALK_RECEIVED_TRIBAL_MOVEMENT=20;
    
    /**
     * Sent-side counterparts. The numbers interleave with the received ids, so a new type needs an
     * unused value below 22 or a larger getViewTypeCount.
     */
    private final static int TALK_SEND_TEXT = 6;
    private final static int TALK_SEND_IMAGE = 7;
    private final static int TALK_SEND_AUDIO = 8;
    private final static int TALK_SEND_LOCATION = 9;
    private final static int TALK_SEND_GIF=10;
    private final static int TALK_SEND_FILE=13;
    
    /**
     * Type for the separator rows that addMessage inserts with category "-1"; only their layout
     * fills timeText.
     */
    private final static int TALK_TIME=11;
    private final static int TALK_SEND_MONEY=15;
    private final static int TALK_SEND_NOTICE=17;
    private final static int TALK_SEND_MOVEMENT=19;
    private final static int TALK_SEND_TRIBAL_MOVEMENT=21;

    /**
     * Used to inflate views, start activities and build dialogs. The constructor casts it to
     * Activity and the long-click menu casts it to MessageListActivity, so it has to be that
     * activity.
     */
    private Context mContext;

    /**
     * Only tested for null in updateListViewSendStatus; no row is looked up through it in this
     * class.
     */
    private ListView mListView;

    private LayoutInflater _mlLayoutInflater;
    private Emoji mEmoji;

    /**
     * The rows are drawn from this list in display order. It mixes real messages with time
     * separators, and the adapter writes each item's index, is_playing and is_loading.
     */
    public ArrayList<EliteMsgView> _msgList;
    
    /**
     * The item whose voice clip was started last. playRecord, stopPlayRecord and the Player
     * completion callback clear its is_playing flag, so only that row's animation is turned off
     * when playback changes.
     */
    public EliteMsgView last_palying_index;

    /**
     * Screen width in pixels minus 180dp, computed once in the constructor. getSoundBgWidth
     * divides it into 60 steps to size voice bubbles.
     */
    private int sound_msg_bg_total_width;

    /**
     * Downloader used by downloadMsg for voice clips and by downloadGif for gifs; both calls run
     * on worker threads they create.
     */
    protected FileUtils fileUtils = new FileUtils("ZongLiaoIM");
    
    /**
     * Count of separators added by addMessage and lowered when delMsg drops one. prependMessage
     * and appendMessage leave it unchanged.
     */
    public int time_msg_count = 0;
    
    /**
     * Screen size in pixels, read from the display metrics in the constructor. w_screen caps the
     * width of received images at half the screen.
     */
    int w_screen, h_screen;

    boolean enabled = true;
    
	/**
	 * Database helper for message records. Deletes, resend status, downloaded file paths and read
	 * flags are written through this instance.
	 */
	private TalkMsgManager takeMsgManager = new TalkMsgManager();
	/**
	 * Receives the rebuilt conversation entry in updateTopMsg after a message is deleted.
	 */
	private TopListMsgManager	topListMsgManager = new TopListMsgManager();
	
	/**
	 * Only its getFileSize is used, to format the file_size strings of file rows.
	 */
	private SendFile mSendFile = null;
    /**
     * Chat input box. hideSoftKeyboard uses its window token to close the keyboard when a row is
     * touched.
     */
    private EditText mEditText;
    
    /**
     * Needs an Activity context because of the window manager cast below. myHandler is created as
     * a field while this runs, so the adapter should be built on the UI thread for download
     * results to reach the views there.
     */
    public MessageAdapter(Context context, ArrayList<EliteMsgView> msgList, ListView listView, int is_admin, EditText mEditText) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        w_screen = dm.widthPixels;
        h_screen = dm.heightPixels;
        
        mSendFile = new SendFile();
        
        this.mEditText = mEditText;
        mContext = context;
        mListView = listView;
        _mlLayoutInflater = LayoutInflater.from(context);
        _msgList = msgList;

        // Registers a listener on the shared Player instance. When a clip finishes, the item in
        // last_palying_index stops animating. Seek and failure events do nothing, so is_playing
        // stays set after a failure until another play or stopPlayRecord.
        Player.getInstance().SetOnMediaPlayerListener(new OnMediaPlayerListener() {

            @Override
            public void onSeekComplete(int currentMills, int totalMills, int videoWidth, int videoHeight) {

            }

            @Override
            public void onPlayComplete() {
                if (last_palying_index != null) {
                    last_palying_index.is_playing = false;
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String reason) {

            }
        });

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // dm has just been refilled from the activity's default display. For example, a 1080px
        // wide screen at density 3 gives 1080 - 540 = 540.
        sound_msg_bg_total_width = dm.widthPixels - DensityUtils.dp2px(context, 180);
        
		// Turns message text into spanned text with emoji images for text rows, through
		// getSpannedRate.
		mEmoji = new Emoji();

    }

    @Override
    public int getCount() {
        return _msgList.size();
    }

    @Override
    public EliteMsgView getItem(int position) {
        return _msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than every id getItemViewType returns (0 through 21), because the
        // ListView recycler indexes its pools by type.
        return 22;
    }
    
	View ListItemView;

	/**
	 * Builds or recycles the row for position in three passes: get the holder (inflate and wire a
	 * new row, or read the tag of a recycled one), bind the views from BaseViewHolder, then bind
	 * the type-specific views. It also writes position into eliteMsgView.index, which downloadMsg
	 * later uses to find the row again.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final EliteMsgView eliteMsgView = getItem(position);
		eliteMsgView.index = position;
		final QyxMsg message = eliteMsgView.msg;
        
        String avatar_path;
        // The sender id is compared as a string with the logged-in id. The user's own rows use the
        // configured avatar; all others get a small personal avatar URL built from the sender id.
        if ((new StringBuilder(String.valueOf(message.from_cust_id)).toString()).equals(ZongLiaoApplication.getCustId())) {//自己的头像
        	avatar_path = ZongLiaoApplication.config.getUserAvatar();
        } else {//对方的头像
    		avatar_path = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, new StringBuilder(String.valueOf(message.from_cust_id)).toString(), ImageType.IAMGE_SMALL, "");
        }

        // Only the holder matching type is assigned below and the others stay null, so each case
        // in the bind switch must use the holder of its own type.
        BaseViewHolder holder;
        SystemViewHolder systemHolder = null;
        ReceivedTextViewHolder receivedTextHolder = null;
        ReceivedImageViewHolder receivedImageHolder = null;
        ReceivedAudioViewHolder receivedAudioHolder = null;
        ReceivedLocationViewHolder receivedLocationHolder = null;
        ReceivedGifViewHolder receivedGifHolder = null;
        ReceivedNoticeViewHolder receivedNoticeViewHolder = null;
        ReceivedMovementViewHolder receivedMovementViewHolder = null;
        ReceivedTribalMovementViewHolder receivedTribalMovementViewHolder = null;
        ReceivedFileViewHolder receivedFileHolder = null;
        ReceivedMoneyViewHodler receivedMoneyViewHodler = null;

        SendTextViewHolder sendTextHolder = null;
        SendImageViewHolder sendImageHolder = null;
        SendAudioViewHolder sendAudioHolder = null;
        SendLocationViewHolder sendLocationHolder = null;
        SendGifViewHolder sendGifHolder = null;
        SendFileViewHolder sendFileHolder = null;
        SendMoneyViewHolder sendMoneyViewHolder = null;
        SendNoticeViewHolder sendNoticeViewHolder = null;
        SendMovementViewHolder sendMovementViewHolder = null;
        SendTribalMovementViewHolder sendTribalMovementViewHolder = null;
        
        TimeViewHolder timeHolder = null;
        
        int type = getItemViewType(position);
        
        // The ListView only hands back a convertView from a row of the same type, so its tag can
        // be cast to that type's holder. New rows are inflated with no parent and tagged with
        // their holder.
        if (convertView == null) {
            switch (type) {
                case TALK_TIME:
                    timeHolder = new TimeViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_time, null);
                    timeHolder.timeText = (TextView) convertView.findViewById(R.id.time);
                    convertView.setTag(timeHolder);
                    break;
                case TALK_SYSTEM:
                    systemHolder = new SystemViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_system, null);
                    convertView.setTag(systemHolder);
                    break;
                case TALK_RECEIVED_TEXT:
                    receivedTextHolder = new ReceivedTextViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_text, null);
                    receivedTextHolder.received_text = (TextView) convertView.findViewById(R.id.received_text);
                    receivedTextHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    receivedTextHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                    receivedTextHolder.group = convertView.findViewById(R.id.group);
                    // The long click opens the message menu. The listener reads the EliteMsgView
                    // from group's tag, which the common binding sets for every row that has a
                    // group.
                    receivedTextHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(receivedTextHolder);
                    break;
                case TALK_RECEIVED_IMAGE:
                    receivedImageHolder = new ReceivedImageViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_image, null);
                    receivedImageHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    receivedImageHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                    receivedImageHolder.received_image = (MaskImageView) convertView.findViewById(R.id.received_image);
                    receivedImageHolder.received_image_bg = (RelativeLayout) convertView.findViewById(R.id.received_image_bg);
                    // For received images the tappable group is the background frame that gets
                    // sized, so tapping it opens the full picture through the common click
                    // handler.
                    receivedImageHolder.group = convertView.findViewById(R.id.received_image_bg);
                    // This tag is written only when the row is first inflated, with that first
                    // message's content.
                    receivedImageHolder.received_image.setTag(message.content);
                    convertView.setTag(receivedImageHolder);
                    break;
                case TALK_RECEIVED_AUDIO:
                    receivedAudioHolder = new ReceivedAudioViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_audio, null);
                    receivedAudioHolder.group = convertView.findViewById(R.id.group);
                    receivedAudioHolder.receied_duration = (TextView) convertView.findViewById(R.id.received_duration);
                    receivedAudioHolder.received_record = (PlayRecordView) convertView.findViewById(R.id.received_record);
                    receivedAudioHolder.received_loading = (ProgressBar) convertView.findViewById(R.id.received_loading);
                    receivedAudioHolder.received_read_status = (ImageView) convertView.findViewById(R.id.received_read_status);
                    receivedAudioHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    receivedAudioHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);

                    receivedAudioHolder.group.setOnLongClickListener(mLongClickListener);
                    // 是否需要显示正在加载按钮
                    if (eliteMsgView.is_loading) {
                    	// Copy of the loading state applied at inflation. The bind switch sets the
                    	// same views again on every bind, including recycled rows.
                    	receivedAudioHolder.received_read_status.setVisibility(View.GONE);
                        receivedAudioHolder.received_loading.setVisibility(View.VISIBLE);
                    } else {
                        receivedAudioHolder.received_loading.setVisibility(View.INVISIBLE);
                    }
                    convertView.setTag(receivedAudioHolder);
                    break;

                case TALK_RECEIVED_LOCATION:
                    receivedLocationHolder = new ReceivedLocationViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_location, null);
                    receivedLocationHolder.received_location = (LocationView) convertView.findViewById(R.id.received_location);
                    receivedLocationHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    receivedLocationHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                    receivedLocationHolder.group = convertView.findViewById(R.id.group);
                    receivedLocationHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(receivedLocationHolder);
                    break;
                case TALK_RECEIVED_GIF:
                	 receivedGifHolder = new ReceivedGifViewHolder();
                     convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_gif, null);
                     receivedGifHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                     receivedGifHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                     receivedGifHolder.received_gif = (GifImageView) convertView.findViewById(R.id.received_gif);
                     receivedGifHolder.received_gif.setOnLongClickListener(mLongClickListener);
                     convertView.setTag(receivedGifHolder);
					break;

                case TALK_SEND_TEXT:
                    sendTextHolder = new SendTextViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_text, null);
                    sendTextHolder.send_text = (TextView) convertView.findViewById(R.id.sent_text);
                    sendTextHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    sendTextHolder.send_loading = (ProgressBar) convertView.findViewById(R.id.send_loading);
                    sendTextHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    sendTextHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    sendTextHolder.group = convertView.findViewById(R.id.sent_group);
					convertView.setTag(sendTextHolder);
                    break;
                case TALK_SEND_IMAGE:
                    sendImageHolder = new SendImageViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_image, null);
                    sendImageHolder.send_image = (MaskImageView) convertView.findViewById(R.id.sent_image);
                    sendImageHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    sendImageHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    sendImageHolder.send_loading = (ProgressBar) convertView.findViewById(R.id.send_loading);
                    sendImageHolder.group = (FrameLayout) convertView.findViewById(R.id.send_image_bg);
                    sendImageHolder.send_image_bg = (FrameLayout) convertView.findViewById(R.id.send_image_bg);
                    sendImageHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);

                    if (!TextUtils.isEmpty(message.file_path))
                    	sendImageHolder.send_image.setTag("file://" + message.file_path + ".small");
                    else
                    	sendImageHolder.send_image.setTag(message.content);
                    convertView.setTag(sendImageHolder);
                    break;
                case TALK_SEND_AUDIO:
                    sendAudioHolder = new SendAudioViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_audio, null);
                    sendAudioHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    sendAudioHolder.send_record = (PlayRecordView) convertView.findViewById(R.id.sent_record);
                    sendAudioHolder.send_duration = (TextView) convertView.findViewById(R.id.sent_duration);
                    sendAudioHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    sendAudioHolder.send_loading = (ProgressBar) convertView.findViewById(R.id.send_loading);
                    sendAudioHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    sendAudioHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    sendAudioHolder.group = (RelativeLayout) convertView.findViewById(R.id.sent_group);
                    sendAudioHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendAudioHolder);
                    break;

                case TALK_SEND_LOCATION:
                    sendLocationHolder = new SendLocationViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_location, null);
                    sendLocationHolder.send_Location = (LocationView) convertView.findViewById(R.id.sent_location);
                    sendLocationHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    sendLocationHolder.send_loading = (ProgressBar) convertView.findViewById(R.id.send_loading);
                    sendLocationHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    sendLocationHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    sendLocationHolder.group = convertView.findViewById(R.id.sent_group);
                    sendLocationHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendLocationHolder);
                    break;
                case TALK_SEND_GIF:
               	 	sendGifHolder = new SendGifViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_gif, null);
                    sendGifHolder.send_gif = (GifImageView) convertView.findViewById(R.id.sent_gif);
                    sendGifHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    sendGifHolder.send_loading = (ProgressBar) convertView.findViewById(R.id.send_loading);
                    sendGifHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    sendGifHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    sendGifHolder.send_gif.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendGifHolder);
                    break;
                case TALK_RECEIVED_FILE:
               	 	receivedFileHolder = new ReceivedFileViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_file, null);
                    receivedFileHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    receivedFileHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                    receivedFileHolder.received_file_image = (ImageView) convertView.findViewById(R.id.received_file_image_view);
                    receivedFileHolder.received_file_name = (TextView) convertView.findViewById(R.id.received_file_name_tv);
                    receivedFileHolder.received_file_size = (TextView) convertView.findViewById(R.id.received_file_size_tv);
                    receivedFileHolder.download_received_file_status = (TextView) convertView.findViewById(R.id.download_status);
                    receivedFileHolder.group = convertView.findViewById(R.id.group);
                    receivedFileHolder.group.setOnLongClickListener(mLongClickListener);
					convertView.setTag(receivedFileHolder);
                    break;
                case TALK_SEND_FILE:
                    sendFileHolder = new SendFileViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_file, null);
                    sendFileHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    sendFileHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    sendFileHolder.send_loading = (ProgressBar) convertView.findViewById(R.id.send_loading);
                    sendFileHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    sendFileHolder.send_file_image = (ImageView) convertView.findViewById(R.id.send_file_image_view);
                    sendFileHolder.send_file_name = (TextView) convertView.findViewById(R.id.send_file_name_tv);
                    sendFileHolder.send_file_size = (TextView) convertView.findViewById(R.id.send_file_size_tv);
                    sendFileHolder.send_file_status = (TextView) convertView.findViewById(R.id.send_file_status);
                    sendFileHolder.group = convertView.findViewById(R.id.sent_group);
                    sendFileHolder.group.setOnLongClickListener(mLongClickListener);
					convertView.setTag(sendFileHolder);
                    break;

                case TALK_RECEIVED_MONEY:
                	receivedMoneyViewHodler = new ReceivedMoneyViewHodler();
                	convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_money, null);
                	receivedMoneyViewHodler.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                	receivedMoneyViewHodler.received_name = (TextView) convertView.findViewById(R.id.received_name);
                	receivedMoneyViewHodler.received_money_content_tv = (TextView) convertView.findViewById(R.id.received_money_content_tv);
                	receivedMoneyViewHodler.group = convertView.findViewById(R.id.group);
                	receivedMoneyViewHodler.group.setOnLongClickListener(mLongClickListener);
					convertView.setTag(receivedMoneyViewHodler);
					break;
                case TALK_SEND_MONEY:
                	sendMoneyViewHolder = new SendMoneyViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_money, null);
                    sendMoneyViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    sendMoneyViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    sendMoneyViewHolder.send_money_content_tv = (TextView) convertView.findViewById(R.id.send_money_content_tv);
                    sendMoneyViewHolder.send_loading = (ProgressBar) convertView.findViewById(R.id.send_loading);
                    sendMoneyViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    sendMoneyViewHolder.group = convertView.findViewById(R.id.sent_group);
                    sendMoneyViewHolder.group.setOnLongClickListener(mLongClickListener);
					convertView.setTag(sendMoneyViewHolder);
                	break;
                case TALK_RECEIVED_NOTICE:
                	receivedNoticeViewHolder = new ReceivedNoticeViewHolder();
                	convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_notice, null);
                	receivedNoticeViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                	receivedNoticeViewHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                	receivedNoticeViewHolder.type_name = (TextView) convertView.findViewById(R.id.type_name);
                	receivedNoticeViewHolder.received_notice_content_tv = (TextView) convertView.findViewById(R.id.received_notice_content_tv);
                	receivedNoticeViewHolder.received_notice_name_tv = (TextView) convertView.findViewById(R.id.received_notice_name_tv);
                	receivedNoticeViewHolder.received_notice_image_view = (MaskImageView) convertView.findViewById(R.id.received_notice_image_view);
                	receivedNoticeViewHolder.group = convertView.findViewById(R.id.group);
					convertView.setTag(receivedNoticeViewHolder);
                	break;
                case TALK_SEND_NOTICE:
                	sendNoticeViewHolder = new SendNoticeViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_notice, null);
                    sendNoticeViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    sendNoticeViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    sendNoticeViewHolder.type_name = (TextView) convertView.findViewById(R.id.type_name);
                    sendNoticeViewHolder.send_loading = (ProgressBar) convertView.findViewById(R.id.send_loading);
                    sendNoticeViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    sendNoticeViewHolder.send_notice_image_view = (MaskImageView) convertView.findViewById(R.id.send_notice_image_view);
                    sendNoticeViewHolder.send_notice_content_tv=(TextView) convertView.findViewById(R.id.send_notice_content_tv);
                    sendNoticeViewHolder.send_notice_title_tv=(TextView) convertView.findViewById(R.id.send_notice_title_tv);
                    sendNoticeViewHolder.group = convertView.findViewById(R.id.sent_group);
					convertView.setTag(sendNoticeViewHolder);
                	break;
                case TALK_RECEIVED_MOVEMENT:
                	receivedMovementViewHolder = new ReceivedMovementViewHolder();
                	convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_movement, null);
                	receivedMovementViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                	receivedMovementViewHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                	receivedMovementViewHolder.type_name = (TextView) convertView.findViewById(R.id.type_name);
                	receivedMovementViewHolder.received_movement_content_tv = (TextView) convertView.findViewById(R.id.received_movement_content_tv);
                	receivedMovementViewHolder.received_movement_name_tv = (TextView) convertView.findViewById(R.id.received_movement_name_tv);
                	receivedMovementViewHolder.received_movement_image_view = (MaskImageView) convertView.findViewById(R.id.received_movement_image_view);
                	receivedMovementViewHolder.group = convertView.findViewById(R.id.group);
                	receivedMovementViewHolder.group.setOnLongClickListener(mLongClickListener);
					convertView.setTag(receivedMovementViewHolder);
                	break;
                case TALK_SEND_MOVEMENT:
                	sendMovementViewHolder = new SendMovementViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_movement, null);
                    sendMovementViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    sendMovementViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    sendMovementViewHolder.type_name = (TextView) convertView.findViewById(R.id.type_name);
                    sendMovementViewHolder.send_loading = (ProgressBar) convertView.findViewById(R.id.send_loading);
                    sendMovementViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    sendMovementViewHolder.send_movement_image_view = (MaskImageView) convertView.findViewById(R.id.send_movement_image_view);
                    sendMovementViewHolder.send_movement_content_tv=(TextView) convertView.findViewById(R.id.send_movement_content_tv);
                    sendMovementViewHolder.send_movement_title_tv=(TextView) convertView.findViewById(R.id.send_movement_title_tv);
                    sendMovementViewHolder.group = convertView.findViewById(R.id.sent_group);
                    sendMovementViewHolder.group.setOnLongClickListener(mLongClickListener);
					convertView.setTag(sendMovementViewHolder);
                	break;
                case TALK_RECEIVED_TRIBAL_MOVEMENT:
                	receivedTribalMovementViewHolder = new ReceivedTribalMovementViewHolder();
                	// Tribal activity rows reuse the movement layouts and view ids but have their
                	// own type and holder, so recycling keeps them apart from ordinary activity
                	// rows.
                	convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_movement, null);
                	receivedTribalMovementViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                	receivedTribalMovementViewHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                	receivedTribalMovementViewHolder.type_name = (TextView) convertView.findViewById(R.id.type_name);
                	receivedTribalMovementViewHolder.received_tribal_movement_content_tv = (TextView) convertView.findViewById(R.id.received_movement_content_tv);
                	receivedTribalMovementViewHolder.received_tribal_movement_name_tv = (TextView) convertView.findViewById(R.id.received_movement_name_tv);
                	receivedTribalMovementViewHolder.received_tribal_movement_image_view = (MaskImageView) convertView.findViewById(R.id.received_movement_image_view);
                	receivedTribalMovementViewHolder.group = convertView.findViewById(R.id.group);
                	receivedTribalMovementViewHolder.group.setOnLongClickListener(mLongClickListener);
					convertView.setTag(receivedTribalMovementViewHolder);
                	break;
                case TALK_SEND_TRIBAL_MOVEMENT:
                	sendTribalMovementViewHolder = new SendTribalMovementViewHolder();

                    convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_movement, null);
                    sendTribalMovementViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
                    sendTribalMovementViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    sendTribalMovementViewHolder.type_name = (TextView) convertView.findViewById(R.id.type_name);
                    sendTribalMovementViewHolder.send_loading = (ProgressBar) convertView.findViewById(R.id.send_loading);
                    sendTribalMovementViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    sendTribalMovementViewHolder.send_tribal_movement_image_view = (MaskImageView) convertView.findViewById(R.id.send_movement_image_view);
                    sendTribalMovementViewHolder.send_tribal_movement_content_tv=(TextView) convertView.findViewById(R.id.send_movement_content_tv);
                    sendTribalMovementViewHolder.send_tribal_movement_title_tv=(TextView) convertView.findViewById(R.id.send_movement_title_tv);
                    sendTribalMovementViewHolder.group = convertView.findViewById(R.id.sent_group);
                    sendTribalMovementViewHolder.group.setOnLongClickListener(mLongClickListener);
					convertView.setTag(sendTribalMovementViewHolder);
                	break;
                // getItemViewType only returns ids handled above, so this branch does not run.
                default: 
            }
        } else {
            switch (type) {
                case TALK_TIME:
                    timeHolder = (TimeViewHolder) convertView.getTag();
                    break;
                case TALK_SYSTEM:
                    systemHolder = (SystemViewHolder) convertView.getTag();
                    break;
                case TALK_RECEIVED_TEXT:
                    receivedTextHolder = (ReceivedTextViewHolder) convertView.getTag();
                    break;
                case TALK_RECEIVED_IMAGE:
                    receivedImageHolder = (ReceivedImageViewHolder) convertView.getTag();
                    break;
                case TALK_RECEIVED_AUDIO:
                    receivedAudioHolder = (ReceivedAudioViewHolder) convertView.getTag();
                    break;
                case TALK_RECEIVED_LOCATION:
                    receivedLocationHolder = (ReceivedLocationViewHolder) convertView.getTag();
                    break;
                case TALK_RECEIVED_GIF:
               	 	receivedGifHolder = (ReceivedGifViewHolder) convertView.getTag();
                    break;
                case TALK_SEND_TEXT:
                    sendTextHolder = (SendTextViewHolder) convertView.getTag();
                    break;
                case TALK_SEND_IMAGE:
                    sendImageHolder = (SendImageViewHolder) convertView.getTag();
                    break;
                case TALK_SEND_AUDIO:
                    sendAudioHolder = (SendAudioViewHolder) convertView.getTag();
                    break;
                case TALK_SEND_LOCATION:
                    sendLocationHolder = (SendLocationViewHolder) convertView.getTag();
                    break;
                case TALK_SEND_GIF:
               	 	sendGifHolder = (SendGifViewHolder) convertView.getTag();
                    break;
                case TALK_RECEIVED_FILE:
               	 	receivedFileHolder = (ReceivedFileViewHolder) convertView.getTag();
                    break;
                case TALK_SEND_FILE:
                    sendFileHolder = (SendFileViewHolder) convertView.getTag();
                    break;
                case TALK_RECEIVED_MONEY:
                	receivedMoneyViewHodler = (ReceivedMoneyViewHodler) convertView.getTag();
					break;
                case TALK_SEND_MONEY:
                	sendMoneyViewHolder = (SendMoneyViewHolder) convertView.getTag();
                	break;
                case TALK_RECEIVED_NOTICE:
                	receivedNoticeViewHolder = (ReceivedNoticeViewHolder) convertView.getTag();
                	break;
                case TALK_SEND_NOTICE:
                	sendNoticeViewHolder = (SendNoticeViewHolder) convertView.getTag();
                	break;
                case TALK_RECEIVED_MOVEMENT:
                	receivedMovementViewHolder = (ReceivedMovementViewHolder) convertView.getTag();
                	break;
                case TALK_SEND_MOVEMENT:
                	sendMovementViewHolder = (SendMovementViewHolder) convertView.getTag();
                	break;
                case TALK_RECEIVED_TRIBAL_MOVEMENT:
                	receivedTribalMovementViewHolder = (ReceivedTribalMovementViewHolder) convertView.getTag();
                	break;
                case TALK_SEND_TRIBAL_MOVEMENT:
                	sendTribalMovementViewHolder = (SendTribalMovementViewHolder) convertView.getTag();
                	break;
                default:
            }
        }
        // Reading the holder as BaseViewHolder lets the shared views bind without knowing the row
        // type. A field left null means the layout lacks that view, and its step is skipped.
        holder = (BaseViewHolder) convertView.getTag();

        // msg_time is in seconds, so it is multiplied by 1000 for Date. Only separator rows, which
        // carry category "-1", have timeText.
        if (holder.timeText != null && message.category.equals("-1"))
            holder.timeText.setText(TimeUtility.generateDateTimeString(new Date(message.msg_time * 1000L)));
        // The status icon's tag keeps the row position for the resend handler below. An empty
        // send_status means the message is still being sent.
        if (holder.send_status != null) {
            holder.send_status.setTag(position);
        	if (message.send_status.equals(""))
                holder.send_loading.setVisibility(View.VISIBLE);
        	else 
                holder.send_loading.setVisibility(View.INVISIBLE);
        }
        // Recycled rows get the new avatar URL on every bind, so a row never keeps a previous
        // sender's picture.
        if (holder.avatar != null)
        	holder.avatar.SetUrl(avatar_path);
        // chat_type 2 is a group chat, where received rows show the sender's name; in other chats
        // the name view is hidden.
        if (message.chat_type == 2) {
            if (holder.received_name != null) {
                holder.received_name.setText(message.from_cust_name);
                holder.received_name.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.received_name != null)
            	holder.received_name.setVisibility(View.GONE);
        }
        if (holder.avatar != null) {
        	// Tapping the user's own avatar opens the user's own profile screen. Any other avatar
        	// opens that user's detail screen, with the id as a string and is_talk set.
        	holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((new StringBuilder(String.valueOf(message.from_cust_id)).toString()).equals(ZongLiaoApplication.getCustId())) {//自己的头像
                        Intent intent = new Intent();
                        intent.setClass(mContext, MeDetailActivity.class);
                        mContext.startActivity(intent);
                    } else {//对方的头像
                        Intent intent = new Intent();
                        intent.setClass(mContext, UserDetailActivity.class);
                        intent.putExtra("cust_id",new StringBuilder(String.valueOf(message.from_cust_id)).toString());
                        intent.putExtra("is_talk", true);
                        mContext.startActivity(intent);
                    }
                }
            });
        	// Long-pressing another member's avatar in a group chat broadcasts that member's name
        	// with the custom action string. The press is consumed in every case, so no click
        	// follows it.
        	holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!(new StringBuilder(String.valueOf(message.from_cust_id)).toString()).equals(ZongLiaoApplication.getCustId()) 
                    		&& message.chat_type == 2) {//非自己
                    	String name=message.from_cust_name;//用户名称
                    	Intent intent = new Intent("com.dalmerex.zongliao.at.action");
                    	intent.putExtra("name", name);
                    	mContext.sendBroadcast(intent);
                    }
                    return true;
                }
            });
        }
        // group's tag is the EliteMsgView that mLongClickListener and mAudioClickListener read.
        // For voice rows, the click handler set here is replaced in the bind switch, which runs
        // later.
        if (holder.group != null) {
        	holder.group.setTag(eliteMsgView);
        	holder.group.setOnLongClickListener(mLongClickListener);
        	holder.group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Category 2 is a picture. The local file_path is preferred over the URL in
                	// content, and the tap does nothing if both are empty. Only the URL case fills
                	// the small-image list.
                	if (message.category.equals("2")) {
                    	String fil_path_url="";
                    	String fil_path_url_small="";
                    	if (!TextUtils.isEmpty(message.file_path)) {
                    		fil_path_url=message.file_path;
                    	} else {
                    		if (!TextUtils.isEmpty(message.content)) {
                    			fil_path_url=message.content;
                    			fil_path_url_small=message.content;
                        	} else {
                        		return;
                        	}
                    	}
                	 	// Switches a thumbnail URL to its full-size file, e.g. …/abc/s.jpg becomes
                	 	// …/abc/o.jpg. String.replace changes every "s.jpg" in the string, not
                	 	// just the last one.
                	 	if (!TextUtils.isEmpty(fil_path_url) && (fil_path_url.indexOf("/s.jpg")>-1)) {
               		 		fil_path_url = fil_path_url.replace("s.jpg", "o.jpg");
               	 		}
                    	ArrayList<String> imgs = new ArrayList<String>();
                        ArrayList<String> imgs_small = new ArrayList<String>();

                        Intent show = new Intent(mContext, PictureShowActivity.class);
                        show.putExtra("content", fil_path_url);
                        imgs.add(fil_path_url);
                        if (!TextUtils.isEmpty(fil_path_url_small))
                        	imgs_small.add(fil_path_url_small);
                        show.putStringArrayListExtra("imgList", imgs);
                        show.putStringArrayListExtra("imgListSmall", imgs_small);
                        mContext.startActivity(show);
                    } else if (message.category.equals("17")) {//地图
                    	
                		// Category 17 carries its coordinates as strings in latitude and
                		// longitude, which are passed to the navigation screen.
                		Bundle bu = new Bundle();
                        bu.putString("mineLat", message.latitude);
                        bu.putString("mineLng", message.longitude);
                        Utils.startActivity(mContext, LocationNavigationActivity.class, bu);

                    } else if (message.category.equals("6")) {//文件
                        
                		// Category 6 passes the whole message, which is Parcelable, to the
                		// download screen.
                		Intent intent = new Intent();
                        Bundle mBundle = new Bundle(); 
                        mBundle.putParcelable("eliteMsg", message);
                        intent.putExtras(mBundle);
                        intent.setClass(mContext, DownloadFileActivity.class);
						mContext.startActivity(intent);
                    } else if (message.category.equals("31")) {//通知
                    	// Category 31 notices pass chat_id as the parent id and file_path as the
                    	// notice id.
                    	Intent intent = new Intent();
                        intent.setClass(mContext, NoticeDetailActivity.class);
                        intent.putExtra("parent_id", new StringBuilder(String.valueOf(message.chat_id)).toString());
                        intent.putExtra("id", message.file_path);
                        mContext.startActivity(intent);
                    } else if (message.category.equals("32")) {//活动
                    	// Category 32 activities carry their id in the video field and pass
                    	// chat_id as well.
                    	Intent intent = new Intent();

                        intent.putExtra("movement_id", message.video);
                        intent.putExtra("chat_id", new StringBuilder(String.valueOf(message.chat_id)).toString());
                        intent.setClass(mContext, MovementDetailActivity.class);
                        mContext.startActivity(intent);
                    } else if (message.category.equals("33")) {//红包
                    	// Category 33 red envelopes are looked up on the server before any screen
                    	// opens; file_path holds the envelope id.
                    	receiveRed(message.file_path);
                    } else if (message.category.equals("34")) {//部落活动
                    	// Category 34 tribal activities carry their id in file_path and send no
                    	// chat_id.
                    	Intent intent = new Intent();
                        intent.setClass(mContext, MovementDetailActivity.class);
                        intent.putExtra("movement_id", message.file_path);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        // Loading is hidden on every bind and turned back on below only while send_status is
        // empty. The value "n" marks a failed send and shows the retry icon instead.
        if (holder.send_loading != null) {
        	holder.send_loading.setVisibility(View.INVISIBLE);
        }
        if (holder.send_status != null) {
			if (message.send_status.equals("n")) {
        		holder.send_status.setVisibility(View.VISIBLE);
			} else {
				holder.send_status.setVisibility(View.GONE);
	        	if (message.send_status.equals(""))
	                holder.send_loading.setVisibility(View.VISIBLE);
			}
        	// 发送失败按钮设置点击事件
        	holder.send_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The position comes from the icon's tag rather than the captured position, so
                	// it matches the row's current binding. Before resending, the row is set to
                	// loading with an empty status.
                	int index = (Integer)v.getTag();
                	_msgList.get(index).is_loading = true;
            		_msgList.get(index).msg.send_status = "";
                	// Voice, picture and file messages may still need their attachment uploaded.
                	// uploadMsg sends them directly once content already holds a URL.
                	if (message.category.equals("4")
                			|| message.category.equals("2")
                			|| message.category.equals("6")) {
                    	uploadMsg(message);
                    } else {
                    	// A return value of 0 from sendMessage counts as failure: the status goes
                    	// back to "n" and is saved, so the retry icon shows again after the
                    	// refresh.
                    	int state = ZongLiaoApplication.getInstance().sendMessage(message);
                    	if (state == 0) {
                    		_msgList.get(index).msg.send_status = "n";
                    		takeMsgManager.updateMsg(message);
                    	}
                    }
                	notifyDataSetInvalidated();
                	notifyDataSetChanged();
                }
            });
        }
        if (holder.sent_name != null) {
        	// Sent rows show the configured user name rather than from_cust_name.
        	holder.sent_name.setText(ZongLiaoApplication.config.getUserName());
        }
        switch (type) {
        case TALK_SYSTEM:
        	// System rows look up their text view on every bind, because the holder is created
        	// without it.
        	systemHolder.systemText = (TextView) convertView.findViewById(R.id.system_text);
        	systemHolder.systemText.setText(message.content);
        	break;
        case TALK_RECEIVED_TEXT:
        	receivedTextHolder.received_text.setText(mEmoji.getSpannedRate(message.content, mContext, 2));
            break;
        case TALK_RECEIVED_IMAGE:
            // An image URL may end in ?WIDTHxHEIGHT. When both parts are digits, the frame is
            // sized before loading. Square images keep their own size. Other images are capped at
            // half the screen width, with the height following the ratio: 800x600 on a 1080px
            // screen gives 540x405.
            int size_pos = message.content.lastIndexOf("?");
            boolean is_contain_size=false;
            if (size_pos > -1) {
            	String[] size = message.content.substring(size_pos+1).split("x");
            	int s_w;
            	int s_h;
            	
            	if (size.length > 1 && !TextUtils.isEmpty(size[0]) && !TextUtils.isEmpty(size[1])
            			&& TextUtils.isDigitsOnly(size[0]) && TextUtils.isDigitsOnly(size[1])) {
            		is_contain_size=true;
            		int size_width = Integer.valueOf(size[0]);
                	int size_height = Integer.valueOf(size[1]);
                	if (size_width == size_height) {
                		s_w=s_h=size_width;
                	} else {
                		if (w_screen/2 < size_width) {
                    		s_w = w_screen/2;
                    	} else {
                    		s_w = size_width;
                    	}
                    	s_h = (int) (s_w / (size_width * 1.0 / size_height));
                	}
                	ViewGroup.LayoutParams linearParamsBg = receivedImageHolder.received_image_bg.getLayoutParams();
            	 	linearParamsBg.height = s_h;
            	 	linearParamsBg.width = s_w;
                 	receivedImageHolder.received_image_bg.setLayoutParams(linearParamsBg);
            	}
            }
            // Without a size hint, AnimateFirstDisplayListener resizes the frame to the bitmap's
            // pixel size after loading. Both branches then load the URL through FileCache2 the
            // same way.
            receivedImageHolder.received_image.SetIsCompress(false);
            //是否有图片规格
            if (is_contain_size) {
            	FileCache2.RoundFixedSizeImg(receivedImageHolder.received_image, 500, message.content);
            } else {
            	receivedImageHolder.received_image.OnProgress(new AnimateFirstDisplayListener(receivedImageHolder.received_image_bg));
            	FileCache2.RoundFixedSizeImg(receivedImageHolder.received_image, 500, message.content);
            }
            break;
        case TALK_RECEIVED_AUDIO:
            // The bubble animation follows is_playing, which playRecord and the Player completion
            // callback update.
            if (eliteMsgView.is_playing) {
        		receivedAudioHolder.received_record.startPlay(true);
            } else {
        		receivedAudioHolder.received_record.stopPlay(true);
            }
            
            // 是否需要显示正在加载按钮
            if (eliteMsgView.is_loading) {
            	// While downloading, the spinner replaces the unread dot. Otherwise the dot shows
            	// only while have_read is 0.
            	receivedAudioHolder.received_read_status.setVisibility(View.GONE);
                receivedAudioHolder.received_loading.setVisibility(View.VISIBLE);
            } else {
                receivedAudioHolder.received_loading.setVisibility(View.INVISIBLE);
                // 是否需要显示未读标记
        		if (message.have_read == 0)
        			receivedAudioHolder.received_read_status.setVisibility(View.VISIBLE);
        		else
        			receivedAudioHolder.received_read_status.setVisibility(View.GONE);
            }
            
            // The duration is shown with two apostrophes, e.g. 5 becomes 5''. The bubble width
            // comes from getSoundBgWidth.
            receivedAudioHolder.receied_duration.setText(message.durationTime + "'" + "'");
            receivedAudioHolder.group.setLayoutParams(new LinearLayout.LayoutParams(getSoundBgWidth(message.durationTime), LinearLayout.LayoutParams.WRAP_CONTENT));
            
            // Replaces the group click handler set earlier, so tapping a voice row downloads or
            // plays the clip.
            receivedAudioHolder.group.setOnClickListener(mAudioClickListener);
            break;

        case TALK_RECEIVED_LOCATION:
            receivedLocationHolder.received_location.setAddress(message.content);
            break;
        case TALK_RECEIVED_GIF:
        	// The gif view's tag identifies the row for both the long-click menu and the stale-row
        	// check in showGif2.
        	receivedGifHolder.received_gif.setTag(eliteMsgView);
            showGif2(receivedGifHolder.received_gif,message.content);
        	break;
        case TALK_SEND_TEXT:
            sendTextHolder.send_text.setText(mEmoji.getSpannedRate(message.content, mContext, 2));
            break;
        case TALK_SEND_IMAGE:
        	sendImageHolder.group.setTag(eliteMsgView);
        	// A non-empty file_path means the picture is the sender's own copy, so the ".small"
        	// file beside it is shown; otherwise the uploaded URL in content is loaded. The frame
        	// is resized once the picture loads.
        	sendImageHolder.send_image.SetIsCompress(false);
        	sendImageHolder.send_image.OnProgress(new AnimateFirstDisplayListener(sendImageHolder.send_image_bg));
        	if (!TextUtils.isEmpty(message.file_path))
        		sendImageHolder.send_image.SetUrl("file://" + message.file_path + ".small", false);
        	else
        		sendImageHolder.send_image.SetUrl(message.content);
            break;
        case TALK_SEND_AUDIO:
            if (eliteMsgView.is_playing) {
        		sendAudioHolder.send_record.startPlay(false);
            } else {
        		sendAudioHolder.send_record.stopPlay(false);
            }
            sendAudioHolder.send_duration.setText(message.durationTime + "'" + "'");
            sendAudioHolder.group.setLayoutParams(new LinearLayout.LayoutParams(getSoundBgWidth(message.durationTime), LinearLayout.LayoutParams.WRAP_CONTENT));
            
            sendAudioHolder.group.setOnClickListener(mAudioClickListener);
            break;

        case TALK_SEND_LOCATION:
            sendLocationHolder.send_Location.setAddress(message.content);
            break;
        case TALK_SEND_GIF:
        	sendGifHolder.send_status.setTag(position);
        	sendGifHolder.send_gif.setTag(eliteMsgView);
            showGif2(sendGifHolder.send_gif,message.content);
        	break;
        case TALK_RECEIVED_FILE:
        	// A missing name or size shows a placeholder string. A non-empty file_path means the
        	// file has already been downloaded.
        	if (TextUtils.isEmpty(message.file_name)) {
            	 receivedFileHolder.received_file_name.setText(mContext.getResources().getString(R.string.the_file_unkown));
             } else {
            	 receivedFileHolder.received_file_name.setText(message.file_name);
             }
            if (TextUtils.isEmpty(message.file_size)) {
            	receivedFileHolder.received_file_size.setText(mContext.getResources().getString(R.string.the_file_unkown));
            } else {
            	receivedFileHolder.received_file_size.setText(mSendFile.getFileSize(message.file_size));
            }
            if (TextUtils.isEmpty(message.file_path)) {
            	receivedFileHolder.download_received_file_status.setText(mContext.getResources().getString(R.string.not_download_received_file));
            } else {
            	receivedFileHolder.download_received_file_status.setText(mContext.getResources().getString(R.string.downloaded_received_file));
            }
            // The icon follows the type code FileType derives from the file name. A code outside
            // the listed cases leaves whatever icon the recycled row already had.
            switch (FileType.getFileType(message.file_name)) {
    		case 11:// 视频类型
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_video));
				break;
    		case 0:// word类型
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_doc));
				break;
    		case 1:// txt类型
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_txt));
				break;
    		case 2:// html类型
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_html));
				break;
    		case 3:// 音频类型
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_mp3));
				break;
    		case 4:// 压缩包类型
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_zip));
				break;
    		case 5:// ppt类型
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_ppt));
				break;
    		case 6:// 图片类型
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_image));
				break;
    		case 7:// pdf类型
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_pdf));
				break;
    		case 8:// excel类型
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_xls));
				break;
    		case 12:// APK类型
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_apk));
				break;
    		case 10:// 没有文件
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_no_file_record));
				break;
    		case 9:// 未知类型
				receivedFileHolder.received_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_unknow));
				break;
    		default:
		}
            
	 		break;
        case TALK_SEND_FILE:
            sendFileHolder.send_file_name.setText(message.file_name);
            sendFileHolder.send_file_size.setText(mSendFile.getFileSize(message.file_size));
            // For sent files, a non-empty content (the uploaded URL) marks the upload as done.
            if (TextUtils.isEmpty(message.content)) {
            	sendFileHolder.send_file_status.setText(mContext.getResources().getString(R.string.not_upload_send_file));
            } else {
            	sendFileHolder.send_file_status.setText(mContext.getResources().getString(R.string.uploaded_send_file));
            }
            switch (FileType.getFileType(message.file_name)) {
    		case 11:// 视频类型
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_video));
				break;
    		case 0:// word类型
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_doc));
				break;
    		case 1:// txt类型
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_txt));
				break;
    		case 2:// html类型
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_html));
				break;
    		case 3:// 音频类型
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_mp3));
				break;
    		case 4:// 压缩包类型
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_zip));
				break;
    		case 5:// ppt类型
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_ppt));
				break;
    		case 6:// 图片类型
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_image));
    			break;
    		case 7:// pdf类型
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_pdf));
    			break;
    		case 8:// excel类型
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_xls));
    			break;
    		case 12:// APK类型
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_apk));
				break;
    		case 10:// 没有文件
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_no_file_record));
				break;
    		case 9:// 未知类型
    			sendFileHolder.send_file_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_unknow));
    			break;
    		default:
		}
        	break;
        case TALK_RECEIVED_MONEY:
        	// Red-envelope rows show content as plain text. Tapping the row calls receiveRed with
        	// file_path.
        	receivedMoneyViewHodler.received_money_content_tv.setText(message.content);
			break;
        case TALK_SEND_MONEY:
        	sendMoneyViewHolder.send_money_content_tv.setText(message.content);
			break;
        case TALK_RECEIVED_NOTICE:
        	// Notice rows reuse message fields: file_name is the title, file_size is the body
        	// text, and the picture is the group avatar for chat_id.
        	receivedNoticeViewHolder.received_notice_name_tv.setText( message.file_name);
        	receivedNoticeViewHolder.received_notice_content_tv.setText(message.file_size);
        	receivedNoticeViewHolder.received_notice_image_view.SetUrl(ZLUtils.getAvatarUrl(ModuleType.GROUP, new StringBuilder(String.valueOf(message.chat_id)).toString(), ImageType.IAMGE_SMALL, ""));
        	receivedNoticeViewHolder.type_name.setText("通知");
			break;
        case TALK_SEND_NOTICE:
        	sendNoticeViewHolder.send_notice_title_tv.setText(message.file_name);
        	sendNoticeViewHolder.send_notice_content_tv.setText(message.file_size);
        	sendNoticeViewHolder.send_notice_image_view.SetUrl(ZLUtils.getAvatarUrl(ModuleType.GROUP, new StringBuilder(String.valueOf(message.chat_id)).toString(), ImageType.IAMGE_SMALL, ""));
        	sendNoticeViewHolder.type_name.setText("通知");
			break;
        case TALK_RECEIVED_MOVEMENT:
        	// Activity rows use file_path directly as the picture URL.
        	receivedMovementViewHolder.received_movement_name_tv.setText( message.file_name);
        	receivedMovementViewHolder.received_movement_content_tv.setText(message.file_size);
        	receivedMovementViewHolder.received_movement_image_view.SetUrl(message.file_path);
        	receivedMovementViewHolder.type_name.setText("活动");
			break;
        case TALK_SEND_MOVEMENT:
        	sendMovementViewHolder.send_movement_title_tv.setText(message.file_name);
        	sendMovementViewHolder.send_movement_content_tv.setText(message.file_size);
        	sendMovementViewHolder.send_movement_image_view.SetUrl(message.file_path);
        	sendMovementViewHolder.type_name.setText("活动");
			break;
        case TALK_RECEIVED_TRIBAL_MOVEMENT:
        	receivedTribalMovementViewHolder.received_tribal_movement_name_tv.setText(message.file_name);
        	receivedTribalMovementViewHolder.received_tribal_movement_content_tv.setText(message.file_size);
        	// Tribal activity rows build a group avatar URL from file_path. The last argument is
        	// DateUtils.getMinute(), where the other avatar calls pass an empty string.
        	receivedTribalMovementViewHolder.received_tribal_movement_image_view.SetUrl(ZLUtils.getAvatarUrl(ModuleType.GROUP, new StringBuilder(String.valueOf(message.file_path)).toString(), ImageType.IAMGE_SMALL, new StringBuilder(String.valueOf(DateUtils.getMinute())).toString()));
        	receivedTribalMovementViewHolder.type_name.setText("部落活动");
			break;
        case TALK_SEND_TRIBAL_MOVEMENT:
        	sendTribalMovementViewHolder.send_tribal_movement_title_tv.setText(message.file_name);
        	sendTribalMovementViewHolder.send_tribal_movement_content_tv.setText(message.file_size);
        	sendTribalMovementViewHolder.send_tribal_movement_image_view.SetUrl(ZLUtils.getAvatarUrl(ModuleType.GROUP, new StringBuilder(String.valueOf(message.file_path)).toString(), ImageType.IAMGE_SMALL, new StringBuilder(String.valueOf(DateUtils.getMinute())).toString()));
        	sendTribalMovementViewHolder.type_name.setText("部落新活动");
			break;
        }

        // Touching any row hides the keyboard. Returning false leaves the touch event for the
        // row's own click handling.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	hideSoftKeyboard();
                return false;
            }
        });
        return convertView;
    }

    /**
     * Maps category and direction to a row type. An empty category counts as 0, and a category
     * Integer.valueOf cannot parse throws. Example: category "2" from the current user gives
     * TALK_SEND_IMAGE and from anyone else TALK_RECEIVED_IMAGE; category "3" falls through to
     * TALK_SYSTEM in both cases.
     */
    @Override
    public int getItemViewType(int position) {
        QyxMsg message = _msgList.get(position).msg;
        int type = 0;
        if (!TextUtils.isEmpty(message.category))
        	type = Integer.valueOf(message.category);

        if (type == -1) {
            return TALK_TIME;
        }
        // category "10" is shown with the received text layout
        if (type == 10) {
            return TALK_RECEIVED_TEXT;
        }

        // Direction depends only on the sender id compared with the logged-in id; the two switches
        // below map the same categories.
        boolean isSend = ((new StringBuilder(String.valueOf(message.from_cust_id)).toString()).equals(ZongLiaoApplication.getCustId()));
        if (isSend) {
        	switch (type) {
	            case 1:
	                return TALK_SEND_TEXT;
	            case 2:
	                return TALK_SEND_IMAGE;
	            case 4:
	                return TALK_SEND_AUDIO;
	            case 17:
	                return TALK_SEND_LOCATION;
	            case 16:
	            	return TALK_SEND_GIF;
			    case 6:
			    	return TALK_SEND_FILE;
			    case 33:
		        	return TALK_SEND_MONEY;
		        case 31:
		        	return TALK_SEND_NOTICE;
		        case 32:
		        	return TALK_SEND_MOVEMENT;
		        case 34:
		        	return TALK_SEND_TRIBAL_MOVEMENT;
        	}
        } else {
	        switch (type) {
		        case 1:
		            return TALK_RECEIVED_TEXT;
	            case 2:
	                return TALK_RECEIVED_IMAGE;
	            case 4:
	                return TALK_RECEIVED_AUDIO;
	            case 17:
	                return TALK_RECEIVED_LOCATION;
	            case 16:
	            	return TALK_RECEIVED_GIF;
	            case 6:
	            	return TALK_RECEIVED_FILE;
	            case 33:
		        	return TALK_RECEIVED_MONEY;
		        case 31:
		        	return TALK_RECEIVED_NOTICE;
		        case 32:
		        	return TALK_RECEIVED_MOVEMENT;
		        case 34:
		        	return TALK_RECEIVED_TRIBAL_MOVEMENT;
	        }
        }

        return TALK_SYSTEM;
    }
    /**
     * Rebuilds the conversation's QyxTopMsg from the newest stored message; delMsg calls it after
     * a delete. With no message left, content is empty, category is "1" and no time is set.
     * Otherwise the tip text comes from TalkUtils, and insert_time, in milliseconds, is divided by
     * 1000, e.g. "1500" becomes 1.
     */
    public void updateTopMsg(QyxMsg eliteMsg) {
    	QyxMsg last = takeMsgManager.queryChatLast(eliteMsg.from_cust_id, eliteMsg.to_cust_id, eliteMsg.chat_id);

    	QyxTopMsg eliteTopMsg = new QyxTopMsg();
    	if (last == null) {
    		eliteTopMsg.content = "";
    		eliteTopMsg.category = "1";
    	} else {
    		TalkUtils mTalkUtils = new TalkUtils();
    		String content_index = mTalkUtils.getTalkIndexMsgTip(last);
    		eliteTopMsg.content = content_index;
    		eliteTopMsg.category = last.category;
    		eliteTopMsg.msg_time = Long.parseLong(last.insert_time) / 1000;
    	}
		
        // Friend chats key the entry on the other user's id: to_cust_id for the user's own
        // message, from_cust_id for a received one. Group chats use chat_id, and other chat types
        // write nothing.
        if (eliteMsg.chat_type == 1) {//好友聊天
        	if ((new StringBuilder(String.valueOf(eliteMsg.from_cust_id)).toString()).equals(ZongLiaoApplication.getCustId())) {//消息来自自己
    			topListMsgManager.updateLast(eliteMsg.to_cust_id, eliteMsg.chat_type, eliteTopMsg);
			} else {//消息来自他人
    			topListMsgManager.updateLast(eliteMsg.from_cust_id, eliteMsg.chat_type, eliteTopMsg);
			}
		} else if (eliteMsg.chat_type == 2) {//群聊
			topListMsgManager.updateLast(eliteMsg.chat_id, eliteMsg.chat_type, eliteTopMsg);
		}
    }
    /**
     * Removes the first item with the same msg_no from the list and the database, then rebuilds
     * the top entry. For the list [T, A, T, B], deleting A leaves [T, T, B], and the first T is
     * dropped; deleting B leaves a trailing T, which is also dropped. A match at index 0, or no
     * match, leaves del_index at 0 and skips this cleanup.
     */
    private void delMsg(QyxMsg msg) {
    	
    	int del_index=0;//已被删除的index
    	int len = _msgList.size();
    	for (int i=0; i<len; i++) {
    		if (_msgList.get(i).msg.msg_no.equals(msg.msg_no)) {
    			takeMsgManager.deleteMsg(msg);
    			updateTopMsg(msg);
    			
    			_msgList.remove(i);
    			del_index = i;
    			break;
    		}
    	}
    	// drop a time separator left without messages after it
    	if (del_index>0 && _msgList.get(del_index-1).msg.category.equals("-1")
    			&& (del_index==_msgList.size()
    			|| (del_index<_msgList.size() && _msgList.get(del_index).msg.category.equals("-1")))) {
    		// Removing the separator before the deleted message keeps time_msg_count in step with
    		// addMessage.
    		_msgList.remove(del_index-1);
        	time_msg_count--;
    		notifyDataSetChanged();
        } else {
    		notifyDataSetChanged();
    	}
    	
    }
    /**
     * Appends a message, first adding a time separator when the list is empty or the new msg_time
     * is at least 60 seconds after the last item's. For example, with a last time of 1000, a new
     * time of 1059 adds none, while 1060 adds one carrying 1060. The last item may itself be a
     * separator.
     */
    public void addMessage(EliteMsgView message) {
    	
    	if (_msgList.isEmpty() || (message.msg.msg_time - _msgList.get(_msgList.size()-1).msg.msg_time) >= 60) {
    		EliteMsgView eliteViewTime = new EliteMsgView();
    		QyxMsg eliteMsgTime = new QyxMsg();
    		eliteMsgTime.category = "-1";
    		eliteMsgTime.msg_time = message.msg.msg_time;
    		eliteViewTime.is_playing = false;
    		eliteViewTime.is_loading = false;
    		eliteViewTime.msg = eliteMsgTime;
            _msgList.add(eliteViewTime);
        	time_msg_count++;
    	}
    	_msgList.add(message);
        notifyDataSetChanged();
    }

    /**
     * Inserts older messages at the top in the given order, without adding separators. Indexes
     * stored in items shift, and getView rewrites them on the next bind.
     */
    public void prependMessage(ArrayList<EliteMsgView> messages) {
        _msgList.addAll(0, messages);
        notifyDataSetChanged();
    }

    /**
     * Adding at getCount() appends at the end, with none of the separator logic in addMessage.
     */
    public void appendMessage(ArrayList<EliteMsgView> messages) {
        _msgList.addAll(getCount(), messages);
        notifyDataSetChanged();
    }

    /**
     * Acts only when the Player reports it is playing; the last played row's animation is then
     * cleared.
     */
    public void stopPlayRecord() {
        if (Player.getInstance().GetIsPlaying()) {
            Player.getInstance().Stop();
            if (last_palying_index != null) {
                last_palying_index.is_playing = false;
                notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Toggles playback. If the same item is playing, it stops and clears the flag. If another item
     * is playing, that one stops and the new clip starts. If nothing is playing, the previous flag
     * is cleared and the clip starts. A null argument only refreshes the list.
     */
    public void playRecord(EliteMsgView eliteMsgView) {

        if (Player.getInstance().GetIsPlaying()) {
            Player.getInstance().Stop();

            // A different item (or none recorded) falls through to the code that starts the new
            // clip; the same item stops here and returns.
            if (last_palying_index == null || last_palying_index != eliteMsgView) {

            } else {
                last_palying_index.is_playing = false;
                notifyDataSetChanged();
                return;
            }
        }
        
        if (last_palying_index != null) {
            last_palying_index.is_playing = false;
        }

        if (eliteMsgView == null) {
            notifyDataSetChanged();
        } else {
            // The Player gets the local file_path, so the clip must already be downloaded;
            // mAudioClickListener ensures this first.
            Player.getInstance().Play(eliteMsgView.msg.file_path);
            last_palying_index = eliteMsgView;
            last_palying_index.is_playing = true;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Shared long-click handler. It reads the EliteMsgView from the view's tag and ignores
     * categories 10 and 33, only consuming the press. Otherwise it shows a dialog titled with the
     * sender's name, or the user's own name for the user's messages, with a default title when the
     * name is empty.
     */
    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
        	
        	final EliteMsgView eliteMsgView = (EliteMsgView) v.getTag();
        	final QyxMsg msg = eliteMsgView.msg;
        	
        	if (msg.category.equals("10") || msg.category.equals("33"))
        		return true;
        	final MyDialog.Builder dlg = new MyDialog.Builder(mContext);
        	
        	if ((new StringBuilder(String.valueOf(msg.from_cust_id)).toString()).equals(ZongLiaoApplication.getCustId())) {
        		if (!TextUtils.isEmpty(ZongLiaoApplication.config.getUserName())) {
            		dlg.setTitle(ZongLiaoApplication.config.getUserName());
            	} else {
            		dlg.setTitle(R.string.dialog_title);
            	}
        	} else {
        		if (!TextUtils.isEmpty(msg.from_cust_name)) {
            		dlg.setTitle(msg.from_cust_name);
            	} else {
            		dlg.setTitle(R.string.dialog_title);
            	}
        	}
        	ListView menus = new ListView(mContext);
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	menus.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.layout_division_view)));
        	menus.setDividerHeight(1);
        	menus.setLayoutParams(params);
        	
        	// Voice, gif, location, file and activity messages get the two-item menu (forward,
        	// delete). Text gets four items (copy, forward, delete, collect), and every other
        	// category gets three (forward, delete, collect). The switch below acts on the clicked
        	// index, so its cases must follow these orders.
        	if (msg.category.equals("4")
        			|| msg.category.equals("16")
        			|| msg.category.equals("17")
        			|| msg.category.equals("6")
        			|| msg.category.equals("32")) {
        		menus.setTag(record_texts);
        		menus.setAdapter(new ArrayAdapter<String>(mContext, R.layout.custom_contenxt_menu_item, record_texts) );
        	} else if (msg.category.equals("1")) {
        		menus.setTag(texts);
        		menus.setAdapter(new ArrayAdapter<String>(mContext, R.layout.custom_contenxt_menu_item, texts));
        	} else {
        		menus.setTag(image_texts);
        		menus.setAdapter(new ArrayAdapter<String>(mContext, R.layout.custom_contenxt_menu_item, image_texts) );
        	}
        	dlg.setListView(menus);
        	dlg.setMessage("");

        	// The dialog is shown before the item listener is attached. Both happen within this
        	// handler, before any tap on the list can be delivered.
        	dlg.create().show();

        	menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		
        		String copy_str = "";
        		
				@Override
				@SuppressLint("NewApi")
				public void onItemClick(AdapterView<?> parent, View view, int menuIndex,long id) {
					switch (menuIndex) {
					case 0:// 复制
						// Index 0: text is copied to the clipboard, using the old text
						// ClipboardManager below API 11. Any other category is forwarded through
						// the hosting MessageListActivity.
						if (msg.category.equals("4")
								|| msg.category.equals("16")
								|| msg.category.equals("6")) {
							
							((MessageListActivity) mContext).startForwardMessagePickFriend(msg);
						
						} else if (msg.category.equals("1")) {
							
							copy_str = msg.content;
	            		
	            			if (!TextUtils.isEmpty(copy_str)) {
	                		
	            				// API 11 added android.content.ClipboardManager with ClipData;
	            				// older devices only have the text variant.
	            				if (Build.VERSION.SDK_INT < 11) {
	            					ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
	            					clipboard.setText(copy_str);
	            				} else {
	            					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
	            					ClipData clip = ClipData.newPlainText("Copied Text", copy_str);
	            					clipboard.setPrimaryClip(clip);
	            				}

	            				ZongLiaoApplication.showToast(mContext.getResources().getString(R.string.text_copied_to_the_clipboard));
	            			}
                		} else {
                			((MessageListActivity) mContext).startForwardMessagePickFriend(msg);
                		}
                		break;
                    // Index 1: text is forwarded. For every other menu it is the delete entry, and
                    // both inner branches call delMsg.
                    case 1://转发
                    	if (msg.category.equals("1")) {
                    		((MessageListActivity) mContext).startForwardMessagePickFriend(msg);
                    	} else {
                    		if (msg.category.equals("4") 
                        			|| msg.category.equals("16")) {
                        		delMsg(msg);
                        	} else {
                        		delMsg(msg);
                        	}
                    	}
                        break;
                    // Index 2: deletes text and collects pictures. For the remaining categories
                    // this index does nothing.
                    case 2://删除
                    	if (msg.category.equals("1")) {
                    		delMsg(msg);
                    	} else if (msg.category.equals("2")) {
                			collect(msg);
                		}
                		break;
                    // Index 3 exists only in the four-item text menu.
                    case 3://收藏
                    	if (msg.category.equals("1")) {
                			collect(msg);
                		}
                    	break;
					default:
					}
					// The dialog closes after any pick, including picks that did nothing.
					dlg.getDialog().dismiss();
				}
			});
            dlg.getDialog().setCancelable(true);
        	
            return true;
        }
    };
    /**
     * Menu labels are read once from the application context when the adapter is built. Their
     * order fixes the indexes handled in the menu switch.
     */
    String[] texts = {
    		ZongLiaoApplication.getAppContext().getResources().getString(R.string.copy),
			ZongLiaoApplication.getAppContext().getResources().getString(R.string.Forwarding),
			ZongLiaoApplication.getAppContext().getResources().getString(R.string.delete),
			ZongLiaoApplication.getAppContext().getResources().getString(R.string.collect)
		};

	String[] image_texts = {
			ZongLiaoApplication.getAppContext().getResources().getString(R.string.Forwarding),
			ZongLiaoApplication.getAppContext().getResources().getString(R.string.delete),
			ZongLiaoApplication.getAppContext().getResources().getString(R.string.collect) 
		};
		
	String[] record_texts = {
			ZongLiaoApplication.getAppContext().getResources().getString(R.string.Forwarding),
			ZongLiaoApplication.getAppContext().getResources().getString(R.string.delete)
		};

    /**
     * Shows a gif from the app's assets when path names one; opening and closing the stream checks
     * that it exists. Otherwise the IOException leads to downloadGif, and the result is posted
     * back to the view.
     */
    private void showGif2(final GifImageView webView,String path) {
       
    	try {
    		AssetManager am = mContext.getResources().getAssets();
    		InputStream is= am.open(path);
    		is.close();
    		webView.setImageDrawable(new GifDrawable(mContext.getResources().getAssets(), path));
    	} catch (IOException e) {
			e.printStackTrace();
			// The tag is captured before downloading and compared on return, so a recycled view
			// now bound to another row is not given this gif.
			final Object rowTag = webView.getTag();
			downloadGif(new OnDownloadGif() {
			
				@Override
				public void OnDownloadSuccess(final String face_path) {
					webView.post(new Runnable() {
						@Override
						public void run() {
							if (webView.getTag() != rowTag) {
								return;
							}
							try {
								webView.setImageDrawable(new GifDrawable(face_path));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}, path);
		}
    } 
    /**
     * Fetches a voice clip on a new thread; only category "4" downloads, saved as amr. Other
     * categories keep an empty path and report failure. On success the path goes onto the message
     * and into the database. Either way the outcome reaches myHandler with the row index: what 0
     * for success, 1 for failure.
     */
    public void downloadMsg(final EliteMsgView eliteMsgView) {
		new Thread(new Runnable() {
			@Override
            public void run() {
				String path="";
				if (eliteMsgView.msg.category.equals("4"))
					path = fileUtils.downloadFile(eliteMsgView.msg.content, "amr", null,null);
				
                if (!TextUtils.isEmpty(path))
                	eliteMsgView.msg.file_path = path;
                
                // arg1 carries the index written by getView at the last bind; updateListView looks
                // the item up again by that index.
                Message msg = myHandler.obtainMessage();
                msg.arg1 = eliteMsgView.index;
                
            	if (!TextUtils.isEmpty(path)) {
                	
            		takeMsgManager.updateMsgFilePath(eliteMsgView.msg._id, eliteMsgView.msg.file_path);
            		
            		msg.what = 0;
                } else {
                	msg.what = 1;
                }
                myHandler.sendMessage(msg);
            }
        }).start();
	}
    /**
     * Runs on the looper of the thread that built the adapter and turns download results into
     * updateListView calls there, where views may be touched.
     */
    private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = msg.arg1;
			
			if (msg.what == 0) {
				updateListView(position, true);
			} else if(msg.what == 1) {
				updateListView(position, false);
			}
		}
	};
    
    /**
     * Clears the spinner for the row at position. After a successful download, it marks the clip
     * read (writing the database only if it was not read yet) and starts playing it. After a
     * failure, only the spinner is cleared.
     */
    private void updateListView(int position, boolean down_status) {

        _msgList.get(position).is_loading = false;

        if (down_status) {
			if (_msgList.get(position).msg.have_read != 1) {
        		takeMsgManager.updateMsgHaveRead(_msgList.get(position).msg._id, "1");
			}
            _msgList.get(position).msg.have_read = 1;
            _msgList.get(position).is_playing = true;
        	playRecord(_msgList.get(position));
        }
        
        notifyDataSetChanged();
    }
    
	/**
	 * Voice row click. With no file_path, it starts a download and shows the spinner. With a path,
	 * it saves the read flag if needed, then plays the file if it exists or downloads it again if
	 * not.
	 */
	View.OnClickListener mAudioClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	final EliteMsgView eliteMsgView = (EliteMsgView)v.getTag();
        	
        	if (TextUtils.isEmpty(eliteMsgView.msg.file_path)) {
                downloadMsg(eliteMsgView);
                eliteMsgView.is_loading = true;
            	notifyDataSetChanged();
        	} else {
				if (eliteMsgView.msg.have_read != 1) {
	        		takeMsgManager.updateMsgHaveRead(eliteMsgView.msg._id, "1");
				}
        		
        		// A recorded path whose file no longer exists is downloaded again; updateListView
        		// then plays it.
        		File file = new File(eliteMsgView.msg.file_path);
                if (!file.exists()) {
                	downloadMsg(eliteMsgView);
                } else {
        			eliteMsgView.msg.have_read = 1;
                    eliteMsgView.is_playing = true;
                	playRecord(eliteMsgView);
                }
        	}
        }
	};
    
    /**
     * Views shared by several layouts. Each subtype fills only what its layout has, and getView
     * skips a shared step whenever its field is null.
     */
    class BaseViewHolder {
        protected TextView timeText;
        protected MaskImageView avatar;
        protected TextView received_name;
        protected ProgressBar send_loading;
        protected ImageView send_status;
        protected TextView sent_name;
        protected View group;
    }
    /**
     * systemText is found on every bind rather than at inflation.
     */
    class SystemViewHolder extends BaseViewHolder {
        private TextView systemText;
    }
    /**
     * Uses only timeText from the base class; it is the only holder that fills it.
     */
    class TimeViewHolder extends BaseViewHolder {
    }
    class ReceivedNoticeViewHolder extends BaseViewHolder {
        private TextView type_name;
        private TextView received_notice_name_tv;//名字
        private MaskImageView received_notice_image_view;//图片
        private TextView  received_notice_content_tv;//内容
    }
    class ReceivedTextViewHolder extends BaseViewHolder {
        private TextView received_text;
    }
    class ReceivedMoneyViewHodler extends BaseViewHolder {
        private TextView  received_money_content_tv;//内容
	}

    /**
     * received_image_bg is the frame sized from the URL hint or, failing that, by
     * AnimateFirstDisplayListener.
     */
    class ReceivedImageViewHolder extends BaseViewHolder {
        private MaskImageView received_image;
        private RelativeLayout received_image_bg;
    }
    class ReceivedFileViewHolder extends BaseViewHolder {
        private TextView received_file_name;
        private TextView received_file_size;
        private ImageView received_file_image;
        private TextView download_received_file_status;
    }
    class ReceivedGifViewHolder extends BaseViewHolder {
    	private GifImageView received_gif;		
    }
    /**
     * received_read_status is the unread marker and received_loading is the download spinner; the
     * bind switch toggles them together.
     */
    class ReceivedAudioViewHolder extends BaseViewHolder {
        private TextView receied_duration;
        private PlayRecordView received_record;
        private ProgressBar received_loading;
        private ImageView received_read_status;
    }
    class ReceivedLocationViewHolder extends BaseViewHolder {
        private LocationView received_location;
    }
    class SendTextViewHolder extends BaseViewHolder {
        private TextView send_text;
    }
    /**
     * send_image_bg is the same view as group and is resized after the picture loads.
     */
    class SendImageViewHolder extends BaseViewHolder {
        private MaskImageView send_image;
        private FrameLayout send_image_bg;
    }
    class SendGifViewHolder extends BaseViewHolder {
    	 private GifImageView send_gif;		
    }
    class SendFileViewHolder extends BaseViewHolder {
        private ImageView send_file_image;
        private TextView send_file_size;
        private TextView send_file_status;
        private TextView send_file_name;
    }
    class SendAudioViewHolder extends BaseViewHolder {
        private TextView send_duration;
        private PlayRecordView send_record;
    }
    class SendLocationViewHolder extends BaseViewHolder {
        private LocationView send_Location;
    }
    class SendMoneyViewHolder extends BaseViewHolder {
        private TextView  send_money_content_tv;//内容
	}

    /**
     * Tribal activity holders mirror the movement holders but are separate types so the two row
     * types never share a recycled view.
     */
    class SendTribalMovementViewHolder extends BaseViewHolder {
        private TextView type_name;
        private TextView send_tribal_movement_title_tv;//名字
        private MaskImageView send_tribal_movement_image_view;//图片
        private TextView  send_tribal_movement_content_tv;//内容
	}
    class ReceivedTribalMovementViewHolder extends BaseViewHolder {
        private TextView type_name;
        private TextView received_tribal_movement_name_tv;//名字
        private MaskImageView received_tribal_movement_image_view;//图片
        private TextView  received_tribal_movement_content_tv;//内容
	}

    class SendMovementViewHolder extends BaseViewHolder {
        private TextView type_name;
        private TextView send_movement_title_tv;//名字
        private MaskImageView send_movement_image_view;//图片
        private TextView  send_movement_content_tv;//内容
	}
    class ReceivedMovementViewHolder extends BaseViewHolder {
        private TextView type_name;
        private TextView received_movement_name_tv;//名字
        private MaskImageView received_movement_image_view;//图片
        private TextView  received_movement_content_tv;//内容
	}

    class SendNoticeViewHolder extends BaseViewHolder {
        private TextView type_name;
        private TextView send_notice_title_tv;//名字
        private MaskImageView send_notice_image_view;//图片
        private TextView  send_notice_content_tv;//内容
	}

    /**
     * Sets the status of the first item with this msg_no and refreshes the list. Nothing happens
     * when mListView is null or no item matches.
     */
    public void updateListViewSendStatus(String msg_no, String status) {

        if (mListView != null) {

            int len = _msgList.size();
            for (int j = 0; j < len; j++) {
                if (msg_no.equals(_msgList.get(j).msg.msg_no)) {
                	_msgList.get(j).msg.send_status = status;
                	notifyDataSetChanged();
                    break;
                }
            }
        }    
    }
    /**
     * Three cases. With no content but a local file, the file is uploaded and sent once the URL is
     * known. With content, the message is sent directly. With neither, it is marked "n", saved and
     * redrawn as failed.
     */
    public void uploadMsg(final QyxMsg eliteMsg) {
    	if (TextUtils.isEmpty(eliteMsg.content) && !TextUtils.isEmpty(eliteMsg.file_path)) {

    		byte[] file_bytes = null;
    		File file = new File(eliteMsg.file_path);
    		try	{
    			file_bytes = Utils.getBytesFromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			} 
           // The file type sent with the upload is the text after the last dot. For example,
           // /sdcard/a/voice.amr gives "amr". A path with no dot is split on "/" instead, so
           // /sdcard/a/voice gives "voice".
           String[] arrs =null;
           try
           {
        	   arrs = eliteMsg.file_path.split("\\.");
        	   if(arrs.length<2)
        	   {
        		   arrs = eliteMsg.file_path.split("\\/");
        	   }
           }catch(Exception e)
           {
        	   arrs[0]="log";
        	   arrs[1]="error";
           }
			// The listener receives either the server result or a failure flag.
			new UploadMessageAttachment(file_bytes,arrs[arrs.length-1], mContext, new OnAttachedListener() {
	
	            @Override
	            public void onAttached(SendFileResult sendResult, boolean isFailed) {
	            	if (!isFailed) {
	            		// Picture, voice and file messages get the returned URL copied into
	            		// content and saved before sending; file messages also take the server's
	            		// file size.
	            		if (eliteMsg.category.equals("2") || eliteMsg.category.equals("4") || eliteMsg.category.equals("6")) {
	            			if (eliteMsg.category.equals("6")) {
	            				eliteMsg.file_size = sendResult.getFileSize() + "";
	            			}
		                    eliteMsg.content = sendResult.getUrlPath();
	            			takeMsgManager.updateMsg(eliteMsg);
	                    }
	                    ZongLiaoApplication.getInstance().sendMessage(eliteMsg);
	            	} else {
	            		// A failed upload marks the message "n" in memory and in the database,
	            		// then redraws the row with its retry icon.
	            		eliteMsg.send_status = "n";
                    	takeMsgManager.updateMsg(eliteMsg);
                    	updateListViewSendStatus(eliteMsg.msg_no, eliteMsg.send_status);
	            	}
	            }
	        });
    	} else if (!TextUtils.isEmpty(eliteMsg.content)) {
    		ZongLiaoApplication.getInstance().sendMessage(eliteMsg);
    	} else {
    		eliteMsg.send_status = "n";
        	takeMsgManager.updateMsg(eliteMsg);
        	updateListViewSendStatus(eliteMsg.msg_no, eliteMsg.send_status);
    	}
    }
    /**
     * Bubble width grows by one sixtieth of sound_msg_bg_total_width per second, using integer
     * division. With 540 available pixels at density 3, each second adds 9px, so 10 seconds gives
     * 90px. That is 30dp, below the 60dp floor, so the width becomes 180px.
     */
    private int getSoundBgWidth(int durationTime) {
        int base_sound_width = 60;
        int diff_sound_width = sound_msg_bg_total_width;
        int sound_width = diff_sound_width / base_sound_width * durationTime;
        if (DensityUtils.px2dp(mContext, sound_width) < base_sound_width) {
            sound_width = DensityUtils.dp2px(mContext, base_sound_width);
        }
        return sound_width;
    }
    

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {
        // Closes the keyboard for the input box's window, then sleeps 20ms on the calling thread,
        // which for row touches is the UI thread.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Resizes the given frame once its image has loaded; progress and failure are ignored, so a
     * failed load leaves the frame at its previous size.
     */
    private class AnimateFirstDisplayListener implements OnProgressListener {
    	
    	View _view = null;

		public AnimateFirstDisplayListener(View v) {
			_view = v;
		}

		@Override
		public void OnProgress(long total_bytes, long downloaded_bytes) {
			
		}

		@Override
		public void OnSuccess(View v) {
			if (_view != null && v instanceof MaskImageView) {
				MaskImageView iv = (MaskImageView) v;
				if (iv != null && iv.getDrawable() != null) {
					// Expects the loaded drawable to be a BitmapDrawable. The frame takes the
					// bitmap's pixel size, e.g. a 320x240 bitmap gives a 320x240 frame.
					Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
					if (bitmap != null) {
			        	ViewGroup.LayoutParams linearParams = _view.getLayoutParams();
			        	linearParams.height = bitmap.getHeight();
			        	linearParams.width = bitmap.getWidth();
			        	
			            _view.setLayoutParams(linearParams);
					}
				}
			}
		}

		@Override
		public void OnFail(String reason) {
			
		}
    }
    /**
     * The listener runs on the worker thread, and only for a non-empty path, so a failed download
     * leaves the gif view as it was.
     */
    private void downloadGif(final OnDownloadGif gifListener,final String path) {
        new Thread(new Runnable() {
            public void run() {
                final String face_path = fileUtils.downloadFile(path, "gif",null,null);
                if (!TextUtils.isEmpty(face_path)) {
                	gifListener.OnDownloadSuccess(face_path);
                }
            }
        }).start();
	}
    /**
     * Sends a collect request. Text (category "1") sends its content with type 5, and a picture
     * (category "2") sends its URL with type 7. Any other category sends type 0 with empty content
     * and URL.
     */
    private void collect(final QyxMsg msg) {
    	int type_id = 0;
    	String pic_url = "";
		String content = "";
		if (msg.category.equals("1")) {
			type_id = 5;
			content = msg.content;
		} else if (msg.category.equals("2")) {
			pic_url = msg.content;
			type_id = 7;
		}
    	
    	AddCollectInvokeItem item = new AddCollectInvokeItem(msg._id,type_id,"",content,pic_url,"", 2, new StringBuilder(String.valueOf(msg.from_cust_id)).toString(), msg.from_cust_name);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {

            @Override
            public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
            	AddCollectInvokeItem.AddCollectInvokeItemResult result = ((AddCollectInvokeItem) item).getOutput();
                if (result != null) {
                    // 2000 is the success code. Either way, a dialog text from the server wins
                    // over the local string, and a null result shows nothing.
                    if (result.code == 2000) {
                    	if (result.message != null) {
                    		ZongLiaoApplication.showToast(result.message.dialog);
                    	} else {
                    		ZongLiaoApplication.showToast(R.string.collect_success);
                    	}
                    } else {
                    	if (result.message != null) {
                    		ZongLiaoApplication.showToast(result.message.dialog);
                    	} else {
                    		ZongLiaoApplication.showToast(R.string.collect_failed);
                    	}
                    }
                }
            }

            @Override
            public void OnProgress(long total_bytes, long downloaded_bytes) {
            }

            @Override
            public void OnFail(boolean isCache, String reason) {
            	ZongLiaoApplication.showToast(R.string.collect_failed);
            }
        });
	}
	/**
	 * Asks the server about the envelope, then opens the detail screen if has_receive is set and
	 * the receive dialog otherwise, passing receiveRedEntity to either. On failure, the reason is
	 * shown as a toast.
	 */
	private void receiveRed(final String red_envelop_id) {
		ReceiveRedEnvelopInvokItem item = new ReceiveRedEnvelopInvokItem(red_envelop_id);

		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				// regDeviceNo runs on every successful response, before the result code is
				// checked.
				ZongLiaoApplication.mApplication.regDeviceNo();
				
				ReceiveRedEnvelopInvokItem.ReceiveRedEnvelopInvokItemResult result = ((ReceiveRedEnvelopInvokItem) item).getOutput();
				// Any other code, or a null result, opens nothing and shows no message.
				if (result != null && result.code == 2000) {
					if (result.has_receive) {
						Intent intent = new Intent(mContext, RedDetailActivity.class);
						intent.putExtra("receiveRedEntity", result.receiveRedEntity);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, ReceiveRedDialogActivity.class);
						intent.putExtra("receiveRedEntity", result.receiveRedEntity);
						mContext.startActivity(intent);
					}
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnFail(boolean isCache, String reason) {
				ZongLiaoApplication.showToast(reason);
			}
		});
	}
}
