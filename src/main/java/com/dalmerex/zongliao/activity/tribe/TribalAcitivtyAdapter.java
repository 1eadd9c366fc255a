/*
 * Binds tribe activity entries to list rows, each showing a picture from pic_url_b and the title.
 * The adapter holds the list passed to the constructor or to setData. Rows are reused through a
 * holder kept in the row's tag, with the radar friends row layout and its view ids.
 */
package com.dalmerex.zongliao.activity.tribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;

import java.util.ArrayList;

public class TribalAcitivtyAdapter extends BaseAdapter {

	private ArrayList<TribalActivityEntity> mArrayList = new ArrayList<TribalActivityEntity>();
	private LayoutInflater mInflater = null;

	public TribalAcitivtyAdapter(Context _context,
			ArrayList<TribalActivityEntity> _ArrayList) {
		// The caller's list is kept by reference, so later changes to it appear once the adapter
		// is notified.
		mArrayList = _ArrayList;
		mInflater = LayoutInflater.from(_context);

	}

	public void setData(ArrayList<TribalActivityEntity> _ArrayList) {
		mArrayList = _ArrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change meaning when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TribalActivityEntity tribalNoticeEntity = mArrayList.get(position);
		RadarViewHolder holder = null;
		// New rows inflate the layout and look up both views once; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.radarfriends_item_layout,
					null);
			holder = new RadarViewHolder();
			holder.mAngleImageView = (MaskImageView) convertView
					.findViewById(R.id.radar_iv);
			holder.name = (TextView) convertView.findViewById(R.id.radar_name);
			convertView.setTag(holder);
		} else {
			holder = (RadarViewHolder) convertView.getTag();
		}

		// Both fields are set on every call, because a recycled row still shows the previous
		// entry's picture and title.
		holder.mAngleImageView.SetUrl(tribalNoticeEntity.pic_url_b);
		holder.name.setText(tribalNoticeEntity.title);
		return convertView;
	}

	private class RadarViewHolder {
		private MaskImageView mAngleImageView;// 相片
		private TextView name;// 标题
	}
}
