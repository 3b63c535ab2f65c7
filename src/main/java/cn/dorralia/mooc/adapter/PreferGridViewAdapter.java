/*
 * Backs one page of a paged grid of majors. Each page shows up to nine entries from a shared list,
 * offset by the page index. Tapping an entry's logo flips that MajorModule's check flag, starts or
 * stops a marquee on its title and redraws the page, so the tick and background follow the flag on
 * the next bind. Because the flag lives on the data objects, every page built from the same list
 * sees the same choices.
 */
package cn.dorralia.mooc.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.MajorModule;

import com.lzy.okgo.utils.OkLogger;

import java.util.List;

/**
 * 描述:宫格ViewPager的适配器
 */

public class PreferGridViewAdapter extends BaseAdapter {
    private List<MajorModule> mDatas;
    private LayoutInflater mLayoutInflater;
    private int mPageIndex;//页面索引
    /**
     * Items per page, fixed at 9 in the constructor.
     */
    private int mItemCount;
    private Context mContext;

    public PreferGridViewAdapter(Context context, List<MajorModule> datas, int pageIndex) {
        super();
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mPageIndex = pageIndex;
        mItemCount = 9;
    }


    @Override
    public int getCount() {
        // Full pages show 9 items and the last page shows what remains. With 20 majors, page 0
        // gives 9 because 20 > 9. Page 2 gives 20 - 18 = 2 because 20 is not above 27.
        return mDatas.size() > (mPageIndex + 1) * mItemCount ? mItemCount : (mDatas.size() - mPageIndex * mItemCount);
    }

    @Override
    public Object getItem(int position) {
        // Maps a position on this page to its index in the whole list; for example, position 4 on
        // page 1 is item 13.
        return mDatas.get(mPageIndex * mItemCount + position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the index in the whole list, so ids stay distinct across pages.
        return mPageIndex * mItemCount + position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_gridview,
                    parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView
                    .findViewById(R.id.img_logo_item_grid_view);
            holder.title = (TextView) convertView
                    .findViewById(R.id.tv_item_grid_view);
            holder.checkTick = (ImageView) convertView.findViewById(R.id.img_check_tick_item_gride_view);
            holder.checkBg = (ImageView) convertView.findViewById(R.id.img_check_bg_item_grid_view);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // 在全部数据中的下标
        final int pos = position + mPageIndex * mItemCount;

        final ViewHolder finalHolder = holder;
        // Sets visibility both ways on every bind, so a recycled cell shows this entry's check
        // state and not the previous one's.
        if (mDatas.get(pos).isCheck()) {
            finalHolder.checkBg.setVisibility(View.VISIBLE);
            finalHolder.checkTick.setVisibility(View.VISIBLE);
        } else {
            finalHolder.checkBg.setVisibility(View.GONE);
            finalHolder.checkTick.setVisibility(View.GONE);
        }

        if (!StringHelper.isEmpty(mDatas.get(pos).getCoverUrl())) {
            Uri uri = Uri.parse(mDatas.get(pos).getCoverUrl());
            holder.logo.setImageURI(uri);
        }

        if (!StringHelper.isEmpty(mDatas.get(pos).getMajorName())){
            finalHolder.title.setText(mDatas.get(pos).getMajorName());
        }

        finalHolder.logo.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Flips the flag on the shared model, which is the state the next bind
                        // reads.
                        mDatas.get(pos).setCheck(!mDatas.get(pos).isCheck());
                        if (mDatas.get(pos).isCheck()) {
                            OkLogger.d("选中了第" + pos + "个item(专业)");
                            // A marquee scrolls only while its TextView is selected. So the title
                            // is selected after the ellipsize mode is set, and it scrolls up to 10
                            // times. Unchecking deselects the title, which stops the scrolling.
                            finalHolder.title.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
                            finalHolder.title.setMarqueeRepeatLimit(10);

                            finalHolder.title.setSelected(true);
                        } else {
                            OkLogger.d("取消了第" + pos + "个item(专业)");
                            finalHolder.title.setSelected(false);
                        }
                        // Rebinds the page so the tick and background match the new flag.
                        notifyDataSetChanged();
                    }
                });
        return convertView;
    }

    class ViewHolder {
        public ImageView logo;
        public TextView title;
        ImageView checkTick;//选中状态
        ImageView checkBg;//选中时的背景

    }
}
