/* Stand-in for the vendor framework's OppoSecurityAlertDialog: an alert with a checkbox and two buttons. */
package com.oppo.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

public class OppoSecurityAlertDialog extends AlertDialog {

    public interface OnSelectedListener {
        /**
         * which is the button pressed, e.g. DialogInterface.BUTTON_POSITIVE.
         */
        void onSelected(DialogInterface dialog, boolean checked, int which);
    }

    private final CheckBox checkBox;
    private OnSelectedListener listener;

    public OppoSecurityAlertDialog(Context context, int titleId, int messageId, boolean showCheckBox,
            boolean checked, int positiveId, int negativeId) {
        super(context);
        setTitle(titleId);
        setMessage(context.getText(messageId));
        checkBox = new CheckBox(context);
        checkBox.setText("Don't ask again");
        checkBox.setChecked(checked);
        if (showCheckBox) {
            setView(checkBox);
        }
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onSelected(dialog, checkBox.isChecked(), which);
                }
            }
        };
        setButton(BUTTON_POSITIVE, context.getText(positiveId), onClick);
        setButton(BUTTON_NEGATIVE, context.getText(negativeId), onClick);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }
}
