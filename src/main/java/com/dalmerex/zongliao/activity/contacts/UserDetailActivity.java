/*
 * Shows another user's profile. onCreate reads the viewed user's id from the intent, wires the
 * click handlers, and then getInfo requests the profile through the shared HTTP task queue. When
 * the response code is 2000, it fills the text views, the avatar and the friend controls. Before
 * each network call (profile, add friend, delete friend) the loading view is shown, and every
 * success and failure callback hides it by posting message 0 to myHandler. to_cust_id, userName
 * and companyEntity are set only from a successful profile load, and the chat, add-friend,
 * delete-friend and company actions read them, so until then they carry their empty or null
 * initial values.
 */
package com.dalmerex.zongliao.activity.contacts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetro.control.callback.OnCommonCallBack;
import com.evmetro.control.utilities.Utils;
import com.aswife.cache.HttpStreamCache;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.company.CompanyDetailActivity;
import com.dalmerex.zongliao.activity.personl.HonourListActivity;
import com.dalmerex.zongliao.activity.personl.MyEducationActivity;
import com.dalmerex.zongliao.activity.personl.MyExperienceActivity;
import com.dalmerex.zongliao.activity.personl.SkillListActivity;
import com.dalmerex.zongliao.activity.talk.MessageListActivity;
import com.dalmerex.zongliao.database.FriendDB;
import com.dalmerex.zongliao.database.TalkMsgManager;
import com.dalmerex.zongliao.database.TopListMsgManager;
import com.dalmerex.zongliao.entities.CompanyEntity;
import com.dalmerex.zongliao.entities.ZLUserEntity;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.invokeitems.contacts.AppleAddFriendInvokItem;
import com.dalmerex.zongliao.invokeitems.contacts.DeleteFriendsInvokItem;
import com.dalmerex.zongliao.invokeitems.contacts.GetUserDetailInvokeItem;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.views.PictureShowActivity;
import com.dalmerex.zongliao.widget.MyDialog;

import java.util.ArrayList;

/**
 * 个人资料详情
 *
 */
public class UserDetailActivity extends Activity {

    /** 头像 */
    private MaskImageView user_detail_avatar;
    /** 用户名 */
    private TextView user_detail_name;
    /** 公司名 */
    private TextView user_detail_company;
    /** 地址 */
    private TextView user_detail_address;
    /** 个人签名 */
    private TextView user_detail_individual_signature;
    /** 籍贯 */
    private TextView user_detail_place_of_origin;
    /** 生日 */
    private TextView user_detail_birthday;
    /** 邮箱 */
    private TextView user_detail_email;
    /** 视频 */
    private TextView video_tv;
    /** 个人身份 */
    private TextView user_detail_social_identity;
    /** 发消息Btn */
    private Button send_msg_btn;
    /** 加好友Btn */
    private Button apply_add_friends_btn;
    /** 删除好友区域 */
    private RelativeLayout delete_friends_layout;

    /** 要发消息的好友Id */
    private String to_cust_id = "";
    /**
     * Local stores that only deleteFriends uses, to drop this contact's top-list entry and
     * single-chat messages after the server confirms the deletion.
     */
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    private TalkMsgManager msgManager = new TalkMsgManager();

    /** 当前查看人Id */
    private String cust_id = "";
    /** 当前查看人姓名 */
    private String userName = "";

    /** 进度框 */
    private View loading;

    /**
     * Filled by getInfo from the profile response. It stays null until that succeeds, or when the
     * response carries no company, and the company row passes it on as it is.
     */
    private CompanyEntity companyEntity = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Callbacks hide the loading view through it by sending what 0, and any other
     * what value is ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (loading != null)
                    loading.setVisibility(View.GONE);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list. onDestroy removes it again, so the two
        // calls must stay paired.
        ZongLiaoApplication.mApplication.addActivity(this);
        setContentView(R.layout.activity_user_detail_layout);

        // 获取查看人Id
        cust_id = getIntent().getStringExtra("cust_id");

