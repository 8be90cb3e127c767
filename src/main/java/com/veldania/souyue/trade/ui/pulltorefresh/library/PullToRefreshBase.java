/*
 * Wraps a list view with a header above and a footer below, both hidden with zero height. track
 * decides once per gesture whether it is a pull down (list at top) or, only in Mode.BOTH, a pull
 * up (list at bottom). It grows the matching tip with the finger, then release either starts a
 * refresh through the listener or hides the tip. While refreshing, no new pull starts, and
 * onRefreshComplete must be called to end it. createRefreshableView runs inside this constructor,
 * before any subclass field is set, so implementations may use only their arguments.
 */
package com.veldania.souyue.trade.ui.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.veldania.souyue.R;

/**
 * A list with pull to refresh: a pull down while the list is at its top, or (in Mode.BOTH) a pull
 * up while it is at its bottom, released past the threshold, calls the listener; the header or
 * footer then says it is refreshing until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public enum Mode {
		/** Pull down and pull up. */
		BOTH,
		/** Pull down only. */
		PULL_DOWN_TO_REFRESH
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The finger moves twice as far as the header grows. */
	private static final float FRICTION = 2f;

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int touchSlop;
	private final int threshold;
	private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener2<T> listener;
	private float downY;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pulling;
	/**
	 * Set when a release calls the listener, and cleared only by onRefreshComplete.
	 */
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The threshold is 60dp in pixels. At density 2 it is 120 px, and with FRICTION the finger
		// must travel 240 px.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = newTip(context);
		footer = newTip(context);
		refreshableView = createRefreshableView(context, attrs);
		// the inner list is findable (and keeps its scroll state) as android.R.id.list
		refreshableView.setId(android.R.id.list);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// With zero height and weight 1, the list fills whatever the header and footer leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private static TextView newTip(Context context) {
		TextView tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		tip.setVisibility(View.GONE);
		return tip;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		refreshableView.setOnItemClickListener(l);
	}

	/** Ends the refresh: header and footer are hidden again. */
	public void onRefreshComplete() {
		refreshing = false;
		pulling = 0;
		hideTip(header);
		hideTip(footer);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return track(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		track(event);
		return true;
	}

	/** Follows the gesture; true once it has become a pull (the events are then ours). */
	private boolean track(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// The direction is fixed at the first qualifying move and kept for the rest of the
			// gesture.
			if (pulling == 0 && !refreshing) {
				if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
					pulling = 1;
				} else if (dy < -touchSlop && mode == Mode.BOTH
						&& !refreshableView.canScrollVertically(1)) {
					pulling = -1;
				}
			}
			if (pulling != 0) {
				// Multiplying by pulling makes an upward pull positive. For example, dy -300 with
				// pulling -1 gives 150, which at a 120 threshold shows widgets_release_up.
				int distance = (int) (Math.max(0, dy * pulling) / FRICTION);
				boolean down = pulling > 0;
				showTip(down ? header : footer, distance,
						distance < threshold ? (down ? R.string.widgets_pull_down : R.string.widgets_pull_up)
								: (down ? R.string.widgets_release : R.string.widgets_release_up));
			}
			return pulling != 0;
		case MotionEvent.ACTION_UP:
			if (pulling != 0) {
				// The distance is worked out the same way as in MOVE, so the release decision
				// matches the last tip shown.
				release(pulling > 0, Math.abs(event.getY() - downY) / FRICTION >= threshold);
			}
			pulling = 0;
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (pulling != 0) {
				// onRefreshComplete also resets pulling and hides the tip; no refresh can be
				// running here, because a pull only starts when none is.
				onRefreshComplete();
			}
			return false;
		default:
			return pulling != 0;
		}
	}

	private void release(boolean down, boolean pastThreshold) {
		// Without a listener nobody could end the refresh, so the tip is simply hidden.
		if (!pastThreshold || listener == null) {
			onRefreshComplete();
			return;
		}
		refreshing = true;
		// While refreshing, the tip is held at exactly the threshold height.
		showTip(down ? header : footer, threshold,
				down ? R.string.widgets_refreshing : R.string.widgets_loading_more);
		if (down) {
			listener.onPullDownToRefresh(this);
		} else {
			listener.onPullUpToRefresh(this);
		}
	}

	private static void showTip(TextView tip, int height, int text) {
		tip.setText(text);
		tip.getLayoutParams().height = height;
		tip.setVisibility(View.VISIBLE);
		tip.requestLayout();
	}

	private static void hideTip(TextView tip) {
		tip.setVisibility(View.GONE);
	}
}
