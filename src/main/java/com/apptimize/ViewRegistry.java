/*
 * Keeps a two-level map from class name to property key to Binding, and finds bindings by walking
 * an object's class chain upward from its own class. register files a binding under its accessor's
 * type and key. registerAndBind also resolves the accessor's method and, once a TrackingContext is
 * set, guards that method with a BindingHook. serializeView reads the bindings for each class in
 * the view's chain into one JSON array, logging read failures. RuntimeFlags.sdkServer, read once
 * per call, counts registrations and limits serialization to the view's own class and at most one
 * binding.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Locates the property bindings registered for a view's class hierarchy.
 * <p>
 * <p>Property bindings are stored in a map organized by class name first then by property key.
 */
public class ViewRegistry {
    public static final String tag;
    private TrackingContext context;
    /**
     * The outer key is Class.getName(). A later registration with the same class and key replaces
     * the earlier binding.
     */
    private final Map<String, Map<String, Binding<?, ?, ?>>> registry;

    private static final String[] strings;

    public ViewRegistry() {
        registry = new HashMap<>();
    }

    /**
     * Only warns and never rejects: a Drawable- or Element-valued binding whose key is not an
     * image key is still registered.
     */
    private static void warnIfUnsupported(Binding<?, ?, ?> binding) {
        Class valueClass = binding.getConverter().getValueClass();

        if (Drawable.class.isAssignableFrom(valueClass)
                || Element.class.isAssignableFrom(valueClass)) {
            if (!ImageLoader2.isImageKey(binding.getKey())) {
                Logger.logError(tag, strings[0] + binding.getKey() + strings[1]);
            }
        }
    }

    public Binding register(Binding<?, ?, ?> binding) {
        // Read once, so the counter update below follows the flag's value at the start of the
        // call.
        final boolean sdkServer = RuntimeFlags.sdkServer;
        String className = binding.getAccessor().getType().getName();
        warnIfUnsupported(binding);

        // Creates the per-class map the first time its class is registered.
        if (!registry.containsKey(className)) {
            registry.put(className, new HashMap<String, Binding<?, ?, ?>>());
        }

        registry.get(className).put(binding.getKey(), binding);
        if(sdkServer) {
            // Counts every registration while sdkServer is on, including ones that replace an
            // existing key.
            Counter.value +=1;
        }
        return binding;
    }

    private void bindMethod(Binding<?, ?, ?> binding, Method method) {
        // A null method is only logged at local debug level; the binding stays registered but has
        // no method.
        if (method == null) {
            Logger.logLocalDebug(tag, strings[7] + binding);
            return;
        }
        // Without a context set through setContext, the method is neither guarded nor stored on
        // the binding, and an error is logged. With a context, the method is guarded before it is
        // stored.
        if (context != null) {
            ReflectionGuard.guard(method, new BindingHook(context, binding, method));
            binding.setMethod(method);
            return;
        }
        Logger.logError(tag, strings[6]);
    }

    public <S, T, V> Binding<S, T, V> registerAndBind(Binding<S, T, V> binding) {
        // Registers first, so a binding whose accessor method lookup fails can still be found by
        // findProperty, just without a method.
        register(binding);
        try {
            bindMethod(binding, binding.getAccessor().getMethod());
        } catch (NoSuchMethodException e) {
            Logger.logWarningThrowable(tag, strings[5] + binding.getKey(), e);
        }
        return binding;
    }

    public void bind(Binding<?, ?, ?> binding, Method method) {
        bindMethod(binding, method);
    }

    /**
     * Returns the binding for the given property of the given object.  The object's class or
     * any of its superclasses must have previously been registered with the ViewRegistry for a
     * valid binding to be returned.  If no such binding exists, returns null.
     *
     * @param key    The name of the property
     * @return The property binding associated with the input object and property key
     */
    public Binding<?, ?, ?> findProperty(Object object, String key) {
        // The lookup starts at the runtime class of object.
        return findInHierarchy(object.getClass(), key);
    }

