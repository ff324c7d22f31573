/*
 * Checks that a rule's force and allow conditions decide whether the activation filter reports it
 * active for a user whose city is Berlin. Node is a minimal rule with no sub-rules that carries
 * the two condition lists. cityIs builds a city-equality condition. walk chains the settings,
 * override, sampler, activation and identity filters into one TaskBase, records the activation
 * filter's value each time a node is visited, and returns those values in node order.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EligibilityTest {
    /**
     * Implements both interfaces, so one object supplies condition lists to the filters and can
     * itself be visited; getSubRules returns an empty list, so it has no children to walk.
     */
    private static class Node implements FilterProvider, Rule {
        final List<KeySource> force;
        final List<KeySource> allow;

        Node(List<KeySource> force, List<KeySource> allow) {
            this.force = force;
            this.allow = allow;
        }

        public List<KeySource> getForceConditions() {
            return force;
        }

        public List<KeySource> getAllowConditions() {
            return allow;
        }

        /**
         * Double dispatch: the visitor decides what happens to this node, and its boolean result
         * is returned unchanged.
         */
        public boolean accept(Visitor visitor) {
            return visitor.visit(this);
        }

        public List<Rule> getSubRules() {
            return Collections.emptyList();
        }
    }

    /**
     * The KeySource constructor is reached by reflection and opened with setAccessible. It is
     * called with its five parameter types: a scalar value, the "city" attribute, the EQUALS
     * operator, the expected city and no lifecycle controller.
     */
    private static KeySource cityIs(String city) throws Exception {
        Constructor<KeySource> constructor = KeySource.class.getDeclaredConstructor(
                ValueType.class, Attribute.class, Operator.class, Object.class, LifecycleController.class);
        constructor.setAccessible(true);
        return constructor.newInstance(ValueType.SCALAR, new ScopeCheck("city"), Operator.EQUALS, city, null);
    }

    /**
     * Builds fresh filter objects on every call, so no state carries over between walks; the
     * activation filter is wired to the same sampler, settings evaluator and override state that
     * are added to the chain.
     */
    private static List<Boolean> walk(ExperimentConfig cfg, Node... nodes) {
        SettingsEvaluator settings = new SettingsEvaluator(cfg);
        ActivationFilter activation = new ActivationFilter();
        OverrideState overrides = new OverrideState(new HashSet<Long>());
        Sampler sampler = new Sampler();
        // Wiring happens before the first accept, so the activation filter is connected before any
        // node reaches it.
        ActivationFilter.setSampler(activation, sampler);
        ActivationFilter.setSettingsEvaluator(activation, settings);
        ActivationFilter.setOverrideState(activation, overrides);
        final List<Boolean> active = new ArrayList<>();
        final ActivationFilter seen = activation;
        TaskBase walk = new TaskBase(new Visitor() {
            // Records the activation filter's value at the moment the chain reaches the visitor,
            // giving one entry per visited node.
            public boolean visit(Rule node) {
                active.add(seen.getValue());
                return false;
            }
        }).addFilter(settings).addFilter(overrides).addFilter(sampler).addFilter(activation).addFilter(new IdentityEvaluator());
        for (Node node : nodes) {
            node.accept(walk);
        }
        return active;
    }

    @Test
    public void forceAndAllowConditionsDecideEligibility() throws Exception {
        Map<String, Object> user = new HashMap<>();
        user.put("city", "Berlin");
        // The user attributes hold only city Berlin; the other maps are empty and the remote
        // config is the default.
        ExperimentConfig cfg = new ExperimentConfig(new ConfigResult(null), user, new HashMap<String, Object>(),
                new HashMap<String, Boolean>(), Collections.<Map<String, Object>>emptyList(),
                new HashMap<String, Set<String>>(), RemoteConfig.DEFAULT, 1);
        List<KeySource> none = Collections.emptyList();
        // Node one's allow condition matches, giving true. Node two has no force condition and its
        // allow condition asks for Rome, giving false. Node three's allow condition fails, but its
        // force condition matches Berlin, giving true.
        List<Boolean> active = walk(cfg,
                new Node(none, Collections.singletonList(cityIs("Berlin"))),
                new Node(none, Collections.singletonList(cityIs("Rome"))),
                new Node(Collections.singletonList(cityIs("Berlin")), Collections.singletonList(cityIs("Rome"))));
        assertEquals(java.util.Arrays.asList(true, false, true), active);
    }
}
