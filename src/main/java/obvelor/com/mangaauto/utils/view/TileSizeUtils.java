/*
 * A constant largest tile edge in pixels, handed to callers through one static method.
 */
package obvelor.com.mangaauto.utils.view;

/**
 * The largest tile a SubsamplingScaleImageView should draw: 2048 px, a texture size every device
 * with OpenGL ES 2 handles.
 */
public class TileSizeUtils {
    public static int getMaxTileSize() {
        return 2048;
    }
}
