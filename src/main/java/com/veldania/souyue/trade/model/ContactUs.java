/*
 * A contact record with public String fields, built by newInstance.
 */
package com.veldania.souyue.trade.model;

import com.veldania.souyue.trade.util.JSONUtil;

import org.json.JSONObject;

/**
 * 联系我们
 */
public class ContactUs {

    public String companyName;
    public String linkAddress;
    public String postCode;
    public String phone;
    public String fax;
    public String mobile;
    /**
     * 联系人
     */
    public String realName;
    public String email;
    public String companyUrl;
    public String mobileUrl;
    public String vShangUrl;
    public String weiboUrl;
    public String weiXinID;
    public String lat;
    public String lng;

    public ContactUs() {
    }

    /**
     * Starts from a new instance with every field null and lets JSONUtil.newInstaceFromJson fill
     * it from jsonObject; any field it does not fill stays null.
     */
    public static ContactUs newInstance(JSONObject jsonObject) {
        ContactUs contactUs = new ContactUs();
        JSONUtil.newInstaceFromJson(jsonObject, contactUs);
        return contactUs;
    }
}