        // initView must run before initListener, because the listeners are attached to the fields
        // it assigns. getInfo also shows the loading view that initView looks up. If the "cust_id"
        // extra is missing, cust_id is null, and the later cust_id + "" expressions produce the
        // text "null".
        initView();
        initListener();
        getInfo(cust_id);
    }

    /**
     * Caches every widget reference used later and sets the screen title. All other text comes
     * from the profile response.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText("个人 资料");
        user_detail_avatar = (MaskImageView) findViewById(R.id.user_detail_avatar);
        user_detail_name = (TextView) findViewById(R.id.user_detail_name);
        user_detail_company = (TextView) findViewById(R.id.user_detail_company);
        user_detail_address = (TextView) findViewById(R.id.user_detail_address);
        user_detail_individual_signature = (TextView) findViewById(R.id.user_detail_individual_signature);
        user_detail_place_of_origin = (TextView) findViewById(R.id.user_detail_place_of_origin);
        user_detail_birthday = (TextView) findViewById(R.id.user_detail_birthday);
        user_detail_email = (TextView) findViewById(R.id.user_detail_email);
        video_tv = (TextView) findViewById(R.id.user_video_tv);
        user_detail_social_identity = (TextView) findViewById(R.id.user_detail_social_identity);
        send_msg_btn = (Button) findViewById(R.id.send_msg_btn);
        apply_add_friends_btn = (Button) findViewById(R.id.apply_add_friends_btn);
        delete_friends_layout = (RelativeLayout) findViewById(R.id.delete_friends_layout);
        loading = findViewById(R.id.loading);

    }

    /**
     * Each listener reads fields when it is clicked, not when it is registered, so it sees the
     * values that getInfo assigns later.
     */
    private void initListener() {


        findViewById(R.id.video_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The link is whatever text the profile response put into video_tv, so before the
                // load finishes it is the layout's initial text.
                String url=video_tv.getText().toString();

                // The intent is built only when the text is non-empty and Utils.getUrl accepts it;
                // otherwise the tap does nothing.
                if(!TextUtils.isEmpty(url)&& Utils.getUrl(url)){
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Pins the stock browser component first, so that app handles the URL when it
                    // is installed.
                    it.setClassName("com.android.browser",
                            "com.android.browser.BrowserActivity");
                    try {
                        startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        // If that browser is absent, clearing the component lets the system
                        // resolve any activity for ACTION_VIEW. A second ActivityNotFoundException
                        // from this retry is not caught.
                        it.setComponent(null);
                        startActivity(it);
                    }

                }

            }
        });

        findViewById(R.id.company_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent=new Intent(UserDetailActivity.this,CompanyDetailActivity.class);
                // companyEntity is null if the profile has not loaded or carried no company, and
                // it is sent as a null extra in that case.
                intent.putExtra("companyEntity",companyEntity);
                intent.putExtra("type",1);
                startActivity(intent);


            }
        });

        // 返回
        findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 经历
        findViewById(R.id.experience_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailActivity.this, MyExperienceActivity.class);
                // The experience, honour, skill and education screens all receive cust_id from the
                // launching intent under "show_cust_id", not to_cust_id from the response. They
                // therefore work even before the profile loads.
                intent.putExtra("show_cust_id", cust_id);
                startActivity(intent);
            }
        });

        // 荣誉
        findViewById(R.id.honour_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailActivity.this, HonourListActivity.class);
                intent.putExtra("show_cust_id", cust_id);
                startActivity(intent);
            }
        });

        // 技能
        findViewById(R.id.skill_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailActivity.this, SkillListActivity.class);
                intent.putExtra("show_cust_id", cust_id);
                startActivity(intent);
            }
        });

        // 教育
        findViewById(R.id.education_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(UserDetailActivity.this, MyEducationActivity.class);
                intent.putExtra("show_cust_id", cust_id);
                startActivity(intent);
            }
        });

        // 头像点击事件
        user_detail_avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The big-avatar URL is derived from cust_id rather than from the loaded user, so
                // this tap works before getInfo returns.
                String avatar_big = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, cust_id + "",
                        ImageType.IAMGE_BIG, "");


                ArrayList<String> imgs = new ArrayList<String>();
                ArrayList<String> imgs_small = new ArrayList<String>();
                Intent show = new Intent(UserDetailActivity.this, PictureShowActivity.class);
                show.putExtra("content", avatar_big);
                imgs.add(avatar_big);

                // getAvatarUrl is called twice with the same arguments. imgList always holds
                // exactly one entry, while imgListSmall holds one entry or none.
                if(!TextUtils.isEmpty(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, cust_id + "",
                        ImageType.IAMGE_SMALL, ""))) {// 当uri为null时，无法显示bitmap图片
                    imgs_small.add(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, cust_id + "",
                            ImageType.IAMGE_SMALL, ""));
                }

                show.putStringArrayListExtra("imgList", imgs);
                show.putStringArrayListExtra("imgListSmall", imgs_small);
                startActivity(show);
            }
        });
        // 发消息点击事件
        send_msg_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // 清除之前的画面
                Intent intent = new Intent(UserDetailActivity.this, MessageListActivity.class);

                // With FLAG_ACTIVITY_CLEAR_TOP, an existing MessageListActivity in the task is
                // brought forward and the activities above it are removed. finish() below then
                // closes this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bu = new Bundle();
                // to_cust_id and userName are still empty strings if the profile has not loaded
                // yet.
                bu.putString("chat_id", to_cust_id);
                bu.putString("chatType", "1");
                bu.putString("stranger_name", userName);
                intent.putExtras(bu);
                startActivity(intent);
                finish();
            }
        });

        // 加好友点击事件
        apply_add_friends_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                applyAddFriend();
            }
        });

        // 删除好友点击事件
        delete_friends_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteFriendsDailog();
            }

        });
    }

    /**
     * Loads the profile for _cust_id, which is the id taken from the intent. The success callback
     * copies the server's user id into to_cust_id, and the actions that act on the friendship use
     * that copy.
     */
    private void getInfo(String _cust_id) {

        loading.setVisibility(View.VISIBLE);
        GetUserDetailInvokeItem item = new GetUserDetailInvokeItem(_cust_id);
        // Request type 4 is passed to HttpTextAsyncTask as is; the library defines what it means.
        HttpRequestAsyncTaskQueue.getInstance().AddTask(
                new HttpTextAsyncTask(item).SetRequestType(4),
                new OnHttpRequestTextListener() {

                    @Override
                    public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
                        // The loading view is hidden first, so it disappears on every success
                        // outcome, including error codes and a null result.
                        myHandler.sendEmptyMessage(0);
                        GetUserDetailInvokeItem.GetUserDetailInvokeItemResult result = ((GetUserDetailInvokeItem) item)
                                .getOutput();
                        // Only code 2000 fills the screen. Any other code shows message.dialog as
                        // a toast when message is present, and a null result shows nothing.
                        if (result != null && result.code == 2000) {
                            ZLUserEntity user=result.user;

                            // Assigned before the user null check, so the company is kept and
                            // shown even when the response has no user.
                            companyEntity=result.companyEntity;

                            if(companyEntity!=null){
                                user_detail_company.setText(result.companyEntity.company_name);
                            }

                            // The ids are copied before the early return below, so the chat and
                            // friend actions only get values when a user is present.
                            if (user != null) {
                                to_cust_id = user.cust_id;
                                userName = user.cust_name;
                            }
                            if (user == null) {
                                return;
                            }
                            String iamge_small = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, user.cust_id + "",
                                    ImageType.IAMGE_SMALL, "");

                            String iamge_big = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, user.cust_id + "",
                                    ImageType.IAMGE_BIG, "");
                            // Both cached bitmap sizes are evicted before SetUrl. The avatar
                            // therefore loads again instead of showing a stale image, and the big
                            // image that the avatar tap opens is cleared as well.
                            HttpStreamCache.getInstance().ClearCacheBitmap(iamge_small);
                            HttpStreamCache.getInstance().ClearCacheBitmap(iamge_big);
                            user_detail_avatar.SetUrl(iamge_small);
                            user_detail_name.setText(user.cust_name);
                            video_tv.setText(user.video);
                            user_detail_email.setText(user.email);
                            user_detail_individual_signature.setText(user.signature);
                            user_detail_birthday.setText(user.birthday);
                            user_detail_address.setText(user.area);
                            user_detail_place_of_origin.setText(user.place_of_origin);
                            user_detail_social_identity.setText(user.social_identity);

                            // 0、1：非好友，显示加好友；2：好友，显示删除
                            if (user.friend_status == 0
                                    || user.friend_status == 1) {
                                apply_add_friends_btn.setVisibility(View.VISIBLE);
                                findViewById(R.id.delete_layout).setVisibility(View.GONE);
                            } else if (user.friend_status == 2) {
                                apply_add_friends_btn.setVisibility(View.GONE);
                                findViewById(R.id.delete_layout).setVisibility(View.VISIBLE);
                            }



                        } else if (result != null && result.message != null) {
                            ZongLiaoApplication.showToast(result.message.dialog);
                        }
                    }

                    @Override
                    public void OnProgress(long total_bytes, long downloaded_bytes) {
                    }

                    @Override
                    public void OnFail(boolean isCache, String reason) {
                        // A failure also hides the loading view, then shows the library's reason
                        // text as a toast.
                        myHandler.sendEmptyMessage(0);
                        ZongLiaoApplication.showToast(reason);
                    }
                });
    }

    /**
     * 确定从联系人列表中删除好友提示
     */
    private void deleteFriendsDailog() {
        // Shows a yes/no confirmation. Only the positive button reaches deleteFriends, so the
        // deletion request is never sent without it.
        MyDialog.Builder alertDialog = new MyDialog.Builder(this);
        alertDialog.setTitle(R.string.dialog_title);
        alertDialog.setMessage("确定要删除好友 " + userName + "，同时删除与该联系人的聊天记录？");
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before the request starts, so the loading view is not
                // covered by it.
                deleteFriends();
            }
        });
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Sends a friend request for to_cust_id, which is an empty string if the profile never loaded.
     * The server's reply decides the result.
     */
    private void applyAddFriend() {

        loading.setVisibility(View.VISIBLE);
        ContactsHandle.applyAddFriend(to_cust_id, new OnCommonCallBack() {

            @Override
            public void onSuccess(Object result) {
                myHandler.sendEmptyMessage(0);
                // An unchecked cast of the callback object. The server's message is shown for
                // every code, so a 2000 reply shows two toasts in a row: the server's text, then
                // the fixed confirmation.
                AppleAddFriendInvokItem.AppleAddFriendInvokItemResult results = (AppleAddFriendInvokItem.AppleAddFriendInvokItemResult) result;
                ZongLiaoApplication.showToast(results.message.dialog);
                if (results.code == 2000) {
                    ZongLiaoApplication.showToast("申请成功，等待验证");
                }

            }

            @Override
            public void onFailed(String reason) {
                myHandler.sendEmptyMessage(0);
                ZongLiaoApplication.showToast(reason);

            }
        });
    }

    /**
     * Asks the server to remove the friendship. Local data is changed only after the server
     * confirms with code 2000.
     */
    private void deleteFriends() {
        loading.setVisibility(View.VISIBLE);
        ContactsHandle.deleteFriends(to_cust_id, new OnCommonCallBack() {

            @Override
            public void onSuccess(Object result) {
                myHandler.sendEmptyMessage(0);
                DeleteFriendsInvokItem.DeleteFriendsInvokItemResult results = (DeleteFriendsInvokItem.DeleteFriendsInvokItemResult) result;
                // For any other code, the loading view is hidden and nothing else happens: no
                // toast, and the screen stays open.
                if (results.code == 2000) {
                    ZongLiaoApplication.showToast(results.message.dialog);
                    // Removes the contact from the local friend table, then clears the
                    // conversation data below.
                    FriendDB.deleteFriend(to_cust_id);

                    // to_cust_id and the current user's id are parsed to long for the message
                    // stores. The argument 1 selects the top-list entry type in deleteByMsg.
                    topListMsgManager.deleteByMsg(Long.valueOf(to_cust_id), 1);
                    msgManager.deleteSingleChatMsg(Long.valueOf(to_cust_id), Long.valueOf(ZongLiaoApplication.getCustId()));
                    // The broadcast uses the action string "class.delete.friend.action" with no
                    // extras. It is sent after all local deletions, so any receiver sees the
                    // updated data.
                    Intent intent = new Intent("class.delete.friend.action");
                    sendBroadcast(intent);
                    // Closes the profile, because the friendship it showed no longer exists.
                    finish();
                }

            }

            @Override
            public void onFailed(String reason) {
                // Here the toast comes before hiding the loading view, the reverse of the other
                // callbacks; both happen in either order.
                ZongLiaoApplication.showToast(reason);
                myHandler.sendEmptyMessage(0);

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from the application's list, matching the addActivity call in
        // onCreate.
        ZongLiaoApplication.mApplication.removeActivity(this);
    }
}
