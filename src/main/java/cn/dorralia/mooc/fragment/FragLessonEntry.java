/*
 * Builds a course detail screen whose tabs depend on the runtime type of the serialized
 * "flag_data" argument. A HomeCourseListMode gets a user lesson detail page, chapters, a cloud
 * topic page and a discussion list. A CourseClassifyModel is first converted into a
 * HomeCourseListMode and gets a lesson detail page, chapters and a fixed topic list. setupView
 * relies on object, classifyModel and lessonDetail set by initData, so initData has to run first.
 * A catalog click in the detail page loads that resource into the inherited web view, and the like
 * action toggles the collect flag on the server and hands the updated model back to the caller.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.adapter.TabFragmentPagerAdapter;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.entities.BookEntity;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.HomeCourseListMode;
import cn.dorralia.mooc.model.LessonVideoModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.ShareUitls;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FragLessonEntry extends FragVideoTextBase {

    /**
     * Raw "flag_data" argument; its runtime type is checked again in setupView to choose the extra
     * tabs and titles.
     */
    private Object object;
    /**
     * Course shown on every tab; its collect id holds "0" or "1" and is flipped after a successful
     * like request.
     */
    private HomeCourseListMode classifyModel;
    private BaseFragment lessonDetail;
    private String courseType,semesterId;
    /**
     * List position read from the arguments and returned in the result intent; operateCollect's
     * parameter of the same name hides it there.
     */
    private int position;

    @Override
    public void initData() {
        Bundle data = getArguments();
        object = data.getSerializable("flag_data");

        //监听目录回调
        IDataCallback<LessonVideoModel> callback = new IDataCallback<LessonVideoModel>() {
            @Override
            public void onItemClick(LessonVideoModel model) {
                //点击目录跳转到视频播放
                // 没有视频时详情页给的是本地占位页 resUrl
                String aliUrl = model.getResId() == null ? model.getResUrl() : Toastor.getAliyunUrl(model.getResId());
                setWebviewUrl(aliUrl);
            }
        };

        if (object instanceof HomeCourseListMode) {
            classifyModel = (HomeCourseListMode) object;
            position = data.getInt("position", 0);
            courseType = data.getString("courseDetailType");
            //云课中获取对应学期的ID用于获取云题
            semesterId = data.getString("discSemesterId");
            FragUserLessonDetail lessonDetail = new FragUserLessonDetail();
            // The whole incoming bundle, including position and course type, is forwarded
            // unchanged to the detail page.
            lessonDetail.setArguments(data);
            lessonDetail.setCallBack(callback);
            this.lessonDetail = lessonDetail;
        } else if (object instanceof CourseClassifyModel) {

            FragLessonDetail lessonDetail = new FragLessonDetail();
            CourseClassifyModel model = (CourseClassifyModel) object;
            // Converted so the like, share and tab code below can work with a single model type.
            classifyModel = new HomeCourseListMode(model.getcName(), model.getId(), model.getCourseCollectId());
            lessonDetail.setArguments(data);
            lessonDetail.setCallBack(callback);
            this.lessonDetail = lessonDetail;
        }
        setWebviewListener();
    }

    @Override
    protected void operateCollect(int position) {
        // Menu index 0 is like, which only runs for a logged-in user; index 1 opens sharing with
        // the course name and an empty second text.
        if (position == 0){
            if (DorraliaPrefs.getPref().hasLogin(getActivity()))
                execLikeOper();
        }else if (position == 1){
            ShareUitls um = new ShareUitls();
            um.showShareDialog(this,classifyModel.getcName(),"");
        }
    }

    //操作喜欢
    private void execLikeOper() {
        Map<String,String> params = new HashMap<>();
        params.put("courseId", String.valueOf(classifyModel.getId()));
        // Collect id "0" sends type 1 (like) and "1" sends type 2 (unlike); any other value sends
        // the request without a type.
        if (classifyModel.getCourseCollectId().equals("0"))//未被喜欢
            params.put("type", "1");
        else if (classifyModel.getCourseCollectId().equals("1"))//已经喜欢
            params.put("type", "2");
        HttpUtils.execPostReq(this, "/course/collectCourse", params, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // The local flag is flipped only after the server reports success, so a failed
                // request leaves the model unchanged.
                if (classifyModel.getCourseCollectId().equals("0"))
                    classifyModel.setCourseCollectId("1");
                else if (classifyModel.getCourseCollectId().equals("1"))
                    classifyModel.setCourseCollectId("0");

                // The updated model and the list position go back to the launching screen so it
                // can refresh that one entry.
                Intent in = new Intent();
                in.putExtra("flag_data", classifyModel);
                in.putExtra("position", position);
                mwf.get().setResult(Activity.RESULT_OK, in);
                Toastor.showToast(response.body().resMsg);
            }
        });
    }

    @Override
    public void setupView(View view) {
        // The title area is set up with the current collect flag so it can show the like state.
        setupTitle(view,classifyModel.getCourseCollectId());

        TabFragmentPagerAdapter fp = setupViewPager(view);
        collapsingToolbar.setTitle("课程楼宇");
        // Pages are appended in order: detail, chapters, then the type-specific ones; mTitles must
        // list titles in that same order.
        fp.setPagerAdapterData(lessonDetail);
        Bundle result = new Bundle();
        FragLessonChapter lesson = new FragLessonChapter();
        BookEntity book = new BookEntity();
        // The chapter page is keyed by a BookEntity whose catalog id is the course id.
        book.setCatalogId(classifyModel.getId());
        result.putSerializable("flag_data",book);
        lesson.setArguments(result);
        fp.setPagerAdapterData(lesson);
        String[] mTitles = {"简介","章节","云题"};

        if (object instanceof HomeCourseListMode){
            mTitles = new String[]{"简介","章节","云题","讨论区"};
            //初始化云题 - 总云题
            Map<String,String> params = new HashMap<>();
            params.put("discCourseId",String.valueOf(classifyModel.getId()));
            BaseFragment cloudShare;
            // Only the "courseTypeMine" type adds the semester id and uses CloudTopicFragment; any
            // other type uses the shared test fragment with the course id alone.
            if ("courseTypeMine".equals(courseType)){//当前课程的云题
                params.put("discSemesterId",semesterId);
                cloudShare = BaseArgumentFragment.newInstance(CloudTopicFragment.class,params,null);
            } else {
                cloudShare = BaseArgumentFragment.newInstance(CloudTopicShareTestFragment.class,params,null);
            }
            fp.setPagerAdapterData(cloudShare);

            //当前课程下的讨论区
            Map<String,String> disParams = new HashMap<>();
            disParams.put("discCourseId", String.valueOf(classifyModel.getId()));
            BaseFragment disFrag = BaseArgumentFragment.newInstance(CourseDiscussListFragment.class, disParams , null);
            fp.setPagerAdapterData(disFrag);
        } else {
            //获取云题
            fp.setPagerAdapterData(new FragLessonTopic());
        }

        fp.setPagerAdaterTitle(mTitles);
        //设置默认显示页面为章节
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: started here and ended in onPause.
        MobclickAgent.onPageStart("FragLessonEntry");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragLessonEntry");
    }
}
