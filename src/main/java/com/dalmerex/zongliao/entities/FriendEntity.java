/*
 * Serializable friend or group member record that also acts as its own Comparator, ordering
 * entries by the sort key ChinesePinyinUtility builds from custName. A single static
 * ChinesePinyinUtility is shared by every instance, both for sorting and for generateQueryString.
 */
package com.dalmerex.zongliao.entities;

import android.common.ChinesePinyinUtility;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

public class FriendEntity implements Comparator<FriendEntity>, Serializable {
	private static final long serialVersionUID = 1L;

	public int cust_class = -1;// 班级id
	public String custId;
	public String displayId = "";
	public String custName = "";
	public String custNameEn = "";// 姓名拼音(全拼)
	public String schoolName = "";
	public int schoolID = 0;
	public String startYear = "";// 入学年份
	public String className = "";
	public String avatar = "";
	public int organizationTypeId;
	public String companyName = "";//公司名称
	public int Type = 0;//区别好友与群成员

	/**
	 * Static fields are skipped by Java serialization, so this utility is not written out with
	 * each entity.
	 */
	private static ChinesePinyinUtility chinesePinyinUtility = new ChinesePinyinUtility();

	/**
	 * Returns a single space, without calling the utility, when custName is null or empty.
	 */
	public String generateQueryString() {
		return !TextUtils.isEmpty(custName) ? chinesePinyinUtility.getSortKey(custName) : " ";
	}

	@Override
	public String toString() {
		return "FriendEntity [custId=" + custId + ", custName=" + custName
				+ ", schoolName=" + schoolName + ", avatar=" + avatar
				+ ", organizationTypeId=" + organizationTypeId
				+ ", companyName = "+companyName+",Type=" +Type+ "]";
	}

	/**
	 * Uses only its two arguments, never this, so any instance can serve as the comparator for a
	 * sort.
	 */
	@Override
	public int compare(FriendEntity lhs, FriendEntity rhs) {
		String sortKey1 = chinesePinyinUtility.getSortKey(lhs.custName);
		String sortKey2 = chinesePinyinUtility.getSortKey(rhs.custName);

		// Plain String.compareTo on the keys, so ordering is by UTF-16 code units and is
		// case-sensitive.
		return sortKey1.compareTo(sortKey2);
	}
}
