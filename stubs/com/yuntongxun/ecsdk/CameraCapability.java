// Stand-in for the Yuntongxun ECSDK (not served by any registry): one capture mode of a camera
// (capability index, width, frame rate) and the camera it belongs to.
package com.yuntongxun.ecsdk;

public class CameraCapability {
    public int index;
    public int width;
    public int maxFPS;
    public int cameraIndex;
}
