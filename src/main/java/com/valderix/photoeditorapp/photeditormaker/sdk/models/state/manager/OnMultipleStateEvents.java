package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Is a Annotation that handled by {@link StateHandler}.
 * This Annotation List a Container of {@link OnStateEvent} List.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnMultipleStateEvents {
    /**
     * Each entry becomes its own delegation in StateHandler.registerSettingsEventListener, and all
     * of them call the same method.
     */
    OnStateEvent value()[];
}
