/*
 * Names a predefined message to show and an optional display time. The message type can be changed
 * later through its setter, while the display time is set only by a constructor.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;

public class IngenicoShowPredefinedMessageRequest
{
    private IngenicoPredefinedMessageType predefinedMessageType;
    /**
     * Kept as Integer so that null can mean no display time was given.
     */
    private Integer displayTime;

    public IngenicoShowPredefinedMessageRequest()
    {
        predefinedMessageType = null;
        displayTime = null;
    }


    public IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType predefinedMessageType, Integer displayTime)
    {
        this.predefinedMessageType = predefinedMessageType;
        this.displayTime = displayTime;
    }


    /**
     * Delegates with a null display time, the same state the no-argument constructor leaves.
     */
    public IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType predefinedMessageType)
    {
        this(predefinedMessageType, null);
    }


    public void setPredefinedMessageType(IngenicoPredefinedMessageType predefinedMessageType)
    {
        this.predefinedMessageType = predefinedMessageType;
    }


    public IngenicoPredefinedMessageType getPredefinedMessageType()
    {
        return predefinedMessageType;
    }


    public Integer getDisplayTime()
    {
        return this.displayTime;
    }
}
