/*
 * Looks up the semester-course label and the XRecyclerView in the inflated view by id, requiring
 * each to be present and of the field's type, and assigns them to the fragment; unbind clears both
 * fields.
 */
package cn.dorralia.mooc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorralia.mooc.R;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class CloudTopicHomeworkTestStudentFragment_ViewBinding implements Unbinder {
  private CloudTopicHomeworkTestStudentFragment target;

  @UiThread
  public CloudTopicHomeworkTestStudentFragment_ViewBinding(CloudTopicHomeworkTestStudentFragment target,
      View source) {
    this.target = target;

    target.tvSemesterCourse = Utils.findRequiredViewAsType(source, R.id.tv_semester_course, "field 'tvSemesterCourse'", TextView.class);
    target.commRecycleList = Utils.findRequiredViewAsType(source, R.id.comm_recycle_list, "field 'commRecycleList'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CloudTopicHomeworkTestStudentFragment target = this.target;
    // Unbinding twice throws an IllegalStateException, since the first call already dropped the
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSemesterCourse = null;
    target.commRecycleList = null;
  }
}
