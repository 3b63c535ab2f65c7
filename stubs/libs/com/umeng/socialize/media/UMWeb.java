// stubs/libs: plain stand-in for the Umeng share / third-party sign-in service (no such service
// can be reached here). A web link to share; nothing is sent anywhere, so none of it is kept.
package com.umeng.socialize.media;

public class UMWeb {

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
