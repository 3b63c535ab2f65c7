/*
 * Supplies the home screen's course section as one row type of a multi-type RecyclerView: a
 * vertical list of course categories, each holding a two-column grid of courses. loadData picks
 * one of two GET endpoints from the stored buyState. It keeps only categories with at least one
 * course and refills the courseListModels list that backs commonAdapter. onCreateViewHolder
 * attaches that single adapter to each row's inner list, and its bind step builds a fresh course
 * grid per category. Taps on a category's more button, a course, its share button or its favorite
 * icon lead to navigation, a share dialog or a favorite-toggle POST whose success rebinds the
 * list.
 */
package cn.dorralia.mooc.delagates;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.cInterface.IMultiItem;
import cn.dorralia.mooc.fragment.AllLessonFragment;
import cn.dorralia.mooc.fragment.FragLessonEntry;
import cn.dorralia.mooc.fragment.SpecificAllLessonFragment;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.CourseListModel;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DataAuthUtils;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.ShareUitls;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.AdapterDelegate;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CoursesDelagateItem extends AdapterDelegate<IMultiItem> {

    /**
     * Outer adapter with one item per category; it is created in the constructor and attached to
     * every view holder that onCreateViewHolder builds.
     */
    private CommonAdapter<CourseListModel> commonAdapter;
    /**
     * The same instance is handed to commonAdapter at construction; the request handlers clear and
     * refill it in place and then notify commonAdapter.
     */
    private List<CourseListModel> courseListModels = new ArrayList<>();
    /**
     * Empty instance created with the delegate; it is only passed to the loadData callback on
     * success and is not filled here.
     */
    private CourseListModel courseListModel = new CourseListModel();
    /**
     * Read once when the delegate is created, defaulting to 1. The value 1 selects the plain
     * endpoint and hides the ivHot badge. Any other value selects the _org endpoint, shows the
     * badge and hides view.
     */
    private final int buyState = DorraliaPrefs.getPref().getInt("buyState", 1);

    public CoursesDelagateItem(BaseFragment mFrag) {
        super(mFrag);
        // onCreateViewHolder attaches commonAdapter, so it must exist before the delegate is used.
        initAdapter();
    }

    /**
     * Builds the outer adapter. Its row binding nests a second adapter, so each bind of a category
     * builds a new course grid from that category's current data.
     */
    private void initAdapter() {
        commonAdapter = new CommonAdapter<CourseListModel>(mFrag.getActivity(), R.layout.item_home_courses_recy, courseListModels) {
            @Override
            protected void setListener(ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);

                // Only the more button forwards clicks from a category row. The listener set in
                // onCreateViewHolder receives that view, and its switch matches
                // item_home_title_more.
                viewHolder.getView(R.id.item_home_title_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // The position is read at click time, so it reflects the row's current
                            // place in the adapter rather than the place it had when bound.
                            int position = viewHolder.getAdapterPosition();
                            mOnItemClickListener.onItemClick(v, viewHolder, position);
                        }
                    }
                });
            }

            @Override
            protected void convert(ViewHolder viewHolder, final CourseListModel courseListModel, int position) {

                if (buyState != 1) {
                    viewHolder.getView(R.id.ivHot).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.view).setVisibility(View.GONE);
                } else {
                    viewHolder.getView(R.id.ivHot).setVisibility(View.GONE);
                    viewHolder.getView(R.id.view).setVisibility(View.VISIBLE);
                }

                TextView textView = (TextView) viewHolder.getView(R.id.home_course_list_title);
                textView.setText(courseListModel.getAtypeName());

                RecyclerView mRecyclerView = (RecyclerView) viewHolder.getView(R.id.home_course_recycler_view);
                // A new grid manager and a new adapter are set on every bind, so a recycled row
                // does not keep the previous category's courses.
                mRecyclerView.setLayoutManager(new GridLayoutManager(mFrag.getActivity(), 2));
                // Arrays.asList wraps the category's course array as a fixed-size list. Only
                // categories kept by the request handlers reach here, and each of those has a
                // non-empty array.
                final CommonAdapter<CourseClassifyModel> adapter = new CommonAdapter<CourseClassifyModel>(mFrag.getActivity(), R.layout.item_home_course, Arrays.asList(courseListModel.getCourseList())) {
                    @Override
                    protected void setListener(ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                        super.setListener(parent, viewHolder, viewType);

                        // Both the share button and the favorite icon forward to the inner click
                        // listener with the tapped view, and that listener's switch tells them
                        // apart by id.
                        for (int id : new int[]{R.id.item_home_share, R.id.item_home_favorite_icon}) {
                            viewHolder.getView(id).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mOnItemClickListener != null) {
                                        int position = viewHolder.getAdapterPosition();
                                        mOnItemClickListener.onItemClick(v, viewHolder, position);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    protected void convert(ViewHolder viewHolder, CourseClassifyModel courseClassifyModel, int position) {
                        SimpleDraweeView imageView = viewHolder.getView(R.id.item_home_course_image);
                        TextView titleView = viewHolder.getView(R.id.item_home_course_title);
                        TextView clickCountView = viewHolder.getView(R.id.item_home_click_count);
                        TextView favoriteCountView = viewHolder.getView(R.id.item_home_favorite_count);
                        ImageView favoriteView = viewHolder.getView(R.id.item_home_favorite_icon);

                        // Click and favorite counts appear only in the category whose name equals
                        // the literal 热门课程; every other category hides the whole count layout. The
                        // name comes from the enclosing category's convert parameter.
                        if ("热门课程".equals(courseListModel.getAtypeName())) {
                            viewHolder.getView(R.id.item_home_count_lyt).setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.getView(R.id.item_home_count_lyt).setVisibility(View.GONE);
                        }

                        titleView.setText(courseClassifyModel.getcName());
                        clickCountView.setText(String.valueOf(courseClassifyModel.getStudyCount()));
                        favoriteCountView.setText(String.valueOf(courseClassifyModel.getCourseCollection()));

                        FrescoHelper.loadImage(courseClassifyModel.getCoverUrl(), imageView);
                        // getCourseCollectId is a string; 1 means favorited and any other number
                        // means not. If parsing fails, the icon shows the not-favorited state.
                        try {
                            int courseCollectId = Integer.parseInt(courseClassifyModel.getCourseCollectId());
                            if (1 == courseCollectId) {
                                favoriteView.setImageResource(R.mipmap.attention_c);
                            } else {
                                favoriteView.setImageResource(R.mipmap.attention);
                            }
                        } catch (Exception e) {
                            favoriteView.setImageResource(R.mipmap.attention);
                        }
                    }
                };
                mRecyclerView.setAdapter(adapter);

                // The listener is set on every bind, and each tap is looked up in this inner
                // adapter's own data, so position indexes the tapped category's courses.
                adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                             @Override
                             public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                                 final CourseClassifyModel courseClassifyModel = adapter.getDatas().get(position);

                                 Bundle bundle = new Bundle();
                                 switch (view.getId()) {
                                     case R.id.item_home_favorite_icon:
                                         // The favorite toggle is requested only when
                                         // hasLogin(activity) returns true; otherwise this tap
                                         // sends nothing.
                                         if (DorraliaPrefs.getPref().hasLogin(mFrag.getActivity()))
                                             requestCourseFavorite(courseClassifyModel);
                                         break;
                                     case R.id.item_home_share:
                                         String shareTitle = courseClassifyModel.getShareTitle();
                                         String shareUrl = courseClassifyModel.getShareUrl();

                                         ShareUitls shareUitls = new ShareUitls();
                                         shareUitls.showShareDialog(mFrag, shareTitle, shareUrl);
                                         break;
                                     default:
                                         // Unlike the buyState field, the pref is read again on
                                         // each tap. When it is not 1, FragLessonEntry opens only
                                         // from inside the checkBjgmAuth callback, and the
                                         // callback's argument is ignored.
                                         if (DorraliaPrefs.getPref().getInt("buyState", 1) != 1) {
                                             DataAuthUtils dataAuthUtils = new DataAuthUtils();
                                             dataAuthUtils.checkBjgmAuth(mFrag, courseClassifyModel, new IDataCallback() {
                                                 @Override
                                                 public void onItemClick(Object t) {
                                                     Bundle bundle = new Bundle();
                                                     bundle.putSerializable("flag_data", courseClassifyModel);
                                                     JumpUtils.entryJunior(mFrag.getActivity(), "", FragLessonEntry.class, bundle);
                                                 }
                                             });

                                         } else {
                                             // With buyState 1 the course is put under flag_data
                                             // and FragLessonEntry opens directly, with no access
                                             // check.
                                             bundle.putSerializable("flag_data", courseClassifyModel);
                                             JumpUtils.entryJunior(mFrag.getActivity(), "", FragLessonEntry.class, bundle);

                                         }

                                         break;
                                 }
                             }

                             @Override
                             public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                 return false;
                             }
                         }

                );
            }
        };
    }

    @Override
    public void loadData(IDataCallback callback) {
        // The endpoint is chosen by the buyState field captured at construction, not by the
        // current pref.
        if (buyState != 1) {
            requestCourseListForBeijing(callback);
        } else {
            requestCourseList(callback);
        }
    }

    /**
     * Fetches categories from the _org endpoint. Apart from the path, it handles the reply exactly
     * like requestCourseList.
     */
    private void requestCourseListForBeijing(final IDataCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        HttpUtils.execGetReq(mFrag, "/course/home_course_oType_list_org", params, new JsonCallback<LzyResponse<List<CourseListModel>>>(mFrag, false) {

            @Override
            public void onSuccess(Response<LzyResponse<List<CourseListModel>>> response) {
                // The callback is told of success before the rows are examined, so it fires even
                // when rows is null or empty.
                if (callback != null) {
                    callback.onItemClick(courseListModel);
                }
                // When rows is null or empty, the displayed list is left as it was.
                if (response.body().rows != null && response.body().rows.size() > 0) {
                    List<CourseListModel> courses = new ArrayList<>();
                    for (CourseListModel m : response.body().rows) {
                        // Categories with a null or empty course array are dropped, so each shown
                        // category has courses for its grid. For example, three rows holding 4, 0
                        // and 2 courses give two categories.
                        if (m.getCourseList() != null && m.getCourseList().length > 0) {
                            courses.add(m);
                        }
                    }
                    // The list is replaced only when the kept categories differ from it, as
                    // judged by CourseListModel.equals.
                    if (!courseListModels.equals(courses)) {
                        if (courseListModels.size() > 0)
                            courseListModels.clear();
                        courseListModels.addAll(courses);
                        // A single full notify is used because any part of the list may have
                        // changed.
                        commonAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<List<CourseListModel>>> response) {
                // super.onError runs JsonCallback's own error handling first. The callback then
                // gets the String CourseListModel instead of a model, so failure and success reach
                // it with different argument types.
                super.onError(response);
                if (callback != null) {
                    callback.onItemClick("CourseListModel");
                }
            }
        });
    }

    /**
     * Fetches categories for buyState 1. It applies the same filtering, the same equality check
     * that skips a needless refresh, and the same callback behaviour as the _org variant.
     */
    private void requestCourseList(final IDataCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        HttpUtils.execGetReq(mFrag, "/course/home_course_oType_list", params, new JsonCallback<LzyResponse<List<CourseListModel>>>(mFrag, false) {

            @Override
            public void onSuccess(Response<LzyResponse<List<CourseListModel>>> response) {
                if (callback != null) {
                    callback.onItemClick(courseListModel);
                }
                if (response.body().rows != null && response.body().rows.size() > 0) {
                    List<CourseListModel> courses = new ArrayList<>();
                    for (CourseListModel m : response.body().rows) {
                        if (m.getCourseList() != null && m.getCourseList().length > 0) {
                            courses.add(m);
                        }
                    }
                    // ArrayList.equals compares sizes and then each pair of elements in order with
                    // CourseListModel.equals. The same categories arriving in a new order
                    // therefore still trigger a refresh.
                    if (!courseListModels.equals(courses)) {
                        if (courseListModels.size() > 0)
                            courseListModels.clear();
                        courseListModels.addAll(courses);
                        commonAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<List<CourseListModel>>> response) {
                super.onError(response);
                if (callback != null) {
                    callback.onItemClick("CourseListModel");
                }
            }
        });
    }

    @Override
    protected boolean isForViewType(@NonNull IMultiItem items, int position) {
        // Claims every item that is a CourseListModel, whatever its position.
        return items instanceof CourseListModel;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // Each created holder gets the shared commonAdapter and a newly registered click listener
        // on it, so all holders show the same category list.
        ViewHolder viewHolder = ViewHolder.createViewHolder(mFrag.getActivity(), parent, R.layout.view_recycle_home);
        RecyclerView recyclerView = viewHolder.getView(R.id.comm_recycle_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mFrag.getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(commonAdapter);
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position comes from the outer adapter, whose data is courseListModels, so this
                // index matches the tapped category.
                final CourseListModel courseListModel = courseListModels.get(position);
                Bundle bundle = new Bundle();
                switch (view.getId()) {
                    case R.id.item_home_title_more:
                        // A logged-in user whose stored orgId is one of the three listed values
                        // goes to SpecificAllLessonFragment, titled with all_course. Every other
                        // case opens AllLessonFragment with the category's atype as the oType
                        // string and type 2.
                        if (DorraliaPrefs.getPref().hasLogin()) {
                            String orgId = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class).getOrgId();
                            if ("1168".equals(orgId) || "1169".equals(orgId) || "1053".equals(orgId)) {
                                JumpUtils.entryJunior(mFrag.getActivity(), mFrag.getString(R.string.all_course), SpecificAllLessonFragment.class);
                            } else {
                                bundle.putString("oType", String.valueOf(courseListModel.getAtype()));
                                bundle.putInt("type", 2);
                                JumpUtils.entryJunior(mFrag.getActivity(), "", AllLessonFragment.class, bundle);
                            }
                        } else {
                            bundle.putString("oType", String.valueOf(courseListModel.getAtype()));
                            bundle.putInt("type", 2);
                            JumpUtils.entryJunior(mFrag.getActivity(), "", AllLessonFragment.class, bundle);
                        }
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        return viewHolder;
    }

    /**
     * Toggles one course's favorite state on the server and then mirrors the change in the local
     * model.
     */
    private void requestCourseFavorite(final CourseClassifyModel courseClassifyModel) {
        boolean isFavorite;
        OkLogger.d("id => " + courseClassifyModel.getCourseCollectId());
        // A null or non-numeric id is treated as not favorited, matching the icon shown for it.
        int id;
        try {
            id = Integer.parseInt(courseClassifyModel.getCourseCollectId());
        } catch (NumberFormatException e) {
            id = 0;
        }
        isFavorite = (1 == id);
        // This final copy lets the anonymous callback read the state from before the request.
        final boolean z = isFavorite;
        // "2" removes the favorite, "1" adds it
        String type = isFavorite ? "2" : "1";

        Map<String, String> params = new LinkedHashMap<>();
        // Example: a course whose collect id is 1 is sent with type 2. After resCode 1 its id
        // becomes 0, so the next tap sends type 1.
        params.put("courseId", String.valueOf(courseClassifyModel.getId()));
        params.put("type", type);
        HttpUtils.execPostReq(mFrag, "/course/collectCourse", params, new JsonCallback<LzyResponse<Void>>(mFrag) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // Only resCode 1 flips the local id. Notifying the outer adapter rebinds each
                // category, which builds new grids whose convert reads the flipped id and swaps
                // the icon. The server's message is shown as a toast whatever the resCode.
                if (response.body().resCode == 1) {
                    courseClassifyModel.setCourseCollectId(z ? "0" : "1");
                    OkLogger.d("id => " + courseClassifyModel.getCourseCollectId());
                    commonAdapter.notifyDataSetChanged();
                }
                Toastor.showToast(response.body().resMsg);
            }
        });
    }
}
