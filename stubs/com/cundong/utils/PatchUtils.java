// Stand-in for com.cundong.utils.PatchUtils, the JNI bspatch wrapper (its native library is not served):
// applies a bsdiff patch with the pure-Java bspatch of com.tencent.tinker:bsdiff-util.
package com.cundong.utils;

import com.tencent.tinker.bsdiff.BSPatch;

import java.io.File;
import java.io.IOException;

public class PatchUtils {

    /** Writes newApkPath from oldApkPath and the bsdiff patch at patchPath; 0 on success. */
    public static int patch(String oldApkPath, String newApkPath, String patchPath) throws IOException {
        return BSPatch.patchFast(new File(oldApkPath), new File(newApkPath), new File(patchPath), 0);
    }
}
