/*
 * Builds an expandable chapter tree for a course or a textbook and opens the right screen when a
 * node is chosen. Subclasses call initViews to bind the tree list to a TreeViewAdapter. They then
 * fetch a flat list of LessonCatalog rows and pass it to dealData, which takes the first row as
 * the title. dealData sends each later row through addChapterItem, addMediaItem or addPromoteItem,
 * which fill the adapter's top-node and all-node lists. The three panel helpers switch one shared
 * tip panel between loading, empty and error forms. jumpVariousUI picks a video, 3D, PPT
 * media-player or product screen from the node type, and reuses mEntity as the media player's
 * argument.
 */
package cn.dorralia.mooc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.Unity3DActivity;
import cn.dorralia.mooc.adapter.TreeViewAdapter;
import cn.dorralia.mooc.entities.BookEntity;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.LessonCatalog;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.Product3DResModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.ExpListView;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 课程(教材)章节基类
 */
public class FragBaseChapter extends JuniorBaseFrag {

	protected ExpListView treeListview;
	protected TreeViewAdapter treeViewAdapter;
	/**
	 * Shared argument for the media player. entryMediaPlayer overwrites its title, catalog id and
	 * resource id on each call, while subclasses set the book-level fields.
	 */
	protected BookEntity mEntity = new BookEntity();
	/**
	 * Read only when initViews builds the adapter, so a subclass must set it before initViews runs
	 * for it to have any effect.
	 */
	protected boolean showCheck = false;

	@Override
	public int setFragLayoutId() {
		return R.layout.frag_lesson_chapter;
	}

	@Override
	public void initViews(View view) {
		treeListview = (ExpListView) view.findViewById(R.id.tree_listview);
		// The indent per tree level comes from the 16-margin dimension resource, truncated to
		// whole pixels by the cast.
		int indention = (int) mwf.get().getResources().getDimension(R.dimen.space_margin_16);
		treeViewAdapter = new TreeViewAdapter(LayoutInflater.from(mwf.get()), indention, showCheck);
		treeListview.setAdapter(treeViewAdapter);
	}

	/**
	 * Loading form of the shared panel: the progress bar is visible, the tip image is hidden and
	 * the text is set. Returns the panel.
	 */
	public View setLoadView(View view, String txt) {
		View empty = view.findViewById(R.id.comm_empty_viwe_lyt);
		empty.setVisibility(View.VISIBLE);
		TextView textView = (TextView) empty.findViewById(R.id.comm_tip_text);
		empty.findViewById(R.id.comm_tip_img).setVisibility(View.INVISIBLE);
		textView.setText(txt);
		view.findViewById(R.id.comm_load_prog).setVisibility(View.VISIBLE);
		return empty;
	}

