/*
 * Serializable user profile with a Guid display id and string fields that default to empty, plus
 * the ints sex and friend_status.
 */
package com.dalmerex.zongliao.entities;

import android.common.Guid;

import java.io.Serializable;

public class ZLUserEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No initializer, so it stays null until set, unlike the string fields; serializing this
	 * object also needs Guid to be Serializable.
	 */
	public Guid display_id;// 用户显示id
	public String cust_id = "";
	public String cust_name = "";
	public String cust_name_en = "";// 中文输入法输入的英文名字（转全拼）
	public String birthday = "";// 生日
	public String my_address = "";// 住址
	public int sex = 0;// 0是男 1是女
	public String area = "";// 地区
	public String signature = "";// 个性签名
	public String place_of_origin = "";// 籍贯
	public String creation_date = "";// 创建时间
	public String last_changed_date = "";
	public String email = "";
	public String avatar_normal = "";// 第一层头像路径，为空表示尚未上传头像
	public String social_identity = "";// 社会身份
	public int friend_status = 0;//0--没有互相拉黑；1--自己拉黑对方；3--对方拉黑自己
	
	public String video = "";//视频
}