    private Binding<?, ?, ?> findInHierarchy(Class<?> clazz, String key) {
        if (clazz == null) {
            return null;
        }

        // The first class up the chain that has the key wins; for example, a key registered on
        // both a class and its superclass resolves to the subclass's binding. The walk returns
        // null once it passes Object, whose superclass is null.
        Map<String, Binding<?, ?, ?>> mapping = registry.get(clazz.getName());
        if (mapping != null && mapping.containsKey(key)) {
            return mapping.get(key);
        } else {
            return findInHierarchy(clazz.getSuperclass(), key);
        }
    }

    /**
     * Uses the bindings stored in the registry to serialize the properties of a view,
     * walking up its class hierarchy.
     *
     * @param view  The view to serialize, which should have previously been registered
     * @return array of the serialized view properties
     */
    public JSONArray serializeView(View view) {
        final boolean sdkServer = RuntimeFlags.sdkServer;
        // Walks upward from the view's runtime class, adding outputs within each class in HashMap
        // iteration order, so their order inside a class is unspecified.
        Class clazz = view.getClass();
        JSONArray allProperties = new JSONArray();

        while (clazz != null) {
            Map<String, Binding<?, ?, ?>> mapping = registry.get(clazz.getName());

            if (mapping != null) {
                for (Binding<?, ?, ?> binding : mapping.values()) {
                    try {
                        JSONObject properties = binding.read(view);
                        // A null read is logged, and it is added to the array only in sdkServer
                        // mode.
                        if (properties == null) {
                            Logger.logInfo(tag,
                                    String.format(strings[4], binding.getKey(), view));
                        }
                        if (properties != null || sdkServer) {
                            allProperties.put(properties);
                        }
                    } catch (JSONException e) {
                        Logger.logDebugThrowable(tag,
                                String.format(strings[2], binding.getKey(), view), e);
                    } catch (ConfigException e) {
                        // Unsupported config errors are skipped without a log only when neither
                        // debug nor sdkServer is set. Every other ConfigException is logged at
                        // info level, and the loop moves on.
                        if (e instanceof UnsupportedConfigException
                            && !BuildFlags.debug && !sdkServer) {
                            // this exception type is not logged
                            continue;
                        }
                        Logger.logInfoThrowable(tag,
                                String.format(strings[3],
                                        binding.getKey(), view), e);
                    }

                    // In sdkServer mode, only the first binding of the class is tried, whether its
                    // read succeeded or failed.
                    if(sdkServer){
                        break;
                    }
                }
            }
            clazz = clazz.getSuperclass();
            // In sdkServer mode the walk stops after the view's own class, so superclass bindings
            // are never read.
            if(sdkServer){
                break;
            }
        }

        return allProperties;
    }

    /**
     * Must be called before registerAndBind or bind for them to attach methods; setting a context
     * later does not change bindings handled earlier.
     */
    public void setContext(TrackingContext context) {
        this.context = context;
    }

    static {
        // Eight passes fill the table: state -1 writes slot 0, states 0 to 6 write slots 1 to 7,
        // and the pass in state 6 publishes strings and sets tag.
        String[] decoded = new String[8];
        String[] slots = decoded;
        int index = 0;
        String encoded = "";
        int state = -1;
        outer:
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int mode;
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // Position-mod-5 XOR keys for this class's table.
                        switch (pos % 5) {
                            case 0:
                                key = 75;
                                break;
                            case 1:
                                key = 22;
                                break;
                            case 2:
                                key = 125;
                                break;
                            case 3:
                                key = 111;
                                break;
                            default:
                                key = 62;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    mode = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    // Interned, so each entry is the JVM's canonical instance for its text.
                    String value = new String(buffer).intern();
                    int remaining = end;
                    switch (current) {
                        case 0:
                            slots[index] = value;
                            slots = decoded;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            slots[index] = value;
                            slots = decoded;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            slots[index] = value;
                            slots = decoded;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            slots[index] = value;
                            slots = decoded;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            slots[index] = value;
                            slots = decoded;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            slots[index] = value;
                            slots = decoded;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        case 6:
                            slots[index] = value;
                            strings = decoded;
                            tag = ViewRegistry.class.getSimpleName();
                            break outer;
                        default:
                            slots[index] = value;
                            slots = decoded;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                mode = 0;
            }
        }
    }
}
