/*
 * A bottom navigation container. Its constructor builds a menu, a presenter and a tool-style menu
 * view, and wires them together so the menu feeds its items to the view through the presenter.
 * Item taps go from the menu callback to the reselect or select listener, and the menu view's
 * selection is updated first. Style attributes set colors, text size, item background and layout
 * type, and the navigation type picks between the tool and tab backgrounds. Alpha animators fade
 * the whole view in or out on request, and presenter states survive through a custom saved state.
 */
package com.garberex.appcompat.widget.navigation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.TintTypedArray;
import androidx.customview.view.AbsSavedState;

import com.garberex.appcompat.util.ScreenModeUtil;
import com.garberex.appcompat.util.TextSizeUtil;
import com.garberex.appcompat.util.ViewUtil;

import coui.support.appcompat.R;

public class COUINavigationView extends FrameLayout {

    private static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};
    private static final int[] DISABLED_STATE_SET = new int[]{(-android.R.attr.state_enabled)};
    /**
     * These are the alpha endpoints shared by both animators: the show animator runs from 0 to 1
     * and the hide animator from 1 to 0.
     */
    private final float minAlpha = 0f;
    private final float maxAlpha = 1f;
    private OnNavigationItemSelectedListener itemSelectedListener;
    private OnNavigationItemReselectedListener itemReselectedListener;
    /**
     * All three are created once in the constructor. The presenter links the menu to menuView, so
     * every menu change reaches the view through it.
     */
    private final MenuBuilder menu;
    private final COUINavigationPresenter presenter;
    private final COUINavigationMenuView menuView;
    private Animator showAnimator;
    private Animator hideAnimator;
    private OnNavigationAnimatorListener animatorListener;
    private View dividerView;
    private MenuInflater menuInflater;

    /**
     * A value of 0 selects the coui_tool_navigation_item_height dimension in updateItemHeight, and
     * any other value selects the default-height dimension.
     */
    private int itemLayoutType;

    private int navigationType;//0是工具类型，1是标签类型

    private int screenMode;

    public COUINavigationView(Context context) {
        this(context, null);
    }

    public COUINavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.couiNavigationViewStyle);
    }

    public COUINavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default, and clearing the flag lets this container draw.
        setWillNotDraw(false);
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs,
                R.styleable.COUINavigationMenuView, defStyle, 0);

        // This is read first because the item background and the container background below both
        // branch on it.
        navigationType = a.a(R.styleable.COUINavigationMenuView_navigationType, 0);

        menu = new COUINavigationMenu(context);
        presenter = new COUINavigationPresenter();

        // The tool variant of the menu view is used for both navigation types. It is centered and
        // wraps its content, so its width is the sum of its measured items.
        menuView = new COUIToolNavigationMenuView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        menuView.setLayoutParams(layoutParams);

        // Order matters here: the presenter knows its view and the view its presenter before the
        // menu registers the presenter and initForMenu binds it to this menu. Later inflation
        // relies on this link.
        presenter.setMenuView(menuView);
        presenter.setId(3);

        menuView.setPresenter(presenter);
        menu.addMenuPresenter(presenter);
        presenter.initForMenu(getContext(), menu);

        menuView.setIconTintList(a.getColorStateList(R.styleable.COUINavigationMenuView_couiNaviIconTint));
        menuView.setItemTextColor(a.getColorStateList(R.styleable.COUINavigationMenuView_couiNaviTextColor));
        final int defultTextSize = getResources().
                getDimensionPixelSize(R.dimen.coui_navigation_item_text_size);
        // The font scale from the current configuration is passed, so the item text size follows
        // the system font setting.
        int textSize = (int) TextSizeUtil.getSuitableFontSize(a.e(R.styleable.COUINavigationMenuView_couiNaviTextSize, defultTextSize), getResources().getConfiguration().fontScale, 2);

        final int defultBackgroundColor;
        // Only tool type gets a default item background. The tab default of 0 is never applied,
        // because item backgrounds are set only when navigationType is 0 below.
        if (navigationType == 0) {
            defultBackgroundColor = R.drawable.coui_bottom_tool_navigation_item_bg;
        } else {
            defultBackgroundColor = 0;
        }

        int background = a.g(R.styleable.COUINavigationMenuView_couiNaviBackground, defultBackgroundColor);
        final int defultTipsType = -1;
        int tipsTypeId = a.c(R.styleable.COUINavigationMenuView_couiNaviTipsType, defultTipsType);
        final int defultTipsNumber = 0;
        int tipsNumber = a.c(R.styleable.COUINavigationMenuView_couiNaviTipsNumber, defultTipsNumber);

        menuView.setItemTextSize(textSize);

        // updateItemHeight runs here while itemLayoutType is still 0, and runs again once
        // setItemLayoutType applies the style value.
        screenMode = ScreenModeUtil.getScreenMode(context);
        updateItemHeight();

        if (navigationType == 0) {
            menuView.setItemBackgroundRes(background);
        }
        // Tips are handed to menuView only after inflation, because they apply to the items
        // inflateMenu has just created.
        if (a.hasValue(R.styleable.COUINavigationMenuView_couiNaviMenu)) {
            inflateMenu(a.g(R.styleable.COUINavigationMenuView_couiNaviMenu, 0));
            menuView.setTips(tipsNumber, tipsTypeId);
        }

        addView(menuView, layoutParams);

        final int toolbackgroundColor = a.g(R.styleable.COUINavigationMenuView_couiToolNavigationViewBg, 0);
        final int tabBackgroundColor = a.g(R.styleable.COUINavigationMenuView_couiTabNavigationViewBg, 0);
        // The container background and the divider are added only when no background was already
        // set. Otherwise dividerView stays null and getDividerView returns null.
        if (getBackground() == null) {
            if (navigationType == 0) {
                setBackgroundResource(toolbackgroundColor);
            } else {
                setBackgroundResource(tabBackgroundColor);
            }
            addDividerView(context);
        }

        // A true return marks the item action as handled, and setSelectedItemId depends on that to
        // decide whether to check the item.
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // A tap on the already selected item goes only to the reselect listener and is
                // consumed. The check runs before the selection moves to the tapped item.
                if (itemReselectedListener != null
                        && item.getItemId() == getSelectedItemId()) {
                    itemReselectedListener.onNavigationItemReselected(item);
                    return true;
                }
                // Selection in the menu view moves before the listener runs. The callback returns
                // true only when a selected listener exists and returns false.
                menuView.updateSelectedItem(item);
                return itemSelectedListener != null
                        && !itemSelectedListener.onNavigationItemSelected(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });

        final int defultItemType = 0;
        // This is applied last, so the height and edge padding for the style's layout type replace
        // the defaults set earlier.
        setItemLayoutType(a.c(R.styleable.COUINavigationMenuView_couiItemLayoutType, defultItemType));

        a.recycle();
        // The animators are built at the end, and setAnimationType needs them to be non-null.
        initAnimators();
    }

    /**
     * Picks the item height for itemLayoutType and passes it to menuView, which uses it as the
     * exact child height on its next measure. It runs at construction, on layout-type changes and
     * on configuration changes, so the dimension is read again for the new configuration.
     */
    private void updateItemHeight() {
        int height = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_item_height);
        if (itemLayoutType != 0) {
            height = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_item_default_height);
        }
        menuView.setItemHeight(height);
    }

    public void setOnNavigationItemSelectedListener(
            OnNavigationItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnNavigationItemReselectedListener(
            OnNavigationItemReselectedListener listener) {
        itemReselectedListener = listener;
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * An existing menu is cleared first, so this call replaces the items rather than adding to
     * them. Presenter updates stay suspended while the menu is cleared and inflated, so the view
     * is rebuilt once by updateMenuView(true) instead of once per item.
     */
    public void inflateMenu(int resId) {
        presenter.setUpdateSuspended(true);
        if (menu.size() > 0) {
            menu.clear();
            menuView.clearItems();
        }
        getMenuInflater().inflate(resId, menu);
        presenter.setUpdateSuspended(false);
        presenter.updateMenuView(true);
    }

    @Nullable
    public ColorStateList getItemIconTintList() {
        return menuView.getIconTintList();
    }

    @Deprecated
    public void setItemIconTintList(@Nullable ColorStateList tint) {
        menuView.setIconTintList(tint);
    }

    public ColorStateList getItemTextColor() {
        return menuView.getItemTextColor();
    }

    public void setItemTextColor(@Nullable ColorStateList textColor) {
        menuView.setItemTextColor(textColor);
    }

    /**
     * The menu view gets the new type first, and then the height is recomputed for it.
     */
    public void setItemLayoutType(int type) {
        itemLayoutType = type;
        menuView.setItemLayoutType(type);
        updateItemHeight();
    }

    public int getItemBackgroundResource() {
        return menuView.getItemBackgroundRes();
    }

    public void setItemBackgroundResource(@DrawableRes int background) {
        menuView.setItemBackgroundRes(background);
    }

    @IdRes
    public int getSelectedItemId() {
        return menuView.getSelectedItemId();
    }

    /**
     * Unknown ids are ignored. The item is checked only when performItemAction returns false. With
     * the callback above, that happens when no selected listener is set or when the listener
     * returns true. It does not happen when the id is already selected and a reselect listener
     * exists.
     */
    public void setSelectedItemId(@IdRes int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            if (!menu.performItemAction(item, presenter, 0)) {
                item.setChecked(true);
            }
        }
    }

    /**
     * A value of 1 starts the fade-in and 2 starts the fade-out; any other value does nothing.
     */
    public void setAnimationType(int type) {
        if (type == 1) {
            showAnimator.start();
        } else if (type == 2) {
            hideAnimator.start();
        }
    }

    public void setNeedTextAnim(boolean needTextAnim) {
        menuView.setNeedTextAnim(needTextAnim);
    }

    public void setOnAnimatorListener(OnNavigationAnimatorListener listener) {
        animatorListener = listener;
    }

    public View getDividerView() {
        return dividerView;
    }

    /**
     * The divider is a full-width strip in the navigation divider color, added after menuView so
     * it draws above it. With FrameLayout's default child gravity it sits at the top edge. Force
     * dark is turned off so the system does not recolor it.
     */
    private void addDividerView(Context context) {
        dividerView = new View(context);
        ViewUtil.setForceDarkAllowed(dividerView, false);
        dividerView.setBackgroundColor(getResources().getColor(R.color.coui_navigation_divider_color));
        LayoutParams lpShadow = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.coui_navigation_shadow_height));
        dividerView.setLayoutParams(lpShadow);
        addView(dividerView);
    }

    /**
     * Both animators fade the container's alpha linearly over 100 ms and report only the end of
     * the animation. animatorListener is read when the animation ends, so a listener set after
     * construction still receives the call. Android also calls onAnimationEnd after a cancel, so a
     * cancelled fade reports its end too.
     */
    private void initAnimators() {
        showAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, minAlpha, maxAlpha);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.setDuration(100);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onShowAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        hideAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, maxAlpha, minAlpha);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.setDuration(100);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onHideAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * The inflater is created on first use and reused for later inflateMenu calls.
     */
    private MenuInflater getMenuInflater() {
        if (menuInflater == null) {
            menuInflater = new SupportMenuInflater(getContext());
        }
        return menuInflater;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        savedState.presenterStates = new Bundle();
        menu.savePresenterStates(savedState.presenterStates);

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States that onSaveInstanceState did not produce go straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        menu.restorePresenterStates(savedState.presenterStates);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateItemHeight();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    public interface OnNavigationItemSelectedListener {

        boolean onNavigationItemSelected(@NonNull MenuItem item);
    }

    public interface OnNavigationItemReselectedListener {

        void onNavigationItemReselected(@NonNull MenuItem item);
    }

    /**
     * This is fixed at 5, matching the size of the width array that the tool menu view measures
     * with.
     */
    public int getMaxItemCount() {
        return 5;
    }

    public interface OnNavigationAnimatorListener {
        void onShowAnimationEnd();

        void onHideAnimationEnd();
    }

    /**
     * Carries the presenter bundle alongside the view state. writeToParcel and the parcel
     * constructor must use the same order, with the superclass state first and then the bundle.
     */
    static class SavedState extends AbsSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.ClassLoaderCreator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }

                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        // This path has no class loader, so the bundle is read with a null loader.
                        return new SavedState(in, null);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        Bundle presenterStates;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            readPresenterStates(source, loader);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeBundle(presenterStates);
        }

        private void readPresenterStates(Parcel in, ClassLoader loader) {
            presenterStates = in.readBundle(loader);
        }
    }
}
