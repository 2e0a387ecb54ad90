/*
 * Coordinates one rewarded ad between an adapter session, a provider-side JSON event bridge and
 * the app's reward listener. The constructor accepts a session that is either provider-hosted or
 * Core-hosted, never both or neither, and startPresentation branches on that choice: it attaches a
 * RewardExitGuard and calls the provider's show, or it starts a RewardSelfRenderer. Lifecycle
 * signals (start, show, click, close, reward, destroy, timeouts) go out as JSON events through
 * ProviderBridgeRuntime. Command objects coming back are interpreted by handleCommand, or by
 * per-event callbacks that fire listener methods, dispose resources or schedule timeout events.
 * View-facing entry points hop to the main thread first, and the Ionia marker state is guarded by
 * synchronizing on the bridge.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.ionia.IoniaSession;
import com.tapsdk.tapad.internal.runtime.ActivityRuntime;
import com.tapsdk.tapad.internal.runtime.NoticeRuntime;
import com.tapsdk.tapad.internal.runtime.ProviderBridgeRuntime;
import com.tapsdk.tapad.internal.selfrender.RewardSelfRenderer;
import com.tapsdk.tapad.internal.selfrender.SelfRenderConfig;

import org.json.JSONObject;

/**
 * 激励广告的 Core 协调器。
 */
