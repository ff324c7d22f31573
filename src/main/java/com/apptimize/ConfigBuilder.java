/*
 * Builds a RemoteConfig by starting from the values of one config and overlaying later ones field
 * by field. The constructor copies all ten fields, merge replaces only the fields the other config
 * sets, setCustomValue adds one attribute entry, and build creates a new RemoteConfig from the
 * current values. Lists and maps are shared by reference with the configs they came from, except
 * the attribute map, which setCustomValue copies before changing it.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigBuilder {
    private List<String> tagNames;

    private Map<String, String> attributes;
    private List<String> enabledKeys;

    private Long maxAgeMs;
   private Long pollIntervalMs;

   private Long retryDelayMs;
   private Long expiryMs;

   private List<String> variantNames;        private List<String> featureNames;

   private List<String> eventNames;

   /**
    * Attribute key under which setCustomValue stores its value.
    */
   private static final String customKey = decode("");

    /**
     * Every field is taken as is, nulls included, so a null in the base config stays null unless a
     * merge supplies a value.
     */
    public ConfigBuilder(RemoteConfig remoteConfig) {
      this.pollIntervalMs = remoteConfig.pollIntervalMs;
        this.expiryMs = remoteConfig.expiryMs;

      this.retryDelayMs = remoteConfig.retryDelayMs;
      this.maxAgeMs = remoteConfig.maxAgeMs;
      this.featureNames = remoteConfig.featureNames;
      this.eventNames = remoteConfig.eventNames;
      this.variantNames = remoteConfig.variantNames;
      this.tagNames = remoteConfig.tagNames;

      this.attributes = remoteConfig.attributes;
      this.enabledKeys = remoteConfig.enabledKeys;
   }

    /**
     * Starts from RemoteConfig.DEFAULT; merging onto it overrides only the fields the merged
     * config sets.
     */
    public static ConfigBuilder createDefault()
   {
      return new ConfigBuilder(RemoteConfig.DEFAULT);
   }    // createDefault

    /**
     * Null fields in other keep the current value, so merging cannot clear a field, and lists
     * replace the old ones whole rather than being combined; for example, a builder with poll
     * 60000 merged with poll null and expiry 5000 ends with poll 60000 and expiry 5000.
     */
    public ConfigBuilder merge(RemoteConfig other) {
        if(other == null) {
            return this;
        }
        if (other.pollIntervalMs != null) {
            this.pollIntervalMs = other.pollIntervalMs;
        }
        if (other.expiryMs != null) {
            this.expiryMs = other.expiryMs;
        }

        if(other.retryDelayMs != null) {
            this.retryDelayMs = other.retryDelayMs;
        }
        if (other.maxAgeMs != null) {
            this.maxAgeMs = other.maxAgeMs;
        }

        if (other.featureNames != null) {
            this.featureNames = other.featureNames;
        }
        if (other.eventNames != null) {
            this.eventNames = other.eventNames;
        }
        if (other.variantNames != null) {
            this.variantNames = other.variantNames;
        }
        if (other.tagNames != null) {
            this.tagNames = other.tagNames;
        }

        if (other.attributes != null) {
            this.attributes = other.attributes;
        }
        if (other.enabledKeys != null) {
            this.enabledKeys = other.enabledKeys;
        }

        return this;
    }

    /**
     * The map is copied before the put, so the map shared with the source config is left
     * unchanged; a null value is ignored, and an existing entry under the key is overwritten.
     */
    public ConfigBuilder setCustomValue(String customValue) {
        if (customValue != null) {
            Map<String, String> attrsCopy = new HashMap<String, String>(this.attributes);
            attrsCopy.put(customKey, customValue);
            this.attributes = attrsCopy;
        }
        return this;
    }

    public RemoteConfig build() {
        // The argument order differs from the field order: variant names come before event names
        // here.
        return new RemoteConfig(pollIntervalMs, expiryMs, retryDelayMs, maxAgeMs, featureNames, variantNames, eventNames, tagNames, attributes, enabledKeys);
    }

    // strings are stored XOR-encoded
    private static String decode(String encoded) {
        // Same positional five-key XOR as the other classes, with this class's own keys.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
