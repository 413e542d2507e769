/*
 * Shrinks a view's layout height from its measured height toward zero over 200 ms on a cubic path
 * curve, sets the view GONE on the last frame, and calls the subclass's onCollapseFinished from
 * its own end callback, since it registers itself as the listener.
 */
package com.calvofen.support.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.core.view.animation.PathInterpolatorCompat;

public abstract class CollapseAnimation extends Animation
    implements android.view.animation.Animation.AnimationListener
{

    /**
     * The measured height is read once here, so the view must already be measured; a later change
     * in its size is not picked up.
     */
    public CollapseAnimation(View target)
    {
        view = target;
        startHeight = view.getMeasuredHeight();
        setInterpolator(PathInterpolatorCompat.create(0.133F, 0.0F, 0.3F, 1.0F));
        setDuration(200L);
        setAnimationListener(this);
    }

    public abstract void onCollapseFinished();

    @Override
    public void onAnimationEnd(Animation animation)
    {
        onCollapseFinished();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation)
    {
        // Height shrinks in proportion: 100 px at interpolatedTime = 0.25 gives 75. The last frame
        // hides the view with GONE instead.
        if(interpolatedTime == 1.0F)
        {
            view.setVisibility(View.GONE);
        } else
        {
            // getLayoutParams must return non-null params, because the height is written to them
            // directly.
            android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int collapsed = (int)((float)startHeight * interpolatedTime);
            layoutParams.height = startHeight - collapsed;
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }

    View view;
    int startHeight;
}
