/*
 * Shows the locally stored friend requests in a list and lets the user accept or delete each one.
 * Requests are read from FriendsRequestManager into FriendListAdapter on create and again on every
 * resume. Tapping a row's button stores that row in requestEntity and calls addToFriend.
 * addToFriend queues an HTTP accept call; when it succeeds, the request is marked "Accepted" and
 * saved, the list is reloaded and "class.add.friend.action" is broadcast. Long-pressing a row
 * opens a one-item dialog whose choice deletes the request and rebuilds the adapter. The loading
 * view is shown before the network call and hidden through myHandler message 0.
 */
package com.dalmerex.zongliao.activity.contacts;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.adapter.ASWifeAdapter;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.database.FriendDB;
import com.dalmerex.zongliao.database.FriendsRequestManager;
import com.dalmerex.zongliao.entities.UserRequestEntity;
import com.dalmerex.zongliao.images.FileCache2;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.invokeitems.contacts.AcceptFriendInvokeItem;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.widget.MyDialog;

import java.util.ArrayList;

public class NewFriendsActivity extends Activity {

    /**
     * Stays null until renderRequest builds it without an exception; onResume checks it to choose
     * between refreshing the data and building a new adapter.
     */
    FriendListAdapter adapter;
    private View loading;
    private ListView new_friends_list;

    private FriendsRequestManager mFriendsRequestManager = new FriendsRequestManager();

    /**
     * Holds one request at a time: the row whose button was tapped last. The success callback of
     * addToFriend marks and saves whatever this field holds when the reply arrives.
     */
    private UserRequestEntity requestEntity = new UserRequestEntity();

    /**
     * Built together with the activity, so it handles messages on the main thread. Network
     * callbacks send what 0, the only value handled, to hide the loading view.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (loading != null)
                        loading.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the app-wide new-friend marker to 0 as soon as this screen opens.
        ZongLiaoApplication.config.setIsNewFriend(0);
        // Registers with the application's activity list; onDestroy removes the same instance.
        ZongLiaoApplication.mApplication.addActivity(this);
        setContentView(R.layout.activity_new_friends_layout);
        // initView must run first, because initLisenter and renderRequest both use
        // new_friends_list, which it assigns.
        initView();
        initLisenter();
        renderRequest();

    }

    private void initView() {
        loading = findViewById(R.id.loading);
        ((TextView) findViewById(R.id.title_textview)).setText("新的朋友");
        new_friends_list = (ListView) findViewById(R.id.new_friends_list);
    }

    private void initLisenter() {
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        new_friends_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        new_friends_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because FriendListAdapter.getItem returns UserRequestEntity.
                // Returning true consumes the long press.
                final UserRequestEntity user = (UserRequestEntity) parent.getAdapter().getItem(position);
                deleteDialog(user);
                return true;
            }
        });

    }

    /**
     * Wraps the list it is given without copying it; setData swaps in a new list reference and
     * redraws the rows.
     */
    class FriendListAdapter extends ASWifeAdapter {
        LayoutInflater inflater;
        ArrayList<UserRequestEntity> _requset;
        Activity _activity;

        public FriendListAdapter(Activity activity, ArrayList<UserRequestEntity> requset) {
            inflater = LayoutInflater.from(activity);
            _requset = requset;
            _activity = activity;
        }

        public void setData(ArrayList<UserRequestEntity> requset) {
            _requset = requset;
            notifyDataSetChanged();
        }

        public int getCount() {
            return _requset.size();
        }

        public UserRequestEntity getItem(int position) {
            return _requset.get(position);
        }

