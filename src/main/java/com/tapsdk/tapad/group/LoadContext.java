package com.tapsdk.tapad.group;

import android.content.Context;
import android.util.Log;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.internal.AdLoadCallback;
import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.utils.MainThreadExecutor;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One app load call; it answers the app once, on the main thread.
 */
public final class LoadContext {

    public final WeakReference<Context> contextRef;
    public final AdFormat format;
    public final DirichletAdRequest request;
    public final JSONObject settings;
    public final LoadCallback callback;
    public final String logTag;
    private final AtomicBoolean answered = new AtomicBoolean();

    public LoadContext(Context context, AdFormat format, DirichletAdRequest request, JSONObject settings,
                       LoadCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.format = format;
        this.request = request;
        this.settings = settings;
        this.callback = callback;
        this.logTag = "DirichletAD[" + format + "," + (request == null ? 0L : request.spaceId) + "]";
    }

    /**
     * The flag tells whether sources had been asked; the app hears the code either way.
     */
    public void fail(int code, String message, boolean afterSources) {
        if (answered.compareAndSet(false, true)) {
            MainThreadExecutor.execute(() -> callback.onFailure(new ClientException(code, message)));
        }
    }

    /** Hands the ads to the app; ads the app's callback refuses are torn down. */
    public void succeed(List<AdEntity> ads) {
        if (!answered.compareAndSet(false, true)) {
            SchedulerCallback.disposeAll(ads);
            return;
        }
        MainThreadExecutor.execute(() -> {
            try {
                ((AdLoadCallback) callback).onSuccess(ads);
            } catch (RuntimeException e) {
                Log.e(logTag, "the load callback refused its ads", e);
                SchedulerCallback.disposeAll(ads);
            }
        });
    }
}
