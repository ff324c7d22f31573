/*
 * Converts between Number and Integer, where the valid integers are the values of a JSON object.
 * toTarget passes the Integer through unchanged, while toSource accepts a number only if its int
 * value equals the value of some key in the object and throws JSONException otherwise.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonIntegerConverter implements Converter<Number, Integer>
{
    private JSONObject json;

    public JsonIntegerConverter(JSONObject json)
    {
        this.json = json;
    }

    @Override
    public Number toTarget(Integer integer)
    {
        return integer;
    }

    @Override
    public Integer toSource(Number number) throws JSONException
    {
        Iterator<String> keys = json.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            // Compares by intValue, so fractions are truncated: with {"a":1,"b":2}, 2.9 becomes 2,
            // matches b and returns 2. getInt throws if a value can't be read as an int.
            if (json.getInt(key) == number.intValue())
            {
                return number.intValue();
            }
        }
        // Reached when no value matches, which includes every call on an empty object.
        throw new JSONException(String.format(errorFormat, number.intValue(), json));
    }

    private static final String errorFormat = decode("");

    @Override
    public Class<Number> getTargetType()
    {
        return Number.class;
    }

    @Override
    public Class<Integer> getValueClass()
    {
        return Integer.class;
    }

    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        // XOR each character with a rotating five-value key
        while (index < chars.length)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

}
