// Stand-in for the ROAM reader SDK's RuaCommand: one command sent through a communication manager's link.
package com.valnetia.roamreaderunifiedapi.communicationmanager;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommunicationAdapterInterface;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.util.EnumMap;
import java.util.Map;

public class RuaCommand {
    /** Receives the answer (progress included) of a command. */
    public interface Callback extends DeviceResponseHandler {
    }

    private final Command command;
    private final Object[] arguments;

    /** The timeout is the reader's own; the stand-in answers at once. */
    public RuaCommand(Command command, Object[] arguments, int timeout) {
        this.command = command;
        this.arguments = arguments;
    }

    /** With no open link the answer is CardReaderNotConnected. */
    public void execute(BaseCommunicationManager communicationManager, Callback callback) {
        CommunicationAdapterInterface adapter = communicationManager.getCommunicationAdapter();
        Map<Parameter, Object> response = new EnumMap<>(Parameter.class);
        if (adapter == null) {
            response.put(Parameter.ResponseCode, ResponseCode.Error);
            response.put(Parameter.ErrorCode, ErrorCode.CardReaderNotConnected);
        } else {
            response.putAll(adapter.exchange(command, arguments, callback));
        }
        response.put(Parameter.Command, command);
        callback.onResponse(response);
    }
}
