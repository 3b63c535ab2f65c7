/*
 * Entry screen for a chosen textbook, built as three tabs: detail, chapters and a topic list. It
 * reads the BookEntity from the arguments and gives the detail fragment just the book id. The
 * chapter fragment receives the whole bundle. Each video chosen in the detail tab is loaded into
 * the shared web view.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.TabFragmentPagerAdapter;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.entities.BookEntity;
import cn.dorralia.mooc.model.LessonVideoModel;
import cn.dorralia.mooc.utils.Toastor;

import com.umeng.analytics.MobclickAgent;

/*
 * 选择版本教材的入口
 */
public class FragBookEntry extends FragVideoTextBase {
    private BookEntity bookEntity;
    private FragBookDetail bookDetail;
    private FragBookChapter bookChapter;

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        bookEntity = (BookEntity) bundle.getSerializable("flag_data");
        Bundle bnd = new Bundle();
        // FragBookDetail reads "flag_data" as an int, while FragBookChapter receives the original
        // bundle, where the same key holds the BookEntity.
        bnd.putInt("flag_data", bookEntity.getBookId());
        bookDetail = new FragBookDetail();
        bookDetail.setArguments(bnd);
        bookChapter = new FragBookChapter();
        bookChapter.setArguments(bundle);
        setWebviewListener();

        bookDetail.setCallBack(new IDataCallback<LessonVideoModel>() {
            @Override
            public void onItemClick(LessonVideoModel model) {
                // 没有视频时详情页给的是本地占位页 resUrl
                String aliUrl = model.getResId() == null ? model.getResUrl() : Toastor.getAliyunUrl(model.getResId());
                // A null resId falls back to the model's own resUrl; otherwise the URL is built
                // from the resource id.
                setWebviewUrl(aliUrl);
            }
        });

    }

    @Override
    public void setupView(View view) {
        initToolbar(view);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.course_like);
        checkBox.setVisibility(View.INVISIBLE);
        ImageView share = (ImageView) view.findViewById(R.id.course_share);
        share.setVisibility(View.INVISIBLE);

        TabFragmentPagerAdapter adapter = setupViewPager(view);
        collapsingToolbar.setTitle("");
        String[] mTitles = new String[]{"简介", "章节", "云题"};

        adapter.setPagerAdapterData(bookDetail);
        adapter.setPagerAdapterData(bookChapter);
        adapter.setPagerAdapterData(new FragLessonTopic());
        adapter.setPagerAdaterTitle(mTitles);
        // Tab order follows the titles, so a non-zero catalog id opens the chapter tab at index 1.
        if (bookEntity.getCatalogId() != 0) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FragBookEntry");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragBookEntry");
    }
}
