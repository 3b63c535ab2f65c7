package cn.dorralia.mooc.utils;

import android.net.Uri;

import cn.dorralia.library.common.StringHelper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco 图片加载
 */
public class FrescoHelper {

    /**
     * Loads the image at url into the view through Fresco, reusing the view's controller. An empty
     * url clears the view, so a recycled row does not keep the previous image.
     */
    public static void loadImage(String url, SimpleDraweeView imageView) {
        if (imageView == null) {
            return;
        }
        Uri uri = StringHelper.isEmpty(url) ? null : Uri.parse(url);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(imageView.getController())
                .setAutoPlayAnimations(true)
                .build();
        imageView.setController(controller);
    }
}
