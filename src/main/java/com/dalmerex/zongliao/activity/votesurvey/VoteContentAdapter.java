/*
 * Backs the option list of the vote detail screen, binding each VoteContentEntity to a recycled
 * row. Each row shows the option's text and a checked or unchecked mark from is_selected. When the
 * constructor flag is set, the row also shows the option's picture, answer count and progress bar.
 * The adapter holds the caller's list itself rather than a copy, so selection changes made on that
 * list appear after setData or notifyDataSetChanged. Rows are inflated once, and their views are
 * cached in a holder stored as the row's tag.
 */
package com.dalmerex.zongliao.activity.votesurvey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;

import java.util.ArrayList;

public class VoteContentAdapter extends BaseAdapter
{
	private ArrayList<VoteContentEntity> arrayList = new ArrayList<VoteContentEntity>();;

	private LayoutInflater mInflater;

	private Context mContext;
	
	/**
	 * Fixed at construction: true shows picture, count and progress on every row, false hides them
	 * on every row.
	 */
	private boolean is_show_iv = false;

	public VoteContentAdapter(Context context, ArrayList<VoteContentEntity> items, boolean s_iv)
	{
		mInflater = LayoutInflater.from(context);
		// Stores the reference, not a copy, so the caller and the adapter share one list.
		arrayList = items;
		mContext = context;
		is_show_iv=s_iv;
	}

	/**
	 * Swaps the backing reference and redraws; passing the list already held simply refreshes the
	 * rows.
	 */
	public void setData(ArrayList<VoteContentEntity> items)
	{
		arrayList = items;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<VoteContentEntity> items)
	{
		// Appends into the list currently held, which is the caller's own list, so the caller's
		// collection grows too.
		arrayList.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so is_selected read from it reflects the current selections.
	 */
	public ArrayList<VoteContentEntity> getData()
	{
		return arrayList;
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
		// Row ids are positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		VoteContentEntity voteEntity = arrayList.get(position);
		VoteSurveyViewHodler holder;
		if (convertView == null)
		{
			holder = new VoteSurveyViewHodler();
			// Inflated with no parent, so the root layout parameters from the XML are not applied.
			convertView = mInflater.inflate(R.layout.vote_content_item_layout, null);
			holder.title = (TextView) convertView.findViewById(R.id.vote_content_tv);
			holder.vote_count_tv=(TextView) convertView.findViewById(R.id.vote_count_tv);
			holder.check_iv=(ImageView) convertView.findViewById(R.id.check_iv);
			holder.imageView = (MaskImageView) convertView.findViewById(R.id.vote_iv);
			holder.vote_ProgressBar=(ProgressBar) convertView.findViewById(R.id.vote_progressBar);
			convertView.setTag(holder);
		}
		else
		{
			holder = (VoteSurveyViewHodler) convertView.getTag();
		}
		// Both branches below set every view's state because a recycled row may still show the
		// previous item's values.
		holder.title.setText(voteEntity.vote_content);
		if (is_show_iv)
		{
			holder.imageView.SetUrl(voteEntity.pic_url_s);
			holder.imageView.setVisibility(View.VISIBLE);
			// Concatenating with an empty string turns the int into text; setText with a bare int
			// would be read as a resource id.
			holder.vote_count_tv.setText(""+voteEntity.vote_answer_count);
			holder.vote_ProgressBar.setProgress(voteEntity.vote_p);
			holder.vote_ProgressBar.setVisibility(View.VISIBLE);
			holder.vote_count_tv.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.vote_count_tv.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
			holder.vote_ProgressBar.setVisibility(View.GONE);
		}
		// Both branches set a drawable so a recycled row never keeps another item's check mark.
		if (voteEntity.is_selected)
		{
			holder.check_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_checked));
		}
		else
		{
			holder.check_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_uncheck));
		}
		return convertView;
	}

	private class VoteSurveyViewHodler
	{
		private  TextView title;

		private TextView vote_count_tv;

		private MaskImageView imageView;
		
		private ProgressBar vote_ProgressBar;
		
		private ImageView check_iv;
	}
}
