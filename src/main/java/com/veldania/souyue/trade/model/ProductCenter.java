/*
 * A product record built from JSON: newInstanceWithStr makes an empty instance and lets JSONUtil
 * copy the matching keys into its public String fields, so a key missing from the JSON leaves that
 * field null.
 */
package com.veldania.souyue.trade.model;

import com.veldania.souyue.trade.util.JSONUtil;

import org.json.JSONObject;

/**
 * 产品
 */
public class ProductCenter {

    public String id;
    public String name;
    /**
     * 图片 url
     */
    public String img;
    public String price;
    /**
     * 介绍 (HTML)
     */
    public String text;

    public ProductCenter() {
    }

    public static ProductCenter newInstanceWithStr(JSONObject jsonObject) {
        ProductCenter product = new ProductCenter();
        JSONUtil.newInstaceFromJson(jsonObject, product);
        return product;
    }
}
