package com.dalmerex.zongliao.entities;

public class Reply {
	public String cust_id;// :评论用户id",
	public String cust_name;//: "评论用户名称",
	public String display_id;//: "评论用户DiplayId",
	/**
	 * An int, while cust_id is a string, so matching a reply to its target needs a conversion.
	 */
	public int source_cust_id;//: "被评论用户id",
	public String source_cust_name;//: "被评论用户名称",
	public String source_display_id;//: "被评论用户DiplayId",
	public String file_path;//: "语音地址",
    public int audioTime;//语音时长
	public int type_id;//: "语音为2 内容为1",
	public String reply_id;//: "评论主键",
	public String creation_date;//: "评论时间",
	public String reply_content;//: "评论内容"

	public int is_playing = 0;//是否在播放
	public int is_downing = 0;//语音文件是否正在下载
}
