/*
 * One picture of an album, set through the six-argument constructor; afterwards only index can
 * change, through setIndex.
 */
package com.veldania.souyue.trade.model;

/**
 * 相册中的一张图片
 */
public class Image {

    private int id;
    private String url;
    private String title;
    private String desc;
    /**
     * 原图宽、高
     */
    private int x;
    private int y;
    /**
     * 在相册中的序号，从 1 开始
     */
    private int index;

    public Image() {
    }

    /**
     * index is not among the arguments, so it stays 0 until setIndex is called.
     */
    public Image(int id, String url, String title, String desc, int x, int y) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
