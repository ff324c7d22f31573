package com.apptimize;

import android.content.res.Resources;

/**
 * Converts dp/px units given a certain density or scaled density.
 */
public class DensityConverter implements Converter<Number, Number> {

    private float scale;

    /**
     * @param scale one of {@link DisplayMetrics#density} or {@link DisplayMetrics#scaledDensity}
     */
    public DensityConverter(float scale) {
        this.scale = scale;
    }

    /**
     * @param res the resources to access metrics
     * @return density converter using density
     */
    public static DensityConverter fromDensity(Resources res) {
        return new DensityConverter(res.getDisplayMetrics().density);
    }

    /**
     * @param res the resources to access metrics
     * @return density converter using scaledDensity
     */
    public static DensityConverter fromScaledDensity(Resources res) {
        return new DensityConverter(res.getDisplayMetrics().scaledDensity);
    }

    @Override
    public Number toTarget(Number px) {
        px = px.intValue();
        px = (int)((px.floatValue() / scale) + 0.5f);
        return px;
    }

    @Override
    public Number toSource(Number dp) {
        dp = dp.intValue();
        dp = (int)((dp.floatValue() * scale) + 0.5f);
        return dp;
    }

    @Override
    public Class<Number> getTargetType() {
        return Number.class;
    }

    @Override
    public Class<Number> getValueClass() {
        return Number.class;
    }
}
