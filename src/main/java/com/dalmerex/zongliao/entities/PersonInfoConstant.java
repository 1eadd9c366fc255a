/*
 * Short codes naming which profile or company field an update targets, with -1 meaning no update.
 */
package com.dalmerex.zongliao.entities;

public class PersonInfoConstant {
    /**
     * Values are not declared in numeric order: updateMyAddress is 2 and updateArea 3, and codes 6
     * and 7 are swapped likewise, so look codes up by name, not position.
     */
    public final static short updateName = 1;
	public final static short updateArea = 3;
	public final static short updateMyAddress = 2;
	public final static short updateEmail = 4;
	public final static short updateSex = 5;
	public final static short updatePlaceOrigin = 7;
	public final static short updatePersonalitySignature = 6;
	public final static short updateBrithday = 8;
	/**
	 * Code 10 is skipped: updateSocialIdentity is 9 and updateEducational 11, so no constant here
	 * equals 10.
	 */
	public final static short updateSocialIdentity = 9;
	public final static short updateEducational =  11;
	public final static short updateSkill =  12;
	public final static short updateHonor = 13;
	public final static short updateCompanyName = 14;
	public final static short updateCompanyMission = 15;
	public final static short updateCompanyVision = 16;
	public final static short updateCompanyDevelop = 17;
	public final static short updateCompanyRevenueLastYear = 18;
	public final static short updateCompanyEmpleeScale = 19;
	public final static short updateCompanyHangYe = 20;
	public final static short updateCompanyXiFen = 21;
	public final static short updateCompanyCanPing = 22;
	public final static short updateCompanyRevenueYear = 23;
	public final static short updateCompanyIntroduce = 24;
	public final static short updateCompanyServiceNumber = 25;
	public final static short updateCompanyAddress = 26;
	public final static short updateCompanyWebUrl = 27;
	public final static short updateCompanyWeiChat = 28;
	public final static short updateIntroByVideo = 29;
	
	/**
	 * Negative sentinel outside the 1 to 29 range that all the other constants fall in.
	 */
	public final static short updateNothing = -1;
}
