package android.support.v8.renderscript;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the RenderScript support runtime's ScriptC (no runtime is served here, and no
 * script compiler). The bitcode given to it is the UTF-8 name of a Java class that carries the
 * script; that class is created and run in place of the bitcode. Its export slots are read from
 * the binding's (the subclass's) exportVarIdx_, exportFuncIdx_ and exportForEachIdx_ constants.
 */
public class ScriptC extends Script {

    /**
     * Loads a script.
     * @param rs the context
     * @param resName the script's name
     * @param bitcode32 the script for 32-bit devices
     * @param bitcode64 the script for 64-bit devices
     */
    protected ScriptC(RenderScript rs, String resName, byte[] bitcode32, byte[] bitcode64) {
        super(rs);
        byte[] bitcode = System.getProperty("os.arch", "").contains("64") ? bitcode64 : bitcode32;
        try {
            mJavaScript = Class.forName(new String(bitcode, StandardCharsets.UTF_8), true,
                    getClass().getClassLoader()).getDeclaredConstructor().newInstance();
            for (Field field : getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                field.setAccessible(true);
                String name = field.getName();
                if (name.startsWith("exportVarIdx_")) {
                    mVarNames.put(field.getInt(null), name.substring("exportVarIdx_".length()));
                } else if (name.startsWith("exportFuncIdx_")) {
                    mFuncNames.put(field.getInt(null), name.substring("exportFuncIdx_".length()));
                } else if (name.startsWith("exportForEachIdx_")) {
                    mForEachNames.put(field.getInt(null), name.substring("exportForEachIdx_".length()));
                }
            }
        } catch (ReflectiveOperationException ex) {
            throw new RSRuntimeException("Loading script " + resName + " failed: " + ex);
        }
    }
}
