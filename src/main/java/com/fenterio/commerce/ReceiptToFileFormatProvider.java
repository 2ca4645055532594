/*
 * Supplies formatting for receipts saved to a file: it emits no printer control bytes, feeds or
 * images, and fixes lines at 50 characters in UTF-8, so the generated output is plain text.
 */
package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class ReceiptToFileFormatProvider implements FormatProvider
{
    /**
     * Line width returned by getWidthInCharacters and used by the text writer.
     */
    private static final int defaultWidthInCharacters = 50;

    @Override
    public byte[] getInitialFormattingBytes()
    {
        // Each control-byte method returns an empty array, adding nothing to the output.
        return new byte[0];
    }

    @Override
    public byte[] getRightAlignmentBytes()
    {
        return new byte[0];
    }

    @Override
    public byte[] getLeftAlignmentBytes()
    {
        return new byte[0];
    }

    @Override
    public byte[] getCenterAlignmentBytes()
    {
        return new byte[0];
    }

    @Override
    public byte[] getFeedBytes()
    {
        return new byte[0];
    }

    @Override
    public byte[] getEmphasizedText(boolean on)
    {
        return new byte[0];
    }

    @Override
    public byte[] getBigFontBytes(boolean on)
    {
        return new byte[0];
    }

    @Override
    public byte[] getColorBytes(Color color)
    {
        return new byte[0];
    }

    @Override
    public int getWidthInCharacters()
    {
        return defaultWidthInCharacters;
    }

    @Override
    public byte[] getPrintImageBytes(Bitmap bitmap, boolean halftone)
    {
        return new byte[0];
    }

    @Override
    public Bitmap convertBase64ToBitmap(String base64)
    {
        // No image decoding is done here: both image conversions return null.
        return null;
    }

    @Override
    public Bitmap convertSigBin2ToBitmap(String base64)
    {
        return null;
    }

    @Override
    public Charset getCharset() { return Charset.forName("UTF-8"); }

    @Override
    public ReceiptTextInterface getReceiptTextInterface()
    {
        // Each call builds a new writer over a fresh in-memory buffer, using the empty alignment
        // bytes and UTF-8.
        return new ReceiptTextWriter(new ByteArrayOutputStream(),
                getWidthInCharacters(),
                getLeftAlignmentBytes(),
                getRightAlignmentBytes(),
                getCharset());
    }
}
