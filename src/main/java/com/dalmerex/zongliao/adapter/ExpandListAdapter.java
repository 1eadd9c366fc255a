/*
 * Expandable friend list grouped by Groups, with a floating group header drawn for the JyhListView
 * it was built with. setData replaces the groups and refreshes the list. Group rows show the name,
 * the friend count and a triangle icon that follows the group's selection flag, and child rows
 * show each friend's name, company and avatar. The header callbacks ask the list which groups are
 * expanded, so the adapter must be given the same JyhListView that displays it. groupStatusMap
 * keeps a status per group that callers set and read back.
 */
package com.dalmerex.zongliao.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetro.control.utilities.Utils;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.contacts.Groups;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.selrelio.client.utils.JyhListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandListAdapter extends BaseExpandableListAdapter implements JyhListView.JyhHeaderAdapter {
	private Context context;
	private List<Groups> data;
	/**
	 * Friend count per group index, rebuilt from scratch in setData.
	 */
	private HashMap<Integer, Integer> groupChildCount = new HashMap<Integer, Integer>();
	/**
	 * Status per group position; a position that was never set reads back as 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
	private TextView name;
	private TextView count;
	private MaskImageView schoolLogo;
	private JyhListView listView;

	public ExpandListAdapter(Context context, JyhListView listView) {
		this.context = context;
		data = new ArrayList<Groups>();
		this.listView = listView;
	}

	@Override
	public int getJyhHeaderState(int groupPosition, int childPosition) {
		// 1: 显示悬浮头部, 0: 不显示
		int childCount = getChildrenCount(groupPosition);
		// For an expanded group with 3 children, child 2 (the last) returns 0 and children 0 and 1
		// return 1; the group row itself (childPosition -1) and any collapsed group also return 0.
		if (childPosition == childCount - 1
				&& listView.isGroupExpanded(groupPosition))
			return 0;
		else if (childPosition != -1
				&& listView.isGroupExpanded(groupPosition))
			return 1;
		else
			return 0;
	}

	@Override
	public void configureJyhHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// The header views are looked up again on every call and stored in the name, count and
		// schoolLogo fields, replacing the previous lookup.
		name = (TextView) header.findViewById(R.id.sameshcool_head_groupname);
		count = (TextView) header.findViewById(R.id.sameshcool_head_onlineno);
		schoolLogo = (MaskImageView) header
				.findViewById(R.id.school_imageview);
		name.setText(data.get(groupPosition).getGroupName());
		// The header count is "100/" followed by the group's friend count, e.g. "100/8" for 8
		// friends.
		count.setText("100/" + data.get(groupPosition).getFriends().size());
	}

	class getHeadGroupTask extends AsyncTask<String, String, String> {

		View view;

		public getHeadGroupTask(View header) {
			view = header;
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}
	
	public void setGroupClickStatus(int groupPosition, int status){
        groupStatusMap.put(groupPosition, status); 
    }
	
	public int getGroupClickStatus(int groupPosition){
        // Checking containsKey first avoids unboxing null for positions that were never set.
        if(groupStatusMap.containsKey(groupPosition)){
            return groupStatusMap.get(groupPosition);
        }else{
            return 0;                            
        }
    }

	public Object getChild(int groupPosition, int childPosition) {
		// Children come straight from the group's friend list, so positions must stay below
		// getChildrenCount.
		return data.get(groupPosition).getFriends().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	class FriendHolder
	{
		private TextView name;
		private TextView college;
		private MaskImageView avatar;
		private View last_line_view;
	}
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		FriendHolder holder;
		if (convertView == null) {
			holder = new FriendHolder();
			convertView = ((LayoutInflater) parent.getContext().getSystemService("layout_inflater")).inflate(R.layout.item_user_list, null);
			holder.name = ((TextView) convertView.findViewById(R.id.nameTextView));
			holder.college = ((TextView) convertView.findViewById(R.id.collegeTextView));
			holder.avatar = ((MaskImageView) convertView.findViewById(R.id.friend_avatar));
			holder.last_line_view = convertView.findViewById(R.id.last_line_view);
			convertView.setTag(holder);
		}
		else {
			holder = (FriendHolder) convertView.getTag();
		}
		// 组内最后一项的分割线铺满整行，其余项留出左右边距
		if ((childPosition == (data.get(groupPosition).getFriends().size() - 1)) && (childPosition != 0) || (data.get(groupPosition).getFriends().size() == 1) ) {
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.last_line_view.getLayoutParams();
			linearParams.leftMargin = 0; 
			linearParams.rightMargin = 0;
			holder.last_line_view.setLayoutParams(linearParams); 

		}
		else
		{
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.last_line_view.getLayoutParams();
			// The margins are 70dp left and 10dp right, converted to pixels with the application
			// context so the inset keeps its physical size on any screen density.
			linearParams.leftMargin = Utils.dip2px(ZongLiaoApplication.getAppContext(), 70);
			linearParams.rightMargin = Utils.dip2px(ZongLiaoApplication.getAppContext(), 10);
			holder.last_line_view.setLayoutParams(linearParams);
		}
		// The avatar URL is built from the friend's custId with the small image type.
		FriendEntity userInfo = (FriendEntity) data.get(groupPosition).getFriends().get(childPosition);
		holder.name.setText(userInfo.custName);
		holder.college.setText(userInfo.companyName);
		String url = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, userInfo.custId + "", ImageType.IAMGE_SMALL, "");
		holder.avatar.SetUrl(url);
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// Returns 0 while no groups are set, so callbacks that run before setData get 0 instead of
		// an index error.
		return data.isEmpty() ? 0 : data.get(groupPosition).getFriends().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}
	class GroupHolder{
		private TextView groupname;
		private TextView groupNumber;
		private MaskImageView schoolImageView;
		RelativeLayout classmates_layout;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			convertView = ((LayoutInflater) parent.getContext().getSystemService("layout_inflater")).inflate(R.layout.activity_classmate_group, null);
			groupHolder = new GroupHolder();
			groupHolder.groupname = (TextView) convertView.findViewById(R.id.groupname);
			groupHolder.groupNumber = (TextView) convertView.findViewById(R.id.onlineno);
			groupHolder.schoolImageView = (MaskImageView) convertView.findViewById(R.id.school_imageview);
			groupHolder.classmates_layout = (RelativeLayout) convertView.findViewById(R.id.classmates_layout);
			convertView.setTag(groupHolder);
		}
		else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.groupname.setText(data.get(groupPosition).getGroupName());
		// The group row shows only the friend count, without the "100/" prefix of the floating
		// header.
		groupHolder.groupNumber.setText(data.get(groupPosition).getFriends().size() + "");
		// Both branches use a white background; only the triangle icon changes with the group's
		// is_select flag.
		if (data.get(groupPosition).isIs_select()) {
			groupHolder.classmates_layout.setBackgroundColor(context.getResources().getColor(R.color.the_color_white));
			groupHolder.schoolImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_tri_selced));
		}
		else {
			groupHolder.classmates_layout.setBackgroundColor(context.getResources().getColor(R.color.the_color_white));
			groupHolder.schoolImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_tri));
		}
		String url = "";
		groupHolder.schoolImageView.SetUrl(url);
		return convertView;
	}

	/**
	 * Group and child ids are plain positions that shift when the data changes, so they are
	 * reported as unstable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The given list is held rather than copied, and groupChildCount is rebuilt to match it before
	 * notifyDataSetChanged redraws.
	 */
	public void setData(List<Groups> data) {
		this.data = data;
		groupChildCount.clear();
		for (int i = 0; i < data.size(); i++) {
			groupChildCount.put(i, data.get(i).getFriends().size());
		}
		this.notifyDataSetChanged();
	}

}
