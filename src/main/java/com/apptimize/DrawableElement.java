/*
 * An Element that wraps one BitmapDrawable. Rendering hands that drawable to the Renderer, and
 * resolveDrawable returns it whatever element asks. Its type tag is a fixed string, decoded once
 * when the class is initialized.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableElement extends Element {
    private static final String type = decode("");
    private BitmapDrawable drawable;

    public DrawableElement(RenderContext context, BitmapDrawable drawable) {
        super(context);
        this.drawable = drawable;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String value) {
        // Each char is XORed with one of five fixed keys, chosen by its index mod 5. Interning
        // lets every DrawableElement share the same type string instance.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public BitmapDrawable getDrawable() {
        return this.drawable;
    }

    @Override
    public void accept(Renderer visitor) {
        visitor.render(this.drawable);
    }

    @Override
    public Drawable resolveDrawable(Element from) {
        return this.drawable;
    }

    @Override
    public String getType() {
        return type;
    }
}
