/*
 * Describes one image sticker option: the base config keeps the name and thumbnail ids, and this
 * class adds a single drawable or raw resource id for the sticker, reports the IMAGE sticker type
 * and uses the sticker list-item layout. It is Parcelable, with the sticker id stored after the
 * base state.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;

import com.valderix.photoeditorapp.photeditormaker.R;

public class ImageStickerConfig extends AbstractConfig implements AbstractConfig.StickerConfigInterface {
    @DrawableRes
    @RawRes
    private final int stickerId;

    public ImageStickerConfig(final @StringRes int nameId,
                              final @DrawableRes int thumbId,
                              final @DrawableRes int stickerId) {
        super(nameId, thumbId);
        this.stickerId = stickerId;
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
    public int getStickerId() {
        return stickerId;
    }

    @NonNull
    @Override
    public STICKER_TYPE getType() {
        return STICKER_TYPE.IMAGE;
    }

    /**
     * The id goes after the base state because the Parcel constructor reads the base fields first
     * and the id last; changing one order without the other misreads the parcel.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.stickerId);
    }

    protected ImageStickerConfig(final Parcel in) {
        super(in);
        stickerId = in.readInt();
    }

    public static final Parcelable.Creator<ImageStickerConfig> CREATOR = new Creator<ImageStickerConfig>() {
        @Override
        public ImageStickerConfig createFromParcel(final Parcel source) {
            return new ImageStickerConfig(source);
        }

        @Override
        public ImageStickerConfig[] newArray(final int size) {
            return new ImageStickerConfig[size];
        }
    };
}
