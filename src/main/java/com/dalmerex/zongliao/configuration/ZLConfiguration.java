/*
 * Keeps one customer's settings in a private SharedPreferences file named from the customer id,
 * and builds the server addresses the app calls. Each setter opens an editor, writes a single key
 * and commits it; each getter returns a fixed default when the key was never written. The static
 * URL methods read JVM system properties, so a deployment can redirect hosts without code changes.
 * getApiRootUrl adds the current session values from ZongLiaoApplication to the base API address,
 * and a static single-thread executor is available to every caller.
 */
package com.dalmerex.zongliao.configuration;

import android.common.UrlUtility;
import android.content.SharedPreferences;
import android.os.Environment;

import com.aswife.common.Util;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.evmetro.control.utilities.Utils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZLConfiguration {

    private SharedPreferences sharePreferences;
    public final String root_path;
    /**
     * Created when the class loads and shared by all instances; tasks submitted here run one at a
     * time in submission order.
     */
    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    // 自定义分享时分享的图片地址
    public String getSharePicPath() {
        // The File is turned into its path string before "/share.jpg" is appended, so every custom
        // share writes over the same single image file.
        return Environment.getExternalStorageDirectory() + "/share.jpg";
    }

    public ZLConfiguration(String custid) {
        String applicationName = ZongLiaoApplication.getAppContext().getPackageName();
        // Mode 0 is private mode, and each customer gets a separate store, e.g. custid "42" uses
        // "config_42"; instances built with the same id read and write the same store.
        this.sharePreferences = ZongLiaoApplication.getAppContext().getSharedPreferences("config_" + custid, 0);
        // The package name is appended directly to the storage directory, followed by a separator,
        // so root_path always ends with a separator and callers can append file names.
        this.root_path = Util.GetExternalStorageDir() + applicationName + File.separator;
    }

    public void storeDynamicBg(String dynamicBg) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putString("dynamicBg", dynamicBg);
        // commit writes to disk before returning, so a ZLConfiguration created later for the same
        // customer sees the new value.
        editor.commit();
    }

    public String getDynamicBg() {
        return this.sharePreferences.getString("dynamicBg", "");
    }

    public void storeMsgShake(boolean shake) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putBoolean("shake", shake);
        editor.commit();
    }

    public void storeMsgVoice(boolean voice) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putBoolean("voice", voice);
        editor.commit();
    }

    public boolean getMsgShake() {
        // Vibration defaults to on and sound (getMsgVoice) to off until the user stores a choice.
        return this.sharePreferences.getBoolean("shake", true);
    }

    public boolean getMsgVoice() {
        return this.sharePreferences.getBoolean("voice", false);
    }

    public long getFriendLastUpdateId() {
        // Returns 0 until setFriendLastUpdateId has stored a value, so the first friend sync
        // starts from zero.
        return this.sharePreferences.getLong("friendLastUpdateId", 0);
    }

    public void setFriendLastUpdateId(long last_update_id) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putLong("friendLastUpdateId", last_update_id);
        editor.commit();
    }

    public String getUserName() {
        return this.sharePreferences.getString("userName", "");
    }

    public void setUserName(String userName) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putString("userName", userName);
        editor.commit();
    }

    public void setClassName(String className) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putString("className", className);
        editor.commit();
    }

    public void setSchoolName(String schoolName) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putString("schoolName", schoolName);
        editor.commit();
    }

    public String getSchoolName() {
        // Reads the same "schoolName" key as getUserSchoolName.
        return this.sharePreferences.getString("schoolName", "");
    }

    public void setCompanyName(String companyName) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putString("companyName", companyName);
        editor.commit();
    }

    public String getCompanyNameName() {
        // Reads the "companyName" key written by setCompanyName.
        return this.sharePreferences.getString("companyName", "");
    }

    public void setIsFirstLogin(boolean isfirstlogin) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putBoolean("is_first_login", isfirstlogin);
        editor.commit();
    }

    public boolean getIsFirstLogin() {
        // A store that was never written reports false, so the flag is only true after
        // setIsFirstLogin(true).
        return this.sharePreferences.getBoolean("is_first_login", false);
    }

    public String getUserClassName() {
        return this.sharePreferences.getString("className", "");
    }

    public String getUserSchoolName() {
        return this.sharePreferences.getString("schoolName", "");
    }

    public String getUserMobilePhone() {
        return this.sharePreferences.getString("userMobilePhone", "");
    }

    public void setUserMobilePhone(String userMobilePhone) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putString("userMobilePhone", userMobilePhone);
        editor.commit();
    }

    public int getUnreadChatMsgCount() {
        return this.sharePreferences.getInt("unreadChatMsgCount", 0);
    }

    public void setUnreadChatMsgCount(int val) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putInt("unreadChatMsgCount", val);
        editor.commit();
    }

    // 存储用户头像URL
    public void setUserAvatar(String url) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putString("user_avatar_url", url);
        editor.commit();
    }

    public String getUserAvatar() {
        return this.sharePreferences.getString("user_avatar_url", "");
    }

    public long getLastUpateDate() {
        // Reads the "last_update_date" key written by setLastUpdateDate, or 0 if it is absent.
        return this.sharePreferences.getLong("last_update_date", 0);
    }

    public void setLastUpdateDate(long last_update_date) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putLong("last_update_date", last_update_date);
        editor.commit();
    }

    public static String getGaodeMapDowloadPath() {
        return "http://mobile.amap.com/";
    }

    public static String getGoogleMapDowloadPath() {
        return "http://app.cnmo.com/android/18352/";
    }

    // API根地址
    public static String getApiRootUrl() {
        StringBuilder result = new StringBuilder();
        result.append(getBaseUrl())
                .append("token=")
                .append(ZongLiaoApplication.getAccessToken())
                .append("&")
                .append("cust_id=")
                .append(ZongLiaoApplication.getCustId())
                .append("&")
                .append("display_id=")
                .append(ZongLiaoApplication.getDisplayId_2())
                .append("&");
        return result.toString();
    }

    // 服务器主机: the setting zongliao.server ("host:port") replaces each fixed host
    private static String host(String host) {
        // The property replaces the whole host and port. For example, setting it to "myhost:8080"
        // sends every method that uses host() to that address, including getAvatarUrl, whose
        // default already carries a port.
        return System.getProperty("zongliao.server", host);
    }

    public static String getBaseUrl() {
        // The trailing "?" lets getApiRootUrl append query parameters directly.
        return "http://" + host("api1.talkservice.example") + "/api.php?";
    }

    public static String getShareUrl(int info_id) {
        String url = "http://" + host("api1.articlehost.example") + "/web.php?type=getArticleDetail&method=eliteall.article2&info_id={0}";
        // The {0} placeholder in the template receives info_id through UrlUtility.format.
        return UrlUtility.format(url, info_id);
    }

    // 服务器IP
    public static String getIp() {
        // Read from its own property instead of host(), so setting zongliao.server does not move
        // the push server.
        return System.getProperty("zongliao.push.ip", "203.0.113.10");
    }

    // 服务器端口
    public static int getPort() {
        // Integer.getInteger returns 7000 when the property is missing or is not a valid integer.
        return Integer.getInteger("zongliao.push.port", 7000);
    }

    // 用户头像地址
    public static String getAvatarUrl() {
        // Callers fill the six placeholders {0} to {5}, five path segments and a query suffix,
        // before loading an avatar.
        return "http://" + host("203.0.113.10:8081") + "/{0}/{1}/{2}/{3}/{4}.jpg?{5}";
    }

    // 下载最新Apk文件的地址
    public static String getApkPathUrl() {
        return "http://" + host("www.articlehost.example") + "/android";
    }

    // 手机版隐私协议地址
    public static String GetPrivacyPolicyUrl() {
        return "http://" + host("api1.articlehost.example") + "/contract.php";
    }

    // 关于页面
    public static String GetAboutUrl() {
        return "http://" + host("api1.talkservice.example") + "/abouts.php";
    }

    //是否是第一次显示新的好友
    public void setIsNewFriend(int val) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putInt("new_friend", val);
        editor.commit();
    }

    public int getIsNewFriend() {
        // 0 is returned until setIsNewFriend stores a value.
        return this.sharePreferences.getInt("new_friend", 0);
    }

    //存储手机号和登陆密码（密码只存其MD5摘要，不存明文）
    public String getMobilePhone() {
        return this.sharePreferences.getString("mobile_phone", "");
    }

    public void setMobilePhone(String mobile_phone) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        editor.putString("mobile_phone", mobile_phone);
        editor.commit();
    }

    public String getPwd() {
        return this.sharePreferences.getString("pwd", "");
    }

    public void setPwd(String _pwd) {
        SharedPreferences.Editor editor = this.sharePreferences.edit();
        // getPwd returns this digest, not the typed text, so a password must be hashed with
        // Utils.md5 before it is compared with the stored value.
        editor.putString("pwd", Utils.md5(_pwd));
        editor.commit();
    }
}
