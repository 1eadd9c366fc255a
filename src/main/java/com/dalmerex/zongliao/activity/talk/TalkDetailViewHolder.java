/*
 * Holds the name, avatar and delete mark views of one row, plus its avatar URL and a load flag.
 */
package com.dalmerex.zongliao.activity.talk;

import android.widget.ImageView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;

public class TalkDetailViewHolder {
	public String avatar_url;
	public boolean is_load = false;
	public TextView name;
	public MaskImageView avatar;
	public ImageView deleteMark;
}
