package com.apptimize;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The catalogue of view properties that visual changes can set: registers their bindings.
 */
final class CoreHandlers {
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void register(ViewRegistry registry, Resources resources, ImageLoader2 loader) {
        registry.registerAndBind(new Binding<Number, Integer, View>("visibility", "visibility",
                new MethodAccessor(View.class, int.class, "getVisibility", "setVisibility"), visibilities()));
        registry.registerAndBind(new Binding<String, Drawable, View>("background", "background",
                new MethodAccessor<Drawable, View>(View.class, Drawable.class, "getBackground", "setBackground"),
                loader));
        registry.registerAndBind(new Binding<CharSequence, CharSequence, TextView>("text", "text",
                new MethodAccessor<CharSequence, TextView>(TextView.class, CharSequence.class, "getText", "setText"),
                IdentityTransformer.of(CharSequence.class)));
        registry.registerAndBind(new Binding<JSONObject, ColorStateList, TextView>("textColor", "textColor",
                new MethodAccessor<ColorStateList, TextView>(TextView.class, ColorStateList.class, "getTextColors", "setTextColor"),
                new ColorStateListConverter()));
        registry.registerAndBind(new Binding<String, Drawable, ImageView>("image", "image",
                new MethodAccessor<Drawable, ImageView>(ImageView.class, Drawable.class, "getDrawable", "setImageDrawable"),
                loader));
        registry.registerAndBind(new Binding<Number, Number, ListView>("dividerHeight", "dividerHeight",
                new MethodAccessor(ListView.class, int.class, "getDividerHeight", "setDividerHeight"),
                DensityConverter.fromDensity(resources)));
    }

    private static JsonIntegerConverter visibilities() {
        try {
            return new JsonIntegerConverter(new JSONObject()
                    .put("visible", View.VISIBLE).put("invisible", View.INVISIBLE).put("gone", View.GONE));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
