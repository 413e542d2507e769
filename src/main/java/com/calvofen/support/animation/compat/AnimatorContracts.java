/*
 * Declares ColorAnimator, which joins the widget, contract and menu-host interfaces with animator
 * listener management, auto-reverse control and reset.
 */
package com.calvofen.support.animation.compat;

import android.animation.Animator;

import com.calvofen.support.widget.MenuHost;
import com.calvofen.support.widget.WidgetBase;
import com.calvofen.support.widget.WidgetContract;

public final class AnimatorContracts {

    public interface ColorAnimatorBase extends WidgetBase {
    }

    public interface ColorAnimator extends ColorAnimatorBase, WidgetContract, MenuHost {
        void addListener(Animator.AnimatorListener listener);

        void removeListener(Animator.AnimatorListener listener);

        void setAutoReverse(boolean reverse);

        void reset();
    }
}
