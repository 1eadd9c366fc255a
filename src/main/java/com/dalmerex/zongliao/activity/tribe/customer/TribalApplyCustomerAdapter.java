/*
 * Shows pending join applicants in a list with an accept button on each row, and sends the
 * acceptance to the server when that button is tapped. The type passed to the constructor picks
 * the request: 1 sends AcceptJoinTribalInvokItem, and any other value sends
 * AcceptJoinMovementInvokItem, both with the stored id. On a 2000 reply, checkStatus sets the
 * applicant's isThrough flag. The refreshed row then turns grey and ignores further taps.
 */
package com.dalmerex.zongliao.activity.tribe.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.movement.AcceptJoinMovementInvokItem;

import java.util.ArrayList;

public class TribalApplyCustomerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list itself, not a copy. addData therefore grows the list the caller
	 * passed in, and isThrough changes are visible to anyone else holding that list.
	 */
	private ArrayList<CustomerEntity> mArrayList = new ArrayList<CustomerEntity>();
	private Context mContext;
	private String tribal_id;
	private int type = 1; // 1：部落，否则：活动

	public TribalApplyCustomerAdapter(Context _Context, ArrayList<CustomerEntity> _ArrayList, String _tribal_id, int _type) {
		mArrayList = _ArrayList;
		mContext = _Context;
		mInflater = LayoutInflater.from(_Context);
		tribal_id = _tribal_id;
		type = _type;
	}

	public void addData(ArrayList<CustomerEntity> _ArrayList) {
		mArrayList.addAll(_ArrayList);
		notifyDataSetChanged();
	}

	public void setData(ArrayList<CustomerEntity> _ArrayList) {
		mArrayList = _ArrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(final int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Uses the position as the id, so ids are not stable across setData calls.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declared final so the click listener below captures the entity for this position.
		final CustomerEntity mCustomerEntity = mArrayList.get(position);
		TribalViewHolder holder = null;
		// Rows are recycled: a new view is inflated only when none is passed in, and the holder
		// stored as its tag saves the findViewById lookups.
		if (convertView == null) {
			holder = new TribalViewHolder();
			convertView = mInflater.inflate(R.layout.item_tribal_apply_layout,
					null);
			holder.name_tv = (TextView) convertView
					.findViewById(R.id.name_tv);
			holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.accept_tv = (TextView) convertView.findViewById(R.id.accept_tv);
			holder.avatar = (MaskImageView) convertView
					.findViewById(R.id.avatar);
			convertView.setTag(holder);
		} else {
			holder = (TribalViewHolder) convertView.getTag();
		}

		holder.name_tv.setText(mCustomerEntity.cust_name);
		holder.avatar.SetUrl(mCustomerEntity.avatar_l4);
		holder.date_tv.setText(mCustomerEntity.register_date + "/"
				+ mCustomerEntity.last_login_date);
		// Both branches set a color because a recycled view may still show the color of the row it
		// last displayed.
		if (mCustomerEntity.isThrough) {
			holder.accept_tv.setBackgroundColor(mContext.getResources().getColor(R.color.CLR8C8C8C));
		} else {
			holder.accept_tv.setBackgroundColor(mContext.getResources().getColor(R.color.CLR1dca06));
		}
		// A fresh listener is set on every bind, so a recycled button acts on the entity now shown
		// and not on the one it was first created for.
		holder.accept_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!mCustomerEntity.isThrough) {
					if (type == 1) {
						acceptCoustomerJoinTribal(mCustomerEntity.cust_id);
					} else {
						acceptCoustomerJoinMovement(mCustomerEntity.cust_id);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * 审核通过部落
	 */
	private void acceptCoustomerJoinTribal(final String cust_id) {
		AcceptJoinTribalInvokItem item = new AcceptJoinTribalInvokItem(tribal_id, cust_id);

		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(item).SetRequestType(0),
						new OnHttpRequestTextListener() {

							@Override
							public void OnProgress(long total_bytes,
									long downloaded_bytes) {

							}

							@Override
							public void OnFail(final boolean isCache,
									String reason) {

							}

							@Override
							public void OnSuccess(HttpInvokeItem item,
									boolean isCache, String cacheFilePath) {
								AcceptJoinTribalInvokItem.AcceptJoinTribalInvokItemResult result = ((AcceptJoinTribalInvokItem) item)
										.getOutput();
								// Only code 2000 counts as success, and any other parsed reply
								// shows the server's dialog text. OnFail does nothing, so after a
								// failure the row can still be accepted.
								if (result != null && result.code == 2000) {
									ZongLiaoApplication.showToast("成功");
									checkStatus(cust_id);
								} else if (result != null) {
									ZongLiaoApplication.showToast(result.message.dialog);
								}
							}
						});
	}
	
	/**
	 * 审核活动成员
	 */
	private void acceptCoustomerJoinMovement(final String cust_id) {
		AcceptJoinMovementInvokItem item = new AcceptJoinMovementInvokItem(tribal_id, cust_id);

		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(item).SetRequestType(0),
						new OnHttpRequestTextListener() {

							@Override
							public void OnProgress(long total_bytes,
									long downloaded_bytes) {

							}

							@Override
							public void OnFail(final boolean isCache,
									String reason) {

							}

							@Override
							public void OnSuccess(HttpInvokeItem item,
									boolean isCache, String cacheFilePath) {
								// Same success handling as the tribe branch, applied to the
								// movement result type.
								AcceptJoinMovementInvokItem.AcceptJoinMovementInvokItemResult result = ((AcceptJoinMovementInvokItem) item)
										.getOutput();
								if (result != null && result.code == 2000) {
									ZongLiaoApplication.showToast("成功");
									checkStatus(cust_id);
								} else if (result != null) {
									ZongLiaoApplication.showToast(result.message.dialog);
								}
							}
						});
	}
	
	/**
	 * 需要更改数据源的某一个的状态
	 */
	private void checkStatus(String cust_id) {
		// Marks only the first entry whose cust_id matches and then stops. notifyDataSetChanged
		// rebinds the rows so the accepted one turns grey.
		int size = mArrayList.size();
		for (int i = 0; i < size; i++) {
			if (mArrayList.get(i).cust_id.equals(cust_id)) {
				mArrayList.get(i).isThrough = true;
				break;
			}
		}
		notifyDataSetChanged();
	}

	private class TribalViewHolder {
		private TextView name_tv;
		private TextView date_tv;
		private TextView accept_tv;
		private MaskImageView avatar;
	}
}
