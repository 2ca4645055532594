/*
 * Supplies formatting for plain-text receipt generation, taking alignment bytes and line width
 * from the content listener so the caller can shape the text. The other formatting hooks add
 * nothing, and images give no bitmap. Each call asks the listener again rather than caching its
 * answers.
 */
package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class ReceiptToTextFormatProvider implements FormatProvider
{
    /**
     * Source of alignment bytes and line width for this provider.
     */
    private final ECLReceiptContentListener contentListener;
    /**
     * Fallback width used when the listener gives no positive value.
     */
    private final int widthInCharacters = 50;

    ReceiptToTextFormatProvider(ECLReceiptContentListener dispatcher) {
        this.contentListener = dispatcher;
    }

    @Override
    public byte[] getInitialFormattingBytes()
    {
        return new byte[0];
    }

    @Override
    public byte[] getRightAlignmentBytes()
    {
        // Whatever the listener returns is passed through unchanged.
        return contentListener.getRightAlignmentBytes();
    }

    @Override
    public byte[] getLeftAlignmentBytes()
    {
        return contentListener.getLeftAlignmentBytes();
    }

    @Override
    public byte[] getCenterAlignmentBytes()
    {
        return contentListener.getCenterAlignmentBytes();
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
        // Example: a listener reporting 32 gives 32, while one reporting 0 or a negative number,
        // or a null listener, gives 50. The listener is asked twice, so its answer must not change
        // between the calls.
        if ( contentListener != null && contentListener.getNumberOfCharactersPerLine() > 0 ){
            return contentListener.getNumberOfCharactersPerLine();
        }
        else{
            return widthInCharacters;
        }
    }

    @Override
    public byte[] getPrintImageBytes(Bitmap bitmap, boolean halftone)
    {
        return new byte[0];
    }

    @Override
    public Bitmap convertBase64ToBitmap(String base64)
    {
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
        // Built fresh on each call, so the width and alignment are read from the listener at that
        // moment.
        return new ReceiptTextWriter(new ByteArrayOutputStream(),
                getWidthInCharacters(),
                getLeftAlignmentBytes(),
                getRightAlignmentBytes(),
                getCharset());
    }
}
