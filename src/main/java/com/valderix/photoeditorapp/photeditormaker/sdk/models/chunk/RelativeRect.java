package com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk;

import android.graphics.Rect;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A rect in fractions of a source rect: x values relative to the source width, y values relative
 * to its height, both from the source's top left corner. The source aspect is kept, since the
 * fractions alone lose it. For source 0,0,200,100 and rect 50,50,150,100 this is
 * 0.25,0.5,0.75,1 with aspect 2.
 */
public class RelativeRect {
    /**
     * One half, for centring.
     */
    public static final BigDecimal HALF = new BigDecimal("0.5");

    /**
     * Divisions need a context, because 1/3 does not terminate. DECIMAL64 keeps 16 digits.
     */
    public static final MathContext MATH_CONTEXT = MathContext.DECIMAL64;

    private BigDecimal left;
    private BigDecimal top;
    private BigDecimal right;
    private BigDecimal bottom;
    private final BigDecimal sourceAspect;

    /**
     * @param source the rect the fractions refer to; it needs a nonzero width and height
     * @param rect   the rect to express in fractions of source
     */
    public RelativeRect(Rect source, Rect rect) {
        BigDecimal width = new BigDecimal(source.width());
        BigDecimal height = new BigDecimal(source.height());
        left = new BigDecimal(rect.left - source.left).divide(width, MATH_CONTEXT);
        top = new BigDecimal(rect.top - source.top).divide(height, MATH_CONTEXT);
        right = new BigDecimal(rect.right - source.left).divide(width, MATH_CONTEXT);
        bottom = new BigDecimal(rect.bottom - source.top).divide(height, MATH_CONTEXT);
        sourceAspect = width.divide(height, MATH_CONTEXT);
    }

    public BigDecimal left() {
        return left;
    }

    public BigDecimal top() {
        return top;
    }

    public BigDecimal width() {
        return right.subtract(left);
    }

    public BigDecimal height() {
        return bottom.subtract(top);
    }

    /**
     * @return the source's width over its height
     */
    public BigDecimal getSourceAspect() {
        return sourceAspect;
    }

    /**
     * Moves the rect by dx and dy, in the same fractions.
     */
    public RelativeRect offset(BigDecimal dx, BigDecimal dy) {
        left = left.add(dx);
        right = right.add(dx);
        top = top.add(dy);
        bottom = bottom.add(dy);
        return this;
    }

    /**
     * Multiplies every edge by the factor, so the rect scales about the source's top left corner.
     */
    public RelativeRect scale(BigDecimal factor) {
        left = left.multiply(factor, MATH_CONTEXT);
        top = top.multiply(factor, MATH_CONTEXT);
        right = right.multiply(factor, MATH_CONTEXT);
        bottom = bottom.multiply(factor, MATH_CONTEXT);
        return this;
    }

    /**
     * Readable comparisons of BigDecimal values, whatever their scale: 1.0 equals 1.00.
     */
    public static class Is {
        private final BigDecimal value;

        private Is(BigDecimal value) {
            this.value = value;
        }

        public static Is value(BigDecimal value) {
            return new Is(value);
        }

        public boolean lessOrEqual(BigDecimal other) {
            return value.compareTo(other) <= 0;
        }
    }
}
