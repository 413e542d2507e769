/* Stand-in for the vendor framework's ColorSwitchPreference, on the framework SwitchPreference. */
package android.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ColorSwitchPreference extends SwitchPreference {

    public ColorSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ColorSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
