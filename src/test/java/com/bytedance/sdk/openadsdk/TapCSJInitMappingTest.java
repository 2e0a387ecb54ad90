/*
 * Robolectric test of how TapCSJManagerHolder turns the direct_download_network_type bit flags
 * into the network type array handed to CSJ. The test reads that array back from TTAdSdk.config
 * after initialize.
 */
package com.bytedance.sdk.openadsdk;

import static org.junit.Assert.assertArrayEquals;

import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.lib_csjadapter.TapCSJManagerHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The CSJ adapter's mapping of the config's network bit flags to CSJ's network types, as the
 * CSJ SDK receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class TapCSJInitMappingTest {

    /**
     * The init callback ignores both outcomes, and the array is read from TTAdSdk.config either
     * way.
     */
    int[] typesFor(int flags) throws Exception {
        new TapCSJManagerHolder().initialize(RuntimeEnvironment.getApplication(),
                new AdapterInitConfig(new JSONObject()
                        .put("app_id", "5001121").put("direct_download_network_type", flags)),
                new AdapterInitCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
        return TTAdSdk.config.directDownloadNetworkType;
    }

    @Test
    public void flagsMapInBitOrderWithWifiAsDefault() throws Exception {
        // Bits 0 to 5 map in order to 1, 4, 2, 3, 5, 6. Flags 5 set bits 0 and 2, giving {1, 2};
        // 0x30 sets bits 4 and 5, giving {5, 6}.
        assertArrayEquals(new int[] {1, 2}, typesFor(5));
        assertArrayEquals(new int[] {5, 6}, typesFor(0x30));
        assertArrayEquals(new int[] {1, 4, 2, 3, 5, 6}, typesFor(0x3f));
        // No set bits, or only bit 6, which maps to nothing, fall back to {4}.
        assertArrayEquals(new int[] {4}, typesFor(0));
        assertArrayEquals(new int[] {4}, typesFor(0x40));
    }
}
