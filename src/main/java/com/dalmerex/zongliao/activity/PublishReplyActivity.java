/*
 * Lets the user write a comment on an item, with an emoji panel, and posts it to the server.
 * onCreate reads info_id, img_url and title from the Intent, then wires views, the emoji pager and
 * the click handlers in that order. Emoji picks are written into the EditText as bracketed tags,
 * while typed emoji characters are blocked by an input filter. The select_emojis flag and the
 * panel's visibility are kept in step by the emoji button, touches on the text box, the back key
 * and a successful send. A send shows a loading view and queues an HTTP task; its callbacks hide
 * the loading view and, on server code 2000, broadcast an update and close the screen.
 */
package com.dalmerex.zongliao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evmetro.control.utilities.DensityUtils;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.RoundedImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.adapter.emoji.EmojiAdapter;
import com.dalmerex.zongliao.images.FileCache2;
import com.dalmerex.zongliao.invokeitems.PulishReply;
import com.dalmerex.zongliao.utilities.emoji.Emoji;
import com.dalmerex.zongliao.utilities.emoji.OnEmojiSelected;
import com.dalmerex.zongliao.views.PushAnimation;
import com.selrelio.client.utils.ExpressionUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishReplyActivity extends Activity {
	private RoundedImageView avatarImageView;
	/** 资讯id */
	private int info_id = 0;
	private LinearLayout reply_audio_ll;
	private LinearLayout reply_text_ll;
	/** 语音文字切换按钮 */
	private ImageView text_switch_btn;
	/** 输入框 */
	private EditText edit_text;
	/** 表情显示 */
	private ImageView action_show_emoji_panel;
	/** 语音录制时间 */
	private TextView msend_audio_time_tv;
	/** 回复 */
	private Button reply_btn;
	/** 标题 */
	private TextView target_title;
	/** 底部加载进度布局 */
	private View tran_loading;
	/** emojis显示布局 */
	private LinearLayout emojis;
	/** emoji pager */
	private ViewPager emojiPager;
	/** 点显示布局 */
	private LinearLayout indexGroup;
	/** 表情适配器 */
	private EmojiAdapter emojiAdapter;
	/** 表情高度 */
	private int emojiItemHeihgt;
	/** 按钮高度 */
	private int buttonHeight;
	private TextView middleTextView;
	private String img_url = "";
	/** true 表示表情面板已显示 */
	private boolean select_emojis = false;
	private String title = "";

	/**
	 * Runs on the main thread: what 1 shows the given text in the recording-time view, 4 hides the
	 * keyboard and panel and clears the input, and 9 shows the maximum-time label with one minute.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				msend_audio_time_tv.setVisibility(View.VISIBLE);
				msend_audio_time_tv.setText(msg.obj + "");
			} else if (msg.what == 4) {
				hideSoftKeyboard();
				emojis.setVisibility(View.GONE);
				edit_text.setText("");
			} else if (msg.what == 9) {
				String text = getResources().getString(R.string.the_maximum_time) + "01 : " + "00";
				msend_audio_time_tv.setText(text);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_comment);
		// Without an "info_id" extra the id stays 0, and that is what gets posted.
		info_id = getIntent().getIntExtra("info_id", 0);
		img_url = getIntent().getStringExtra("img_url");
		title = getIntent().getStringExtra("title");
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		middleTextView = (TextView) this.findViewById(R.id.title_textview);
		middleTextView.setText("评论");
		// Item and button heights are converted from dp once here so that getEmojiHeight() can
		// size the panel later.
		emojiItemHeihgt = DensityUtils.dp2px(this, 40);
		buttonHeight = DensityUtils.dp2px(this, 36);
		reply_audio_ll = (LinearLayout) this.findViewById(R.id.reply_audio_ll);
		reply_text_ll = (LinearLayout) this.findViewById(R.id.reply_text_ll);
		text_switch_btn = (ImageView) this.findViewById(R.id.text_switch_btn);
		edit_text = (EditText) this.findViewById(R.id.edit_text);
		edit_text.setFocusable(true);
		action_show_emoji_panel = (ImageView) this.findViewById(R.id.action_show_emoji_panel);
		reply_btn = (Button) this.findViewById(R.id.reply_btn);
		msend_audio_time_tv = (TextView) this.findViewById(R.id.send_audio_time_tv);
		target_title = (TextView) this.findViewById(R.id.target_title);
		tran_loading = findViewById(R.id.tran_loading);
		emojiPager = (ViewPager) findViewById(R.id.emoji_list);
		indexGroup = (LinearLayout) findViewById(R.id.points_view);
		emojis = (LinearLayout) findViewById(R.id.emojis);
		avatarImageView = (RoundedImageView) findViewById(R.id.avatarImageView);
		FileCache2.RoundFixedSizeImg(avatarImageView, 500, img_url);
		// Every edit passes through emojiFilter, including the setText calls that insert or delete
		// emoji tags.
		edit_text.setFilters(new InputFilter[] { emojiFilter });
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (!TextUtils.isEmpty(title)) {
			// All spaces are stripped from the title before ExpressionUtil converts it for
			// display.
			target_title.setText(ExpressionUtil
					.getExpressionString(this, title.trim().replace(" ", "")));
		}
		emojiAdapter = new EmojiAdapter(this, new OnEmojiSelected() {

			@Override
			public void onEmojiSelected(Emoji emoji) {
				// Inserts "[text] " at the cursor and moves the cursor past it. For example, with
				// "ab", the cursor at 1 and emoji text "x", the result is "a[x] b" with the cursor
				// at 5.
				if (!TextUtils.isEmpty((emoji.text))) {
					int index = edit_text.getSelectionStart();
					String text = edit_text.getText().toString();
					String startString = text.substring(0, index);
					String endString = text.substring(index, text.length());
					String emojiText = "[" + emoji.text + "] ";
					// Focus is requested before setText, so the new selection is applied to a
					// focused field.
					edit_text.setFocusable(true);
					edit_text.setFocusableInTouchMode(true);
					edit_text.requestFocus();
					edit_text.setText(startString + emojiText + endString);
					edit_text.setSelection(index + emojiText.length());
				}
			}

			@Override
			public void onEmojiDeleted(Emoji emoji) {
				DeleteEmoji(emoji.text);
			}
		});
		emojiPager.setAdapter(emojiAdapter);
		emojiPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Rebuilds the page dots so that the selected page's dot is highlighted.
				showIndexMark(position);
			}
		});
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		this.findViewById(R.id.back_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						back();
					}
				});
		// 切换文字输入
		text_switch_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reply_text_ll.setVisibility(View.VISIBLE);
				reply_audio_ll.setVisibility(View.GONE);
				showSoftKeyboard();
			}

		});
		// 显示表情
		action_show_emoji_panel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap hides the keyboard and opens the panel; the next tap closes the
				// panel and brings the keyboard back.
				if (!select_emojis) {
					hideSoftKeyboard();
					select_emojis = true;
					if (emojis.getVisibility() == View.GONE) {
						emojis.setVisibility(View.VISIBLE);
						hideViewAnimation(true);
					}
					// The dots are drawn here as well, because onPageSelected only runs after a
					// page change.
					showIndexMark(emojiPager.getCurrentItem());
					edit_text.setFocusable(true);
					edit_text.setFocusableInTouchMode(true);
					edit_text.requestFocus();
				} else {
					select_emojis = false;
					emojis.setVisibility(View.GONE);
					showSoftKeyboard();
				}
			}
		});
		edit_text.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText handle the touch normally, so the keyboard can
				// still open while the panel closes.
				emojis.setVisibility(View.GONE);
				select_emojis = false;
				return false;
			}
		});
		// 回复
		reply_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is checked against the limit: more than 140 characters shows a
				// toast, and empty text does nothing.
				String replay_content = edit_text.getText().toString().trim();
				if (replay_content.length() > 140) {
					ZongLiaoApplication.showToast("长度不能超过140字");
				} else if (!TextUtils.isEmpty(replay_content)) {
					hideSoftKeyboard();
					businessReply(info_id, replay_content);
					select_emojis = false;
				}
			}
		});
	}

	/**
	 * 回复业务执行
	 */
	private void businessReply(long info_id, String reply_content) {
		// The loading view stays visible until either callback hides it.
		tran_loading.setVisibility(View.VISIBLE);
		final PulishReply item = new PulishReply(info_id, reply_content);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						tran_loading.setVisibility(View.GONE);
						Message msg = myHandler.obtainMessage();
						msg.what = 1;
						// Both callbacks reset the recording-time view to "00 : 00" through the
						// handler.
						msg.obj = "00 : " + "00";
						myHandler.sendMessage(msg);
						// The result is ignored once the activity is finishing, so no toasts or
						// broadcasts come from a closed screen.
						if (!PublishReplyActivity.this.isFinishing()) {
							PulishReply.PulishReplyResult result = ((PulishReply) item).getOutput();
							ZongLiaoApplication.showToast(result.dialog);
							// Only code 2000 triggers the "UPDATE_REPLY_ACTION" broadcast and
							// closes the screen; other codes just show result.dialog.
							if (result.code == 2000) {
								if (result.score_count > 0) {
									ZongLiaoApplication.showToast(String.valueOf(result.score_count));
								}
								Intent updateIntent = new Intent("com.dalmerex.zongliao.UPDATE_REPLY_ACTION");
								PublishReplyActivity.this.sendBroadcast(updateIntent);
								back();
							}
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						tran_loading.setVisibility(View.GONE);
						Message msg = myHandler.obtainMessage();
						msg.what = 1;
						msg.obj = "00 : " + "00";
						myHandler.sendMessage(msg);
						if (!PublishReplyActivity.this.isFinishing()) {
							// Failures served from the cache show no toast.
							if (!isCache)
								ZongLiaoApplication.showToast("评论失败");
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When the panel is open, Back only closes it: the break skips super, and the method
			// returns false.
			if (select_emojis) {
				select_emojis = false;
				emojis.setVisibility(View.GONE);
				break;
			}
			this.finish();
			// falls through to the default handling
		default:
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/** 显示键盘 */
	private void showSoftKeyboard() {
		Timer timer = new Timer();
		// The request is delayed 100 ms and made from the Timer's own thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) edit_text
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(edit_text,
						InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}

	/** 隐藏键盘 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
		try {
			// Blocks the calling thread for 20 ms after asking for the keyboard to be hidden.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回emojis布局的高度
	 */
	private int getEmojiHeight() {
		// Four 40 dp rows plus the 36 dp button, plus 37 that is added as plain pixels without
		// conversion.
		return emojiItemHeihgt * 4 + buttonHeight + 37;
	}

	/**
	 * 以动画展开或收起emojis控件
	 * 
	 * @param closed
	 *            true展开，false收起
	 */
	private boolean hideViewAnimation(boolean closed) {
		boolean result = false;
		if (closed) {// 展开
			PushAnimation upAnimation = new PushAnimation(emojis, 1,
					getEmojiHeight());
			upAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			// The panel is given zero height before the animation starts, and PushAnimation is
			// built with a start value of 1 and an end value of the full height.
			emojis.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
			emojis.startAnimation(upAnimation);
			hideSoftKeyboard();
		} else {// 收起
			PushAnimation downAnimation = new PushAnimation(emojis,
					getEmojiHeight(), 0);
			emojis.startAnimation(downAnimation);
		}
		emojis.setVisibility(View.VISIBLE);
		// Returns false when opening and true when closing.
		return closed == true ? false : true;
	}

	/**
	 * 显示emoji pager数
	 * 
	 * @param index
	 *            选中的下标位置
	 */
	private void showIndexMark(int index) {
		int max = emojiAdapter.getCount();
		// Clears and recreates one dot per adapter page on every call, so the dot count follows
		// emojiAdapter.getCount().
		indexGroup.removeAllViews();
		for (int i = 0; i < max; i++) {
			ImageView image = new ImageView(this);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			if (index == i) {
				image.setImageResource(R.drawable.point_selected);
			} else {
				image.setImageResource(R.drawable.point);
			}
			image.setLayoutParams(lp);
			indexGroup.addView(image);
		}
	}

	/**
	 * 删除表情
	 * 
	 * @param emoji_name
	 *            emoji表情名称
	 */
	private void DeleteEmoji(String emoji_name) {
		if (edit_text != null) {
			int start = edit_text.getSelectionStart();
			String content = edit_text.getText().toString();
			// Nothing happens when the text is empty or the cursor is at the start; this also
			// keeps start - 1 from going negative.
			if (TextUtils.isEmpty(content) || start == 0)
				return;
			String startContent = content.substring(0, start);
			String endContent = content.substring(start, content.length());
			String lastContent = content.substring(start - 1, start);
			int last = startContent.lastIndexOf("[" + emoji_name);
			int lastChar = startContent.substring(0, startContent.length() - 1).lastIndexOf("] ");
			// A whole tag is removed only when the character before the cursor is "]" and the last
			// "[name" comes after the last "] " that closes an earlier tag. For example, with
			// "hi[smile]" and the cursor at 9, last is 2 and lastChar is -1, so the text becomes
			// "hi" with the cursor at 2. Otherwise only the one character before the cursor is
			// removed.
			if ("]".equals(lastContent) && (last > lastChar) && (last != -1)) {
				edit_text.setText(startContent.substring(0, last) + endContent);
				CharSequence info = edit_text.getText();
				if (info instanceof Spannable) {
					Spannable spanText = (Spannable) info;
					Selection.setSelection(spanText, last);
				}
			} else {
				edit_text.setText(startContent.substring(0, start - 1) + endContent);
				CharSequence info = edit_text.getText();
				if (info instanceof Spannable) {
					Spannable spanText = (Spannable) info;
					Selection.setSelection(spanText, start - 1);
				}
			}
		}
	}

	InputFilter emojiFilter = new InputFilter() {
		// Matches any character in the listed ranges; case flags do not change these matches.
		Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
	            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		
	    public CharSequence filter(CharSequence source, int start, int end,
	            Spanned dest, int dstart, int dend) {

	        Matcher emojiMatcher = emoji.matcher(source);
	        // Returning "" drops the whole inserted chunk if any character in it matches, and null
	        // keeps the input as typed.
	        if (emojiMatcher.find()) {
	            return "";
	        }
	        return null;
	    }
	};
	
	@Override
	protected void onResume() {
		// Hides the panel before the window resumes, so it does not appear together with a
		// keyboard that opens on its own.
		emojis.setVisibility(View.GONE);// 自动弹出键盘需设置隐藏表情
		super.onResume();
	}

	public void onBackPressed() {
		back();
		super.onBackPressed();
	}

	private void back() {
		// The keyboard is hidden before finish() while the EditText still has a window token.
		hideSoftKeyboard();
		finish();
	}
}
