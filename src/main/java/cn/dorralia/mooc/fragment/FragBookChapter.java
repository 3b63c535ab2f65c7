/*
 * Shows a textbook's chapter tree and opens nodes after checking access. initViews adds a click
 * handler that gates each chosen node by its visit state and by login, then calls initData.
 * initData reads the BookEntity argument and fetches the book's catalog, which goes to dealData
 * with the catalog id as a filter. lessonCatalog keeps the last clicked node, so onActivityResult
 * can finish the jump when a login or authorisation screen returns OK.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.TreeViewItemClickListener;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.entities.BookEntity;
import cn.dorralia.mooc.model.LessonCatalog;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.DataAuthUtils;

import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教材章节树
 */
public class FragBookChapter extends FragBaseChapter {

	/**
	 * Last clicked node. It stays set across the login round trip so it can be opened afterwards.
	 */
	private LessonCatalog lessonCatalog;

	@Override
	public void initViews(View view) {
		super.initViews(view);
		TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(treeViewAdapter,
				new IDataCallback<LessonCatalog>() {
					@Override
					public void onItemClick(LessonCatalog catelog) {
						// Type "0" rows without children are ignored; every other row is handled.
						if (!"0".equals(catelog.getType()) || catelog.isHasChild()) {
							lessonCatalog = catelog;
							String auth = catelog.getVisitState();
							// Visit state "1" needs a login plus a passing checkLessonAuth. State
							// "3" needs only a login. Any other state opens the node directly.
							if ("1".equals(auth)) {
								DataAuthUtils authUtils = new DataAuthUtils();
								if (authUtils.checkHasLogin()) {
									authUtils.checkLessonAuth(FragBookChapter.this, catelog.getId(), new IDataCallback() {
										@Override
										public void onItemClick(Object model) {
											jumpVariousUI(lessonCatalog);
										}
									});
								} else {
									authUtils.tipUserLogin(FragBookChapter.this, 1);
								}
							} else if ("3".equals(auth)) {
								DataAuthUtils authUtils = new DataAuthUtils();
								if (authUtils.checkHasLogin()) {
									jumpVariousUI(lessonCatalog);
								} else {
									authUtils.tipUserLogin(FragBookChapter.this, 3);
								}
							} else {
								jumpVariousUI(lessonCatalog);
							}
						}
					}
				});
		treeListview.setOnItemClickListener(treeViewItemClickListener);
		// Loads data only after the click listener is set, so the programmatic first-item click in
		// dealData reaches it.
		initData(view);
	}

	public void initData(View view) {
		Bundle bundle = getArguments();
		// Without a "flag_data" BookEntity argument, nothing is loaded.
		if (bundle != null && bundle.containsKey("flag_data")) {
			BookEntity bookEntity = (BookEntity) bundle.getSerializable("flag_data");
			mEntity.setBook(true);
			mEntity.setBookId(bookEntity.getBookId());
			// String.valueOf never yields an empty string, so dealData always runs in textbook
			// mode and filters by this catalog id.
			getBookData(view, String.valueOf(bookEntity.getBookId()), String.valueOf(bookEntity.getCatalogId()));
			setLoadView(view, "正在加载...");
		}
	}

	private void getBookData(final View view, final String bookId, final String categId) {
		Map<String, String> params = new HashMap<>();
		params.put("bookId", bookId);
		HttpUtils.execGetReq(this, "/course/get_catalog_by_bId", params, new JsonCallback<LzyResponse<List<LessonCatalog>>>(this, false) {
			@Override
			public void onSuccess(Response<LzyResponse<List<LessonCatalog>>> response) {
				// A null or empty list shows the empty panel. Otherwise the panel is hidden before
				// the tree is built.
				if (response.body().rows != null && response.body().rows.size() > 0) {
					LinearLayout emptyView = (LinearLayout) view.findViewById(R.id.comm_empty_viwe_lyt);
					emptyView.setVisibility(View.INVISIBLE);
					dealData(view, response.body().rows, categId);
				} else {
					setEmptyView(view, "没有相关内容");
				}
			}

			@Override
			public void onError(Response<LzyResponse<List<LessonCatalog>>> response) {
				super.onError(response);
				// Retry is manual and reloads the same bookId.
				setErrorView(view, "点击重新加载", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shows the loading panel again and repeats the request with the same
						// captured ids.
						setLoadView(view, "正在加载...");
						getBookData(view, bookId, categId);
					}
				});
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Code 1 matches the visit-state "1" path by checking lesson authorisation again
			// first. Codes 3 and 102 open the node directly.
			if (requestCode == 102 || requestCode == 3) {
				jumpVariousUI(lessonCatalog);
			} else if (requestCode == 1) {
				DataAuthUtils authUtils = new DataAuthUtils();
				authUtils.checkLessonAuth(this, lessonCatalog.getId(), new IDataCallback() {
					@Override
					public void onItemClick(Object model) {
						jumpVariousUI(lessonCatalog);
					}
				});
			}
		}
	}
}
