/*
 * A TextView with one extra setter, setChars, which hands the string to setText; it keeps both
 * constructors so it can be built in code or from XML.
 */
package com.veldania.souyue.trade.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose text is set with setChars. */
public class CharTextView extends TextView {

	public CharTextView(Context context) {
		super(context);
	}

	public CharTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChars(String chars) {
		setText(chars);
	}
}
