/*
 * Gathers the intent action strings the app uses for broadcasts about file downloads, message
 * sending and receipt, connection state, friend changes, replies, talk details, message clearing,
 * tribe creation, message counts and expired login. A sender and its receivers must refer to the
 * same constant, since broadcast delivery matches the action string exactly. The constant names
 * and their values do not always agree in wording. For example, UPDATE_REPALY_LIST_ACTION carries
 * the text UPDATE_REPLY_ACTION. So code that registers a receiver with a literal string must copy
 * the value, not the name.
 */
package com.dalmerex.zongliao;

/**
 * Never instantiated in the shown code; every member is a public static final String, read as
 * BroadcastAction.NAME.
 */
public class BroadcastAction {

	/**
	 * 文件下载状态
	 */
	public static final String UPDATE_DOWNLAOD_FILE_STAUS = "com.dalmerex.zongliao.message.update.download.file.status";

	/**
	 * 更新发送中聊天消息的状态
	 */
	public static final String ACTION_UPDATE_SENDING_MSG_STATUS = "com.dalmerex.zongliao.talk.message.update.sending.msg.status";

	/**
	 * 消息发送状态，如果发送失败，使用这个方播提示
	 */
	public static final String ACTION_MSG_SEND_STAUTS = "com.dalmerex.zongliao.talk.send.status.action";

	/**
	 * Judging by its text, this action refreshes the selected school item on the classmates
	 * screens. Like every other entry, its full string is what an IntentFilter must list for a
	 * receiver to get it.
	 */
	public static final String CLASSMATES_UPDATE_SELECT_SCHOOL_ITEM_ACTION = "com.dalmerex.zongliao.classmates.CLASSMATES_UPDATE_SELECT_SCHOOL_ITEM_ACTION";

	/**
	 * 网络连接的状态
	 */
	public static final String ACTION_CONN_STAUTS = "com.dalmerex.zongliao.conn.status.action";

	/**
	 * 更新回复列表
	 */
	public static final String UPDATE_REPALY_LIST_ACTION = "com.dalmerex.zongliao.UPDATE_REPLY_ACTION";

	/**
	 * 更新朋友列列表
	 */
	public static final String ACTION_REFRESH_FRIEND = "com.dalmerex.zongliao.refresh.friend.action";

	/**
	 * 消息发送的状态
	 */
	public static final String ACTION_MSG_STATUS = "com.dalmerex.zongliao.message.status";

	/**
	 * 彈出消息
	 */
	public static final String MSG_ACTION = "com.dalmerex.zongliao.msg.action";

	/**
	 * 接收消息
	 */
	public static final String ACTION_MSG_RECIVE = "com.dalmerex.zongliao.message.recive";

	/**
	 * 接收到消息，發送廣播
	 */
	public static final String TAKEING_MSG_TOP_MSG = "com.circle.service.chat.list.msg";

	/**
	 * 获取消息时，同时通知消息
	 */
	public static final String ACTION_PUSH_MSG_RECIVE = "com.dalmerex.zongliao.push.recv.action";

	/**
	 * 接收好友添加请求广播
	 */
	public static final String ACTION_FRIENDS_REQUEST = "com.dalmerex.zongliao.friends.request.action";

	/**
	 * 获取聊天详情
	 */
	public static final String GET_TALKDETAIL_ACTION = "com.dalmerex.zongliao.activity.talk.action";

	/**
	 * 清理消息
	 */
	public static final String CLEAR_MSG_ACTION = "com.dalmerex.zongliao.activity.clear.msg";

	/**
	 * 清理消息
	 */
	public static final String CLEAR_TALK_MSG_ACTION = "com.dalmerex.zongliao.activity.clear.talk_msg";

	/**
	 * 添加好友
	 */
	public static final String ADD_FRIEND_ACTION = "class.add.friend.action";

	/**
	 * 删除好友
	 */
	public static final String DELETE_FRIEND_ACTION = "class.delete.friend.action";

	/**
	 * 显示新的朋友好友
	 */
	public static final String SHOW_NEW_FRIENDS_ACTION = "com.dalmerex.zongliao.SHOW_NEW_FRIENDS_ACTION";

	/**
	 * 红包系统助手发来的消息
	 */
	public static final String PAY_ASSISTANT_ACTION = "com.dalmerex.zongliao.red_PAY_ASSISTANT_ACTION";
	
	/**
	 * Several values do not use the com.dalmerex.zongliao prefix. Keep every value exactly as written,
	 * since receivers match the literal text.
	 */
	public static final String AT_ACTION = "com.dalmerex.zongliao.at.action";

	/**
	 * 创建部落返回
	 */
	public static final String CREATE_TRIBAL_ACTION = "com.dalmerex.zongliao.activity.tribal.CREATE_TRIBAL_ACTION";
	
	/**
	 * 清除消息计数
	 */
	public static final String ACTION_CLEAR_MSG_COUNT = "com.dalmerex.zongliao.activity.clear.msg.count";
	
	/**
	 * 登录过期
	 */
	public static final String ACTION_AUTH_EXPIRES="com.dalmerex.zongliao.ACTION_AUTH_EXPIRES";
}
