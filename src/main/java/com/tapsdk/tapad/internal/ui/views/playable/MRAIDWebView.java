/*
 * Hosts a playable ad in a WebView that gives the page an MRAID 3.0 style API and game lifecycle
 * hooks. Construction records the stock settings, loosens them for the creative, and registers an
 * MraidJsBridge under the name Android. injectMraidScript then defines window.mraid and wraps the
 * page's game functions so that each call reaches the bridge. Pause, resume and mute calls push
 * state into the page through evaluateJavascript. releaseWebView restores the recorded settings,
 * detaches any CreativeBridge and destroys the view, after which the instance must not be used.
 */
package com.tapsdk.tapad.internal.ui.views.playable;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tapsdk.tapad.internal.runtime.plugin.PluginEventDispatcher;
import com.tapsdk.tapad.internal.runtime.plugin.PluginTelemetryListener;
import com.tapsdk.tapad.internal.runtime.web.CreativeBridge;

public class MRAIDWebView extends WebView {
    /**
     * Compatibility mode lets an HTTPS page load some insecure content such as images and media;
     * releaseWebView puts back the mode recorded before this one was applied.
     */
    public static final int MIXED_CONTENT_MODE = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
    /**
     * Created once per view in setupWebView and visible to page scripts as window.Android; it also
     * carries the game and telemetry callbacks.
     */
    public MraidJsBridge javascriptBridge;
    public PageFinishedListener pageFinishedListener;
    /**
     * Kept here for reportMraidVersion and copied into javascriptBridge by setTelemetryListener.
     * Both places cast it to PluginTelemetryListener, so any other implementation throws
     * ClassCastException when an event is reported.
     */
    public TelemetryListener telemetryListener;
    /**
     * At most one bridge is attached at a time; setDirichletCreativeBridge and releaseWebView
     * detach the previous one.
     */
    public CreativeBridge creativeBridge;
    /**
     * Holds the setting values as they were before setupWebView changed them, so releaseWebView
     * can put them back.
     */
    public WebSettingsConfig webSettingsConfig;

    /**
     * Every constructor ends with setupWebView, so a view inflated from XML gets the same settings
     * and bridge as one built in code.
     */
    public MRAIDWebView(Context context) {
        super(context);
        setupWebView(context);
    }

