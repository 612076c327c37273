// Stand-in for com.daasuu:EasingInterpolator (not served by the registry): maps the elapsed
// fraction of an animation through the chosen Ease curve.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case ELASTIC_IN_OUT:
                return (float) elasticInOut(input);
            default:
                return input;
        }
    }

    /**
     * Elastic ease in and out: an oscillation that grows towards the middle and settles at the
     * end, with period 0.45 over the doubled time and amplitude 1.
     */
    private static double elasticInOut(double t) {
        if (t == 0) {
            return 0;
        }
        t *= 2;
        if (t == 2) {
            return 1;
        }
        double p = 0.3 * 1.5;
        double s = p / 4;
        t -= 1;
        if (t < 0) {
            return -0.5 * Math.pow(2, 10 * t) * Math.sin((t - s) * (2 * Math.PI) / p);
        }
        return Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / p) * 0.5 + 1;
    }
}
