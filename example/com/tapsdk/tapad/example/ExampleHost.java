package com.tapsdk.tapad.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.config.AdapterRegistry;
import com.tapsdk.tapad.group.config.ConfigHolder;
import com.tapsdk.tapad.group.config.RegistrySource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The example host: runs one job of the app under Robolectric and prints every callback it gets.
 * Started by README's start command with the job name as its argument; -Dexample.config names
 * the mediation config (default example/mediation.json) and -Dexample.initTimeoutMs the init
 * timeout (default 5000).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static void main(String[] args) {
        System.setProperty("example.job", args.length > 0 ? args[0] : "init");
        Result result = JUnitCore.runClasses(ExampleHost.class);
        result.getFailures().forEach(failure -> {
            System.out.println("job failed: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        });
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    ExampleActivity activity;
    String mediationConfig;

    static void print(String line) {
        System.out.println(line);
    }

    /** Lets the main Looper run for the given stretch of (simulated) time. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void run() throws Exception {
        String job = System.getProperty("example.job", "init");
        mediationConfig = new String(Files.readAllBytes(Paths.get(
                System.getProperty("example.config", "example/mediation.json"))), StandardCharsets.UTF_8);
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        print("job " + job);
        switch (job) {
            case "init":
                init();
                break;
            default:
                throw new IllegalArgumentException("unknown job " + job);
        }
    }

    /** Inits the SDK, then prints the result and each configured network's readiness. */
    void init() throws Exception {
        TapAdConfig config = new TapAdConfig();
        config.mMediaId = 1000L;
        config.mMediationConfig = mediationConfig;
        config.mInitTimeoutMs = Long.getLong("example.initTimeoutMs", 5000L);
        DirichletSdk.init(activity, config, new DirichletSdk.InitListener() {
            @Override
            public void onInitSuccess() {
                print("onInitSuccess");
            }

            @Override
            public void onInitFail(int code, String message) {
                print("onInitFail code=" + code + " message=" + message);
            }
        });
        idle(10_000L);
        RegistrySource source = ConfigHolder.STORE.primary;
        AdapterRegistry registry = source == null ? AdapterRegistry.EMPTY : source.registry;
        JSONArray networks = new JSONObject(mediationConfig).getJSONArray("networks");
        for (int i = 0; i < networks.length(); i++) {
            int id = networks.getJSONObject(i).getInt("network");
            AdNetworkType type = AdNetworkType.getAdNetworkForValue(id);
            print("network " + (type == null ? String.valueOf(id) : type.getName())
                    + (registry.networks.contains(id) ? " ready" : " not ready"));
        }
    }
}
