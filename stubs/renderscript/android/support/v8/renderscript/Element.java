package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript support runtime's Element (no runtime is served here): the type of
 * one cell of an allocation, a data type times a vector size. A vector of 3 takes the room of 4,
 * as in the real runtime.
 */
public class Element extends BaseObj {

    /**
     * The data types the script of this project uses.
     */
    enum DataType {
        SIGNED_8(1), SIGNED_32(4), UNSIGNED_8(1), FLOAT_32(4), RS_ALLOCATION(4);

        final int mSize;

        DataType(int size) {
            mSize = size;
        }
    }

    final DataType mType;

    final int mVectorSize;

    private Element(RenderScript rs, DataType type, int vectorSize) {
        super(rs);
        mType = type;
        mVectorSize = vectorSize;
    }

    /**
     * @param rs the context
     * @return a signed 8 bit element
     */
    public static Element I8(RenderScript rs) {
        return new Element(rs, DataType.SIGNED_8, 1);
    }

    /**
     * @param rs the context
     * @return a signed 32 bit element
     */
    public static Element I32(RenderScript rs) {
        return new Element(rs, DataType.SIGNED_32, 1);
    }

    /**
     * @param rs the context
     * @return four unsigned bytes, as an RGBA pixel
     */
    public static Element U8_4(RenderScript rs) {
        return new Element(rs, DataType.UNSIGNED_8, 4);
    }

    /**
     * @param rs the context
     * @return three floats
     */
    public static Element F32_3(RenderScript rs) {
        return new Element(rs, DataType.FLOAT_32, 3);
    }

    /**
     * @param rs the context
     * @return three signed 32 bit ints
     */
    public static Element I32_3(RenderScript rs) {
        return new Element(rs, DataType.SIGNED_32, 3);
    }

    /**
     * @param rs the context
     * @return an element holding an allocation, the type of a script's allocation variables
     */
    public static Element ALLOCATION(RenderScript rs) {
        return new Element(rs, DataType.RS_ALLOCATION, 1);
    }

    /**
     * @return the bytes one cell of this element takes
     */
    public int getBytesSize() {
        return mType.mSize * (mVectorSize == 3 ? 4 : mVectorSize);
    }

    /**
     * @param e another element
     * @return true when both have the same data type and vector size
     */
    public boolean isCompatible(Element e) {
        return this == e || (mType == e.mType && mVectorSize == e.mVectorSize);
    }
}
