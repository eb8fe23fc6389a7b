package com.welmerex.mobileark.crpto.api;

/**
 * 数据加解密接口：服务端下发的密钥由 setPws 设入
 */
public interface CryptoInterface {

	void setPws(String pws);

	String getPws();
}
