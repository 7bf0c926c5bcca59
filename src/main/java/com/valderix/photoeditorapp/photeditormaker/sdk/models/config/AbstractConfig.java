package com.valderix.photoeditorapp.photeditormaker.sdk.models.config;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * Base of the configs offered in the editor's lists: a name and a thumbnail resource, and the
 * list item layout that shows them. The nested interfaces are the config kinds the models hold.
 */
public abstract class AbstractConfig implements Parcelable {

    @StringRes
    private final int nameId;
    @DrawableRes
    private final int thumbId;

    public AbstractConfig(final @StringRes int nameId, final @DrawableRes int thumbId) {
        this.nameId = nameId;
        this.thumbId = thumbId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: name, then thumbnail.
     */
    protected AbstractConfig(final Parcel in) {
        this.nameId = in.readInt();
        this.thumbId = in.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.nameId);
        dest.writeInt(this.thumbId);
    }

    /**
     * @return the layout of this config's list item
     */
    @LayoutRes
    public abstract int getLayout();

    /**
     * @return true if the list item of this config can be selected
     */
    public abstract boolean isSelectable();

    /**
     * A filter applied to the image, as FilterSettings holds it.
     */
    public interface ImageFilterInterface extends Parcelable {
    }

    /**
     * The content of a sticker layer.
     */
    public interface StickerConfigInterface extends Parcelable {
        /**
         * @return whether the sticker shows an image or a text
         */
        @NonNull
        STICKER_TYPE getType();

        enum STICKER_TYPE {
            IMAGE, TEXT
        }
    }

    /**
     * A frame drawn around the image, as FrameSettings holds it.
     */
    public interface FrameConfigInterface extends Parcelable {
        /**
         * @return true for the "no frame" entry
         */
        boolean isNonFrame();

        /**
         * @return true if the frame has a mask resource
         */
        boolean hasMask();

        /**
         * @param imageRect the rect the image is shown in
         * @return the rect the whole frame is drawn in around that image rect
         */
        Rect calculateOuterRect(Rect imageRect);
    }

    /**
     * The aspect a crop is held to.
     */
    public interface AspectConfigInterface extends Parcelable {
        /**
         * @return width over height
         */
        float getAspect();

        /**
         * @return the width in pixels of a crop with a specific size
         */
        int getCropWidth();

        /**
         * @return the height in pixels of a crop with a specific size
         */
        int getCropHeight();

        /**
         * @return true if the crop may take any aspect
         */
        boolean isFreeCrop();

        /**
         * @return true if the crop has a size in pixels, not just an aspect
         */
        boolean hasSpecificSize();
    }
}
