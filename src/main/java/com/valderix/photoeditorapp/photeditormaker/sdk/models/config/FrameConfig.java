/*
 * Describes one frame option for the editor: a frame image resource, an optional mask resource and
 * an optional aspect setting, or a no-frame entry whose frame id is the -1 sentinel. The frame's
 * pixel size is read lazily from the resource and cached in frameLimit, and imageLimit, the area
 * matched against the photo, falls back to that same rectangle. The calculate methods use these
 * two rectangles to fit the frame to a given image rectangle, once in int and float pixel
 * arithmetic and once with RelativeRect and BigDecimal, using the same centering rule. Instances
 * are Parcelable, and the cached rectangles travel with them.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.config;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;

import com.valderix.photoeditorapp.photeditormaker.FramesSdk;
import com.valderix.photoeditorapp.photeditormaker.R;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.RelativeRect;
import com.valderix.photoeditorapp.photeditormaker.sdk.operator.ChunkIntermediary;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.BitmapFactoryUtils;

import java.math.BigDecimal;

public class FrameConfig extends AbstractConfig implements AbstractConfig.FrameConfigInterface, AbstractConfig.AspectConfigInterface {
    /**
     * Sentinel id for the no-frame entry; isNonFrame compares against it, and frameMaskId holds it
     * whenever there is no mask resource.
     */
    private static final int NON_RESOURCE_ID = -1;
    /**
     * Set only by the no-mask public constructor, from
     * BitmapFactoryUtils.checkIsJpegResource(frameId); false in the other constructors.
     */
    private final boolean useLimitMask;
    private final boolean hasMaskResource;
    /**
     * When null or in free-crop mode, getAspect uses the frame's own proportions instead.
     */
    @Nullable
    private final AbstractConfig.AspectConfigInterface aspectConfig;
    @DrawableRes
    @RawRes
    private final int frameId;
    @DrawableRes
    @RawRes
    private final int frameMaskId;
    /**
     * Lazy cache filled by getImageLimit on first use; apart from the Parcel constructor, nothing
     * else in this class assigns it.
     */
    @Nullable
    private Rect imageLimit = null;
    /**
     * Lazy cache of the decoded frame size, anchored at (0,0).
     */
    @Nullable
    private Rect frameLimit = null;
    private boolean is9Patch = false;

    /**
     * Used only by createNonFrameConfig; both ids are the sentinel, so isNonFrame returns true and
     * hasMask false.
     */
    private FrameConfig(final @StringRes int nameId,
                        final @DrawableRes int thumbId) {
        super(nameId, thumbId);
        frameId = NON_RESOURCE_ID;
        frameMaskId = NON_RESOURCE_ID;
        aspectConfig = null;
        hasMaskResource = false;
        useLimitMask = false;
    }

    /**
     * Frame with a separate mask resource: hasMask reports true and the limit-mask flag stays
     * false.
     */
    public FrameConfig(final @StringRes int nameId,
                       final @DrawableRes int thumbId,
                       final @DrawableRes int frameId,
                       final @DrawableRes int frameMaskId,
                       final @Nullable AspectConfigInterface aspectConfig) {
        super(nameId, thumbId);
        this.frameId = frameId;
        this.frameMaskId = frameMaskId;
        this.aspectConfig = aspectConfig;
        hasMaskResource = true;
        useLimitMask = false;
    }

    public FrameConfig(final @StringRes int nameId,
                       final @DrawableRes int thumbId,
                       final @DrawableRes int frameId,
                       @Nullable final AspectConfigInterface aspectConfig) {
        super(nameId, thumbId);
        this.frameId = frameId;
        frameMaskId = NON_RESOURCE_ID;
        this.aspectConfig = aspectConfig;
        hasMaskResource = false;
        useLimitMask = BitmapFactoryUtils.checkIsJpegResource(frameId);
    }

    /**
     * Booleans arrive as single bytes where any nonzero value means true; a cached rectangle
     * written while still null is read back as null.
     */
    protected FrameConfig(final Parcel in) {
        super(in);
        useLimitMask = in.readByte() != 0;
        hasMaskResource = in.readByte() != 0;
        frameId = in.readInt();
        frameMaskId = in.readInt();
        aspectConfig = in.readParcelable(AspectConfigInterface.class.getClassLoader());
        imageLimit = in.readParcelable(Rect.class.getClassLoader());
        frameLimit = in.readParcelable(Rect.class.getClassLoader());
        is9Patch = in.readByte() != 0;
    }

    public static FrameConfig createNonFrameConfig(final @StringRes int nameId,
                                                   final @DrawableRes int thumbId) {
        return new FrameConfig(nameId, thumbId);
    }

    /**
     * Returns this so the flag can be set in the same expression that builds the config.
     */
    public FrameConfig setIs9Patch(final boolean is9Patch) {
        this.is9Patch = is9Patch;
        return this;
    }

    public boolean is9Patch() {
        return is9Patch;
    }

    public boolean isUseLimitMask() {
        return useLimitMask;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_sticker;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @DrawableRes
    @RawRes
    public int getFrameId() {
        return frameId;
    }

    @DrawableRes
    @RawRes
    public int getFrameMaskId() {
        return frameMaskId;
    }

    @Override
    public boolean hasMask() {
        return hasMaskResource;
    }

    public boolean isNonFrame() {
        return frameId == NON_RESOURCE_ID;
    }

    /**
     * Falls back to the frame limit and keeps that same Rect object, so both caches then refer to
     * one instance.
     */
    public Rect getImageLimit() {
        if (imageLimit == null) {
            imageLimit = getFrameLimit();
        }
        return imageLimit;
    }

    /**
     * Scales both the outer limit and the image limit by calculateScale, then shifts the outer
     * rect so the scaled image limit sits centered in imageRect. Example: a 100x100 frame and
     * imageRect (10,20,210,120) give scale 1, dx = 10 - 0 + (200 - 100)/2 = 60 and dy = 20, so the
     * result is (60,20,160,120).
     */
    public Rect calculateOuterRect(final Rect imageRect) {
        final Rect frameRect = getOuterLimit();
        final Rect frameSourceRect = getImageLimit();
        final float scaleCoef = calculateScale(imageRect);
        final RectF scaledFrameRect = ChunkIntermediary.scaleRectFSize(new RectF(frameRect), scaleCoef);
        final RectF scaledFrameSourceRect = ChunkIntermediary.scaleRectFSize(new RectF(frameSourceRect), scaleCoef);
        // The half gap is a float here because the scaled width is a float, so an odd gap keeps
        // its half pixel until round() below.
        scaledFrameRect.offset(imageRect.left - scaledFrameSourceRect.left + (imageRect.width() - scaledFrameSourceRect.width()) / 2,
                imageRect.top - scaledFrameSourceRect.top + (imageRect.height() - scaledFrameSourceRect.height()) / 2);
        final Rect result = new Rect();
        scaledFrameRect.round(result);
        return result;
    }

    /**
     * Same centering rule as the Rect overload, in BigDecimal with RelativeRect.HALF and
     * RelativeRect.MATH_CONTEXT, with both limits built as RelativeRects against the image limit.
     */
    public RelativeRect calculateOuterRect(final RelativeRect imageRect) {
        final Rect frameRect = getOuterLimit();
        final Rect frameSourceRect = getImageLimit();
        final RelativeRect frameSourceRelativeRect = new RelativeRect(frameSourceRect, frameSourceRect);
        final RelativeRect result = new RelativeRect(frameSourceRect, frameRect);
        result.offset(
                imageRect.left().subtract(frameSourceRelativeRect.left())
                        .add(
                                imageRect
                                        .width()
                                        .subtract(frameSourceRelativeRect.width())
                                        .multiply(RelativeRect.HALF, RelativeRect.MATH_CONTEXT)
                        ),
                imageRect.top().subtract(frameSourceRelativeRect.top())
                        .add(
                                imageRect
                                        .height()
                                        .subtract(frameSourceRelativeRect.height())
                                        .multiply(RelativeRect.HALF, RelativeRect.MATH_CONTEXT)
                        )
        );
        return result;
    }


    /**
     * Shifts the scaled image limit back by half the gap to imageRect on each axis. Example: scale
     * 1, a 100x100 limit at the origin and a 200x100 imageRect give offsets -(200-100)/2 = -50 and
     * 0, so (-50,0,50,100).
     */
    public Rect calculateInnerRect(final Rect imageRect) {
        final Rect frameSourceRect = getImageLimit();
        final float scaleCoef = calculateScale(imageRect);
        final Rect scaledFrameSourceRect = ChunkIntermediary.scaleRectSize(frameSourceRect, scaleCoef);
        // Int division truncates toward zero, so a gap of 101 shifts by -50.
        scaledFrameSourceRect.offset(
                -(imageRect.width() - scaledFrameSourceRect.width()) / 2,
                -(imageRect.height() - scaledFrameSourceRect.height()) / 2
        );
        return scaledFrameSourceRect;
    }

    /**
     * Scales the image limit by the BigDecimal calculateScale, then shifts it by minus half the
     * width and height gaps, rounding per RelativeRect.MATH_CONTEXT.
     */
    public RelativeRect calculateInnerRect(final RelativeRect imageRect) {
        final Rect frameSourceRect = getImageLimit();
        final BigDecimal scaleCoef = calculateScale(imageRect);
        final RelativeRect result = new RelativeRect(frameSourceRect, frameSourceRect);
        result.scale(scaleCoef);
        result.offset(
                imageRect
                        .width()
                        .subtract(result.width())
                        .multiply(RelativeRect.HALF, RelativeRect.MATH_CONTEXT)
                        .negate(),
                imageRect
                        .height()
                        .subtract(result.height())
                        .multiply(RelativeRect.HALF, RelativeRect.MATH_CONTEXT)
                        .negate()
        );
        return result;
    }

    public float getFrameAspect() {
        final Rect frameRect = getImageLimit();
        return ((float) frameRect.width()) / frameRect.height();
    }

    /**
     * Reads the frame resource's width and height through BitmapFactoryUtils.decodeSize on first
     * call and caches them; the cast truncates the float sizes to int.
     */
    public Rect getFrameLimit() {
        if (frameLimit == null) {
            final float[] resolution = BitmapFactoryUtils.decodeSize(FramesSdk.getAppResource(), frameId);
            frameLimit = new Rect(0, 0, (int) resolution[0], (int) resolution[1]);
        }
        return frameLimit;
    }

    /**
     * Picks the smaller axis ratio so the scaled image limit fits inside imageRect. Example: a
     * 200x100 image against a 100x100 frame has proportions 2 and 1, so the height ratio 100/100 =
     * 1 is used, not the width ratio 2.
     */
    public float calculateScale(final Rect imageRect) {
        final Rect frameRect = getImageLimit();
        final float imageProportion = ((float) imageRect.width()) / imageRect.height();

        final float frameProportion = ((float) frameRect.width()) / frameRect.height();
        final float scaleCoefficient;
        if (imageProportion < frameProportion) {
            scaleCoefficient = (float) imageRect.width() / (float) frameRect.width();
        } else {
            scaleCoefficient = (float) imageRect.height() / (float) frameRect.height();
        }
        return scaleCoefficient;
    }

    public BigDecimal calculateScale(final RelativeRect imageRect) {
        final Rect frameRect = getImageLimit();
        final RelativeRect frameRelativeRect = new RelativeRect(frameRect, frameRect);
        final BigDecimal imageProportion = imageRect.getSourceAspect();
        final BigDecimal frameProportion = frameRelativeRect.getSourceAspect();
        // lessOrEqual sends equal proportions to the width ratio while the Rect overload sends
        // them to height; with equal proportions both ratios agree up to rounding.
        if (RelativeRect.Is.value(imageProportion).lessOrEqual(frameProportion)) {
            return imageRect.width().divide(frameRelativeRect.width(), RelativeRect.MATH_CONTEXT);
        } else {
            return imageRect.height().divide(frameRelativeRect.height(), RelativeRect.MATH_CONTEXT);
        }
    }

    /**
     * Returns {offsetX, offsetY, scale}: scale maps the outer limit onto the image limit along the
     * axis chosen by the same proportion test as calculateScale, and the offsets are the image
     * limit's left and top times that scale. With both limits equal at the origin the result is
     * {0, 0, 1}.
     */
    public float[] calculateOuterOffsetAndScale() {
        final Rect frameRect = getOuterLimit();
        final Rect frameSourceRect = getImageLimit();
        final float frameProportion = ((float) frameRect.width()) / frameRect.height();
        final float frameSourceProportion = ((float) frameSourceRect.width()) / frameSourceRect.height();
        final float scale;
        final float offsetX;
        final float offsetY;
        if (frameSourceProportion < frameProportion) {
            scale = (float) frameSourceRect.width() / (float) frameRect.width();
        } else {
            scale = (float) frameSourceRect.height() / (float) frameRect.height();
        }
        offsetX = frameSourceRect.left * scale;
        offsetY = frameSourceRect.top * scale;
        return new float[]{offsetX, offsetY, scale};
    }

    /**
     * Bounding box of the frame and image limits, built as a new Rect on each call.
     */
    public Rect getOuterLimit() {
        final Rect frameRect = getFrameLimit();
        final Rect imageRect = getImageLimit();
        return new Rect(
                Math.min(frameRect.left, imageRect.left),
                Math.min(frameRect.top, imageRect.top),
                Math.max(frameRect.right, imageRect.right),
                Math.max(frameRect.bottom, imageRect.bottom)
        );
    }

    @Override
    public float getAspect() {
        // A null aspect config or one in free-crop mode falls back to the frame's width-to-height
        // ratio.
        if (aspectConfig != null && !aspectConfig.isFreeCrop()) {
            return aspectConfig.getAspect();
        } else {
            return getFrameAspect();
        }
    }

    /**
     * This config never requests a fixed crop size: width and height are 0 and hasSpecificSize is
     * false.
     */
    @Override
    public int getCropWidth() {
        return 0;
    }

    @Override
    public int getCropHeight() {
        return 0;
    }

    @Override
    public boolean isFreeCrop() {
        return false;
    }

    @Override
    public boolean hasSpecificSize() {
        return false;
    }

    /**
     * The order must match the Parcel constructor. imageLimit and frameLimit are written even
     * when still null, so an unfilled cache stays unfilled.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(useLimitMask ? (byte) 1 : (byte) 0);
        dest.writeByte(hasMaskResource ? (byte) 1 : (byte) 0);
        dest.writeInt(frameId);
        dest.writeInt(frameMaskId);
        dest.writeParcelable(aspectConfig, flags);
        dest.writeParcelable(imageLimit, flags);
        dest.writeParcelable(frameLimit, flags);
        dest.writeByte(is9Patch ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<FrameConfig> CREATOR = new Creator<FrameConfig>() {
        @Override
        public FrameConfig createFromParcel(final Parcel source) {
            return new FrameConfig(source);
        }

        @Override
        public FrameConfig[] newArray(final int size) {
            return new FrameConfig[size];
        }
    };
}
