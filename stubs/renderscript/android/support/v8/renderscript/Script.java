package android.support.v8.renderscript;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RenderScript support runtime's Script (no runtime is served here). The script
 * runs as a Java object (see {@link ScriptC}): a variable of export slot n is its field, a function
 * its method and a kernel its method taking (cell, x, y), each named as the binding's
 * exportVarIdx_, exportFuncIdx_ and exportForEachIdx_ constants of slot n name it.
 */
public class Script extends BaseObj {

    /**
     * The Java form of the script.
     */
    Object mJavaScript;

    /**
     * Names of the exported variables, functions and kernels by slot.
     */
    final Map<Integer, String> mVarNames = new HashMap<>();
    final Map<Integer, String> mFuncNames = new HashMap<>();
    final Map<Integer, String> mForEachNames = new HashMap<>();

    Script(RenderScript rs) {
        super(rs);
    }

    /**
     * Names a kernel of a script.
     */
    public static final class KernelID extends BaseObj {
        KernelID(RenderScript rs) {
            super(rs);
        }
    }

    /**
     * Names a function of a script.
     */
    public static final class InvokeID extends BaseObj {
        InvokeID(RenderScript rs) {
            super(rs);
        }
    }

    /**
     * Names a variable of a script.
     */
    public static final class FieldID extends BaseObj {
        FieldID(RenderScript rs) {
            super(rs);
        }
    }

    /**
     * Limits a kernel launch to part of its allocation; the stand-in runs every cell.
     */
    public static final class LaunchOptions {
    }

    /**
     * @param slot the export slot of the kernel
     * @param sig the kernel's signature bits
     * @param ein the input element, or null
     * @param eout the output element, or null
     * @return the id of the kernel
     */
    protected KernelID createKernelID(int slot, int sig, Element ein, Element eout) {
        return new KernelID(mRS);
    }

    /**
     * @param slot the export slot of the function
     * @return the id of the function
     */
    protected InvokeID createInvokeID(int slot) {
        return new InvokeID(mRS);
    }

    /**
     * @param slot the export slot of the variable
     * @param e its element, or null
     * @return the id of the variable
     */
    protected FieldID createFieldID(int slot, Element e) {
        return new FieldID(mRS);
    }

    /**
     * Runs a function without arguments.
     * @param slot the export slot of the function
     */
    protected void invoke(int slot) {
        invoke(slot, null);
    }

    /**
     * Runs a function; its int arguments are read as signed and its long ones as unsigned 32 bit
     * values, in order, from v.
     * @param slot the export slot of the function
     * @param v the packed arguments, or null when there are none
     */
    protected void invoke(int slot, FieldPacker v) {
        Method method = method(mFuncNames.get(slot));
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        ByteBuffer data = v == null ? null : v.getData();
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == long.class ? (Object) (data.getInt() & 0xFFFFFFFFL) : (Object) data.getInt();
        }
        call(method, args);
    }

    /**
     * Runs a kernel once per cell of ain, with the cell (int[] or, for floats, float[]) and its x
     * and y. The kernels of this project write through the script's variables, so aout, v and sc
     * are not used.
     * @param slot the export slot of the kernel
     * @param ain the input allocation
     * @param aout the output allocation, or null
     * @param v the packed user data, or null
     * @param sc the launch options, or null
     */
    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
        Method method = method(mForEachNames.get(slot));
        Type type = ain.getType();
        Element e = type.getElement();
        ByteBuffer memory = ain.getByteBuffer();
        for (int y = 0; y < Math.max(type.getY(), 1); y++) {
            for (int x = 0; x < type.getX(); x++) {
                memory.position((y * type.getX() + x) * e.getBytesSize());
                call(method, cell(memory, e), x, y);
            }
        }
    }

    /**
     * @param index the export slot of the variable
     * @param v its new value
     */
    public void setVar(int index, int v) {
        set(index, v);
    }

    /**
     * @param index the export slot of the variable
     * @param o its new value, an allocation
     */
    public void setVar(int index, BaseObj o) {
        set(index, o);
    }

    /**
     * Binds an allocation to a pointer variable, so the script works on its memory.
     * @param va the allocation, or null to unbind
     * @param slot the export slot of the variable
     */
    public void bindAllocation(Allocation va, int slot) {
        set(slot, va);
    }

    /**
     * Drops the script.
     */
    @Override
    public void destroy() {
        super.destroy();
        mJavaScript = null;
    }

    private static Object cell(ByteBuffer memory, Element e) {
        if (e.mType == Element.DataType.FLOAT_32) {
            float[] cell = new float[e.mVectorSize];
            for (int i = 0; i < cell.length; i++) {
                cell[i] = memory.getFloat();
            }
            return cell;
        }
        int[] cell = new int[e.mVectorSize];
        for (int i = 0; i < cell.length; i++) {
            switch (e.mType) {
                case UNSIGNED_8: cell[i] = memory.get() & 0xFF; break;
                case SIGNED_8: cell[i] = memory.get(); break;
                default: cell[i] = memory.getInt(); break;
            }
        }
        return cell;
    }

    private void set(int slot, Object value) {
        try {
            Field field = mJavaScript.getClass().getDeclaredField(mVarNames.get(slot));
            field.setAccessible(true);
            field.set(mJavaScript, value);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            throw new RSRuntimeException("No variable in slot " + slot + ": " + ex);
        }
    }

    private Method method(String name) {
        for (Method method : mJavaScript.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new RSRuntimeException("No script function " + name);
    }

    private void call(Method method, Object... args) {
        try {
            method.invoke(mJavaScript, args);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof RuntimeException) {
                throw (RuntimeException) ex.getCause();
            }
            throw new RSRuntimeException(ex.getCause().toString());
        } catch (IllegalAccessException ex) {
            throw new RSRuntimeException(ex.toString());
        }
    }
}
