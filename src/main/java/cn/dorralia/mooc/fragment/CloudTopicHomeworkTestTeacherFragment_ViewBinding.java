package cn.dorralia.mooc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dorralia.mooc.R;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * Connects the fragment's semester label and list fields to views found in the given root view and
 * sends taps on the label to selSemesterCurse. unbind reverses this once, clearing the fields and
 * the click listener.
 */
public class CloudTopicHomeworkTestTeacherFragment_ViewBinding implements Unbinder {
  private CloudTopicHomeworkTestTeacherFragment target;

  private View tvSemesterCourseView;

  @UiThread
  public CloudTopicHomeworkTestTeacherFragment_ViewBinding(CloudTopicHomeworkTestTeacherFragment target,
      View source) {
    this.target = target;

    View view;
    // A required lookup; the message names both the field and the click method that depend on this
    // view.
    view = Utils.findRequiredView(source, R.id.tv_semester_course, "field 'tvSemesterCourse' and method 'selSemesterCurse'");
    target.tvSemesterCourse = Utils.castView(view, R.id.tv_semester_course, "field 'tvSemesterCourse'", TextView.class);
    // The view is kept so that unbind can detach its listener.
    tvSemesterCourseView = view;
    // Taps go through a debouncing listener before reaching selSemesterCurse.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.selSemesterCurse(clickedView);
      }
    });
    target.commRecycleList = Utils.findRequiredViewAsType(source, R.id.comm_recycle_list, "field 'commRecycleList'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CloudTopicHomeworkTestTeacherFragment target = this.target;
    // A second unbind call throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSemesterCourse = null;
    target.commRecycleList = null;

    // Removing the listener stops a later tap from reaching the fragment through this view.
    tvSemesterCourseView.setOnClickListener(null);
    tvSemesterCourseView = null;
  }
}
