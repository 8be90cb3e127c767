/*
 * Holds one branch's contact details as public strings, filled from a JSON object by
 * JSONUtil.newInstaceFromJson.
 */
package com.veldania.souyue.trade.model;

import com.veldania.souyue.trade.util.JSONUtil;

import org.json.JSONObject;

public class  Branch {


    public String name;

    public String logo;

    public String linkname;
    /**
     * 座机
     */
    public String tel;
    /**
     * 移动电话
     */
    public String mobile;
    /**
     * 邮编
     */
    public String postcode;
    public String fax;
    /**
     * 地址
     */
    public String address;
    public String lat;
    public String lng;
    /**
     * email
     */
    public String email;
    /**
     * 公司主页
     */
    public String url;

    public Branch() {
    }
    /**
     * Field filling is left wholly to JSONUtil; this class names no JSON keys itself.
     */
    public static Branch newInstanceWithStr(JSONObject jsonObject) {
        Branch info = new Branch();
        JSONUtil.newInstaceFromJson(jsonObject, info);
        return info;
    }


}
