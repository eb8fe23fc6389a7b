package com.welmerex.mobileark.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Server settings: before anything is saved the address, port and enterprise id come from the
 * resources (no address, port 443) and the VPN is off; what is saved is read back as saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerSetTest {

	@Test
	public void defaultsBeforeAnySave() {
		Context context = RuntimeEnvironment.getApplication();
		OaSetInfo info = ServerSet.getSettingInfo(context);
		assertEquals("", info.getIp());
		assertEquals(443, info.getPort());
		assertEquals("", info.getEcid());
		assertEquals("false", info.getVpnsangforis());
		assertFalse(info.isShowGuide());
	}

	@Test
	public void savedSettingsAreReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		OaSetInfo info = new OaSetInfo();
		info.setIp(" 127.0.0.1 ");
		info.setPort(8443);
		info.setEcid("ec01");
		info.setVpnsangforis("true");
		info.setVpnsangforIp("10.1.1.1");
		info.setVpnsangforPort("443");
		info.setVpnsangforUsername("u");
		info.setVpnsangforKey("k");
		info.setShowGuide(true);
		ServerSet.saveOaSetInfo(info, context);

		OaSetInfo read = ServerSet.getSettingInfo(context);
		assertEquals("127.0.0.1", read.getIp());
		assertEquals(8443, read.getPort());
		assertEquals("ec01", read.getEcid());
		assertEquals("true", read.getVpnsangforis());
		assertEquals("10.1.1.1", read.getVpnsangforIp());
		assertEquals("443", read.getVpnsangforPort());
		assertEquals("u", read.getVpnsangforUsername());
		assertEquals("k", read.getVpnsangforKey());
		assertTrue(read.isShowGuide());
	}
}
