/*
 * Binds a list of OperatorEntity to rows that show each manager's avatar and name. The adapter
 * keeps the list reference it is given: setData swaps that reference, and addData appends into
 * whichever list is current. As a result, the activity's result lists serve directly as the
 * adapter's storage. Rows are recycled through a UserViewHodler stored as the view's tag.
 */
package com.dalmerex.zongliao.activity.tribe.operator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;

import java.util.ArrayList;

public class OperatorListAdatper extends BaseAdapter {

	private Context mContext;
	private ArrayList<OperatorEntity> list;
	private LayoutInflater mInflater;  

	
	
	public OperatorListAdatper(Context context, ArrayList<OperatorEntity> _list){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.list=_list;
	}
	
	public void addData(ArrayList<OperatorEntity> _list){
		// Mutates the held list in place, so the list passed to the constructor or to setData
		// grows as well.
		list.addAll(_list);
		notifyDataSetChanged(); 
	}
	
	public void setData(ArrayList<OperatorEntity> _list){
		list=_list;
		notifyDataSetChanged(); 
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, and getItem then returns null.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final OperatorEntity user = list.get(position);
		
		UserViewHodler holder;
		// A new row is inflated only when there is no recycled view. Otherwise its cached holder
		// is reused from the tag.
		if(convertView == null) {
			holder = new UserViewHodler();
			convertView = mInflater.inflate(R.layout.user_list_item_layout, null);
			holder.avatar = (MaskImageView) convertView.findViewById(R.id.user_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
			
		} else {

			holder = (UserViewHodler) convertView.getTag();
		}
		
		// The avatar URL is built from cust_id at the small image size, so avatar_orginal is not
		// used.
		holder.avatar.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, user.cust_id,ImageType.IAMGE_SMALL,""));
		holder.name.setText(user.cust_name);
		// The extra icon in the shared row layout is hidden on every bind, including on recycled
		// rows.
		holder.iv.setVisibility(View.GONE);
		return convertView;
	}
	
	class UserViewHodler{
		private MaskImageView avatar;
		private TextView name;
		private ImageView iv;
	}

}
