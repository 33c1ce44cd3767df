package com.torbenix.ejoysdk.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.browser.channel.WebViewChannel;
import com.torbenix.ejoysdk.ejoylog.EjoyLog;
import com.torbenix.ejoysdk.grant.GrantCallback;
import com.torbenix.ejoysdk.grant.GrantManager;
import com.torbenix.ejoysdk.utils.AlipayAuthResult;
import com.torbenix.ejoysdk.utils.AlipayAuthTask;
import com.torbenix.ejoysdk.utils.DeviceInfoUtil;
import com.torbenix.ejoysdk.utils.JFUtil;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.ejoysdk.utils.MimeTypeMapUtils;
import com.torbenix.ejoysdk.utils.tasks.TaskPool;
import com.torbenix.unisdk.SDKProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BrowserWebView extends WebView implements WebViewChannel.JSCallback {

	private static final String TAG = "BrowserWebView";

	/**
	 * Event codes passed as the first argument of LuaCall.sendWebViewEvent: 1 for close, 2 for the
	 * URL notice sent at every page start, 3 for lifecycle events and 4 for hide.
	 */
	private static int CLOSE_EVENT = 1;
	private static int URL_REDIRECT = 2;
	private static int LIFE_CYCLE_EVENT = 3;

	private static int HIDE_EVENT = 4;

	/**
	 * Code used by jsNotifyLua for page-to-Lua argument events.
	 */
	private static int JSARGS_EVENT = 0;
	private static final String ON_CALLBACK_METHOD = "nativeCallback";
	private static final String JS_PREFIX = "javascript:";
	/**
	 * Format string that takes the method name twice; buildOnCallbackScript appends the id, the
	 * arguments and the closing parenthesis, so the call runs only when the page defines both the
	 * bridge object and the method.
	 */
	private static final String CALL_JS_IF_METHOD_EXIST =  "if(ejoysdk && ejoysdk.%s) ejoysdk.%s(";

	/**
	 * lifeCycleNotifyEvent sends ordinal() as "type", so Lua sees start=0, finish=1, error=2,
	 * close=3; reordering the constants changes the numbers Lua receives.
	 */
	private enum EjoyWebViewLifeCycleEvent {
		ON_PAGE_START, // 0 开始加载
		ON_PAGE_FINISH, // 1 结束加载
		ON_PAGE_ERROR, // 2 加载异常
		ON_PAGE_CLOSE,// 3 页面关闭引起的回调
		;
	}

	public interface WebViewJSNativeActionListener {
		void onWebViewJSNativeAction(final WebView view, JSONObject args);
	}

	public interface RenderProcessGoneListener {
		boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail);
	}

	/**
	 * Request code used by openFileChooserActivity; the host must route results with this code to
	 * onFileChooserActivityClose so the page's pending chooser callback is answered.
	 */
	public static final int FILE_CHOOSER_RESULT_CODE = 10001;

	/**
	 * Both start from an empty "{}" configuration in the constructor and are replaced through
	 * setInjection and setOption; injection maps a URL to the item that controls bridge access,
	 * transparency and startup data.
	 */
	private BrowserInjection injection = null;
	private BrowserOption option = null;

	/**
	 * Only a gate: a page turns transparent only when this is true and its injection item also has
	 * "transparent" set to true.
	 */
	protected boolean transparentable = false;

	/**
	 * Filled by addOnPageChangeStatusListener without duplicates and notified in insertion order
	 * by the client callbacks.
	 */
	private List<onPageStatusChangeListener> onPageStatusChangeListeners;

	//webviewclient网页加载状态回调
	public interface onPageStatusChangeListener {
		void onStarted(String url);
		void onFinished(String url);
		void onError(String url);
	}

	//ChromeClient网页加载状态改变状态回调
	public interface PageChangeListener extends onPageStatusChangeListener {

		void onTitleChanged(String title);
	}


	/**
	 * Builds the {"retval":...,"error":...} text a page receives from a prompt or a
	 * nativeCallback; for example createJsPromptText("", "not allow in current domain") yields
	 * {"retval":"","error":"not allow in current domain"}.
	 */
	public static String createJsPromptText(String retval, String error) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("retval", retval);
			obj.put("error", error);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	/**
	 * Same shape, but retval stays a nested JSON object. A null value makes org.json leave that
	 * key out, so a failed dispatch yields only {"error":"..."}.
	 */
	public static String createJsPromptText(JSONObject retval, String error) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("retval", retval);
			obj.put("error", error);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Reset in onPageStarted, set by main-frame errors, and read in onPageFinished for the
	 * fallback URL and the has_error lifecycle field.
	 */
	private boolean hasError = false;
	/**
	 * Mirrors the last color passed to the overridden setBackgroundColor so getBackgroundColor can
	 * report it.
	 */
	private int backgroundColor = Color.WHITE;
	private Context mCtx;
	private MutableContextWrapper mMutableContextWrapper;

	private String closeEventData = "";

	/**
	 * Each chooser entry point sets one of these two callbacks and clears the other, so a result
	 * is delivered in the form the current request expects.
	 */
	private ValueCallback<Uri> legacyFilePathValueCallback;

	private ValueCallback<Uri[]> mordernFilePathCallback;

	private BrowserDialogFragment dialogFragment;

	/**
	 * Passed to stat.onUrlLoaded on every page finish.
	 */
	public long wvInitTime = 0;

	private BrowserStat stat;

	private WebViewJSNativeActionListener webViewJSNativeActionListener;

	private RenderProcessGoneListener renderProcessGoneListener;

	public BrowserWebView(Context context) {
		this(context, null);
	}

	/**
	 * Settings are applied before the clients are installed; third-party cookies are enabled per
	 * view on Lollipop and later, and content debugging follows the log debug flag.
	 */
	public BrowserWebView(Context context,
						  AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		injection = new BrowserInjection("{}");
		option = new BrowserOption("{}");

		onPageStatusChangeListeners = new ArrayList<>(3);
		stat = new BrowserStat();

		initSettings();
		initWebViewClient();
		initWebChromeClient();
		initWebviewAttribute();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
		}
		setWebviewDebugEnable(EjoyLog.ejoysdkDebuggable);
	}

	/**
	 * The final transparentable value is the argument; when it is true the view starts with a
	 * transparent background, and each page start later picks its own color.
	 */
	public BrowserWebView(Context ctx,
						  BrowserDialogFragment fragment,
						  boolean transparentable,
						  String closeEventData) {
		this(ctx);
		this.transparentable = true;
		this.dialogFragment = fragment;
		this.closeEventData = closeEventData;

		this.transparentable = transparentable;
		if (transparentable) {
			this.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public BrowserWebView(BrowserDialogFragment fragment,
						  boolean transparentable, String closeEventData) {
		this(fragment.getActivity(), fragment, transparentable, closeEventData);
	}

	/**
	 * Keeps the wrapper so callers can fetch it through getMutableContextWrapper.
	 */
	public BrowserWebView(Context ctx, MutableContextWrapper wrapperCtx, BrowserDialogFragment fragment, boolean transparentable, String closeEventData) {
		this(ctx, fragment, transparentable, closeEventData);
		this.mMutableContextWrapper = wrapperCtx;
	}

	/**
	 * For the Uri[] callback, a non-OK result delivers null; on RESULT_OK a single data Uri
	 * becomes a one-element array, otherwise ClipData items fill the array on Jelly Bean and later
	 * (three picked files give length 3), and with neither the array stays null. The single-Uri
	 * callback gets data.getData(). On RESULT_OK both paths read data, so it must not be null
	 * then.
	 */
	public void onFileChooserActivityClose(int resultCode, Intent data) {
		Uri[] uris = null;
		if (mordernFilePathCallback != null) {
			if (resultCode != Activity.RESULT_OK) {
				mordernFilePathCallback.onReceiveValue(null);
			} else {
				Uri result = data.getData();
				if (result != null) {
					uris = new Uri[]{result};
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					ClipData clipData = data.getClipData();
					if (clipData != null) {
						uris = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							Uri uri = item.getUri();
							uris[i] = uri;
						}
					}
				}
				mordernFilePathCallback.onReceiveValue(uris);
			}
		}

		if (legacyFilePathValueCallback != null) {
			if (resultCode != Activity.RESULT_OK) {
				legacyFilePathValueCallback.onReceiveValue(null);
			} else {
				Uri result = data.getData();
				legacyFilePathValueCallback.onReceiveValue(result);
			}
		}
	}

	/**
	 * Only the "showCloseButton" key is acted on and other keys are ignored. A missing or
	 * non-boolean value counts as false. The fragment's option is updated along with the nav bar,
	 * so hideCloseBtn stays consistent with the visible button.
	 */
	private void jsClientAction(JSONObject args) {
		if (args == null || args.length() <= 0) {
			return;
		}
		Iterator<String> nameIterator = args.keys();
		while (nameIterator.hasNext()) {
			String keyItem = nameIterator.next();
			switch (keyItem) {
			case "showCloseButton" :
				boolean show = args.optBoolean(keyItem, false);
				if (dialogFragment != null) {
					BrowserOption option = dialogFragment.getOption();
					option.hideCloseBtn = !show;
					if (dialogFragment.getNavBar() != null) {
						dialogFragment.getNavBar().showCloseBtn(show);
					}
				}
				break;
			}
		}
	}

	/**
	 * No-op when no listener is set; the whole args object is passed through unchanged.
	 */
	private void jsClientFloaterAction(JSONObject args) {
		if (webViewJSNativeActionListener != null) {
			webViewJSNativeActionListener.onWebViewJSNativeAction(this, args);
		}
	}

	/**
	 * Synchronous names return a JSONObject that becomes retval at once. The two auth names read
	 * their argument first, so a missing key or null args throws and onJsPrompt reports it as
	 * error. They then queue work on the task pool, return {} now, and deliver the real result
	 * later through jsCallback with callbackId. Unknown names throw, which the page also sees as
	 * error.
	 */
	private JSONObject jsMethodDispatch(String name,
										String url, JSONObject args, String callbackId) throws Exception {
		Runnable task = null;
		switch (name) {
		case "closeBrowser" :
			return jsCloseBrowser();
		case "alipayAuthV2" :
			String authInfo = args.getString("authInfo");
			task = new Runnable() {

				@Override
				public void run() {
					// Runs on a pool thread; jsCallback goes through callJS, which posts the
					// script back to the main thread.
					Map<String, String> result = AlipayAuthTask.authV2(getActivity(), authInfo, true);
					AlipayAuthResult aliResult = new AlipayAuthResult(result, true);
					String retText = createJsPromptText(aliResult.toString(), "");
					jsCallback(callbackId, retText);
				}
			};
			break;
		case "alipayAuth" :
			String authOauthInfo = args.getString("oauthInfo");
			task = new Runnable() {

				@Override
				public void run() {
					String retText = createJsPromptText(AlipayAuthTask.auth(getActivity(), authOauthInfo, true), "");
					jsCallback(callbackId, retText);
				}
			};
			break;
	    case "enableDebug" :
		    setWebviewDebugEnable(true);
		    return new JSONObject();
		case "nativeAction":
			jsClientAction(args);
			return new JSONObject();
		case "floaterNativeAction":
			jsClientFloaterAction(args);
			return new JSONObject();
		case "getStartupData":
			return jsGetStartupData(url);
		case "notifyLua":
			// Passes this view as the JSCallback so the channel can answer later through
			// jsCallback with the same callbackId.
			return WebViewChannel.instance().jsNotifyLua(this, url, injection.getItemByUrl(url), args, callbackId);
		case "transparentBackground" :
			return jsTransparentBackground(url);
		default:
			throw new Exception("Not Support native function name");
		}
		// Reached only from the two auth cases, which are the only ones that set task.
		TaskPool.postNetworkTaskHigh(task);
		return new JSONObject();
	}

	/**
	 * With callbackId "7" and args {"retval":""}, the result is the guarded prefix followed by
	 * nativeCallback(7,{"retval":""}).
	 */
	private String buildOnCallbackScript(String callbackId, String args) {

	    return String.format(CALL_JS_IF_METHOD_EXIST, ON_CALLBACK_METHOD, ON_CALLBACK_METHOD)
				+ toJsCallbackId(callbackId) + "," + args
				+ ")";
	}

	/**
	 * Numeric ids pass through as bare JS numbers, other ids become quoted JS strings, and null
	 * becomes null; for example "12" gives 12, "abc" gives "abc" in quotes, and "" fails parseLong
	 * and becomes an empty quoted string.
	 */
	private static String toJsCallbackId(String callbackId) {
		if (callbackId == null) {
			return "null";
		}
		try {
			Long.parseLong(callbackId);
			return callbackId;
		} catch (NumberFormatException e) {
			return JSONObject.quote(callbackId);
		}
	}

	/**
	 * evaluateJavascript needs KitKat, so older versions run the script as a javascript: URL and
	 * the callback is never invoked there. It must run on the main thread; callJS ensures this.
	 */
	private void callJSExecutor(String script, ValueCallback callback) {
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
				try {
					if (!script.startsWith(JS_PREFIX)) {
						script = JS_PREFIX + script;
					}
					LogUtil.i(TAG, "loadUrl:" + script);
					loadUrl(script);
				} catch (Throwable e) {
					e.printStackTrace();
				}

			} else {
				LogUtil.i(TAG, "evaluateJavascript:" + script);
				evaluateJavascript(script, callback);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void jsCallback(String callbackId, String retJson) {
		String script = buildOnCallbackScript(callbackId, retJson);
		callJS(script);
	}

	@Override
	public void loadUrl(String url) {
		if (url.startsWith("file://") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			WebSettings settings = getSettings();
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setAllowContentAccess(true);
			settings.setAllowFileAccess(true);
		}
		super.loadUrl(url);
	}

	/**
	 * Prefers the fragment's activity, then its attach activity, then the construction context
	 * when it is an Activity; it can still return null.
	 */
	private Activity getActivity() {
		Activity ctx = null;
		if (dialogFragment != null) {
			ctx = dialogFragment.getActivity();
			if (ctx == null) {
				if (dialogFragment instanceof BrowserDialogFragment) {
					ctx = dialogFragment.getAttachActivity();
				}
			}
		}
		if (ctx == null) {
			if (mCtx instanceof Activity) {
				ctx = (Activity)mCtx;
			}
		}
		return ctx;
	}

	/**
	 * Removes JavaScript interfaces that some WebView versions register by default, so pages
	 * cannot reach them.
	 */
	private void initWebviewAttribute(){
		this.removeJavascriptInterface("searchBoxJavaBridge_");
		this.removeJavascriptInterface("accessibility");
		this.removeJavascriptInterface("accessibilityTraversal");
		LogUtil.d(TAG, "initWebviewAttribute remove weview searchBoxJavaBridge, accessibility, accessibilityTraversal");
	}

	/**
	 * Uses a hardware layer on KitKat and later and a software layer before that. The user agent
	 * appends an SDK tag, the package name and the app version name; if building it throws, the
	 * error is logged and the default agent stays.
	 */
	@SuppressLint({"SetJavaScriptEnabled"})
	private void initSettings() {
		LogUtil.i(TAG, "initSettings");
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

        try {
        	String sdkVersion = "2.10.31";
			String userAgent = String.format("%s AliApp(HYSDK/%s) %sClient/%s", DeviceInfoUtil.getUserAgentSync(mCtx), sdkVersion, mCtx.getPackageName(), DeviceInfoUtil.getAppVersionName(mCtx));
			settings.setUserAgentString(userAgent);
			LogUtil.i(TAG, "userAgent:" + settings.getUserAgentString());
		} catch (Throwable e) {
			LogUtil.e(TAG, e.getMessage());
		}

	}

	private void initWebViewClient() {
		this.setWebViewClient(new WebViewClient() {
			// URLs with a known MIME type loaded for the current page. Error stats are recorded
			// only for tracked URLs, and remove() lets each failing URL be reported once; the set
			// is cleared when the page finishes.
			public HashSet<String> resources = new HashSet<>();
			@Override
			public void onLoadResource(WebView view, String url) {
				if (!TextUtils.isEmpty(MimeTypeMapUtils.getMimeTypeFromUrl(url))) {
					resources.add(url);
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				BrowserWebView.this.setVisibility(View.VISIBLE);
				for (onPageStatusChangeListener changeListener : onPageStatusChangeListeners) {
					changeListener.onFinished(url);
				}
				// A positive return is treated as the load start time; only then does the fallback
				// run and performance stats get collected.
				long loadStartTime = stat.onUrlLoaded(url, hasError, wvInitTime);
				if ( loadStartTime > 0) {
					if (hasError && !TextUtils.isEmpty(option.fallbackUrl)) {
						if (!url.equalsIgnoreCase(option.fallbackUrl) && url.startsWith("file://")){
							LogUtil.i(TAG, "url fallback: " + option.fallbackUrl);
							loadUrl(option.fallbackUrl);
						}
					}
					if (option.statPerformance) {
						statPerformanceWithJs(view, loadStartTime);
					}
				}
				resources.clear();

				JSONObject lifeArgs = new JSONObject();
				try {
					lifeArgs.put("has_error", hasError);
				} catch (JSONException e) {
				}
				lifeCycleNotifyEvent(url, EjoyWebViewLifeCycleEvent.ON_PAGE_FINISH, lifeArgs);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Clears the previous page's error before the new load; Lua also receives a URL
				// notice at each start, including redirects.
				hasError = false;
				//notify redirectUrl to lua
				jsUrlRedirectNotifyLua(url, new JSONObject());

				int color = isUrlTransparentable(url) ? Color.TRANSPARENT : Color.WHITE;
				setBackgroundColor(color);
				for (onPageStatusChangeListener changeListener : onPageStatusChangeListeners) {
					changeListener.onStarted(url);
				}
				stat.onUrlLoad(url);
				lifeCycleNotifyEvent(url, EjoyWebViewLifeCycleEvent.ON_PAGE_START, null);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				hasError = true;
				setBackgroundColor(Color.WHITE);
				for (onPageStatusChangeListener changeListener : onPageStatusChangeListeners) {
					changeListener.onError(failingUrl);
				}
				// Stats are recorded only when enabled and the failing URL was tracked in
				// resources.
				if (option.statError && resources.remove(failingUrl)) {
					stat.statResource(view.getUrl(), failingUrl, errorCode, description);
				}
			}
			@TargetApi(Build.VERSION_CODES.M)
			@SuppressLint("NewApi")
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				String url = request.getUrl().toString();
				if (option.statError && resources.remove(url)) {
					stat.statResource(view.getUrl(), url, error.getErrorCode(), error.getDescription().toString());
				}

				// On Lollipop and later, subresource errors are only counted in stats; they do not
				// set hasError or reach listeners.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (!request.isForMainFrame()) {
						return;
					}
				}

				hasError = true;
				setBackgroundColor(Color.WHITE);
				for (onPageStatusChangeListener changeListener : onPageStatusChangeListeners) {
					changeListener.onError(url);
				}
			}
			@SuppressLint("NewApi")
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				// Only main-frame HTTP errors mark the page, and |= keeps an error already
				// recorded for this load.
				hasError |= request.isForMainFrame();
				String url = request.getUrl().toString();
				if (option.statError && resources.remove(url)) {
					stat.statResource(view.getUrl(), url, errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
				}
            }

			@Override
			public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
				if (!TextUtils.isEmpty(getUrl())) {
					Map<String, String> attr = new HashMap<>();
					attr.put("url", getUrl());
					JFUtil.uploadEvent("sdk.lua.action", "ejoy_webview_render_crash", attr);
				}
				if (view instanceof BrowserWebView && renderProcessGoneListener != null) {
					return renderProcessGoneListener.onRenderProcessGone(view, detail);
				}
				return super.onRenderProcessGone(view, detail);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				Context context = webView.getContext();

				if (url.startsWith("intent://")) {
					try {
						LogUtil.i(TAG, "处理自定义scheme-->" + url);
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setSelector(null);
						}
						// 启动该页面即可
						if(context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
							context.startActivity(intent);
						}
					} catch (Throwable e) {
						LogUtil.e(TAG, "shouldOverrideUrlLoading error=" + e.getMessage());
					}
						return true;
				}else if (!url.startsWith("http")){
					try {
						LogUtil.i(TAG, "处理自定义scheme-->" + url);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);
					} catch (Throwable e) {
						LogUtil.e(TAG, "shouldOverrideUrlLoading error=" + e.getMessage());
					}
					return true;
				}{ //No: Load the URL as normal
					return super.shouldOverrideUrlLoading(webView, url);
				}
			}

		});
	}

	@SuppressLint("NewApi")
	public void initWebChromeClient() {
		this.setWebChromeClient(new WebChromeClient() {

			private static final String MIME_TYPE_IMAGE = "image/*";

			private CustomViewCallback mCustomViewCallback;

			private void checkPermissionForOpenFileChooser(String[] acceptTypes) {
				String publishArea = SDKProxy.getInstance().getConfig(SDKProxy.SDKMetaConfig.PUBLISH_AREA);
				if (TextUtils.isEmpty(publishArea)) {
					try {
						JSONObject jStartupData = jsGetStartupData(getUrl());

						if (jStartupData == null) {
							jStartupData = new JSONObject();
						}

						JSONObject jCommonParams = jStartupData.optJSONObject("common_params");
						if (jCommonParams == null) {
							jCommonParams = new JSONObject();
						}

						JSONObject jPkgInfo = jCommonParams.optJSONObject("pkg_info");
						if (jPkgInfo == null) {
							jPkgInfo = new JSONObject();
						}

						publishArea = jPkgInfo.optString("publish_area", "");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// Final copy so the permission callback can open the chooser with the same types.
				final String[] types = acceptTypes;
				boolean needCheckPermission = false;
				if ("us".equalsIgnoreCase(publishArea) && types != null) {
					for (int i = 0; i < types.length; i++) {
						if (types[i].toLowerCase().contains(MIME_TYPE_IMAGE)) {
							needCheckPermission = true;
							break;
						}
					}
				}

				if (needCheckPermission) {
					String[] permissions = new String[1];
					permissions[0] = "ejoy.user-permission.READ_ALBUM";
					GrantManager.requestPermissions(getActivity(), permissions, new GrantCallback() {
						@Override
						public void onDeny(String permission) {
							if (mordernFilePathCallback != null) {
								mordernFilePathCallback.onReceiveValue(null);
							}
						}

						@Override
						public void onDenyNeverAsk(String permission) {
							if (mordernFilePathCallback != null) {
								mordernFilePathCallback.onReceiveValue(null);
							}
						}

						@Override
						public void onGranted(String permission) {
							openFileChooserActivity(types);
						}
					});
				} else {
					openFileChooserActivity(acceptTypes);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				legacyFilePathValueCallback = null;
				mordernFilePathCallback = filePathCallback;
				String[] acceptTypes = null;
				if (fileChooserParams != null) {
					acceptTypes = fileChooserParams.getAcceptTypes();
				}

				checkPermissionForOpenFileChooser(acceptTypes);
				return true;
			}

			public void openFileChooser(ValueCallback valueCallback, String acceptType) {
				// get MIME type
				legacyFilePathValueCallback = valueCallback;
				mordernFilePathCallback = null;
				String[] acceptTypes = null;
				if (!TextUtils.isEmpty(acceptType)) {
					acceptTypes = new String[]{acceptType};
				}

				checkPermissionForOpenFileChooser(acceptTypes);
			}


			public boolean openFileChooser_2(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				legacyFilePathValueCallback = valueCallback;
				mordernFilePathCallback = null;
				String[] acceptTypes = null;
				if (!TextUtils.isEmpty(acceptType)) {
					acceptTypes = new String[]{acceptType};
				}

				checkPermissionForOpenFileChooser(acceptTypes);
				return true;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Messages with the stat prefix are the payloads logged by statPerformanceWithJs;
				// the prefix is stripped and the JSON goes to stat.performance, and the message
				// still reaches the default handler.
				String message = consoleMessage.message();
				String statMsgHeader = "ejoy_webview_stat:";
				if (!TextUtils.isEmpty(message) && message.startsWith(statMsgHeader)) {
					String json = message.substring(statMsgHeader.length());
					stat.performance(json);
				}
				return super.onConsoleMessage(consoleMessage);
			}

			// The custom view (such as fullscreen video) is handed to the fragment to show, and
			// the callback is kept so onHideCustomView can tell the WebView it was dismissed.
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				if (view == null) {
					return;
				}
				if (dialogFragment != null) {
					dialogFragment.onWebViewShowCustomView(view);
				}
				// Store the view and it's callback for later, so we can dismiss it
				// if necessary
				this.mCustomViewCallback = callback;
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				if (this.mCustomViewCallback != null) {
	                /* Tell the client that the view has been dismissed */
					this.mCustomViewCallback.onCustomViewHidden();
				}
				if (dialogFragment != null) {
					dialogFragment.onWebViewHideCustomView();
				}
				super.onHideCustomView();
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				final String SCHEME = "jsinterface://";
				if ( message.startsWith(SCHEME)) {
					String data = "";
					do {
						JSONObject item = injection.getItemByUrl(url);
						if (item == null && !url.startsWith("file://")) {
							data = createJsPromptText("", "not allow in current domain");
							break;
						}
						String name = null;
						JSONObject args = null;
						String callbackId = null;
						try {
							JSONObject object = new JSONObject(defaultValue);
							name = object.getString("name");
							args = object.optJSONObject("args");
							callbackId = object.optString("id");
						} catch (JSONException e) {
							data = createJsPromptText("", e.toString());
							break;
						}
						JSONObject retval = null;
						String error = null;
						try {
							retval = jsMethodDispatch(name, url, args, callbackId);
						} catch (Exception e) {
							error = e.toString();
						}

						// On a dispatch exception retval is null and error holds the exception
						// text; on success error is null and is left out of the result.
						data = createJsPromptText(retval, error);
					} while (false);
					result.confirm(data);
					return  true;
				} else {
					return super.onJsPrompt(view, url, message, defaultValue, result);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Only listeners that also implement PageChangeListener receive titles.
				for (onPageStatusChangeListener pageChangeListener : onPageStatusChangeListeners) {
					if (pageChangeListener instanceof PageChangeListener) {
						((PageChangeListener)pageChangeListener).onTitleChanged(title);
					}
				}
			}
		});
	}

	private void openFileChooserActivity(String[] mimeTypes) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes == null || mimeTypes.length <= 0 || (mimeTypes.length == 1 && TextUtils.isEmpty(mimeTypes[0])) ? new String[]{"*/*"} : mimeTypes);
		Activity activity = getActivity();
		if (i.resolveActivity(activity.getPackageManager()) != null) {
			try {
				if (dialogFragment != null) {
					dialogFragment.startActivityForResult(Intent.createChooser(i, ""), FILE_CHOOSER_RESULT_CODE);
				} else {
					if (mCtx instanceof Activity) {
						((Activity)mCtx).startActivityForResult(Intent.createChooser(i, ""), FILE_CHOOSER_RESULT_CODE);
					}
				}
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (mordernFilePathCallback != null) {
			mordernFilePathCallback.onReceiveValue(null);
		}
	}

	private void setWebviewDebugEnable(boolean enable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(enable);
		}
	}

	/**
	 * True only when the view allows transparency and the URL's injection item has "transparent"
	 * set to true.
	 */
	private boolean isUrlTransparentable(String url) {
		if (!transparentable) {
			return false;
		}
		JSONObject item = injection.getItemByUrl(url);
		if (item == null) {
			return false;
		}
		return item.optBoolean("transparent", false);
	}

	// 控制WebView关闭，由js调用
	private JSONObject jsCloseBrowser() throws Exception {
		closeBrowser();
		return new JSONObject();
	}

	/**
	 * Returns {} when the URL has no item, but null when the item lacks startupData;
	 * checkPermissionForOpenFileChooser replaces a null result with {}.
	 */
	private JSONObject jsGetStartupData(String url) throws Exception {
		JSONObject item = injection.getItemByUrl(url);
		if (item == null) {
			return new JSONObject();
		}
		JSONObject startupData = item.optJSONObject("startupData");
		return startupData;
	}

	/**
	 * Packs url, the injection item, args and cbid into one event for Lua.
	 */
	private JSONObject jsNotifyLua(String url, JSONObject args, String callbackId) throws Exception {
		JSONObject result = new JSONObject();
		try {
			result.put("url", url);
			result.put("item", injection.getItemByUrl(url));
			result.put("args", args);
			result.put("cbid", callbackId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LuaCall.sendWebViewEvent(JSARGS_EVENT, result, null);
		return new JSONObject();
	}

	private JSONObject jsTransparentBackground(String url) throws Exception {
		boolean transparentable = isUrlTransparentable(url);
		setBackgroundColor(transparentable ?  Color.TRANSPARENT : Color.WHITE);
		JSONObject ret = new JSONObject();
		ret.put("transparentable", transparentable);
		return ret;
	}

	/**
	 * Sent from onPageStarted, so Lua sees every URL the view starts loading; failures are only
	 * printed.
	 */
	private void jsUrlRedirectNotifyLua(String url, JSONObject args) {
		JSONObject result = new JSONObject();
		try {
			result.put("url", url);
			result.put("item", injection.getItemByUrl(url));
			result.put("args", args);
			LuaCall.sendWebViewEvent(URL_REDIRECT, result, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A finish with an error sends {"url":u,"type":1,"data":{"has_error":true}}; data is left out
	 * when eventArgs is null.
	 */
	private void lifeCycleNotifyEvent(String url, EjoyWebViewLifeCycleEvent eventType,
			JSONObject eventArgs) {
		JSONObject msg = new JSONObject();
		try {
			msg.put("url", url);
			msg.put("type", eventType.ordinal());
			if (eventArgs != null) {
				msg.put("data", eventArgs);
			}
			LuaCall.sendWebViewEvent(LIFE_CYCLE_EVENT, msg, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects navigation timing in the page, with start_time set from loadTimeStamp and wt =
	 * loadEventEnd - navigationStart, then logs it with the stat prefix so onConsoleMessage
	 * forwards it to stat.performance.
	 */
	private void statPerformanceWithJs(WebView wbv, long loadTimeStamp) {
		String statJs = String.format("var ep = new Object;"
				+ "ep.start_time = %s;"
				+ "ep.nav_type = performance.navigation.type;"
				+ "var timing = performance.timing;"
				+ "ep.ts = timing.navigationStart;"
				+ "ep.ts0 = timing.responseEnd;"
				+ "ep.ts1 = timing.domInteractive;"
				+ "ep.ts2 = timing.domComplete;"
				+ "ep.wt = timing.loadEventEnd - timing.navigationStart; ep.ct = timing.connectEnd  - timing.connectStart;"
				+ "ep.url= location.href;"
				+ "console.log('ejoy_webview_stat:'+JSON.stringify(ep));", loadTimeStamp);
		callJS(statJs);
	}


	/**
	 * Static form used by the instance method below; args carries the stored close event data.
	 */
	public static void sendCloseBrowserEvent(String url, String args) {
		JSONObject object = new JSONObject();
		try {
			object.put("url", url);
			object.put("type", "close");
			object.put("args", args);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LuaCall.sendWebViewEvent(CLOSE_EVENT, object, null);
	}

	public static void sendHideBrowserEvent(String url, String args, String hideArgs) {
		JSONObject object = new JSONObject();
		try {
			object.put("url", url);
			object.put("type", "hide");
			object.put("args", args);
			object.put("hideArgs", hideArgs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LuaCall.sendWebViewEvent(HIDE_EVENT, object, null);
	}

	/**
	 * Duplicates are detected with contains(), that is by equals().
	 */
	public void addOnPageChangeStatusListener(onPageStatusChangeListener listener){
		if (!onPageStatusChangeListeners.contains(listener)) {
			onPageStatusChangeListeners.add(listener);
		}
	}

	public void callJS(final String script) {
		callJS(script, null);
	}

	/**
	 * WebView script calls must run on the main thread, so calls from other threads are posted to
	 * this view's queue.
	 */
	public void callJS(final String script, final ValueCallback callback){
		LogUtil.i(TAG, "callJS script=" + script);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callJSExecutor(script, callback);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					callJSExecutor(script, callback);
				}
			});
		}
	}

	/**
	 * Does nothing without a fragment or its dialog; otherwise dismissing the dialog closes the
	 * browser.
	 */
	public void closeBrowser() {
		if (dialogFragment == null) {
			return;
		}
		Dialog dialog = dialogFragment.getDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public MutableContextWrapper getMutableContextWrapper() {
		return mMutableContextWrapper;
	}

	/**
	 * Lua first receives the lifecycle close (type 3) and then the close event carrying
	 * closeEventData.
	 */
	public void sendCloseBrowserEvent() {
		String url = getUrl();
		lifeCycleNotifyEvent(url, EjoyWebViewLifeCycleEvent.ON_PAGE_CLOSE, null);

		sendCloseBrowserEvent(url, closeEventData);
	}

	public void sendHideBrowserEvent() {
		sendHideBrowserEvent(getUrl(), closeEventData, "");
	}

	public void sendHideBrowserEvent(String hideArgs) {
		sendHideBrowserEvent(getUrl(), closeEventData, hideArgs);
	}

	/**
	 * Records the color before applying it so getBackgroundColor matches what is shown.
	 */
	@Override
    public void setBackgroundColor(int color) {
	    this.backgroundColor = color;
	    super.setBackgroundColor(color);
    }

    public void setCloseEventData(String closeEventData){
		this.closeEventData = closeEventData;
	}

    public void setDialogFragment(BrowserDialogFragment fragment) {
    	this.dialogFragment = fragment;
    }

	public void setInjection(BrowserInjection injection) {
		this.injection = injection;
	}

	/**
	 * Despite its name, this adds a listener and keeps the ones already registered.
	 */
	public void setOnPageChangeStatusListener(onPageStatusChangeListener onPageChangeStatusListener){
		this.addOnPageChangeStatusListener(onPageChangeStatusListener);
	}

	/**
	 * statOpen switches statistics on or off. Autoplay lets media start without a user gesture on
	 * Jelly Bean MR1 and later, and disableAutoFontSize pins text zoom at 100 so the system font
	 * scale does not enlarge pages. Any failure is printed and the remaining settings are skipped.
	 */
	public void setOption(BrowserOption option) {
		this.option = option;
		try {
			if (this.option != null) {
				this.stat.setAllowStat(this.option.statOpen);
			}

			if (this.option != null && this.option.enbaleAutoMediaPlayback && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				getSettings().setMediaPlaybackRequiresUserGesture(false);
 			}

			if (this.option != null && this.option.disableAutoFontSize) {
				 WebSettings settings = getSettings();
				 settings.setTextZoom(100);
			}
		}
		catch (Throwable e){
			e.printStackTrace();
		}
	}

	public void setTransparentable(boolean transparentable) {
		this.transparentable = transparentable;
	}

	public void setWebViewJSNativeActionListener(WebViewJSNativeActionListener webViewJSNativeActionListener) {
		this.webViewJSNativeActionListener = webViewJSNativeActionListener;
	}

	/**
	 * When set, this listener's return value decides how a render-process crash is handled.
	 */
	public void setRenderProcessGoneListener(RenderProcessGoneListener renderProcessGoneListener) {
		this.renderProcessGoneListener = renderProcessGoneListener;
	}
}
