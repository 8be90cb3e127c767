/*
 * Gives each screen a title bar, and a loading view when it has one, as soon as it sets its
 * content. The setContentView override builds navi, shows its left button and sends its clicks
 * here. If the layout holds load_root, it also builds loadingHelp. Both ways out, the left button
 * and back, play the right_out animation.
 */
package com.veldania.souyue.trade.activity;

import android.app.Activity;
import android.view.View;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.trade.ui.helper.NaviBarHelper;

/**
 * Base of the trade screens whose layout holds the title bar (trade_navi_bar) and, when they load
 * something, the loading view (trade_loading). Once the content is set, navi has a back button that
 * closes the screen and loadingHelp drives load_root, a retry coming back through onLoadFromError.
 */
public abstract class AbstractBaseActivity extends Activity implements
		LoadingHelp.LoadingClickListener, NaviBarHelper.OnTopNaviBarClickListener {

	protected NaviBarHelper navi;
	protected LoadingHelp loadingHelp;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// navi exists only after setContentView, so subclasses must set their content before they
		// touch it.
		navi = new NaviBarHelper(this, "");
		navi.showLeft();
		navi.setListener(this);
		View loadRoot = findViewById(R.id.load_root);
		// loadingHelp stays null for layouts without load_root.
		if (loadRoot != null) {
			loadingHelp = new LoadingHelp(loadRoot, this);
		}
	}

	@Override
	public void onLeftClick(View v) {
		finish();
		overridePendingTransition(0, R.anim.right_out);
	}

	/**
	 * Right clicks are ignored unless a subclass overrides this.
	 */
	@Override
	public void onRightClick(View v) {
	}

	/** Screens that load something retry here. */
	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.right_out);
	}
}
