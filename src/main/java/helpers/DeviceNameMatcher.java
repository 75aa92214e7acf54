/*
 * Static helpers sharing no state: a Paint with a chosen anti-alias flag, a drawable decoded into
 * the caller's list, and a model-name substring test.
 */
package helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.connectsdk.device.ConnectableDevice;

import java.util.List;

/** Small helpers shared by the device list and the app icons. */
public class DeviceNameMatcher {

    public static Paint createPaint(boolean antiAlias) {
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        return paint;
    }

    public static void loadBitmapInto(Context context, int drawableId, List<Bitmap> bitmaps) {
        bitmaps.add(BitmapFactory.decodeResource(context.getResources(), drawableId));
    }

    public static boolean modelNameContains(ConnectableDevice device, String text) {
        // Only the model name is lowercased, so text must already be lowercase: "tv" matches a
        // model name "Smart TV", but "TV" does not.
        return device.getModelName().toLowerCase().contains(text);
    }
}
