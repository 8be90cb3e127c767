/*
 * A plain bean for an album: id, ttl and an optional location, each read and written through
 * getters and setters.
 */
package com.veldania.souyue.trade.model;

/**
 * 相册
 */
public class Album {

    /**
     * id and ttl stay 0 until they are set.
     */
    private int id;
    /**
     * 图片总数
     */
    private int ttl;
    /**
     * Location and address start as "" (no location), as in LeftMenuCate.
     */
    private String address = "";
    /**
     * lng and lat start as empty strings, so they are null only if a setter stores null.
     */
    private String lng = "";
    private String lat = "";

    public Album() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
