package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the RenderScript support runtime's FieldPacker (no runtime is served here): packs
 * the arguments of a script function little-endian, in order.
 */
public class FieldPacker {

    private final ByteBuffer mData;

    /**
     * @param len the number of bytes the packed values take
     */
    public FieldPacker(int len) {
        mData = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * @param v a signed 32 bit value
     */
    public void addI32(int v) {
        mData.putInt(v);
    }

    /**
     * @param v an unsigned 32 bit value, 0 to 4294967295
     */
    public void addU32(long v) {
        mData.putInt((int) v);
    }

    /**
     * @return a little-endian view of the packed bytes, from the first
     */
    ByteBuffer getData() {
        return ByteBuffer.wrap(mData.array()).order(ByteOrder.LITTLE_ENDIAN);
    }
}
