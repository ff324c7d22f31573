/*
 * Checks how RemoteConfig values are read, merged and compared: the default config and the default
 * builder, parsing from JSON, a ConfigBuilder merge in which the server's non-null fields override
 * the defaults and its null fields keep them, and equality that depends on the list fields.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Test
    public void serverSettingsMergeOverTheDefaults() throws Exception {
        assertEquals(Collections.singleton(Target.ALWAYS_ENABLED), RemoteConfig.DEFAULT.getEnabledEventTypes());
        assertTrue(ConfigBuilder.createDefault().build().isDefault());

        // JSON keys are hidden strings (all ""), so the one list fills every list field.
        RemoteConfig parsed = RemoteConfig.fromJson(new JSONObject().put("", new JSONArray(Arrays.asList("a", "b"))));
        // The parsed object gives no poll interval, so that field stays null while the list fields
        // take the array.
        assertNull(parsed.getPollIntervalMs());
        assertEquals(Arrays.asList("a", "b"), parsed.getFeatureNames());

        // Only the poll interval and two list fields are set; every other argument is null.
        RemoteConfig server = new RemoteConfig(5000L, null, null, null, null, Arrays.asList("variant"),
                Arrays.asList("event"), null, null, null);
        RemoteConfig merged = ConfigBuilder.createDefault().merge(server).build();
        assertEquals(Long.valueOf(5000L), merged.getPollIntervalMs());
        // The server left the expiry null, so the default builder's value survives the merge.
        assertEquals(Long.valueOf(86400000L), merged.getExpiryMs());
        assertEquals(Arrays.asList("variant"), merged.getVariantNames());
        assertEquals(Arrays.asList("event"), merged.getEventNames());

        // Changing one list, or setting the last list argument, makes the configs unequal, so
        // equality covers those fields.
        assertNotEquals(server, new RemoteConfig(5000L, null, null, null, null, Arrays.asList("other"),
                Arrays.asList("event"), null, null, null));
        assertNotEquals(server, new RemoteConfig(5000L, null, null, null, null, Arrays.asList("variant"),
                Arrays.asList("event"), null, null, Arrays.asList("key")));
    }
}
