package com.welmerex.mobileark.model;

/**
 * 增量包合成结束的回调：newApkmd5 为合成出的安装包的 MD5，失败时为 null
 */
public interface AppPatchCallback {
	void onFinish(String newApkmd5);
}
