/*
 * Switches one overlay view between a loading, error, tip or hidden state. The error flag decides
 * whether a tap on the overlay triggers a retry.
 */
package com.veldania.souyue.trade.ui.helper;

import android.view.View;
import android.widget.TextView;

import com.veldania.souyue.R;

/**
 * Drives the loading overlay (layout trade_loading, root load_root): loading, error with a tap to
 * retry, a plain tip, or hidden.
 */
public class LoadingHelp implements View.OnClickListener {

	public interface LoadingClickListener {
		void onLoadFromError(LoadingHelp loadingHelp);
	}

	private final View root;
	private final View progress;
	private final TextView tip;
	private final LoadingClickListener listener;
	private boolean error;

	public LoadingHelp(View loadRoot, LoadingClickListener listener) {
		this.root = loadRoot;
		this.listener = listener;
		progress = loadRoot.findViewById(R.id.load_progress);
		tip = (TextView) loadRoot.findViewById(R.id.load_tip);
		// The listener makes the root clickable, so the overlay takes the taps meant for views
		// beneath it whenever it shows.
		loadRoot.setOnClickListener(this);
	}

	public void onLoading() {
		show(true, R.string.widgets_loading, false);
	}

	/** Shows the error text; a tap on it switches back to loading and asks the listener to retry. */
	public void onError() {
		show(false, R.string.widgets_load_error, true);
	}

	/** A tip with neither progress nor retry (e.g. no data). */
	public void showOtherTipNoProgress(int stringRes) {
		show(false, stringRes, false);
	}

	public void dismiss() {
		// Reset so a tap on a hidden overlay can never trigger a retry.
		error = false;
		root.setVisibility(View.GONE);
	}

	private void show(boolean loading, int text, boolean isError) {
		// Every state sets the error flag, so only the error state answers taps.
		error = isError;
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		tip.setText(text);
		root.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (error && listener != null) {
			// Switching to loading first clears the error flag, so a second tap during the retry
			// does nothing.
			onLoading();
			listener.onLoadFromError(this);
		}
	}
}
