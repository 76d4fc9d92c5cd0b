// Stand-in for the device behind the scan screen: the camera and ZBar's native QR decoder (a device
// and a native library, not served). The "camera" sees the picture last put in front of it with
// showFrame (null takes it away); decode() reads the QR code in that frame with the served
// com.google.zxing:core and returns its text, or null when there is no frame or no readable code.
package com.zbar.lib.decode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public final class CameraDecoder {
    private static Bitmap frame;

    private CameraDecoder() {
    }

    public static synchronized void showFrame(Bitmap bitmap) {
        frame = bitmap;
    }

    public static synchronized String decode() {
        if (frame == null) {
            return null;
        }
        int width = frame.getWidth(), height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
