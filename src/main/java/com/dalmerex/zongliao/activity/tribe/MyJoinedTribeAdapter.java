/*
 * Binds tribe entries to list rows that show the name, the introduction, the logo and, when
 * enabled, a member count. The constructor takes the list and a flag that decides, for the
 * adapter's lifetime, whether the count is shown. setData replaces the list and addData appends to
 * it, and both refresh the view. Rows are reused through a TribalViewHolder kept as the row's tag.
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

/**
 * @Description: 我加入的,可以加入的部落列表
 */
public class MyJoinedTribeAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with its argument, keeping the caller's list by
	 * reference, so addData also grows the caller's list.
	 */
	private ArrayList<TribalEntity> mArrayList = new ArrayList<TribalEntity>();
	private LayoutInflater mInflater;
	private boolean isShow = false;// 是否显示人数

	public MyJoinedTribeAdapter(Context _Context,
			ArrayList<TribalEntity> _ArrayList, boolean is_show_count) {
		super();
		this.mArrayList = _ArrayList;
		// A null context leaves mInflater null, and getView needs mInflater whenever it must build
		// a new row.
		if (null != _Context) {
			mInflater = LayoutInflater.from(_Context);
		}
		isShow = is_show_count;
	}

	public void setData(ArrayList<TribalEntity> _ArrayList) {
		mArrayList = _ArrayList;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<TribalEntity> _ArrayList) {
		// Appends to the current list, which is the list last passed to the constructor or to
		// setData.
		mArrayList.addAll(_ArrayList);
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
		// Positions double as ids, so an id does not follow its entry across setData or addData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TribalEntity tribalEntity = mArrayList.get(position);
		TribalViewHolder holder = null;
		// A new row is inflated and its views looked up once; reused rows take the views back from
		// the tag instead of calling findViewById again.
		if (convertView == null) {
			holder = new TribalViewHolder();
			convertView = mInflater.inflate(
					R.layout.my_join_tribal_list_item_layout, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.tribal_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.tribal_content);
			holder.count_tv = (TextView) convertView
					.findViewById(R.id.count_tv);
			holder.imageView = (MaskImageView) convertView
					.findViewById(R.id.tribal_iv);
			convertView.setTag(holder);
		} else {
			holder = (TribalViewHolder) convertView.getTag();
		}
		holder.name.setText(tribalEntity.getTitle());
		holder.content.setText(tribalEntity.getContent());

		if (isShow) {
			holder.count_tv.setVisibility(View.VISIBLE);
			// Shows current over maximum members; for example, 12 and 50 give "12/50".
			holder.count_tv.setText(String.valueOf(tribalEntity
					.getCust_total_count()) + "/"+tribalEntity.getMax_cust_count());
		} else {
			// GONE rather than INVISIBLE, so the hidden count takes no space in the row.
			holder.count_tv.setVisibility(View.GONE);
		}
		holder.imageView.SetUrl(tribalEntity.getPic());
		return convertView;
	}

	private class TribalViewHolder {
		private TextView name;
		private TextView content;
		private MaskImageView imageView;
		private TextView count_tv;
	}
}
