/*
 * Keeps one loading dialog for the whole app. getDialg hands out the single shared instance, and
 * showDialg creates and shows the dialog only when none is up. dissDialog closes the dialog and
 * reopens the gate. The progress field and the static ctrlFlag together record whether a dialog is
 * showing.
 */
package cn.dorralia.mooc.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.fragment.CommDialog;

import com.lzy.okgo.utils.OkLogger;

import java.lang.ref.WeakReference;

public class DialgUtils {

    public static DialgUtils dialgUtils = new DialgUtils();
    private CommDialog progress;
    private WeakReference<FragmentActivity> mCtx;
    private static boolean ctrlFlag = true;

    public synchronized static DialgUtils getDialg() {
        return dialgUtils;
    }

    /**
     * text is optional, and only its first element becomes the dialog text.
     */
    public void showDialg(Fragment ctx, String... text) {
        OkLogger.d("TAG", "== DialgUtils showDialg ==");
        if (progress != null || !ctrlFlag || ctx.getActivity() == null || ctx.getFragmentManager() == null) {
            return;
        }
        progress = new CommDialog();
        mCtx = new WeakReference<>(ctx.getActivity());
        progress.setBgRes(R.drawable.bg_loading_round).setDlgWidth(0.3f);
        progress.setDialogLayout(R.layout.comm_progress);
        if (text != null && text.length > 0) {
            progress.setItemText(R.id.progress_txt, text[0]);
        }
        // Closing the dialog by any route runs dissDialog, so the gate reopens for the next call.
        progress.setDismissListener(new IDataCallback() {
            @Override
            public void onItemClick(Object model) {
                dissDialog();
            }
        });
        progress.show(ctx.getFragmentManager(), String.valueOf(System.currentTimeMillis()));
        ctrlFlag = false;
    }

    public void dissDialog() {
        if (progress != null && !ctrlFlag && mCtx != null && mCtx.get() != null) {
            progress.dismiss();
            progress = null;
            ctrlFlag = true;
        }
    }

}
