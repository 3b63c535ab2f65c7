/*
 * Wraps an AlertDialog around a custom inflated layout with title, message, confirm and cancel
 * text views. The setters write both a stored field and the matching view, and return the helper
 * so calls can be chained. The first show() call also makes the dialog window transparent, sizes
 * its width from the screen width and installs the inflated view as the window content. Both
 * buttons go through onClick, which reads the view tag to call the registered listener's confirm
 * or cancel and then dismisses. Showing, dismissing and the isShowing check are gated on
 * isContextExisted.
 */
package cn.dorralia.mooc.utils.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dorralia.library.base.BaseApplication;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;

public class AlertDialogHelper implements View.OnClickListener {
    private final AlertDialog defaultAlertDialog;

    private final View dialogView;
    private final TextView tv_alert_title;
    private final TextView tv_alert_message;
    private final TextView tv_alert_confirm;
    private final TextView tv_alert_cancel;
    /**
     * Stays true until the first show() finishes and gates the one-time window setup there.
     */
    private boolean isFirstSet = true;

    private Context context;

    private String title;
    private String msg;
    private String cancelText;
    private int cancelTextColor;
    private String confirmText;
    private int confirmTextColor;

    /**
     * These tags are set on the two buttons in the constructor, and onClick compares against them
     * to tell which button was pressed.
     */
    private final String CANCEL = "cancel";
    private final String CONFIRM = "confirm";

    private AlertConfirmCancelListener alertConfirmCancelListener;

    public AlertDialogHelper(Context context) {
        this.context = context;
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(context, R.style.service_dialog_theme);
        // The view is inflated with no parent and is not given to the builder; it only becomes the
        // window content inside show().
        dialogView = LayoutInflater.from(context).inflate(R.layout.layout_alert_dialog, null, false);
        alerBuilder.setCancelable(true);

        tv_alert_title = (TextView) dialogView.findViewById(R.id.tv_alert_title);
        tv_alert_message = (TextView) dialogView.findViewById(R.id.tv_alert_message);
        tv_alert_confirm = (TextView) dialogView.findViewById(R.id.tv_alert_confirm);
        tv_alert_cancel = (TextView) dialogView.findViewById(R.id.tv_alert_cancel);
        tv_alert_confirm.setOnClickListener(this);
        tv_alert_confirm.setTag(CONFIRM);

        tv_alert_cancel.setOnClickListener(this);
        tv_alert_cancel.setTag(CANCEL);
        isFirstSet = true;
        // The dialog is created without the custom layout, so nothing of it appears until show()
        // has run at least once.
        defaultAlertDialog = alerBuilder.create();
    }

    public AlertDialog getAlertDialog() {
        return defaultAlertDialog;
    }

    public AlertDialogHelper setCancelable(boolean cancelable) {
        defaultAlertDialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialogHelper setTitle(String title) {
        this.title = title;
        // The field keeps the raw value, while the view gets whatever StringHelper.getShowStr
        // returns for it.
        tv_alert_title.setText(StringHelper.getShowStr(title));
        return this;
    }

    public AlertDialogHelper setTitleVisibility(int visibility) {
        tv_alert_title.setVisibility(visibility);
        return this;
    }

    public AlertDialogHelper setTitleGravity(int gravity) {
        tv_alert_title.setGravity(gravity);
        return this;
    }

    public AlertDialogHelper setMsg(String msg) {
        this.msg = msg;
        tv_alert_message.setText(StringHelper.getShowStr(msg));
        return this;
    }

    public AlertDialogHelper setMsg(int msgResId) {
        // The id is resolved through the context's resources; an unknown id makes getString throw
        // Resources.NotFoundException.
        this.msg = context.getResources().getString(msgResId);
        tv_alert_message.setText(StringHelper.getShowStr(msg));
        return this;
    }

    public AlertDialogHelper setMsgTextGravity(int msgTextGravity) {
        tv_alert_message.setGravity(msgTextGravity);
        return this;
    }

    public TextView getMsgTextView() {
        return tv_alert_message;
    }

    public AlertDialogHelper setCancelText(String cancelText) {
        this.cancelText = cancelText;
        tv_alert_cancel.setText(StringHelper.getShowStr(cancelText));
        return this;
    }

    public AlertDialogHelper setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        tv_alert_cancel.setTextColor(cancelTextColor);
        return this;
    }

    public AlertDialogHelper setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        tv_alert_confirm.setText(StringHelper.getShowStr(confirmText));
        return this;
    }

    public AlertDialogHelper setConfirmTextColor(int confirmTextColor) {
        this.confirmTextColor = confirmTextColor;
        tv_alert_confirm.setTextColor(confirmTextColor);
        return this;
    }

    public AlertDialogHelper setSingleButton(boolean isSingle) {
        // GONE removes cancel from the layout entirely, so confirm is left as the only button.
        tv_alert_cancel.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        return this;
    }


    public void show() {
        // Skips showing when the dialog is already visible or the context is null or a finishing
        // Activity.
        if (!defaultAlertDialog.isShowing() && isContextExisted(context)) {
            defaultAlertDialog.show();
        }
        // The window setup runs after the dialog has been shown, so the custom view replaces the
        // content the dialog sets up while showing.
        if (isFirstSet) {
            Window dialogWindow = defaultAlertDialog.getWindow();
            if (dialogWindow != null) {

                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The cast requires the application class to extend BaseApplication, otherwise it
                // throws ClassCastException.
                BaseApplication app = (BaseApplication) (context.getApplicationContext());
                // The width is 500/750, two thirds, of the screen width; for example 1080 px gives
                // 1080 / 750 * 500 = 720 px.
                lp.width = (int) (app.getScreenWidth() / 750f * 500);
                dialogWindow.setAttributes(lp);
                dialogWindow.setContentView(dialogView);
            }
        }
        // Cleared even when the window was null or the dialog was not shown, so the setup is
        // attempted only once.
        isFirstSet = false;
    }

    public void dismiss() {
        if (defaultAlertDialog != null && isContextExisted(context))
            defaultAlertDialog.dismiss();
    }

    public boolean isShowing() {
        return defaultAlertDialog != null && isContextExisted(context) && defaultAlertDialog.isShowing();
    }

    public void setAlertListener(AlertConfirmCancelListener onConfirmCancelListener) {
        this.alertConfirmCancelListener = onConfirmCancelListener;
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        if (null != alertConfirmCancelListener) {
            if (CONFIRM.equals(tag)) {
                alertConfirmCancelListener.confirm();
            } else if (CANCEL.equals(tag)) {
                alertConfirmCancelListener.cancel();
            }
        }
        // Dismisses after either button, even when no listener is registered.
        dismiss();
    }

    public interface AlertConfirmCancelListener {
        void confirm();

        void cancel();
    }

    /**
     * Returns true only for an Application or an Activity that is not finishing; it returns false
     * for null, for a finishing Activity and for any other Context type.
     */
    public boolean isContextExisted(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                return true;
            }
        } else if (context instanceof Application) {
            return true;
        }
        return false;
    }

}
