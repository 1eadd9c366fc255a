/*
 * Binds each MyCollect in the list to a recycled collect_list_item_text row. getView inflates a
 * row once and caches its child views in a CollectViewHolder tag. It then fills the time, title,
 * text and avatar, and switches between the content block (module 2) and the movement block (any
 * other module). setData swaps in a new list and calls notifyDataSetChanged, which is how
 * MyCollectListActivity refreshes after a delete.
 */
package com.dalmerex.zongliao.activity.mycollect;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetro.control.utilities.TimeUtility;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.images.FileCache2;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.utilities.emoji.Emoji;

import java.util.ArrayList;
import java.util.Date;

/**
 * 我的收藏
 * 
 */
public class MyColletListAdapter extends BaseAdapter {

	private ArrayList<MyCollect> collects;
	private LayoutInflater inflater;
	private Context context;
	private Emoji mEmoji;

	public MyColletListAdapter(Context context, ArrayList<MyCollect> collects) {
		this.inflater = LayoutInflater.from(context);
		this.collects = collects;
		this.context = context;
		mEmoji = new Emoji();
	}

	public void setData(ArrayList<MyCollect> collects) {
		this.collects = collects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return collects.size();
	}

	@Override
	public MyCollect getItem(int position) {
		return collects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they shift when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCollect myCollect = collects.get(position);
		CollectViewHolder holder;
		// A null convertView means a new row. Otherwise the holder stored with setTag is reused,
		// which is why every field below is set on each call.
		if (convertView == null) {
			holder = new CollectViewHolder();
			convertView = inflater.inflate(R.layout.collect_list_item_text, null);
			holder.from_cust_avatar = (MaskImageView) convertView.findViewById(R.id.from_cust_avatar);
			holder.collect_time = (TextView) convertView.findViewById(R.id.collect_time);
			holder.collet_title = (TextView) convertView.findViewById(R.id.collet_title);
			holder.content = (TextView) convertView.findViewById(R.id.collet_content);
			holder.collet_movement_tv = (TextView) convertView.findViewById(R.id.collet_movement_tv);
			holder.collect_img = (ImageView) convertView.findViewById(R.id.collect_img);
			holder.collect_movement_img = (ImageView) convertView.findViewById(R.id.collect_movement_img);
			holder.collect_img_bg = (LinearLayout) convertView.findViewById(R.id.collect_img_bg);
			convertView.setTag(holder);
		} else {
			holder = (CollectViewHolder) convertView.getTag();
		}
		// collect_time must parse as a number of seconds; "120" becomes 120000 ms.
		holder.collect_time.setText(TimeUtility.generateDateTimeString(new Date(Long.valueOf(myCollect.collect_time) * 1000)));
		// An empty title falls back to the sender's name.
		if (!TextUtils.isEmpty(myCollect.title)) {
			holder.collet_title.setText(myCollect.title);
		} else {
			holder.collet_title.setText(myCollect.from_cust_name);
		}
		if (myCollect.module_id == 2 && !TextUtils.isEmpty(myCollect.content)) {
			holder.content.setText(mEmoji.getSpannedRate(myCollect.content, context, 2));
		} else {
			// Cleared rather than left alone, so a recycled row does not keep another item's text.
			holder.content.setText("");
		}
		String url = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, myCollect.from_cust_id, ImageType.IAMGE_SMALL, "");
		holder.from_cust_avatar.SetUrl(url, true);
		// 如果是内容收藏
		if (myCollect.module_id == 2) {
			// Content items show collect_img only when pic_url is set, and in every case hide the
			// movement block.
			if (!TextUtils.isEmpty(myCollect.pic_url)) {
				FileCache2.RoundFixedSizeImg(holder.collect_img, 500, myCollect.pic_url);
				holder.collect_img.setVisibility(View.VISIBLE);
			} else {
				holder.collect_img.setVisibility(View.GONE);
			}
			holder.collect_img_bg.setVisibility(View.GONE);
		} else {
			// Any module other than 2 shows the movement block, filled from pic_url and content,
			// and hides collect_img.
			holder.collect_img_bg.setVisibility(View.VISIBLE);
			FileCache2.RoundFixedSizeImg(holder.collect_movement_img, 500, myCollect.pic_url);
			holder.collect_img.setVisibility(View.GONE);
			holder.collet_movement_tv.setText(myCollect.content);
		}
		return convertView;
	}

	/**
	 * Holds a row's child views so getView can skip findViewById when a row is reused.
	 */
	class CollectViewHolder {
		MaskImageView from_cust_avatar;
		TextView collect_time;
		TextView collet_title;
		TextView content;
		TextView collet_movement_tv;
		ImageView collect_img;
		ImageView collect_movement_img;
		LinearLayout collect_img_bg;
	}
}
