/*
 * Checks FramesJpeg by building synthetic bitmaps, encoding them strip by strip as the editor's
 * save does, and decoding the bytes with BitmapFactory to compare them with the source within
 * fixed error bounds. picture() makes the input. encode() drives FramesJpeg with
 * compressBitmapChunk calls from top to bottom and then writeFileEnd. assertDecodesTo() checks the
 * size, an average error and the centre of each quadrant. The last test builds ScriptC_jpeg
 * directly and expects each kernel to refuse an allocation of the other kernel's element.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import com.valderix.photoeditorapp.photeditormaker.FramesSdk;
import com.valderix.photoeditorapp.photeditormaker.ScriptC_jpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FramesJpegTest {

    /**
     * Indexed as column half plus twice the row half, so top-left is red, top-right green,
     * bottom-left blue and bottom-right yellow.
     */
    private static final int[] AREAS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /** Four coloured quarters; with detail, a fine pattern over them. */
    private static Bitmap picture(int width, int height, boolean detail) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For x below width, x * 2 / width is 0 or 1. With width 37, x = 18 gives 36 / 37
                // = 0 and x = 19 gives 38 / 37 = 1, so odd sizes still split near the middle.
                int colour = AREAS[x * 2 / width + 2 * (y * 2 / height)];
                // Shade runs from 0 to 47. Taking the max of channel minus shade and shade keeps
                // every channel at least shade, so zero channels also carry the pattern: red with
                // shade 10 becomes (245, 10, 10).
                int shade = detail ? (x * 7 + y * 13) % 48 : 0;
                bitmap.setPixel(x, y, Color.rgb(Math.max(Color.red(colour) - shade, shade),
                        Math.max(Color.green(colour) - shade, shade), Math.max(Color.blue(colour) - shade, shade)));
            }
        }
        return bitmap;
    }

    /** Writes the picture as the editor's save does: horizontal strips, then the file end. */
    private static byte[] encode(Bitmap picture, int strip, int quality) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int width = picture.getWidth();
        int height = picture.getHeight();
        FramesJpeg jpeg = new FramesJpeg(width, height, strip, quality, out);
        // The last strip may be shorter: height 29 with strip 16 sends 16 rows at y = 0, then 13
        // rows at y = 16.
        for (int y = 0; y < height; y += strip) {
            jpeg.compressBitmapChunk(Bitmap.createBitmap(picture, 0, y, width, Math.min(strip, height - y)));
        }
        jpeg.writeFileEnd();
        return out.toByteArray();
    }

    /**
     * Decodes the JPEG: same size, each area's centre within 10 per channel, and per pixel the
     * largest channel error at most 6 on average.
     */
    private static void assertDecodesTo(byte[] jpeg, Bitmap picture) {
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int width = picture.getWidth();
        int height = picture.getHeight();
        assertEquals(width, decoded.getWidth());
        assertEquals(height, decoded.getHeight());
        long sum = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                sum += error(picture.getPixel(x, y), decoded.getPixel(x, y));
            }
        }
        // Bounds the mean of each pixel's worst channel error at 6, without dividing, by comparing
        // the total with 6 per pixel.
        assertTrue(sum <= 6L * width * height);
        for (int area = 0; area < 4; area++) {
            // The parenthesis-free form evaluates as (area % 2) * width / 2. For a width of 64,
            // area 1 gives 16 + 32 = 48, the centre of the right half.
            int x = width / 4 + area % 2 * width / 2;
            int y = height / 4 + area / 2 * height / 2;
            assertTrue(error(picture.getPixel(x, y), decoded.getPixel(x, y)) <= 10);
        }
    }

    /** The largest difference of one channel between two colours. */
    private static int error(int a, int b) {
        int error = 0;
        // Shifts 0, 8 and 16 cover blue, green and red. Alpha at 24 is left out.
        for (int shift = 0; shift < 24; shift += 8) {
            error = Math.max(error, Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF)));
        }
        return error;
    }

    @Test
    public void writesStripsAsJpegOfSamePicture() throws Exception {
        Bitmap picture = picture(64, 48, false);
        assertDecodesTo(encode(picture, 16, 90), picture);
    }

    @Test
    public void sizesOffBlockAndStripGridDecodeToSamePicture() throws Exception {
        // Neither 37 nor 29 is a multiple of the 8-pixel JPEG block or the 16-row strip, so
        // partial blocks and a short last strip are both exercised.
        for (int[] size : new int[][] {{37, 29}, {29, 37}}) {
            Bitmap picture = picture(size[0], size[1], false);
            assertDecodesTo(encode(picture, 16, 90), picture);
        }
    }

    @Test
    public void lowerQualityGivesSmallerFile() throws Exception {
        // The detailed pattern makes quantisation matter, so quality changes the size. Only the
        // high-quality file is held to the decode bounds.
        Bitmap picture = picture(64, 48, true);
        byte[] high = encode(picture, 16, 95);
        byte[] low = encode(picture, 16, 20);
        assertDecodesTo(high, picture);
        assertTrue(low.length < high.length);
    }

    @Test
    public void kernelsRejectWrongElement() {
        RenderScript rs = FramesSdk.getAppRsContext();
        ScriptC_jpeg script = new ScriptC_jpeg(rs);
        // An F32_3 allocation and a U8_4 one from a bitmap: each kernel below is handed the
        // element it is expected to refuse.
        Allocation yuv = Allocation.createTyped(rs, new Type.Builder(rs, Element.F32_3(rs)).setX(8).setY(8).create());
        Allocation rgba = Allocation.createFromBitmap(rs, picture(8, 8, false));
        assertThrows(RSRuntimeException.class, () -> script.forEach_root(yuv));
        assertThrows(RSRuntimeException.class, () -> script.forEach_forwardDCT(rgba));
    }
}
