package com.valderix.photoeditorapp.photeditormaker;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

/**
 * Java binding to the RenderScript script "jpeg". Every index passed to setVar, bindAllocation,
 * forEach and invoke must match the export order in that script; the exportVarIdx, exportFuncIdx
 * and exportForEachIdx constants list that order.
 */
public class ScriptC_jpeg extends ScriptC {
    private static final String resourceName = "jpeg";
    private static final int exportForEachIdx_forwardDCT = 1;
    private static final int exportForEachIdx_root = 0;
    private static final int exportFuncIdx_bufferIt = 4;
    private static final int exportFuncIdx_flushBuffer = 0;
    private static final int exportFuncIdx_huffmanEncode = 6;
    private static final int exportFuncIdx_initHuf = 3;
    private static final int exportFuncIdx_initMatrix = 1;
    private static final int exportFuncIdx_setup = 7;
    private static final int exportFuncIdx_writeEOI = 5;
    private static final int exportFuncIdx_writeHeaders = 2;
    private static final int exportVarIdx_ENCODER_COMMENT = 4;
    private static final int exportVarIdx_imageHeight = 1;
    private static final int exportVarIdx_imageWidth = 2;
    private static final int exportVarIdx_quality = 0;
    private static final int exportVarIdx_rsAllocationInfoStore = 3;
    private static final int exportVarIdx_rsAllocationQ = 7;
    private static final int exportVarIdx_rsAllocationWriteBuffer = 5;
    private static final int exportVarIdx_rsAllocationYUV = 6;

    private Element u8x4Element;
    private Element f32x3Element;
    private Element i32Element;
    private Element allocationElement;
    private Allocation ENCODER_COMMENT;
    private FieldPacker allocationFieldPacker;
    private FieldPacker i32FieldPacker;
    private int imageHeight;
    private int imageWidth;
    /**
     * Java-side copy only. The script gets a value only through set_quality, so 80 here is not
     * sent until a setter runs. Changes made inside the script are never read back into these
     * fields.
     */
    private int quality = 80;
    private Allocation rsAllocationInfoStore;
    private Allocation rsAllocationQ;
    private Allocation rsAllocationWriteBuffer;
    private Allocation rsAllocationYUV;

    public ScriptC_jpeg(RenderScript rs) {
        // Both 32-bit and 64-bit bitcode are passed so the runtime can load the one that matches
        // the device.
        super(rs, "jpeg", jpegBitCode.getBitCode32(), jpegBitCode.getBitCode64());
        this.i32Element = Element.I32(rs);
        this.imageHeight = 0;
        this.imageWidth = 0;
        this.allocationElement = Element.ALLOCATION(rs);
        this.u8x4Element = Element.U8_4(rs);
        this.f32x3Element = Element.F32_3(rs);
    }

    /**
     * Each setter writes to the script first, then updates the cached field, under the object
     * lock.
     */
    public synchronized void set_quality(int v) {
        setVar(0, v);
        this.quality = v;
    }

    public int get_quality() {
        return this.quality;
    }

    public FieldID getFieldID_quality() {
        return createFieldID(0, null);
    }

    public synchronized void set_imageHeight(int v) {
        setVar(1, v);
        this.imageHeight = v;
    }

    public int get_imageHeight() {
        return this.imageHeight;
    }

    public FieldID getFieldID_imageHeight() {
        return createFieldID(1, null);
    }

    public synchronized void set_imageWidth(int v) {
        setVar(2, v);
        this.imageWidth = v;
    }

    public int get_imageWidth() {
        return this.imageWidth;
    }

    public FieldID getFieldID_imageWidth() {
        return createFieldID(2, null);
    }

    public synchronized void set_rsAllocationInfoStore(Allocation v) {
        setVar(3, v);
        this.rsAllocationInfoStore = v;
    }

    public Allocation get_rsAllocationInfoStore() {
        return this.rsAllocationInfoStore;
    }

    public FieldID getFieldID_rsAllocationInfoStore() {
        return createFieldID(3, null);
    }

    /**
     * The allocation is bound rather than copied, so the script works on its memory directly.
     * Passing null unbinds it.
     */
    public void bind_ENCODER_COMMENT(Allocation v) {
        this.ENCODER_COMMENT = v;
        if (v == null) {
            bindAllocation(null, 4);
        } else {
            bindAllocation(v, 4);
        }
    }

    public Allocation get_ENCODER_COMMENT() {
        return this.ENCODER_COMMENT;
    }

    public synchronized void set_rsAllocationWriteBuffer(Allocation v) {
        setVar(5, v);
        this.rsAllocationWriteBuffer = v;
    }

