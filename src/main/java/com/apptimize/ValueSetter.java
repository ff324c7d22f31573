/*
 * Records key/value changes as VALUE_CHANGED events on the app config.
 */
package com.apptimize;

class ValueSetter {
    final AppConfig owner;
    public String key;

    ValueSetter(AppConfig config) {
        this.owner = config;
        this.key = null;
    }

    public void setValue(String key, String value) {
        // A null key records nothing and keeps the previous key.
        if (key == null) {
            return;
        }
        this.key = key;
        // Empty values are recorded as they are; any other value passes through rsaEncrypt first.
        if ("".equals(value)) {
            owner.record(EventType2.VALUE_CHANGED, new CodeAttributeMap(this, key, ""));
        } else {
            value = CryptoUtils.rsaEncrypt(value);
            owner.record(EventType2.VALUE_CHANGED, new CodeAttributeMap(this, key, value));
        }
    }
}
