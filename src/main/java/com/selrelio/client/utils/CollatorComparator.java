/*
 * Sorts friend entries by their English name using US-locale collation, so names order by language
 * rules rather than raw character codes.
 */
package com.selrelio.client.utils;

import com.dalmerex.zongliao.entities.FriendEntity;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class CollatorComparator  implements Comparator<Object> {
	 Collator collator = Collator.getInstance(Locale.US);  
  

 @Override
     public int compare(Object elementA,Object elementB){  
	 // Both arguments must be FriendEntity instances, or the cast throws ClassCastException.
	 CollationKey key1 = collator.getCollationKey(((FriendEntity)elementA).custNameEn); // 参数是各种语言的字符
	 CollationKey key2 = collator.getCollationKey(((FriendEntity)elementB).custNameEn);
     return key1.compareTo(key2);
 	}  
}
