/*
 * A base for pages that load content described by a NavigationBar and report progress through a
 * ProgressBarHelper. nav comes from the two-argument constructor or from a subclass.
 * onSaveInstanceState stores nav so that a fragment recreated with the empty constructor can get
 * it back from the saved bundle. Subclasses supply loadData, inits and onHttpError.
 */
package com.veldania.souyue.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.module.NavigationBar;

/**
 * A page that shows what its NavigationBar points at. nav is kept across recreation under "nav";
 * subclasses read it back in onCreateView.
 */
public abstract class SRPFragment extends Fragment {

	protected NavigationBar nav;
	protected ProgressBarHelper pbHelper;

	/**
	 * Needed for recreation; nav is then null until it is read back from the saved state.
	 */
	public SRPFragment() {
	}

	public SRPFragment(Context context, NavigationBar nav) {
		this.nav = nav;
	}

	public abstract void loadData();

	protected abstract void inits(View view);

	/** A request of this page failed. */
	public abstract void onHttpError(String methodName, AjaxStatus as);

	/** loadingView holds the progress pb_data_loading and the text tv_data_loading. */
	protected void createPBHelper(View loadingView, NavigationBar nav) {
		pbHelper = new ProgressBarHelper(loadingView);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// NavigationBar is Serializable, so it goes into the bundle as it is; a null nav is stored
		// as null.
		outState.putSerializable("nav", nav);
	}

	/**
	 * The page's loading view: shown until goneLoading(), or turned into a network-error note. Both
	 * post to the view, as a page's script calls in on a thread of its own.
	 */
	public static class ProgressBarHelper {

		private final View root;

		public ProgressBarHelper(View root) {
			this.root = root;
		}

		public void showNetError() {
			root.post(new Runnable() {
				@Override
				public void run() {
					// The spinner is hidden and the text replaced, so the note stays in place of
					// the loading message.
					root.findViewById(R.id.pb_data_loading).setVisibility(View.GONE);
					((TextView) root.findViewById(R.id.tv_data_loading)).setText(R.string.screens_net_error);
					// Made visible again even if goneLoading hid it earlier, so the error note
					// always shows.
					root.setVisibility(View.VISIBLE);
				}
			});
		}

		public void goneLoading() {
			root.post(new Runnable() {
				@Override
				public void run() {
					// Hides the whole view, spinner and text together.
					root.setVisibility(View.GONE);
				}
			});
		}
	}
}
