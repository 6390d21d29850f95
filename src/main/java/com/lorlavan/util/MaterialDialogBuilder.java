/*
 * Builds an AlertDialog over the generic_dialog layout and fills its title, content and two
 * buttons through AQuery. The setters only store values that create reads, so all of them must be
 * called before create. A button whose text was never set is hidden. A set button passes the
 * created dialog to its listener, and a click does not dismiss the dialog unless the listener does
 * so.
 */
package com.lorlavan.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.androidquery.AQuery;
import com.lorlavan.R;

public class MaterialDialogBuilder {

    private Context context;
    private String title;
    private String content;
    /**
     * Defaults to true, so the back key cancels the dialog unless setCancelable(false) is called.
     */
    private boolean cancelable = true;
    private String negativeButtonText;
    private String postiveButtonText;
    private OnMaterialDialogItemClickListener negativeButtonAction;
    private OnMaterialDialogItemClickListener positiveButtonAction;

    public interface OnMaterialDialogItemClickListener {
        void onClick(Dialog dialog);
    }

    /**
     * create returns a plain AlertDialog, not an instance of this class.
     */
    public class MaterialDialog extends Dialog {

        public Context c;
        public Dialog d;

        public MaterialDialog(Context context) {
            super(context);
            this.c = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    public MaterialDialogBuilder(Context context) {
        this.context = context;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setNegativeButton(@NonNull String title, @NonNull OnMaterialDialogItemClickListener onClickListener) {
        negativeButtonText = title;
        negativeButtonAction = onClickListener;
    }

    public void setPostiveButton(@NonNull String title, @NonNull OnMaterialDialogItemClickListener onClickListener) {
        postiveButtonText = title;
        positiveButtonAction = onClickListener;
    }

    public Dialog create() {
        View view = LayoutInflater.from(context).inflate(R.layout.generic_dialog, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        builder.setView(view);
        // Created before the buttons are wired, so the click listeners can capture this dialog and
        // hand it to the callbacks.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(cancelable);

        AQuery dialogQuery = new AQuery(view);

        dialogQuery.id(R.id.title).text(title);
        dialogQuery.id(R.id.content).text(content);

        // Title and content are required; create throws IllegalStateException when either is null.
        if(this.title == null || this.content == null) {
            throw  new IllegalStateException("The title and the content cannot be null");
        }

        // setPostiveButton sets the text and the listener together, so a non-null text means a
        // listener is present.
        if (postiveButtonText != null) {
            dialogQuery.id(R.id.positive_button).text(postiveButtonText).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveButtonAction.onClick(alertDialog);
                }
            });
        } else {
            dialogQuery.id(R.id.positive_button).gone();
        }
        if (negativeButtonText != null) {
            dialogQuery.id(R.id.negative_button).text(negativeButtonText).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeButtonAction.onClick(alertDialog);
                }
            });
        } else {
            dialogQuery.id(R.id.negative_button).gone();
        }


        alertDialog.setView(view);

        return alertDialog;
    }
}
