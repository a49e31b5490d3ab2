/*
 * Plain RelativeLayout subclass with the three standard view constructors. It inflates no layout
 * and adds no children, so its content must come from wherever it is used.
 */
package ua.elrerex.termitweb.features.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ua.elrerex.termitweb.R;

public class TimezoneDialogView extends RelativeLayout {

    private static int LAYOUT = R.layout.view_timezone_custom_dialog;

    public TimezoneDialogView(Context context) {
        super(context);
    }

    public TimezoneDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimezoneDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
