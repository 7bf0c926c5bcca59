package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support runtime's context (no runtime is served here). Scripts run
 * as Java code on the calling thread, so the context itself holds no state.
 */
public class RenderScript {

    private RenderScript() {
    }

    /**
     * Creates a RenderScript context.
     * @param ctx any context of the app
     * @return the new context
     */
    public static RenderScript create(Context ctx) {
        return new RenderScript();
    }
}
