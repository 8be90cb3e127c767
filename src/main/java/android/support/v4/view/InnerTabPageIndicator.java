/*
 * Shows the adapter's items as a row of tab views that scrolls sideways, and keeps the row in step
 * with the adapter. setViewAdapter registers a DataSetObserver, so every change notice rebuilds
 * the whole row through buildTabs. A tap on a tab writes the new selection into the adapter and
 * notifies it, which rebuilds the row again. If setViewPager was called, the tap then moves the
 * pager. After each rebuild, a posted runnable scrolls the row so the selected tab sits in the
 * middle.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.veldania.souyue.trade.adapter.SlideMenuBarAdapter;

/**
 * A scrolling row of tabs, one per row of the menu adapter; the adapter's selectedPosition is
 * marked selected. It follows the adapter's changes, and a tapped tab becomes the selection and
 * moves the pager.
 */
public class InnerTabPageIndicator extends HorizontalScrollView {

	/**
	 * The only child of this scroll view; buildTabs empties it and fills it again.
	 */
	private final LinearLayout tabs;
	private SlideMenuBarAdapter adapter;
	private ViewPager pager;
	private boolean smoothScroll;

	/**
	 * Both callbacks rebuild every tab, so any notifyDataSetChanged on the adapter, including the
	 * one a tap fires, redraws the row and its selected state.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			buildTabs();
		}

		@Override
		public void onInvalidated() {
			buildTabs();
		}
	};

	public InnerTabPageIndicator(Context context) {
		this(context, null);
	}

	public InnerTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		addView(tabs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The pager a tab tap moves. */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
	}

	public void setViewAdapter(SlideMenuBarAdapter adapter) {
		setViewAdapter(adapter, false);
	}

	/** smoothScroll: whether the row glides (true) or jumps (false) to bring the selected tab into view. */
	public void setViewAdapter(SlideMenuBarAdapter adapter, boolean smoothScroll) {
		// Unregistering from the old adapter keeps it from rebuilding this row after it has been
		// replaced.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		this.smoothScroll = smoothScroll;
		adapter.registerDataSetObserver(observer);
		buildTabs();
	}

	private void buildTabs() {
		// Tabs are never reused: getView always gets a null convertView, so each rebuild makes
		// fresh views.
		tabs.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = adapter.getView(i, null, tabs);
			tab.setSelected(i == adapter.selectedPosition);
			// Copied into a final local so each click listener keeps its own index.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.setSelected(position);
					// The notice reaches the observer, which rebuilds the row with the new
					// selected state and centres it again.
					adapter.notifyDataSetChanged();
					if (pager != null) {
						pager.setCurrentItem(position);
					}
				}
			});
			tabs.addView(tab);
		}
		// Posted because the new tabs have not been laid out yet; once layout has run, getLeft and
		// getWidth hold real values.
		post(new Runnable() {
			@Override
			public void run() {
				// getChildAt returns null for an index outside the row, and then no scroll
				// happens.
				View selected = tabs.getChildAt(adapter.selectedPosition);
				if (selected != null) {
					// Centres the tab: a tab at left 300 with width 100 in a view 400 wide gives x
					// = 300 - (400 - 100) / 2 = 150; HorizontalScrollView clamps values that fall
					// outside its scroll range.
					int x = selected.getLeft() - (getWidth() - selected.getWidth()) / 2;
					if (smoothScroll) {
						smoothScrollTo(x, 0);
					} else {
						scrollTo(x, 0);
					}
				}
			}
		});
	}
}
