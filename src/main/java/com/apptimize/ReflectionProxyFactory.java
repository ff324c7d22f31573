package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the ActionInvoker that mirrors calls on a target to the same target in the other processes,
 * and registers it with the core under the target's class name.
 */
public class ReflectionProxyFactory {
    private final Lifecycle target;
    private final Map<String, Method> methods = new HashMap<>();

    public ReflectionProxyFactory(Lifecycle target) {
        this.target = target;
    }

    public ReflectionProxyFactory register(String name, Method method) {
        // Made accessible here so the invoker can call methods that are not public.
        method.setAccessible(true);
        // A second registration under the same name replaces the first.
        methods.put(name, method);
        return this;
    }

    public ActionInvoker build(ApptimizeCore core) {
        String name = target.getClass().getName();
        ActionInvoker invoker = new ActionInvoker(target, core, name, methods);
        // Registered under the target's class name, so two targets of the same class use the same
        // name.
        core.addVariable(name, invoker);
        return invoker;
    }
}
