/*
 * Parses a JSON targeting condition into a tree of KeySource nodes and evaluates that tree against
 * an ExperimentConfig, giving TRUE, FALSE or null when the result cannot be decided. Each node
 * pairs an Attribute, which fetches the user-side value, with an Operator and a literal operand.
 * The operator's ValueType, taken from TYPE_MAP, decides how fromJson reads the literal, how
 * toJson writes it back and which evaluate branch runs. Compound nodes recurse into their
 * children. A separate path, getKeys, walks the same tree and turns property attributes into URLs
 * by filling placeholders from device attributes.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeySource {
    /**
     * Built once at class load by passing each literal through decode. Entries are looked up by
     * index as JSON keys, log text, a placeholder regex and charset names, so moving an entry
     * changes behaviour wherever its index is used.
     */
    static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };
    /**
     * Stored with the node. fromJson also hands the same controller to child nodes and to
     * AttributeContext attributes.
     */
    private LifecycleController provider;
    /**
     * The literal operand. Its runtime type follows valueType: an unmodifiable List<KeySource> for
     * COMPOUND, an unmodifiable List of String, Number or null for LIST, an unmodifiable
     * Set<String> for SET, an unmodifiable Map for DICTIONARY, and a String or Number for SCALAR
     * and PRESENCE. It may be null for any type. The casts in toJson, collectKeysInto and the
     * evaluate methods rely on this pairing.
     */
    private Object value;
    static final String TAG = KeySource.class.getSimpleName();
    /**
     * Maps each operator to the value shape it works on. It is filled in the static block, and
     * typeOf turns any operator missing from it into INVALID.
     */
    private static final Map<Operator, ValueType> TYPE_MAP = new HashMap<>();
    /**
     * Used only by compareVersions. Each match found is passed to Integer.parseInt, so a match
     * that is not a decimal int raises NumberFormatException; compareStrings catches it.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile(decode(""));
    private Attribute attribute;
    private Operator operator;
    private ValueType valueType;

    /**
     * Only fromJson calls this constructor, and it always derives valueType from the operator
     * through typeOf, so the two stay consistent.
     */
    private KeySource(ValueType valueType, Attribute attribute, Operator operator, Object value, LifecycleController provider) {
        this.valueType = valueType;
        this.attribute = attribute;
        this.operator = operator;
        this.value = value;
        this.provider = provider;
    }

    /**
     * Any failure, including a JSONException or a failure inside a nested child's parsing setup,
     * leaves through rethrow unchanged and undeclared. Callers therefore see the original
     * exception type without a throws clause.
     */
    public static KeySource fromJson(JSONObject json, LifecycleController provider) {
        try {
            Object value;
            Attribute attribute = null;
            // The attribute keys are probed in a fixed order, and each one found replaces the
            // previous attribute. If several are present, the last one probed wins, so property
            // beats user attribute, which beats scope, list and key.
            String key = json.optString(STRINGS[40], null);
            if (key != null) {
                attribute = new KeyedAttribute(key);
            }
            String list = json.optString(STRINGS[33], null);
            if (list != null) {
                attribute = new ListCheck(list);
            }
            String scope = json.optString(STRINGS[37], null);
            if (scope != null) {
                attribute = new ScopeCheck(scope);
            }
            String userAttribute = json.optString(STRINGS[28], null);
            if (userAttribute != null) {
                attribute = new AttributeContext(userAttribute, provider);
            }
            String property = json.optString(STRINGS[31], null);
            if (property != null) {
                attribute = new PropertyCheck(property);
            }
            // Only the operator decides the value type, and so which JSON key the literal is read
            // from. The attribute has no part in that choice.
            Operator operatorInst = parseOperator(json.optString(STRINGS[32]));
            ValueType type = typeOf(operatorInst);
            if (type == ValueType.COMPOUND) {
                JSONArray innerJson = json.optJSONArray(STRINGS[38]);
                List<KeySource> innerKeySources = null;
                if (innerJson != null) {
                    innerKeySources = new ArrayList<>();
                    // A child that fails to parse is stored as a null entry instead of failing the
                    // parent. evaluateCompound treats a null child as undecidable for AND and OR,
                    // and as undefined for IS_DEFINED and IS_UNDEFINED.
                    for (int i = 0; i != innerJson.length(); i++) {
                        try {
                            innerKeySources.add(fromJson(innerJson.getJSONObject(i), provider));
                        } catch (Exception e) {
                            innerKeySources.add(null);
                        }
                    }
                    innerKeySources = Collections.unmodifiableList(innerKeySources);
                }
                // If the children array is absent, value stays null, and evaluateCompound then
                // returns null.
                value = innerKeySources;
            } else if (type == ValueType.LIST) {
                JSONArray values = json.optJSONArray(STRINGS[29]);
                List<Object> items = null;
                if (values != null) {
                    items = new ArrayList<>();
                    for (int i = 0; i != values.length(); i++) {
                        // Entries that are not a String or a Number, such as JSON null, booleans
                        // or nested arrays, become null placeholders so positions are kept. In
                        // evaluateAnyOf, a null entry makes the result null unless some entry
                        // matches. For example, with ["b", null] and user value "a" the result is
                        // null, while [null, "a"] gives TRUE.
                        if (values.isNull(i)) {
                            items.add(null);
                        } else if (!((values.get(i) instanceof String) || (values.get(i) instanceof Number))) {
                            items.add(null);
                        } else {
                            items.add(values.get(i));
                        }
                    }
                    items = Collections.unmodifiableList(items);
                }
                value = items;
            } else if (type == ValueType.SET && operatorInst == Operator.INTERSECTS) {
                JSONArray values = json.optJSONArray(STRINGS[27]);
                Set<String> items = null;
                if (values != null) {
                    items = new HashSet<>();
                    for (int i = 0; i != values.length(); i++) {
                        if (values.isNull(i)) {
                            items.add(null);
                        } else if (values.get(i) instanceof String) {
                            items.add((String) values.get(i));
                        } else if ((values.get(i) instanceof Integer) || (values.get(i) instanceof Number)) {
                            items.add(values.get(i).toString());
                        } else {
                            items.add(null);
                        }
                    }
                    items = Collections.unmodifiableSet(items);
                }
                value = items;
            } else if (type == ValueType.DICTIONARY && operatorInst == Operator.MATCHES_DICTIONARY) {
                JSONObject tableJson = json.optJSONObject(STRINGS[26]);
                if (tableJson == null) {
                    value = null;
                } else {
                    value = Collections.unmodifiableMap(FileUtils.castValues(JsonUtils.toMap(tableJson), String.class));
                }
            } else if (type == ValueType.SCALAR || type == ValueType.PRESENCE) {
                // A literal that is a boolean, an object or an array is dropped to null. An
                // explicit JSON null also leaves the value null.
                if (!json.isNull(STRINGS[39])) {
                    Object scalar = json.get(STRINGS[35]);
                    if (!(scalar instanceof String) && !(scalar instanceof Number)) {
                        value = null;
                    } else {
                        value = scalar;
                    }
                } else {
                    value = null;
                }
            } else {
                // With the shown TYPE_MAP, this branch is reached only for INVALID operators. The
                // raw value is kept as whatever JSON type it has, and evaluate returns null for
                // INVALID nodes anyway.
                Logger.logInfo(TAG, STRINGS[34]);
                value = json.opt(STRINGS[36]);
            }
            // Rejects a node that names more than one of the key, list and user-attribute sources.
            // Scope and property are not counted. The check runs after the value has been parsed,
            // so the whole call fails even though parsing succeeded.
            if (FileUtils.countNonNull(key, list, userAttribute, null) > 1) {
                throw new JSONException(STRINGS[30]);
            }
            return new KeySource(type, attribute, operatorInst, value, provider);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Mirrors fromJson. The attribute writes its own key, the operator name is always written, and
     * the literal goes under a key that depends on valueType. A null value writes no literal key
     * at all.
     */
    public JSONObject toJson() {
        try {
            JSONObject result = new JSONObject();
            if (this.attribute != null) {
                this.attribute.writeTo(result);
            }
            result.put(STRINGS[62], operatorName(this.operator));
            if (this.value != null) {
                if (this.valueType == ValueType.COMPOUND) {
                    JSONArray array = new JSONArray();
                    Iterator it = ((List) this.value).iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        KeySource currentKeySource = (KeySource) it.next();
                        if (currentKeySource == null) {
                            // Null children are written as JSON null so their positions match when
                            // parsed again. fromJson turns such an entry back into a null child,
                            // because getJSONObject fails on it.
                            array.put(JSONObject.NULL);
                        } else {
                            array.put(currentKeySource.toJson());
                        }
                    }
                    result.put(STRINGS[59], array);
                } else if (this.valueType == ValueType.LIST) {
                    JSONArray array = new JSONArray();
                    Iterator it = ((List) this.value).iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        array.put(it.next());
                    }
                    result.put(STRINGS[61], array);
                } else if (this.valueType == ValueType.SET) {
                    JSONArray array = new JSONArray();
                    Iterator it = ((Set) this.value).iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        array.put(it.next());
                    }
                    result.put(STRINGS[58], array);
                } else if (this.valueType == ValueType.DICTIONARY && this.operator == Operator.MATCHES_DICTIONARY) {
                    result.put(STRINGS[60], new JSONObject((Map) this.value));
                } else {
                    result.put(STRINGS[57], this.value);
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * toJson is called on every element, so the list must not contain null nodes.
     */
    public static JSONArray listToJson(List<KeySource> keySources) {
        JSONArray array = new JSONArray();
        for (KeySource key : keySources) {
            array.put(key.toJson());
        }
        return array;
    }

    /**
     * Only SCALAR and LIST nodes produce output; other types return null, and collectionToJson
     * drops those. The user's current value is added under an extra key. With org.json, putting a
     * null value removes that key, so a missing user value leaves it out.
     */
    public JSONObject toJsonForTarget(ExperimentConfig targetContext) {
        if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST) {
            return null;
        }
        JSONObject result = toJson();
        try {
            result.put(STRINGS[53], fetchValue(targetContext));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
        return result;
    }

    /**
     * Only nodes that evaluate to TRUE are kept; FALSE and undecidable nodes are both left out.
     * KeySource does not override equals or hashCode, so the set keeps distinct node objects by
     * identity.
     */
    public static Set<KeySource> filterMatching(List<KeySource> keySources, ExperimentConfig targetContext) {
        Set<KeySource> result = new HashSet<>();
        for (KeySource key : keySources) {
            Boolean matches = key.evaluate(targetContext);
            if (matches != null && matches.booleanValue()) {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * Computes the complement of filterMatching, so nodes that evaluate to null count as
     * non-matching along with FALSE ones. Each node is evaluated only once, inside filterMatching.
     */
    public static Set<KeySource> filterNonMatching(List<KeySource> keySources, ExperimentConfig targetContext) {
        Set<KeySource> nonMatching = new HashSet<>(keySources);
        Set<KeySource> matching = filterMatching(keySources, targetContext);
        nonMatching.removeAll(matching);
        return nonMatching;
    }

    public static JSONArray collectionToJson(Collection<KeySource> coll, ExperimentConfig targetContext) {
        JSONArray result = new JSONArray();
        for (KeySource key : coll) {
            JSONObject jsonFromKeySource = key.toJsonForTarget(targetContext);
            if (jsonFromKeySource != null) {
                result.put(jsonFromKeySource);
            }
        }
        return result;
    }

    /**
     * Checks run in this order: INVALID first, then COMPOUND and PRESENCE, which need no
     * attribute, then the attribute null check, then the value fetch. PRESENCE nodes are judged
     * against the start configuration rather than any attribute.
     */
    public Boolean evaluate(ExperimentConfig targetContext) {
        if (this.valueType == ValueType.INVALID) {
            Logger.logInfo(TAG, STRINGS[3]);
            return null;
        }
        if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST && this.valueType != ValueType.DICTIONARY && this.valueType != ValueType.SET) {
            if (this.valueType == ValueType.COMPOUND) {
                return evaluateCompound(targetContext);
            }
            if (this.valueType == ValueType.PRESENCE) {
                return evaluateAgainst(targetContext.getStartConfig());
            }
            Logger.logError(TAG, STRINGS[1] + this.valueType);
            return null;
        }
        if (this.attribute == null) {
            Logger.logReleaseWarning(TAG, STRINGS[2]);
            return null;
        }
        // Whether strings compare as versions is decided by the attribute for this context, before
        // the value is fetched.
        boolean sensitive = this.attribute.usesVersionComparison(targetContext);
        Object foundValue = fetchValue(targetContext);
        // A missing user value makes every scalar, list, set and dictionary check undecidable.
        // fetchValue has already called onMissingValue on the attribute.
        if (foundValue == null) {
            return null;
        }
        if (this.valueType == ValueType.SCALAR) {
            return evaluateScalar(foundValue, sensitive);
        } else if (this.valueType == ValueType.LIST) {
            return evaluateAnyOf(foundValue, sensitive);
        } else if (this.valueType == ValueType.SET) {
            return evaluateSetIntersects(foundValue);
        } else {
            // Only DICTIONARY nodes reach this branch.
            return evaluateListContainsMatch(foundValue);
        }
    }

    private Boolean evaluateScalar(Object userValue, boolean sensitive) {
        if (this.valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        }
        if (userValue == null) {
            Logger.logInfo(TAG, STRINGS[50]);
            return null;
        }
        return compareValues(userValue, this.operator, this.value, sensitive);
    }

    /**
     * First coerces mismatched types. With a Number user value and a String literal, the literal
     * is parsed as a double, so 3 against "3.0" compares 3.0 with 3.0 and EQUALS gives TRUE. With
     * a String user value and a Number literal, the user value is parsed, so "2.5" against 2 under
     * GREATER_THAN gives TRUE. A string that cannot be parsed stays a string, and the type
     * mismatch then yields null.
     */
    private static Boolean compareValues(Object userValue, Operator operator, Object value, boolean sensitive) {
        if (userValue != null) {
            if ((userValue instanceof Number) && (value instanceof String)) {
                try {
                    value = Double.valueOf(Double.parseDouble((String) value));
                } catch (NumberFormatException e) {
                }
            }
            if ((userValue instanceof String) && (value instanceof Number)) {
                try {
                    userValue = Double.valueOf(Double.parseDouble((String) userValue));
                } catch (NumberFormatException e) {
                }
            }
            if (userValue instanceof String) {
                if (value == null) {
                    Logger.logWarning(TAG, STRINGS[81]);
                    return null;
                } else if (!(value instanceof String)) {
                    Logger.logWarning(TAG, STRINGS[79] + value + STRINGS[83] + value.getClass() + STRINGS[85]);
                    return null;
                } else {
                    return compareStrings((String) userValue, operator, (String) value, sensitive);
                }
            } else if (userValue instanceof Number) {
                if (value == null) {
                    Logger.logWarning(TAG, STRINGS[78]);
                    return null;
                } else if (!(value instanceof Number)) {
                    Logger.logWarning(TAG, STRINGS[84] + value + STRINGS[86] + value.getClass() + STRINGS[87]);
                    return null;
                } else {
                    return compareDoubles(((Number) userValue).doubleValue(), operator, ((Number) value).doubleValue());
                }
            } else if ((userValue instanceof Boolean) && value == null && operator == Operator.IS_TRUE) {
                return (Boolean) userValue;
            } else {
                // Otherwise a Boolean user value needs a String literal equal to one of two table
                // entries: STRINGS[80] stands for true and STRINGS[77] for false. Only EQUALS is
                // then supported. Any other user type yields null.
                if (!(userValue instanceof Boolean) || !(value instanceof String)) {
                    return null;
                }
                if (value.equals(STRINGS[80])) {
                    value = true;
                } else if (!value.equals(STRINGS[77])) {
                    Logger.logWarning(TAG, STRINGS[82] + value);
                    return null;
                } else {
                    value = false;
                }
            }
            return compareBooleans(((Boolean) userValue).booleanValue(), operator, ((Boolean) value).booleanValue());
        }
        return null;
    }

    private static Boolean compareBooleans(boolean userValue, Operator operator, boolean value) {
        Logger.logReleaseVerbose(TAG, STRINGS[7] + operatorName(operator) + STRINGS[5] + userValue + STRINGS[6] + value);
        if (operator == Operator.EQUALS) {
            return Boolean.valueOf(userValue == value);
        }
        Logger.logWarning(TAG, STRINGS[4] + operator);
        return null;
    }

    /**
     * Uses an absolute tolerance of 1e-8, so values within it count as equal. For example, 0.1+0.2
     * against 0.3 differs by about 5.5e-17, so EQUALS, GREATER_THAN_OR_EQUAL and
     * LESS_THAN_OR_EQUAL give TRUE while GREATER_THAN gives FALSE. Operators that are not numeric,
     * such as MATCHES, give null.
     */
    private static Boolean compareDoubles(double userValue, Operator operator, double value) {
        Logger.logReleaseVerbose(TAG, STRINGS[56] + operatorName(operator) + STRINGS[55] + userValue + STRINGS[54] + value);
        double diff = userValue - value;
        double epsilon = 1.0E-8d;
        if (operator == Operator.EQUALS) {
            return Boolean.valueOf(Math.abs(diff) < epsilon);
        }
        if (operator == Operator.NOT_EQUALS) {
            return Boolean.valueOf(Math.abs(diff) > epsilon);
        }
        if (operator == Operator.GREATER_THAN) {
            return Boolean.valueOf(diff > epsilon);
        }
        if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            return Boolean.valueOf(diff > (-epsilon));
        }
        if (operator == Operator.LESS_THAN) {
            return Boolean.valueOf(diff < (-epsilon));
        }
        if (operator != Operator.LESS_THAN_OR_EQUAL) {
            return null;
        }
        return Boolean.valueOf(diff < epsilon);
    }

    /**
     * Regex operators are handled first, whatever the sensitivity. When sensitive is true, all six
     * relational operators compare the strings as versions. Otherwise only case-insensitive EQUALS
     * and NOT_EQUALS are supported, and ordering operators give null. A NumberFormatException from
     * compareVersions also gives null.
     */
    private static Boolean compareStrings(String userString, Operator operator, String value, boolean sensitive) {
        Logger.logReleaseVerbose(TAG, STRINGS[72] + operatorName(operator) + STRINGS[71] + userString + STRINGS[69] + value);
        if (operator == Operator.MATCHES) {
            return matchesRegex(userString, value);
        }
        if (operator == Operator.NOT_MATCHES) {
            Boolean matchesRegex = matchesRegex(userString, value);
            if (matchesRegex == null) {
                return null;
            }
            return Boolean.valueOf(!matchesRegex.booleanValue());
        }
        try {
            if (sensitive) {
                if (operator == Operator.EQUALS) {
                    return Boolean.valueOf(compareVersions(userString, value) == 0);
                } else if (operator == Operator.NOT_EQUALS) {
                    return Boolean.valueOf(compareVersions(userString, value) != 0);
                } else if (operator == Operator.GREATER_THAN) {
                    return Boolean.valueOf(compareVersions(userString, value) > 0);
                } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(userString, value) >= 0);
                } else if (operator == Operator.LESS_THAN) {
                    return Boolean.valueOf(compareVersions(userString, value) < 0);
                } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(userString, value) <= 0);
                } else {
                    return null;
                }
            } else if (operator == Operator.EQUALS) {
                return Boolean.valueOf(userString.toLowerCase().equals(value.toLowerCase()));
            } else {
                if (operator == Operator.NOT_EQUALS) {
                    return Boolean.valueOf(!userString.toLowerCase().equals(value.toLowerCase()));
                }
                return null;
            }
        } catch (NumberFormatException e) {
            Logger.logErrorThrowable(TAG, STRINGS[70], e);
            return null;
        }
    }

    /**
     * The pattern is compiled on every call with CASE_INSENSITIVE. matches() needs the whole
     * string to match, so "abc" against "b" is FALSE and against ".*B.*" is TRUE. An invalid
     * pattern gives null, and NOT_MATCHES passes that null through unchanged.
     */
    private static Boolean matchesRegex(String userString, String regexString) {
        try {
            return Boolean.valueOf(Pattern.compile(regexString, Pattern.CASE_INSENSITIVE).matcher(userString).matches());
        } catch (PatternSyntaxException e) {
            Logger.logReleaseError(TAG, STRINGS[0] + regexString);
            return null;
        }
    }

    /**
     * Walks compound children depth-first whatever their operator, including NOT, and skips null
     * children. Each leaf adds its resolved key only when it is non-null and non-empty. The shared
     * set collapses duplicates.
     */
    private void collectKeysInto(Set<String> keys, ExperimentConfig targetContext) {
        if (this.value != null && this.valueType == ValueType.COMPOUND) {
            Iterator it = ((List) this.value).iterator();
            while (it.hasNext()) {
                KeySource child = (KeySource) it.next();
                if (child != null) {
                    child.collectKeysInto(keys, targetContext);
                }
            }
            return;
        }
        String key = resolveKey(targetContext);
        if (key != null && "".compareTo(key) != 0) {
            keys.add(key);
        }
    }

    /**
     * Only PropertyCheck leaves produce a key; every other attribute returns null. The property
     * name selects a URL template from the remote config attributes. A missing template raises
     * ParseException, which is rethrown and aborts getKeys for the whole tree.
     */
    private String resolveKey(ExperimentConfig targetContext) {
        try {
            String key = null;
            if (!(this.attribute instanceof PropertyCheck)) {
                return null;
            }
            String propertyName = PropertyCheck.getPropertyName((PropertyCheck) this.attribute);
            if (propertyName != null) {
                key = targetContext.getRemoteConfig().getAttributes().get(propertyName);
            }
            if (key == null) {
                throw new ParseException(STRINGS[8]);
            }
            return buildUrlWithIndex(key, targetContext.getDeviceAttributes(), targetContext.getVersion());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns null when any placeholder has no attribute value. Otherwise the filled string must
     * parse as a URL, or MalformedURLException is rethrown. The version number is then appended as
     * a query parameter named by STRINGS[68].
     */
    public static String buildUrlWithIndex(String format, Map<String, Object> userAttributes, int index) {
        try {
            String urlString = substitutePlaceholders(format, userAttributes);
            if (urlString == null) {
                return null;
            }
            URL url = new URL(urlString);
            return appendQueryParams(url, STRINGS[68], Integer.toString(index)).toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The placeholder regex comes from STRINGS[89], and group 1 is the attribute name. Each value
     * is URL-encoded with the charset in STRINGS[88]. URL encoding turns '$' and '\' into percent
     * escapes, so replaceFirst does not treat them as group references.
     */
    static String substitutePlaceholders(String format, Map<String, Object> userAttributes) {
        try {
            Pattern pattern = Pattern.compile(STRINGS[89]);
            String query = format;
            Matcher matcher = pattern.matcher(query);
            while (matcher.find()) {
                Object value = userAttributes.get(matcher.group(1));
                if (value == null) {
                    return null;
                }
                String encodedValue = URLEncoder.encode(value.toString(), STRINGS[88]);
                query = matcher.replaceFirst(encodedValue);
                // Rebuilds the matcher on the new string and restricts it to start just past the
                // inserted text. For example, a match at 10 replaced by a 5-character encoding
                // resumes searching at 15, so inserted values are not searched again.
                int regionStart = matcher.start(0) + encodedValue.length();
                matcher = pattern.matcher(query);
                matcher.region(regionStart, query.length());
            }
            return query;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Both the key and the value are URL-encoded, using the charsets in STRINGS[52] and
     * STRINGS[51]. They are added to the end of the full URL string, and the result is parsed
     * again as a new URL.
     */
    static URL appendQueryParams(URL url, String key, String value) {
        try {
            String separator;
            String query = url.getQuery();
            if (query == null || query.length() == 0) {
                separator = "";
            } else {
                separator = "";
            }
            String queryParm = separator + URLEncoder.encode(key.toString(), STRINGS[52]) + "" + URLEncoder.encode(value.toString(), STRINGS[51]);
            return new URL(url.toString() + queryParm);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns a fresh set on each call; it is empty when no PropertyCheck leaf resolves to a key.
     */
    public Set<String> getKeys(ExperimentConfig targetContext) throws UnsupportedEncodingException, MalformedURLException {
        Set<String> keys = new HashSet<>();
        collectKeysInto(keys, targetContext);
        return keys;
    }

    /**
     * Compares the numeric matches of the two strings pairwise, with a side that runs out of
     * matches counting as 0. So matches 1,2 against 1,2,0 give 0, and 1,10 against 1,9 give 1 at
     * the second pair. The loop goes on while either side still has a match, and ends once both
     * are exhausted, because 0 equals 0. A match too large for an int raises
     * NumberFormatException.
     */
    static int compareVersions(String lhs, String rhs) {
        Matcher lhsMatcher = VERSION_PATTERN.matcher(lhs);
        Matcher rhsMatcher = VERSION_PATTERN.matcher(rhs);
        boolean needToCompare = true;
        boolean foundRhs = true;
        while (needToCompare || foundRhs) {
            boolean foundLhs = lhsMatcher.find();
            needToCompare = foundLhs;
            int lhsValue = foundLhs ? Integer.parseInt(lhsMatcher.group()) : 0;
            foundRhs = rhsMatcher.find();
            int rhsValue = foundRhs ? Integer.parseInt(rhsMatcher.group()) : 0;
            if (lhsValue < rhsValue) {
                return -1;
            }
            if (lhsValue > rhsValue) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Each literal entry is tried first with equals, then with compareValues under EQUALS so types
     * are coerced. A null entry or an undecidable comparison makes the result null, unless a later
     * entry matches. For example, literal ["1", 2] with user value 2 fails on "1" and then matches
     * 2, so IN_LIST gives TRUE and NOT_IN_LIST gives FALSE.
     */
    private Boolean evaluateAnyOf(Object userListResult, boolean sensitive) {
        if (this.valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        List<Object> array = (List) this.value;
        if (userListResult == null) {
            Logger.logInfo(TAG, STRINGS[15]);
            return null;
        }
        Logger.logReleaseVerbose(TAG, STRINGS[9] + operatorName(this.operator) + STRINGS[11] + userListResult + STRINGS[13] + array);
        Boolean anyResult = Boolean.FALSE;
        for (Object obj : array) {
            if (obj == null) {
                anyResult = null;
                Logger.logReleaseVerbose(TAG, STRINGS[10] + userListResult + STRINGS[12]);
                continue;
            }
            if (userListResult.equals(obj)) {
                anyResult = Boolean.TRUE;
                Logger.logReleaseVerbose(TAG, STRINGS[16] + userListResult + STRINGS[14] + obj);
                break;
            }
            Boolean currentResult = compareValues(userListResult, Operator.EQUALS, obj, sensitive);
            if (currentResult == null) {
                anyResult = null;
                continue;
            }
            if (currentResult.booleanValue()) {
                anyResult = Boolean.TRUE;
                break;
            }
        }
        if (anyResult == null) {
            return null;
        }
        if (this.operator == Operator.NOT_IN_LIST) {
            return Boolean.valueOf(!anyResult.booleanValue());
        }
        if (this.operator == Operator.IN_LIST) {
            return anyResult;
        }
        return null;
    }

    /**
     * The user value is cast to a Set, and the result is TRUE when the two sets share at least one
     * element. Elements are compared with equals, and numeric literals were stored as strings, so
     * user elements must be strings to match them. An empty literal set always gives FALSE.
     */
    private Boolean evaluateSetIntersects(Object userListResult) {
        if (this.valueType != ValueType.SET) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        Set<Object> array = (Set) this.value;
        if (userListResult == null) {
            Logger.logInfo(TAG, STRINGS[76]);
            return null;
        }
        Logger.logReleaseVerbose(TAG, STRINGS[75] + operatorName(this.operator) + STRINGS[74] + userListResult + STRINGS[73] + array);
        Set<String> userSet = (Set) userListResult;
        Set<Object> intersection = new HashSet<>(array);
        intersection.retainAll(userSet);
        return new Boolean(!intersection.isEmpty());
    }

    /**
     * The user value is read as a list of maps. Each map is wrapped in an AttributeMap and checked
     * against the literal with countMatches and DefaultComparator, and the first one scoring 0 or
     * more gives TRUE. An empty user list gives FALSE.
     */
    private Boolean evaluateListContainsMatch(Object userValue) {
        if (this.valueType != ValueType.DICTIONARY) {
            throw new IllegalStateException();
        }
        if (this.operator != Operator.MATCHES_DICTIONARY) {
            Logger.logReleaseWarning(TAG, STRINGS[48] + this.operator);
            return null;
        } else if (this.value == null) {
            return null;
        } else {
            Map<String, Object> dict = (Map) this.value;
            List<Map<String, Object>> users = (List) userValue;
            if (userValue == null) {
                Logger.logInfo(TAG, STRINGS[46]);
                return null;
            }
            Logger.logReleaseVerbose(TAG, STRINGS[49] + operatorName(this.operator) + STRINGS[45] + userValue + STRINGS[47] + dict);
            AttributeMap filterWrapper = new AttributeMap(dict);
            for (Map<String, Object> user : users) {
                if (filterWrapper.countMatches(new AttributeMap(user), new DefaultComparator()) >= 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Applies three-valued logic. For AND, any FALSE child returns FALSE at once; otherwise any
     * null or undecidable child makes the result null, else TRUE. So [TRUE, null, FALSE] gives
     * FALSE and [TRUE, null] gives null. OR works the same way with TRUE and FALSE swapped. An
     * empty child list gives null.
     */
    private Boolean evaluateCompound(ExperimentConfig targetContext) {
        if (this.valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        List<KeySource> array = (List) this.value;
        if (array.size() < 1) {
            Logger.logReleaseDebug(TAG, STRINGS[41]);
            return null;
        } else if (this.operator == Operator.AND) {
            Boolean allResult = Boolean.TRUE;
            for (KeySource child : array) {
                if (child == null) {
                    allResult = null;
                } else {
                    Boolean childResult = child.evaluate(targetContext);
                    if (childResult == null) {
                        allResult = null;
                    } else if (!childResult.booleanValue()) {
                        return Boolean.FALSE;
                    }
                }
            }
            return allResult;
        } else if (this.operator == Operator.OR) {
            Boolean anyResult = Boolean.FALSE;
            for (KeySource child : array) {
                if (child == null) {
                    anyResult = null;
                } else {
                    Boolean childResult = child.evaluate(targetContext);
                    if (childResult == null) {
                        anyResult = null;
                    } else if (childResult.booleanValue()) {
                        return Boolean.TRUE;
                    }
                }
            }
            return anyResult;
        } else if (this.operator == Operator.NOT) {
            // NOT needs exactly one child, and it passes an undecidable child through as null.
            if (array.size() == 1) {
                KeySource notChild = array.get(0);
                if (notChild == null) {
                    return null;
                }
                Boolean notResult = notChild.evaluate(targetContext);
                if (notResult == null) {
                    return null;
                }
                return Boolean.valueOf(!notResult.booleanValue());
            }
            Logger.logError(TAG, STRINGS[43]);
            return null;
        } else if (this.operator == Operator.IS_UNDEFINED || this.operator == Operator.IS_DEFINED) {
            // A child counts as defined when it evaluates to any non-null result, TRUE or FALSE. A
            // null child, or one that evaluates to null, counts as undefined.
            if (array.size() != 1) {
                Logger.logError(TAG, STRINGS[44] + operatorName(this.operator) + STRINGS[42]);
                return null;
            }
            KeySource onlyChild = array.get(0);
            if (onlyChild == null) {
                return Boolean.valueOf(this.operator == Operator.IS_UNDEFINED);
            }
            Boolean onlyResult = onlyChild.evaluate(targetContext);
            if (onlyResult == null) {
                return Boolean.valueOf(this.operator == Operator.IS_UNDEFINED);
            }
            return Boolean.valueOf(this.operator != Operator.IS_UNDEFINED);
        } else {
            return null;
        }
    }

    /**
     * The literal must be a String, holding either a key or an operator name. When it is missing
     * or not a string, the MISSING and UNSUPPORTED operators give TRUE and the PRESENT and
     * SUPPORTED operators give FALSE. The VALUE operators need the key to exist and its value to
     * be non-null, while the KEY operators check only that the key exists.
     */
    private Boolean evaluateAgainst(ValueStore configProvider) {
        if (this.value == null || !(this.value instanceof String)) {
            if (this.operator != Operator.VALUE_MISSING && this.operator != Operator.KEY_MISSING && this.operator != Operator.OPERATOR_UNSUPPORTED) {
                if (this.operator != Operator.VALUE_PRESENT && this.operator != Operator.KEY_PRESENT && this.operator != Operator.OPERATOR_SUPPORTED) {
                    Logger.logWarning(TAG, STRINGS[19] + operatorName(this.operator));
                    return null;
                }
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        } else if (this.operator == Operator.VALUE_MISSING) {
            return Boolean.valueOf(lookupValue((String) this.value, configProvider) == null);
        } else if (this.operator == Operator.VALUE_PRESENT) {
            return Boolean.valueOf(lookupValue((String) this.value, configProvider) != null);
        } else if (this.operator == Operator.KEY_PRESENT) {
            return Boolean.valueOf(checkKey((String) this.value, configProvider));
        } else if (this.operator == Operator.KEY_MISSING) {
            return Boolean.valueOf(!checkKey((String) this.value, configProvider));
        } else if (this.operator == Operator.OPERATOR_SUPPORTED) {
            // Parsing the operator name also logs a warning when the name is unknown.
            return Boolean.valueOf(parseOperator((String) this.value) != Operator.INVALID);
        } else if (this.operator == Operator.OPERATOR_UNSUPPORTED) {
            return Boolean.valueOf(parseOperator((String) this.value) == Operator.INVALID);
        } else {
            Logger.logWarning(TAG, STRINGS[20] + operatorName(this.operator));
            return null;
        }
    }

    /**
     * Allowed only for SCALAR, LIST, DICTIONARY and SET nodes, and the attribute must be non-null.
     * A null result also calls onMissingValue on the attribute before returning.
     */
    private Object fetchValue(ExperimentConfig targetContext) {
        if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST) {
            if (this.valueType != ValueType.DICTIONARY && this.valueType != ValueType.SET) {
                throw new IllegalStateException(STRINGS[21]);
            }
        }
        Object userValue = this.attribute.getValue(targetContext);
        if (userValue == null) {
            this.attribute.onMissingValue();
        }
        return userValue;
    }

    /**
     * A key that is missing or has a null value gives null, and so does a RuntimeException from
     * the store, which is logged. VALUE_MISSING then gives TRUE in all three cases.
     */
    private static Object lookupValue(String key, ValueStore configProvider) {
        if (!checkKey(key, configProvider)) {
            return null;
        }
        try {
            Object result = configProvider.getValue(key);
            if (result == null) {
                Logger.logReleaseDebug(TAG, STRINGS[64] + key);
            }
            return result;
        } catch (RuntimeException e) {
            Logger.logErrorThrowable(TAG, STRINGS[65] + key, e);
            Logger.logReleaseDebug(TAG, STRINGS[63] + key);
            return null;
        }
    }

    private static boolean checkKey(String key, ValueStore configProvider) {
        boolean success = configProvider.hasKey(key);
        if (!success) {
            Logger.logReleaseDebug(TAG, STRINGS[66] + key + STRINGS[67]);
        }
        return success;
    }

    /**
     * An unknown name gives INVALID and logs a warning. INVALID has no entry in TYPE_MAP, so such
     * a node gets the INVALID type.
     */
    static Operator parseOperator(String operator) {
        Operator result = Operator.fromString(operator);
        if (result == Operator.INVALID) {
            Logger.logReleaseWarning(TAG, STRINGS[24] + operator + STRINGS[25]);
        }
        return result;
    }

    /**
     * Used both for logs and for toJson output. A written node parses back to the same operator
     * only if Operator.toString and Operator.fromString agree.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.INVALID) {
            Logger.logWarning(TAG, STRINGS[22] + operator + STRINGS[23]);
        }
        return operator.toString();
    }

    static ValueType typeOf(Operator operator) {
        if (TYPE_MAP.containsKey(operator)) {
            return TYPE_MAP.get(operator);
        }
        Logger.logWarning(TAG, STRINGS[18] + operator + STRINGS[17]);
        return ValueType.INVALID;
    }

    static {
        // Each operator is mapped to the value shape that fromJson reads and evaluate dispatches
        // on. A new operator needs an entry here as well as a branch in the matching evaluate
        // method. Operators not listed become INVALID.
        TYPE_MAP.put(Operator.EQUALS, ValueType.SCALAR);
        TYPE_MAP.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        TYPE_MAP.put(Operator.MATCHES, ValueType.SCALAR);
        TYPE_MAP.put(Operator.NOT_MATCHES, ValueType.SCALAR);
        TYPE_MAP.put(Operator.GREATER_THAN, ValueType.SCALAR);
        TYPE_MAP.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SCALAR);
        TYPE_MAP.put(Operator.LESS_THAN, ValueType.SCALAR);
        TYPE_MAP.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SCALAR);
        TYPE_MAP.put(Operator.IS_TRUE, ValueType.SCALAR);
        TYPE_MAP.put(Operator.MATCHES_DICTIONARY, ValueType.DICTIONARY);
        TYPE_MAP.put(Operator.IN_LIST, ValueType.LIST);
        TYPE_MAP.put(Operator.NOT_IN_LIST, ValueType.LIST);
        TYPE_MAP.put(Operator.INTERSECTS, ValueType.SET);
        TYPE_MAP.put(Operator.AND, ValueType.COMPOUND);
        TYPE_MAP.put(Operator.OR, ValueType.COMPOUND);
        TYPE_MAP.put(Operator.NOT, ValueType.COMPOUND);
        TYPE_MAP.put(Operator.IS_UNDEFINED, ValueType.COMPOUND);
        TYPE_MAP.put(Operator.IS_DEFINED, ValueType.COMPOUND);
        TYPE_MAP.put(Operator.VALUE_MISSING, ValueType.PRESENCE);
        TYPE_MAP.put(Operator.VALUE_PRESENT, ValueType.PRESENCE);
        TYPE_MAP.put(Operator.KEY_PRESENT, ValueType.PRESENCE);
        TYPE_MAP.put(Operator.KEY_MISSING, ValueType.PRESENCE);
        TYPE_MAP.put(Operator.OPERATOR_SUPPORTED, ValueType.PRESENCE);
        TYPE_MAP.put(Operator.OPERATOR_UNSUPPORTED, ValueType.PRESENCE);
    }

    public static int flag;

    /** XOR-decodes an entry of the string table. */
    private static String decode(String encoded) {
        // The XOR key cycles over five positions, so position 5 reuses the key of position 0.
        // Because XOR is its own inverse, decoding a decoded string restores the input. Interning
        // makes equal table entries share one String instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /** Rethrows any throwable, including checked ones, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so type checking accepts throwing a
        // checked throwable without declaring it. The cast has no runtime effect, and the original
        // throwable propagates unchanged. The method never returns, and its return type only lets
        // callers write throw rethrow(t) so that branch is known to end.
        throw (T) thrown;
    }
}
