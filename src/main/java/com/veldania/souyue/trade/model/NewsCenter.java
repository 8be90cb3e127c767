/*
 * Holds one news item (title, id, thumbnail url, description, time) filled from a JSON object by
 * JSONUtil; the news grid builds one per element of its "info" array.
 */
package com.veldania.souyue.trade.model;

import com.veldania.souyue.trade.util.JSONUtil;

import org.json.JSONObject;

public class NewsCenter {


    public String tit;
    /**
     * ID
     */
    public String id;
    /**
     * 缩略图 url
     */
    public String iurl;
    /**
     * 描述
     */
    public String desc;
    /**
     * 时间
     */
    public String ctime;


    public NewsCenter() {
    }

    public static NewsCenter newInstance(JSONObject jsonObject) {
        NewsCenter info = new NewsCenter();
        JSONUtil.newInstaceFromJson(jsonObject, info);
        return info;
    }


}
