package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This type is a base class for value transformers that store colors
 * as RGBA 0-1 floats in Apptimize
 */
public abstract class RgbaJsonTransform<T> implements Converter<JSONObject, T>  {
    /**
     * Override and return RGBA int components, 0-255
     */
    protected abstract int[] toRgbaArray(T instance);
    protected abstract T create(int r, int g, int b);

    @Override
    public JSONObject toTarget(T instance) throws JSONException {
        int[] components = toRgbaArray(instance);
        JSONObject json = new JSONObject();
        json.put("", components[0] / 255.0);
        json.put("", components[1] / 255.0);
        json.put("", components[2] / 255.0);
        json.put("", components[3] / 255.0);
        return json;
    }

    @Override
    public T toSource(JSONObject json) throws JSONException {
        return create(
                (int)(json.getDouble("") * 255 + 0.01),
                (int)(json.getDouble("") * 255 + 0.01),
                (int)(json.getDouble("") * 255 + 0.01));
    }

    @Override
    public Class<JSONObject> getTargetType() {
        return JSONObject.class;
    }
}