    public Allocation get_rsAllocationWriteBuffer() {
        return this.rsAllocationWriteBuffer;
    }

    public FieldID getFieldID_rsAllocationWriteBuffer() {
        return createFieldID(5, null);
    }

    public synchronized void set_rsAllocationYUV(Allocation v) {
        setVar(6, v);
        this.rsAllocationYUV = v;
    }

    public Allocation get_rsAllocationYUV() {
        return this.rsAllocationYUV;
    }

    public FieldID getFieldID_rsAllocationYUV() {
        return createFieldID(6, null);
    }

    public synchronized void set_rsAllocationQ(Allocation v) {
        setVar(7, v);
        this.rsAllocationQ = v;
    }

    public Allocation get_rsAllocationQ() {
        return this.rsAllocationQ;
    }

    public FieldID getFieldID_rsAllocationQ() {
        return createFieldID(7, null);
    }

    public KernelID getKernelID_root() {
        return createKernelID(0, 57, null, null);
    }

    public void forEach_root(Allocation aout) {
        forEach_root(aout, null);
    }

    public void forEach_root(Allocation aout, LaunchOptions sc) {
        // The output must hold four unsigned bytes per cell; any other element type is rejected
        // before launch.
        if (!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(0, aout, (Allocation) null, null, sc);
    }

    public KernelID getKernelID_forwardDCT() {
        return createKernelID(1, 57, null, null);
    }

    public void forEach_forwardDCT(Allocation aout) {
        forEach_forwardDCT(aout, null);
    }

    public void forEach_forwardDCT(Allocation aout, LaunchOptions sc) {
        // The output must hold three floats per cell.
        if (!aout.getType().getElement().isCompatible(this.f32x3Element)) {
            throw new RSRuntimeException("Type mismatch with F32_3!");
        }
        forEach(1, aout, (Allocation) null, null, sc);
    }

    public InvokeID getInvokeID_flushBuffer() {
        return createInvokeID(0);
    }

    public void invoke_flushBuffer() {
        invoke(0);
    }

    public InvokeID getInvokeID_initMatrix() {
        return createInvokeID(1);
    }

    public void invoke_initMatrix(int newQuality) {
        // The FieldPacker size must equal the packed argument bytes: one int32 is 4.
        FieldPacker initMatrix_fp = new FieldPacker(4);
        initMatrix_fp.addI32(newQuality);
        invoke(1, initMatrix_fp);
    }

    public InvokeID getInvokeID_writeHeaders() {
        return createInvokeID(2);
    }

    /**
     * Width comes before height here, unlike invoke_setup. addU32 takes a long because Java has no
     * unsigned int, so each value must lie between 0 and 4294967295.
     */
    public void invoke_writeHeaders(long imageWidth, long imageHeight) {
        FieldPacker writeHeaders_fp = new FieldPacker(8);
        writeHeaders_fp.addU32(imageWidth);
        writeHeaders_fp.addU32(imageHeight);
        invoke(2, writeHeaders_fp);
    }

    public InvokeID getInvokeID_initHuf() {
        return createInvokeID(3);
    }

    public void invoke_initHuf() {
        invoke(3);
    }

    public InvokeID getInvokeID_bufferIt() {
        return createInvokeID(4);
    }

    public void invoke_bufferIt(int code, int bits) {
        // Two int32 values give 8 bytes, packed as code then bits.
        FieldPacker bufferIt_fp = new FieldPacker(8);
        bufferIt_fp.addI32(code);
        bufferIt_fp.addI32(bits);
        invoke(4, bufferIt_fp);
    }

    public InvokeID getInvokeID_writeEOI() {
        return createInvokeID(5);
    }

    public void invoke_writeEOI() {
        invoke(5);
    }

    public InvokeID getInvokeID_huffmanEncode() {
        return createInvokeID(6);
    }

    public void invoke_huffmanEncode(long imageWidth, long imageHeight) {
        // This uses the same 8-byte width-then-height layout as invoke_writeHeaders.
        FieldPacker huffmanEncode_fp = new FieldPacker(8);
        huffmanEncode_fp.addU32(imageWidth);
        huffmanEncode_fp.addU32(imageHeight);
        invoke(6, huffmanEncode_fp);
    }

    public InvokeID getInvokeID_setup() {
        return createInvokeID(7);
    }

    public void invoke_setup(int newQuality, int newHeight, int newWidth) {
        // Three int32 values give 12 bytes, packed as quality, height, width to match the script's
        // parameter order.
        FieldPacker setup_fp = new FieldPacker(12);
        setup_fp.addI32(newQuality);
        setup_fp.addI32(newHeight);
        setup_fp.addI32(newWidth);
        invoke(7, setup_fp);
    }
}