        /**
         * The position doubles as the row id, so ids are only stable while the list order stays
         * the same.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final UserRequestEntity requset;

            // New rows are inflated once and their child views are cached in a ViewHolder tag;
            // recycled rows reuse the tag, so every field below must be set again for each
            // position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.new_friends_list_item, null);
                holder.userName = (TextView) convertView.findViewById(R.id.request_name);
                holder.userIcon = (MaskImageView) convertView.findViewById(R.id.request_avatar);
                holder.addFriend = (Button) convertView.findViewById(R.id.add_friend);
                holder.added = (TextView) convertView.findViewById(R.id.added);
                holder.content = (TextView) convertView.findViewById(R.id.request_content);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            requset = _requset.get(position);
            // Type "28" labels the button with the add text; any other type shows the
            // accept-application text.
            if (requset.request_type.equals("28")) {

                holder.addFriend.setText(getResources().getString(R.string.add));
            } else {
                holder.addFriend.setText(getResources().getString(R.string.accept_friend_apply));
            }
            // Only status "created" shows the button. Any other value, such as the "Accepted"
            // written by addToFriend, hides the button and shows the added label instead.
            if (requset.request_status.equals("created")) {
                holder.added.setVisibility(View.GONE);
                holder.addFriend.setVisibility(View.VISIBLE);
            } else {

                holder.added.setVisibility(View.VISIBLE);
                holder.addFriend.setVisibility(View.GONE);
            }

            holder.userName.setText(requset.from_cust_name);
            holder.content.setText(requset.content);
            if (!TextUtils.isEmpty(requset.image_path)) {
                holder.userIcon.SetUrl(requset.image_path);
            } else {
                holder.userIcon.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
            }
            // Runs for every row after the image_path branch. It loads the small personal avatar
            // address built from from_cust_id into the same view, passing 500 as given.
            String avatar_path = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, requset.from_cust_id + "", ImageType.IAMGE_SMALL, "");
            FileCache2.RoundFixedSizeImg(holder.userIcon, 500, avatar_path);
            holder.userIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            // The listener is replaced on each bind because holder views are recycled. It captures
            // this position's request, so a tap acts on the row that is currently shown.
            holder.addFriend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Remembered so that the asynchronous success callback knows which stored
                    // request to mark as accepted.
                    requestEntity = requset;
                    addToFriend(requset.notice_id);

                }
            });
            return convertView;
        }

        class ViewHolder {
            MaskImageView userIcon;
            TextView userName;
            Button addFriend;
            TextView friend_school_tv;
            TextView added;
            TextView content;
        }
    }

    /**
     * Rebuilds the adapter from a fresh queryAll. If the query or setup throws, only a "no new
     * friends" toast appears and the current adapter stays in place.
     */
    public void renderRequest() {

        try {
            ArrayList<UserRequestEntity> requests = mFriendsRequestManager.queryAll();
            adapter = new FriendListAdapter(this, requests);
            new_friends_list.setAdapter(adapter);
        } catch (Exception e) {
            ZongLiaoApplication.showToast("没有新朋友");
        }

    }

