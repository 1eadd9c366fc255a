/*
 * Holds one post as public fields: author, target, counts, images and its reply and like lists.
 */
package com.dalmerex.zongliao.activity.dynamic;

import com.dalmerex.zongliao.entities.Imgs;
import com.dalmerex.zongliao.entities.Praise;
import com.dalmerex.zongliao.entities.Reply;
import com.dalmerex.zongliao.entities.Size;

import java.util.ArrayList;

public class DynamicEntity {
  public String cust_id;
  public String cust_name;
  public String start_date;
  public String is_like;
  /**
   * Only content starts as an empty string; the other text fields begin null.
   */
  public String content = "";
  public String target_name;
  public String creation_date;
  public String info_id;
  public String target_id;
  public String target_module_name;
  /**
   * The three counts are strings and need parsing before any arithmetic.
   */
  public String reply_count;
  public String like_count;
  public String file_count;
  public ArrayList<Imgs> file;
  public Size small_file_size;
  public int module_id;
  public ArrayList<Reply> reply_list;
  public ArrayList<Praise> like_list;
}
