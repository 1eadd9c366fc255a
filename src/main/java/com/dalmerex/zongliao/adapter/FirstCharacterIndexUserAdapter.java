/*
 * Groups FriendEntity users under index strings for a pinned-header sectioned list. setData
 * supplies the ordered index list and a map from each index to its users, and the section and item
 * callbacks turn a section number into a key through indexs and then look it up in that map.
 * getIndexPosition and getUserItem share one flat numbering in which each section header takes one
 * row ahead of its users, while getSelection counts users only. Every key in indexs needs an entry
 * in the map, because lookups use the map result directly.
 */
package com.dalmerex.zongliao.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.views.PinnedHeaderListSectionedBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 用户列表适配器，用于把用户按首字母索引分组，显示成索引列表。
 * 如：
 * A
 * 阿里巴巴
 * 阿拉蕾
 * B
 *
 */
public class FirstCharacterIndexUserAdapter extends PinnedHeaderListSectionedBaseAdapter {
	/**
	 * Ordered section keys; a key's position in this list is the section number used by every
	 * callback.
	 */
	public ArrayList<String> indexs = new ArrayList<String>();
	private HashMap<String, ArrayList<FriendEntity>> _groupedUsers = new HashMap<String, ArrayList<FriendEntity>>();

	/**
	 * The activity argument is not stored; data arrives only through setData.
	 */
	public FirstCharacterIndexUserAdapter(Activity activity) {

	}

	/**
	 * Both references are replaced outright, then the list is told to redraw.
	 */
	public void setData(ArrayList<String> indexs, HashMap<String, ArrayList<FriendEntity>> groupedUsers) {
		this.indexs = indexs;
		this._groupedUsers = groupedUsers;
		notifyDataSetChanged();
		

	}

	@Override
	public FriendEntity getItem(int section, int position) {
		return _groupedUsers.get(indexs.get(section)).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// Every item reports id 0, so ids do not tell users apart.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return _groupedUsers != null ? _groupedUsers.size() : 0;
	}

	@Override
	public int getCountForSection(int section) {

		return indexs.size() > 0 ? _groupedUsers.get(indexs.get(section)).size() : 0;
	}

	/**
	 * Returns the flat row of the first user in the first section whose key starts with the same
	 * letter, ignoring case, or -1 when none does. With A holding 2 users and B holding 3, "b"
	 * moves past A (1 + 2 + 1 = 4) and returns 4: row 0 is A's header, rows 1 and 2 are its users,
	 * row 3 is B's header.
	 */
	public int getIndexPosition(String index) {
		int size = 1;
		for (String s : indexs) {
			if (s.toLowerCase().charAt(0) == index.toLowerCase().charAt(0)) {
				return size;
			}
			size += _groupedUsers.get(s).size() + 1;
		}
		return -1;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_user_list, null);
			holder.name = (TextView) convertView.findViewById(R.id.nameTextView);
			holder.college = (TextView) convertView.findViewById(R.id.collegeTextView);
			holder.avatar = (MaskImageView) convertView.findViewById(R.id.friend_avatar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FriendEntity userInfo = _groupedUsers.get(indexs.get(section)).get(position);
		holder.name.setText(userInfo.custName);
		holder.college.setText(userInfo.schoolName);

		holder.avatar.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, userInfo.custId,
				ImageType.IAMGE_SMALL, ""));

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView college;
		MaskImageView avatar;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(R.layout.item_first_character_index_header, null);

		} else {
			layout = (LinearLayout) convertView;
		}
		// Keys "Support" and "Star" get a blank header; every other key shows only its first
		// character.
		if (indexs.get(section).equals("Support")) {
			((TextView) layout.findViewById(R.id.textItem)).setText("");
		} else if (indexs.get(section).equals("Star")) {
			((TextView) layout.findViewById(R.id.textItem)).setText("");
		} else {
			((TextView) layout.findViewById(R.id.textItem)).setText(indexs.get(section).substring(0, 1));
		}
		return layout;
	}

	/**
	 * Picks the last key whose first character is not greater than the given one, falling back to
	 * the first key. With keys A, C, F, 'D' yields "C" and '0' yields "A"; the result depends on
	 * indexs being in ascending order.
	 */
	public String findIndex(char index) {
		String current = "";
		for (String s : indexs) {
			if (index >= s.charAt(0))
				current = s;
		}
		return TextUtils.isEmpty(current) ? indexs.get(0) : current;
	}

	/**
	 * Returns the running user count up to and including the matching section, with no header rows
	 * counted: A with 2 and B with 3 gives 5 for "B". An unmatched letter gives 0.
	 */
	public int getSelection(String input) {
		int selection = 0;
		for (String s : indexs) {
			selection += _groupedUsers.get(s).size();
			if (input.charAt(0) == s.charAt(0))
				return selection;
		}
		return 0;
	}

	/**
	 * Reverses the header-plus-users numbering, with each section taking its size plus one header
	 * row. With A holding 2 and B holding 3, position 4 leaves 1 after A (4 − 3) and returns B's
	 * first user. Position 3 leaves 0 and returns null because it is B's header.
	 */
	public FriendEntity getUserItem(int position) {
		int size = position;
		for (String s : indexs) {
			if (_groupedUsers.get(s).size() >= size) {
				return size > 0 ? _groupedUsers.get(s).get(size - 1) : null;
			} else {
				size -= _groupedUsers.get(s).size() + 1;
			}
		}
		return null;
	}

	public ArrayList<String> getIndexs() {
		return indexs;
	}
}
