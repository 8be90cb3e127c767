/*
 * An advert record with public String fields; newInstance creates an empty one and has
 * JSONUtil.newInstaceFromJson fill it from the given JSON, leaving unfilled fields null.
 */
package com.veldania.souyue.trade.model;

import com.veldania.souyue.trade.util.JSONUtil;

import org.json.JSONObject;

/**
 * 广告
 */
public class IndexData_Ads {

    public String title;
    /**
     * 描述
     */
    public String content;
    /**
     * 图片 url
     */
    public String img;
    public String chosen;

    public IndexData_Ads() {
    }

    public static IndexData_Ads newInstance(JSONObject jsonObject) {
        IndexData_Ads ads = new IndexData_Ads();
        JSONUtil.newInstaceFromJson(jsonObject, ads);
        return ads;
    }
}
