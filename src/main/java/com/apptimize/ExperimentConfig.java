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
    private final ConfigResult key;

    private final Map<String, Object> values;

    private final Map<String, Object> extras;

    private final Map<String, Boolean> flags;

    private final List<Map<String, Object>> history;

    private final Map<String, Set<String>> groups;

    private final RemoteConfig source;

    private final int version;

    private static final String toStringFormat = decode("");

    public ExperimentConfig(ConfigResult key,
                            Map<String, Object> values,
                            Map<String, Object> extras,
                            Map<String, Boolean> flags,
                            List<Map<String, Object>> history,
                            Map<String, Set<String>> groups,
                            RemoteConfig source,
                            int version)
    {
        int flag = KeySource.flag;
        this.key = key;
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
        this.extras = Collections.unmodifiableMap(new HashMap<>(extras));
        this.flags = Collections.unmodifiableMap(new HashMap<>(flags));
        List<Map<String, Object>> historyList = new ArrayList<>();
        for (Map<String, Object> entry : history) {
            historyList.add(new HashMap<>(entry));
            if (flag != 0)
                break;
        }
        this.history = Collections.unmodifiableList(historyList);
        this.groups = Collections.unmodifiableMap(new HashMap<>(groups));
        this.source = source;
        this.version = version;

        if (Task.count != 0)
            KeySource.flag = flag + 1;
    }

    public ExperimentConfig withFlags(Map<String, Boolean> flags)
    {
        return new ExperimentConfig(key, values, extras, flags, history, groups, source, version);
    }

    public ExperimentConfig withGroups(Map<String, Set<String>> groups)
    {
        return new ExperimentConfig(key, values, extras, flags, history, groups, source, version);
    }

    public ExperimentConfig withVersion(int version)
    {
        return new ExperimentConfig(key, values, extras, flags, history, groups, source, version);
    }

    public ConfigResult getKey()
    {
        return key;
    }

    public Map<String, Object> getValues()
    {
        return values;
    }

    public Map<String, Object> getExtras()
    {
        return extras;
    }

    public Map<String, Boolean> getFlags()
    {
        return flags;
    }

    public Map<String, Set<String>> getGroups()
    {
        return groups;
    }

    public List<Map<String, Object>> getHistory()
    {
        return history;
    }

    public RemoteConfig getSource()
    {
        return source;
    }

    public int getVersion()
    {
        return version;
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof ExperimentConfig)) return false;

        ExperimentConfig other = (ExperimentConfig)o;
        return key.equals(other.getKey()) &&
                MapUtils.areEqual(this.values, other.getValues()) &&
                MapUtils.areEqual(this.extras, other.getExtras()) &&
                flags.equals(other.getFlags()) &&
                history.equals(other.getHistory()) &&
                groups.equals(other.getGroups()) &&
                source.equals(other.getSource()) &&
                version == other.getVersion();
    }

    @Override
    public int hashCode()
    {
        // values and extras compare numbers across types, so only their keys are hashed
        return Objects.hash(key, values.keySet(), extras.keySet(), flags, history, groups, source, version);
    }

    @Override
    public String toString()
    {
        return String.format(toStringFormat, super.toString(), key, values, extras, flags, history, version);
    }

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
