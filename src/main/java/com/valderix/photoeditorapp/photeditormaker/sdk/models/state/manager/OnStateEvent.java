/*
 * StateHandler reads this runtime method annotation to call the method when the named model class
 * fires a matching event id.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnStateEvent {
    Class<? extends StateObservable<?>> model();

    /**
     * When empty, only the invalidation and revert ids that the flags below allow will match.
     */
    int[] event() default {};

    boolean doInitCall() default true;

    boolean onInvalidation() default  true;

    boolean onRevert() default true;
}
