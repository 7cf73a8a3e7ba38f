/*
 * AlertDialog with a Builder that applies each setting directly to the one MessageDialog created
 * in the Builder constructor. Message and button texts are resolved from string resources through
 * the dialog's own context. create returns that same instance, so repeated create calls return the
 * same dialog and setters called after create still change it.
 */
package com.android.pwel.pwel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框: 标题、内容、确定和取消按钮
 */
public class MessageDialog extends AlertDialog {

    /**
     * Protected, so code outside the package gets instances through Builder or a subclass.
     */
    protected MessageDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final MessageDialog mDialog;

        public Builder(Context context) {
            mDialog = new MessageDialog(context);
        }

        public Builder setTitle(int resId) {
            mDialog.setTitle(resId);
            return this;
        }

        public Builder setMessage(int resId) {
            mDialog.setMessage(mDialog.getContext().getString(resId));
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_POSITIVE, mDialog.getContext().getString(resId), listener);
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEGATIVE, mDialog.getContext().getString(resId), listener);
            return this;
        }

        /**
         * Only returns the dialog; it does not show it.
         */
        public MessageDialog create() {
            return mDialog;
        }
    }
}