    /**
     * Shows loading, then queues the accept call keyed by notice_id as a decimal string, with
     * request type 0. The result arrives in the listener below.
     */
    private void addToFriend(long notice_id) {
        loading.setVisibility(View.VISIBLE);
        AcceptFriendInvokeItem acceptItem = new AcceptFriendInvokeItem(notice_id + "");
        HttpRequestAsyncTaskQueue.getInstance().AddTask(
                new HttpTextAsyncTask(acceptItem).SetRequestType(0),
                new OnHttpRequestTextListener() {
                    @Override
                    public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
                        // Loading is hidden before the result code is checked, so it disappears on
                        // both server success and server rejection.
                        myHandler.sendEmptyMessage(0);
                        AcceptFriendInvokeItem.AcceptFriendResult result = ((AcceptFriendInvokeItem) item).getOutput();
                        // Only code 2000 counts as accepted; every other code takes the toast
                        // branch below.
                        if (result.code == 2000) {

                            // The returned friend is written to FriendDB only when it has a
                            // non-empty custId. The request itself is marked accepted either way.
                            if (result.friend != null && result.friend.custId != null && !result.friend.custId.equals("")) {

                                FriendDB.updateFriend(result.friend);
                            }
                            try {
                                if (requestEntity != null) {
                                    requestEntity.request_status = "Accepted";
                                    mFriendsRequestManager.updateRequest(requestEntity);
                                }
                                ZongLiaoApplication.IS_CHECK_CUST_STATUS = false;
                                // Reloads the whole list so the accepted row redraws with the
                                // added label instead of the button.
                                adapter.setData(mFriendsRequestManager.queryAll());
                                Intent intent = new Intent("class.add.friend.action");
                                sendBroadcast(intent);
                                ZongLiaoApplication.showToast(getResources().getString(R.string.add_friend_succeed));
                            } catch (ParseException e) {
                            }
                        } else {

                            // Prefers the server's dialog text for the toast and falls back to the
                            // generic failure string when the message or its text is missing.
                            if (result.message != null && !TextUtils.isEmpty(result.message.dialog)) {
                                ZongLiaoApplication.showToast(result.message.dialog);
                            } else {
                                ZongLiaoApplication.showToast(getResources().getString(R.string.add_friend_failed));
                            }
                        }

                    }

                    @Override
                    public void OnProgress(long total_bytes, long downloaded_bytes) {

                    }

                    @Override
                    public void OnFail(boolean isCache, String reason) {
                        // Skipped once the activity is finishing, so no toast or handler message
                        // follows a closed screen.
                        if (!isFinishing()) {
                            myHandler.sendEmptyMessage(0);
                            ZongLiaoApplication.showToast(getResources().getString(R.string.add_friend_failed));
                        }

                    }
                });
    }

    /**
     * Builds a dialog that holds a ListView with one entry, the delete text, titled with the
     * sender's name or a default title when the name is empty. Position 0 deletes the request, and
     * any tap dismisses the dialog.
     */
    private void deleteDialog(final UserRequestEntity user) {
        final String[] delete_text = {ZongLiaoApplication.getAppContext().getResources().getString(R.string.delete_msg),};
        final MyDialog.Builder dlg = new MyDialog.Builder(this);
        ListView menus = new ListView(this);
        LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        menus.setLayoutParams(params);
        menus.setTag(delete_text);
        menus.setAdapter(new ArrayAdapter(ZongLiaoApplication.getAppContext(), R.layout.custom_contenxt_menu_item, delete_text));
        dlg.setListView(menus);
        dlg.setMessage("");
        if (!TextUtils.isEmpty(user.from_cust_name)) {
            dlg.setTitle(user.from_cust_name);
        } else {
            dlg.setTitle(R.string.action_dialog_title);
        }
        dlg.create().show();
        menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Deletion uses the local row key _id, not notice_id.
                        deleteRequset(user._id);
                        break;
                }
                dlg.getDialog().dismiss();
            }
        });
    }

    /**
     * On success, renderRequest builds a new adapter from the remaining rows; on failure, the list
     * is left unchanged and a toast reports it.
     */
    private void deleteRequset(int _id) {

        if (mFriendsRequestManager.deleteRequest(_id)) {
            renderRequest();
        } else {
            ZongLiaoApplication.showToast("删除消息失败");
        }
    }

    @Override
    protected void onResume() {
        // Clears the app-wide notification counter and cancels the notification posted with id 2
        // each time the screen comes to the front.
        ZongLiaoApplication.notification_sum = 0;
        NotificationManager nm = (NotificationManager) ZongLiaoApplication.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        nm.cancel(2);

        // Refreshes the existing adapter in place; renderRequest is called only if no adapter was
        // built yet.
        if (adapter != null) {
            adapter.setData(mFriendsRequestManager.queryAll());
        } else {
            renderRequest();
        }

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance from the application's activity list, pairing with the addActivity
        // call in onCreate.
        ZongLiaoApplication.mApplication.removeActivity(this);
    }
}
