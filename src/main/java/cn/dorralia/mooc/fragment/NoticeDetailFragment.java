/*
 * Shows one notice in full. The notice is taken from the fragment arguments under "flag_data", and
 * its id is posted to /msg/getMsgDetail. The title and date come from the passed item, and only
 * the body text comes from the response. After a successful load, the item is marked read and
 * handed back as the activity result, so the list screen can redraw that row. onResume and onPause
 * open and close an analytics page session.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.NoticeModule;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class NoticeDetailFragment extends JuniorBaseFrag {

    private TextView mTitle;
    private TextView mDate;
    private TextView mContent;
    private NoticeModule item;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_notice_detail;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mTitle = (TextView) view.findViewById(R.id.tv_title_notice_detail_frag);
        mDate = (TextView) view.findViewById(R.id.tv_date_notice_detail_frag);
        mContent = (TextView) view.findViewById(R.id.tv_content_notice_detail_frag);

    }

    @Override
    public void initData() {
        super.initData();
        // getDeliveryData must run first, because loadData reads item's newsId. The arguments must
        // therefore hold a NoticeModule under "flag_data".
        getDeliveryData();
        loadData();

    }

    private void getDeliveryData() {
        item = (NoticeModule) getArguments().getSerializable("flag_data");
    }

    private void loadData() {
        HashMap<String, String> params = new HashMap<>();

        params.put("msgId", String.valueOf(item.getNewsId()));
        HttpUtils.execPostReq(this, "/msg/getMsgDetail", params,
                new JsonCallback<LzyResponse<NoticeModule>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<NoticeModule>> response) {
                        mTitle.setText(item.getMsgTitle());
                        mDate.setText(item.getBeginTime());
                        String msg = response.body().rows.getSysMsg();
                        mContent.setText(msg);

                        // Setting newsRead to 1 switches the row to the read colours once
                        // NoticeFragment writes this item back at the index stored in its pos.
                        item.setNewsRead(1);
                        Intent intent = new Intent();
                        intent.putExtra("flag_data", item);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NoticeDetailFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with onPageStart in onResume, so each visible period forms one tracked page
        // session.
        MobclickAgent.onPageEnd("NoticeDetailFragment");
    }
}
