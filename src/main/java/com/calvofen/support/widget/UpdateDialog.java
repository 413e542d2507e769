/*
 * Wraps an AlertDialog whose content is an inflated layout holding version name, size, network
 * prompt and description text views. Callers fill these views, choose a button pair by state
 * number and show the dialog, and both buttons report clicks to an UpdateListener. Each setter
 * that writes text also resizes that view from the TD07 dimension, scaled by the current font
 * scale.
 */
package com.calvofen.support.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import color.support.v7.appcompat.R;
import com.calvofen.support.util.FontUtils;

public final class UpdateDialog
{
    public static interface UpdateListener
    {

        public abstract void onButtonClick(int which);
    }


    private UpdateListener listener;
    private Context context;
    private TextView versionNameView;
    private TextView sizeView;
    private TextView networkPromptView;
    private TextView descriptionView;
    private AlertDialog dialog;

    private void setButtons(String negativeText, String positiveText)
    {
        // Both click handlers read listener only when a click happens, so setListener may be
        // called after this but must be called before any click; each handler forwards the
        // DialogInterface button constant it receives.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new android.content.DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialoginterface, int which)
            {
                listener.onButtonClick(which);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new android.content.DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialoginterface, int which)
            {
                listener.onButtonClick(which);
            }
        });
    }

    /**
     * Converts the dimension to pixels, scales it through FontUtils.scaleFontSize with the
     * configuration's fontScale and 5, truncates the result to int and applies it in pixel units;
     * a null view is skipped.
     */
    private static void setTextSizeFromDimen(Context ctx, TextView textview, int dimenId)
    {
        if(textview != null)
        {
            Resources resources = ctx.getResources();
            int sizePx = resources.getDimensionPixelSize(dimenId);
            Configuration configuration = ctx.getResources().getConfiguration();
            int scaledSize = (int)FontUtils.scaleFontSize(sizePx, configuration.fontScale, 5);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
        }
    }

    public final void appendSize(String size)
    {
        // The view's current text must be a String, because getText is cast; each call appends
        // again, so two calls repeat the suffix.
        String current = (String)sizeView.getText();
        sizeView.setText((new StringBuilder()).append(current).append(size).toString());
        setTextSizeFromDimen(context, sizeView, R.dimen.TD07);
    }

    public final void appendVersionName(String versionName)
    {
        String current = (String)versionNameView.getText();
        versionNameView.setText((new StringBuilder()).append(current).append(versionName).toString());
        setTextSizeFromDimen(context, versionNameView, R.dimen.TD07);
    }

    public final AlertDialog getDialog()
    {
        return dialog;
    }

    public final void setButtonsForState(int state)
    {
        // States 6 to 9 each set a negative and a positive label; any other state leaves the
        // buttons as they were.
        if(dialog == null)
            return;
        switch(state)
        {
        case 6:
            setButtons(context.getString(R.string.color_sau_dialog_install_later), context.getString(R.string.color_sau_dialog_install_now));
            break;

        case 7:
            setButtons(context.getString(R.string.color_sau_dialog_upgrade_exit), context.getString(R.string.color_sau_dialog_install_now));
            break;

        case 8:
            setButtons(context.getString(R.string.color_sau_dialog_upgrade_later), context.getString(R.string.color_sau_dialog_upgrade_now));
            break;

        case 9:
            setButtons(context.getString(R.string.color_sau_dialog_upgrade_exit), context.getString(R.string.color_sau_dialog_upgrade_now));
            break;

        default:
            break;
        }
    }

    public final void setCancelable(boolean cancelable)
    {
        dialog.setCancelable(cancelable);
    }

    public final void setDescription(String description)
    {
        descriptionView.setText(description);
        setTextSizeFromDimen(context, descriptionView, R.dimen.TD07);
    }

    public final void setListener(UpdateListener updatelistener)
    {
        listener = updatelistener;
    }

    public final void setNetworkPrompt(int prompt)
    {
        // Case 0 hides the view, while cases 1 and 2 change its text without making it visible
        // again, so after a 0 any later prompt stays hidden; other values change nothing.
        switch(prompt)
        {
        case 0:
            networkPromptView.setVisibility(View.GONE);
            break;

        case 1:
            networkPromptView.setText(R.string.color_sau_dialog_mobile_propmt);
            setTextSizeFromDimen(context, networkPromptView, R.dimen.TD07);
            break;

        case 2:
            networkPromptView.setText(R.string.color_sau_dialog_downloaded_prompt);
            setTextSizeFromDimen(context, networkPromptView, R.dimen.TD07);
            break;

        default:
            break;
        }
    }

    public final void show()
    {
        if(dialog != null)
            dialog.show();
    }


    public UpdateDialog(Context ctx)
    {
        context = ctx;
        // Inflates the layout with no parent view, then builds the dialog with the alert theme and
        // the new-version title, so every view field is set before any setter runs.
        View view = LayoutInflater.from(context).inflate(R.layout.color_sau_alertdialog_layout, null);
        versionNameView = view.findViewById(R.id.color_sau_dialog_vername);
        sizeView = view.findViewById(R.id.color_sau_dialog_size);
        networkPromptView = view.findViewById(R.id.color_sau_dialog_network_prompt);
        descriptionView = view.findViewById(R.id.color_sau_dialog_descrpition);
        dialog = (new AlertDialog.Builder(context, R.style.Theme_ColorSupport_Dialog_Alert)).setTitle(R.string.color_sau_dialog_new_version).setView(view).create();
    }
}
