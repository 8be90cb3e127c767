/*
 * The calls a page script can make into the app: six redirects, each carrying the company id and
 * one item id, and a signal with no arguments.
 */
package com.veldania.souyue.trade.net;

/**
 * What the trade home page calls through its script bridge (named syh): each redirect opens the
 * screen of one item, igid being the company; loadingFinished says the page is in.
 */
public interface HomeJSInterface {

	void redirectAd(String igid, String ad_id);

	void redirectProduct(String igid, String pro_id);

	void redirectProductCate(String igid, String cate_id);

	void redirectNews(String igid, String news_id);

	void redirectNewsSec(String igid, String sec_id);

	void redirectAlbum(String igid, String album_id);

	void loadingFinished();
}
