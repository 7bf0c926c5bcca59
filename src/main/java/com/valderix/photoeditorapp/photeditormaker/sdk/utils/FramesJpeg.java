package com.valderix.photoeditorapp.photeditormaker.sdk.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import com.valderix.photoeditorapp.photeditormaker.FramesSdk;
import com.valderix.photoeditorapp.photeditormaker.ScriptC_jpeg;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * Encode a bitmap into JPEG
 * This class uses RenderScript to create the compressed output.
 * The image is passed in as chunks through compressBitmapChunk, and each chunk is written
 * to the OutputStream after it has been encoded.
 */
public class FramesJpeg
{
    /**
     * One RenderScript context is shared by every instance and by its script.
     */
    public static final RenderScript rs = FramesSdk.getAppRsContext();
    /**
     * The following parameters need to be set by the constructor.
     * quality: output quality passed to the script
     * imageWidth and imageHeight: width and height of the bitmap being written out
     * chunkWidth, chunkHeight: The amount of the image contained in each call to
     * compressBitmapChunk.
     * outStream: where the output will be written.
     **/
    private int quality;
    private int imageWidth;
    private int imageHeight;
    private int chunkWidth;
    private int chunkHeight;
    private int compWidth;
    private int compHeight;
    private BufferedOutputStream outStream;
    /**
     * Class to hold the rs script that will run on
     */
    private ScriptC_jpeg jpegRs = new ScriptC_jpeg(rs);
    /**
     * Allocations required for transfering the input to output
     */
    private Allocation allocationYUV;
    private Allocation allocationQ;
    private Allocation allocationResult;
    private Allocation allocationInfoStore;
    private boolean isInitialized = false;

    /**
     * Constructor for class. Only one of these per output file.
     * @param width Width of the full output image
     * @param height Height of the full output image
     * @param upToHeight The max height for each call to compressBitmapChunk
     * @param quality
     * @param stream
     */
    public FramesJpeg(int width, int height, int upToHeight, int quality, OutputStream stream) {
        // Chunks are horizontal strips that span the full image width.
        imageWidth = width;
        imageHeight = height;
        this.quality = quality;
        chunkWidth = width;
        chunkHeight = upToHeight;
        //Set up outstream
        if (stream instanceof BufferedOutputStream) {
            // An existing BufferedOutputStream is used as-is, so it is not wrapped a second time.
            outStream = (BufferedOutputStream) stream;
        } else {
            outStream = new BufferedOutputStream(stream);
        }
    }

    /**
     * @return The multiplication factor for the image size in bytes.
     */
    public static BigDecimal allocationFactor()
    {
        return new BigDecimal("3.5");
    }

    /**
     * Returns the total size of all RenderScript allocations.
     * @return Memory used in bytes
     */
    private long getAllocationSize()
    {
        //Get size of allocation
        Allocation[] testList = new Allocation[] {allocationYUV, allocationQ, allocationResult, allocationInfoStore};
        long total = 0;
        for (Allocation next : testList) {
            // The allocations stay null until the first chunk runs init, so they are skipped here.
            if (next != null) total += next.getBytesSize();
        }
        return total;
    }

    /**
     * Writes the footer to the jpeg.
     * @throws IOException
     */
    public void writeFileEnd() throws IOException
    {
        //Add terminal
        jpegRs.invoke_writeEOI();
        //Sync it
        allocationResult.syncAll(Allocation.USAGE_SCRIPT);
        //Copy data out
        writeBuffer();
        //Finish writing
        outStream.flush();
        //Destroy all data
        allocationYUV.destroy();
        // Destroyed only after the final writeBuffer, which still reads allocationResult and
        // allocationInfoStore.
        allocationQ.destroy();
        allocationResult.destroy();
        allocationInfoStore.destroy();
        //Destroy the script object
        jpegRs.destroy();
        // Cleared so that init would rebuild the allocations that were just destroyed.
        isInitialized = false;
    }

    /**
     * Write the contents of the in memory write buffer to the outstream. Thread UNSAFE
     * @throws IOException
     */
    private void writeBuffer() throws IOException
    {
        // The script's pending bytes must be flushed before the count in allocationInfoStore is
        // read.
        jpegRs.invoke_flushBuffer();
        //Synch it back
        allocationResult.syncAll(Allocation.USAGE_SCRIPT);
        allocationInfoStore.syncAll(Allocation.USAGE_SCRIPT);
        //How big is it
        int[] buf = new int[1];
        // buf[0] is the number of bytes in allocationResult that are ready to write.
        allocationInfoStore.copyTo(buf);
        //Create array to copy it out next
        byte[] finalResult = new byte[buf[0]];
        //Copy the data
        allocationResult.copy1DRangeTo(0, buf[0], finalResult);
        //Say now write it all
        outStream.write(finalResult);
    }

