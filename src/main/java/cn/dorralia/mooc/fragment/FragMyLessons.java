/*
 * Shows the signed-in teacher's own courses as a paged list, loaded by POST from
 * "/course/get_my_course_list" and filtered by a course type ("1", "2" or "3") and an optional
 * name typed into the search box. setupView wires the title bar, the adapter and the search box
 * around a first load, and the type popup, pull-to-refresh, load-more, search and retry paths all
 * go through initList. These paths share page, courseType, cName and reqSeq: each one sets them
 * before calling initList, which reads them when it builds the request. Tapping a row, its push
 * button or its group label opens one of three other screens.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.entities.BookEntity;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.EditSearchView;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Description: 我的课程
 *
 */

public class FragMyLessons extends FragBaseRecy {

	/**
	 * Backing data of the adapter; a reply for page 1 clears it, and every later reply appends to
	 * it.
	 */
	private List<CourseClassifyModel> list = new ArrayList<>();
	private CommonAdapter<CourseClassifyModel> adapter;

	/**
	 * When this is empty, no "cName" parameter is sent, so the list is not filtered by name.
	 */
	private String cName = "";
	/**
	 * Sent unchanged as the "courseType" parameter, and also picks the toolbar title and which
	 * popup option is hidden.
	 */
	private String courseType = "1";
	// Counts list requests; only the reply to the latest one is applied.
	private int reqSeq;
	private TextView tvTitle;

	@Override
	public void setupView(View view) {
		// setupTitle must run before the first load, because the load's reply handling reads
		// tvTitle later; setView must run first too, because the reply uses adapter.
		super.setupView(view);
		setupTitle();
		setView();

		// Tag 1 matches the starting courseType, so an empty first page shows the message for type
		// "1".
		initList(false,1);
		setupSearch(view);
	}

	private void setupSearch(View view) {
		EditSearchView searchView = (EditSearchView) view.findViewById(R.id.edit_search);

		searchView.setFinishInput(new IDataCallback<String>() {
			@Override
			public void onItemClick(String string) {
				cName = string;
				page = 1;
				foldKeyboard();
				// Tag 0 falls to the default branch, so an empty search result shows the generic
				// "nothing found" view; courseType stays as it was.
				initList(false,0);
			}
		});
	}

