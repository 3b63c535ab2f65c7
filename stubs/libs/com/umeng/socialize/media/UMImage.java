// stubs/libs: plain stand-in for the Umeng share / third-party sign-in service (no such service
// can be reached here). An image to share, from a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
