package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the RenderScript support runtime's Allocation (no runtime is served here): real
 * memory of a {@link Type}, little-endian, one cell after another in rows of X cells. Scripts run
 * as Java code on the same memory, so there is nothing to copy between Java and script sides.
 */
public class Allocation extends BaseObj {

    /**
     * The allocation is used by scripts.
     */
    public static final int USAGE_SCRIPT = 0x0001;

    private final Type mType;

    private ByteBuffer mMemory;

    private Allocation(RenderScript rs, Type type) {
        super(rs);
        mType = type;
        mMemory = ByteBuffer.allocate(type.getCount() * type.getElement().getBytesSize())
                .order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * @param rs the context
     * @param type the type of the memory
     * @return a new allocation of that type, zero-filled
     */
    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(rs, type);
    }

    /**
     * @param rs the context
     * @param e the element of each cell
     * @param count the number of cells
     * @return a new 1D allocation, zero-filled
     */
    public static Allocation createSized(RenderScript rs, Element e, int count) {
        return new Allocation(rs, new Type.Builder(rs, e).setX(count).create());
    }

    /**
     * @param rs the context
     * @param b the bitmap
     * @return a new 2D U8_4 allocation of the bitmap's size holding its pixels as RGBA bytes
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Type type = new Type.Builder(rs, Element.U8_4(rs)).setX(b.getWidth()).setY(b.getHeight()).create();
        Allocation allocation = new Allocation(rs, type);
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int pixel : pixels) {
            // ARGB int -> R, G, B, A bytes: little-endian ABGR int.
            allocation.mMemory.putInt((pixel & 0xFF00FF00) | ((pixel >> 16) & 0xFF) | ((pixel & 0xFF) << 16));
        }
        allocation.mMemory.clear();
        return allocation;
    }

    /**
     * @return the type of the memory
     */
    public Type getType() {
        return mType;
    }

    /**
     * @return the size of the memory in bytes
     */
    public int getBytesSize() {
        return mType.getCount() * mType.getElement().getBytesSize();
    }

    /**
     * @return a little-endian view of the memory, shared with the allocation
     */
    public ByteBuffer getByteBuffer() {
        return mMemory.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Makes the memory of one usage up to date with the others. Java and scripts share one memory
     * here, so it is up to date already.
     * @param srcLocation the usage that was written, e.g. {@link #USAGE_SCRIPT}
     */
    public void syncAll(int srcLocation) {
    }

    /**
     * Copies the whole memory, read as 32 bit ints, into d.
     * @param d the destination, as long as the allocation has ints
     */
    public void copyTo(int[] d) {
        getByteBuffer().asIntBuffer().get(d);
    }

    /**
     * Copies cells off to off + count - 1 of a 1D allocation into d.
     * @param off the first cell
     * @param count the number of cells
     * @param d the destination
     */
    public void copy1DRangeTo(int off, int count, byte[] d) {
        int size = mType.getElement().getBytesSize();
        ByteBuffer memory = getByteBuffer();
        memory.position(off * size);
        memory.get(d, 0, count * size);
    }

    /**
     * Frees the memory.
     */
    @Override
    public void destroy() {
        super.destroy();
        mMemory = null;
    }
}
