/*
 * A news record with fields tit, ctime and the HTML text, filled from JSON by newInstance through
 * JSONUtil.newInstaceFromJson; unfilled fields stay null.
 */
package com.veldania.souyue.trade.model;

import com.veldania.souyue.trade.util.JSONUtil;

import org.json.JSONObject;

/**
 * 新闻详情
 */
public class News {

    public String tit;
    /**
     * 时间
     */
    public String ctime;
    /**
     * 正文 (HTML)
     */
    public String text;

    public News() {
    }

    public static News newInstance(JSONObject jsonObject) {
        News news = new News();
        JSONUtil.newInstaceFromJson(jsonObject, news);
        return news;
    }
}
