package cn.dorralia.mooc.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Removes emoji from the text as it is typed or pasted and tells the user once per change. One
 * instance may watch several EditTexts, since it only works on the Editable it is given.
 */
public class FilterEmojiTextWatcher implements TextWatcher {

    private Context mContext;
    /** true while this watcher deletes, so the changes it makes itself are not filtered again */
    private boolean mFiltering;

    public FilterEmojiTextWatcher(Context context) {
        mContext = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFiltering) {
            return;
        }
        boolean removed = false;
        mFiltering = true;
        try {
            int i = s.length();
            while (i > 0) {
                int codePoint = Character.codePointBefore(s, i);
                int len = Character.charCount(codePoint);
                if (isEmoji(codePoint)) {
                    s.delete(i - len, i);
                    removed = true;
                }
                i -= len;
            }
        } finally {
            mFiltering = false;
        }
        if (removed) {
            ToastUtils.show(mContext, "不支持输入表情");
        }
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // 表情、符号、国旗
                || (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || codePoint == 0x200D                           // 连接符
                || codePoint == 0xFE0F                           // 变体选择符
                || codePoint == 0x20E3;                          // 组合键帽
    }
}
