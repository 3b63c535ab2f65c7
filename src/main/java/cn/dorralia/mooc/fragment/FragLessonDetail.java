/*
 * Shows a course's introduction together with a grid of its teaching videos. initData reads the
 * course from the arguments and starts two independent requests, one for the course info and one
 * for the video list, then builds the grid adapter. The detail layout stays hidden behind a
 * loading view until both requests succeed. videoFlag and detailFlag record which request has
 * finished, and whichever finishes second reveals the layout. A failure in either request shows a
 * retry view whose click calls both loaders, but each loader skips itself once its flag is set, so
 * only the failed request runs again. The selected video is reported through the callback set by
 * setCallBack. setVideoData calls that callback without a null check, so setCallBack must be
 * called before the video response arrives.
 */
package cn.dorralia.mooc.fragment;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.CourseClassifyModel;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程介绍 包括 广告
 */
public class FragLessonDetail extends JuniorBaseFrag {
    /**
     * Three-column grid of video tiles, filled by setVideoData.
     */
    private RecyclerView recyclerView;
    private CommonAdapter<LessonVideoModel> adapter;
    private IDataCallback<LessonVideoModel> mIVideoBack;

    /**
     * Used only to re-apply the pressed highlight after a delay. The handler is bound to the
     * looper of the thread that creates this fragment.
     */
    private Handler handler = new Handler();
    /**
     * Each flag becomes true when its request succeeds and goes back to false on error. Together
     * they gate setShowDetail and stop a loader from requesting again.
     */
    private boolean videoFlag = false;
    private boolean detailFlag = false;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_lesson_detail;
    }

    /**
     * Both loaders use the same course id taken from the CourseClassifyModel. The adapter is built
     * here even when the arguments are missing.
     */
    @Override
    public void initData() {
        if (getArguments() != null && getArguments().containsKey("flag_data")) {
            CourseClassifyModel classifyModel = (CourseClassifyModel) getArguments().getSerializable("flag_data");
            loadInfoData(String.valueOf(classifyModel.getId()));
            loadVideoData(String.valueOf(classifyModel.getId()));
        }
        setupAdapter();
    }

    @Override
    public void initViews(View view) {
        // Stays hidden until setShowDetail runs, after both requests have succeeded.
        view.findViewById(R.id.lesson_detail_lyt).setVisibility(View.INVISIBLE);
        setLoadView("正在加载...");
    }

    private void loadVideoData(final String courseId) {
        if (!videoFlag) {
            Map<String, String> params = new HashMap<>();
            params.put("courseId", courseId);
            HttpUtils.execGetReq(this, "/course/find_course_teach_video", params,
                    new JsonCallback<LzyResponse<List<LessonVideoModel>>>(FragLessonDetail.this, false) {
                        @Override
                        public void onSuccess(Response<LzyResponse<List<LessonVideoModel>>> response) {
                            // Ignores a late duplicate response, and any response that arrives
                            // after the view is gone, because setVideoData reads views from
                            // getView().
                            if (videoFlag || getView() == null) {
                                return;
                            }
                            videoFlag = true;
                            // If the info request already finished, this response is the second
                            // one, so the layout is revealed now.
                            if (detailFlag) {
                                setShowDetail();
                            }
                            setVideoData(response.body().rows);
                        }

                        @Override
                        public void onError(Response<LzyResponse<List<LessonVideoModel>>> response) {
                            super.onError(response);
                            videoFlag = false;
                            // Retrying calls both loaders, but loadInfoData returns at once if the
                            // info has already loaded.
                            setErrorView("点击重新加载", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setLoadView("正在加载...");
                                    loadVideoData(courseId);
                                    loadInfoData(courseId);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 加载课程的宣传信息
     *
     * @param courseId
     */
    private void loadInfoData(final String courseId) {
        if (!detailFlag) {
            Map<String, String> params = new HashMap<>();
            params.put("courseId", courseId);

            HttpUtils.execGetReq(this, "/course/find_by_id", params,
                    new JsonCallback<LzyResponse<LessonDetail>>(FragLessonDetail.this) {
                        @Override
                        public void onSuccess(Response<LzyResponse<LessonDetail>> response) {
                            // Unlike the video loader, this callback checks only the view and not
                            // its own flag.
                            if (getView() == null) {
                                return;
                            }
                            detailFlag = true;
                            if (videoFlag) {
                                setShowDetail();
                            }
                            setLessonDetail(response.body().rows, getView());
                        }

                        @Override
                        public void onError(Response<LzyResponse<LessonDetail>> response) {
                            super.onError(response);
                            detailFlag = false;
                            setErrorView("点击重新加载", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setLoadView("正在加载...");
                                    loadVideoData(courseId);
                                    loadInfoData(courseId);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Each tile's pressed state acts as its selection highlight, driven by the model's check flag,
     * so after a rebind only the checked video looks selected.
     */
    private void setupAdapter() {
        List<LessonVideoModel> list = new ArrayList<>();
        adapter = new CommonAdapter<LessonVideoModel>(
                getActivity(), R.layout.item_lesson_advertise, list) {
            @Override
            protected void convert(ViewHolder holder, final LessonVideoModel advertiseModel, int position) {
                final TextView textView = holder.getView(R.id.lesson_text);

                //  已选择
                if (advertiseModel.isCheck()) {
                    textView.setPressed(true);
                } else {
                    textView.setPressed(false);
                }

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //  选择新的视频内容
                        if (!advertiseModel.isCheck()) {
                            // Single selection: every item is cleared, the tapped one is checked
                            // and sent to the callback.
                            for (LessonVideoModel model : list) {
                                model.setCheck(false);
                            }

                            // Replaces the title with the tapped video's name, shown in blue after
                            // an arrow through Html.fromHtml.
                            TextView videoTitle = (TextView) getView().findViewById(R.id.lesson_video_name);
                            videoTitle.setText(Html.fromHtml(String.format("&nbsp-><font color='#197fee'>%s</font>", advertiseModel.getName())));

                            advertiseModel.setCheck(true);
                            if (mIVideoBack != null) {
                                mIVideoBack.onItemClick(advertiseModel);
                            }
                            notifyDataSetChanged();

                        } else {
                            // Tapping the video that is already selected changes nothing. The
                            // highlight is set again 200 ms later because the tap's own
                            // press-and-release clears the pressed state.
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
     * Shows the spinner and text with the retry icon hidden. Unlike setErrorView it has no
     * getView() guard, so the view must already exist when it is called.
     */
    public void setLoadView(final String txt) {
        LinearLayout emptyView = (LinearLayout) getView().findViewById(R.id.comm_empty_viwe_lyt);
        emptyView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) emptyView.findViewById(R.id.comm_tip_text);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.comm_tip_img);
        imageView.setVisibility(View.INVISIBLE);
        textView.setText(txt);
        View progressBar = getView().findViewById(R.id.comm_load_prog);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 设置为加载异常界面
     *
     * @param txt
     * @param click 刷新回调
     */
    public void setErrorView(final String txt, final View.OnClickListener click) {
        // Callbacks can arrive after the view is destroyed; returning here avoids touching missing
        // views.
        if (getView() == null) {
            return;
        }
        LinearLayout emptyView = (LinearLayout) getView().findViewById(R.id.comm_empty_viwe_lyt);
        emptyView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) emptyView.findViewById(R.id.comm_tip_text);
        textView.setText(txt);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.comm_tip_img);
        imageView.setVisibility(View.VISIBLE);
        View progressBar = getView().findViewById(R.id.comm_load_prog);
        progressBar.setVisibility(View.INVISIBLE);

        // The retry icon itself is the click target, so only tapping the icon triggers the reload.
        imageView.setImageResource(R.mipmap.icon_retry_load);
        imageView.setOnClickListener(click);
    }


    /**
     * Shows the content layout and hides the shared loading/error layout.
     */
    private void setShowDetail() {
        View view = getView();
        if (view != null) {
            (view.findViewById(R.id.lesson_detail_lyt)).setVisibility(View.VISIBLE);
            (view.findViewById(R.id.comm_empty_viwe_lyt)).setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 设置播放列表数据
     *
     * @param videoLists
     */
    private void setVideoData(List<LessonVideoModel> videoLists) {

        // Only type "2" items enter the grid. For example, types ["1","2","2"] add two tiles,
        // check the item at index 1, send it to the callback, and set the count to 2.
        if (videoLists != null && videoLists.size() > 0) {
            int size = videoLists.size();
            boolean hasFlag = true;
            for (int i = 0; i < size; i++) {
                LessonVideoModel model = videoLists.get(i);
                if (model.getType().equals("2")) {  //  仅添加视频内容
                    if (hasFlag) {  // 默认选定第一个
                        hasFlag = false;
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
            TextView videoCount = (TextView) getView().findViewById(R.id.lesson_video_count);
            videoCount.setText(String.format(getString(R.string.lesson_vide_count), adapter.getDatas().size()));

            // Past 15 tiles, the grid is given the fixed height item_image_width_160 so the page
            // does not grow without bound.
            if (adapter.getDatas().size() > 15) {
                int height = (int) getResources().getDimension(R.dimen.item_image_width_160);
                recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }

            adapter.notifyDataSetChanged();
        }

        // With no videos, whether the list was empty or none had type "2", the callback still
        // receives a model pointing at a local asset page, so the player always gets a source.
        if (adapter.getDatas().size() == 0) {
            LessonVideoModel model = new LessonVideoModel();
            model.setResUrl("file:///android_asset/video_bg.html");
            mIVideoBack.onItemClick(model);
        }
    }

    /**
     * 获取课程的相关信息
     *
     * @param detailData
     * @param view
     */
    private void setLessonDetail(LessonDetail detailData, View view) {
        // Uses the current tile count. If the info arrives before the videos, this shows 0 until
        // setVideoData writes the real count.
        TextView videoCount = (TextView) view.findViewById(R.id.lesson_video_count);
        videoCount.setText(String.format(getString(R.string.lesson_vide_count), adapter.getDatas().size()));

        TextView title = (TextView) view.findViewById(R.id.lesson_sub_title);
        TextView total = (TextView) view.findViewById(R.id.lesson_total);
        TextView times = (TextView) view.findViewById(R.id.lesson_times);

        //  若未购买，则学习时长和访问量不显示
        if (DorraliaPrefs.getPref().getInt("buyState", 1) != 1) {
            // A buyState other than the default 1 hides the study-time and study-count lines;
            // their text is still filled in below.
            total.setVisibility(View.GONE);
            times.setVisibility(View.GONE);
        } else {
            total.setVisibility(View.VISIBLE);
            times.setVisibility(View.VISIBLE);
        }

        title.setText(detailData.getcName());
        total.setText(String.format(getString(R.string.lesson_total_fmt), detailData.getStudyTime()));
        times.setText(String.format(getString(R.string.lesson_study_times_fmt), detailData.getStudyCount()));

        TextView brief = (TextView) view.findViewById(R.id.lesson_intro_content);

        TextView tvLessonTeacherName = (TextView) view.findViewById(R.id.tvLessonTeacherName);
        TextView tvLessonTeacherLevel = (TextView) view.findViewById(R.id.tvLessonTeacherLevel);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.teacherIcon);
        FrescoHelper.loadImage(detailData.getTeaHeadImgUrl(), simpleDraweeView);

        // A name with an organisation is joined by three tabs; a name alone is shown as is; with
        // no name the text is left unchanged.
        if (!StringHelper.isEmpty(detailData.getTeaName()) && !StringHelper.isEmpty(detailData.getTeaOrgName())) {
            tvLessonTeacherName.setText(detailData.getTeaName() + "\t\t\t" + detailData.getTeaOrgName());
        } else if (!StringHelper.isEmpty(detailData.getTeaName()) && StringHelper.isEmpty(detailData.getTeaOrgName())) {
            tvLessonTeacherName.setText(detailData.getTeaName());
        }
        tvLessonTeacherLevel.setText(detailData.getTeaStatus());

        final LinearLayout showMore = (LinearLayout) view.findViewById(R.id.showMore);

        //  组合课程介绍信息
        StringBuffer info = new StringBuffer();
        // Each non-empty section is appended with its heading from string resources, separated by
        // blank lines; empty sections are left out.
        if(!StringHelper.isEmpty(detailData.getcInfo())) {
            info.append(detailData.getcInfo() + "\n");
        }

        if(!StringHelper.isEmpty(detailData.getUnionProduce())) {
            info.append("\n" + getString(R.string.union_produce) + "\n" + detailData.getUnionProduce() + "\n");
        }

        if(!StringHelper.isEmpty(detailData.getSupportingMaterials())) {
            info.append("\n" + getString(R.string.supporting_materials) + "\n" + detailData.getSupportingMaterials() + "\n");
        }

        if(!StringHelper.isEmpty(detailData.getSuitableFor())) {
            info.append("\n" + getString(R.string.suitable_for) + "\n" + detailData.getSuitableFor() + "\n");
        }

        final String lessonInfo = info.toString();
        // Text longer than 50 characters is cut: an 80-character intro shows its first 50
        // characters over two lines with an ellipsis, and the show-more link appears.
        if (lessonInfo.length() > 50) {
            showMore.setVisibility(View.VISIBLE);
            String str = lessonInfo.substring(0, 50);
            brief.setText(str);
            brief.setLines(2);
            brief.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            showMore.setVisibility(View.GONE);
            brief.setText(lessonInfo);
        }

        // 查看更多
        showMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the full text without ellipsis or single-line limits and hides the
                // link, so it can only expand once.
                brief.setText(lessonInfo);
                brief.setEllipsize(null);
                brief.setSingleLine(false);
                showMore.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps a numeric kind to a category name: "3" gives index 3, and anything above 8 falls back
     * to index 0. A non-numeric value is caught and the initial s is returned.
     */
    private String getCourType(String ckind) {
        String[] kinds = new String[]{"", "土木工程类", "建筑类", "轨道交通类", "土木类","土建施工类","建筑设备类",
                "城市轨道交通类", "示例企业内训"};
        String s = "";
        int pos = 0;
        try {
            pos = Integer.parseInt(ckind);
            if (pos > 8) {
                pos = 0;
            }
            s = kinds[pos];
        } catch (NumberFormatException e) {

        }
        return s;
    }

    /**
     * Receives both the default selection from setVideoData and each later tap on an unselected
     * tile.
     */
    public void setCallBack(IDataCallback<LessonVideoModel> callback) {
        this.mIVideoBack = callback;
    }


    @Override
    public void setupView(View view) {
        // Binds the adapter built in setupAdapter; if that adapter were not yet created, the grid
        // would receive null.
        recyclerView = (RecyclerView) view.findViewById(R.id.lesson_advertise_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setupListener(View view) {
        // When the host is a JuniorPortActivity, its back action simply finishes the activity.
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
        // Umeng page tracking, paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("FragLessonDetail");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragLessonDetail");
    }
}
