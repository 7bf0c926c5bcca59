package com.valderix.photoeditorapp.photeditormaker;

import android.support.v8.renderscript.Allocation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Carries the script "jpeg" that {@link ScriptC_jpeg} binds. The real build generates this class
 * to hold the compiled bitcode; here the script is this class's Java code, and the bitcode is this
 * class's name, which the RenderScript runtime creates one instance of per ScriptC_jpeg and runs.
 * Fields and public methods are the script's exports, named as ScriptC_jpeg's export constants.
 * <p>
 * The script is a baseline JPEG encoder (JFIF, 8 bit, three components without subsampling,
 * standard Huffman tables). The image comes in horizontal chunks: {@link #root} turns a chunk's
 * RGBA cells into level-shifted YUV in rsAllocationYUV, {@link #forwardDCT} writes each 8x8 block's
 * quantised coefficients in zigzag order into rsAllocationQ, and {@link #huffmanEncode} codes them
 * into rsAllocationWriteBuffer, from which {@link #flushBuffer} hands the finished bytes out.
 */
public class jpegBitCode {

    /** Natural index of each coefficient in zigzag order. */
    private static final int[] ZIGZAG = {
            0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
            12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
            35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
            58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};

    /** Quantisation tables for quality 50, natural order. */
    private static final int[] LUMA_QUANT = {
            16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
            14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
            18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
            49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99};
    private static final int[] CHROMA_QUANT = {
            17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99,
            24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99};

    /** Standard Huffman tables: code counts per length 1..16, then the symbols. */
    private static final int[] DC_LUMA_BITS = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] DC_CHROMA_BITS = {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
    private static final int[] DC_VALUES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    private static final int[] AC_LUMA_BITS = {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d};
    private static final int[] AC_LUMA_VALUES = {
            0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
            0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
            0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
            0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
            0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
            0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
            0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
            0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
            0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
            0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
            0xf9, 0xfa};
    private static final int[] AC_CHROMA_BITS = {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77};
    private static final int[] AC_CHROMA_VALUES = {
            0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
            0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
            0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
            0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
            0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
            0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
            0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
            0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
            0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
            0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
            0xf9, 0xfa};

    /** COS[x][u] = cos((2x + 1) u pi / 16). */
    private static final double[][] COS = new double[8][8];

    static {
        for (int x = 0; x < 8; x++) {
            for (int u = 0; u < 8; u++) {
                COS[x][u] = Math.cos((2 * x + 1) * u * Math.PI / 16);
            }
        }
    }

    // Exported variables.
    private int quality;
    private int imageHeight;
    private int imageWidth;
    /** One int: the count of bytes that flushBuffer left at the start of the write buffer. */
    private Allocation rsAllocationInfoStore;
    /** Bound C string written as a comment segment when set. */
    private Allocation ENCODER_COMMENT;
    private Allocation rsAllocationWriteBuffer;
    private Allocation rsAllocationYUV;
    private Allocation rsAllocationQ;

    // Script state.
    private final int[] lumaTable = new int[64];
    private final int[] chromaTable = new int[64];
    private final int[][] dcCodes = new int[2][256];
    private final int[][] dcSizes = new int[2][256];
    private final int[][] acCodes = new int[2][256];
    private final int[][] acSizes = new int[2][256];
    private final int[] lastDc = new int[3];
    private int bitBuffer;
    private int bitCount;
    private int writePosition;
    /** Image rows of the chunks already entropy-coded, so the top row of the current chunk. */
    private int rowsDone;

    /**
     * @return the script for 32-bit devices: the name of this class
     */
    public static byte[] getBitCode32() {
        return jpegBitCode.class.getName().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @return the script for 64-bit devices: the name of this class
     */
    public static byte[] getBitCode64() {
        return getBitCode32();
    }

    /**
     * Starts a new image: keeps its quality and size, empties the write buffer and the bit
     * buffer, resets the DC predictors and builds the quantisation and Huffman tables.
     * @param newQuality 1 to 100
     * @param newHeight image height in pixels
     * @param newWidth image width in pixels
     */
    public void setup(int newQuality, int newHeight, int newWidth) {
        quality = newQuality;
        imageHeight = newHeight;
        imageWidth = newWidth;
        writePosition = 0;
        bitBuffer = 0;
        bitCount = 0;
        rowsDone = 0;
        lastDc[0] = lastDc[1] = lastDc[2] = 0;
        initMatrix(newQuality);
        initHuf();
    }

    /**
     * Scales the standard quantisation tables to a quality, as the IJG encoder does.
     * @param newQuality 1 to 100, clamped
     */
    public void initMatrix(int newQuality) {
        int q = Math.max(1, Math.min(100, newQuality));
        int scale = q < 50 ? 5000 / q : 200 - 2 * q;
        for (int i = 0; i < 64; i++) {
            lumaTable[i] = Math.max(1, Math.min(255, (LUMA_QUANT[i] * scale + 50) / 100));
            chromaTable[i] = Math.max(1, Math.min(255, (CHROMA_QUANT[i] * scale + 50) / 100));
        }
    }

    /**
     * Builds the codes of the standard Huffman tables (0: luminance, 1: chrominance).
     */
    public void initHuf() {
        buildCodes(DC_LUMA_BITS, DC_VALUES, dcCodes[0], dcSizes[0]);
        buildCodes(DC_CHROMA_BITS, DC_VALUES, dcCodes[1], dcSizes[1]);
        buildCodes(AC_LUMA_BITS, AC_LUMA_VALUES, acCodes[0], acSizes[0]);
        buildCodes(AC_CHROMA_BITS, AC_CHROMA_VALUES, acCodes[1], acSizes[1]);
    }

    /**
     * Writes SOI, APP0 (JFIF), the comment if bound, DQT, SOF0, DHT and SOS into the write buffer.
     * @param width image width in pixels
     * @param height image height in pixels
     */
    public void writeHeaders(long width, long height) {
        writeShort(0xFFD8);
        writeShort(0xFFE0);
        writeShort(16);
        for (byte b : "JFIF\0".getBytes(StandardCharsets.US_ASCII)) {
            writeByte(b);
        }
        writeShort(0x0101);
        writeByte(0);
        writeShort(1);
        writeShort(1);
        writeShort(0);
        if (ENCODER_COMMENT != null) {
            ByteBuffer comment = ENCODER_COMMENT.getByteBuffer();
            int length = 0;
            while (length < comment.limit() && comment.get(length) != 0) {
                length++;
            }
            writeShort(0xFFFE);
            writeShort(2 + length);
            for (int i = 0; i < length; i++) {
                writeByte(comment.get(i));
            }
        }
        writeShort(0xFFDB);
        writeShort(2 + 2 * 65);
        for (int t = 0; t < 2; t++) {
            writeByte(t);
            for (int k = 0; k < 64; k++) {
                writeByte((t == 0 ? lumaTable : chromaTable)[ZIGZAG[k]]);
            }
        }
        writeShort(0xFFC0);
        writeShort(17);
        writeByte(8);
        writeShort((int) height);
        writeShort((int) width);
        writeByte(3);
        for (int c = 0; c < 3; c++) {
            writeByte(c + 1);
            writeByte(0x11);
            writeByte(c == 0 ? 0 : 1);
        }
        writeShort(0xFFC4);
        writeShort(2 + 4 * 17 + 2 * DC_VALUES.length + AC_LUMA_VALUES.length + AC_CHROMA_VALUES.length);
        writeHuffmanTable(0x00, DC_LUMA_BITS, DC_VALUES);
        writeHuffmanTable(0x10, AC_LUMA_BITS, AC_LUMA_VALUES);
        writeHuffmanTable(0x01, DC_CHROMA_BITS, DC_VALUES);
        writeHuffmanTable(0x11, AC_CHROMA_BITS, AC_CHROMA_VALUES);
        writeShort(0xFFDA);
        writeShort(12);
        writeByte(3);
        for (int c = 0; c < 3; c++) {
            writeByte(c + 1);
            writeByte(c == 0 ? 0x00 : 0x11);
        }
        writeByte(0);
        writeByte(63);
        writeByte(0);
    }

    /**
     * Kernel: one RGBA cell of the chunk into YUV (level-shifted by 128) in rsAllocationYUV. The
     * last image column and row are repeated into the padding up to the allocation's edge.
     * @param in R, G, B, A, 0 to 255
     * @param x column in the chunk
     * @param y row in the chunk
     */
    public void root(int[] in, int x, int y) {
        float yy = 0.299f * in[0] + 0.587f * in[1] + 0.114f * in[2] - 128f;
        float cb = -0.168736f * in[0] - 0.331264f * in[1] + 0.5f * in[2];
        float cr = 0.5f * in[0] - 0.418688f * in[1] - 0.081312f * in[2];
        int compWidth = rsAllocationYUV.getType().getX();
        int x1 = x == imageWidth - 1 ? compWidth : x + 1;
        int y1 = rowsDone + y == imageHeight - 1 ? rsAllocationYUV.getType().getY() : y + 1;
        ByteBuffer yuv = rsAllocationYUV.getByteBuffer();
        for (int py = y; py < y1; py++) {
            for (int px = x; px < x1; px++) {
                int pos = (py * compWidth + px) * 16;
                yuv.putFloat(pos, yy).putFloat(pos + 4, cb).putFloat(pos + 8, cr);
            }
        }
    }

    /**
     * Kernel over rsAllocationYUV: at the top left cell of each 8x8 block, the block's DCT of the
     * three components, quantised, into rsAllocationQ row y / 8 at columns 64 * (x / 8) on, in
     * zigzag order.
     * @param in the cell (unused; the block is read from rsAllocationYUV)
     * @param x column
     * @param y row
     */
    public void forwardDCT(float[] in, int x, int y) {
        if (x % 8 != 0 || y % 8 != 0) {
            return;
        }
        int compWidth = rsAllocationYUV.getType().getX();
        ByteBuffer yuv = rsAllocationYUV.getByteBuffer();
        ByteBuffer q = rsAllocationQ.getByteBuffer();
        int qStart = (y / 8) * rsAllocationQ.getType().getX() + (x / 8) * 64;
        double[] rows = new double[64];
        for (int c = 0; c < 3; c++) {
            // Rows first: rows[v * 8 + u] = sum over px of f(px, v) cos((2px + 1) u pi / 16).
            for (int v = 0; v < 8; v++) {
                for (int u = 0; u < 8; u++) {
                    double sum = 0;
                    for (int px = 0; px < 8; px++) {
                        sum += yuv.getFloat(((y + v) * compWidth + x + px) * 16 + 4 * c) * COS[px][u];
                    }
                    rows[v * 8 + u] = sum;
                }
            }
            int[] table = c == 0 ? lumaTable : chromaTable;
            for (int k = 0; k < 64; k++) {
                int u = ZIGZAG[k] % 8;
                int v = ZIGZAG[k] / 8;
                double sum = 0;
                for (int py = 0; py < 8; py++) {
                    sum += rows[py * 8 + u] * COS[py][v];
                }
                sum *= 0.25 * (u == 0 ? Math.sqrt(0.5) : 1) * (v == 0 ? Math.sqrt(0.5) : 1);
                q.putInt((qStart + k) * 16 + 4 * c, (int) Math.round(sum / table[ZIGZAG[k]]));
            }
        }
    }

    /**
     * Entropy-codes the chunk's blocks in rsAllocationQ, row by row, each block as one MCU of Y,
     * Cb and Cr. Rows of blocks below the image height are left out; DC predictors carry over to
     * the next chunk.
     * @param width columns of rsAllocationQ, 64 per block
     * @param height rows of blocks in the chunk
     */
    public void huffmanEncode(long width, long height) {
        ByteBuffer q = rsAllocationQ.getByteBuffer();
        for (int row = 0; row < height && rowsDone + row * 8 < imageHeight; row++) {
            for (int block = 0; block < width / 64; block++) {
                for (int c = 0; c < 3; c++) {
                    encodeBlock(q, (int) (row * width + block * 64), c);
                }
            }
        }
        rowsDone += (int) height * 8;
    }

    /**
     * Appends the low bits of a code to the bit stream; each finished byte goes to the write
     * buffer, a 0xFF byte followed by a stuffed 0x00.
     * @param code the code, its low bits used
     * @param bits how many bits, 0 to 16
     */
    public void bufferIt(int code, int bits) {
        bitBuffer = (bitBuffer << bits) | (code & ((1 << bits) - 1));
        bitCount += bits;
        while (bitCount >= 8) {
            int b = (bitBuffer >> (bitCount - 8)) & 0xFF;
            writeByte(b);
            if (b == 0xFF) {
                writeByte(0);
            }
            bitCount -= 8;
        }
        bitBuffer &= (1 << bitCount) - 1;
    }

    /**
     * Puts the count of finished bytes, which lie at the start of rsAllocationWriteBuffer, into
     * rsAllocationInfoStore[0]; the next bytes are written from the start again. Bits not yet
     * making a byte stay in the bit buffer.
     */
    public void flushBuffer() {
        rsAllocationInfoStore.getByteBuffer().putInt(0, writePosition);
        writePosition = 0;
    }

    /**
     * Pads the last byte with one bits and writes EOI.
     */
    public void writeEOI() {
        if (bitCount > 0) {
            bufferIt(0x7F, 8 - bitCount);
        }
        writeShort(0xFFD9);
    }

    private void encodeBlock(ByteBuffer q, int start, int c) {
        int table = c == 0 ? 0 : 1;
        int dc = q.getInt(start * 16 + 4 * c);
        int diff = dc - lastDc[c];
        lastDc[c] = dc;
        int size = 32 - Integer.numberOfLeadingZeros(Math.abs(diff));
        bufferIt(dcCodes[table][size], dcSizes[table][size]);
        bufferIt(diff < 0 ? diff - 1 : diff, size);
        int run = 0;
        for (int k = 1; k < 64; k++) {
            int value = q.getInt((start + k) * 16 + 4 * c);
            if (value == 0) {
                run++;
                continue;
            }
            for (; run > 15; run -= 16) {
                bufferIt(acCodes[table][0xF0], acSizes[table][0xF0]);
            }
            size = 32 - Integer.numberOfLeadingZeros(Math.abs(value));
            bufferIt(acCodes[table][(run << 4) | size], acSizes[table][(run << 4) | size]);
            bufferIt(value < 0 ? value - 1 : value, size);
            run = 0;
        }
        if (run > 0) {
            bufferIt(acCodes[table][0], acSizes[table][0]);
        }
    }

    private void writeHuffmanTable(int classAndId, int[] bits, int[] values) {
        writeByte(classAndId);
        for (int count : bits) {
            writeByte(count);
        }
        for (int value : values) {
            writeByte(value);
        }
    }

    private static void buildCodes(int[] bits, int[] values, int[] codes, int[] sizes) {
        int code = 0;
        int k = 0;
        for (int length = 1; length <= 16; length++) {
            for (int i = 0; i < bits[length - 1]; i++, k++, code++) {
                codes[values[k]] = code;
                sizes[values[k]] = length;
            }
            code <<= 1;
        }
    }

    private void writeShort(int value) {
        writeByte(value >> 8);
        writeByte(value);
    }

    private void writeByte(int value) {
        rsAllocationWriteBuffer.getByteBuffer().put(writePosition++, (byte) value);
    }
}
