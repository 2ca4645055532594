package com.fenterio.commerce;

import java.io.IOException;

/**
 * Writer a receipt's text is put together with: viewable characters go on the current line (with
 * or without word wrap), unviewable ones (control bytes) go out as they are, and the collected
 * bytes are returned by getReceiptText.
 */
interface ReceiptTextInterface {
    void writeViewableCharacters(String value) throws IOException;

    void writeViewableCharacters(byte[] bytes) throws IOException;

    void writeViewableCharactersWithWordWrap(String value) throws IOException;

    void writeViewableCharactersWithWordWrap(byte[] bytes) throws IOException;

    void writeUnviewableCharacters(byte[] bytes) throws IOException;

    void writeNewLineIfCharactersOnLine() throws IOException;

    void writeNewLine() throws IOException;

    void writeSpaces(int spaces) throws IOException;

    void fillLineWithCharacter(Character character) throws IOException;

    byte[] getReceiptText();
}