	/**
	 * Empty form: hides the progress bar and shows the empty-search icon with the given text.
	 */
	public View setEmptyView(View view, String txt) {
		LinearLayout emptyView = (LinearLayout) view.findViewById(R.id.comm_empty_viwe_lyt);
		emptyView.setVisibility(View.VISIBLE);
		TextView textView = (TextView) emptyView.findViewById(R.id.comm_tip_text);
		view.findViewById(R.id.comm_load_prog).setVisibility(View.INVISIBLE);
		ImageView imageView = (ImageView) emptyView.findViewById(R.id.comm_tip_img);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.mipmap.icon_comm_empty_search);
		textView.setText(txt);
		return emptyView;
	}

	/**
	 * Error form: the retry icon is the click target, so the listener is bound to the image only
	 * and not to the text.
	 */
	public void setErrorView(View view, String txt, View.OnClickListener listener) {
		LinearLayout emptyView = (LinearLayout) view.findViewById(R.id.comm_empty_viwe_lyt);
		emptyView.setVisibility(View.VISIBLE);
		TextView textView = (TextView) emptyView.findViewById(R.id.comm_tip_text);
		textView.setText(txt);
		ImageView imageView = (ImageView) emptyView.findViewById(R.id.comm_tip_img);
		imageView.setVisibility(View.VISIBLE);
		view.findViewById(R.id.comm_load_prog).setVisibility(View.INVISIBLE);
		imageView.setImageResource(R.mipmap.icon_retry_load);
		imageView.setOnClickListener(listener);
	}

	/**
	 * The list must hold at least one row, because row 0 is read unconditionally and is used only
	 * for the title; both loops start at 1. An empty categId selects course mode, where every row
	 * is added. Otherwise only rows whose code contains categId are considered.
	 */
	protected void dealData(View view, List<LessonCatalog> dataList, String categId) {

		TextView title = (TextView) view.findViewById(R.id.lesson_chapter_title);
		view.findViewById(R.id.lesson_title_indicator).setVisibility(View.VISIBLE);
		title.setText(dataList.get(0).getName());

		int size = dataList.size();
		// Carries the code of the latest all-media courseware node from one row to the next, so
		// rows must arrive in tree order with each parent before its descendants.
		String mediaCode = "";

		if (TextUtils.isEmpty(categId)) {
			// 课程的章节数据处理
			for (int idx = 1; idx < size; idx++) {
				LessonCatalog catalog = dataList.get(idx);
				int level = catalog.getLevel();
				final String currNd = catalog.getCode();
				OkLogger.d("课程的章节 name = " + catalog.getName() + ", level = " + level);
				mediaCode = addChapterItem(dataList, size, idx, mediaCode, catalog, level, currNd);
			}
		} else {
			// 教材的章节数据处理
			for (int idx = 1; idx < size; idx++) {
				LessonCatalog catalog = dataList.get(idx);
				int level = catalog.getLevel();
				final String currNd = catalog.getCode();
				if (currNd.contains(categId)) {
					OkLogger.d("教材章节 name = " + catalog.getName() + ", level = " + level);
					// Once the first top node is a "课程介绍" node, every later matching row also goes
					// through addPromoteItem, so the rest of the textbook list is handled as
					// introduction content.
					if (catalog.getName().contains("课程介绍") || (treeViewAdapter.getTopNodes().size() > 0 &&
							treeViewAdapter.getTopNodes().get(0).getName().contains("课程介绍"))) {
						addPromoteItem(catalog, catalog.getLevel());
					} else {
						mediaCode = addMediaItem(dataList, size, idx, mediaCode, catalog, level, currNd);
					}
				}
			}
		}
		// The adapter is notified once, after all rows are added, rather than once per row.
		treeViewAdapter.notifyDataSetChanged();
		// In textbook mode the first item is clicked programmatically, so the screen opens
		// straight onto the first node.
		if (!TextUtils.isEmpty(categId) && treeViewAdapter.getCount() > 0) {
			treeListview.performItemClick(treeListview.getChildAt(0), 0,
					treeListview.getItemIdAtPosition(0));
			// 滑动到第一个位置，
			treeListview.smoothScrollToPosition(0);
		}
	}


	/**
	 * Level-1 rows become top nodes and are expandable only when their type is "0". Deeper rows
	 * are expandable when the next row's code contains this row's code. Example: current "12-3",
	 * next "12-3-1" gives a child; next "12-4" does not. Returns the possibly updated mediaCode.
	 */
	protected String addChapterItem(List<LessonCatalog> dataList, int size, int idx, String mediaCode, LessonCatalog catalog, int level, String currNd) {
		if (level == 1) {
			if ("0".equals(catalog.getType())) {
				catalog.setHasChild(true);
			} else {
				catalog.setHasChild(false);
			}
			setResTypeIcon(catalog);
			treeViewAdapter.getTopNodes().add(catalog);
			treeViewAdapter.getAllNodes().add(catalog);
		} else {
			if (idx + 1 < size) {
				String nextNd = dataList.get(idx + 1).getCode();
				if (nextNd.contains(currNd)) {
					catalog.setHasChild(true);
				} else {
					catalog.setHasChild(false);
				}
			} else {
				catalog.setHasChild(false);
			}
			if (level == 2) {
				String cateName = catalog.getName();
				// A level-2 node whose name contains "全媒体课件" is renamed to exactly that string,
				// flagged as media and remembered as mediaCode for the rows that follow.
				if (cateName.contains("全媒体课件")) {
					mediaCode = currNd;
					catalog.setMedia(true);
					catalog.setName("全媒体课件");
					catalog.setPicId(R.mipmap.icon_mooc_media);
				} else if (cateName.matches("\\s*第.+节.*")) {
					catalog.setHasChild(true);
				}
			}
			// Runs for every non-top row. A type outside "1" to "8" leaves the current picture
			// untouched.
			setResTypeIcon(catalog);
			treeViewAdapter.getAllNodes().add(catalog);
		}
		return mediaCode;
	}

	/**
	 * 设置资源类型的图标
	 *
	 * @param catalog
	 */
	private void setResTypeIcon(LessonCatalog catalog) {
		// Maps the type strings "1" to "8" to their icons. Type "0" and any other value keep
		// whatever picture was already set.
		String type = catalog.getType();
		if ("1".equals(type)) {
			catalog.setPicId(R.mipmap.chapter_pic);
		} else if ("2".equals(type)) {
			catalog.setPicId(R.mipmap.chapter_video);
		} else if ("3".equals(type)) {
			catalog.setPicId(R.mipmap.chapter_flash);
		} else if ("4".equals(type)) {
			catalog.setPicId(R.mipmap.chapter_3d);
		} else if ("5".equals(type)) {
			catalog.setPicId(R.mipmap.chapter_exam);
		} else if ("6".equals(type)) {
			catalog.setPicId(R.mipmap.chapter_ppt);
		} else if ("7".equals(type)) {
			catalog.setPicId(R.mipmap.chapter_other);
		} else if ("8".equals(type)) {
			catalog.setPicId(R.mipmap.chapter_product);
		}
	}

	/**
	 * Textbook mode keeps a narrower tree: all level-1 rows, only those level-2 rows that are
	 * all-media courseware, and deeper rows only when their code starts with mediaCode and their
	 * type is "6". Example: with mediaCode "5-2", a row "5-2-1" of type 6 is kept and "5-3-1" is
	 * dropped. While mediaCode is still "", every code matches the prefix.
	 */
	protected String addMediaItem(List<LessonCatalog> dataList, int size, int idx, String mediaCode, LessonCatalog catalog, int level, String currNd) {
		if (level == 1) {
			if ("0".equals(catalog.getType())) {
				catalog.setHasChild(true);
			} else {
				catalog.setHasChild(false);
			}
			treeViewAdapter.getTopNodes().add(catalog);
			treeViewAdapter.getAllNodes().add(catalog);
		} else if (level == 2) {
			if (catalog.getName().contains("全媒体课件")) {
				// The same next-row child test as in addChapterItem.
				if (idx + 1 < size) {
					String nextNd = dataList.get(idx + 1).getCode();
					if (nextNd.contains(currNd)) {
						catalog.setHasChild(true);
					} else {
						catalog.setHasChild(false);
					}
				} else {
					catalog.setHasChild(false);
				}
				mediaCode = currNd;
				catalog.setMedia(true);
				catalog.setName("全媒体课件");
				catalog.setPicId(R.mipmap.icon_mooc_media);
				treeViewAdapter.getAllNodes().add(catalog);
			}
		} else {
			if (catalog.getCode().startsWith(mediaCode)) {
				String type = catalog.getType();
				if ("6".equals(type)) {
					catalog.setPicId(R.mipmap.chapter_ppt);
					treeViewAdapter.getAllNodes().add(catalog);
				}
			}
		}
		return mediaCode;
	}

	/**
	 * Level-1 introduction rows are always expandable top nodes. Deeper rows are leaves that get
	 * the picture, video or flash icon.
	 */
	protected void addPromoteItem(LessonCatalog catalog, int level) {
		if (level == 1) {
			catalog.setHasChild(true);
			treeViewAdapter.getTopNodes().add(catalog);
			treeViewAdapter.getAllNodes().add(catalog);
		} else {
			catalog.setHasChild(false);
			String type = catalog.getType();
			if ("1".equals(type)) {
				catalog.setPicId(R.mipmap.chapter_pic);
			} else if ("2".equals(type)) {
				catalog.setPicId(R.mipmap.chapter_video);
			} else if ("3".equals(type)) {
				catalog.setPicId(R.mipmap.chapter_flash);
			}
			// A deeper row is kept only when its code contains the code at adapter position 0, so
			// children that belong elsewhere are left out.
			String promCode = treeViewAdapter.getItem(0).getCode();
			if (catalog.getCode().contains(promCode)) {
				treeViewAdapter.getAllNodes().add(catalog);
			}
		}
	}

	/**
	 * 跳转到不同的界面
	 *
	 * @param catalog
	 */
	protected void jumpVariousUI(LessonCatalog catalog) {
		if (catalog != null) {
			final String resId = catalog.getResId();
			final String type = catalog.getType();
			Map<String, String> params = new HashMap<>();
			if (!TextUtils.isEmpty(type)) {
				String types = "23";
				// A substring test on "23": it matches "2" and "3", and also the whole string
				// "23".
				if (types.contains(type)) {
					// "2":视频; "3":flash
					String resUrl = Toastor.getAliyunUrl(resId);
					Bundle video = new Bundle();
					video.putString("flag_data", resUrl);
					JumpUtils.entryLandJunior(getActivity(), null, FragVideoFull.class, video);
				} else if (type.equals("4")) {
					// 3D资源
					loadU3D(resId, params);
				} else if (type.equals("6")) {
					// PPT
					entryMediaPlayer(catalog, resId);
				} else if ("8".equals(type)) {
					entryProduct(resId);
				} else {
					if (TextUtils.isEmpty(resId) || "null".equals(resId)) {
						Toastor.showToast("资源没有上传或被移除");
					} else {
						String resUrl = Toastor.getAliyunUrl(resId);
						Bundle bundle = new Bundle();
						bundle.putString("flag_data", resUrl);
						JumpUtils.entryJunior((Context) mwf.get(), catalog.getName(), FragVideoFull.class, bundle);
					}
				}
			}
		}
	}

	/**
	 * 根据资源Id获取3D模型数据
	 *
	 * @param resId
	 * @param params
	 */
	private void loadU3D(String resId, Map<String, String> params) {
		params.put("resId", resId);
		HttpUtils.execGetReq(this, "/course/get_resource_detail", params, new JsonCallback<LzyResponse<Product3DResModel>>(this) {
			@Override
			public void onSuccess(Response<LzyResponse<Product3DResModel>> response) {
				Intent intent = new Intent(getActivity(), Unity3DActivity.class);
				Map<String, String> map = new HashMap<>();
				map.put("id", response.body().rows.getId());
				map.put("title", response.body().rows.getName());
				map.put("name", response.body().rows.getTitle());
				map.put("url", response.body().rows.getAndroidUrl());
				map.put("tx", String.valueOf(response.body().rows.getTx()));
				map.put("ty", String.valueOf(response.body().rows.getTy()));
				map.put("tz", String.valueOf(response.body().rows.getTz()));
				map.put("rx", String.valueOf(response.body().rows.getRx()));
				map.put("ry", String.valueOf(response.body().rows.getRy()));
				map.put("rz", String.valueOf(response.body().rows.getRz()));
				map.put("scale", response.body().rows.getScale());

				// Because the map is String-to-String, every JSON value is a string, including the
				// numeric fields converted with String.valueOf.
				JSONObject jsonObject = new JSONObject(map);
				OkLogger.d("TAG", "getUnity3D: " + jsonObject.toString());
				intent.putExtra("url_3d", jsonObject.toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * The title is the part of fullName between the first "-" and the character just before
	 * "全媒体课件". Example: "Book-Chapter 3 全媒体课件" gives start 4 and end 15, so substring(5, 14) is
	 * "Chapter 3". Without both markers, the node name is used instead.
	 */
	private void entryMediaPlayer(LessonCatalog catalog, String resId) {
		Bundle bundle = new Bundle();
		String fullName = catalog.getFullName();
		int start = fullName.indexOf("-");
		int end = fullName.indexOf("全媒体课件");
		String title = catalog.getName();
		if (start != -1 && end != -1 && end - 1 > start) {
			title = fullName.substring(start + 1, end - 1);
		}
		mEntity.setTitle(title + "-MOOC教学视频");
		String code = catalog.getCode();
		// The chapter id is the second dash-separated part of the code, so "12-5-3" gives 5. A
		// code without "-" gives -1. That part must be numeric for parseInt.
		String chapter = "-1";
		if (!TextUtils.isEmpty(code) && code.contains("-")) {
			String[] chapters = code.split("-");
			if (chapters.length >= 2) {
				chapter = chapters[1];
			}
		}
		mEntity.setCatalogId(Integer.parseInt(chapter));
		mEntity.setResId(resId);
		bundle.putSerializable("flag_data", mEntity);
		JumpUtils.entryJunior((Context) mwf.get(), "  ", FragMediaPlayer.class, bundle);
	}

	/**
	 * A zero or non-numeric resId shows the lost-product toast, and an empty resId does nothing at
	 * all.
	 */
	private void entryProduct(String resId) {
		Bundle bundle = new Bundle();
		CourseClassifyModel classifyModel = new CourseClassifyModel();
		if (!TextUtils.isEmpty(resId)) {
			int res = 0;
			try {
				res = Integer.parseInt(resId);
			} catch (NumberFormatException e) {
				// 非数字的资源Id按无效产品处理
			}
			if (res != 0) {
				classifyModel.setId(res);
				bundle.putSerializable("flag_data", classifyModel);
				JumpUtils.entryJunior(getActivity(), "", FragProductEntry.class, bundle);
			} else {
				Toastor.showToast("产品丢了,请联系我们");
			}
		}
	}

}
