/*
 * Shows a shared toolbar with a title, an optional right-hand text action and a back button, all
 * set from the fragment arguments. getReqParams copies tbTitle, tbRText and tbRSel into fields,
 * and initViews applies those fields to the bound views. Tapping the right text posts a
 * "tbRClickEvent" EventBus message carrying the simple class name of the host activity's content
 * fragment, so only that fragment treats the tap as its own. A later "tbEditText" message with a
 * String result replaces the right text.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.entities.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 带右边文字操作的fragment
 */
public class ToolbarRightDoFragment extends BaseArgumentFragment {

    @BindView(R.id.tb_common)
    Toolbar tbCommon;

    @Override
    public int setFragLayoutId() {
        //使用公用的toolbar, 主题色背景公用
        return R.layout.common_header_toolbar;
    }

    @BindView(R.id.tv_common_title)
    TextView tvCommonTitle;
    @BindView(R.id.tv_common_title_r)
    TextView tvCommonTitleR;

    /**
     * 接收的功能名称
     */
    private String title = "";
    /**
     * Defaults are empty and not selected. getReqParams can overwrite the strings with null when a
     * key is absent.
     */
    private String rText = "";
    private boolean isSel = false;

    @Override
    protected void initViews() {
        tvCommonTitle.setText(StringHelper.getShowStr(title));
        tvCommonTitleR.setText(StringHelper.getShowStr(rText));
        tvCommonTitleR.setSelected(isSel);
        // A null or empty right text hides the view, so no blank tappable area is left.
        tvCommonTitleR.setVisibility(TextUtils.isEmpty(rText) ? View.GONE : View.VISIBLE);
        tbCommon.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwf.get().onBackPressed();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void getReqParams(Bundle bundle) {
        if (bundle == null) return;
        title = bundle.getString("tbTitle");//标题，不应增加空状态
        rText = bundle.getString("tbRText");//右边文字，不应增加空状态
        String tbRSel = bundle.getString("tbRSel");//右边文字是否选中，默认不选中，带 “1” 为选中
        // Any value containing "1" selects, so "1" and "10" both do. Null or empty means not
        // selected.
        isSel = !TextUtils.isEmpty(tbRSel) && tbRSel.contains("1");
    }

    @OnClick(R.id.tv_common_title_r)
    void rClick(View view) {
        BaseActivity baseActivity = mwf.get();
        // Posts nothing if the activity or its content fragment is gone.
        if (baseActivity == null) return;
        Fragment fragment = baseActivity.getContentFragment();
        if (fragment == null) return;
        EventMessage eventMessage = new EventMessage("tbRClickEvent", fragment.getClass().getSimpleName());
        EventBus.getDefault().post(eventMessage);
    }

    @Override
    protected void postEventResult(@NonNull EventMessage message) {
        // Ignores messages whose result is not a String. An empty string hides the right text.
        if ("tbEditText".equals(message.type) && message.result instanceof String) {
            try {
                String tbRText = (String) message.result;
                tvCommonTitleR.setText(StringHelper.getShowStr(tbRText));
                tvCommonTitleR.setVisibility(TextUtils.isEmpty(tbRText) ? View.GONE : View.VISIBLE);
            } catch (Exception ignored) {
            }
        }
    }
}
