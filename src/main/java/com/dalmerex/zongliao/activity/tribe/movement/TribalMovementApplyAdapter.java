/*
 * Lists a tribe's pending activity applications and lets the user accept each one from its row.
 * getView binds the title, picture and date, and colours the accept button by the entry's
 * isThrough flag. Clicking an entry not yet accepted calls acceptActivityApply, which queues an
 * AcceptActivityApplyInvokItem request. On a success reply, checkStatus marks the matching entry
 * accepted and redraws, so the button switches to the other colour and ignores further clicks. The
 * list is held by reference and shared with the caller that supplied it.
 */
package com.dalmerex.zongliao.activity.tribe.movement;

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
import com.dalmerex.zongliao.entities.Movement;

import java.util.ArrayList;

public class TribalMovementApplyAdapter extends BaseAdapter {
	private ArrayList<Movement> mArrayList = new ArrayList<Movement>();
	private LayoutInflater mInflater;
	private Context mContext;
	private String tribal_id;

	public TribalMovementApplyAdapter(Context context, ArrayList<Movement> list,
			String tribalID) {
		// The list is stored as given, so checkStatus changes the caller's Movement objects as
		// well.
		this.mArrayList = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		tribal_id = tribalID;
	}

	public void addData(ArrayList<Movement> list) {
		mArrayList.addAll(list);
		notifyDataSetChanged();
	}

	public void setData(ArrayList<Movement> list) {
		this.mArrayList = list;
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
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final Movement movement = mArrayList.get(position);
		TribalViewHolder holder = null;
		if (view == null) {
			holder = new TribalViewHolder();
			view = mInflater.inflate(R.layout.item_tribal_apply_layout, null);
			holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
			holder.date_tv = (TextView) view.findViewById(R.id.date_tv);
			holder.accept_tv = (TextView) view.findViewById(R.id.accept_tv);
			holder.avatar = (MaskImageView) view.findViewById(R.id.avatar);
			view.setTag(holder);
		} else {
			holder = (TribalViewHolder) view.getTag();
		}
		holder.name_tv.setText(movement.title);
		holder.avatar.SetUrl(movement.pic_url_b);
		holder.date_tv.setText(movement.registration_end);
		// The colour is set in both branches because rows are recycled. Setting only one branch
		// would leave a recycled row showing the previous entry's colour.
		if (movement.isThrough) {
			holder.accept_tv.setBackgroundColor(mContext.getResources()
					.getColor(R.color.CLR8C8C8C));
		} else {
			holder.accept_tv.setBackgroundColor(mContext.getResources()
					.getColor(R.color.CLR1dca06));
		}
		// A new listener is attached on each bind so that it captures the entry now shown in this
		// row, not the one the recycled view held before.
		holder.accept_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isThrough becomes true only in checkStatus after a success reply, so this guard
				// blocks clicks from then on.
				if (!movement.isThrough) {
					acceptActivityApply(movement.activity_id + "");
				}
			}
		});
		return view;
	}

	/**
	 * The id travels as text and is final so the reply handler can pass the same value to
	 * checkStatus, which turns it back into a number.
	 */
	private void acceptActivityApply(final String activity_id) {
		AcceptActivityApplyInvokItem item = new AcceptActivityApplyInvokItem(
				activity_id);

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
							public void OnFail(boolean isCache, String reason) {
							}

							@Override
							public void OnSuccess(HttpInvokeItem hitem,
									boolean isCache, String cacheFilePath) {
								AcceptActivityApplyInvokItem item = (AcceptActivityApplyInvokItem) hitem;
								AcceptActivityApplyInvokItem.AcceptActivityApplyInvokItemResult result = item
										.getOutput();
								// 2000 is the success code. Any other non-null result shows the
								// server's dialog text instead, and OnFail shows nothing.
								if (result != null && result.code == 2000) {
									// success
									ZongLiaoApplication.showToast("成功");
									checkStatus(activity_id);
								} else if (result != null) {
									ZongLiaoApplication
											.showToast(result.message.dialog);
								}
							}
						});
	}

	/**
	 * The match parses activity_id back to an int, so "42" marks the first entry whose activity_id
	 * is 42 and stops. A non-numeric string would throw NumberFormatException. The list is redrawn
	 * even when no entry matched.
	 */
	private void checkStatus(String activity_id) {
		int size = mArrayList.size();
		for (int i = 0; i < size; i++) {
			if (mArrayList.get(i).activity_id == Integer.valueOf(activity_id)) {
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
