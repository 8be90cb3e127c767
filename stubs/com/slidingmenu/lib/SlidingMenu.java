/*
 * Unlike the library's SlidingMenu, which takes its menu and content through setMenu and
 * setContent and has a setMode for the side, this stub picks them up only from the first two
 * children inflated into it, and its menu only ever opens from the left.
 */
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the third-party sliding menu widget, written small from what the app calls. It holds
 * two children: the menu (first) under the content (second). showMenu() slides the content aside to
 * uncover the menu, showContent() slides it back. The touch mode above the content
 * decides whether a swipe to the right on the content opens the menu too: TOUCHMODE_FULLSCREEN yes,
 * TOUCHMODE_NONE no (so the pages of a pager can be swiped). With the menu open, a tap on the uncovered
 * strip of the content or a swipe to the left closes it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** The share of the width the content slides aside. */
	private static final float MENU_SHARE = 0.8f;

	private final int touchSlop;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private boolean menuShowing;
	private boolean slidThisGesture;
	private float downX;
	private float downY;
	private View menu;
	private View content;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		menu = getChildAt(0);
		content = getChildAt(1);
		menu.setVisibility(INVISIBLE);
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		slide(true);
	}

	public void showContent() {
		slide(false);
	}

	private void slide(boolean open) {
		menuShowing = open;
		if (open) {
			menu.setVisibility(VISIBLE);
		}
		content.animate().translationX(open ? getWidth() * MENU_SHARE : 0).setDuration(250)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (!menuShowing) {
							menu.setVisibility(INVISIBLE);
						}
					}
				});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && menuShowing && !slidThisGesture) {
			showContent();
		}
		return true;
	}

	/** Follows a gesture; true once it belongs to the widget. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			slidThisGesture = false;
			// With the menu open, a touch on the content's uncovered strip is the widget's own.
			return menuShowing && downX >= content.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!slidThisGesture && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				if (!menuShowing && dx > 0 && touchModeAbove == TOUCHMODE_FULLSCREEN) {
					showMenu();
					slidThisGesture = true;
				} else if (menuShowing && dx < 0) {
					showContent();
					slidThisGesture = true;
				}
			}
			return slidThisGesture;
		default:
			return slidThisGesture;
		}
	}
}