public final class RewardAdBridge
        extends AdSessionBase {

    /**
     * Non-null only when the session is provider-hosted; the constructor guarantees that exactly
     * one of this field and nativeSession is set.
     */
    public final AdapterHostedRewardSession hostedSession;

    /**
     * Non-null only when the session is Core-hosted; encodeRewardSession needs it and fails
     * through requireNativeSession otherwise.
     */
    public final AdapterNativeRewardSession nativeSession;

    /**
     * App-facing listener. Every call into it swallows Throwable so app code cannot break the
     * bridge, and close or dispose commands null it out.
     */
    public DirichletRewardVideoAd.RewardAdInteractionListener rewardListener;

    /**
     * Exit guard created in startPresentation for provider-hosted sessions only; release and
     * several close commands dispose it and clear the field.
     */
    public RewardExitGuard hostedPresenter;

    /**
     * Self-rendered screen, created only for Core-hosted sessions and torn down at most once
     * through destroySelfRenderer.
     */
    public RewardSelfRenderer selfRenderer;

    /**
     * Source of the main-thread handler used to post work when a caller is on another thread.
     */
    public final MainThreadDispatcher mainDispatcher = new MainThreadDispatcher();

    /**
     * Event sink handed to Core-hosted sessions; release detaches it from this bridge by clearing
     * its bridge reference.
     */
    public final RewardEventSink eventSink = new RewardEventSink(this);

    public RewardAdBridge(AdapterRewardSession session) {
        super(session);
        hostedSession = session instanceof AdapterHostedRewardSession ? (AdapterHostedRewardSession) session : null;
        nativeSession = session instanceof AdapterNativeRewardSession ? (AdapterNativeRewardSession) session : null;
        // Both null or both non-null fail here, so a session implementing both interfaces is
        // rejected just like one implementing neither.
        if ((hostedSession == null) == (nativeSession == null)) {
            throw new IllegalArgumentException("Reward session must expose exactly one presentation capability");
        }

        // Core-hosted sessions report through the dedicated sink, while provider-hosted sessions
        // call this bridge's own callbacks (onShow, onClick, onClose, onRewardVerify) directly.
        session.setEventSink(nativeSession != null ? this.eventSink : this);
    }

    /**
     * Gives callers the Core-hosted session or throws IllegalStateException for a provider-hosted
     * one, so misuse fails loudly instead of yielding null.
     */
    public final AdapterNativeRewardSession requireNativeSession() {
        var session = nativeSession;
        if (session == null) {
            throw new IllegalStateException("Reward session is not Core-hosted");
        }
        return session;
    }

    /**
     * Every outgoing event goes through here; the acknowledge runnable, possibly null, is wrapped
     * together with this bridge in a RewardCommandCallback.
     */
    public final void sendEvent(JSONObject event, Runnable acknowledge) {
        ProviderBridgeRuntime.dispatch(event, new RewardCommandCallback(this, acknowledge));
    }

    /**
     * startPresentation builds views, so it runs inline on the main thread and is posted there
     * from any other thread.
     */
    public final void show(Activity activity) {
        Runnable task = () -> startPresentation(activity);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        mainDispatcher.handler.post(task);
    }

    @Override
    public final void onClick(View view) {
        // The exit guard learns of the click before the bridge round-trip; the app listener is
        // notified only if the bridge answers with an onAdClick command.
        var hosted = hostedPresenter;
        if (hosted != null) {
            hosted.onAdClick();
        }
        ProviderBridgeRuntime.dispatch(buildEventObject("click"),
                callbackEvent -> handleBridgeClick(view, callbackEvent));
    }

    @Override
    public final void onCreativeClick(View view) {
        onClick(view);
    }

    @Override
    public final void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                     int code, String msg) {
        sendRewardEvent(rewardVerify, rewardAmount, rewardName, code, msg, "", null);
    }

    /**
     * The bridge's reply to a click picks one of two outcomes: recordIoniaClickMarker marks the
     * running Ionia session with 1, while onAdClick runs the base click handling and then the app
     * listener. Replies arriving after destroy are dropped.
     */
    public final void handleBridgeClick(View view, JSONObject callbackEvent) {
        if (destroyed.get()) {
            return;
        }
        if (isNamedCommand(callbackEvent, "recordIoniaClickMarker")) {
            // Synchronized because onShow creates ioniaSession under the same lock, possibly from
            // another thread.
            synchronized (this) {
                var marker = ioniaSession;
                if (marker != null) {
                    marker.mark(1);
                }
            }
        } else if (isNamedCommand(callbackEvent, "onAdClick")) {
            super.onClick(view);
            var listener = rewardListener;
            if (listener != null) {
                try {
                    listener.onAdClick();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    @Override
    public final void onShow(View view) {
        if (hostedSession != null) {
            // Provider-hosted sessions start an Ionia marker once, if enabled and identifiable
            synchronized (this) {
                // providerClosed keeps a late show from starting a marker after the provider
                // already closed, and the null check keeps a repeated show from starting a second
                // one.
                if (!providerClosed && ioniaSession == null) {
                    var manager = IoniaManager.INSTANCE;
                    if (manager.enabled && manager.isReady()) {
                        var policy = manager.policy;
                        if (policy != null && policy.rewardEnabled && policy.markerEnabled) {
                            var trackId = getAdTrackId();
                            var sessionId = getSessionId();
                            if (!TextUtils.isEmpty(trackId) && !TextUtils.isEmpty(sessionId)) {
                                ioniaSession = new IoniaSession(0L, trackId, sessionId);
                                ioniaSession.start();
                            }
                        }
                    }
                }
            }
        }
        // The app-visible show (base onShow, exit guard, listener) waits for the bridge to
        // acknowledge with an onAdShow command.
        sendShowEvent(() -> onAdShown(view));
    }

    public final void onAdShown(View view) {
        super.onShow(view);
        var hosted = hostedPresenter;
        if (hosted != null) {
            hosted.onAdShow();
        }
        var listener = rewardListener;
        if (listener != null) {
            try {
                listener.onAdShow();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public final void onClose() {
        // Close handling runs on the main thread because it may post the Ionia finish task and
        // touch the showing-ad registry.
        Runnable task = this::handleProviderClose;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        mainDispatcher.handler.post(task);
    }

    public final void handleProviderClose() {
        // Core-hosted sessions simply forward a close event; the bookkeeping below applies only to
        // provider-hosted screens.
        if (hostedSession == null) {
            sendEvent(buildEventObject("close"), null);
            return;
        }
        ShowingAdRegistry.INSTANCE.remove(this);
        synchronized (this) {
            // providerClosed flips only once, so a repeated provider close schedules
            // ioniaFinishTask at most one time, 500 ms later, and only if a marker was started.
            if (!providerClosed) {
                providerClosed = true;
                if (ioniaSession != null) {
                    AdSessionBase.mainHandler.postDelayed(ioniaFinishTask, 500L);
                }
            }
        }
        sendEvent(buildEventObject("provider_close"), null);
    }

    @Override
    public final boolean isHostedCore() {
        return hostedSession != null;
    }

    /**
     * With an exit guard present, the guard decides whether and when sendCloseEvent runs; without
     * one, the close event is sent right away.
     */
    public final void evaluateProviderClose() {
        Runnable showCloseControl = this::sendCloseEvent;
        var hosted = hostedPresenter;
        if (hosted != null) {
            hosted.evaluateClose(showCloseControl);
        } else {
            showCloseControl.run();
        }
    }

    public final void sendCloseEvent() {
        sendEvent(buildEventObject("close"), null);
    }

    public final void sendShowEvent(Runnable afterAcknowledge) {
        var event = buildEventObject("show");
        ProviderBridgeRuntime.dispatch(event,
                callbackEvent -> invokeCallbackIfActive("onAdShow", afterAcknowledge, callbackEvent));
    }

    @Override
    public final void destroy() {
        sendEvent(buildEventObject("destroy"), null);
    }

    /**
     * Local teardown only: detaches the event sink, disposes the exit guard and removes the
     * self-rendered screen, sending nothing to the bridge.
     */
    @Override
    public final void release() {
        eventSink.bridge = null;
        var hosted = hostedPresenter;
        hostedPresenter = null;
        if (hosted != null) {
            hosted.dispose();
        }
        destroySelfRenderer();
    }

    /** Takes a self-rendered screen off the Activity, once. */
    private void destroySelfRenderer() {
        // Clearing the field before destroy makes a second call, say from release after an
        // onAdClose command, do nothing.
        var renderer = selfRenderer;
        selfRenderer = null;
        if (renderer != null) {
            renderer.destroy();
        }
    }

    @Override
    public final void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        mainDispatcher.handler.post(task);
    }

    // Session key: extras track id, then track id, then session id, else an identity-based key
    public static byte[] encodeRewardSession(RewardAdBridge bridge) {
        var trackValue = bridge.getExtras().get("track_id");
        var sessionKey = "";
        var trackId = trackValue instanceof String ? (String) trackValue : "";
        if (trackId.isEmpty()) {
            trackId = bridge.getAdTrackId();
            if (trackId == null) {
                trackId = "";
            }
        }
        // The assignment inside the condition runs only when the track id is empty, so a null
        // session id leaves sessionKey at "" and lets the identity fallback below apply.
        if (!trackId.isEmpty() || (trackId = bridge.getSessionId()) != null) {
            sessionKey = trackId;
        }
        if (sessionKey.isEmpty()) {
            sessionKey = "reward-" + Integer.toHexString(System.identityHashCode(bridge));
        }
        return ProviderBridgeRuntime.encodeSession("reward", sessionKey, bridge.requireNativeSession(), 0L);
    }

    /**
     * Null strings and a missing request or user id are sent as "". If building or sending the
     * event throws, afterCallback is still run (inline on the main thread, posted otherwise), so
     * the caller's continuation is never lost.
     */
    public final void sendRewardEvent(boolean success, int amount, String name,
                                 int code, String message, String source,
                                 Runnable afterCallback) {
        try {
            var event = buildEventObject("reward")
                    .put("success", success)
                    .put("amount", amount)
                    .put("name", name == null ? "" : name)
                    .put("code", code)
                    .put("message", message == null ? "" : message)
                    .put("reward_source", source == null ? "" : source)
                    .put("user_id", request == null || request.userId == null ? "" : request.userId);
            sendEvent(event, afterCallback);
        } catch (Throwable throwable) {
            if (afterCallback != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    afterCallback.run();
                } else {
                    mainDispatcher.handler.post(afterCallback);
                }
            }
        }
    }

    /**
     * A command is ignored unless it carries a payload object; unknown names fall into the empty
     * default branch.
     */
    public final void handleCommand(JSONObject event) {
        if (event == null) {
            return;
        }
        var payload = event.optJSONObject("payload");
        if (payload == null) {
            return;
        }
        switch (event.optString("name", "")) {
            // A batch holds nested command objects that are handled recursively in array order;
            // entries that are not objects become null and are skipped by the null check above.
            case "rewardCallbackBatch" -> {
                var commands = payload.optJSONArray("commands");
                if (commands == null) {
                    return;
                }
                for (var i = 0; i < commands.length(); i++) {
                    handleCommand(commands.optJSONObject(i));
                }
            }
            case "onAdClose" -> {
                // The close runs in a fixed order: mark the session closed, drop it from the
                // showing registry, remove any self-rendered screen, tell the listener, then
                // dispose the exit guard unless preserve_exit_guard is true.
                markClosed();
                ShowingAdRegistry.INSTANCE.remove(this);
                // A self-rendered screen leaves the Activity with the close (commands run on the
                // main thread).
                destroySelfRenderer();
                var listener = rewardListener;
                if (listener != null) {
                    try {
                        listener.onAdClose();
                    } catch (Throwable ignored) {
                    }
                }
                if (!payload.optBoolean("preserve_exit_guard", false)) {
                    var presenter = hostedPresenter;
                    hostedPresenter = null;
                    if (presenter != null) {
                        presenter.dispose();
                    }
                }
            }
            case "onRewardVerify" -> handleRewardVerify(event);
            case "evaluateProviderClose" -> evaluateProviderClose();
            case "awaitRewardClose" -> scheduleTimeout(payload, "delay_ms", "close_timeout");
            case "disposeRewardExitGuard" -> {
                var presenter = hostedPresenter;
                hostedPresenter = null;
                if (presenter != null) {
                    presenter.dispose();
                }
            }
            case "awaitExitGuardClose" -> scheduleTimeout(payload, "delay_ms", "exit_guard_timeout");
            case "disposeRewardResources" -> {
                if (!payload.optBoolean("preserve_exit_guard", false)) {
                    var presenter = hostedPresenter;
                    hostedPresenter = null;
                    if (presenter != null) {
                        presenter.dispose();
                    }
                }
                // When either preserve flag is set, teardown is postponed: a destroy_timeout event
                // carrying the payload's token is sent after retention_ms instead of clearing the
                // listener now.
                if (payload.optBoolean("preserve_callbacks", false)
                        || payload.optBoolean("preserve_exit_guard", false)) {
                    scheduleTimeout(payload, "retention_ms", "destroy_timeout");
                } else {
                    rewardListener = null;
                    dispose();
                }
            }
            case "disposeRewardSession" -> {
                rewardListener = null;
                dispose();
            }
            default -> {
            }
        }
    }

    /**
     * Each field is type-checked and nothing happens if any is missing or has the wrong type; note
     * that submit_reward_verification is read from the event itself, not from its payload.
     */
    public final void handleRewardVerify(JSONObject event) {
        if (!isNamedCommand(event, "onRewardVerify")) {
            return;
        }
        var payload = event.optJSONObject("payload");
        var success = payload == null ? null : payload.opt("success");
        var amount = payload == null ? null : payload.opt("amount");
        var name = payload == null ? null : payload.opt("name");
        var code = payload == null ? null : payload.opt("code");
        var message = payload == null ? null : payload.opt("message");
        var source = payload == null ? null : payload.opt("reward_source");
        var submitVerification = event.opt("submit_reward_verification");
        if (!(success instanceof Boolean) || !(amount instanceof Number)
                || !(name instanceof String) || !(code instanceof Number)
                || !(message instanceof String)
                || !(source instanceof String)
                || !(submitVerification instanceof Boolean)) {
            return;
        }
        // Numbers are widened to long first so that out-of-range values can be rejected instead of
        // wrapping: amount 3000000000 fails the check below, while 100 passes and becomes int 100.
        var amountValue = ((Number) amount).longValue();
        var codeValue = ((Number) code).longValue();
        if (amountValue < Integer.MIN_VALUE || amountValue > Integer.MAX_VALUE
                || codeValue < Integer.MIN_VALUE || codeValue > Integer.MAX_VALUE) {
            return;
        }
        var successValue = (Boolean) success;
        var amountInt = (int) amountValue;
        var nameText = (String) name;
        var codeInt = (int) codeValue;
        var messageText = (String) message;
        var sourceText = (String) source;
        // Reward details are tracked as notice 28 before the listener sees them, and reward_source
        // is added only when it is non-empty.
        var params = AdReporter.buildTrackParams(this, codeInt, messageText, null, null);
        params.put("reward_amount", amountInt);
        params.put("reward_name", nameText);
        params.put("reward_verify", successValue);
        if (!TextUtils.isEmpty(sourceText)) {
            params.put("reward_source", sourceText);
        }
        NoticeRuntime.track(28, params);
        // With the flag true, notice 9 is sent carrying the track id, or "" when there is none;
        // failures there are swallowed so the listener still gets called.
        if ((Boolean) submitVerification) {
            var trackId = getAdTrackId();
            try {
                NoticeRuntime.send(9,
                        new JSONObject().put("track_id", trackId == null ? "" : trackId));
            } catch (Throwable ignored) {
            }
        }
        var listener = rewardListener;
        if (listener != null) {
            try {
                listener.onRewardVerify(successValue, amountInt, nameText, codeInt, messageText);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Both the delay and the token must be numbers, with the delay at least 0 and the token at
     * least 1. For example, delay_ms 1500 with token 7 sends {track_id, event: eventName, token:
     * 7} after 1.5 s. Fractional numbers are truncated by longValue.
     */
    public final void scheduleTimeout(JSONObject payload, String delayKey, String eventName) {
        var delay = payload.opt(delayKey);
        var token = payload.opt("token");
        if (!(delay instanceof Number) || !(token instanceof Number)) {
            return;
        }
        var delayMs = ((Number) delay).longValue();
        var tokenValue = ((Number) token).longValue();
        if (delayMs < 0L || tokenValue <= 0L) {
            return;
        }
        mainDispatcher.handler.postDelayed(() -> {
            var timeoutEvent = buildEventObject(eventName);
            try {
                timeoutEvent.put("token", tokenValue);
            } catch (Exception ignored) {
                return;
            }
            sendEvent(timeoutEvent, null);
        }, delayMs);
    }

    /**
     * The admission check receives the value 1, the activity description and whether callbacks are
     * ready, and a refusal ends the show with nothing sent. Otherwise the start event is sent
     * before any view work.
     */
    public final void startPresentation(Activity activity) {
        if (destroyed.get()) {
            return;
        }
        var callbackReady = isCallbackReady();
        var admission = MediationShowAdmissionBridge.admit(
                this, 1, ActivityRuntime.describe(activity, false), callbackReady);
        if (!admission) {
            return;
        }
        var start = buildEventObject("start");
        try {
            start.put("callback_contract", "reward_settlement_v1");
            start.put("presentation", hostedSession != null ? "provider_hosted" : "core_hosted");
        } catch (Exception e) {
            // If the start event cannot be built, the listener is cleared and the session is
            // disposed, so no callbacks reach the app for a show that never began.
            rewardListener = null;
            dispose();
            return;
        }
        sendEvent(start, null);

        var config = new SelfRenderConfig(getSessionId(), getAdTrackId());
        if (hostedSession != null) {
            // The exit guard is attached before the provider's show is called, so it is already in
            // place when provider callbacks arrive.
            var presenter = new RewardExitGuard(activity, config, this);
            presenter.attach();
            hostedPresenter = presenter;
        }
        NoticeRuntime.track(23, AdReporter.buildTrackParams(this, 0, "", activity, null));
        // The constructor guarantees that hostedSession is non-null in the else branch, so the
        // provider show call cannot hit a null session.
        if (nativeSession != null) {
            var renderer = new RewardSelfRenderer(activity, eventSink, this, config);
            renderer.start();
            selfRenderer = renderer;
        } else {
            AdReporter.reportActivityShow(this, activity);
            hostedSession.show(activity);
        }
    }

    /**
     * A command matches only when its name equals the expected one and it carries a payload
     * object; a null event never matches.
     */
    public static boolean isNamedCommand(JSONObject event, String command) {
        return event != null
                && command.equals(event.optString("name", ""))
                && event.optJSONObject("payload") != null;
    }

    /**
     * Every outgoing event starts from this shape, with a null track id or event name written as
     * "". A failed put still returns the partly filled object instead of throwing.
     */
    public final JSONObject buildEventObject(String event) {
        var obj = new JSONObject();
        try {
            var trackId = getAdTrackId();
            obj.put("track_id", trackId == null ? "" : trackId);
            obj.put("event", event == null ? "" : event);
        } catch (Throwable throwable) {
            // no-op
        }
        return obj;
    }

    /**
     * Gate for acknowledgement callbacks: the action runs only if the bridge is not yet destroyed
     * and the reply is the expected named command with a payload.
     */
    public final void invokeCallbackIfActive(String callbackName, Runnable action, JSONObject event) {
        if (destroyed.get()) {
            return;
        }
        if (isNamedCommand(event, callbackName)) {
            action.run();
        }
    }
}
