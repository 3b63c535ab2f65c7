// stubs/libs: plain stand-in for the Umeng share / third-party sign-in service (no such service
// can be reached here). An image to share, from a drawable resource; nothing is sent anywhere, so
// it is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