	private void setupTitle() {
		tvTitle = (TextView)toolbar.getView().findViewById(R.id.toolbar_title);
			View parent = toolbar.getView();
			setTeacherCurrentTitle(courseType);
			final TextView right = (TextView) toolbar.getView().findViewById(R.id.title_right);
			right.setVisibility(View.VISIBLE);

			// Posted so the hit rect is read after layout. Example: a button at (100,10)-(140,50)
			// gets a touch area of (-100,-20)-(170,80), which mostly widens it to the left.
			parent.post(new Runnable() {
				@Override
				public void run() {
					Rect delegateArea = new Rect();
					TextView delegate = right;
					delegate.getHitRect(delegateArea);
					delegateArea.left -= 200;
					delegateArea.top -= 30;
					delegateArea.bottom += 30;
					delegateArea.right += 30;
					TouchDelegate expandedArea = new TouchDelegate(delegateArea,
							right);
					// getParent returns a ViewParent, so the delegate is only installed when that
					// parent is really a View.
					if (View.class.isInstance(delegate.getParent())) {
						((View) delegate.getParent())
								.setTouchDelegate(expandedArea);
					}
				}
			});

			ImageSpan imageSpan = new ImageSpan(getActivity(), R.mipmap.classifier); // 传入一个icon
			// A single space carries the image span, so the button shows only the icon and no
			// text.
			SpannableString spannableString = new SpannableString(" "); //  传入一个文字
			spannableString.setSpan(imageSpan, 0, 1,     Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			right.setText(spannableString);

			right.setOnClickListener(new View.OnClickListener() {
				// Set again on every click; the option listeners close over this listener, so they
				// always dismiss the popup opened most recently.
				private PopupWindow mPopupWindow;

				@Override
				public void onClick( View v) {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.teacher_ours_course_classify, null);
					mPopupWindow = new PopupWindow(getActivity());
					mPopupWindow.setContentView(view);
					showTeacherRightView(view);
					// With a background, outside-touchable and focusable all set, a tap outside
					// the popup or the back key closes it.
					mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mPopupWindow.setOutsideTouchable(true);
					mPopupWindow.setFocusable(true);
					mPopupWindow.setWidth((int)getResources().getDimension(R.dimen.item_width_120));
					mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					// Offsets scale with screen density against a 480 dpi base. At 480 dpi the
					// popup shifts by -300 px and 60 px; at 240 dpi it shifts by -150 px and 30
					// px.
					float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().densityDpi / 480f;
					mPopupWindow.showAsDropDown(v,   -(int)(300 * scale), (int) (60 * scale));
				}

				private void showTeacherRightView(View view) {

					TextView tvAllCourse = (TextView) view.findViewById(R.id.tvAllCourse);
					TextView openCourse = (TextView) view.findViewById(R.id.tvOursCreateCourse);
					TextView unOpenCourse = (TextView) view.findViewById(R.id.tvAuthorizationCourse);
					// Hides the option for the type already shown, together with one divider.
					if(courseType.equals("1"))
					{
						tvAllCourse.setVisibility(View.GONE);
						View viewTwo = view.findViewById(R.id.view2);
						viewTwo.setVisibility(View.GONE);
					}
					else if(courseType.equals("2"))
					{
						openCourse.setVisibility(View.GONE);
						View viewTwo = view.findViewById(R.id.view2);
						viewTwo.setVisibility(View.GONE);
					}
					else if(courseType.equals("3"))
					{
						unOpenCourse.setVisibility(View.GONE);
						View viewOne = view.findViewById(R.id.view1);
						viewOne.setVisibility(View.GONE);
					}
					// Each option resets page to 1 so the reply replaces the list. It passes its
					// own type as the tag so an empty result gets the matching message, then
					// updates the title and closes the popup.
					tvAllCourse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							courseType ="1";
							page = 1;
							initList(false,1);
							setTeacherCurrentTitle(courseType);
							if (mPopupWindow.isShowing()) {
								mPopupWindow.dismiss();
							}
						}
					});

					openCourse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							courseType ="2";
							page = 1;
							initList(false,2);
							setTeacherCurrentTitle(courseType);
							if (mPopupWindow.isShowing()) {
								mPopupWindow.dismiss();
							}
						}
					});

					unOpenCourse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							courseType ="3";
							page = 1;
							initList(false,3);
							setTeacherCurrentTitle(courseType);
							if (mPopupWindow.isShowing()) {
								mPopupWindow.dismiss();
							}
						}
					});
				}



			});


	}

	private void setTeacherCurrentTitle(String courseType) {
		// For any other value the title keeps its old text.
		if(courseType.equals("1"))
		{
			tvTitle.setText("自建课程");
		}else if(courseType.equals("2")){
			tvTitle.setText("已开课程");
		}else if(courseType.equals("3")){
			tvTitle.setText("未开课程");
		}
	}



	private void setView(){
		adapter = new CommonAdapter<CourseClassifyModel>(getActivity(), R.layout.item_my_lessons,list) {
			@Override
			protected void setListener(final ViewGroup parent, final ViewHolder viewHolder, int viewType) {
				super.setListener(parent, viewHolder, viewType);
				// Clicks on these two child views go to the same item listener with the clicked
				// view, so onItemClick can tell them apart by id.
				int[] ids = new int[]{R.id.my_lesson_push, R.id.tvGroup};
				for(int id : ids) {
					viewHolder.getView(id).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mOnItemClickListener != null) {
								// The position is read when the click happens rather than when the
								// row is bound.
								int position = viewHolder.getAdapterPosition();
								mOnItemClickListener.onItemClick(v, viewHolder, position);
							}

						}
					});
				}



			}

			@Override
			protected void convert(ViewHolder holder, CourseClassifyModel mCourseClassifyModel ,int position) {
				TextView tvTitle = holder.getView(R.id.tvTitle);
				tvTitle.setText(mCourseClassifyModel.getcName());

				TextView tvDescription = holder.getView(R.id.tvDescription);
				tvDescription.setText(mCourseClassifyModel.getcInfo());

				SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView)holder.getView(R.id.ivImage);
				if(!StringHelper.isEmpty(mCourseClassifyModel.getCoverUrl())){
					Uri uri = Uri.parse(mCourseClassifyModel.getCoverUrl());
					DraweeController controller = Fresco.newDraweeControllerBuilder()
							.setUri(uri).setAutoPlayAnimations(true).build();
					mSimpleDraweeView.setController(controller);
				}
			}
		};
		xRecyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				// The position is treated as one ahead of the data index, so the first course
				// arrives as position 1.
				CourseClassifyModel item = adapter.getDatas().get(position - 1);
				if(view.getId() == R.id.my_lesson_push){ //进入选择课程内容
					// Checks the title text, not courseType, to detect unopened courses; in that
					// case a tip dialog is shown instead of the selection screen.
					if (tvTitle.getText().equals("未开课程")){
						new CommDialog().setDialogLayout(R.layout.view_dialg_tip)
								.setClickListener(R.id.view_dialg_close)
								.show(getFragmentManager(), "tag");
					}else {
						Bundle bundle = new Bundle();
						BookEntity entity = new BookEntity();
						entity.setCatalogId(item.getId());
						bundle.putSerializable("flag_data", entity);
						JumpUtils.entryJunior(mwf.get(), "选择课程内容", FragLessonSelect.class, bundle);
					}
				}else if(view.getId() == R.id.tvGroup){
					Bundle bundle = new Bundle();
					// The group screen receives the course id as a string.
					bundle.putString("courseId", String.valueOf(item.getId()));
					JumpUtils.entryJunior(mwf.get(), "关联的群组", FragGroupList.class, bundle);
				}else {//进入 编辑页面
					Bundle bundle1 = new Bundle();
					if(position>=1) {
						bundle1.putSerializable("flag_data", item);

					}
					bundle1.putInt("position", position);
					JumpUtils.entryJunior(mwf.get(), "", FragLessonEntry.class, bundle1);
				}
			}
			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

				// Returning false leaves long presses unhandled.
				return false;
			}
		});
		xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				page = 1;
				// Passing the current type as the tag keeps the empty-page message in step with
				// the selected type.
				initList(false,Integer.parseInt(courseType));
			}
			@Override
			public void onLoadMore() {
				page++;
				// The tag only matters on page 1 or on retry, so the 1 here has no effect unless
				// this load fails and is retried.
				initList(false,1);
			}
		});
	}

	public void initList(boolean isShow,final int tag) {
		// The number is captured per call, so each callback can tell whether a newer request has
		// replaced it.
		final int seq = ++reqSeq;
		Map<String, String> params = new HashMap<>(4);
		params.put("courseType", courseType);
		if(!StringHelper.isEmpty(cName)){
			params.put("cName", cName);
		}

		params.put("page", String.valueOf(page) );
		params.put("pageSize", String.valueOf(pageSize));

		HttpUtils.execPostReq(this, "/course/get_my_course_list", params, new JsonCallback<LzyResponse<List<CourseClassifyModel>>> (this,isShow){

			@Override
			public void onSuccess(Response<LzyResponse<List<CourseClassifyModel>>> response) {
				if (seq != reqSeq) {
					return;
				}
				// Only a first-page reply clears the list and ends the pull-to-refresh animation.
				if(page == 1){
					list.clear();
					xRecyclerView.refreshComplete();

					if(response.body().rows.size() == 0){
						// Tags 1 to 3 pick a type-specific empty message; any other tag, such as 0
						// from search, shows the generic one.
						switch (tag){
							case 1:
								setEmptyView("您尚未新建课程，请在WEB端新建课程。", R.mipmap.teacher_course);
								break;
							case 2:
								setEmptyView("您尚未新建课程或您新建的课程\n还未进行开课操作,请在WEB端进行操作。", R.mipmap.teacher_course);
								break;
							case 3:
								setEmptyView("您尚未新建课程或新建的课程已全部开课\n若未新建课程，请在WEB端进行操作。", R.mipmap.teacher_course);
								break;
							default:
								setEmptyView("没有相关内容", R.mipmap.icon_comm_empty_search);
								break;
						}
					}
				}

				// Called for every reply that is applied, whichever page it answers.
				xRecyclerView.loadMoreComplete();
				if(response.body().rows.size() > 0){
					list.addAll(response.body().rows);
				}

				// A page shorter than pageSize means there is nothing more to load. After a short
				// first page the no-more footer is only shown once more than 4 items are listed.
				if(response.body().rows.size() < pageSize){
					// Example: a first page of 3 rows leaves the footer alone, while a second page
					// of 2 rows sets the no-more footer.
					if(adapter.getDatas().size() > 4 || page > 1) {
						xRecyclerView.setNoMore(true);
					}
				} else{
					// A full page may be followed by more, so loading more is allowed again.
					xRecyclerView.setNoMore(false);
				}

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(Response<LzyResponse<List<CourseClassifyModel>>> response) {
				// The base handling runs even for a reply that has been replaced, before the check
				// below skips the rest.
				super.onError(response);
				if (seq != reqSeq) {
					return;
				}
				if(page == 1){
					// The retry reuses the same tag and the same page, so it repeats the failed
					// first-page request.
					setErrorView("点击重新加载", new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							initList(false,tag);
						}
					});
					xRecyclerView.refreshComplete();

				} else {
					footView.setFailListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// page was already raised before this request and is not rolled back,
							// so the retry asks for the same page again.
							initList(false,1);
						}
					});
				}
			}
		});
	}


}
