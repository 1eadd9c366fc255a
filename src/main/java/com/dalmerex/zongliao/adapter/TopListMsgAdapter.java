/*
 * Renders the conversation list, where each QyxTopMsg row shows an avatar and name chosen by chat
 * type, a formatted time, an unread badge, an edited marker and the content with emoji spans. The
 * adapter reads the caller's list directly and setData swaps it out. getView also writes a default
 * category back into the message object it displays.
 */
package com.dalmerex.zongliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetro.control.protocol.QyxTopMsg;
import com.evmetro.control.utilities.TimeUtility;
import com.evmetro.control.way.client.utils.DateUtils;
import com.aswife.adapter.ASWifeAdapter;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.utilities.emoji.Emoji;

import java.util.ArrayList;
import java.util.Date;

public class TopListMsgAdapter extends ASWifeAdapter{


	private LayoutInflater mInflater;
	
	/**
	 * getCount reads this without a null check, so a list must be set before the adapter is
	 * attached.
	 */
	ArrayList<QyxTopMsg> circleMsgs;
	private Context context;
	private Emoji mEmoji;
	public TopListMsgAdapter(Context context, ArrayList<QyxTopMsg> circleMsgs) {
		this.mInflater = LayoutInflater.from(context);
		this.circleMsgs=circleMsgs;
		this.context=context;
		mEmoji=new Emoji();
	
	}

	@Override
	public int getCount() {
		return circleMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return circleMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setData(ArrayList<QyxTopMsg> data) {
		this.circleMsgs=data;
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QyxTopMsg topMsg = circleMsgs.get(position);
		 // Both start empty, so a chat_type other than 1 or 2 gives an empty name and avatar URL.
		 String from_icon="";
		 String from_name="";
		// chat type 1: one-to-one chat, 2: group chat
		if(topMsg.chat_type==1){
		   from_icon = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, topMsg.from_cust_id+"",
					ImageType.IAMGE_SMALL, "");
		   
		    from_name=topMsg.from_name;
		    // A one-to-one chat with from_cust_id 10000 is shown with a fixed label instead of
		    // from_name.
		    if(topMsg.from_cust_id==10000){
		    	from_name="总聊小助手";
		    }
		}
		else if(topMsg.chat_type==2){
			
			// The last argument is the current minute from DateUtils, so the group avatar URL
			// varies with the time, while personal avatars pass an empty string.
			from_icon = ZLUtils.getAvatarUrl(ModuleType.GROUP, ""+topMsg.from_cust_id,
					ImageType.IAMGE_SMALL, ""+DateUtils.getMinute());
			
			from_name=topMsg.from_name;
			
		}
		ViewHolder holder;
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_chat_msg_list_item,
					null);
			holder.img = (MaskImageView) convertView
					.findViewById(R.id.image);
			
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.info = (TextView) convertView
					.findViewById(R.id.last_message);
			holder.msg_count = (TextView) convertView
					.findViewById(R.id.unread_count);
			holder.msg_item_username = (TextView) convertView
					.findViewById(R.id.title);
			holder.is_editor = (ImageView) convertView
					.findViewById(R.id.is_edited);
			holder.needInflate = false;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img.SetUrl(from_icon);
		holder.is_editor.setVisibility(View.GONE);
		holder.msg_item_username.setText(from_name);
		// msg_time is in seconds and Date takes milliseconds, so 60 becomes 60000. A zero msg_time
		// leaves the time text as it was.
		if (topMsg.msg_time != 0) {
			long msg_time=topMsg.msg_time*1000;
			holder.time.setText(TimeUtility.generateDateTimeString(new Date(msg_time)));
		}
		
		// Counts of 100 or more show "99+"; 100 shows "99+" and 99 shows "99".
		if (topMsg.msgcount >= 100) {
			holder.msg_count.setText("99+");
		} else {
			holder.msg_count.setText(topMsg.msgcount + "");
		}
		
		// A zero count hides the badge even though its text was set above.
		if (topMsg.msgcount > 0) {
			holder.msg_count.setVisibility(View.VISIBLE);
		} else {
			holder.msg_count.setVisibility(View.GONE);
		}
		// A null or empty category becomes "0" and is stored back into the message, so
		// Integer.valueOf below has a number to parse.
		if(topMsg.category==null||topMsg.category.equals(""))
			topMsg.category="0";
		if(topMsg.is_editor==1){
			holder.is_editor.setVisibility(View.VISIBLE);
		}else{
			holder.is_editor.setVisibility(View.GONE);
		}
		// Category 1 and every other value render content the same way, through getSpannedRate
		// with 3 as the last argument.
		switch (Integer.valueOf(topMsg.category)) {
		case 1:
			holder.info.setText(mEmoji
					.getSpannedRate(topMsg.content, context,3));
			break;
		default:
			holder.info.setText(mEmoji
					.getSpannedRate(topMsg.content, context,3));
			break;
		}
		
		
	return	convertView;
	}

	
	/**
	 * Caches each row's child views through setTag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public MaskImageView img;
		public TextView msg_item_username; 
		public TextView time;
		public TextView info;
		public TextView msg_count;
		public ImageView is_editor;
		public boolean needInflate;
	}
	
}
