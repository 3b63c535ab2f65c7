/*
 * Shows one course's detail page: initData takes a course object from the arguments, gets its id
 * and sends two independent requests, one for the course info and one for its teaching videos.
 * Each success handler sets its own flag. The handler that finishes second reveals the detail
 * layout and hides the loading view. Video rows of type "2" fill a three-column grid, and the
 * first of them is preselected and handed to the registered IDataCallback. Either failure shows a
 * retry view that asks for both again, and the flags skip whichever request already succeeded.
 */
package cn.dorralia.mooc.fragment;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.HomeCourseListMode;
import cn.dorralia.mooc.model.LessonDetail;
import cn.dorralia.mooc.model.LessonVideoModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragUserLessonDetail extends JuniorBaseFrag {

    /**
     * Grid adapter over the filtered video rows; it is built in setupAdapter and attached to
     * recyclerView in setupView, so setupAdapter must run first.
     */
    private CommonAdapter<LessonVideoModel> adapter;
    private RecyclerView recyclerView;
    private IDataCallback<LessonVideoModel> mIVideoBack;
    private Handler handler=new Handler();
    /**
     * Both flags are true only after the matching request succeeded; onError resets them so a
     * retry sends that request again.
     */
    private boolean videoFlag=false;
    private boolean detailFlag=false;
    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_lesson_detail;
    }

    @Override
    public void initData() {
        // Stays "" when the arguments lack "flag_data", in which case no request is sent and only
        // the adapter is built.
        String courseId = "" ;
        if (getArguments() != null && getArguments().containsKey("flag_data")) {
            Serializable p = getArguments().getSerializable("flag_data");
            // Stays 0 if the argument is neither model type, so the requests then go out with
            // courseId "0".
            int id=0;
            if (p instanceof HomeCourseListMode){
                HomeCourseListMode temp=(HomeCourseListMode)p;
                id = temp.getId();
            }else if (p instanceof CourseClassifyModel){
                CourseClassifyModel temp=(CourseClassifyModel)p;
                id = temp.getId();
            }
            courseId = String.valueOf(id);

            loadInfoData(courseId);
            loadVideoData(courseId);
        }
        setupAdapter();
    }

    @Override
    public void initViews(View view) {
        view.findViewById(R.id.lesson_detail_lyt).setVisibility(View.INVISIBLE);
        setLoadView("正在加载...");
    }

    private void loadVideoData(final String courseId) {
        if(!videoFlag) {
            Map<String, String> params = new HashMap<>();
            params.put("courseId", courseId);
            HttpUtils.execGetReq(this, "/course/find_course_teach_video", params,
                    new JsonCallback<LzyResponse<List<LessonVideoModel>>>(this, false) {
                        @Override
                        public void onSuccess(Response<LzyResponse<List<LessonVideoModel>>> response) {
                            // Drops a second success for the same data, for example when a retry
                            // was sent while an earlier request was still pending, and ignores
                            // results that arrive after the view is gone.
                            if (videoFlag || getView() == null) {
                                return;
                            }
                            videoFlag = true;
                            // Only the second of the two responses to arrive reveals the page;
                            // with one still pending the loading view stays up.
                            if (detailFlag)
                                setShowDetail();
                            setVideoData(response.body().rows);
                        }

                        @Override
                        public void onError(Response<LzyResponse<List<LessonVideoModel>>> response) {
                            super.onError(response);
                            // The retry listener calls both loaders, but the one whose flag is
                            // still true returns at once, so only failed data is requested again.
                            videoFlag = false;
                            setErrorView("点击重新加载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setLoadView("正在加载...");
                                    loadVideoData(courseId);
                                    loadInfoData(courseId);
                                }
                            });
                        }
                    });
        }
    }

    private void loadInfoData(final String courseId) {
        if(!detailFlag){
            Map<String, String> params = new HashMap<>();
            params.put("courseId", courseId);
            HttpUtils.execGetReq(this, "/course/find_by_id", params, new JsonCallback<LzyResponse<LessonDetail>>(this) {
                @Override
                public void onSuccess(Response<LzyResponse<LessonDetail>> response) {
                    // Unlike the video callback this does not check detailFlag, so a duplicate
                    // info response is applied again.
                    if (getView() == null) {
                        return;
                    }
                    detailFlag=true;
                    if (videoFlag)
                        setShowDetail();
                    setLessonDetail(response.body().rows, getView());
                }

                @Override
                public void onError(Response<LzyResponse<LessonDetail>> response) {
                    super.onError(response);
                    detailFlag=false;
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setLoadView("正在加载...");
                            loadVideoData(courseId);
                            loadInfoData(courseId);
                        }
                    });
                }
            });
        }
    }

    private void setupAdapter() {
        final List<LessonVideoModel> list = new ArrayList<>();
        adapter = new CommonAdapter<LessonVideoModel>(getActivity(), R.layout.item_lesson_advertise, list) {

            @Override
            protected void convert(ViewHolder holder, final LessonVideoModel advertiseModel, int position) {
                final TextView textView = holder.getView(R.id.lesson_text);
                if (advertiseModel.isCheck()) {
                    textView.setPressed(true);
                } else {
                    textView.setPressed(false);
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a new row clears every check in list, sets this one, updates
                        // the title and notifies the callback, then rebinds so the old row's
                        // pressed look goes away.
                        if (!advertiseModel.isCheck()) {
                            for (LessonVideoModel model : list) {
                                model.setCheck(false);
                            }
                            TextView videoTitle = (TextView) getView().findViewById(R.id.lesson_video_name);
                            // The title gets a prefix and the video name in blue, rendered as
                            // HTML.
                            videoTitle.setText(Html.fromHtml(String.format("&nbsp-><font color='#197fee'>%s</font>", advertiseModel.getName())));
                            advertiseModel.setCheck(true);
                            if (mIVideoBack != null) {
                                mIVideoBack.onItemClick(advertiseModel);
                            }
                            notifyDataSetChanged();
                        } else {
                            // The row is already selected; the tap's release leaves it unpressed,
                            // so pressed is set back 200 ms later to keep it looking selected.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    textView.setPressed(true);
                                }
                            }, 200);
                        }
                    }
                });
                textView.setText(advertiseModel.getName());
            }
        };
    }

    /**
     * 加载中
     *
     * @param txt
     */
    public void setLoadView(String txt) {
        // Shows the shared empty/loading area with the spinner and text and hides the retry image;
        // it uses getView() without a null check, so it is only for use while the view exists.
        View empty = getView().findViewById(R.id.comm_empty_viwe_lyt);
        empty.setVisibility(View.VISIBLE);
        TextView textView = (TextView) empty.findViewById(R.id.comm_tip_text);
        ImageView imageView = (ImageView) empty.findViewById(R.id.comm_tip_img);
        imageView.setVisibility(View.INVISIBLE);
        textView.setText(txt);
        getView().findViewById(R.id.comm_load_prog).setVisibility(View.VISIBLE);
    }

    /**
     * 加载失败
     *
     * @param txt
     */
    public void setErrorView(String txt, View.OnClickListener listener) {
        // Called from network callbacks that may arrive after the view is destroyed, hence the
        // early return.
        if (getView() == null) {
            return;
        }
        LinearLayout emptyView = (LinearLayout) getView().findViewById(R.id.comm_empty_viwe_lyt);
        emptyView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) emptyView.findViewById(R.id.comm_tip_text);
        textView.setText(txt);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.comm_tip_img);
        imageView.setVisibility(View.VISIBLE);
        // Swaps the spinner for the retry icon; the click listener is set on the image only, so
        // only tapping the icon retries.
        getView().findViewById(R.id.comm_load_prog).setVisibility(View.INVISIBLE);
        imageView.setImageResource(R.mipmap.icon_retry_load);
        imageView.setOnClickListener(listener);

    }


    private void setShowDetail() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.lesson_detail_lyt).setVisibility(View.VISIBLE);
            view.findViewById(R.id.comm_empty_viwe_lyt).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only rows whose type is "2" are shown. For types ["1","2","2"] the grid gets two rows, the
     * second element of the input is checked and sent to mIVideoBack, and the third is added
     * unchecked. mIVideoBack is called without a null check, so setCallBack must come before this
     * response arrives.
     */
    private void setVideoData(List<LessonVideoModel> videoLists) {
        if (videoLists != null && videoLists.size() > 0) {
            int size = videoLists.size();
            boolean flg = true;
            for (int i = 0; i < size; i++) {
                LessonVideoModel model = videoLists.get(i);
                if (model.getType().equals("2")) {
                    if (flg) {
                        flg = false;
                        model.setCheck(true);

                        TextView videoTitle = (TextView) getView().findViewById(R.id.lesson_video_name);
                        videoTitle.setText(Html.fromHtml(String.format("&nbsp-><font color='#197fee'>%s</font>", model.getName())));
                        mIVideoBack.onItemClick(model);
                    } else {
                        model.setCheck(false);
                    }
                    adapter.getDatas().add(model);
                }
            }
            // This overwrites the count that setLessonDetail may have written while the grid was
            // still empty.
            TextView videoCount = (TextView) getView().findViewById(R.id.lesson_video_count);
            videoCount.setText(String.format(getString(R.string.lesson_vide_count), adapter.getDatas().size()));

            // With more than 15 items, which is over five rows of three, the list height is fixed
            // to a dimension resource.
            if (adapter.getDatas().size() > 15) {
                int imageHeight = (int) getResources().getDimension(R.dimen.item_image_width_160);
                recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
            }
            adapter.notifyDataSetChanged();
        }
        // Also reached for a null or empty response, or one with no type "2" rows. The callback
        // then gets a placeholder model that points at a bundled HTML asset instead of a video.
        if (adapter.getDatas().size() == 0) {
            LessonVideoModel model = new LessonVideoModel();
            model.setResUrl("file:///android_asset/video_bg.html");
            mIVideoBack.onItemClick(model);
        }
    }

    private void setLessonDetail(final  LessonDetail detailData, View view) {

        TextView videoCount = (TextView) view.findViewById(R.id.lesson_video_count);
        // Uses the adapter's current size, which is 0 if the video list has not arrived yet.
        videoCount.setText(String.format(getString(R.string.lesson_vide_count), adapter.getDatas().size()));

        TextView title = (TextView) view.findViewById(R.id.lesson_sub_title);
        TextView total = (TextView) view.findViewById(R.id.lesson_total);
        TextView times = (TextView) view.findViewById(R.id.lesson_times);

        // The stored "buyState" defaults to 1, which shows the study time and study count; any
        // other value hides both.
        int buyState = DorraliaPrefs.getPref().getInt("buyState", 1);
        if (buyState != 1) {
            total.setVisibility(View.GONE);
            times.setVisibility(View.GONE);
        } else {
            total.setVisibility(View.VISIBLE);
            times.setVisibility(View.VISIBLE);
        }


        title.setText(detailData.getcName());
        total.setText(String.format(getString(R.string.lesson_total_fmt), detailData.getStudyTime()));
        times.setText(String.format(getString(R.string.lesson_study_times_fmt), detailData.getStudyCount()));
        final TextView num = (TextView) view.findViewById(R.id.lesson_intro_content);

        TextView tvLessonTeacherName = (TextView) view.findViewById(R.id.tvLessonTeacherName);
        TextView tvLessonTeacherLevel = (TextView) view.findViewById(R.id.tvLessonTeacherLevel);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.teacherIcon);
        FrescoHelper.loadImage(detailData.getTeaHeadImgUrl(),simpleDraweeView);
        // Name and organisation are joined by three tabs. With only a name, the name is shown
        // alone. With no name the label keeps its previous text.
        if (!StringHelper.isEmpty(detailData.getTeaName())&& !StringHelper.isEmpty(detailData.getTeaOrgName())) {
            tvLessonTeacherName.setText(detailData.getTeaName() + "\t\t\t" + detailData.getTeaOrgName());
        }else if (!StringHelper.isEmpty(detailData.getTeaName())&& StringHelper.isEmpty(detailData.getTeaOrgName())){
            tvLessonTeacherName.setText(detailData.getTeaName());
        }
        tvLessonTeacherLevel.setText(detailData.getTeaStatus());



        final LinearLayout showMore = (LinearLayout) view.findViewById(R.id.showMore);
        // Each non-empty section is added. The info text gets a trailing newline, and each later
        // section gets a blank line, its heading, its text and a newline.
        StringBuffer sContent=new StringBuffer();
        if (!StringHelper.isEmpty(detailData.getcInfo())){
            sContent.append(detailData.getcInfo()+"\n");
        }

        if (!StringHelper.isEmpty(detailData.getUnionProduce())){
            sContent.append("\n"+getString(R.string.union_produce)+"\n"+detailData.getUnionProduce()+"\n");
        }
        if (!StringHelper.isEmpty(detailData.getSupportingMaterials())){
            sContent.append("\n"+getString(R.string.supporting_materials)+"\n"+detailData.getSupportingMaterials()+"\n");
        }
        if (!StringHelper.isEmpty(detailData.getSuitableFor())){
            sContent.append("\n"+getString(R.string.suitable_for)+"\n"+detailData.getSuitableFor()+"\n");
        }

        final String lessonInfo = sContent.toString();

        // Text over 50 characters is cut to its first 50, limited to two lines with an end
        // ellipsis, and the expand control is shown. Tapping it restores the full text, removes
        // the ellipsis and hides the control.
        if (lessonInfo.length() > 50) {
            showMore.setVisibility(View.VISIBLE);
            num.setText(lessonInfo.substring(0, 50));
            num.setLines(2);
            num.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            showMore.setVisibility(View.GONE);
            num.setText(lessonInfo);
        }

        showMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num.setText(lessonInfo);
                num.setEllipsize(null);
                num.setSingleLine(false);
                showMore.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps a numeric kind code to a category label by array index. "2" gives the second label;
     * values above 8 fall back to the empty entry at index 0, and non-numeric input returns "".
     */
    private String getCourType(String ckind) {
        String[] kinds = new String[]{"",
                "土木工程类",
                "建筑类",
                "轨道交通类",
                "土木类",
                "土建施工类",
                "建筑设备类",
                "城市轨道交通类",
                "松大企业内训"};
        String s = "";
        try {
            int pos = Integer.parseInt(ckind);
            if (pos > 8) {
                pos = 0;
            }
            s = kinds[pos];
        } catch (NumberFormatException e) {
        }
        return s;
    }

    public void setCallBack(IDataCallback<LessonVideoModel> callback) {
        mIVideoBack = callback;
    }

    @Override
    public void setupView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.lesson_advertise_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setupListener(final View view) {
        // The host is cast to JuniorPortActivity, so another host activity would throw here; its
        // back action simply finishes the activity.
        final JuniorPortActivity juniorPortActivity = (JuniorPortActivity) getActivity();
        if (juniorPortActivity != null) {
            juniorPortActivity.setBackListener(new IDataCallback() {
                @Override
                public void onItemClick(Object model) {
                    juniorPortActivity.finish();
                }
            });
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in pairs with the Umeng analytics agent under this
        // fragment's name.
        MobclickAgent.onPageStart("FragUserLessonDetail");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragUserLessonDetail");
    }
}
