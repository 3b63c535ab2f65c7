/*
 * Binds NewDiscussionFragment's two edit fields from the inflated layout and routes touches on
 * each field to its getFocuseShowKeyboard method. The constructor looks up and casts both views
 * and installs the touch listeners. unbind reverses this by clearing the fragment's fields and
 * detaching the listeners. The view references are kept only so that unbind can remove the
 * listeners.
 */
package cn.dorralia.mooc.fragment;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorralia.mooc.R;

public class NewDiscussionFragment_ViewBinding implements Unbinder {
  private NewDiscussionFragment target;

  private View etNewDiscussionTitleView;
  private View etNewDiscussionContentView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public NewDiscussionFragment_ViewBinding(final NewDiscussionFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout lacks the id, and the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.et_new_discussion_title, "field 'etNewDiscussionTitle' and method 'getFocuseShowKeyboard'");
    target.etNewDiscussionTitle = Utils.castView(view, R.id.et_new_discussion_title, "field 'etNewDiscussionTitle'", AppCompatEditText.class);
    etNewDiscussionTitleView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.getFocuseShowKeyboard(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_new_discussion_content, "field 'etNewDiscussionContent' and method 'getFocuseShowKeyboard'");
    target.etNewDiscussionContent = Utils.castView(view, R.id.et_new_discussion_content, "field 'etNewDiscussionContent'", AppCompatEditText.class);
    etNewDiscussionContentView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.getFocuseShowKeyboard(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewDiscussionFragment target = this.target;
    // A second unbind call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etNewDiscussionTitle = null;
    target.etNewDiscussionContent = null;

    // Removing the listeners stops touches from reaching a fragment that has been unbound.
    etNewDiscussionTitleView.setOnTouchListener(null);
    etNewDiscussionTitleView = null;
    etNewDiscussionContentView.setOnTouchListener(null);
    etNewDiscussionContentView = null;
  }
}
