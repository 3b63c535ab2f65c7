// stubs/host: host piece, not app code. Robolectric picks "Test" + the manifest's application class from the test
// class path, so on this host the app runs as this subclass of the real MoocApplication.
package cn.dorralia.mooc;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * SoLoader runs in test mode (no native library dir on the JVM), and Fresco is set up again with Java heap
 * memory chunks, as its native ones need libimagepipeline.so.
 */
public class TestMoocApplication extends MoocApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
    }
}
