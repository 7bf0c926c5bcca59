/*
 * Java binding for a RenderScript program named "jpeg", loaded from 32-bit and 64-bit bitcode that
 * jpegBitCode supplies. Each exported script global has a slot index. A setter pushes the value
 * with setVar and keeps a Java copy, so a getter returns the last value set from Java, not
 * anything the script changed. Two kernels run over allocations whose element type is checked
 * first, and eight invokable functions are called by index with arguments packed into a
 * FieldPacker. The class does not enforce any order of setup, header, kernel, encoding and end
 * calls.
 */
package com.valderix.photoeditorapp.photeditormaker;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_jpeg extends ScriptC {
    /**
     * The name under which the ScriptC constructor loads the script resource.
     */
    private static final String resourceName = "jpeg";
    /**
     * Kernel slots; forEach and createKernelID use them to choose the kernel, so they must match
     * the compiled script.
     */
    private static final int exportForEachIdx_forwardDCT = 1;
    private static final int exportForEachIdx_root = 0;
    /**
     * Invokable-function slots used by invoke and createInvokeID; a wrong index calls a different
     * function.
     */
    private static final int exportFuncIdx_bufferIt = 4;
    private static final int exportFuncIdx_flushBuffer = 0;
    private static final int exportFuncIdx_huffmanEncode = 6;
    private static final int exportFuncIdx_initHuf = 3;
    private static final int exportFuncIdx_initMatrix = 1;
    private static final int exportFuncIdx_setup = 7;
    private static final int exportFuncIdx_writeEOI = 5;
    private static final int exportFuncIdx_writeHeaders = 2;
    /**
     * Global-variable slots used by setVar, bindAllocation and createFieldID.
     */
    private static final int exportVarIdx_ENCODER_COMMENT = 4;
    private static final int exportVarIdx_imageHeight = 1;
    private static final int exportVarIdx_imageWidth = 2;
    private static final int exportVarIdx_quality = 0;
    private static final int exportVarIdx_rsAllocationInfoStore = 3;
    private static final int exportVarIdx_rsAllocationQ = 7;
    private static final int exportVarIdx_rsAllocationWriteBuffer = 5;
    private static final int exportVarIdx_rsAllocationYUV = 6;

    /**
     * Element types built once in the constructor; the kernel launchers use them to check their
     * input.
     */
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
     * The Java copy starts at 80, but nothing here pushes it to the script, so the script keeps
     * its own initial value until set_quality runs.
     */
    private int quality = 80;
    private Allocation rsAllocationInfoStore;
    private Allocation rsAllocationQ;
    private Allocation rsAllocationWriteBuffer;
    private Allocation rsAllocationYUV;

    /**
     * The support library picks the bitcode that matches the device's pointer size.
     */
    public ScriptC_jpeg(RenderScript rs) {
        super(rs, resourceName, jpegBitCode.getBitCode32(), jpegBitCode.getBitCode64());
        this.i32Element = Element.I32(rs);
        // These zeroes set only the Java copies, not the script globals.
        this.imageHeight = 0;
        this.imageWidth = 0;
        this.allocationElement = Element.ALLOCATION(rs);
        this.u8x4Element = Element.U8_4(rs);
        this.f32x3Element = Element.F32_3(rs);
    }

    /**
     * synchronized so that the script write and the Java copy change together with respect to
     * other setters, while getters read the copy without locking.
     */
    public synchronized void set_quality(int v) {
        setVar(exportVarIdx_quality, v);
        this.quality = v;
    }

    public int get_quality() {
        return this.quality;
    }

    public FieldID getFieldID_quality() {
        return createFieldID(exportVarIdx_quality, null);
    }

    public synchronized void set_imageHeight(int v) {
        setVar(exportVarIdx_imageHeight, v);
        this.imageHeight = v;
    }

    public int get_imageHeight() {
        return this.imageHeight;
    }

    public FieldID getFieldID_imageHeight() {
        return createFieldID(exportVarIdx_imageHeight, null);
    }

    public synchronized void set_imageWidth(int v) {
        setVar(exportVarIdx_imageWidth, v);
        this.imageWidth = v;
    }

    public int get_imageWidth() {
        return this.imageWidth;
    }

    public FieldID getFieldID_imageWidth() {
        return createFieldID(exportVarIdx_imageWidth, null);
    }

    public synchronized void set_rsAllocationInfoStore(Allocation v) {
        setVar(exportVarIdx_rsAllocationInfoStore, v);
        this.rsAllocationInfoStore = v;
    }

    public Allocation get_rsAllocationInfoStore() {
        return this.rsAllocationInfoStore;
    }

    public FieldID getFieldID_rsAllocationInfoStore() {
        return createFieldID(exportVarIdx_rsAllocationInfoStore, null);
    }

    /**
     * Binds the allocation to the script's pointer global rather than copying values, and a null
     * argument clears the binding. Unlike the other globals, this one has no lock and no FieldID
     * accessor.
     */
    public void bind_ENCODER_COMMENT(Allocation v) {
        this.ENCODER_COMMENT = v;
        if (v == null) {
            bindAllocation(null, exportVarIdx_ENCODER_COMMENT);
        } else {
            bindAllocation(v, exportVarIdx_ENCODER_COMMENT);
        }
    }

    public Allocation get_ENCODER_COMMENT() {
        return this.ENCODER_COMMENT;
    }

    public synchronized void set_rsAllocationWriteBuffer(Allocation v) {
        setVar(exportVarIdx_rsAllocationWriteBuffer, v);
        this.rsAllocationWriteBuffer = v;
    }

    public Allocation get_rsAllocationWriteBuffer() {
        return this.rsAllocationWriteBuffer;
    }

    public FieldID getFieldID_rsAllocationWriteBuffer() {
        return createFieldID(exportVarIdx_rsAllocationWriteBuffer, null);
    }

    public synchronized void set_rsAllocationYUV(Allocation v) {
        setVar(exportVarIdx_rsAllocationYUV, v);
        this.rsAllocationYUV = v;
    }

    public Allocation get_rsAllocationYUV() {
        return this.rsAllocationYUV;
    }

    public FieldID getFieldID_rsAllocationYUV() {
        return createFieldID(exportVarIdx_rsAllocationYUV, null);
    }

    public synchronized void set_rsAllocationQ(Allocation v) {
        setVar(exportVarIdx_rsAllocationQ, v);
        this.rsAllocationQ = v;
    }

    public Allocation get_rsAllocationQ() {
        return this.rsAllocationQ;
    }

    public FieldID getFieldID_rsAllocationQ() {
        return createFieldID(exportVarIdx_rsAllocationQ, null);
    }

    public KernelID getKernelID_root() {
        return createKernelID(exportForEachIdx_root, 57, null, null);
    }

    /**
     * Runs over the whole input with no launch options.
     */
    public void forEach_root(Allocation ain) {
        forEach_root(ain, null);
    }

    /**
     * Launch options can restrict the run to part of the input.
     */
    public void forEach_root(Allocation ain, LaunchOptions sc) {
        // The input must hold four unsigned bytes per cell; any other element type is rejected
        // before launch.
        if (!ain.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Only an input is passed; there is no output allocation and no user data.
        forEach(exportForEachIdx_root, ain, null, null, sc);
    }

    public KernelID getKernelID_forwardDCT() {
        return createKernelID(exportForEachIdx_forwardDCT, 57, null, null);
    }

    public void forEach_forwardDCT(Allocation ain) {
        forEach_forwardDCT(ain, null);
    }

    public void forEach_forwardDCT(Allocation ain, LaunchOptions sc) {
        // The input must hold three floats per cell.
        if (!ain.getType().getElement().isCompatible(this.f32x3Element)) {
            throw new RSRuntimeException("Type mismatch with F32_3!");
        }
        forEach(exportForEachIdx_forwardDCT, ain, null, null, sc);
    }

    public InvokeID getInvokeID_flushBuffer() {
        return createInvokeID(exportFuncIdx_flushBuffer);
    }

    public void invoke_flushBuffer() {
        invoke(exportFuncIdx_flushBuffer);
    }

    public InvokeID getInvokeID_initMatrix() {
        return createInvokeID(exportFuncIdx_initMatrix);
    }

    /**
     * The FieldPacker size must equal the bytes added, here one 4-byte int.
     */
    public void invoke_initMatrix(int newQuality) {
        FieldPacker initMatrix_fp = new FieldPacker(4);
        initMatrix_fp.addI32(newQuality);
        invoke(exportFuncIdx_initMatrix, initMatrix_fp);
    }

    public InvokeID getInvokeID_writeHeaders() {
        return createInvokeID(exportFuncIdx_writeHeaders);
    }

    /**
     * Each value is packed as an unsigned 32-bit int, 4 bytes, for 8 in total. For example, 1920
     * and 1080 pack as two 4-byte fields. addU32 throws on a negative value or one above
     * 4294967295, which is why the parameters are long.
     */
    public void invoke_writeHeaders(long imageWidth, long imageHeight) {
        FieldPacker writeHeaders_fp = new FieldPacker(8);
        writeHeaders_fp.addU32(imageWidth);
        writeHeaders_fp.addU32(imageHeight);
        invoke(exportFuncIdx_writeHeaders, writeHeaders_fp);
    }

    public InvokeID getInvokeID_initHuf() {
        return createInvokeID(exportFuncIdx_initHuf);
    }

    public void invoke_initHuf() {
        invoke(exportFuncIdx_initHuf);
    }

    public InvokeID getInvokeID_bufferIt() {
        return createInvokeID(exportFuncIdx_bufferIt);
    }

    /**
     * code is packed before bits, 8 bytes in all, and the order must match the script's parameter
     * order.
     */
    public void invoke_bufferIt(int code, int bits) {
        FieldPacker bufferIt_fp = new FieldPacker(8);
        bufferIt_fp.addI32(code);
        bufferIt_fp.addI32(bits);
        invoke(exportFuncIdx_bufferIt, bufferIt_fp);
    }

    public InvokeID getInvokeID_writeEOI() {
        return createInvokeID(exportFuncIdx_writeEOI);
    }

    public void invoke_writeEOI() {
        invoke(exportFuncIdx_writeEOI);
    }

    public InvokeID getInvokeID_huffmanEncode() {
        return createInvokeID(exportFuncIdx_huffmanEncode);
    }

    /**
     * Packed like invoke_writeHeaders, with width first and each value range-checked as unsigned
     * 32-bit.
     */
    public void invoke_huffmanEncode(long width, long height) {
        FieldPacker huffmanEncode_fp = new FieldPacker(8);
        huffmanEncode_fp.addU32(width);
        huffmanEncode_fp.addU32(height);
        invoke(exportFuncIdx_huffmanEncode, huffmanEncode_fp);
    }

    public InvokeID getInvokeID_setup() {
        return createInvokeID(exportFuncIdx_setup);
    }

    /**
     * Packs quality, height and width in that order, 12 bytes. Height comes before width here, the
     * reverse of invoke_writeHeaders. This call leaves the Java copies behind get_quality,
     * get_imageHeight and get_imageWidth unchanged.
     */
    public void invoke_setup(int newQuality, int newHeight, int newWidth) {
        FieldPacker setup_fp = new FieldPacker(12);
        setup_fp.addI32(newQuality);
        setup_fp.addI32(newHeight);
        setup_fp.addI32(newWidth);
        invoke(exportFuncIdx_setup, setup_fp);
    }
}
