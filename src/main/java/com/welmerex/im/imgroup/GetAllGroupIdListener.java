package com.welmerex.im.imgroup;

import java.util.List;

/**
 * Result of fetching the ids of all groups of the own account; groupIds is null on failure.
 */
public interface GetAllGroupIdListener {

    void result(boolean isSuccess, List<String> groupIds);
}
