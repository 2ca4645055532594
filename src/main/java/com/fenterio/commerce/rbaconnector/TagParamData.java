package com.fenterio.commerce.rbaconnector;

import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * One TLV tag of a message to the card reader (EMV messages). The action is that of ParamData:
 * RESET clears the tags already set for the message (tag and data are then unused), ADD or SET
 * appends the tag with its data.
 */
public class TagParamData {
    private final MESSAGE_ID messageId;
    private final int tag;
    private final byte[] data;
    private final int action;

    public TagParamData(MESSAGE_ID messageId, int tag, byte[] data, int action) {
        this.messageId = messageId;
        this.tag = tag;
        this.data = data;
        this.action = action;
    }

    public MESSAGE_ID getMessageId() {
        return messageId;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getData() {
        return data;
    }

    public int getAction() {
        return action;
    }
}
