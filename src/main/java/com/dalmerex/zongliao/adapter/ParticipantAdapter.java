/*
 * Lists the participants of a group talk and appends placeholder entries at the end, recognised by
 * cust_id 0, which getView draws as add and delete buttons. Placeholders are appended only when
 * the join status is 2: one for any such user and a second one for the creator. setData and
 * addData both finish by appending the placeholders again, and addData first strips the old ones
 * so new participants land before them. Delete mode hides the placeholders and shows a delete mark
 * on real participants other than the signed-in user.
 */
package com.dalmerex.zongliao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aswife.adapter.ASWifeAdapter;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.talk.TalkDetailViewHolder;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.selrelio.model.GroupTalkParticipant;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与者列表的适配器
 * 
 */
public class ParticipantAdapter extends ASWifeAdapter {
	private boolean _isCreator;
	private int _joinStatus;
	/**
	 * Shared by reference with the caller and extended in place with placeholders.
	 */
	public List<GroupTalkParticipant> participants = new ArrayList<GroupTalkParticipant>();

	private LayoutInflater inflate;

	/**
	 * Instantiates a new participant adapter.
	 * 
	 * @param activity
	 *            the activity
	 * @param data
	 *            the participants
	 * @param isCreator
	 *            whether the current user created the talk
	 * @param joinStatus
	 *            the join status of the current user
	 */
	public ParticipantAdapter(Activity activity, List<GroupTalkParticipant> data, boolean isCreator, int joinStatus) {
		inflate = LayoutInflater.from(activity);
		this._isCreator = isCreator;
		this._joinStatus = joinStatus;
		this.participants = data;
		addDel();

	}

	/**
	 * Returns the size including placeholders: three participants for a joined creator give 5.
	 */
	public int setData(List<GroupTalkParticipant> data) {
		participants = data;
		addDel();
		this.notifyDataSetInvalidated();
		return participants.size();
	}

	/**
	 * New entries are appended before the placeholders, which stay at the end of the list.
	 */
	public void addData(List<GroupTalkParticipant> data) {
		// Trailing entries with cust_id 0 are removed so that old placeholders do not end up in
		// the middle after the append.
		while (!participants.isEmpty() && participants.get(participants.size() - 1).cust_id == 0) {
			participants.remove(participants.size() - 1);
		}
		participants.addAll(data);
		addDel();
		this.notifyDataSetInvalidated();
	}

	private void addDel() {
		// The creator check adds one placeholder and the next check adds another, so a joined
		// creator gets two and a joined non-creator gets one. getView assigns icons by distance
		// from the end, so these entries must stay last.
		if (_isCreator && this._joinStatus==2) {
			GroupTalkParticipant p = new GroupTalkParticipant();
			participants.add(p);
		}
		if (this._joinStatus==2) {
			GroupTalkParticipant p = new GroupTalkParticipant();
			participants.add(p);
		}
	}

	@Override
	public int getCount() {
		return participants.size();
	}

	@Override
	public GroupTalkParticipant getItem(int i) {
		return participants.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		TalkDetailViewHolder holder = null;
		if (view == null) {
			holder = new TalkDetailViewHolder();
			view = inflate.inflate(R.layout.friend_info_for_talk_detail, null);
			holder.avatar = (MaskImageView) view.findViewById(R.id.avatar);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.deleteMark = (ImageView) view.findViewById(R.id.delete_mark);
			view.setTag(holder);
		} else {
			holder = (TalkDetailViewHolder) view.getTag();
		}
		GroupTalkParticipant part = participants.get(i);
		// Name and avatar are reset because recycled rows keep the previous participant's content.
		holder.name.setText("");
		holder.avatar.SetSrc(R.drawable.default_avatar);
		// For a joined creator with 3 participants (size 5), index 4 shows icon_delete and index 3
		// shows icon_add; a joined non-creator with size 4 gets icon_add at index 3.
		if (part.cust_id == 0) {
			if (_isCreator) {
				if (i == participants.size() - 1) {
					holder.avatar.SetSrc(R.drawable.icon_delete);
				} else if (i == participants.size() - 2) {
					holder.avatar.SetSrc(R.drawable.icon_add);
				} else if (i == participants.size() - 1) {
					holder.avatar.SetSrc(R.drawable.icon_add);
				}
			} else {
				if (i == participants.size() - 1) {
					holder.avatar.SetSrc(R.drawable.icon_add);
				}
			}

		} else {
			holder.name.setText(part.name);
			String url = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, part.cust_id + "", ImageType.IAMGE_SMALL, "");
			holder.avatar_url = url;
			holder.avatar.SetUrl(url);
		}

		if (_isDeleteMode) {
			holder.avatar.setVisibility(View.VISIBLE);
			holder.deleteMark.setVisibility(View.VISIBLE);
			// Placeholder rows disappear entirely in delete mode, leaving only real participants
			// marked for removal.
			if (part.cust_id == 0) {
				holder.avatar.setVisibility(View.INVISIBLE);
				holder.deleteMark.setVisibility(View.INVISIBLE);
			}
			// The signed-in user's own row never shows the delete mark; cust_id is compared as
			// text with getCustId.
			if(ZongLiaoApplication.getCustId().equals(""+part.cust_id)){
				holder.deleteMark.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.avatar.setVisibility(View.VISIBLE);
			holder.deleteMark.setVisibility(View.GONE);
		}

		return view;
	}

	private boolean _isDeleteMode = false;

	public boolean isDeleteMode() {
		return _isDeleteMode;
	}

	/**
	 * Redraws so every visible row switches its marks at once.
	 */
	public void setDeleteMode(boolean isDeleteMode) {
		this._isDeleteMode = isDeleteMode;
		this.notifyDataSetChanged();
	}

}
