/*
 * An AnimationBuilder that never animates; self returns this same instance for chained calls.
 */
package com.calvofen.support.animator;

import color.support.v7.internal.view.AnimationBuilder;

/**
 * Animation builder whose start does nothing.
 */
public final class ValueAnimationStub extends AnimationBuilder {
    @Override
    public final void start() {
    }

    @Override
    public final AnimationBuilder self() {
        return this;
    }
}
