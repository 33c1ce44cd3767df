/*
 * Builds the browser dialog from the arguments that newInstance stores. onCreateDialog makes the
 * option, web view and nav bar, then loads the url. onDismiss sends the close event, tells
 * EjoyWebView and destroys the web view, and does this only once. A full-screen custom view from
 * the page replaces the content until it is hidden again.
 */
package com.torbenix.ejoysdk.browser;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbenix.ejoysdk.EjoyWebView;

/**
 * Full-screen dialog holding a BrowserWebView under a nav bar (page title and close button).
 * Closing it sends the browser's close event to Lua.
 */
public class BrowserDialogFragment extends DialogFragment {
	private BrowserWebView webView;
	private BrowserOption option;
	private NavBar navBar;
	private FrameLayout root;
	private LinearLayout content;
	private View customView;
	private Activity attachActivity;
	/**
	 * Set by the first onDismiss, so the close event, the EjoyWebView notice and the destroy run
	 * once per fragment.
	 */
	private boolean closed = false;

	/** Nav bar over the page: its title and a close button. */
	public static class NavBar extends LinearLayout implements BrowserWebView.PageChangeListener {
		private final TextView title;
		/**
		 * Package-visible so the fragment can attach its click listener.
		 */
		final Button closeBtn;

		public NavBar(Context ctx) {
			super(ctx);
			title = new TextView(ctx);
			closeBtn = new Button(ctx);
			closeBtn.setText("\u00d7");
			// Zero width with weight 1 lets the title take all the room left of the button.
			addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			addView(closeBtn);
		}

		public void showCloseBtn(boolean show) {
			closeBtn.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onTitleChanged(String t) {
			title.setText(t);
		}

		/**
		 * Page start, finish and error are ignored; only the title is shown.
		 */
		@Override
		public void onStarted(String url) {
		}

		@Override
		public void onFinished(String url) {
		}

		@Override
		public void onError(String url) {
		}
	}

	/**
	 * The values go into the argument bundle, which the fragment keeps if it is recreated, rather
	 * than into fields.
	 */
	public static BrowserDialogFragment newInstance(String url, String injection, String option, boolean transparent, String closeEventData) {
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("injection", injection);
		args.putString("option", option);
		args.putBoolean("transparent", transparent);
		args.putString("closeEventData", closeEventData);
		BrowserDialogFragment f = new BrowserDialogFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only an Activity context is kept; otherwise getAttachActivity stays null.
		if (context instanceof Activity) {
			attachActivity = (Activity) context;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// transparent picks a translucent full-screen theme, so what lies behind can show through;
		// otherwise the theme is opaque black.
		boolean transparent = args.getBoolean("transparent");
		Activity activity = getActivity();
		Dialog dialog = new Dialog(activity, transparent ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
				: android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// Taken before the web view is built; BrowserStat's init_cost counts from here to the
		// start of a load.
		long initTime = System.currentTimeMillis();
		// Option and injection fall back to "{}" when absent, and both parsers treat unparsable
		// text as empty.
		option = new BrowserOption(args.getString("option", "{}"));
		webView = new BrowserWebView(this, transparent, args.getString("closeEventData", ""));
		webView.wvInitTime = initTime;
		webView.setInjection(new BrowserInjection(args.getString("injection", "{}")));
		webView.setOption(option);
		// If the web view's render process is gone, the dialog is dismissed, which runs the usual
		// close path in onDismiss.
		webView.setRenderProcessGoneListener((view, detail) -> {
			dismissAllowingStateLoss();
			return true;
		});
		navBar = new NavBar(activity);
		// The close button starts from the option's hideCloseBtn; EjoyWebView's show_close_btn can
		// change it later.
		navBar.showCloseBtn(!option.hideCloseBtn);
		navBar.closeBtn.setOnClickListener(v -> dismissAllowingStateLoss());
		webView.addOnPageChangeStatusListener(navBar);

		content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(navBar);
		// Zero height with weight 1 makes the web view fill the space under the nav bar.
		content.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root = new FrameLayout(activity);
		root.addView(content);
		dialog.setContentView(root);
		webView.loadUrl(args.getString("url", ""));
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (closed) {
			return;
		}
		closed = true;
		// The close event is sent before the view is destroyed.
		webView.sendCloseBrowserEvent();
		EjoyWebView.onBrowserClosed(this);
		webView.destroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the file chooser's result is handled, and only while a web view exists.
		if (requestCode == BrowserWebView.FILE_CHOOSER_RESULT_CODE && webView != null) {
			webView.onFileChooserActivityClose(resultCode, data);
		}
	}

	public BrowserWebView getWebView() {
		return webView;
	}

	public BrowserOption getOption() {
		return option;
	}

	public NavBar getNavBar() {
		return navBar;
	}

	public Activity getAttachActivity() {
		return attachActivity;
	}

	/**
	 * A full-screen element from the page hides the nav bar and page, and fills the root on top of
	 * them.
	 */
	public void onWebViewShowCustomView(View view) {
		customView = view;
		content.setVisibility(View.GONE);
		root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Removes the custom view, if there is one, and shows the page again; this also works when
	 * none is shown.
	 */
	public void onWebViewHideCustomView() {
		if (customView != null) {
			root.removeView(customView);
			customView = null;
		}
		content.setVisibility(View.VISIBLE);
	}
}
