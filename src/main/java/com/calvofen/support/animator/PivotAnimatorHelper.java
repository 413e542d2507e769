/*
 * Prepares an animation to run around a chosen pivot. When a provider is set and the animator is
 * an ObjectAnimator targeting a View, applyPivot makes the view visible, sets its pivot to the
 * provider's point and replaces the animated range. Any other animator is left unchanged.
 */
package com.calvofen.support.animator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * A helper class apply some special logic for pivot animator.
 *
 */
public final class PivotAnimatorHelper {
    public interface PivotProvider {
        float getPivotX();

        float getPivotY();

        float getStartValue();

        float getEndValue();
    }

    private Animator animator;
    private PivotProvider pivotProvider;

    public final Animator getAnimator() {
        return animator;
    }

    public final void applyPivot() {
        if ((pivotProvider != null) && (animator instanceof ValueAnimator)) {
            View target = null;
            if ((animator instanceof ObjectAnimator) && (((ObjectAnimator)animator).getTarget() instanceof View)) {
                target = (View) ((ObjectAnimator)animator).getTarget();
            }
            if (target != null) {
                target.setVisibility(View.VISIBLE);
                target.setPivotX(pivotProvider.getPivotX());
                target.setPivotY(pivotProvider.getPivotY());

                // Values set earlier are replaced, so a start after this call runs from the
                // provider's start value to its end value.
                float[] values = new float[] { pivotProvider.getStartValue(), pivotProvider.getEndValue() };
                ((ValueAnimator)animator).setFloatValues(values);
            }
        }
    }
}
