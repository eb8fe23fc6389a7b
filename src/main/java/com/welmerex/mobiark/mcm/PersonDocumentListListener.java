package com.welmerex.mobiark.mcm;

import java.util.ArrayList;

/**
 * Result of MobileArkMCMAgent.getPersonDocumentList: status 0 success, -1 failure.
 */
public interface PersonDocumentListListener {

	void finishCallBack(int status, String message, ArrayList<DocumentInfo> documents, ArrayList<FolderInfo> folders);
}
