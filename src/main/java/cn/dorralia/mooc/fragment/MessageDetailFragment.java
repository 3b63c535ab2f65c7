/*
 * Shows one message in full. It takes the message passed in the arguments under flag_data, posts
 * its news id to the message detail endpoint and fills the screen when the reply arrives. It then
 * marks the message as read and hands it back as the activity result, so the screen that opened it
 * can update the message.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.MessageModule;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MessageDetailFragment extends JuniorBaseFrag {


    private TextView mTitle;
    private TextView mDate;
    private TextView mContent;
    private MessageModule item;


    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_message_detail;
    }


    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        mTitle = parent.findViewById(R.id.tv_title_message_detail_frag);
        mDate = parent.findViewById(R.id.tv_date_message_detail_frag);
        mContent = parent.findViewById(R.id.tv_content_message_detail_frag);

    }

    @Override
    public void initData() {
        super.initData();
        // getDeliveryData must run first, because loadData reads the news id from item.
        getDeliveryData();
        loadData();
    }

    private void getDeliveryData() {
        item = (MessageModule)getArguments().getSerializable("flag_data");
    }

    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("msgId", String.valueOf(item.getNewsId()));
        HttpUtils.execPostReq(this, "/msg/getMsgDetail", params, new JsonCallback<LzyResponse<MessageModule>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<MessageModule>> response) {
                OkLogger.d("-----获取item: "+item.getNewsId()+"的消息详情成功-----");
                // Title and date come from the passed item; only the body text comes from the
                // reply.
                mTitle.setText(item.getMsgTitle());
                mDate.setText(item.getBeginTime());
                String msg = response.body().rows.getSysMsg();
                mContent.setText(msg);
                //已读标记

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
        MobclickAgent.onPageStart("MessageDetailFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageDetailFragment");
    }
}
