/*
 * Tracks a ColorViewPager's scroll direction, its current and target pages, and a fade ratio
 * derived from the scroll offset. It requests menu update mode 2 when a page is selected during a
 * drag and mode 1 once scrolling settles. onDragOffset and onPageSelected set the positions that
 * onPageScrolled uses to normalise offsets.
 */
package com.calvofen.support.widget;

final class ViewPagerStateHelper
{
    /**
     * Starts at -1, outside the 0 to 1 range that onPageScrolled produces for offsets from 0 to 1.
     */
    private float fadeRatio = -1f;
    private boolean wasForward = true;
    private boolean isForward = true;
    private boolean isDragging = false;
    private int currentPosition = -1;
    private int targetPosition = -1;
    private int pendingState = 0;
    private ColorViewPager.PageListener listener = null;
    private MenuUpdateTarget updateTarget = null;
    private ColorViewPager pager = null;

    public ViewPagerStateHelper(ColorViewPager colorviewpager)
    {
        pager = colorviewpager;
    }

    private void updateMenuMode(int mode)
    {
        // Does nothing while updateTarget is null.
        if(updateTarget != null)
            updateTarget.setMenuUpdateMode(mode);
    }

    final void setForward(boolean forward)
    {
        wasForward = isForward;
        isForward = forward;
    }

    final void onDragOffset(float offset)
    {
        boolean forward;
        int position;
        position = pager.getCurrentItemInfo().position;
        forward = false;
        // the forward direction is mirrored in right-to-left layouts
        if(pager.isLayoutRtl())
        {
            if(offset < 0.0F)
                forward = true;
        } else
        if(offset > 0.0F)
            forward = true;
        setForward(forward);
        if(isForward)
        {
            currentPosition = position;
            // Forward targets the next page, capped at the last index: position 4 of 5 pages gives
            // min(5, 4) = 4, and an adapter with no pages gives -1. Backward keeps both positions
            // equal, so onPageScrolled then uses the raw offset.
            targetPosition = Math.min(position + 1, -1 + pager.getAdapter().getCount());
        } else
        {
            currentPosition = position;
            targetPosition = position;
        }
    }

    /**
     * Maps the offset to a fade ratio. It ramps from 0 to 1 over the first 0.3, holds 1 until 0.7,
     * then ramps back, so positionOffset = 0.15 or 0.85 gives 0.5.
     */
    final void onPageScrolled(int position, float positionOffset)
    {
        float ratio;
label0:
        {
            float remaining;
            // Normalises across a multi-page span: current 2, target 4, position = 3,
            // positionOffset = 0.5 gives (3.5 - 2) / 2 = 0.75.
            if(targetPosition != currentPosition)
                positionOffset = ((float)position + positionOffset - (float)Math.min(targetPosition, currentPosition)) / (float)Math.abs(targetPosition - currentPosition);
            // An offset of 0 or below falls through to 0, both exactly 0.3 and exactly 0.7 give 1,
            // and offsets above 1 give a negative ratio.
            if(positionOffset > 0.0F && positionOffset <= 0.3F)
            {
                ratio = positionOffset / 0.3F;
                break label0;
            }
            if(positionOffset > 0.3F && positionOffset < 0.7F)
            {
                ratio = 1.0F;
                break label0;
            }
            if(positionOffset >= 0.7F)
            {
                remaining = 1.0F - positionOffset;
                ratio = remaining / 0.3F;
                break label0;
            }
            ratio = 0.0F;
        }
        if(fadeRatio != ratio)
            fadeRatio = ratio;
    }

    final void onDragStarted()
    {
        isDragging = true;
    }

    final void onPageSelected(int position)
    {
        currentPosition = pager.getCurrentItem();
        targetPosition = position;
        // Mode 2 is requested only if the pager reports a drag or onDragStarted has been seen
        // since the last settle.
        if(pager.getDragState() || isDragging)
            updateMenuMode(2);
    }

    final void onScrollSettled()
    {
        // Only scroll state 0 ends the drag and requests mode 1; any other state leaves isDragging
        // set.
        if(pager.getScrollState() == 0)
        {
            isDragging = false;
            updateMenuMode(1);
        }
    }

    final void setPageListener(ColorViewPager.PageListener pageListener)
    {
        listener = pageListener;
    }
}
