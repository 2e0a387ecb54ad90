/*
 * Receives the calls that the injected MRAID script and the page's game hooks make through
 * window.Android. These calls arrive on a WebView background thread, so anything that touches the
 * Activity is posted with runOnUiThread. MRAID actions are reported as telemetry through
 * reportApiCall. Exposure and volume changes keep the last value so it can be reported as the
 * previous one. Game lifecycle calls are forwarded to gameCallback. Every method that uses
 * activity needs the view to have found an Activity in its context chain.
 */
package com.tapsdk.tapad.internal.ui.views.playable;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tapsdk.tapad.internal.runtime.plugin.PluginEventDispatcher;
import com.tapsdk.tapad.internal.runtime.plugin.PluginTelemetryListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class MraidJsBridge {

    public final Activity activity;
    /**
     * Last exposure reported by the page, sent as previous_percentage on the next change.
     */
    public double exposurePercentage = 0;
    /**
     * The script sends volume multiplied by 100, so this starts at full volume, 100. A first
     * change to 0.5 arrives as 50 and is reported with previous 100.
     */
    public double audioVolume = 100.0;
    public TelemetryListener telemetryListener;
    public GameCallback gameCallback;

    public MraidJsBridge(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showToast(String message) {
        activity.runOnUiThread(() -> {
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void close() {
        reportApiCall("close", null);
        // Finishes the whole hosting Activity, not just the WebView; unload below does the same.
        activity.runOnUiThread(activity::finish);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void unload() {
        reportApiCall("unload", null);
        activity.runOnUiThread(activity::finish);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getEnvironmentDetails() {
        // The script parses this with JSON.parse, so the failure fallback is still valid JSON.
        JSONObject env = new JSONObject();
        try {
            env.put("version", "3.0");
            env.put("sdk", "PlayableDemo");
            env.put("sdkVersion", "1.0");
            return env.toString();
        } catch (JSONException exception) {
            return "{}";
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void open(String url) {
        reportApiCall("open", url);
        activity.runOnUiThread(() -> {
            try {
                // Uri.parse on a null URL throws inside this try, so a bad URL ends in the failure
                // toast instead of a crash.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The browsable category and the cleared component and selector leave the
                // page-supplied URL to implicit matching among activities that accept browsable
                // links.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (Exception exception) {
                Toast.makeText(activity, "无法打开链接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void expand(String url) {
        reportApiCall("expand", url);
        // The script passes null when expand has no URL; null or empty URLs are only reported. A
        // non-empty URL is reported twice, as expand here and as open inside open.
        if (url != null && !url.isEmpty()) {
            open(url);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getExpandProperties() {
        JSONObject properties = new JSONObject();
        try {
            // Sizes are the full display in pixels, not the WebView's own bounds.
            properties.put("width", activity.getResources().getDisplayMetrics().widthPixels);
            properties.put("height", activity.getResources().getDisplayMetrics().heightPixels);
            properties.put("useCustomClose", false);
            properties.put("isModal", true);
            return properties.toString();
        } catch (JSONException exception) {
            return "{}";
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setExpandProperties(String propertiesJson) {
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void playVideo(String url) {
        reportApiCall("playVideo", url);
        activity.runOnUiThread(() -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                activity.startActivity(intent);
            } catch (Exception exception) {
                Toast.makeText(activity, "无法播放视频", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void storePicture(String url) {
        activity.runOnUiThread(() -> {
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getLocation() {
        // -1 is the marker that the script's getLocation maps to null.
        return "-1";
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onExposureChange(float percentage) {
        // Example: a first change to 0.75 is reported with exposed 0.75 and previous 0.
        double oldExposurePercentage = exposurePercentage;
        exposurePercentage = percentage;
        if (telemetryListener != null) {
            // 露出变化检测
            PluginEventDispatcher.dispatch(((PluginTelemetryListener) telemetryListener).owner, 24,
                    new Object[]{"exposed_percentage", exposurePercentage, "previous_percentage", oldExposurePercentage});
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onAudioVolumeChange(float volume) {
        double oldVolume = audioVolume;
        audioVolume = volume;
        if (telemetryListener != null) {
            // 声音音量变化检测
            PluginEventDispatcher.dispatch(((PluginTelemetryListener) telemetryListener).owner, 25,
                    new Object[]{"volume_percentage", audioVolume, "previous_volume", oldVolume});
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public double getCurrentAudioVolume() {
        return 1.0;
    }

    /**
     * Sends event code 23 with api_method and the method name, then a URL key for open, expand and
     * playVideo. For close and unload, both the key and the value are null. Nothing is sent while
     * telemetryListener is null.
     */
    public final void reportApiCall(String method, String param) {
        if (telemetryListener != null) {
            String additionalKey = null;
            if ("open".equals(method)) {
                additionalKey = "open_url";
            } else if ("expand".equals(method)) {
                additionalKey = "expand_url";
            } else if ("playVideo".equals(method)) {
                additionalKey = "video_url";
            }
            // 调用MRAID方法
            PluginEventDispatcher.dispatch(((PluginTelemetryListener) telemetryListener).owner, 23,
                    new Object[]{"api_method", method, additionalKey, param});
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void superHtmlGameReady() {
        // super_html.game_ready arrives here and window.gameReady arrives at onGameReady, so a
        // page that uses both paths triggers onGameReady on the callback twice.
        showToast("游戏准备就绪");
        // 通知游戏已准备就绪
        if (gameCallback != null) {
            gameCallback.onGameReady();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void superHtmlGameEnd() {
        showToast("游戏结束");
        if (gameCallback != null) {
            gameCallback.onGameEnd();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void superHtmlDownload() {
        // The page's download request reaches the callback as an install event, the same as
        // window.install.
        showToast("游戏下载");
        // 通知游戏安装
        if (gameCallback != null) {
            gameCallback.onInstall();
        }
    }

    // ==================== 游戏生命周期监听 - 透传模式 ====================

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onGameEnd() {
        showToast("🎮 监听到游戏结束调用");
        // 通知游戏结束
        if (gameCallback != null) {
            gameCallback.onGameEnd();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onInstall() {
        showToast("📱 监听到安装游戏调用");
        // 通知游戏安装
        if (gameCallback != null) {
            gameCallback.onInstall();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onGameReady() {
        showToast("🎯 监听到游戏准备就绪调用");
        // 通知游戏准备就绪
        if (gameCallback != null) {
            gameCallback.onGameReady();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onRenderFail() {
        showToast("❌ 监听到渲染失败调用");
        // 通知渲染失败
        if (gameCallback != null) {
            gameCallback.onRenderFail();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onGameClose() {
        // Unlike the other lifecycle hooks, close and retry are not forwarded to gameCallback.
        showToast("🚪 监听到游戏关闭调用");
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onGameRetry() {
        showToast("🔄 监听到游戏重试调用");
    }
}
