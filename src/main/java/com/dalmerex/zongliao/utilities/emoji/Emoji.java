/*
 * Holds the built-in emoji table and serves it in two ways: as numbered cells of the picker panel,
 * and as a converter that swaps "[name]" tokens in text for inline images. NAMES and RES_IDS are
 * parallel arrays matched by index, so an entry added to one must go into the other at the same
 * place. The methods read only these static tables, so every instance gives the same answers.
 */
package com.dalmerex.zongliao.utilities.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dalmerex.zongliao.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内置表情。表情在文字中写作 "[名称]"，显示时换成对应的图片。
 * 表情面板每页 21 格，最后一格是删除键（text 为空）。
 */
public class Emoji {

	private static final String[] NAMES = { "微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
			"尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐" };
	private static final int[] RES_IDS = { R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4,
			R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7, R.drawable.emoji_8, R.drawable.emoji_9,
			R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12, R.drawable.emoji_13, R.drawable.emoji_14,
			R.drawable.emoji_15, R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19,
			R.drawable.emoji_20 };
	private static final int ONE_PAGE_EMOJI = 20;
	/**
	 * A name is one or more characters other than brackets, so in "[[微笑]" only the inner "[微笑]"
	 * matches.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\[([^\\[\\]]+)\\]");

	/** 表情名称，删除键为空串 */
	public String text;
	public int resourceId;

	public Emoji() {
	}

	private Emoji(String text, int resourceId) {
		this.text = text;
		this.resourceId = resourceId;
	}

	/** 面板中的格数（含每页的删除键） */
	public int size() {
		// There is one delete cell per started page. 20 names give 20 + 1 = 21 cells, and 25 names
		// would give 25 + 2 = 27.
		return NAMES.length + (NAMES.length + ONE_PAGE_EMOJI - 1) / ONE_PAGE_EMOJI;
	}

	/** 第 index 格：每 20 个表情后接一个删除键，最后一页的末尾也是删除键 */
	public Emoji getEmoji(int index) {
		// Cells come in pages of 21. Index 20 is page 0, slot 20, the delete cell; index 21 is
		// page 1, slot 0, which is name 20. Slots past the last name on the final page also return
		// the delete cell.
		int page = index / (ONE_PAGE_EMOJI + 1);
		int i = index % (ONE_PAGE_EMOJI + 1);
		int n = page * ONE_PAGE_EMOJI + i;
		if (i == ONE_PAGE_EMOJI || n >= NAMES.length) {
			return new Emoji("", R.drawable.emoji_delete);
		}
		return new Emoji(NAMES[n], RES_IDS[n]);
	}

	private static int findRes(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name))
				return RES_IDS[i];
		}
		// 0 marks an unknown name. It is never a real resource id, so getSpannedRate leaves that
		// token as plain text.
		return 0;
	}

	/**
	 * 把文字中的 "[名称]" 换成表情图片。rate 越大图片越小（聊天气泡用 2，会话列表用 3）。
	 */
	public CharSequence getSpannedRate(String content, Context context, int rate) {
		if (content == null)
			return "";
		SpannableString spannable = new SpannableString(content);
		// Image side in pixels is 60 times density divided by rate. At density 2 and rate 2 this
		// is 60 px, and at rate 3 it is 40 px.
		int size = (int) (60 * context.getResources().getDisplayMetrics().density / rate);
		Matcher matcher = PATTERN.matcher(content);
		while (matcher.find()) {
			int res = findRes(matcher.group(1));
			if (res == 0)
				continue;
			Drawable drawable = context.getResources().getDrawable(res);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
