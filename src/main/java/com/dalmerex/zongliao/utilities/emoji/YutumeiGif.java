/*
 * Lists the eight built-in GIF previews for the panel. size and getEmoji read only the static
 * RES_IDS, so any instance serves the same cells.
 */
package com.dalmerex.zongliao.utilities.emoji;

import com.dalmerex.zongliao.R;

/**
 * 内置动态表情。resourceId 是面板中的预览图，其资源名 "<a>_<b>_s" 对应 assets 中的 "<a>_<b>.gif"。
 */
public class YutumeiGif {

	private static final int[] RES_IDS = { R.drawable.yutumei_01_s, R.drawable.yutumei_02_s, R.drawable.yutumei_03_s,
			R.drawable.yutumei_04_s, R.drawable.yutumei_05_s, R.drawable.yutumei_06_s, R.drawable.yutumei_07_s,
			R.drawable.yutumei_08_s };

	public int resourceId;

	public YutumeiGif() {
	}

	private YutumeiGif(int resourceId) {
		this.resourceId = resourceId;
	}

	public int size() {
		return RES_IDS.length;
	}

	public YutumeiGif getEmoji(int index) {
		// Unlike Emoji, there is no delete cell here. An index outside 0 to size() - 1 throws
		// ArrayIndexOutOfBoundsException.
		return new YutumeiGif(RES_IDS[index]);
	}
}
