package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

/**
 * BMS reply to GetActions: one Action element per pending action. GetActionsRequest sets the
 * fields of each Action's children by name and calls addAction when the Action element closes.
 */
class ActionsResponse extends BridgeResponse {
	public String ActionID;
	public String FileName;
	public String ActionName;
	public String ActionDescription;
	public String ActionStatus;
	public String ActionType;
	public String URL;
	public String FileSize;
	public String FileCRC;
	public String ActionParameter;

	private final List<BridgeMaintenanceSystemAction> actions = new ArrayList<>();

	void addAction() {
		BridgeMaintenanceSystemAction action = new BridgeMaintenanceSystemAction();
		action.actionId = ActionID;
		action.fileName = FileName;
		action.actionName = ActionName;
		action.actionDescription = ActionDescription;
		action.actionStatus = ActionStatus;
		action.actionType = ActionType;
		action.url = URL;
		action.fileSize = FileSize;
		action.fileCrc = FileCRC;
		action.actionParameter = ActionParameter;
		actions.add(action);
		ActionID = FileName = ActionName = ActionDescription = ActionStatus = ActionType = URL = FileSize = FileCRC = ActionParameter = null;
	}

	List<BridgeMaintenanceSystemAction> getActions() {
		return actions;
	}
}
