/*
 * Shows a product's PDF description, keeping the downloaded file in the app's disk cache
 * directory. A URL given to loadWeb is stored. Once setupView has found the PDF layout and the
 * cache path, the URL is turned into a local file. That file is shown at once if it exists, or
 * downloaded through OssUtils first. setupListener adds a full-screen overlay for a larger reader
 * and makes the activity's back action close that overlay before finishing.
 */
package cn.dorralia.mooc.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.net.OssUtils;
import cn.dorralia.mooc.utils.DataCleanManager;

import com.github.barteksc.pdfviewer.PDFView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class FragProductDes extends JuniorBaseFrag {


    /**
     * Stays null until setupView runs, which is how loadWeb tells that the view is not ready yet.
     */
    private LinearLayout pdfViewLyt;
    private String pdfDir;
    private View emptyLyt;
    private File file;
    /**
     * Last URL passed to loadWeb, kept so setupView can load it if it arrived before the view
     * existed.
     */
    private String pdfUrl;

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_product_des;
    }

    @Override
    public void setupView(View view) {
        pdfViewLyt = (LinearLayout) view.findViewById(R.id.product_pdf_lyt);
        // Resolved before the pending load below because loadWeb builds the local file path from
        // pdfDir.
        pdfDir = DataCleanManager.getDiskCacheDir(getActivity(), "").getAbsolutePath();
        // emptyLyt is assigned here and loadWeb hides it, so this call has to come before the
        // pending load.
        setLoadView(view,"正在加载...");
        if (pdfUrl != null) loadWeb(pdfUrl);
    }

    public void setLoadView(View view, String txt){
        emptyLyt = view.findViewById(R.id.comm_empty_viwe_lyt);
        emptyLyt.setVisibility(View.VISIBLE);
        TextView textView = (TextView) view.findViewById(R.id.comm_tip_text);
        view.findViewById(R.id.comm_tip_img).setVisibility(View.INVISIBLE);
        textView.setText(txt);
        // 加载样式动画
        view.findViewById(R.id.comm_load_prog).setVisibility(View.VISIBLE);
    }

    /**
     * Before setupView has set pdfViewLyt the URL is kept and loaded from there. Does nothing
     * when the URL contains no "/". For
     * example, ".../docs/a.pdf" maps to "<cache dir>/a.pdf".
     */
    public void loadWeb(String url) {
        pdfUrl = url;
        if (pdfViewLyt != null){
            final PDFView pdfView = (PDFView)  pdfViewLyt.findViewById(R.id.pdf_reader);
            int i = url.lastIndexOf("/");
            if (i != -1){
                // The cache name is the URL's last path segment, so two URLs ending in the same
                // name share one cached file.
                file= new File(pdfDir, url.substring(i+1));
                if (file.exists()) {
                    pdfViewLyt.setVisibility(View.VISIBLE);
                    emptyLyt.setVisibility(View.INVISIBLE);
                    showPdf(pdfView, file);
                }else {
                    // On a cache miss the download targets the same file, so a later loadWeb with
                    // this URL takes the exists() branch.
                    OssUtils.downFile(url, file, new IDataCallback<File>() {
                        @Override
                        public void onItemClick(File file) {
                            pdfViewLyt.setVisibility(View.VISIBLE);
                            emptyLyt.setVisibility(View.INVISIBLE);
                            showPdf(pdfView, file);
                        }
                    });
                }
            }
        }

    }

    private void showPdf(PDFView pdfView, File file) {
        pdfView.fromFile(file)
                .defaultPage(1) // 从第一页开始显示
                .swipeHorizontal(false) // 垂直滑块显示pdf
                .enableSwipe(true) // 允许滑动
                .load();
    }

    @Override
    public void setupListener(final View view) {
        FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        // Overlay for full-screen readers, added over the activity's content and empty until "read
        // all" is tapped.
        final FrameLayout relativeLayout = new FrameLayout(mwf.get());
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(relativeLayout, layoutParams);

        TextView all = (TextView) view.findViewById(R.id.product_read_all);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a new reader and stacks it on the overlay; back removes all of
                // them at once.
                PDFView pdfViewer = (PDFView) LayoutInflater.from(getActivity()).inflate(R.layout.view_pdf_reader, null);
                showPdf(pdfViewer, file);
                relativeLayout.addView(pdfViewer, layoutParams);
            }
        });

        final JuniorPortActivity portActivity = (JuniorPortActivity) getActivity();
        portActivity.setBackListener(new IDataCallback() {
            @Override
            public void onItemClick(Object model) {
                // Back first closes any open full-screen reader and only finishes the activity
                // when the overlay is empty.
                if (relativeLayout.getChildCount() > 0){
                    relativeLayout.removeAllViews();
                }else {
                    portActivity.finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the tracked page spans
        // resume to pause.
        MobclickAgent.onPageStart("FragProductDes");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragProductDes");
    }
}
