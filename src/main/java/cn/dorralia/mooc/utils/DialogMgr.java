package cn.dorralia.mooc.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 确认对话框
 */
public class DialogMgr {

    /**
     * Shows a two-button dialog. Either listener may be null; a button with a null listener only
     * closes the dialog.
     */
    public static AlertDialog showDialog(Context context, String title, String msg, String okText, String cancelText,
                                         DialogInterface.OnClickListener okListener,
                                         DialogInterface.OnClickListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .create();
        dialog.show();
        return dialog;
    }
}
