package com.valderix.photoeditorapp.photeditormaker.ui.utilities;

/**
 * Enum lookups by name.
 */
public class EnumMagic {

    /**
     * @param enumClass the enum to search
     * @param name the name of the constant
     * @return the constant of that name, or null if the enum has none
     */
    public static Enum convertTo(Class<? extends Enum> enumClass, String name) {
        for (Enum constant : enumClass.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return null;
    }
}
