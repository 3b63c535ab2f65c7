/*
 * Wires a CommentDetailFragment to its layout. The constructor looks up each required view in the
 * source view, stores it in the fragment's fields, and routes clicks on the release-comment and
 * click-comment texts to the fragment's click method. unbind reverses this: it nulls the
 * fragment's fields and detaches both click listeners. It may run only once per binding.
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

public class CommentDetailFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private CommentDetailFragment target;

  /**
   * Raw view kept only so unbind can remove its click listener.
   */
  private View tvDisReleaseCommentView;

  private View tvDisClickCommentView;

  @UiThread
  public CommentDetailFragment_ViewBinding(final CommentDetailFragment target, View source) {
    this.target = target;

    // Each findRequiredViewAsType fails with the quoted description if the id is missing from the
    // layout or has another type, so the layout must contain every one of these views.
    target.xRecyclerView = Utils.findRequiredViewAsType(source, R.id.comm_recycle_list, "field 'xRecyclerView'", XRecyclerView.class);
    target.tvDisCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_dis_comment_count, "field 'tvDisCommentCount'", TextView.class);
    target.llDiscussComment = Utils.findRequiredViewAsType(source, R.id.ll_discuss_comment, "field 'llDiscussComment'", LinearLayout.class);
    target.flComment = Utils.findRequiredViewAsType(source, R.id.fl_comment, "field 'flComment'", FrameLayout.class);
    target.evDiscussContent = Utils.findRequiredViewAsType(source, R.id.ev_discuss_content, "field 'evDiscussContent'", AppCompatEditText.class);
    View view;
    // Looked up untyped first, so the same view object can be cast into the field and also kept
    // for listener removal in unbind.
    view = Utils.findRequiredView(source, R.id.tv_dis_release_comment, "field 'tvDisReleaseComment' and method 'click'");
    target.tvDisReleaseComment = Utils.castView(view, R.id.tv_dis_release_comment, "field 'tvDisReleaseComment'", TextView.class);
    tvDisReleaseCommentView = view;
    // The debounced listener suppresses rapid repeat taps; both text views share the fragment's
    // click method, which must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dis_click_comment, "field 'tvDisClickComment' and method 'click'");
    target.tvDisClickComment = Utils.castView(view, R.id.tv_dis_click_comment, "field 'tvDisClickComment'", TextView.class);
    tvDisClickCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.llDiscussEditComment = Utils.findRequiredViewAsType(source, R.id.ll_discuss_edit_comment, "field 'llDiscussEditComment'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentDetailFragment target = this.target;
    // Calling unbind a second time throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xRecyclerView = null;
    target.tvDisCommentCount = null;
    target.llDiscussComment = null;
    target.flComment = null;
    target.evDiscussContent = null;
    target.tvDisReleaseComment = null;
    target.tvDisClickComment = null;
    target.llDiscussEditComment = null;

    // Listeners are removed before the references are dropped, so the views no longer hold the
    // fragment through the anonymous listeners.
    tvDisReleaseCommentView.setOnClickListener(null);
    tvDisReleaseCommentView = null;
    tvDisClickCommentView.setOnClickListener(null);
    tvDisClickCommentView = null;
  }
}
