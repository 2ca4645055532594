// Stand-in for the ROAM reader SDK's BaseCommunicationManager: holds the link that commands go through.
package com.valnetia.roamreaderunifiedapi.communicationmanager;

import com.valnetia.roamreaderunifiedapi.communicationadapter.CommunicationAdapterInterface;

public class BaseCommunicationManager {
    private CommunicationAdapterInterface communicationAdapter;

    public CommunicationAdapterInterface getCommunicationAdapter() {
        return communicationAdapter;
    }

    public void setCommunicationAdapter(CommunicationAdapterInterface communicationAdapter) {
        this.communicationAdapter = communicationAdapter;
    }
}
