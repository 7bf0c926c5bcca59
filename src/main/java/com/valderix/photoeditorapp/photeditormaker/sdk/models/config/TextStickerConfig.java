/*
 * Holds a sticker's text and colour as final fields and carries them through a Parcel, where
 * CREATOR rebuilds an instance through the protected Parcel constructor.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/**
 * A sticker showing a text in one colour; its layer opens the text tool.
 */
public class TextStickerConfig implements AbstractConfig.StickerConfigInterface {
    private final String text;
    /**
     * A packed colour int, parcelled as a single int.
     */
    @ColorInt
    private final int color;

    public TextStickerConfig(@NonNull final String text, @ColorInt final int color) {
        this.text = text;
        this.color = color;
    }

    @NonNull
    @Override
    public STICKER_TYPE getType() {
        // Always TEXT, whatever text or colour the config holds.
        return STICKER_TYPE.TEXT;
    }

    /**
     * Text first, then colour; the Parcel constructor reads them in the same order.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.text);
        dest.writeInt(this.color);
    }

    protected TextStickerConfig(final Parcel in) {
        this.text = in.readString();
        this.color = in.readInt();
    }

    /**
     * Zero because only a string and an int are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name when unparcelling; createFromParcel hands the parcel
     * to the protected constructor.
     */
    public static final Parcelable.Creator<TextStickerConfig> CREATOR = new Parcelable.Creator<TextStickerConfig>() {
        @Override
        public TextStickerConfig createFromParcel(final Parcel source) {
            return new TextStickerConfig(source);
        }

        @Override
        public TextStickerConfig[] newArray(final int size) {
            return new TextStickerConfig[size];
        }
    };
}
