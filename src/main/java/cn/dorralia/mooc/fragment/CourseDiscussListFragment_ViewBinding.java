/*
 * Connects CourseDiscussListFragment to its layout. The constructor fills xRecyclerView from the
 * source view and sends debounced clicks on the create-discussion icon to createDiscuss. unbind,
 * allowed once, clears that field and removes the icon's listener.
 */
package cn.dorralia.mooc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dorralia.mooc.R;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class CourseDiscussListFragment_ViewBinding implements Unbinder {
  private CourseDiscussListFragment target;

  /**
   * Kept only so unbind can detach the click listener, since the icon has no field in the
   * fragment.
   */
  private View ivCourseCreateDiscussView;

  @UiThread
  public CourseDiscussListFragment_ViewBinding(final CourseDiscussListFragment target,
      View source) {
    this.target = target;

    target.xRecyclerView = Utils.findRequiredViewAsType(source, R.id.comm_recycle_list, "field 'xRecyclerView'", XRecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_course_create_discuss, "method 'createDiscuss'");
    ivCourseCreateDiscussView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createDiscuss(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseDiscussListFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xRecyclerView = null;

    ivCourseCreateDiscussView.setOnClickListener(null);
    ivCourseCreateDiscussView = null;
  }
}
