/*
 * Resolves a condition subject in steps. It looks up the named remote-config attribute as a URL
 * template, fills that template from the device attributes and version, and returns the entry
 * stored under the resulting URL in config's groups. A missing template or an unbuildable URL
 * yields null. writeTo records only the name in the JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A condition subject backed by a URL-fetched set: the set loaded for the property's resolved URL.
 */
class PropertyCheck extends Attribute {
    private final String name;

    PropertyCheck(String name) {
        this.name = name;
    }

    static String getPropertyName(PropertyCheck check) {
        return check.name;
    }

    @Override
    public Object getValue(ExperimentConfig config) {
        String template = config.getRemoteConfig().getAttributes().get(name);
        if (template == null) {
            return null;
        }
        String url = KeySource.buildUrlWithIndex(template, config.getDeviceAttributes(), config.getVersion());
        return url == null ? null : config.getGroups().get(url);
    }

    @Override
    public void onMissingValue() {
        Logger.logReleaseVerbose(KeySource.TAG, name);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(KeySource.STRINGS[31], name);
    }
}
