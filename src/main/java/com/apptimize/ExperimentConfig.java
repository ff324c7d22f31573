/*
 * Immutable snapshot of an experiment configuration: a start result, user and device attributes,
 * boolean flags, remote settings, named groups of strings, a remote config and a version number.
 * The constructor copies every incoming collection and wraps it as unmodifiable, so the getters
 * can hand out the stored collections directly. The with methods build changed copies by rerunning
 * the constructor, so each of them copies all the collections again. Equality checks every field,
 * but the attribute maps go through MapUtils.areEqual, and hashing uses only the attribute key
 * sets so that it stays consistent with that looser comparison.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ExperimentConfig
{
    private final ConfigResult startConfig;

    private final Map<String, Object> userAttributes;

    private final Map<String, Object> deviceAttributes;

    private final Map<String, Boolean> flags;

    private final List<Map<String, Object>> remoteSettings;

    private final Map<String, Set<String>> groups;

    private final RemoteConfig remoteConfig;

    private final int version;

    /**
     * Decoded once when the class loads and then reused by every toString call.
     */
    private static final String toStringFormat = decode("");

    public ExperimentConfig(ConfigResult startConfig,
                            Map<String, Object> userAttributes,
                            Map<String, Object> deviceAttributes,
                            Map<String, Boolean> flags,
                            List<Map<String, Object>> remoteSettings,
                            Map<String, Set<String>> groups,
                            RemoteConfig remoteConfig,
                            int version)
    {
        int flag = KeySource.flag;
        this.startConfig = startConfig;
        // The copies are shallow: keys and values are shared with the caller's maps, but entries
        // the caller adds or removes later do not reach this object.
        this.userAttributes = Collections.unmodifiableMap(new HashMap<>(userAttributes));
        this.deviceAttributes = Collections.unmodifiableMap(new HashMap<>(deviceAttributes));
        this.flags = Collections.unmodifiableMap(new HashMap<>(flags));
        List<Map<String, Object>> remoteSettingsList = new ArrayList<>();
        // Each settings entry gets its own HashMap copy, and only the outer list is wrapped as
        // unmodifiable, so the inner maps returned by getRemoteSettings are ordinary maps.
        for (Map<String, Object> entry : remoteSettings) {
            remoteSettingsList.add(new HashMap<>(entry));
            if (flag != 0)
                break;
        }
        this.remoteSettings = Collections.unmodifiableList(remoteSettingsList);
        this.groups = Collections.unmodifiableMap(new HashMap<>(groups));
        this.remoteConfig = remoteConfig;
        this.version = version;

        if (Task.count != 0)
            KeySource.flag = flag + 1;
    }

    /**
     * Like withGroups and withVersion below, this returns a new instance with one field replaced
     * and leaves the current instance unchanged.
     */
    public ExperimentConfig withFlags(Map<String, Boolean> flags)
    {
        return new ExperimentConfig(startConfig, userAttributes, deviceAttributes, flags, remoteSettings, groups, remoteConfig, version);
    }

    public ExperimentConfig withGroups(Map<String, Set<String>> groups)
    {
        return new ExperimentConfig(startConfig, userAttributes, deviceAttributes, flags, remoteSettings, groups, remoteConfig, version);
    }

    public ExperimentConfig withVersion(int version)
    {
        return new ExperimentConfig(startConfig, userAttributes, deviceAttributes, flags, remoteSettings, groups, remoteConfig, version);
    }

    public ConfigResult getStartConfig()
    {
        return startConfig;
    }

    public Map<String, Object> getUserAttributes()
    {
        return userAttributes;
    }

    public Map<String, Object> getDeviceAttributes()
    {
        return deviceAttributes;
    }

    public Map<String, Boolean> getFlags()
    {
        return flags;
    }

    public Map<String, Set<String>> getGroups()
    {
        return groups;
    }

    public List<Map<String, Object>> getRemoteSettings()
    {
        return remoteSettings;
    }

    public RemoteConfig getRemoteConfig()
    {
        return remoteConfig;
    }

    public int getVersion()
    {
        return version;
    }

    /**
     * Calls equals on startConfig and remoteConfig directly, so both must be non-null for this
     * method to run; a null argument or one of another type fails the instanceof check and gives
     * false.
     */
    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof ExperimentConfig)) return false;

        ExperimentConfig other = (ExperimentConfig)o;
        return startConfig.equals(other.getStartConfig()) &&
                MapUtils.areEqual(this.userAttributes, other.getUserAttributes()) &&
                MapUtils.areEqual(this.deviceAttributes, other.getDeviceAttributes()) &&
                flags.equals(other.getFlags()) &&
                remoteSettings.equals(other.getRemoteSettings()) &&
                groups.equals(other.getGroups()) &&
                remoteConfig.equals(other.getRemoteConfig()) &&
                version == other.getVersion();
    }

    @Override
    public int hashCode()
    {
        // user and device attributes compare numbers across types, so only their keys are hashed
        return Objects.hash(startConfig, userAttributes.keySet(), deviceAttributes.keySet(), flags, remoteSettings, groups, remoteConfig, version);
    }

    /**
     * Passes seven arguments to the shared format: the inherited identity string, the start
     * config, both attribute maps, the flags, the remote settings and the version; groups and the
     * remote config are not passed.
     */
    @Override
    public String toString()
    {
        return String.format(toStringFormat, super.toString(), startConfig, userAttributes, deviceAttributes, flags, remoteSettings, version);
    }

    /**
     * Position i uses the key picked by i % 5, so positions 2 and 7 both use 37. Because XOR
     * undoes itself, applying decode twice returns the input, and the result is interned.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        // XOR each character with a rotating five-value key
        while (index < chars.length)
        {
            int keyPart;
            switch (index % 5)
            {
                case 0:
                    keyPart = 37;
                    break;
                case 1:
                    keyPart = 44;
                    break;
                case 2:
                    keyPart = 37;
                    break;
                case 3:
                    keyPart = 75;
                    break;
                default:
                    keyPart = 9;
                    break;
            }
            chars[index] = (char) (chars[index] ^ keyPart);
            index++;
        }
        return new String(chars).intern();
    }
}
