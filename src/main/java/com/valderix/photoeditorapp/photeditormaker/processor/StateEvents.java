package com.valderix.photoeditorapp.photeditormaker.processor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the Event enum of a state model. Its int codes are kept in the *Event classes beside it.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface StateEvents {
}
