/*
 * Checks whether a TargetingRule reuses an earlier result passed in by key: a rule read with true
 * returns the stored value, a rule read with false evaluates afresh, and without a stored value
 * the rule falls back to its own evaluation. The ExperimentConfig carries only empty maps and
 * defaults.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetingRuleTest {
    @Test
    public void aStoredResultSticksOnlyWhenTheRuleSaysSo() throws Exception {
        ExperimentConfig cfg = new ExperimentConfig(new ConfigResult(null), new HashMap<String, Object>(),
                new HashMap<String, Object>(), new HashMap<String, Boolean>(),
                Collections.<Map<String, Object>>emptyList(), new HashMap<String, Set<String>>(), RemoteConfig.DEFAULT, 1);
        // The rule's JSON keys are hidden strings (all ""), so one value sets its key and its three flags.
        TargetingRule sticky = TargetingRule.fromJson(new JSONObject().put("", true), null);
        TargetingRule loose = TargetingRule.fromJson(new JSONObject().put("", false), null);

        // The stored false wins over the rule's own answer.
        assertEquals(Boolean.FALSE, sticky.evaluate(cfg, Collections.singletonMap("true", false)));
        // The loose rule ignores the stored false and gives its own TRUE.
        assertEquals(Boolean.TRUE, loose.evaluate(cfg, Collections.singletonMap("false", false)));
        // With nothing stored, the sticky rule gives TRUE, as the loose rule did.
        assertEquals(Boolean.TRUE, sticky.evaluate(cfg, Collections.<String, Boolean>emptyMap()));
    }
}