    public MRAIDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView(context);
    }

    public MRAIDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWebView(context);
    }

    private void setupWebView(Context context) {
        WebSettings webSettings = getSettings();
        // The snapshot is taken before any setter runs; otherwise releaseWebView would restore the
        // changed values instead of the originals. Only these four settings are recorded, so the
        // file-access flags set below are not restored.
        WebSettingsSnapshot webSettingsSnapshot = new WebSettingsSnapshot();
        webSettingsSnapshot.javaScriptEnabled = webSettings.getJavaScriptEnabled();
        webSettingsSnapshot.domStorageEnabled = webSettings.getDomStorageEnabled();
        webSettingsSnapshot.mediaPlaybackRequiresUserGesture = webSettings.getMediaPlaybackRequiresUserGesture();
        webSettingsSnapshot.mixedContentMode = webSettings.getMixedContentMode();
        webSettingsConfig = new WebSettingsConfig(webSettingsSnapshot);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Lets audio and video in the page start without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMixedContentMode(MIXED_CONTENT_MODE);
        // Third-party cookies are enabled only for this view and are turned off again in
        // releaseWebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        // Walk the wrapper chain to find the hosting Activity
        Activity activity = null;
        // Example: a ContextThemeWrapper around an Activity is unwrapped once, and the Activity is
        // found on the second pass. An application context ends the loop at a base context that is
        // not a ContextWrapper, which leaves activity null.
        Context ctx = context;
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
                break;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }

        // A null activity is accepted here, but bridge methods that call runOnUiThread or read
        // resources dereference it. Those calls therefore need an Activity somewhere in the view's
        // context chain.
        javascriptBridge = new MraidJsBridge(activity);
        // While a constructor runs, telemetryListener is still unset, so this copies null;
        // setTelemetryListener keeps the two references in step afterwards.
        javascriptBridge.telemetryListener = telemetryListener;
        // Android is the global name the injected script calls, so renaming it here means changing
        // every Android.* call in getMraidJavaScript.
        addJavascriptInterface(javascriptBridge, "Android");
        setWebViewClient(new MraidWebViewClient(this));
    }

    public final void injectMraidScript() {
        // The callback runs after the script has been evaluated, and reportMraidVersion then
        // reports the declared version to telemetry.
        evaluateJavascript(getMraidJavaScript(), this::reportMraidVersion);
    }

    public final void forceMute() {
        // Calls a function the page itself must define. If window.forceMuted is missing, the
        // script fails inside the page and nothing is reported back.
        evaluateJavascript("window.forceMuted(true);", null);
    }

    public final void releaseWebView() {
        WebSettings webSettings = getSettings();
        // Settings are restored before destroy, because a destroyed WebView must not be touched
        // again.
        webSettings.setJavaScriptEnabled(webSettingsConfig.javaScriptEnabled);
        webSettings.setDomStorageEnabled(webSettingsConfig.domStorageEnabled);
        webSettings.setMediaPlaybackRequiresUserGesture(webSettingsConfig.mediaPlaybackRequiresUserGesture);
        webSettings.setMixedContentMode(webSettingsConfig.mixedContentMode);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, false);
        // Detaching here as well means a bridge attached through setDirichletCreativeBridge is
        // released together with the view.
        if (creativeBridge != null) {
            creativeBridge.detach();
            creativeBridge = null;
        }
        destroy();
    }

    public final void forceUnmute() {
        evaluateJavascript("window.forceMuted(false);", null);
    }

    public final void queryGameMuted(BooleanCallback booleanCallback) {
        // evaluateJavascript delivers the result JSON-encoded, so only a JavaScript boolean true
        // arrives as the text true. A string 'true', a missing function or any other value gives
        // false.
        evaluateJavascript("window.isGameMuted();", s -> {
            boolean flag = "true".equals(s);
            // The callback runs on the UI thread once the page answers; with a null callback the
            // answer is discarded.
            if (booleanCallback != null) {
                booleanCallback.onResult(flag);
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The typeof guard keeps this harmless before injectMraidScript has run and on pages
        // without the MRAID object. Only listeners registered for viewableChange see the event.
        evaluateJavascript("if(typeof mraid !== 'undefined') { mraid.fireEvent('viewableChange', {viewable: false}); }", null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Mirrors onPause with viewable true, after the WebView's own resume has run.
        evaluateJavascript("if(typeof mraid !== 'undefined') { mraid.fireEvent('viewableChange', {viewable: true}); }", null);
    }

    /**
     * The old bridge is detached before the new one is attached to this view. Passing null only
     * detaches; passing the bridge that is already attached detaches and re-attaches it.
     */
    public void setDirichletCreativeBridge(CreativeBridge creativeBridge) {
        if (this.creativeBridge != null) {
            this.creativeBridge.detach();
        }

        this.creativeBridge = creativeBridge;
        if (creativeBridge != null) {
            // 建立连接
            creativeBridge.attach(this);
        }
    }

    /**
     * The callback lives on javascriptBridge, which calls it when page scripts report game events;
     * a replacement takes effect from the next event.
     */
    public void setGameLifeCircleInterface(GameCallback gameCallback) {
        if (javascriptBridge != null) {
            javascriptBridge.gameCallback = gameCallback;
        }
    }

    public void setOnPageFinishedListener(PageFinishedListener pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    /**
     * The view and the bridge must hold the same listener. Version reports go through this view,
     * while API, exposure and volume reports go through the bridge.
     */
    public void setTelemetryListener(TelemetryListener telemetryListener) {
        this.telemetryListener = telemetryListener;
        if (javascriptBridge != null) {
            javascriptBridge.telemetryListener = telemetryListener;
        }
    }

    /**
     * Sends event code 22 with the pair mraid_version and 3.0 to the listener's owner. The ver
     * argument from the script is not used, and nothing is sent while no listener is set.
     */
    public final void reportMraidVersion(String ver) {
        if (telemetryListener != null) {
            // mraid声明版本
            PluginEventDispatcher.dispatch(((PluginTelemetryListener) telemetryListener).owner, 22,
                    new Object[]{"mraid_version", "3.0"});
        }
    }

    public long pendingTimestamp = -1L;

    /**
     * Builds the script that injectMraidScript runs. It returns at once if window.mraid already
     * exists, so repeated injection keeps the first object and its listeners. State starts as
     * loading, so getVersion returns null until fireReadyEvent sets it to default and fires ready.
     * Listener errors are caught one listener at a time, so one that throws does not stop the
     * rest. removeEventListener drops only the first match, so a listener added twice needs two
     * removals. getLocation turns the bridge's -1 into null. supports is true only for the six
     * listed features and is false for vpaid.
     */
    private String getMraidJavaScript() {
        // Volume reaches the bridge as a percentage: fireAudioVolumeChangeEvent(0.5) stores 0.5,
        // sends 50 to Android.onAudioVolumeChange and fires audioVolumeChange with
        // volumePercentage 50. Each super_html method calls the matching Android method when it
        // exists and otherwise only logs; is_hide_download then returns false. gameEnd, gameReady,
        // renderFail, gameClose and gameRetry are each wrapped around whatever function existed at
        // injection time. The wrapper notifies the bridge first, then calls the original with the
        // same this and arguments. A page that assigns one of these functions later replaces the
        // wrapper.
        return "(function() {" +
                "if (typeof mraid !== 'undefined') return;" +
                "window.mraid = {};" +
                "var state = 'loading';" +
                "var isViewable = true;" +
                "var listeners = {};" +
                "var exposurePercentage = 0.0;" +
                "var audioVolume = 1.0;" +
                "window.MRAID_ENV = JSON.parse(Android.getEnvironmentDetails());" +
                // getState
                "mraid.getState = function() { return state; };" +
                // isViewable
                "mraid.isViewable = function() { return isViewable; };" +
                // addEventListener
                "mraid.addEventListener = function(event, listener) {" +
                "if (!listeners[event]) listeners[event] = [];" +
                "listeners[event].push(listener);" +
                "};" +
                // removeEventListener
                "mraid.removeEventListener = function(event, listener) {" +
                "if (listeners[event]) {" +
                "var index = listeners[event].indexOf(listener);" +
                "if (index !== -1) listeners[event].splice(index, 1);" +
                "}" +
                "};" +
                // fireEvent
                "mraid.fireEvent = function(event, args) {" +
                "if (listeners[event]) {" +
                "listeners[event].forEach(function(listener) {" +
                "try { listener(args); } catch(e) { console.log('MRAID event error:', e); }" +
                "});" +
                "}" +
                "};" +
                // close
                "mraid.close = function() {" +
                "Android.close();" +
                "};" +
                // open
                "mraid.open = function(url) {" +
                "Android.open(url);" +
                "};" +
                // expand
                "mraid.expand = function(url) {" +
                "Android.expand(url || null);" +
                "};" +
                // getExpandProperties
                "mraid.getExpandProperties = function() {" +
                "return JSON.parse(Android.getExpandProperties());" +
                "};" +
                // setExpandProperties
                "mraid.setExpandProperties = function(properties) {" +
                "Android.setExpandProperties(JSON.stringify(properties));" +
                "};" +
                // getPlacementType
                "mraid.getPlacementType = function() {" +
                "return 'inline';" +
                "};" +
                // getVersion
                "mraid.getVersion = function() {" +
                "if (state === 'loading') return null;" +
                "return '3.0';" +
                "};" +
                // playVideo
                "mraid.playVideo = function(url) {" +
                "Android.playVideo(url);" +
                "};" +
                // storePicture
                "mraid.storePicture = function(url) {" +
                "Android.storePicture(url);" +
                "};" +
                // unload
                "mraid.unload = function() {" +
                "Android.unload();" +
                "};" +
                // getLocation
                "mraid.getLocation = function() {" +
                "var loc = Android.getLocation();" +
                "return loc === '-1' ? null : JSON.parse(loc);" +
                "};" +
                // getExposure
                "mraid.getExposure = function() {" +
                "return {exposedPercentage: exposurePercentage, visibleRectangle: null, occlusionRectangles: null};" +
                "};" +
                // getAudioVolume
                "mraid.getAudioVolume = function() {" +
                "return audioVolume;" +
                "};" +
                // supports
                "mraid.supports = function(feature) {" +
                "var supportedFeatures = ['sms', 'tel', 'calendar', 'storePicture', 'inlineVideo', 'location'];" +
                "if (feature === 'vpaid') return false;" +
                "return supportedFeatures.indexOf(feature) !== -1;" +
                "};" +
                // fireReadyEvent
                "mraid.fireReadyEvent = function() {" +
                "state = 'default';" +
                "mraid.fireEvent('ready');" +
                "};" +
                // fireExposureChangeEvent
                "mraid.fireExposureChangeEvent = function(percentage) {" +
                "exposurePercentage = percentage;" +
                "Android.onExposureChange(percentage);" +
                "mraid.fireEvent('exposureChange', {exposedPercentage: percentage});" +
                "};" +
                // fireAudioVolumeChangeEvent
                "mraid.fireAudioVolumeChangeEvent = function(volume) {" +
                "audioVolume = volume;" +
                "Android.onAudioVolumeChange(volume * 100);" +
                "mraid.fireEvent('audioVolumeChange', {volumePercentage: volume * 100});" +
                "};" +
                "console.log('MRAID 3.0 initialized with environment:', window.MRAID_ENV);" +
                // super_html 方法重写
                "window.super_html = window.super_html || {};" +
                "window.super_html_channel = 'applovin';" +
                // 重写 download 方法
                "window.super_html.download = function() {" +
                "console.log('[super_html] download called - showing toast');" +
                "if (typeof Android !== 'undefined' && typeof Android.superHtmlDownload === 'function') {" +
                "Android.superHtmlDownload();" +
                "} else {" +
                "console.log('[super_html] original download method');" +
                "}" +
                "};" +
                // 重写 game_ready 方法
                "window.super_html.game_ready = function() {" +
                "console.log('[super_html] game_ready called - showing toast');" +
                "if (typeof Android !== 'undefined' && typeof Android.superHtmlGameReady === 'function') {" +
                "Android.superHtmlGameReady();" +
                "} else {" +
                "console.log('[super_html] original game_ready method');" +
                "}" +
                "if (typeof window.super_boot_engine === 'function') {" +
                "window.super_boot_engine();" +
                "}" +
                "};" +
                // 重写 is_hide_download 方法
                "window.super_html.is_hide_download = function(parameter) {" +
                "console.log('[super_html] is_hide_download called with parameter:', parameter);" +
                "if (typeof Android !== 'undefined' && typeof Android.superHtmlIsHideDownload === 'function') {" +
                "if (parameter !== undefined) {" +
                "return Android.superHtmlIsHideDownload(String(parameter));" +
                "} else {" +
                "return Android.superHtmlIsHideDownload();" +
                "}" +
                "} else {" +
                "console.log('[super_html] original is_hide_download method');" +
                "return false;" +
                "}" +
                "};" +
                // 重写 game_end 方法
                "window.super_html.game_end = function() {" +
                "console.log('[super_html] game_end called - showing toast');" +
                "if (typeof Android !== 'undefined' && typeof Android.superHtmlGameEnd === 'function') {" +
                "Android.superHtmlGameEnd();" +
                "} else {" +
                "console.log('[super_html] original game_end method');" +
                "}" +
                "};" +
                "console.log('[WebView] super_html methods overridden with toast notifications');" +
                // window游戏方法透传监听
                // gameEnd
                "(function() {" +
                "var originalGameEnd = window.gameEnd;" +
                "window.gameEnd = function() {" +
                "console.log('[Window] gameEnd called - 透传模式');" +
                "if (typeof Android !== 'undefined' && typeof Android.onGameEnd === 'function') {" +
                "Android.onGameEnd();" +
                "}" +
                "if (typeof originalGameEnd === 'function') {" +
                "return originalGameEnd.apply(this, arguments);" +
                "}" +
                "};" +
                "})();" +
                // install
                "(function() {" +
                "var originalInstall = window.install;" +
                "window.install = function() {" +
                "console.log('[Window] install called - 透传模式');" +
                "if (typeof Android !== 'undefined' && typeof Android.onInstall === 'function') {" +
                "Android.onInstall();" +
                "}" +
                "if (typeof originalInstall === 'function') {" +
                "return true" +
                "}" +
                "};" +
                "})();" +
                // gameReady
                "(function() {" +
                "var originalGameReady = window.gameReady;" +
                "window.gameReady = function() {" +
                "console.log('[Window] gameReady called - 透传模式');" +
                "if (typeof Android !== 'undefined' && typeof Android.onGameReady === 'function') {" +
                "Android.onGameReady();" +
                "}" +
                "if (typeof originalGameReady === 'function') {" +
                "return originalGameReady.apply(this, arguments);" +
                "}" +
                "};" +
                "})();" +
                // renderFail
                "(function() {" +
                "var originalRenderFail = window.renderFail;" +
                "window.renderFail = function() {" +
                "console.log('[Window] renderFail called - 透传模式');" +
                "if (typeof Android !== 'undefined' && typeof Android.onRenderFail === 'function') {" +
                "Android.onRenderFail();" +
                "}" +
                "if (typeof originalRenderFail === 'function') {" +
                "return originalRenderFail.apply(this, arguments);" +
                "}" +
                "};" +
                "})();" +
                // gameClose
                "(function() {" +
                "var originalGameClose = window.gameClose;" +
                "window.gameClose = function() {" +
                "console.log('[Window] gameClose called - 透传模式');" +
                "if (typeof Android !== 'undefined' && typeof Android.onGameClose === 'function') {" +
                "Android.onGameClose();" +
                "}" +
                "if (typeof originalGameClose === 'function') {" +
                "return originalGameClose.apply(this, arguments);" +
                "}" +
                "};" +
                "})();" +
                // gameRetry
                "(function() {" +
                "var originalGameRetry = window.gameRetry;" +
                "window.gameRetry = function() {" +
                "console.log('[Window] gameRetry called - 透传模式');" +
                "if (typeof Android !== 'undefined' && typeof Android.onGameRetry === 'function') {" +
                "Android.onGameRetry();" +
                "}" +
                "if (typeof originalGameRetry === 'function') {" +
                "return originalGameRetry.apply(this, arguments);" +
                "}" +
                "};" +
                "})();" +
                "console.log('[WebView] Window game methods monitoring enabled (透传模式)');" +
                "})();";
    }
}
