package com.fenterio.commerce;

import java.io.IOException;

/**
 * Receives the text of a receipt as it is generated: viewable characters, which count towards the
 * line width and may be word-wrapped, unviewable formatting bytes, line ends and padding.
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
