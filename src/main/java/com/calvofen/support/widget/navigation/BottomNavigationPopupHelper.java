/*
 * Keeps two lists of navigation item views. addItem puts every view in allItems, and puts only
 * those whose item data is visible in visibleItems, widening itemMinWidth so each bold title fits.
 * The inner adapter reads visibleItems, so clearItems and addItem should run before show. show
 * builds a fresh ListPopupWindow, takes its width from itemMinWidth and the screen size, measures
 * the rows to set a height capped at maxHeight, and offsets it by the margins and background
 * padding. The key, layout-change, global-layout and item-click callbacks all act on that one
 * popupWindow field, and onDismiss removes the global layout listener that show registered.
 */
package com.calvofen.support.widget.navigation;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import color.support.v4.view.z;
import color.support.v7.appcompat.R;
import color.support.v7.internal.view.menu.h;
import color.support.v7.widget.ListPopupWindow;
import com.calvofen.support.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the navigation items in a popup list anchored to the menu view.
 */
public final class BottomNavigationPopupHelper implements View.OnKeyListener,
        View.OnLayoutChangeListener, ViewTreeObserver.OnGlobalLayoutListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    /**
     * The padding of this drawable feeds the width, height, offset and margin arithmetic in show.
     */
    private static final int POPUP_BACKGROUND_RES = R.drawable.color_navigation_popup_bg;
    private static final int ITEM_LAYOUT_RES = R.layout.color_navigation_popup_item;

    /**
     * Null until the first show and replaced on every later show; isShowing and onLayoutChange
     * check for null before using it.
     */
    private ListPopupWindow popupWindow;
    /**
     * Non-null from the first show until onDismiss, and show reads null here as the signal to
     * register the global layout listener again.
     */
    private ViewTreeObserver viewTreeObserver;
    private final Context context;
    private final LayoutInflater inflater;
    private final ItemAdapter adapter;
    private ListView listView;
    private int maxPopupWidth;
    private int maxHeight;
    /**
     * Starts from a dimension resource and only ever grows, because addItem takes the maximum with
     * each visible title's width; clearItems leaves it unchanged.
     */
    private int itemMinWidth;
    private int itemUsedSpace;
    private int horizontalMargin;
    private int verticalMargin;
    /**
     * A pixel size, computed once in the constructor, used both to measure titles in addItem and
     * to set the row text size, so measured and drawn widths use the same size.
     */
    private final float textSize;
    private int gravity;

    private ColorNavigationMenuView menuView;
    private List<ColorNavigationItemView> allItems;
    /**
     * Holds the visible subset in the order added, and adapter positions index straight into it,
     * so row n is the n-th visible view added.
     */
    private List<ColorNavigationItemView> visibleItems;

    /**
     * getItem returns the view's item data, and the item id is just the position.
     */
    private final class ItemAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return visibleItems.get(position).getItemData();
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as it is, and a new row is inflated against the parent
                // without being attached to it.
                convertView = inflater.inflate(ITEM_LAYOUT_RES, parent, false);
            }

            // Pick the background by the item's position in the list.
            if (position == 0) {
                // With a single item only the first branch is reached, so a one-row list gets the
                // top selector.
                convertView.setBackgroundResource(R.drawable.color_popup_list_top_selector);
            } else if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.color_popup_list_bottom_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.color_popup_list_center_selector);
            }
            // The same enabled flag goes to the row, the icon and the title, and onItemClick
            // checks it again before acting.
            boolean enabled = visibleItems.get(position).isEnabled();
            convertView.setEnabled(enabled);

            ImageView iconView = convertView.findViewById(R.id.popup_item_imageView);
            TextView textView = convertView.findViewById(R.id.popup_item_textView);
            iconView.setEnabled(enabled);
            textView.setEnabled(enabled);
            h item = visibleItems.get(position).getItemData();
            Drawable icon = item.getIcon();

            if (icon != null) {
                iconView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        icon instanceof AnimatedStateListDrawable) {
                    // Animated state list: drive it through the checked state.
                    final int checkedState = item.isChecked() ? 1 : -1;
                    // state_checked is a positive attribute id, and a negated id means the state
                    // is absent: a checked item gets {state_checked} and an unchecked one gets
                    // {-state_checked}.
                    iconView.setImageState(new int[] { checkedState * android.R.attr.state_checked }, true);
                } else {
                    // Otherwise tint a mutable copy of the icon.
                    final Drawable wrapped = icon.getConstantState() == null
                            ? icon : icon.getConstantState().newDrawable();
                    final Drawable mutable
                            = DrawableCompat.wrap(wrapped).mutate();
                    // The tint list comes from the menu view, so popup icons follow the same icon
                    // colors.
                    DrawableCompat.setTintList(mutable, menuView.getIconTintList());
                    icon = mutable;
                }
            } else {
                iconView.setVisibility(View.GONE);
            }

            // For an icon-less item this sets null, which clears any image left on a recycled row.
            iconView.setImageDrawable(icon);

            // Set the item title color and size.
            textView.setText(visibleItems.get(position).getItemData().getTitle());
            textView.setTextColor(menuView.getItemTextColor());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Set the position of "icon" and "title".
            final int layoutDirection = z.f(parent);
            boolean isRtl = (layoutDirection == View.LAYOUT_DIRECTION_RTL);
            ViewGroup.MarginLayoutParams layoutParam
                    = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
            // In RTL the margin goes on the right side, otherwise on the left; both use the same
            // dimension that horizontalMargin is read from.
            if (isRtl) {
                layoutParam.rightMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.color_navigation_popup_horizontal_margin);
            } else {
                layoutParam.leftMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.color_navigation_popup_horizontal_margin);
            }
            return convertView;
        }
    }

    public BottomNavigationPopupHelper(Context context, ColorNavigationMenuView menuView) {
        this.context = context;

        allItems = new ArrayList<ColorNavigationItemView>();
        visibleItems = new ArrayList<ColorNavigationItemView>();

        this.menuView = menuView;
        // Registered at once, so layouts of the menu view reach onLayoutChange even before show is
        // called.
        this.menuView.addOnLayoutChangeListener(this);

        inflater = LayoutInflater.from(context);
        adapter = new ItemAdapter();

        z.f(menuView);
        gravity = Gravity.BOTTOM | Gravity.END;

        // Get the resource info.
        final Resources resource = this.context.getResources();
        textSize = FontUtils.scaleFontSize(resource.getDimensionPixelSize(
                R.dimen.color_navigation_popup_text_size),
                resource.getConfiguration().fontScale,
                5);
        horizontalMargin = resource.getDimensionPixelOffset(
                R.dimen.color_navigation_popup_horizontal_margin);
        verticalMargin = resource.getDimensionPixelOffset(
                R.dimen.color_navigation_popup_vertical_margin);
        itemUsedSpace = resource.getDimensionPixelSize(
                R.dimen.color_navigation_popup_item_used_space);
        itemMinWidth = resource.getDimensionPixelOffset(
                R.dimen.color_navigation_popup_item_min_width);
        maxHeight = resource.getDimensionPixelOffset(
                R.dimen.color_navigation_popup_max_height);
        // Read once here; show subtracts twice horizontalMargin from this value when it caps the
        // popup width.
        if (resource.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            maxPopupWidth = resource.getDisplayMetrics().widthPixels;
        } else {
            maxPopupWidth = resource.getDisplayMetrics().heightPixels;
        }

        // Serves only as the parent passed to getView in measureItemsHeight, while show works on
        // the popup's own list through a local of the same name.
        listView = new ListView(this.context);
        listView.setDivider(null);
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        // hasMoreMenuItem is fixed at true, so the exception below is reached only when menuView
        // is null.
        boolean hasMoreMenuItem = true;
        boolean setNeedsMarginsWindowInsets = false;

        // Create a new popup window to show the "More" menu.
        popupWindow = new ListPopupWindow(context, null, 0);
        popupWindow.a((PopupWindow.OnDismissListener) this);
        popupWindow.a((AdapterView.OnItemClickListener) this);
        popupWindow.a(adapter);
        popupWindow.i();

        final View anchor = this.menuView;
        if (!hasMoreMenuItem || null == anchor) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }

        final boolean first = viewTreeObserver == null;
        // The observer is refetched on every call, but the listener is added only when none was
        // held, which happens on the first show or the first show after onDismiss.
        viewTreeObserver = anchor.getViewTreeObserver(); // Refresh to latest
        if (first) viewTreeObserver.addOnGlobalLayoutListener(this);

        // Set the popup window's anchor and gravity.
        popupWindow.a(anchor);
        popupWindow.c(gravity);

        Rect popupBackgroundPadding = new Rect();
        Drawable popupDrawable = context.getResources().getDrawable(POPUP_BACKGROUND_RES);
        popupDrawable.getPadding(popupBackgroundPadding);

        // Set the popup window's max width and measure the list view's max height.
        final int width = Math.min(itemMinWidth
                + popupBackgroundPadding.left
                + popupBackgroundPadding.right,
                maxPopupWidth - 2 * horizontalMargin
                        + popupBackgroundPadding.left
                        + popupBackgroundPadding.right);

        popupWindow.d(width);
        // The rows are measured at the width inside the padding, exactly 200 in the example above.
        final int measureSpec = View.MeasureSpec.makeMeasureSpec(width
                - popupBackgroundPadding.right - popupBackgroundPadding.left,
                View.MeasureSpec.EXACTLY);

        final int itemsHeight = measureItemsHeight(measureSpec);

        // Set the popup window's background.
        popupWindow.a(popupDrawable);

        // Whether the list reaches the maximum height.
        if (popupBackgroundPadding.top + itemsHeight + popupBackgroundPadding.bottom >= maxHeight) {
            setNeedsMarginsWindowInsets = true;
        }

        popupWindow.e(Math.min(itemsHeight
                + popupBackgroundPadding.top
                + popupBackgroundPadding.bottom,
                maxHeight));

        // Set the horizontal and vertical offset.
        popupWindow.k();
        final int xOffset;
        final int yOffset;
        // From KitKat on, example horizontalMargin 24 and right padding 10 give xOffset -14; older
        // releases use the opposite signs and also add the menu view's measured height to yOffset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            xOffset = -horizontalMargin + popupBackgroundPadding.right;
            yOffset = -verticalMargin + popupBackgroundPadding.bottom;
        } else {
            xOffset = horizontalMargin - popupBackgroundPadding.right;
            yOffset = verticalMargin + menuView.getMeasuredHeight()
                    - popupBackgroundPadding.bottom;
        }
        popupWindow.b(xOffset);
        popupWindow.a(yOffset);

        popupWindow.g();
        // This local shadows the field, so the selector, background and key listener settings
        // below go to the popup's list, not to the list used for measuring.
        final ListView listView = popupWindow.n();
        listView.setBackgroundDrawable(null);
        // With a transparent list selector, only the rows' own selector backgrounds show state.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnKeyListener(this);

        // Set Window Insets
        if (setNeedsMarginsWindowInsets) {
            ViewGroup.MarginLayoutParams mlp
                    = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            mlp.leftMargin = popupBackgroundPadding.left;
            mlp.rightMargin = popupBackgroundPadding.right;
            listView.setLayoutParams(mlp);
        }
    }

    public void clearItems() {
        // Both lists are emptied, but itemMinWidth keeps the largest width seen so far.
        allItems.clear();
        visibleItems.clear();
    }

    public void addItem(ColorNavigationItemView view) {
        allItems.add(view);

        h item = view.getItemData();
        if (item.isVisible()) {
            // Titles are measured with a bold paint at textSize; invisible items are kept in
            // allItems but never measured.
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            FontUtils.setPaintBold(paint, true);
            visibleItems.add(view);
            // Example: a title measuring 153.4 px plus itemUsedSpace 40 gives 193.4; against
            // itemMinWidth 180 the result is (int)(193.4 + 0.5) = 193, rounding to the nearest
            // pixel.
            float titleWidth = paint.measureText(item.getTitle().toString())
                    + (float) itemUsedSpace;
            itemMinWidth = (int) (Math.max(itemMinWidth, titleWidth) + 0.5);
        }
    }

    /**
     * Measures the adapter's items with the given width measure specification.
     * @return The summed measured height of all items.
     */
    private int measureItemsHeight(int measureSpec) {
        final ListAdapter adapter = this.adapter;
        int totalHeight = 0;
        final int count = adapter.getCount();
        // A row view is reused only while consecutive positions share a view type; a new type
        // drops it, so getView inflates afresh.
        int itemType = 0;
        View itemView = null;

        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, listView);

            // Make sure that all items are properly measured.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            int heightMeasureSpec;
            // A fixed positive height in the layout params is imposed exactly, and anything else
            // is measured unconstrained so the row takes its natural height.
            if (layoutParams != null && layoutParams.height > 0) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height,
                        View.MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            itemView.measure(measureSpec, heightMeasureSpec);
            // The sum excludes background padding, which show adds separately.
            totalHeight += itemView.getMeasuredHeight();
        }
        return totalHeight;
    }

    @Override
    public void onDismiss() {
        if (viewTreeObserver != null) {
            // An observer that is no longer alive is swapped for the menu view's current one
            // before removal, and clearing the field lets the next show register again.
            if (!viewTreeObserver.isAlive()) viewTreeObserver = menuView.getViewTreeObserver();
            viewTreeObserver.removeGlobalOnLayoutListener(this);
            viewTreeObserver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A disabled row returns before either the popup or the item view is touched.
        if (!visibleItems.get(position).isEnabled()) {
            return;
        }
        popupWindow.a();
        visibleItems.get(position).performClick();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of the menu key is handled and consumed; any other key returns false,
        // so the list still handles it.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            popupWindow.a();
            return true;
        }
        return false;
    }

    @Override
    public void onGlobalLayout() {
        if (isShowing()) {
            final View anchor = this.menuView;
            // The inner isShowing call repeats the outer one, so the else branch runs whenever the
            // anchor exists and is shown.
            if (anchor == null || !anchor.isShown()) {
                popupWindow.a();
            } else if (isShowing()) {
                // Recompute window size and position
                popupWindow.g();
            }
        }
    }

    private boolean isShowing() {
        // False before the first show; after that the result rests on the popup's b().
        return popupWindow != null &&  popupWindow.b();
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right,
            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Dismiss the popup when the anchor is laid out again.
        if (popupWindow != null && popupWindow.b()) {
            popupWindow.a();
        }
    }
}
