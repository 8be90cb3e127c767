/*
 * Closes the screen on a fling to the right, with the right_in and right_out animations, once
 * setCanRightSwipe(true) has been called. Every touch passes first through a GestureDetector in
 * dispatchTouchEvent. A fling the detector consumes never reaches the views; all other events go
 * on as usual.
 */
package com.veldania.souyue.bases;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.veldania.souyue.R;
import com.veldania.souyue.utils.SYSharedPreferences;

/**
 * A page that a right swipe (a fling to the right, more sideways than up or down) closes, once
 * setCanRightSwipe(true) is called.
 */
public class RightSwipeActivity extends BaseActivity {

	protected SYSharedPreferences sysp = SYSharedPreferences.getInstance();

	private boolean canRightSwipe;

	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 80 dp in pixels: on a screen of density 2 this is 160 px, so a fling must move more than
		// 160 px to the right.
		final int minDistance = (int) (80 * getResources().getDisplayMetrics().density);
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// e1 can be null when the detector missed the gesture's down event.
				if (!canRightSwipe || e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// dx must be more than twice |dy|: a fling of 200 px to the right may drift at
				// most 99 px up or down.
				if (dx > minDistance && Math.abs(dx) > 2 * Math.abs(dy)) {
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					return true;
				}
				return false;
			}
		});
	}

	public void setCanRightSwipe(boolean canRightSwipe) {
		this.canRightSwipe = canRightSwipe;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// detector is null until onCreate sets it.
		if (detector != null && detector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public View findView(int id) {
		return findViewById(id);
	}
}
