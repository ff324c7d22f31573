/*
 * A targeting rule read from and written to JSON: a key string, a list of KeySource conditions and
 * three booleans. evaluate first checks a map of per-key overrides; if this rule's key has an
 * override and resolveDefault maps it to true, that override value is returned as it is. Otherwise
 * the conditions run in order, and the first null or false result is returned. If every condition
 * yields true, or there are none, the result is true. JSON field names come from the strings
 * table, and fromJson and toJson read different entries of it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetingRule implements Rule {
  private String key;
  private List<KeySource> children;
  private boolean enabledOnTrue;
  private boolean enabledOnFalse;
  private boolean defaultValue;

  private TargetingRule(String key, List<KeySource> children, boolean enabledOnTrue, boolean enabledOnFalse, boolean defaultValue) {
    this.key = key;
    // Copies the list and wraps it as unmodifiable, so later changes to the caller's list do not
    // reach the rule.
    this.children = Collections.unmodifiableList(new ArrayList<KeySource>(children));
    this.enabledOnTrue = enabledOnTrue;
    this.enabledOnFalse = enabledOnFalse;
    this.defaultValue = defaultValue;
  }

  public static TargetingRule fromJson(JSONObject json, LifecycleController config) throws JSONException {
    String key = json.optString(strings[1]);
    // A missing or empty key falls back to strings[5].
    if (key == null || key.equals("")) {
      key = strings[5];
    }

    List<KeySource> children = new ArrayList<KeySource>();
    JSONArray array = json.optJSONArray(strings[2]);
    int i = 0;
    // A missing or non-array field leaves the rule with no conditions. getJSONObject throws
    // JSONException if an element is not an object.
    for (int length = array != null ? array.length() : 0; i < length; ++i) {
      children.add(KeySource.fromJson(array.getJSONObject(i), config));
    }

    // Each flag defaults to false when it is absent.
    boolean enabledOnTrue = json.optBoolean(strings[0], false);
    boolean enabledOnFalse = json.optBoolean(strings[4], false);
    boolean defaultValue = json.optBoolean(strings[3], false);

    return new TargetingRule(key, children, enabledOnTrue, enabledOnFalse, defaultValue);
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put(strings[7], this.key);
    json.put(strings[10], KeySource.listToJson(this.children));
    json.put(strings[8], this.enabledOnTrue);
    json.put(strings[9], this.enabledOnFalse);
    json.put(strings[6], this.defaultValue);
    return json;
  }

  /**
   * Maps an override to a flag: null gives defaultValue, TRUE gives enabledOnTrue, FALSE gives
   * enabledOnFalse.
   */
  public boolean resolveDefault(Boolean overrideValue) {
    if (overrideValue == null) {
      return this.defaultValue;
    }
    return overrideValue?this.enabledOnTrue:this.enabledOnFalse;
  }

  public Boolean evaluate(ExperimentConfig context, Map<String, Boolean> experimentState) {
    if (experimentState.containsKey(this.key)) {
      Boolean overrideValue = experimentState.get(this.key);
      // Example: with state {key: FALSE} and enabledOnFalse true, FALSE is returned without
      // checking any condition. An explicit null entry with defaultValue true makes evaluate
      // return null.
      if (this.resolveDefault(overrideValue)) {
        return overrideValue;
      }
    }

    // Stops at the first null or false; later conditions are not evaluated, and a null is passed
    // back unchanged.
    for (KeySource condition : this.children) {
      Boolean value = condition.evaluate(context);
      if (value == null || !value) {
        return value;
      }
    }

    return true;
  }

  public String getKey() {
    return key;
  }

  /**
   * children is already unmodifiable, so this adds another read-only view over the same list.
   */
  public List<KeySource> getChildren() {
    return Collections.unmodifiableList(children);
  }

  @Override
  public boolean accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public List<Rule> getSubRules() {
    return Collections.emptyList();
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(String value) {
    // Each char is XORed with one of five fixed keys, chosen by its index mod 5, and the result is
    // interned.
    char[] chars = value.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 114;
          break;
        case 1:
          key = 49;
          break;
        case 2:
          key = 45;
          break;
        case 3:
          key = 21;
          break;
        default:
          key = 75;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Entries 0 to 5 are read by fromJson and entries 6 to 10 are written by toJson; strings[5] is
   * the fallback key.
   */
  private static final String[] strings = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
  };
}
