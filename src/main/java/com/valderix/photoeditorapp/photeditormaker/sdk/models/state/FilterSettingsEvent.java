/*
 * Integer codes equal to the ordinals of FilterSettings.Event, FILTER and INTENSITY.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

public class FilterSettingsEvent {
    public static final int FILTER = 2;
    public static final int INTENSITY = 3;
}
