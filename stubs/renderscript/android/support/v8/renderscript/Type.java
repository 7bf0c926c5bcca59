package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript support runtime's Type (no runtime is served here): an element and
 * the X and Y sizes of an allocation. Only the base level is held; there are no mipmaps or faces.
 */
public class Type extends BaseObj {

    private final Element mElement;

    private final int mDimX;

    private final int mDimY;

    private Type(RenderScript rs, Element element, int x, int y) {
        super(rs);
        mElement = element;
        mDimX = x;
        mDimY = y;
    }

    /**
     * @return the element of each cell
     */
    public Element getElement() {
        return mElement;
    }

    /**
     * @return the X size in cells
     */
    public int getX() {
        return mDimX;
    }

    /**
     * @return the Y size in cells, 0 for a 1D type
     */
    public int getY() {
        return mDimY;
    }

    /**
     * @return the number of cells
     */
    int getCount() {
        return mDimX * Math.max(mDimY, 1);
    }

    /**
     * Builds a Type.
     */
    public static class Builder {

        private final RenderScript mRS;

        private final Element mElement;

        private int mDimX = 1;

        private int mDimY;

        /**
         * @param rs the context
         * @param e the element of each cell
         */
        public Builder(RenderScript rs, Element e) {
            mRS = rs;
            mElement = e;
        }

        /**
         * @param value the X size in cells, at least 1
         * @return this builder
         */
        public Builder setX(int value) {
            mDimX = value;
            return this;
        }

        /**
         * @param value the Y size in cells, at least 1
         * @return this builder
         */
        public Builder setY(int value) {
            mDimY = value;
            return this;
        }

        /**
         * @param value whether mipmaps are wanted; the stand-in holds the base level only
         * @return this builder
         */
        public Builder setMipmaps(boolean value) {
            return this;
        }

        /**
         * @return the new Type
         */
        public Type create() {
            return new Type(mRS, mElement, mDimX, mDimY);
        }
    }
}
