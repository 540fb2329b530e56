package co.brivalix.sdk.compression;

import android.os.Build;

/**
 * What the device's GPU can be trusted with.
 */
public class DeviceSupport {

    /**
     * Devices before API 18 (where OpenGL ES 3.0 arrived) may have only ES 2.0, which allows GPUs
     * without vertex texture units; the lit screen shader then uses a fixed grey instead of
     * sampling the movie colour in its vertex stage.
     */
    public static boolean useFlatLighting() {
        // Strictly below 18: API 18 itself counts as ES 3.0 capable and keeps the sampled
        // lighting.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
