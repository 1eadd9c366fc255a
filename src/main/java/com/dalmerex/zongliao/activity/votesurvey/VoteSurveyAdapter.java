/*
 * Backs the vote and survey list, binding each VoteSurveyEntity to a recycled row that shows its
 * title, add time and the cover image from cover_url_l. setData replaces the held list, addData
 * appends a later page into it, and both redraw. The list passed in is held by reference, so
 * appending also grows the caller's list.
 */
package com.dalmerex.zongliao.activity.votesurvey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;

import java.util.ArrayList;

public class VoteSurveyAdapter extends BaseAdapter
{
	private ArrayList<VoteSurveyEntity> arrayList = new ArrayList<VoteSurveyEntity>();;

	private LayoutInflater mInflater;

	public VoteSurveyAdapter(Context context, ArrayList<VoteSurveyEntity> items)
	{
		mInflater = LayoutInflater.from(context);
		arrayList = items;
	}

	public void setData(ArrayList<VoteSurveyEntity> items)
	{
		arrayList = items;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<VoteSurveyEntity> items)
	{
		// Appends into the list received earlier, so the caller's list instance grows as pages are
		// added.
		arrayList.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return arrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, not vote ids; use getItem to reach vote_id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		VoteSurveyEntity voteEntity = arrayList.get(position);
		VoteSurveyViewHodler holder;
		if (convertView == null)
		{
			holder = new VoteSurveyViewHodler();
			convertView = mInflater.inflate(R.layout.votesurvey_item_layout, null);
			holder.title = (TextView) convertView.findViewById(R.id.votesurvey_title_tv);
			holder.add_time = (TextView) convertView.findViewById(R.id.votesurvey_add_time_tv);
			holder.imageView = (MaskImageView) convertView.findViewById(R.id.votesurvey_iv);
			convertView.setTag(holder);
		}
		else
		{
			holder = (VoteSurveyViewHodler) convertView.getTag();
		}
		// All three views are set on each bind so a recycled row shows only the current item.
		holder.add_time.setText(voteEntity.add_time);
		holder.title.setText(voteEntity.title);
		holder.imageView.SetUrl(voteEntity.cover_url_l);
		return convertView;
	}

	private class VoteSurveyViewHodler
	{
		private  TextView title, add_time;

		private MaskImageView imageView;
	}
}
