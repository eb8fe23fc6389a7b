/*
 * A lazily created singleton holding one CryptoInterface that stores the key given through setPws.
 */
package com.welmerex.mobileark.crpto.api;

/**
 * 加解密模块入口：持有当前的加解密接口（默认实现保存服务端下发的密钥）
 */
public class CryptoSDKManager {

	private static CryptoSDKManager instance;

	private final CryptoInterface cryptoInterface = new CryptoInterface() {
		// Volatile, so a key set on one thread is seen by getPws on any other.
		private volatile String pws;

		public void setPws(String pws) {
			this.pws = pws;
		}

		public String getPws() {
			return pws;
		}
	};

	private CryptoSDKManager() {
	}

	/**
	 * Synchronized, so threads racing on first use create only one instance.
	 */
	public static synchronized CryptoSDKManager getInstance() {
		if (instance == null) {
			instance = new CryptoSDKManager();
		}
		return instance;
	}

	public CryptoInterface getCryptoInterface() {
		return cryptoInterface;
	}
}
