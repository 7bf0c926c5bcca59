package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript support runtime's RSRuntimeException (no runtime is served here):
 * thrown when a script call cannot run.
 */
public class RSRuntimeException extends RuntimeException {

    /**
     * @param string what went wrong
     */
    public RSRuntimeException(String string) {
        super(string);
    }
}
