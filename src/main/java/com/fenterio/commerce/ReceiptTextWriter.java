/*
 * Writes receipt text to an output stream and breaks lines at lineWidth, optionally at the last
 * space that fits. The column is counted in bytes of the given charset. A break made while
 * wrapping emits a line feed and sets wrapPending, so the next explicit writeNewLine also writes
 * the configured newLineBytes. getReceiptText works only when the stream is a
 * ByteArrayOutputStream.
 */
package com.fenterio.commerce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

class ReceiptTextWriter implements ReceiptTextInterface {
    private final OutputStream output;
    private final int lineWidth;
    private int column;
    private final byte[] newLineBytes;
    private boolean wrapPending;
    protected Charset charset;

    public ReceiptTextWriter(OutputStream output, int lineWidth, byte[] newLineBytes, byte[] ignoredUnviewablePlaceholder, Charset charset) {
        this.output = output;
        this.lineWidth = lineWidth;
        this.column = 0;
        this.newLineBytes = newLineBytes;
        this.wrapPending = false;
        this.charset = charset;
    }

    @Override
    public void writeViewableCharacters(String value) throws IOException {
        this.writeCharacters(value.getBytes(this.charset), false);
    }

    @Override
    public void writeViewableCharacters(byte[] bytes) throws IOException {
        this.writeCharacters(bytes, false);
    }

    @Override
    public void writeViewableCharactersWithWordWrap(String value) throws IOException {
        this.writeViewableCharactersWithWordWrap(value.getBytes(this.charset));
    }

    @Override
    public void writeViewableCharactersWithWordWrap(byte[] bytes) throws IOException {
        this.writeCharacters(bytes, true);
    }

    private void writeCharacters(byte[] bytes, boolean wordWrap) throws IOException {
        int remaining = bytes.length;
        int offset = 0;

        int availableWidth;
        // Loops while more bytes remain than fit on the current line; for example, with width 10
        // at column 0, "hello world foo" breaks after "hello", skips the space, then writes "world
        // foo" and leaves the column at 9.
        while((availableWidth = this.lineWidth - this.column) < remaining) {
            // Column at which the current line is broken
            int lineEndColumn = this.lineWidth;
            boolean wordWrapApplied = false;
            int lineEnd;
            if (wordWrap) {
                lineEnd = -1;

                // Searches backwards from the last byte that fits, down to offset plus one, so a
                // space at the very start of the remaining bytes is never used as a break.
                for(int i = (offset + availableWidth) - 1; i > offset; --i) {
                    if (bytes[i] == 32) {
                        lineEnd = i;
                        break;
                    }
                }

                if (lineEnd != -1) {
                    // Converts the space's array index into a column on the current line.
                    lineEndColumn = lineEnd - offset + this.column;
                    wordWrapApplied = true;
                }
            }

            // With no space found, or wrapping off, exactly the available width is written,
            // splitting mid-word.
            this.output.write(bytes, offset, lineEndColumn - this.column);
            this.output.write("\n".getBytes(this.charset));
            this.wrapPending = true;
            int skipped = lineEndColumn - this.column;
            if (wordWrapApplied) {
                // Skip the space the line was broken at
                ++skipped;
            }

            offset += skipped;
            remaining -= skipped;
            this.column = 0;
        }

        // The tail fits on the current line and advances the column by its byte count.
        this.output.write(bytes, offset, remaining);
        this.column += remaining;
    }

    @Override
    public void writeUnviewableCharacters(byte[] bytes) throws IOException {
        // Written without counting toward the column, so these bytes never trigger a wrap.
        this.output.write(bytes);
    }

    @Override
    public void writeNewLineIfCharactersOnLine() throws IOException {
        if (this.column > 0) {
            this.writeNewLine();
        }

    }

    @Override
    public void writeNewLine() throws IOException {
        // A plain line feed is always written; the configured newline bytes follow only if a wrap
        // happened since the last explicit newline.
        byte[] newLineBytes = new byte[]{10};
        this.output.write(newLineBytes);
        if (this.wrapPending) {
            this.output.write(this.newLineBytes);
            this.wrapPending = false;
        }

        this.column = 0;
    }

    @Override
    public void writeSpaces(int spaces) throws IOException {
        byte[] space = " ".getBytes(this.charset);

        for(int i = 0; i < spaces; ++i) {
            this.output.write(space);
            // Advances by the space's encoded byte length, keeping the column in bytes like the
            // other writers.
            this.column += space.length;
        }

    }

    OutputStream getOutputStream() {
        return this.output;
    }

    @Override
    public void fillLineWithCharacter(Character character) throws IOException {
        byte[] characterBytes = character.toString().getBytes(this.charset);

        // Writes one copy per remaining column, even when the character encodes to several bytes;
        // nothing is written once the column has reached lineWidth.
        for(; this.column < this.lineWidth; ++this.column) {
            this.output.write(characterBytes);
        }
    }

    @Override
    public byte[] getReceiptText() {
        return ((ByteArrayOutputStream)this.output).toByteArray();
    }
}
