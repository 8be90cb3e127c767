package com.veldania.souyue.trade.ui.helper;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain field holder with no logic; every field stays null until assigned.
 */
public class ViewHolder {
	public String id;
	public LinearLayout ll_parent;
	public TextView textView1;
	public View iv_pic_parent;
	public ImageView iv_pic;
	public TextView textView2;
	public TextView textView3;
	public Button btn_del;
}
