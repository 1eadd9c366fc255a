/*
 * Lists conversations (QyxTopMsg) for the user to pick from. setData wraps each message in a
 * SelectedEliteTopMsg with its flag cleared, and either setSelectedItem overload then marks
 * wrappers and stores the chosen message in _selectedTalk, which getSelectedItem returns. getView
 * maps each wrapper to a row whose mark view gets the flag through setSelected, so the mark's look
 * follows the view's selected state.
 */
package com.dalmerex.zongliao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetro.control.protocol.QyxTopMsg;
import com.aswife.adapter.ASWifeAdapter;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;

import java.util.ArrayList;

public class SelectedTalkListAdapter extends ASWifeAdapter {
	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount is 0 before setData is called.
	 */
	private ArrayList<SelectedEliteTopMsg> data = new ArrayList<SelectedEliteTopMsg>();
	/**
	 * setData does not reset this, so after new data it still holds the previous choice until
	 * setSelectedItem runs again.
	 */
	private QyxTopMsg _selectedTalk;

	/**
	 * Pairs a message with its selected flag, which starts false.
	 */
	class SelectedEliteTopMsg {
		public QyxTopMsg talkEntity;
		public boolean isSelected;

		public SelectedEliteTopMsg(QyxTopMsg talkEntity) {
			this.talkEntity = talkEntity;
			isSelected = false;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}

	class ViewHolder {
		MaskImageView image;
		TextView textView;
		ImageView selectedMark;
	}

	public SelectedTalkListAdapter(Activity activity) {
		super();
		inflater = LayoutInflater.from(activity);
	}

	public void setData(ArrayList<QyxTopMsg> talkEntityArrayList) {
		// A fresh list is built rather than cleared, so every flag is false after each setData.
		data = new ArrayList<SelectedEliteTopMsg>();
		for (QyxTopMsg talkEntity : talkEntityArrayList) {
			data.add(new SelectedEliteTopMsg(talkEntity));
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears every flag first so only the row at position stays marked; position must lie within
	 * data or get throws.
	 */
	public void setSelectedItem(int position) {
		for(SelectedEliteTopMsg selectedEliteTopMsg:data){
			selectedEliteTopMsg.isSelected = false;
		}
		data.get(position).isSelected = true;
		_selectedTalk = data.get(position).talkEntity;
		notifyDataSetChanged();
	}
	/**
	 * Matches on chat_type and from_cust_id instead of object identity, so a message from a
	 * reloaded list still finds its row. For example, chat_type 2 with from_cust_id 42 marks the
	 * group row 42, not a personal row 42. Every match is marked and the last becomes
	 * _selectedTalk; with no match all flags clear but _selectedTalk keeps its old value.
	 */
	public void setSelectedItem(QyxTopMsg topMsg) {
		for(SelectedEliteTopMsg selectedEliteTopMsg:data){
			if(selectedEliteTopMsg.talkEntity.chat_type==topMsg.chat_type&&selectedEliteTopMsg.talkEntity.from_cust_id==topMsg.from_cust_id){
				selectedEliteTopMsg.isSelected = true;
				_selectedTalk = selectedEliteTopMsg.talkEntity;
			}else
				selectedEliteTopMsg.isSelected = false;
		}
		notifyDataSetChanged();
	}
	public QyxTopMsg getSelectedItem() {
		return this._selectedTalk;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SelectedEliteTopMsg getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pick_talk_item, null);
			holder.image = (MaskImageView) convertView
					.findViewById(R.id.talk_image);
			holder.selectedMark = (ImageView) convertView
					.findViewById(R.id.talk_selected_mark);
			holder.textView = (TextView) convertView
					.findViewById(R.id.talk_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SelectedEliteTopMsg selectedEliteTopMsg = getItem(position);
		QyxTopMsg topMsg = selectedEliteTopMsg.talkEntity;
		String from_icon;
		// group chats (type 2) use the group avatar, everything else the personal one
		if(topMsg.chat_type==2){
				// The group avatar passes msg_no as the last argument, while the personal one
				// passes an empty string.
				from_icon = ZLUtils
				.getAvatarUrl(ModuleType.GROUP,""+topMsg.from_cust_id,
						ImageType.IAMGE_SMALL, topMsg.msg_no);
		}else
				from_icon = ZLUtils
				.getAvatarUrl(ModuleType.PERSONAL,""+topMsg.from_cust_id,
						ImageType.IAMGE_SMALL, "");
		
		holder.image.SetUrl(from_icon);
		holder.textView.setText(topMsg.from_name);
		// Only the selected state of the mark is set here; no drawable is chosen in this method.
		holder.selectedMark.setSelected(selectedEliteTopMsg.isSelected);
		return convertView;
	}

}
