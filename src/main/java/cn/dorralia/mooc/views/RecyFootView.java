/*
 * Replaces the library footer's own children with a progress switcher and a text label, then maps
 * the footer's loading, complete and no-more states onto their visibility and text.
 * setFailListener puts the footer into a tap-to-retry mode.
 */
package cn.dorralia.mooc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dorralia.mooc.R;

import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;
import com.jcodecraeer.xrecyclerview.SimpleViewSwitcher;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

public class RecyFootView extends LoadingMoreFooter {
    private TextView mText;
    private SimpleViewSwitcher progressCon;

    public RecyFootView(Context context) {
        super(context);
        initView(context);
    }

    public RecyFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        // Clears whatever the LoadingMoreFooter constructor added, so only the two children
        // created below remain.
        removeAllViews();
        progressCon = new SimpleViewSwitcher(getContext());
        progressCon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressCon.setView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyle));
        addView(progressCon);
        mText = new TextView(getContext());
        mText.setText("正在加载...");
        // The vertical margin comes from space_margin_16, and the left margin comes from
        // textandiconmargin.
        int margin = (int) context.getResources().getDimension(R.dimen.space_margin_16);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) getResources().getDimension(R.dimen.textandiconmargin), margin, 0, margin);
        mText.setLayoutParams(layoutParams);

        addView(mText);
        // Starts hidden until setState is called with STATE_LOADING.
        setVisibility(INVISIBLE);
    }

    @Override
    public void setProgressStyle(int style) {
            // The style argument is ignored, and every call installs the same indicator with a
            // fixed grey colour and indicator id 22.
            AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(this.getContext());
            progressView.setIndicatorColor(0xffB5B5B5);
            progressView.setIndicatorId(22);
            progressCon.setView(progressView);
    }

    @Override
    public void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                // The progress indicator is made visible again here, since STATE_NOMORE and
                // setFailListener hide it.
                progressCon.setVisibility(View.VISIBLE);
                mText.setText(getContext().getText(R.string.listview_loading));
                setVisibility(View.VISIBLE);
                break;
            case STATE_COMPLETE:
                mText.setText(getContext().getText(R.string.listview_loading));
                // The loading text is restored for the next load, and the whole footer is hidden.
                setVisibility(View.GONE);
                break;
            case STATE_NOMORE:
                mText.setText(getContext().getText(R.string.nomore_loading));
                progressCon.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                break;

        }
    }

    public void setFailListener(View.OnClickListener listener) {
        // The retry listener stays attached to the text after later setState calls, because
        // nothing here removes it.
        mText.setText("加载失败,点击重试");
        mText.setVisibility(VISIBLE);
        progressCon.setVisibility(GONE);
        mText.setOnClickListener(listener);
    }
}
