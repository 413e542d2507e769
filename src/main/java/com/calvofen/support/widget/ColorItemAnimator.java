/*
 * Turns the appearance, disappearance, persistence and holder-change callbacks of
 * ColorRecyclerView.ItemAnimator into four simpler abstract calls (add, remove, move and change)
 * by comparing the left and top of the pre- and post-layout ItemHolderInfo. Subclasses implement
 * only those four, because the mapping methods are final. Each animate method returns what the
 * chosen abstract call returns, except animatePersistence, which returns false when nothing moved.
 */
package com.calvofen.support.widget;

import android.view.View;

public abstract class ColorItemAnimator extends com.calvofen.support.widget.ColorRecyclerView.ItemAnimator
{

    public ColorItemAnimator()
    {
        // canReuseUpdatedViewHolder reads this flag; while it stays true, only invalid holders are
        // reported as reusable.
        supportsChange = true;
    }

    public abstract boolean animateAdd(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder);

    public abstract boolean animateChange(com.calvofen.support.widget.ColorRecyclerView.ViewHolder oldHolder, com.calvofen.support.widget.ColorRecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop);

    public abstract boolean animateMove(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder, int fromLeft, int fromTop, int toLeft, int toTop);

    public abstract boolean animateRemove(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder);

    @Override
    public final boolean animateDisappearance(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo preInfo, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo postInfo)
    {
        int oldLeft = preInfo.left;
        int oldTop = preInfo.top;
        View itemView = holder.itemView;
        int newLeft;
        // A null postInfo falls back to the view's current left and top.
        if(postInfo == null)
            newLeft = itemView.getLeft();
        else
            newLeft = postInfo.left;
        int newTop;
        if(postInfo == null)
            newTop = itemView.getTop();
        else
            newTop = postInfo.top;
        boolean scheduled;
        // A removed holder always takes animateRemove, even when its position changed. Example:
        // the holder is not removed, pre is (0, 100) and the view is now at (0, 40), so the view
        // is laid out at (0, 40) with its size kept and animateMove runs from (0, 100) to (0, 40).
        if(!holder.isRemoved() && (oldLeft != newLeft || oldTop != newTop))
        {
            // The view is placed at its target before animateMove runs, keeping its current width
            // and height.
            itemView.layout(newLeft, newTop, itemView.getWidth() + newLeft, itemView.getHeight() + newTop);
            scheduled = animateMove(holder, oldLeft, oldTop, newLeft, newTop);
        } else
        {
            scheduled = animateRemove(holder);
        }
        return scheduled;
    }

    @Override
    public final boolean animateAppearance(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo preInfo, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo postInfo)
    {
        boolean scheduled;
        // preInfo is optional here but postInfo is not, since postInfo is read whenever preInfo is
        // non-null; a null preInfo or an unchanged position leads to animateAdd.
        if(preInfo != null && (preInfo.left != postInfo.left || preInfo.top != postInfo.top))
            scheduled = animateMove(holder, preInfo.left, preInfo.top, postInfo.left, postInfo.top);
        else
            scheduled = animateAdd(holder);
        return scheduled;
    }

    @Override
    public final boolean animatePersistence(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo preInfo, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo postInfo)
    {
        boolean scheduled;
        // Both infos must be non-null. When the position is unchanged, the holder is reported
        // finished at once through dispatchAnimationFinished and no animation is requested.
        if(preInfo.left == postInfo.left && preInfo.top == postInfo.top)
        {
            dispatchAnimationFinished(holder);
            scheduled = false;
        } else
        {
            scheduled = animateMove(holder, preInfo.left, preInfo.top, postInfo.left, postInfo.top);
        }
        return scheduled;
    }

    @Override
    public final boolean animateHolderChange(com.calvofen.support.widget.ColorRecyclerView.ViewHolder oldHolder, com.calvofen.support.widget.ColorRecyclerView.ViewHolder newHolder, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo preInfo, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo postInfo)
    {
        int fromLeft = preInfo.left;
        int fromTop = preInfo.top;
        int toLeft;
        int toTop;
        // For a holder that shouldIgnore, the target equals the start, so animateChange receives
        // no movement.
        if(newHolder.shouldIgnore())
        {
            toLeft = preInfo.left;
            toTop = preInfo.top;
        } else
        {
            toLeft = postInfo.left;
            toTop = postInfo.top;
        }
        return animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
    }

    @Override
    public final boolean canReuseUpdatedViewHolder(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder)
    {
        // Example: with supportsChange false this gives true for any holder; with it true, it
        // gives true only when holder.isInvalid().
        return !supportsChange || holder.isInvalid();
    }

    boolean supportsChange;
}
