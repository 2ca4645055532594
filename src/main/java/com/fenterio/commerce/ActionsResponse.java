package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to GetActions. The fields of one Action element are set by reflection from tags of the
 * same names; when the element closes, addAction turns them into a BridgeMaintenanceSystemAction
 * and clears them for the next one.
 */
class ActionsResponse extends BridgeResponse {
	public String actionId;
	public String fileName;
	public String actionName;
	public String actionDescription;
	public String actionStatus;
	public String actionType;
	public String url;
	public String fileSize;
	public String fileCrc;
	public String actionParameter;

	private final List<BridgeMaintenanceSystemAction> actions = new ArrayList<>();

	void addAction() {
		BridgeMaintenanceSystemAction action = new BridgeMaintenanceSystemAction();
		action.actionId = actionId;
		action.fileName = fileName;
		action.actionName = actionName;
		action.actionDescription = actionDescription;
		action.actionStatus = actionStatus;
		action.actionType = actionType;
		action.url = url;
		action.fileSize = fileSize;
		action.fileCrc = fileCrc;
		action.actionParameter = actionParameter;
		actions.add(action);
		actionId = fileName = actionName = actionDescription = actionStatus = actionType = url = fileSize = fileCrc = actionParameter = null;
	}

	List<BridgeMaintenanceSystemAction> getActions() {
		return actions;
	}
}
