/*
 * Exercises targeting conditions against a fixed ExperimentConfig that holds user attributes,
 * device attributes, a list of setting maps and start properties. Conditions are built through
 * KeySource's constructor by reflection, with the value type chosen by KeySource.typeOf for the
 * operator; evaluate returns TRUE, FALSE or null for undecided. The second test places conditions
 * in an Experiment's allow and force lists, checks which ones it reports, and checks
 * ExperimentConfig equality.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetingTest {
    // The condition keys of the wire format are hidden strings (all ""), so KeySource.fromJson can only read an
    // empty condition; the others are built with KeySource's own constructor.
    private static KeySource condition(Attribute subject, Operator operator, Object value) throws Exception {
        // The constructor is looked up by its exact parameter types and made accessible, so a
        // change to its parameter list makes this throw NoSuchMethodException.
        Constructor<KeySource> constructor = KeySource.class.getDeclaredConstructor(
                ValueType.class, Attribute.class, Operator.class, Object.class, LifecycleController.class);
        constructor.setAccessible(true);
        // The LifecycleController argument is null, so these conditions are evaluated without one.
        return constructor.newInstance(KeySource.typeOf(operator), subject, operator, value, null);
    }

    private static KeySource user(String name, Operator operator, Object value) throws Exception {
        // ScopeCheck reads the named key from the config's user attributes, as the checks on age
        // and city below show.
        return condition(new ScopeCheck(name), operator, value);
    }

    @Test
    public void conditionsDecideOnUserAndDeviceAttributes() throws Exception {
        Map<String, Object> user = new HashMap<>();
        user.put("age", 30);
        user.put("city", "Berlin");
        user.put("premium", true);
        Map<String, Object> device = new HashMap<>();
        device.put("tags", new HashSet<>(Arrays.asList("b", "c")));
        Map<String, Object> setting = new HashMap<>();
        setting.put("plan", "gold");
        setting.put("seats", 3);
        Properties props = new Properties();
        props.setProperty("known", "1");
        ExperimentConfig cfg = new ExperimentConfig(new ConfigResult(props), user, device,
                new HashMap<String, Boolean>(), Collections.singletonList(setting),
                new HashMap<String, Set<String>>(), RemoteConfig.DEFAULT, 1);

        // The string "30" is compared with the stored integer 30 as a number, so greater-or-equal
        // holds.
        assertTrue(user("age", Operator.GREATER_THAN_OR_EQUAL, "30").evaluate(cfg));
        // String equality ignores case here: berlin matches Berlin.
        assertTrue(user("city", Operator.EQUALS, "berlin").evaluate(cfg));
        // Ordering on a string attribute has no answer, so the result is null rather than false.
        assertNull(user("city", Operator.GREATER_THAN, "a").evaluate(cfg));
        assertTrue(user("city", Operator.MATCHES, "ber.*").evaluate(cfg));
        // An invalid pattern such as "(" gives null instead of throwing.
        assertNull(user("city", Operator.MATCHES, "(").evaluate(cfg));
        assertTrue(user("premium", Operator.IS_TRUE, null).evaluate(cfg));
        assertTrue(user("city", Operator.IN_LIST, Arrays.asList("Paris", "Berlin")).evaluate(cfg));
        // A missing attribute leaves the condition undecided.
        assertNull(user("missing", Operator.EQUALS, "x").evaluate(cfg));
        // The device tag set {b, c} shares b with {a, b}, so the sets intersect.
        assertTrue(condition(new KeyedAttribute("tags"), Operator.INTERSECTS,
                new HashSet<>(Arrays.asList("a", "b"))).evaluate(cfg));
        // The only setting map has plan set to gold, so the dictionary match finds it.
        assertTrue(condition(new ListCheck("settings"), Operator.MATCHES_DICTIONARY,
                Collections.singletonMap("plan", "gold")).evaluate(cfg));

        KeySource no = user("age", Operator.LESS_THAN, 18);
        KeySource yes = user("city", Operator.NOT_EQUALS, "Rome");
        // AND with one false child is false, and OR with one true child is true, whatever the
        // order of the children.
        assertFalse(condition(null, Operator.AND, Arrays.asList(yes, no)).evaluate(cfg));
        assertTrue(condition(null, Operator.OR, Arrays.asList(no, yes)).evaluate(cfg));
        assertTrue(condition(null, Operator.NOT, Collections.singletonList(no)).evaluate(cfg));
        // IS_UNDEFINED turns its child's null into true.
        assertTrue(condition(null, Operator.IS_UNDEFINED,
                Collections.singletonList(user("missing", Operator.EQUALS, "x"))).evaluate(cfg));

        // KEY_PRESENT looks the name up in the start properties, which hold known.
        assertTrue(condition(null, Operator.KEY_PRESENT, "known").evaluate(cfg));
        // An unsupported operator evaluates to true, so it excludes no one.
        assertTrue(condition(null, Operator.OPERATOR_UNSUPPORTED, "between").evaluate(cfg));
        // A condition whose operator can't be read stays undecided.
        assertNull(KeySource.fromJson(new JSONObject(), null).evaluate(cfg));
        // A compound condition with a child that could not be read has no keys from it.
        assertTrue(condition(null, Operator.AND, Arrays.asList(yes, null)).getKeys(cfg).isEmpty());
    }

    @Test
    public void experimentReportsItsMatchingAllowAndForceConditions() throws Exception {
        Map<String, Object> user = new HashMap<>();
        user.put("age", 30);
        user.put("city", "Berlin");
        ExperimentConfig cfg = new ExperimentConfig(new ConfigResult(null), user, new HashMap<String, Object>(),
                new HashMap<String, Boolean>(), Collections.<Map<String, Object>>emptyList(),
                new HashMap<String, Set<String>>(), RemoteConfig.DEFAULT, 1);
        // Both list types are built through their List constructors by reflection, in the same way
        // as the conditions.
        Constructor<CriteriaSet> allow = CriteriaSet.class.getDeclaredConstructor(List.class);
        allow.setAccessible(true);
        Constructor<ItemList> force = ItemList.class.getDeclaredConstructor(List.class);
        force.setAccessible(true);
        Experiment experiment = new Experiment(allow.newInstance(Arrays.asList(user("age", Operator.LESS_THAN, 18))),
                force.newInstance(Arrays.asList(user("city", Operator.EQUALS, "Berlin"))), "test", 0L, 0L, "", 1L, "",
                Collections.<BuildFlags>emptyList());
        // The allow condition age < 18 fails for age 30, so no allow entry is reported.
        assertEquals(0, experiment.getPrimaryJson(cfg).length());
        // The force condition city = Berlin holds, so its first reported entry carries the matched
        // value.
        assertEquals("Berlin", experiment.getSecondaryJson(cfg).getJSONObject(0).get(""));

        // Two configs built from the same field values compare equal even though the maps are new
        // objects.
        assertEquals(cfg, new ExperimentConfig(cfg.getStartConfig(), user, new HashMap<String, Object>(),
                new HashMap<String, Boolean>(), Collections.<Map<String, Object>>emptyList(),
                new HashMap<String, Set<String>>(), RemoteConfig.DEFAULT, 1));
        // A different list map alone makes the configs unequal.
        assertNotEquals(cfg, new ExperimentConfig(cfg.getStartConfig(), user, new HashMap<String, Object>(),
                new HashMap<String, Boolean>(), Collections.<Map<String, Object>>emptyList(),
                Collections.singletonMap("list", Collections.singleton("u1")), RemoteConfig.DEFAULT, 1));
    }
}
