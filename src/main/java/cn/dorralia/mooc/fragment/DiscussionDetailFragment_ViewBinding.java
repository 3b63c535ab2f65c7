/*
 * Binds the discussion-detail layout's views into a DiscussionDetailFragment's fields and routes
 * clicks on two of them to its click method. unbind reverses this work. The constructor runs on
 * the UI thread with the inflated source view. unbind may be called only once, and it releases the
 * target.
 */
package cn.dorralia.mooc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dorralia.mooc.R;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class DiscussionDetailFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private DiscussionDetailFragment target;

  /**
   * Kept only so unbind can detach the click listener from the release-comment view.
   */
  private View view2131755752;

  private View view2131755749;

  @UiThread
  public DiscussionDetailFragment_ViewBinding(final DiscussionDetailFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing from source or the view has another type,
    // so a layout change shows up at bind time.
    target.xRecyclerView = Utils.findRequiredViewAsType(source, R.id.comm_recycle_list, "field 'xRecyclerView'", XRecyclerView.class);
    target.tvDisCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_dis_comment_count, "field 'tvDisCommentCount'", TextView.class);
    target.llDiscussComment = Utils.findRequiredViewAsType(source, R.id.ll_discuss_comment, "field 'llDiscussComment'", LinearLayout.class);
    target.evDiscussContent = Utils.findRequiredViewAsType(source, R.id.ev_discuss_content, "field 'evDiscussContent'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_dis_release_comment, "field 'tvDisReleaseComment' and method 'click'");
    target.tvDisReleaseComment = Utils.castView(view, R.id.tv_dis_release_comment, "field 'tvDisReleaseComment'", TextView.class);
    view2131755752 = view;
    // The debouncing listener drops extra clicks that arrive before the first one is handled. Both
    // views share the fragment's single click method, which must tell them apart by the view
    // passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dis_click_comment, "field 'tvDisClickComment' and method 'click'");
    target.tvDisClickComment = Utils.castView(view, R.id.tv_dis_click_comment, "field 'tvDisClickComment'", TextView.class);
    view2131755749 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.llDiscussEditComment = Utils.findRequiredViewAsType(source, R.id.ll_discuss_edit_comment, "field 'llDiscussEditComment'", LinearLayout.class);
    target.flComment = Utils.findRequiredViewAsType(source, R.id.fl_comment, "field 'flComment'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscussionDetailFragment target = this.target;
    // A second call fails here instead of silently repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xRecyclerView = null;
    target.tvDisCommentCount = null;
    target.llDiscussComment = null;
    target.evDiscussContent = null;
    target.tvDisReleaseComment = null;
    target.tvDisClickComment = null;
    target.llDiscussEditComment = null;
    target.flComment = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the fragment.
    view2131755752.setOnClickListener(null);
    view2131755752 = null;
    view2131755749.setOnClickListener(null);
    view2131755749 = null;
  }
}
