/*
 * Shows the contacts tab. It is a list of friends read from FriendDB, under a header with rows for
 * new friend requests, groups and the contacts directory, plus a search button in the title bar.
 * The view is inflated once and reused on every onCreateView call. onResume does three things:
 * loads the list the first time, updates the new-request badge and registers a broadcast receiver.
 * Later list changes come from broadcasts, which call refresh, and refresh passes the new list to
 * a main-thread handler. onAttach casts the host activity to FragmentCallBack, and the badge
 * clicks and broadcasts report through that callback, so the host must implement it.
 */
package com.dalmerex.zongliao.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetro.control.callback.FragmentCallBack;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.contacts.MyGroupsActivity;
import com.dalmerex.zongliao.activity.contacts.NewFriendsActivity;
import com.dalmerex.zongliao.activity.contacts.SearchFriendsActivity;
import com.dalmerex.zongliao.activity.contacts.TribalContactsActivity;
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.adapter.UserListAdatper;
import com.dalmerex.zongliao.database.FriendDB;
import com.dalmerex.zongliao.entities.FriendEntity;

import java.util.ArrayList;

public class ContactsFragment extends Fragment implements FragmentCallBack {

    private View view;

    /**
     * Created and registered at most once, since onResume checks for null. onDestroy unregisters
     * it only if it was ever set.
     */
    private showMsgBroadcastReceiver msgBroadcastReceiver = null;

    private ListView user_listview;
    private UserListAdatper adapter;
    public TextView unreadRequestCountText;// 显示新朋友的请求未读数

    /**
     * Stays null until the first load. onResume treats null as "never loaded", so returning to the
     * tab does not read FriendDB again.
     */
    private ArrayList<FriendEntity> friends;

