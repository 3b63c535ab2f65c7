/*
 * Shows a paper preview in the inherited web view, loading the preUrl of the PagerMgrModel passed
 * under "flag_data". The int under FLAG_KEY picks the title bar's right-hand text: FlagPush and
 * FlagDetail each set their own label, and FlagHide leaves the text view untouched. A missing flag
 * keeps currFlag at -1.
 */
package cn.dorralia.mooc.fragment.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.fragment.PreviewWebViewFragment;
import cn.dorralia.mooc.model.PagerMgrModel;

/**
 * 试卷预览：根据传入的标志决定右上角按钮
 * 推送：显示“确认”；详情：显示“查看详情”；隐藏：不显示右上角按钮
 */
public class PagerPushPrev extends PreviewWebViewFragment {
    private int currFlag = -1;
    public static final String FLAG_KEY = "flag_key";
    public static final int FlagPush = 1;
    public static final int FlagDetail = 2;
    public static final int FlagHide = 3;
    @Override
    public void setupView(View view) {
        //do nothing
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setupTitle();
        // The flag is read before flag_data is handled, because setupRightText and setRightTxtImg
        // both read currFlag.
        Bundle bundle = getArguments();
        if (bundle != null){
            if(bundle.containsKey(FLAG_KEY)){//初始化 判断状态
                currFlag = bundle.getInt(FLAG_KEY);
            }
            // Without flag_data, neither the page nor the right button is set up.
            if(bundle.containsKey("flag_data")) {
                final PagerMgrModel model = (PagerMgrModel) bundle.getSerializable("flag_data");
                initWebView(view, model.getPreUrl());
                setupRightText(model);
            }
        }
    }

    /**
     * 非隐藏状态时显示右上角按钮
     * @param model Pager Data
     */
    private void setupRightText(final PagerMgrModel model){
        // A currFlag of -1 also passes this check, so the button is shown and clickable but keeps
        // whatever text the layout gave it.
        if(currFlag != FlagHide) {
            setupRightTv(model);
        }
    }
    /**
     * 手动设置标题内 右上角内容
     */
    private void setupRightTv(final PagerMgrModel model){
        ToolbarFragment toolbar = mwf.get().getToolbarFrag();
        // If the toolbar fragment or its view is not available, the right text is left as it is.
        if (toolbar != null && toolbar.getView() != null){
            TextView rightTV = (TextView) toolbar.getView().findViewById(R.id.title_right);
            setRightTxtImg(rightTV);
            rightTV.setVisibility(View.VISIBLE);
            rightTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    execJump(model);
                }
            });
        }
    }
    private void setRightTxtImg(TextView rightTV){
        if(currFlag == FlagPush){
            rightTV.setText("确认");
        }else if (currFlag == FlagDetail){
            rightTV.setText("查看详情");
        }
    }
    private void execJump(PagerMgrModel model){
        Bundle bundle = new Bundle();
        if(currFlag == FlagPush){
            bundle.putSerializable("flag_data",model);
        }else if(currFlag == FlagDetail){
            bundle.putSerializable("flag_data",model);
        }
    }

    @Override
    protected void resetWebview() {

    }

    @Override
    protected void setwebTitle(String data) {

    }
}
