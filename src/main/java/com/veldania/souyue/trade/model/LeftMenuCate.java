/*
 * Models a menu category as a tree node: JSONUtil fills the scalar fields from a JSON object, and
 * newInstanceWithStr then builds the children recursively from its "child" array. The children
 * list starts null and is created lazily by addChild, replaced by setChild and read through
 * getChild and size, which treat null as no children.
 */
package com.veldania.souyue.trade.model;

import com.veldania.souyue.trade.util.JSONUtil;
import com.veldania.souyue.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuCate {

    public static final String TAG = "LeftMenuCate";
    /**
     * Tag for separator entries, built as TAG followed by "01".
     */
    public static final String SEPARATE_TAG = TAG + "01";

    public String lng = "";
    public String lat = "";
    public String address = "";
    public String id;
    public String name;
    public int type;
    public String src;
    public int isdef;
    public int ttl;
    public String ClassID;
    public String ClassName;
    public String ClubName;
    public String Createtime;
    public String template;
    
    public List<LeftMenuCate> children;

    public LeftMenuCate() {
    }

    public LeftMenuCate(String id, String name, int type, String src, int isDef) {
        super();
        this.id = id;
        this.name = name;
        this.type = type;
        this.src = src;
        this.isdef = isDef;
    }

    public static LeftMenuCate newInstanceWithStr(JSONObject jsonObject) {
        LeftMenuCate cate = new LeftMenuCate();
        JSONUtil.newInstaceFromJson(jsonObject, cate);

        try {
            // A missing "child" key, or a non-object element, throws JSONException. Since the list
            // is assigned only after the loop, a failure leaves children untouched (null for a new
            // object) and is just logged.
            JSONArray children = jsonObject.getJSONArray("child");
            List<LeftMenuCate> childs = new ArrayList<LeftMenuCate>();
            for (int i = 0; i < children.length(); i++) {
                // Recurses for each child, so grandchildren with their own "child" arrays are
                // built to any depth.
                LeftMenuCate c = LeftMenuCate.newInstanceWithStr(children.getJSONObject(i));
                childs.add(c);
            }
            cate.children = childs;
        } catch (JSONException e) {
            LogDebugUtil.v("JSON", "no child");
        }

        return cate;
    }

    public static LeftMenuCate newInstanceWithContactStr(JSONObject jsonObject) {
        LeftMenuCate cate = new LeftMenuCate();
        // Same field filling as newInstanceWithStr, but any "child" array is ignored and children
        // stays null.
        JSONUtil.newInstaceFromJson(jsonObject, cate);
        return cate;
    }
    
    /**
     * 设置子类别列表
     *
     */
    public void setChild(List<LeftMenuCate> child) {
    	// The old list is emptied in place, so a caller still holding it from getChild() sees it
    	// empty. Passing the list already held leaves this node with no children.
    	if (this.children != null) {
    		this.children.clear();
		}
        this.children = child;
    }
    
    /**
     * 添加子类别
     *
     */
    public void addChild(LeftMenuCate child) {
        if (this.children == null) {
            this.children = new ArrayList<LeftMenuCate>();
        }
        this.children.add(child);
    }

    /**
     * 获取父栏目下下面某个子栏目
     *
     */
    public LeftMenuCate getChild(int index) {
        // Null children or an index at or past the end gives null; a negative index reaches
        // List.get, which throws.
        if (this.children != null && index < this.children.size()) {
            return children.get(index);
        } else {
            return null;
        }
    }
    
    /**
     * 获取父栏目下的全部子栏目
     *
     */
    public List<LeftMenuCate> getChild() {
        // Returns the live list or null, not a copy.
        return children;
    }

    /**
     * 获取子栏目的个数
     *
     */
    public int size() {
        return this.children == null ? 0 : this.children.size();
    }

}
