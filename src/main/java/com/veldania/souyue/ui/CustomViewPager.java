/*
 * Lets swiping be switched off while paging from code still works.
 */
package com.veldania.souyue.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be turned off (pages then change only in code). */
public class CustomViewPager extends ViewPager {

	private boolean touchAble = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchAble(boolean touchAble) {
		this.touchAble = touchAble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When touch is off, the pager never intercepts, so the children and the parent handle the
		// gesture.
		return touchAble && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false when touch is off leaves the event unconsumed, so it goes up to the
		// parent.
		return touchAble && super.onTouchEvent(ev);
	}
}
