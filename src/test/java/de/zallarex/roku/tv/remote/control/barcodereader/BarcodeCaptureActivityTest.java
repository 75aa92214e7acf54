package de.zallarex.roku.tv.remote.control.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {
    /**
     * Both the frame's width and height and the camera's preview size, so the bytes match the size
     * the camera reports.
     */
    static final int SIZE = 240;

    // An NV21 frame: the Y plane (black modules on white), then neutral chroma.
    static byte[] frame(String text) throws Exception {
        // 240 × 240 luma bytes (57600) plus half that again for chroma (28800), 86400 in all.
        byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
        // 128 makes the chroma bytes neutral; the loop below overwrites the luma bytes.
        Arrays.fill(nv21, (byte) 128);
        // null text gives an all-clear matrix, so the frame is plain white.
        BitMatrix matrix = text == null ? new BitMatrix(SIZE) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Row-major luma: a set module is black (0), any other pixel white (255).
                nv21[y * SIZE + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    static Camera camera() {
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        // The camera handed to onPreviewFrame thus describes the same 240×240 frame.
        params.setPreviewSize(SIZE, SIZE);
        camera.setParameters(params);
        return camera;
    }

    @Test
    public void frameWithQrCodeReturnsItsTextAsTheResultData() throws Exception {
        // Only create() runs; the test hands frames to the activity itself.
        BarcodeCaptureActivity activity = Robolectric.buildActivity(BarcodeCaptureActivity.class).create().get();

        activity.onPreviewFrame(frame("https://tvee.app/c?ip=127.0.0.1"), camera());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://tvee.app/c?ip=127.0.0.1", shadowOf(activity).getResultIntent().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameWithoutCodeKeepsScanning() throws Exception {
        BarcodeCaptureActivity activity = Robolectric.buildActivity(BarcodeCaptureActivity.class).create().get();

        activity.onPreviewFrame(frame(null), camera());

        assertFalse(activity.isFinishing());
    }
}
