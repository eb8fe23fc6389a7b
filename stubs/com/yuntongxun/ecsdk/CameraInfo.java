// Stand-in for the Yuntongxun ECSDK (not served by any registry): one camera (index 1 front, 0 back)
// with its capabilities, as ECVoIPSetupManager.getCameraInfos lists them.
package com.yuntongxun.ecsdk;

public class CameraInfo {
    public int index;
    public CameraCapability[] caps;
}
