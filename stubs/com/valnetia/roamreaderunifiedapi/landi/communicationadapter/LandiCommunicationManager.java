// Stand-in for the ROAM reader SDK's LandiCommunicationManager: the communication manager of Landi readers.
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.communicationmanager.BaseCommunicationManager;

public class LandiCommunicationManager extends BaseCommunicationManager {
}
