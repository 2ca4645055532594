package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

import java.nio.charset.Charset;

/**
 * Output format of a receipt: the control bytes of a printer or text target for alignment, fonts,
 * emphasis, colour, feed and images, its line width and character set, and the writer the receipt
 * text is put together with.
 */
interface FormatProvider {
    /**
     * Print colour of the text that follows.
     */
    enum Color {
        RED
    }

    byte[] getInitialFormattingBytes();

    byte[] getRightAlignmentBytes();

    byte[] getLeftAlignmentBytes();

    byte[] getCenterAlignmentBytes();

    byte[] getFeedBytes();

    byte[] getEmphasizedText(boolean on);

    byte[] getBigFontBytes(boolean on);

    byte[] getColorBytes(Color color);

    int getWidthInCharacters();

    byte[] getPrintImageBytes(Bitmap bitmap, boolean halftone);

    Bitmap convertBase64ToBitmap(String base64);

    Bitmap convertSigBin2ToBitmap(String base64);

    Charset getCharset();

    ReceiptTextInterface getReceiptTextInterface();
}
