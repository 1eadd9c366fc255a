/*
 * Plain data holder for one group record: its name, logo, intro, number, the admin's id, name and
 * school, the member list, a chat id and a member count. getGroup_intro/setGroup_intro and
 * getOrganization_intro/setOrganization_intro both read and write the single organization_intro
 * field, so either pair changes the same value and the later setter call wins.
 */
package com.selrelio.chat.common.tran.bean;

import com.dalmerex.zongliao.entities.ZLUserEntity;

import java.util.ArrayList;

public class Groups {


    private String jyh_number;

    private String organization_intro;

    private String admin_id;

    private String admin_name;

    /**
     * Stored by reference: the setter keeps the caller's list and the getter hands back that same
     * list, so changes made through either are seen by both. It stays null until set.
     */
    private ArrayList<ZLUserEntity> join_cust;

    private String organization_id;

    private String organization_logo;

    private String organization_name;

    /**
     * Defaults to 0 until set.
     */
    private long chat_id;

    private String admin_school;
    /**
     * Kept separately from join_cust; nothing here keeps it equal to that list's size, and it
     * defaults to 0.
     */
    private int cust_count;

    public String getJyh_number() {

        return jyh_number;
    }

    public void setJyh_number(String jyh_number) {

        this.jyh_number = jyh_number;
    }

    /**
     * Alias that reads organization_intro, the same field as getOrganization_intro.
     */
    public String getGroup_intro() {

        return organization_intro;
    }

    /**
     * Alias that writes organization_intro, overwriting any value set through
     * setOrganization_intro.
     */
    public void setGroup_intro(String group_intro) {

        this.organization_intro = group_intro;
    }

    public String getAdmin_id() {

        return admin_id;
    }

    public void setAdmin_id(String admin_id) {

        this.admin_id = admin_id;
    }

    public String getAdmin_name() {

        return admin_name;
    }

    public void setAdmin_name(String admin_name) {

        this.admin_name = admin_name;
    }

    public ArrayList<ZLUserEntity> getJoin_cust() {

        return join_cust;
    }

    public void setJoin_cust(ArrayList<ZLUserEntity> join_cust) {

        this.join_cust = join_cust;
    }

    public String getOrganization_id() {

        return organization_id;
    }

    public void setOrganization_id(String organization_id) {

        this.organization_id = organization_id;
    }

    public String getOrganization_logo() {

        return organization_logo;
    }

    public void setOrganization_logo(String organization_logo) {

        this.organization_logo = organization_logo;
    }

    public String getOrganization_name() {

        return organization_name;
    }

    public void setOrganization_name(String organization_name) {

        this.organization_name = organization_name;
    }

    public long getChat_id() {

        return chat_id;
    }

    public void setChat_id(long chat_id) {

        this.chat_id = chat_id;
    }

    public String getAdmin_school() {

        return admin_school;
    }

    public void setAdmin_school(String admin_school) {

        this.admin_school = admin_school;
    }

    public String getOrganization_intro() {

        return organization_intro;
    }

    public void setOrganization_intro(String organization_intro) {

        this.organization_intro = organization_intro;
    }

    public int getCust_count() {

        return cust_count;
    }

    public void setCust_count(int cust_count) {

        this.cust_count = cust_count;
    }
}