    private LinearLayout new_friends_layout;
    private RelativeLayout my_groups_layout;
    private RelativeLayout mail_list_layout;
    /**
     * Set in onAttach by casting the host activity. A host that does not implement
     * FragmentCallBack makes that cast throw ClassCastException.
     */
    private FragmentCallBack mFragmentCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup, Bundle savedInstanceState) {
        // Building the view only on the first call keeps initView and initLisenter from running
        // twice, so each listener is attached once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_contacts_layout, null);
            initView();
            initLisenter();
        }
        // The cached view may still sit in the container of an earlier creation. Detaching it
        // first avoids the IllegalStateException Android throws when a view that already has a
        // parent is added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        TextView title = (TextView) view.findViewById(R.id.title_textview);
        title.setText("通讯录");

        view.findViewById(R.id.back_layout).setVisibility(View.GONE);
        view.findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);

        user_listview = (ListView) view.findViewById(R.id.user_listview);
        // The header is a separate layout added with addHeaderView, so its rows scroll with the
        // friends and take list position 0.
        LinearLayout heander = (LinearLayout) LayoutInflater.from(ContactsFragment.this.getActivity()).inflate(
                R.layout.new_friends_layout, null);
        unreadRequestCountText = (TextView) heander.findViewById(R.id.unread_request_count);

        new_friends_layout = (LinearLayout) heander.findViewById(R.id.new_friends_layout);
        my_groups_layout = (RelativeLayout) heander.findViewById(R.id.my_groups_layout);
        mail_list_layout = (RelativeLayout) heander.findViewById(R.id.mail_list_layout);

        // The adapter starts with an empty list so the header shows before any friends load. The
        // handler's message 0 later adds the loaded friends to it.
        adapter = new UserListAdatper(getActivity(), new ArrayList<FriendEntity>());
        // The header is added before setAdapter because older Android versions throw if a header
        // is added after the adapter is set.
        user_listview.addHeaderView(heander);
        user_listview.setAdapter(adapter);

    }

    private void initLisenter() {
        // 搜索按钮
        view.findViewById(R.id.title_right_iv_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SearchFriendsActivity.class);
                        startActivity(intent);
                    }
                });

        // 新朋友
        new_friends_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), NewFriendsActivity.class);
                getActivity().startActivity(intent);

                // The badge is cleared in two places: in the host through the callback, and here
                // in this view. Clearing IS_SHOW_NEW_FRIENDS stops onResume from reading the count
                // again.
                mFragmentCallBack.updateMsgCount("gone", 0);
                unreadRequestCountText.setVisibility(View.GONE);

                ZongLiaoApplication.IS_SHOW_NEW_FRIENDS = false;
            }
        });

        // 通讯录
        mail_list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), TribalContactsActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // 我的群组
        my_groups_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MyGroupsActivity.class);
                getActivity().startActivity(intent);
            }
        });

        user_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // With a header present, the list's adapter is a header wrapper, so position 0 is
                // the header and its item is null. The null check makes a header click do nothing.
                FriendEntity friendEntity = (FriendEntity) ((Adapter) arg0.getAdapter()).getItem(arg2);
                Intent intent = new Intent();
                if (friendEntity != null) {
                    intent.setClass(getActivity(), UserDetailActivity.class);
                    intent.putExtra("cust_id", friendEntity.custId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Message 0 adds friends to the existing adapter, or builds one if none exists. Message 1
     * always replaces the adapter with a new one over the current friends list.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (adapter == null) {
                    adapter = new UserListAdatper(getActivity(), friends);
                    user_listview.setAdapter(adapter);
                } else {
                    adapter.addData(friends);
                }
            } else if (msg.what == 1) {
                adapter = new UserListAdatper(getActivity(), friends);
                user_listview.setAdapter(adapter);
            }

        }
    };

    /**
     * Example: refresh(false) with friends null reads FriendDB once and sends message 0.
     * refresh(true) runs both blocks, reading FriendDB twice and queuing message 0 then message 1,
     * so the handler adds the first list and then replaces the adapter with the second.
     */
    private void refresh(boolean is_refresh) {
        if (is_refresh || friends == null) {
            friends = null;
            friends = FriendDB.getFriends();

            Message msg = myHandler.obtainMessage();
            msg.what = 0;
            myHandler.sendMessage(msg);
        }
        if (is_refresh) {
            friends = null;
            friends = FriendDB.getFriends();
            myHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 设置好友请求的动态
     */
    private void SetNewFriends() {
        // Example: a count of 5 shows "5" and 150 shows "99+". A count of 0 or below hides the
        // badge.
        int count = ZongLiaoApplication.config.getIsNewFriend();
        if (count > 0) {
            if (count <= 99) {
                // Building a String keeps setText from treating the int count as a resource id.
                unreadRequestCountText.setText(new StringBuilder().append(count).toString());
            } else {
                unreadRequestCountText.setText("99+");
            }
            unreadRequestCountText.setVisibility(View.VISIBLE);
        } else {
            unreadRequestCountText.setVisibility(View.GONE);
        }
    }

    /**
     * 内部类BroadcastReceiver(好友添加,消息接收)
     */
    public class showMsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The delete, add and refresh actions all reload the list from FriendDB. The
            // new-friends action shows the badge with the "count" extra text exactly as sent, and the tab's mark.
            if (intent.getAction().equals("class.delete.friend.action")) {// 删除好友
                refresh(true);
            } else if (intent.getAction().equals("class.add.friend.action")) {// 添加好友
                refresh(true);
            } else if (intent.getAction().equals("com.dalmerex.zongliao.refresh.friend.action")) {
                refresh(true);
            } else if (intent.getAction().equals("com.dalmerex.zongliao.SHOW_NEW_FRIENDS_ACTION")) {
                if (unreadRequestCountText != null) {
                    unreadRequestCountText.setVisibility(View.VISIBLE);
                    unreadRequestCountText.setText(intent.getStringExtra("count"));
                }
                // Asks the host with "show" to mark the tab as well as this badge.
                mFragmentCallBack.updateMsgCount("show", 0);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The count is re-read only while the flag is set. The new-friends click clears the flag.
        if (ZongLiaoApplication.IS_SHOW_NEW_FRIENDS) {
            SetNewFriends();
        }

        if (friends == null) {
            refresh(false);
        }

        if (msgBroadcastReceiver == null) {
            // 注册接收添加消息广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dalmerex.zongliao.SHOW_NEW_FRIENDS_ACTION");
            intentFilter.addAction("class.delete.friend.action");
            intentFilter.addAction("class.add.friend.action");
            intentFilter.addAction("com.dalmerex.zongliao.refresh.friend.action");
            msgBroadcastReceiver = new showMsgBroadcastReceiver();
            // The receiver is registered on the activity, so onDestroy must unregister it through
            // the same activity.
            getActivity().registerReceiver(msgBroadcastReceiver, intentFilter);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        // The cast comes before super.onAttach, so a host of the wrong type fails right here.
        mFragmentCallBack = (FragmentCallBack) activity;
        super.onAttach(activity);
    }

    @Override
    public void updateMsgCount(String str, int fragmentIndex) {
        // Both arguments are ignored. The call only recomputes the badge from the stored count.
        SetNewFriends();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (msgBroadcastReceiver != null) {
            getActivity().unregisterReceiver(msgBroadcastReceiver);
        }
    }

}
