/*
 * A LinearLayout with no behaviour of its own beyond the two constructors used to create it from
 * code and from layouts.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The home screen's footer tab bar: a plain LinearLayout holding the tabs. */
public class TradeLViewpagerTab extends LinearLayout {

	public TradeLViewpagerTab(Context context) {
		super(context);
	}

	public TradeLViewpagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
