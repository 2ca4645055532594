// Stand-in for the ROAM reader SDK's CommunicationAdapterInterface: the link to a reader. A command goes
// out as its Command and arguments, and the reader's answer comes back as a response map.
package com.valnetia.roamreaderunifiedapi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

public interface CommunicationAdapterInterface {
    void open(String address, ConnectionCallback callback);

    void close(String message, ConnectionCallback callback);

    /** Sends one command; progress goes to the handler, the returned map is the reader's answer. */
    Map<Parameter, Object> exchange(Command command, Object[] arguments, DeviceResponseHandler progress);
}