    /**
     * Encodes one chunk of the image and writes it to the outstream.
     * @param freshBitmap input bitmap to encode to jpeg
     * @throws IOException
     */
    public void compressBitmapChunk(@NonNull Bitmap freshBitmap) throws IOException
    {
        //Create input buffer
        Allocation allocationInputBitmap = Allocation.createFromBitmap(rs, freshBitmap);

        // Must run before forEach_root, because it binds the allocations to the script and writes
        // the headers ahead of the first chunk's data.
        init();

        //Convert input into the YUV allocation
        jpegRs.forEach_root(allocationInputBitmap);
        //Synch data back now
        allocationYUV.syncAll(Allocation.USAGE_SCRIPT);
        allocationInputBitmap.destroy();
        //Do DCT
        jpegRs.forEach_forwardDCT(allocationYUV);
        //Sync quantised result
        allocationQ.syncAll(Allocation.USAGE_SCRIPT);
        //Do entropy encoding
        jpegRs.invoke_huffmanEncode(compWidth * 8, compHeight / 8);
        // These arguments match the dimensions of allocationQ set in init.
        allocationResult.syncAll(Allocation.USAGE_SCRIPT);
        //Now write it back
        writeBuffer();
    }

    /**
     * Sets up all the required allocations if not intialized, so memory is only
     * created once the first chunk is compressed.
     * @throws IOException - If error writing something in the stream
     */
    private void init() throws IOException
    {
        if (!isInitialized) {
            // Set first, so allocations and headers are created once per instance. The first
            // chunk's size then fixes compWidth and compHeight for every later chunk.
            isInitialized = true;
            //Calc chroma and luma size, round up 8 pixel boundry
            compWidth = (chunkWidth % 8 != 0) ? (((chunkWidth + 7) / 8) * 8) : chunkWidth;
            compHeight = (chunkHeight % 8 != 0) ? (((chunkHeight + 7) / 8) * 8) : chunkHeight;
            //Setup the YUV allocation
            Type.Builder srcYUV = new Type.Builder(rs, Element.F32_3(rs));
            srcYUV.setX(compWidth);
            srcYUV.setY(compHeight);
            srcYUV.setMipmaps(false);
            Type typeAllocYUV = srcYUV.create();
            //Create output allocations
            Type.Builder dstQuan = new Type.Builder(rs, Element.I32_3(rs));
            //Set X to 8x block count
            dstQuan.setX(8 * compWidth);
            //Set Y to the number of block rows
            dstQuan.setY(compHeight / 8);
            // The Q buffer is 8*compWidth wide and compHeight/8 tall, which is one entry per
            // padded pixel. For example, a 1008x16 chunk gives 8064x2.
            dstQuan.setMipmaps(false);
            Type typeAllocQ = dstQuan.create();
            //Write buffer sized at twice the component pixel count
            Type.Builder resBuf = new Type.Builder(rs, Element.I8(rs));
            // This gives two bytes per padded pixel. For example, 1008x16 yields 32256 bytes.
            resBuf.setX(compWidth * compHeight * 2);
            resBuf.setMipmaps(false);
            Type typeAllocHuff = resBuf.create();
            allocationYUV = Allocation.createTyped(rs, typeAllocYUV);
            allocationQ = Allocation.createTyped(rs, typeAllocQ);
            allocationResult = Allocation.createTyped(rs, typeAllocHuff);
            allocationInfoStore = Allocation.createSized(rs, Element.I32(rs), 1);
            jpegRs.set_rsAllocationInfoStore(allocationInfoStore);
            jpegRs.set_rsAllocationYUV(allocationYUV);
            jpegRs.set_rsAllocationQ(allocationQ);
            jpegRs.set_rsAllocationWriteBuffer(allocationResult);
            //Setup with quality and image size
            jpegRs.invoke_setup(quality, imageHeight, imageWidth);
            //Write headers
            jpegRs.invoke_writeHeaders(imageWidth, imageHeight);
            //Now sync it
            allocationResult.syncAll(Allocation.USAGE_SCRIPT);
        }
    }
}
