package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigBuilder {
    private List<String> flags;

    private Map<String, String> attributes;
    private List<String> names;

    private Long expiry;
   private Long startTime;

   private Long maxAge;
   private Long endTime;

   private List<String> tags;        private List<String> includeKeys;

   private List<String> excludeKeys;

   private static final String customKey = decode("");

    public ConfigBuilder(RemoteConfig remoteConfig) {
      this.startTime = remoteConfig.pollIntervalMs;
        this.endTime = remoteConfig.expiryMs;

      this.maxAge = remoteConfig.retryDelayMs;
      this.expiry = remoteConfig.maxAgeMs;
      this.includeKeys = remoteConfig.featureNames;
      this.excludeKeys = remoteConfig.eventNames;
      this.tags = remoteConfig.variantNames;
      this.flags = remoteConfig.tagNames;

      this.attributes = remoteConfig.attributes;
      this.names = remoteConfig.enabledKeys;
   }

    public static ConfigBuilder createDefault()
   {
      return new ConfigBuilder(RemoteConfig.DEFAULT);
   }    // createDefault

    public ConfigBuilder merge(RemoteConfig other) {
        if(other == null) {
            return this;
        }
        if (other.pollIntervalMs != null) {
            this.startTime = other.pollIntervalMs;
        }
        if (other.expiryMs != null) {
            this.endTime = other.expiryMs;
        }

        if(other.retryDelayMs != null) {
            this.maxAge = other.retryDelayMs;
        }
        if (other.maxAgeMs != null) {
            this.expiry = other.maxAgeMs;
        }

        if (other.featureNames != null) {
            this.includeKeys = other.featureNames;
        }
        if (other.eventNames != null) {
            this.excludeKeys = other.eventNames;
        }
        if (other.variantNames != null) {
            this.tags = other.variantNames;
        }
        if (other.tagNames != null) {
            this.flags = other.tagNames;
        }

        if (other.attributes != null) {
            this.attributes = other.attributes;
        }
        if (other.enabledKeys != null) {
            this.names = other.enabledKeys;
        }

        return this;
    }

    public ConfigBuilder setCustomValue(String customValue) {
        if (customValue != null) {
            Map<String, String> attrsCopy = new HashMap<String, String>(this.attributes);
            attrsCopy.put(customKey, customValue);
            this.attributes = attrsCopy;
        }
        return this;
    }

    public RemoteConfig build() {
        return new RemoteConfig(startTime, endTime, maxAge, expiry, includeKeys, tags, excludeKeys, flags, attributes, names);
    }

    // strings are stored XOR-encoded
    private static String decode(String encoded) {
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
