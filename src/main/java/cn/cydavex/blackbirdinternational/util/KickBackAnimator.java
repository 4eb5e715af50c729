/*
 * A TypeEvaluator that eases toward the end value with a back-out curve: it passes the target,
 * then settles on it.
 */
package cn.cydavex.blackbirdinternational.util;

import android.animation.TypeEvaluator;

public class KickBackAnimator implements TypeEvaluator<Float> {

    /**
     * Sets how far the curve overshoots; a larger value gives a larger overshoot.
     */
    private final float overshoot = 1.70158f;

    float mDuration = 0;

    public void setDuration(float duration) {
        this.mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        // setDuration must be non-zero first; with the default 0, calculate divides 0 by 0 and
        // gives NaN.
        float value = calculate(fraction * mDuration, startValue, endValue - startValue, mDuration);
        return value;
    }

    public Float calculate(float t, float start, float change, float duration) {
        // Gives fraction minus 1, e.g. fraction 0.5 gives t -0.5 and a result of about start +
        // 1.088 × change; fraction 0 gives start, and fraction 1 gives end.
        t = t / duration - 1.f;
        return change * (t * t * ((overshoot + 1.f) * t + overshoot) + 1.f) + start;
    }
}
