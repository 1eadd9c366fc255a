/*
 * Backs a list of NewsEntity items with rows inflated from news_list_item_layout. Each row holds
 * four slots, each with an image, a title and a container, which are looked up once and kept in a
 * NewsViewHolder tag for reuse by recycled rows. getView returns the inflated or recycled row for
 * each position.
 */
package com.dalmerex.zongliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.entities.NewsEntity;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter{
	private ArrayList<NewsEntity> list = new ArrayList<NewsEntity>();
	private Context mContext;
	private LayoutInflater mInflater;
	
	public NewsAdapter(Context _Context, ArrayList<NewsEntity> _list){
		mContext = _Context;
		list = _list;
		mInflater = LayoutInflater.from(_Context);
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so the list view asks for no items.
		return (list == null ? 0 : list.size());
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder mHold = null;
		NewsEntity mEntity = list.get(position);
		if(convertView == null){
			mHold = new  NewsViewHolder();
			convertView = mInflater.inflate(R.layout.news_list_item_layout, null);
			mHold.news_iv_one = (ImageView) convertView.findViewById(R.id.news_iv_one);
			mHold.news_iv_two = (ImageView) convertView.findViewById(R.id.news_iv_two);
			mHold.news_iv_three = (ImageView) convertView.findViewById(R.id.news_iv_three);
			mHold.news_iv_four = (ImageView) convertView.findViewById(R.id.news_iv_four);

			mHold.news_title_one = (TextView) convertView.findViewById(R.id.news_tv_one);
			mHold.news_title_two = (TextView) convertView.findViewById(R.id.news_tv_two);
			mHold.news_title_three = (TextView) convertView.findViewById(R.id.news_tv_three);
			mHold.news_title_four = (TextView) convertView.findViewById(R.id.news_tv_four);
			
			// The first container is a FrameLayout and the other three are RelativeLayouts; these
			// casts must match the element types in the layout file, or building the holder fails
			// with a ClassCastException.
			mHold.news_layout_one = (FrameLayout) convertView.findViewById(R.id.news_layout_one);
			mHold.news_layout_two = (RelativeLayout) convertView.findViewById(R.id.news_layout_two);
			mHold.news_layout_three = (RelativeLayout) convertView.findViewById(R.id.news_layout_three);
			mHold.news_layout_four = (RelativeLayout) convertView.findViewById(R.id.news_layout_four);
			convertView.setTag(mHold);
		}else{
			mHold = (NewsViewHolder) convertView.getTag();
		}
		return convertView;
	}
	
	/**
	 * Holder stored as the row's tag, with its views grouped by slot from one to four.
	 */
	class NewsViewHolder{
		private ImageView news_iv_one;
		private ImageView news_iv_two;
		private ImageView news_iv_three;
		private ImageView news_iv_four;
		
		private TextView news_title_one;
		private TextView news_title_two;
		private TextView news_title_three;
		private TextView news_title_four;
		
		private FrameLayout news_layout_one;
		private RelativeLayout news_layout_two;
		private RelativeLayout news_layout_three;
		private RelativeLayout news_layout_four;
	}
}
