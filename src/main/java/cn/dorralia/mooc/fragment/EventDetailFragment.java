/*
 * Shows one event's details and lets the user sign up, follow or unfollow it, share it, and open a
 * prize-query web page. initData first seeds the sign-up button and follow star from the fragment
 * arguments. It then posts a detail request whose success overwrites the title, dates, content,
 * cover, both state flags and the share data. The click handler picks a request from the current
 * flags. Each success updates the views and flags; sign-up and follow changes also set
 * RESULT_OK_CODE with an intent carrying the new flag and the list position.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.EventDetailModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.PermsMgrUtils;
import cn.dorralia.mooc.utils.ShareUitls;
import cn.dorralia.mooc.utils.Toastor;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventDetailFragment extends JuniorBaseFrag implements View.OnClickListener {

    private TextView mEnroll;
    private ImageView mFollow;
    private TextView mEventName;
    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mEventContent;
    private SimpleDraweeView mCover;
    private RelativeLayout mEnrollLayout;

    /**
     * Kept as a string because the requests use a string map; it comes from an int argument, so a
     * missing activeId key gives "0".
     */
    private String mActiveId;
    /**
     * May stay null, in which case loadData leaves activeType out of the request.
     */
    private String mActiveType;
    /**
     * Both flags start at 0 and are set from the detail response or the request callbacks;
     * mCollectActId1 is also set from the arguments. Until loadData() succeeds, sign-up clicks
     * act as "not signed up", whatever the arguments showed.
     */
    private int mSignActId1;//是否报名
    private int mCollectActId1;//是否收藏
    /**
     * List position read from the arguments and passed back unchanged in every result intent.
     */
    private int position;


    /**
     * The enroll layout's background, recolored to show the sign-up state; the cast requires that
     * background to be a GradientDrawable.
     */
    private GradientDrawable mBackground;
    private TextView ifFollow;

    private LinearLayout llInquire;//中奖查询
    /**
     * Created once in initData and reused, so each later setResult also carries extras put by
     * earlier sign-up or follow actions.
     */
    private Intent mIntent;
    /**
     * Both stay null until the detail request succeeds, so sharing before then passes nulls to the
     * share dialog.
     */
    private String mShareTitle;
    private String mShareUrl;

    /**
     * 报名或关注状态变化后返回给上一页的结果码
     */
    public static final int RESULT_OK_CODE = 0x1ff;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_event_detail;
    }

    @Override
    public void initViews(View fragmentRootView) {
        super.initViews(fragmentRootView);

        mEnroll = (TextView) fragmentRootView.findViewById(R.id.tv_enroll_event_detail_frag);
        mEventName = (TextView) fragmentRootView.findViewById(R.id.tv_event_name_event_detail_frag);
        mStartTime = (TextView) fragmentRootView.findViewById(R.id.tv_event_start_event_detail_frag);
        mEndTime = (TextView) fragmentRootView.findViewById(R.id.tv_event_end_event_detail_frag);
        mFollow = (ImageView) fragmentRootView.findViewById(R.id.img_follow_event_detail_frag);
        mEventContent = (TextView) fragmentRootView.findViewById(R.id.tv_content_event_detail_frag);
        mCover = (SimpleDraweeView) fragmentRootView.findViewById(R.id.img_event_event_detail_frag);
        mEnrollLayout = (RelativeLayout) fragmentRootView.findViewById(R.id.rl_enroll_event_detail_frag);
        ifFollow = (TextView) fragmentRootView.findViewById(R.id.tv_follow_event_detail_frag);
        llInquire = (LinearLayout)fragmentRootView.findViewById(R.id.llInquire);

        View share = fragmentRootView.findViewById(R.id.img_share_event_detail_frag);
        share.setOnClickListener(this);
        mEnroll.setOnClickListener(this);
        mFollow.setOnClickListener(this);
        mEnrollLayout.setOnClickListener(this);
        llInquire.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        this.mIntent = new Intent();
        // getDeliverData must run after initViews because it reads mEnrollLayout. loadData runs
        // last so the server's flags replace those taken from the arguments.
        getDeliverData();
        loadData();

    }

    private void getDeliverData() {

        this.mBackground = (GradientDrawable) mEnrollLayout.getBackground();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mActiveType = bundle.getString("activeType");
            int id = bundle.getInt("activeId", 0);
            mActiveId = String.valueOf(id);
            position = bundle.getInt("position", 0);
            // -1 means the key is absent, and the button keeps its layout look. 0 shows the orange
            // sign-up button, 1 shows grey "already signed up", and 2 shows grey "ended" and makes
            // the text unclickable. Any other value changes nothing.
            int signActId = bundle.getInt("signActId", -1);
            if (signActId != -1){
                if (signActId ==0){
                    mEnroll.setText(getResources().getText(R.string.sign_up));
                    mEnroll.setTextColor(Color.parseColor("#ffffff"));
                    mBackground.setColor(Color.parseColor("#ff9600"));
                }else if (signActId ==1){
                    mEnroll.setText(getResources().getText(R.string.already_sign_up));
                    mEnroll.setTextColor(Color.parseColor("#ffffff"));
                    mBackground.setColor(Color.parseColor("#d7d7d7"));
                } else if (signActId ==2)  {
                    mEnroll.setTextColor(Color.parseColor("#ffffff"));
                    mEnroll.setText("已结束");
                    mBackground.setColor(Color.parseColor("#d7d7d7"));
                    mEnroll.setClickable(false);
                }
            }

            int collectActId = bundle.getInt("collectActId", 0);
            // Any nonzero value, such as 2, is folded to 1 so onClick's follow branch treats it as
            // followed.
            mCollectActId1 = collectActId == 0 ? 0 : 1;
            OkLogger.d("是否报名mSignActId: " +signActId+"----"+"是否关注mCollectActId: "+collectActId);
            if (collectActId == 0) {
                mFollow.setImageResource(R.mipmap.start);
                ifFollow.setText(getResources().getText(R.string.attention));
            } else {
                mFollow.setImageResource(R.mipmap.selected_start);
                ifFollow.setText(getResources().getText(R.string.already_attention));
            }
        }
    }

    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        // Keys are omitted rather than sent empty. With no arguments both values are null and the
        // request carries no keys; otherwise mActiveId is at least "0" and is always sent.
        if (!StringHelper.isEmpty(mActiveId))
            params.put("activeId", mActiveId);
        if (!StringHelper.isEmpty(mActiveType))
            params.put("activeType", mActiveType);

        HttpUtils.execPostReq(this, "/active/getActDetail", params,
                new JsonCallback<LzyResponse<EventDetailModule>>(this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<EventDetailModule>> response) {
                        EventDetailModule eventDetailModule = response.body().rows;
                        Log.e("TAG",response.body().toString());
                        if (!StringHelper.isEmpty(eventDetailModule.getActiveTitle())) {
                            mEventName.setText(eventDetailModule.getActiveTitle());
                        }

                        String startTime = eventDetailModule.getBeginTime();

                        if (!StringHelper.isEmpty(startTime)) {
                            // Only the first ten characters of each time are shown, and the start
                            // gets a " - " suffix so the two views read as a range.
                            mStartTime.setText(startTime.substring(0, 10) + " - ");
                        }
                        String endTime = eventDetailModule.getEndTime();
                        if (!StringHelper.isEmpty(endTime)) {
                            mEndTime.setText(endTime.substring(0, 10));
                        }

                        String eventContent = eventDetailModule.getActiveInfo();
                        if (!StringHelper.isEmpty(eventContent)) {
                                // API 24 and later use the flags overload with legacy mode; older
                                // releases have only the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    mEventContent.setText(Html.fromHtml(eventContent, Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    mEventContent.setText(Html.fromHtml(eventContent));
                                }


                        }

                        if (!StringHelper.isEmpty(eventDetailModule.getActiveCover())) {
                            Uri uri = Uri.parse(eventDetailModule.getActiveCover());
                            mCover.setImageURI(uri);
                        }
                        // Only active type "1" reveals the prize-query row; nothing here hides it
                        // again.
                        if ("1".equals(eventDetailModule.getActiveType())) {
                            llInquire.setVisibility(View.VISIBLE);
                        }

                        // These replace the values from the arguments, so from here on the flags
                        // follow the server rather than the caller.
                        mCollectActId1 = eventDetailModule.getCollectActId();
                        mSignActId1 = eventDetailModule.getSignActId();
                        // The casts require the getters to return strings or null.
                        mShareTitle = (String) eventDetailModule.getShareTitle();
                        mShareUrl = (String) eventDetailModule.getShareUrl();

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_share_event_detail_frag:
                ShareUitls shareUitls = new ShareUitls();
                shareUitls.showShareDialog(this,mShareTitle,mShareUrl);
                break;

            case R.id.tv_enroll_event_detail_frag:
                // Only the not-signed-up state sends a request; with the flag at 1, or any other
                // value, the click does nothing.
                if (mSignActId1 == 0) {
                    singIn();
                }else if (mSignActId1 == 1){
                }
                break;
            case R.id.img_follow_event_detail_frag:
                // 0 follows and 1 unfollows; other values do nothing. The flag changes only in the
                // success callbacks, so until a reply arrives each tap sends the same request
                // again.
                if (mCollectActId1 == 0) {
                    collectionActivity();
                } else if (mCollectActId1 == 1) {
                    cancelActivity();
                }
                break;
            case R.id.llInquire:
                // The prize page URL is built from the base URL and the event id, then handed to
                // PreviewWebViewFragment under "flag_data" with the winning-inquire title.
                String url = HttpUtils.basePreUrl + "/speakCourse/win_query?activeId="+mActiveId;
                Bundle bundle = new Bundle();
                bundle.putString("flag_data", url);
                JumpUtils.entryJunior(getActivity(),
                        getString(R.string.winning_inquire),
                        PreviewWebViewFragment.class, bundle);
                break;
        }
    }

    /*
     取消报名*/

    private void singOut() {
        Map<String, String> params = new HashMap<>();
        params.put("activeId", mActiveId);
        params.put("type", "2");
        HttpUtils.execPostReq(this, "/active/enterActive", params,
                new JsonCallback<LzyResponse<Void>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        Toastor.showToast(response.body().resMsg);
                        mSignActId1 = 0;
                        mEnroll.setText("报名");
                        mEnroll.setTextColor(Color.parseColor("#ffffff"));
                        mBackground = (GradientDrawable) mEnrollLayout.getBackground();
                        mBackground.setColor(Color.parseColor("#ff9600"));
                    }
                });
    }

    /*
     报名活动*/

    private void singIn() {
        Map<String, String> params = new HashMap<>();
        params.put("activeId", mActiveId);
        params.put("type", "1");
        HttpUtils.execPostReq(this, "/active/enterActive", params,
                new JsonCallback<LzyResponse<Void>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        Toastor.showToast(response.body().resMsg);
                        // Setting the flag to 1 and disabling the text keeps the sign-up from
                        // being sent again from this screen.
                        mSignActId1 = 1;
                        mEnroll.setText(getResources().getText(R.string.already_sign_up));
                        mEnroll.setTextColor(Color.parseColor("#ffffff"));
                        mEnroll.setClickable(false);
                        mBackground = (GradientDrawable) mEnrollLayout.getBackground();
                        mBackground.setColor(Color.parseColor("#d7d7d7"));

                        mIntent.putExtra("mSignActId1", mSignActId1);
                        mIntent.putExtra("position", position);
                        // The result code and intent go to the caller when the host activity
                        // finishes; a later follow change overwrites them with the same intent
                        // plus its new extras.
                        getActivity().setResult(RESULT_OK_CODE, mIntent);
                    }
                });
    }

    /*
     关注活动*/

    private void collectionActivity() {
        Map<String, String> params = new HashMap<>();
        params.put("activeId", mActiveId);
        params.put("type", "1");
        HttpUtils.execPostReq(this, "/active/collectActive", params,
                new JsonCallback<LzyResponse<Void>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        Toastor.showToast(response.body().resMsg);
                        // Follow and unfollow share one endpoint and differ only in type: "1" here
                        // and "2" in cancelActivity.
                        mCollectActId1 = 1;
                        mFollow.setImageResource(R.mipmap.selected_start);
                        ifFollow.setText("已关注");
                        mIntent.putExtra("mCollectActId1", mCollectActId1);
                        mIntent.putExtra("position", position);
                        getActivity().setResult(RESULT_OK_CODE, mIntent);
                        OkLogger.d("-------活动的关注----------");
                    }
                });
    }

    /*
     取消关注*/
    private void cancelActivity() {
        Map<String, String> params = new HashMap<>();
        params.put("activeId", mActiveId);
        params.put("type", "2");
        HttpUtils.execPostReq(this, "/active/collectActive", params,
                new JsonCallback<LzyResponse<Void>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        Toastor.showToast(response.body().resMsg);
                        mCollectActId1 = 0;
                        mFollow.setImageResource(R.mipmap.start);
                        ifFollow.setText(getResources().getText(R.string.attention));
                        mIntent.putExtra("mCollectActId1", mCollectActId1);
                        mIntent.putExtra("position", position);
                        getActivity().setResult(RESULT_OK_CODE, mIntent);
                        OkLogger.d("-------活动的取消关注----------");
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page timing: each onPageStart here is paired with onPageEnd under the same page
        // name in onPause.
        MobclickAgent.onPageStart("EventDetailFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EventDetailFragment");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the permission helper returns true, the share dialog opens again with the share
        // data present at that moment.
        if (PermsMgrUtils.onPermissionResult(permissions, grantResults)) {
            ShareUitls shareUitls = new ShareUitls();
            shareUitls.showShareDialog(this,mShareTitle,mShareUrl);
        }
    }
}
