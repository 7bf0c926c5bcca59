/*
 * Checks FrameConfig's geometry against a frame drawable whose limit is 48x48. It covers two
 * forms: pixel Rects and RelativeRects that hold fractions of a source rect. It also round-trips
 * sticker and frame configs through a Parcel and compares the fields that come back.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.config;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.valderix.photoeditorapp.photeditormaker.R;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.RelativeRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** FrameConfig geometry on the 48x48 ic_cancel frame, and config parcels. */
@RunWith(RobolectricTestRunner.class)
public class FrameConfigTest {
    /**
     * The tests depend on ic_cancel being 48x48, which getImageLimit asserts below.
     */
    final FrameConfig frame = new FrameConfig(0, 0, R.drawable.ic_cancel, null);

    /**
     * RelativeRect exposes Number values, so each is compared as a double within 1e-9.
     */
    static void assertRel(RelativeRect r, double left, double top, double width, double height) {
        assertEquals(left, r.left().doubleValue(), 1e-9);
        assertEquals(top, r.top().doubleValue(), 1e-9);
        assertEquals(width, r.width().doubleValue(), 1e-9);
        assertEquals(height, r.height().doubleValue(), 1e-9);
    }

    @Test
    public void rectFormFitsTheFrameLimitIntoTheImageRect() {
        // The image rect is 960x480, so the square frame is fitted to the shorter 480 side: scale
        // 480 / 48 = 10. A 480x960 rect gives 10 as well.
        Rect wide = new Rect(100, 50, 1060, 530);
        assertEquals(10, frame.calculateScale(wide), 1e-6);
        assertEquals(10, frame.calculateScale(new Rect(0, 0, 480, 960)), 1e-6);
        // The outer rect is the 480 square centred horizontally: left = 100 + (960 - 480) / 2 =
        // 340.
        assertEquals(new Rect(340, 50, 820, 530), frame.calculateOuterRect(wide));
        assertEquals(new Rect(-240, 0, 240, 480), frame.calculateInnerRect(wide));
        assertEquals(new Rect(0, 0, 48, 48), frame.getImageLimit());
        assertArrayEquals(new float[]{0, 0, 1}, frame.calculateOuterOffsetAndScale(), 1e-6f);
    }

    @Test
    public void relativeFormWorksInFractionsOfTheSource() {
        // Fractions of a 100x100 source: left 10/100 = 0.1, top 20/100 = 0.2, width 50/100 = 0.5,
        // height 100/100 = 1.
        RelativeRect image = new RelativeRect(new Rect(0, 0, 100, 100), new Rect(10, 20, 60, 120));
        assertRel(image, 0.1, 0.2, 0.5, 1);
        // As in pixel form, the smaller side decides: min(0.5, 1) = 0.5. A full 100x50 source rect
        // is 1 by 1 in fractions and gives 1.
        assertEquals(0.5, frame.calculateScale(image).doubleValue(), 1e-9);
        assertEquals(1, frame.calculateScale(new RelativeRect(new Rect(0, 0, 100, 50), new Rect(0, 0, 100, 50))).doubleValue(), 1e-9);
        assertRel(frame.calculateInnerRect(image), 0, -0.25, 0.5, 0.5);
        assertRel(frame.calculateOuterRect(image), -0.15, 0.2, 1, 1);
    }

    @Test
    public void nonFrameConfigIsNoFrame() {
        assertTrue(FrameConfig.createNonFrameConfig(0, 0).isNonFrame());
        assertFalse(frame.isNonFrame());
    }

    /**
     * The parcel must be rewound to position 0 after writing, or createFromParcel would start
     * reading at the end of the data.
     */
    static <T extends Parcelable> T roundTrip(T config, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void configsSurviveAParcel() {
        ImageStickerConfig sticker = roundTrip(new ImageStickerConfig(1, 2, R.drawable.ic_home), ImageStickerConfig.CREATOR);
        assertEquals(R.drawable.ic_home, sticker.getStickerId());
        assertEquals(AbstractConfig.StickerConfigInterface.STICKER_TYPE.IMAGE, sticker.getType());

        FrameConfig masked = new FrameConfig(1, 2, R.drawable.ic_cancel, R.drawable.ic_home, frame);
        // setIs9Patch returns the config for chaining. getImageLimit is called before writing, so
        // the copy's frame limit can then be checked against the 48x48 drawable.
        masked.setIs9Patch(true).getImageLimit();
        FrameConfig copy = roundTrip(masked, FrameConfig.CREATOR);
        assertEquals(R.drawable.ic_cancel, copy.getFrameId());
        assertEquals(R.drawable.ic_home, copy.getFrameMaskId());
        // A mask id is present, yet the copy reports no use of the limit mask.
        assertTrue(copy.hasMask() && copy.is9Patch() && !copy.isUseLimitMask());
        assertEquals(new Rect(0, 0, 48, 48), copy.getFrameLimit());
        // Aspect 1 follows from the square 48x48 limit.
        assertEquals(1, copy.getAspect(), 1e-6);
        assertTrue(roundTrip(FrameConfig.createNonFrameConfig(1, 2), FrameConfig.CREATOR).isNonFrame());
    }
}
