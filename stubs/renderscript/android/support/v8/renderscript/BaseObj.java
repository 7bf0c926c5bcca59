package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript support runtime's BaseObj (no runtime is served here): the base of
 * every object that belongs to a {@link RenderScript} context.
 */
public class BaseObj {

    final RenderScript mRS;

    BaseObj(RenderScript rs) {
        mRS = rs;
    }

    /**
     * Frees what the object holds; it must not be used afterwards. Here the garbage collector
     * frees it, so nothing is left to do.
     */
    public void destroy() {
    }
}
