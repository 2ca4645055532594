package com.fenterio.commerce;

import com.fenterio.util.Base64;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import nornelin.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Class encapsulating signature data.
 *
 * It provides the methods to access the data in various transformations.
 */
public class ECLSignatureData
{
    /**
     * Tuning for getCompressedSignatureData: quality drops by 8 per pass, never below 5, and large
     * images are first scaled to 500 by 200.
     */
    private static final int qualityStep = 8;
    private static final int minimumQuality = 5;
    private static final int maximumWidth = 500;
    private static final int maximumHeight = 200;

    /**
     * Set only through JSON or createCancelledSignature; the public constructors leave it false.
     */
    @JsonProperty("isCancellation")
    private boolean cancelled;

    @JsonProperty("format")
    private Format format;

    /**
     * Jackson writes data through the field setter but reads it through getData, so serializing a
     * bitmap-backed instance encodes and caches the bitmap.
     */
    @JsonSetter("data")
    private String data;

    /**
     * Set only by the bitmap constructor and never serialized, so instances read from JSON have no
     * bitmap.
     */
    private Bitmap bitmap;

    /**
     * The formats that SignatureData may come in.
     */
    public enum Format
    {
        RBA_LEGACY_BASE64,

        SIG_BIN_2,

        /** JPG compressed bitmap image */
        JPG
    }

    /**
     * Creates signature data from a bitmap; the format is JPG.
     *
     * @param bitmap    Bitmap
     */
    public ECLSignatureData(final Bitmap bitmap)
    {
        this.bitmap = bitmap;
        this.format = Format.JPG;
    }

    /**
     * Creates signature data from already encoded data in the given format.
     *
     * @param format    Format
     * @param data      String
     */
    public ECLSignatureData(final Format format, final String data)
    {
        this.format = format;
        this.data = data;
    }

    /**
     * This gets the bitmap data direct from the ECLSignatureData object.
     *
     * @return      Bitmap
     */
    @JsonIgnore
    public Bitmap getBitmap()
    {
        return bitmap;
    }

    /**
     * This gets a Base 64 String of jpg that is compressed with 100% quality
     *
     * The value is cached so future calls to this method does not create a new String.
     *
     * @return      String
     */
    @JsonGetter("data")
    public String getData()
    {
        // Encodes lazily at quality 100 and caches the result; once data is set,
        // getCompressedSignatureData returns it unchanged and no longer compresses.
        if(data == null && bitmap != null)
        {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            byte[] bytes = output.toByteArray();

            data = encodeBase64(bytes);
        }

        return data;
    }

    /**
     * This gets the compressed and encoded signature data as UTF-8 bytes, using a byte goal of 100.
     *
     * If the data is unable to reach the byte goal at the minimum quality and smallest size, it will return the smallest representation possible.
     *
     * @return          byte[]
     */
    @JsonIgnore
    public byte[] getRawData()
    {
        // The goal of 100 applies to the JPEG bytes; the returned bytes are the Base64 text, about
        // four characters for every three JPEG bytes. This is null when there is neither data nor
        // a bitmap.
        final String compressedSignatureData = getCompressedSignatureData(100);

        if(compressedSignatureData == null)
            return null;

        return compressedSignatureData.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * This gets a Base 64 String of jpg that is compressed with a maximum size of the passed in bytes
     *
     * This is an alternative if you want to ensure that the data size does not violate a server side limit.
     *
     * If the data is unable to reach the byte goal at the minimum quality and smallest size, it will return the smallest representation possible.
     *
     * The value is cached so future calls after the getData function is called does not create a new bitmap object.
     *
     * @param maxByteCount  Int
     *
     * @return              String contained Base64 of the jpg
     */
    public String getCompressedSignatureData(final int maxByteCount)
    {
        // A maxByteCount of zero or less skips compression and returns whatever data holds, which
        // may be null.
        if(data == null && bitmap != null && maxByteCount > 0)
        {
            int count = 0;

            int quality = 100;

            final ByteArrayOutputStream output = new ByteArrayOutputStream();

            // The first pass at full quality only measures the size; if it already fits, the loop
            // never runs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

            int size = output.size();

            while(size > maxByteCount)
            {
                // count includes scaling passes, so the estimate on pass 2 can follow either a
                // scale or a normal quality step.
                count += 1;
                final int difference = size - maxByteCount;

                // The stream is cleared so that it holds only the latest attempt.
                output.reset();

                // First check if we can scale it by dimensions to meet the quality we want.
                if(bitmap.getWidth() > maximumWidth && bitmap.getHeight() > maximumHeight)
                {
                    bitmap.scaleImage(maximumWidth, maximumHeight, true);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                    size = output.size();
                    continue;
                }

                // Pass 2 jumps to an estimate from the last overshoot. For example, a 25000 byte
                // result against a goal of 100 gives a difference of 24900, which maps to quality
                // 60.
                if(count == 2)
                {
                    // uses a quality approximated from the size difference
                    quality = qualityForByteCount(difference);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                    size = output.size();
                }
                else if(count > 5 || quality - qualityStep < minimumQuality)
                {
                    // Denies recompress for count > 5 or Failed quality check
                    bitmap.compress(Bitmap.CompressFormat.JPEG, minimumQuality, output);
                    break;
                }
                else
                {
                    // This is the normal step down: 100, then 92, then 84, and so on, until the
                    // minimum or the pass limit ends the loop.
                    quality -= qualityStep;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                    size = output.size();
                }
            }

            byte[] bytes = output.toByteArray();

            data = encodeBase64(bytes);
        }

        return data;
    }

    /**
     * Flag 0 is passed to the com.fenterio.util Base64 helper as given.
     */
    private String encodeBase64(final byte[] bytes)
    {
        return Base64.encodeToString(bytes, 0);
    }

    /**
     * This gets the format the data came in as.
     *
     * @return      Format
     */
    public Format getFormat()
    {
        return format;
    }

    /**
     * This determines if the signature was cancelled.
     *
     * @return      boolean
     */
    public boolean isCancelled()
    {
        return cancelled;
    }

    // This is a rough estimate of correct quality curve, not an ideal valuation
    private int qualityForByteCount(final int difference)
    {
        // Larger overshoots get lower qualities: under 10000 bytes gives 90, then 75, 60 and 45
        // for each further 10000, and anything larger gives 30.
        if(difference < 10000)
            return 90;

        if(difference < 20000 && difference >= 10000)
            return 75;

        if(difference < 30000 && difference >= 20000)
            return 60;

        if(difference < 40000 && difference >= 30000)
            return 45;

        return 30;
    }

    /**
     * Creates an ECLSignatureData used internally to indicate the signature was cancelled.
     *
     * @return      ECLSignatureData
     */
    public static ECLSignatureData createCancelledSignature()
    {
        // A cancelled signature has no format, data or bitmap, so getData and getRawData return
        // null for it.
        ECLSignatureData data = new ECLSignatureData();
        data.cancelled = true;
        return data;
    }

    /**
     * All fields keep their defaults here; createCancelledSignature relies on this to set only the
     * cancelled flag.
     */
    ECLSignatureData() {}
}
