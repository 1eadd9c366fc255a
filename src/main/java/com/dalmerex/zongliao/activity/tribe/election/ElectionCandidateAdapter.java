/*
 * Binds election candidates to list rows that show the name, the declaration, the vote count as
 * text and as progress, the avatar, and a checked or unchecked icon taken from is_checked. It
 * keeps the list it was handed rather than a copy, so ElectionDetailActivity's changes to the same
 * entities appear after notifyDataSetChanged. Rows are reused through a holder kept in each row's
 * tag.
 */
package com.dalmerex.zongliao.activity.tribe.election;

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
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;

import java.util.ArrayList;

// 选举候选人列表
public class ElectionCandidateAdapter extends BaseAdapter {
	private ArrayList<ElectionCandidateEntity> mArrayList;
	private LayoutInflater mInflater;
	private Context mContext;
	public ElectionCandidateAdapter(ArrayList<ElectionCandidateEntity> mArrayList,
			Context mContext) {
		super();
		this.mArrayList = mArrayList;
		this.mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}
	
	
	/**
	 * Appends to the held list, which is the caller's own list object, so the caller's list grows
	 * too.
	 */
	public void addData(ArrayList<ElectionCandidateEntity> mList){
		mArrayList.addAll(mList);
		notifyDataSetChanged();
	}
	public void setData(ArrayList<ElectionCandidateEntity> mList){
		// Replaces the reference, so later addData calls append to mList.
		mArrayList=mList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mArrayList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an id follows the row's place in the list, not the
		// candidate.
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		final ElectionCandidateEntity mCandidateEntity = mArrayList.get(arg0);
		ElectionCandidateViewHolder holder = null;  		
        // Child views are inflated and looked up only for a new row; a recycled row gets its
        // holder back from the tag.
        if (arg1== null) {  
            holder = new ElectionCandidateViewHolder();  
            arg1 = mInflater.inflate(R.layout.election_candidate_content_item_layout, null);  
            holder.title=(TextView) arg1.findViewById(R.id.election_content_tv);
            holder.vote_count_tv=(TextView) arg1.findViewById(R.id.election_count_tv);
            holder.election_name_tv=(TextView) arg1.findViewById(R.id.election_name_tv);
            holder.check_iv=(ImageView) arg1.findViewById(R.id.check_iv);
            holder.imageView=(MaskImageView) arg1.findViewById(R.id.election_iv);
            holder.vote_ProgressBar=(ProgressBar) arg1.findViewById(R.id.election_ProgressBar);
            arg1.setTag(holder);  
        }  
        else {  
            holder = (ElectionCandidateViewHolder) arg1.getTag();  
        }  
        
        holder.election_name_tv.setText(mCandidateEntity.cust_name);
        holder.title.setText(mCandidateEntity.selection_declaration);
        holder.vote_count_tv.setText(mCandidateEntity.select_count+"");
        // The raw vote count is used as progress, and ProgressBar clamps it to the bar's max.
        holder.vote_ProgressBar.setProgress(mCandidateEntity.select_count);
        
        // The avatar URL is built from the candidate's customer id with the small image type.
        holder.imageView.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, mCandidateEntity.candidate_cust_id, ImageType.IAMGE_SMALL, ""));
        if (mCandidateEntity.is_checked) {
			holder.check_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_checked));
		}else {
			holder.check_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_uncheck));
		}
		return arg1;
	}
	private class ElectionCandidateViewHolder{  
        private ImageView check_iv;
        private TextView election_name_tv,vote_count_tv,title;
        private MaskImageView imageView;
        private ProgressBar vote_ProgressBar;
    	
    }  
}
