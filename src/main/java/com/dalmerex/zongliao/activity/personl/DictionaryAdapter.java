/*
 * Adapts a list of dictionary entries for a ListView and builds each row in code. setData replaces
 * the list and the level flag together and refreshes the view, so one adapter can show each level
 * in turn; the constructor goes through setData too. Rows are recycled through convertView, and
 * each bind resets both the text and the arrow's visibility.
 */
package com.dalmerex.zongliao.activity.personl;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmerex.zongliao.activity.personl.GetDictionaryInvokeItem.Dictionary;
import com.evmetro.control.utilities.DensityUtils;

import java.util.ArrayList;

/**
 * One row per dictionary entry showing its value. While is_end is 0 a tap opens the next level,
 * so each row ends with an arrow; on the last level (is_end 1) it does not.
 */
public class DictionaryAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<Dictionary> list = new ArrayList<Dictionary>();
	private int is_end;

	public DictionaryAdapter(Context context, ArrayList<Dictionary> list, int is_end) {
		this.context = context;
		setData(list, is_end);
	}

	public void setData(ArrayList<Dictionary> list, int is_end) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.list = list == null ? new ArrayList<Dictionary>() : list;
		this.is_end = is_end;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Dictionary getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on every recycled view having come from this method, since this adapter
		// has only one row type.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			int pad = DensityUtils.dp2px(context, 15);
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, 0, pad, 0);
			// AbsListView params are used because the row's parent is the list itself. Each row is
			// 48dp high with 15dp of padding on the left and right.
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtils.dp2px(context, 48)));
			TextView value = new TextView(context);
			value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			value.setTextColor(0xFF333333);
			// Width 0 with weight 1 makes the value take all the room left of the arrow, so long
			// text cannot push the arrow off the row.
			row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView arrow = new TextView(context);
			arrow.setText(">");
			arrow.setTextColor(0xFF999999);
			row.addView(arrow);
		}
		((TextView) row.getChildAt(0)).setText(getItem(position).value);
		// Set on every bind, recycled rows included, because a reused row may still carry the
		// previous level's visibility.
		row.getChildAt(1).setVisibility(is_end == 1 ? View.GONE : View.VISIBLE);
		return row;
	}
}
