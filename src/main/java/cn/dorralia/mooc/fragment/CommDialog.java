/*
 * Builds a dialog fragment whose content is any layout resource, configured through chained
 * setters that record per-view text, an HTML flag and a click listener in a map keyed by view id.
 * onCreateDialog inflates a container with a background, inflates the chosen layout into it, and
 * then setupViews applies each map entry to the view with that id. The map is read only in
 * onCreateDialog, so the setters must run before the dialog is shown. onStart sizes the window to
 * a fraction of the screen width, and cancelling reports true to an optional callback.
 */
package cn.dorralia.mooc.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommDialog extends DialogFragment {

    public Handler mHandler = new Handler();
    /**
     * Fraction of the display width used in onStart; 0.75 on a 1080-pixel-wide screen gives 810
     * pixels.
     */
    private float factor = 0.75f;
    /**
     * Zero selects the default rounded drawable in onCreateDialog.
     */
    private int bgResId = 0;
    private IDataCallback callback;
    /**
     * One entry per view id; separate setter calls for the same id update the same item.
     */
    private Map<Integer, DialogItem> hashMap = new HashMap<>();
    private LinearLayout mView;


    /**
     * Kept in the fragment arguments under "key" rather than in a field; without this call only
     * the empty container is shown.
     */
    public final CommDialog setDialogLayout(int resource) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", resource);
        setArguments(bundle);

        return this;
    }

    public final CommDialog setDlgWidth(float f) {
        factor = f;

        return this;
    }

    public final CommDialog setBgRes(int res) {
        this.bgResId = res;

        return this;
    }


    /**
     * Only the first listener is used; with none, a no-op listener is stored, which still makes a
     * click on the view dismiss the dialog.
     */
    public CommDialog setClickListener(int vid, String s, View.OnClickListener... listeners) {
        DialogItem item = getMapItem(vid);
        item.text = s;
        if (listeners == null || listeners.length == 0) {
            item.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            };
        } else if (listeners.length > 0) {
            item.listener = listeners[0];
        }
        hashMap.put(vid, item);

        return this;
    }


    public CommDialog setItemText(int vid, String s) {
        DialogItem item = getMapItem(vid);
        item.text = s;
        hashMap.put(vid, item);

        return this;
    }

    public CommDialog setHtmlItemText(int vid, String s) {
        DialogItem item = getMapItem(vid);
        item.text = s;
        item.isHtml = true;
        hashMap.put(vid, item);

        return this;
    }

    public CommDialog setClickListener(int vid, View.OnClickListener listener) {
        DialogItem item = getMapItem(vid);
        item.listener = listener;
        hashMap.put(vid, item);

        return this;
    }

    /**
     * The no-op listener turns the view into a plain close button, because setupViews adds the
     * dismiss.
     */
    public CommDialog setClickListener(int vid) {
        DialogItem item = getMapItem(vid);
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        hashMap.put(vid, item);

        return this;
    }

    /**
     * Returns the stored item so text and listener set in separate calls combine; a new item is
     * not stored here, so each caller puts it back itself.
     */
    private DialogItem getMapItem(int vid) {
        DialogItem item;
        if (hashMap.containsKey(vid)) {
            item = hashMap.get(vid);
        } else {
            item = new DialogItem();
        }

        return item;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(isCancelable());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Anim_Style);
        LayoutInflater inflate = getActivity().getLayoutInflater();
        Bundle b = getArguments();
        int resource;
        mView = (LinearLayout) inflate.inflate(R.layout.dialog_container, null, false);
        if (bgResId != 0) {
            mView.setBackgroundResource(bgResId);
        } else {
            mView.setBackgroundResource(R.drawable.dialg_round);
        }

        if (b != null) {
            resource = b.getInt("key");
            inflate.inflate(resource, mView, true);
        }
        AlertDialog dialog = builder.create();
        // Zero spacing lets the container and its background reach the dialog's edges.
        dialog.setView(mView, 0, 0, 0, 0);

        // Runs after the layout is inflated, so every mapped id must exist in that layout for
        // findViewById to find it.
        setupViews(mView);

        return dialog;
    }

    private void setupViews(View view) {
        Iterator<Map.Entry<Integer, DialogItem>> iter = hashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, DialogItem> entry = iter.next();
            final DialogItem item = entry.getValue();
            int key = entry.getKey();
            // Null or empty text leaves the view's own text unchanged; non-empty text requires the
            // view to be a TextView.
            if (!TextUtils.isEmpty(item.text)) {
                TextView textView = (TextView) view.findViewById(key);
                if (item.isHtml) {
                    textView.setText(Html.fromHtml(item.text));
                } else {
                    textView.setText(item.text);
                }
            }
            if (item.listener != null) {
                // The wrapper runs the caller's listener first and then dismisses, so each view
                // with a listener closes the dialog.
                view.findViewById(key).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.listener.onClick(v);
                        dismiss();
                    }
                });

            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called for back-press or outside-touch cancels, not for dismissals from item clicks, so
        // the callback sees only cancels.
        super.onCancel(dialog);
        if (callback != null) {
            callback.onItemClick(true);
        }
    }

    public void setDismissListener(IDataCallback callback) {
        this.callback = callback;
    }

    public View getDlgView() {
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Text and listeners are dropped here, while the layout id in the arguments remains.
        if (!hashMap.isEmpty()) {
            hashMap.clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is truncated to whole pixels; height follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * factor), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Settings for one view: text shown as plain or HTML, and the listener wrapped by setupViews.
     */
    public static class DialogItem {
        public String text;
        public boolean isHtml;
        public View.OnClickListener listener;
    }
}
