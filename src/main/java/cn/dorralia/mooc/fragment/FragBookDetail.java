/*
 * Shows the details of one textbook: its name, a brief text, and a grid of its teaching videos.
 * The book id comes from the arguments, and two GET requests then run side by side, one for book
 * info and one for the video list. The flags detailFlag and videoFlag record which request has
 * succeeded. Whichever request succeeds second reveals the content layout. A failure in either
 * shows a retry view that re-runs both loaders, and each loader skips itself if its flag is
 * already set. The checked video is reported through mIVideoBack, and the book info starts chained
 * kind and grade lookups that fill in the brief.
 */
package cn.dorralia.mooc.fragment;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.BookInfoModel;
import cn.dorralia.mooc.model.GradeModel;
import cn.dorralia.mooc.model.LessonVideoModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 选择版本教材的详情页面
 */
public class FragBookDetail extends JuniorBaseFrag {
    private RecyclerView recyclerView;
    private CommonAdapter<LessonVideoModel> adapter;
    /**
     * Receives the selected video; setVideoData calls it without a null check, so setCallBack must
     * be called before the video response arrives.
     */
    private IDataCallback<LessonVideoModel> mIVideoBack;
    private Handler handler = new Handler();
    private int bookId = 0;
    /**
     * Set true only by a successful video response; together with detailFlag it decides when the
     * layout is shown and which request a retry repeats.
     */
    private boolean videoFlag = false;
    private boolean detailFlag = false;
    /**
     * Kind and grade display names resolved by setBookDetail and getGrade; mKind is assigned
     * before getGrade is called, so it is ready when the brief is formatted.
     */
    private String mKind;
    private String mGrade;
    /**
     * Shared across getGrade calls; each response's rows are appended to it before matching.
     */
    private List<GradeModel> gradeList = new ArrayList<>();

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_lesson_detail;
    }

    @Override
    public void initViews(View view) {
        // Content stays hidden behind the loading view until both requests have succeeded (see
        // setShowDetail callers).
        view.findViewById(R.id.lesson_detail_lyt).setVisibility(View.INVISIBLE);
        setLoadView(view, "正在加载...");
        initData(view);
    }

    public void initData(View view) {
        // Bundle.getInt returns 0 when "flag_data" is absent, so the requests would then ask for
        // bookId 0.
        bookId = getArguments().getInt("flag_data");
        // The adapter must exist before the loaders run, because setVideoData adds rows to
        // adapter.getDatas().
        setVideoAdapter(view);
        loadInfoData(view);
        loadVideoData(view);
    }

    /**
     * Loading state: the shared empty view shows the text and spinner, and the tip image is hidden
     * so it cannot be tapped.
     */
    public void setLoadView(View view, String txt) {
        LinearLayout emptyView = (LinearLayout) view.findViewById(R.id.comm_empty_viwe_lyt);
        emptyView.setVisibility(View.VISIBLE);
        TextView emptyTxt = (TextView) emptyView.findViewById(R.id.comm_tip_text);
        ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.comm_tip_img);
        emptyImg.setVisibility(View.INVISIBLE);
        emptyTxt.setText(txt);
        view.findViewById(R.id.comm_load_prog).setVisibility(View.VISIBLE);
    }

    /**
     * Error state, the reverse of setLoadView: the spinner is hidden and the retry icon is shown
     * and made clickable with the given listener.
     */
    public void setErrorView(View view, String txt, View.OnClickListener listener) {
        LinearLayout emptyView = (LinearLayout) view.findViewById(R.id.comm_empty_viwe_lyt);
        emptyView.setVisibility(View.VISIBLE);
        TextView emptyTxt = (TextView) emptyView.findViewById(R.id.comm_tip_text);
        emptyTxt.setText(txt);
        ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.comm_tip_img);
        emptyImg.setVisibility(View.VISIBLE);
        view.findViewById(R.id.comm_load_prog).setVisibility(View.INVISIBLE);
        emptyImg.setImageResource(R.mipmap.icon_retry_load);
        emptyImg.setOnClickListener(listener);
    }

    private void setShowDetail(View view) {
        view.findViewById(R.id.lesson_detail_lyt).setVisibility(View.VISIBLE);
        view.findViewById(R.id.comm_empty_viwe_lyt).setVisibility(View.INVISIBLE);
    }

    @Override
    public void setupView(View view) {
        // Attaches the adapter built in initData, so it is null here unless initViews has already
        // run; three columns per row.
        recyclerView = (RecyclerView) view.findViewById(R.id.lesson_advertise_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void setVideoAdapter(final View view) {
        final List<LessonVideoModel> list = new ArrayList<>();
        // The backing list is captured by the click handler below, which uses it to clear every
        // other item's check so at most one item is checked at a time.
        adapter = new CommonAdapter<LessonVideoModel>(getActivity(), R.layout.item_lesson_advertise, list) {
            @Override
            protected void convert(ViewHolder holder, final LessonVideoModel advertiseModel, final int position) {
                final TextView textView = (TextView) holder.getView(R.id.lesson_text);

                // The callback fires on every bind of the checked item, so notifyDataSetChanged
                // after a click reports the newly checked video.
                if (advertiseModel.isCheck()) {
                    if (mIVideoBack!= null) {
                        mIVideoBack.onItemClick(advertiseModel);
                    }
                    textView.setPressed(true);
                } else {
                    textView.setPressed(false);
                }

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a new item clears all checks, updates the title, checks this
                        // item and rebinds, which in turn triggers the callback above.
                        if (!advertiseModel.isCheck()) {
                            for (LessonVideoModel model : list) {
                                model.setCheck(false);
                            }
                            TextView videoTitle = (TextView) view.findViewById(R.id.lesson_video_name);
                            videoTitle.setText(Html.fromHtml(String.
                                    format("&nbsp-><font color='#197fee'>%s</font>", advertiseModel.getName())));
                            advertiseModel.setCheck(true);
                            notifyDataSetChanged();
                        } else {
                            // Tapping the already-checked item only re-applies its pressed look
                            // after 200 ms, so the selection stays highlighted after the tap.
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
     * Skipped once book info has loaded, so a retry from either error handler re-requests only
     * what is still missing.
     */
    private void loadInfoData(final View view) {
        if (!detailFlag) {
            Map<String, String> params = new HashMap<>();
            params.put("bookId", String.valueOf(bookId));
            HttpUtils.execGetReq(this, "/course/find_book_info", params,
                    new JsonCallback<LzyResponse<BookInfoModel>>(this, false) {
                        @Override
                        public void onSuccess(Response<LzyResponse<BookInfoModel>> response) {
                            detailFlag = true;
                            // Reveal the layout only if the video request has already succeeded;
                            // otherwise that callback will reveal it.
                            if (videoFlag) {
                                setShowDetail(view);
                            }
                            setBookDetail(view, response.body().rows);
                        }

                        @Override
                        public void onError(Response<LzyResponse<BookInfoModel>> response) {
                            super.onError(response);
                            // The error view's click re-runs both loaders, and each one skips
                            // itself if its own flag is already true.
                            detailFlag = false;
                            setErrorView(view, "点击重新加载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setLoadView(view, "正在加载...");
                                    loadVideoData(view);
                                    loadInfoData(view);
                                }
                            });
                        }
                    });
        }
    }

    private void loadVideoData(final View view) {
        // Same guard as loadInfoData, keyed on videoFlag.
        if (!videoFlag) {
            Map<String, String> params = new HashMap<>();
            params.put("bookId", String.valueOf(bookId));
            HttpUtils.execGetReq(this, "/course/find_book_teach_video", params, new
                    JsonCallback<LzyResponse<List<LessonVideoModel>>>(this, false) {
                        @Override
                        public void onSuccess(Response<LzyResponse<List<LessonVideoModel>>> response) {
                            videoFlag = true;
                            if (detailFlag) {
                                setShowDetail(view);
                            }
                            setVideoData(view, response.body().rows);
                        }

                        @Override
                        public void onError(Response<LzyResponse<List<LessonVideoModel>>> response) {
                            super.onError(response);
                            videoFlag = false;
                            setErrorView(view, "点击重新加载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setLoadView(view, "正在加载...");
                                    loadVideoData(view);
                                    loadInfoData(view);
                                }
                            });
                        }
                    });
        }

    }

    /**
     * Keeps only rows whose type is "2". For example, rows with types "1","2","2" add two items,
     * the first of which is checked, titled and sent to the callback, and the count shows 2.
     */
    private void setVideoData(View view, List<LessonVideoModel> videoLists) {
        if (null != videoLists && videoLists.size() > 0) {
            boolean hasFlag = true;
            int size = videoLists.size();
            for (int i = 0; i < size; i++) {
                LessonVideoModel model = videoLists.get(i);
                if (model.getType().equals("2")) {
                    if (hasFlag) {
                        hasFlag = false;
                        model.setCheck(true);
                        TextView videoTitle = (TextView) view.findViewById(R.id
                                .lesson_video_name);
                        videoTitle.setText(Html.fromHtml(String.
                                format("&nbsp-><font color='#197fee'>%s</font>", model.getName())));
                        mIVideoBack.onItemClick(model);
                    } else {
                        model.setCheck(false);
                    }
                    // Rows are appended to the adapter's existing data, not replacing it.
                    adapter.getDatas().add(model);
                }
            }
            TextView videoCount = (TextView) view.findViewById(R.id.lesson_video_count);
            videoCount.setText(String.format(getString(R.string.lesson_vide_count), adapter.getDatas().size()));

            // Above 15 items the grid is given a fixed height from a dimension resource; up to 15
            // it keeps its layout height.
            if (adapter.getDatas().size() > 15) {
                int height = (int) getResources().getDimension(R.dimen.item_image_width_160);
                recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, height));
            }
            adapter.notifyDataSetChanged();
        }

        // Runs even for a null or empty response: with no type-"2" video, a model carrying only
        // the local asset page as resUrl is sent to the callback.
        if (adapter.getDatas().size() == 0) {
            LessonVideoModel model = new LessonVideoModel();
            model.setResUrl("file:///android_asset/video_bg.html");
            mIVideoBack.onItemClick(model);
        }
    }

    /**
     * Shows the book name, then resolves the kind id to a name and the grade id to a name through
     * two chained requests before the brief can be formatted.
     */
    private void setBookDetail(View view, final BookInfoModel detailData) {
        TextView total = (TextView) view.findViewById(R.id.lesson_total);
        total.setText(detailData.getbName());

        final TextView brief = (TextView) view.findViewById(R.id.lesson_intro_content);
        Map<String, String> map = new HashMap<>();
        final List<GradeModel> list = new ArrayList<>();
        // The book's cKind id is sent under the parameter name "cGrade".
        map.put("cGrade", detailData.getcKind());

        HttpUtils.execGetReq(this, "/search/get_kind_list", map, new JsonCallback<LzyResponse<List<GradeModel>>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<List<GradeModel>>> response) {
                list.addAll(response.body().rows);
                for (int i = 0; i < list.size(); i++) {
                    // Each row whose id equals the book's kind sets mKind and starts its own grade
                    // lookup.
                    if (detailData.getcKind().equals(list.get(i).getId())) {
                        mKind = list.get(i).getName();

                        getGrade(brief, detailData.getcGrade(), detailData);
                    }
                }
            }
        });
    }

    private void getGrade(final TextView brief, final String grade, final BookInfoModel detailData) {
        Map<String, String> map = new HashMap<>();
        // Posts with no parameters; the full grade list is matched locally against the book's
        // grade id.
        HttpUtils.execPostReq(this, "/search/getGradeList", map, new JsonCallback<LzyResponse<List<GradeModel>>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<List<GradeModel>>> response) {
                gradeList.addAll(response.body().rows);
                for (int i = 0; i < gradeList.size(); i++) {
                    if (grade.equals(gradeList.get(i).getId())) {
                        mGrade = gradeList.get(i).getName();
                        // The brief is filled only when a grade id matches; otherwise it keeps its
                        // layout text.
                        brief.setText(String.format(getString(R.string.lesson_brief_info),
                                mGrade, mKind, StringHelper.getShowStr(detailData.getbNumber()), StringHelper.getShowStr(detailData.getbChiefEditor()), StringHelper.getShowStr(detailData.getbPublishCompany()), StringHelper.getShowStr(detailData.getbTeachSteeCom())));
                    }
                }
            }
        });
    }

    public void setCallBack(IDataCallback<LessonVideoModel> callback) {
        mIVideoBack = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking; each onPageStart here is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("FragBookDetail");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragBookDetail");
    }

}
