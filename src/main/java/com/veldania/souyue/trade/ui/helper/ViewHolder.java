/*
 * Groups an id string and several view references in public mutable fields with no methods or
 * logic, so callers assign and read them directly.
 */
package com.veldania.souyue.trade.ui.helper;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {
	public String id;
	public LinearLayout ll_parent;
	public TextView tv_title;
	public View iv_pic_parent;
	public ImageView iv_pic;
	public TextView tv_desc;
	public TextView tv_time;
	public Button btn_del;
}
