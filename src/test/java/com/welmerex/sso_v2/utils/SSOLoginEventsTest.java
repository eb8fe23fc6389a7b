/*
 * Checks SSOLoginEvents.loginSuccess, which sends the token back to the calling package only when
 * that package's signature matches this app's. requestedBy builds a login activity whose intent
 * marks an SSO v2 request and sets the calling package. The test first installs an app with a
 * different signature, then one with the same signature.
 */
package com.welmerex.sso_v2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.welmerex.mobileark.model.GlobalSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Single sign-on: the login goes back only to a calling app signed like this one. */
@RunWith(RobolectricTestRunner.class)
public class SSOLoginEventsTest {

	/**
	 * The activity is only created, not set up, so just its intent and its calling package matter.
	 */
	private static Activity requestedBy(String caller) {
		Intent intent = new Intent().putExtra(SSOLoginEvents.EXTRA_ISSSO, SSOLoginEvents.SSO_V2);
		Activity login = Robolectric.buildActivity(Activity.class, intent).get();
		shadowOf(login).setCallingPackage(caller);
		return login;
	}

	@Test
	public void loginGoesBackOnlyToAnAppWithTheSameSignature() {
		// The login id and the token are static; the token set here is the one expected in the
		// result below.
		GlobalSet.LOGIN_ID = "amy";
		GlobalSet.secrettoken = "tok";
		Activity login = requestedBy("com.other.app");
		ShadowPackageManager packages = shadowOf(login.getPackageManager());
		// This app's package gets signature "0a" and the other app gets "0b", so the two
		// signatures differ.
		packages.getInternalMutablePackageInfo(login.getPackageName()).signatures = new Signature[] {new Signature("0a")};
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		other.signatures = new Signature[] {new Signature("0b")};
		packages.installPackage(other);
		// On a mismatch loginSuccess returns false, does not finish the activity and sets no
		// result.
		assertFalse(SSOLoginEvents.loginSuccess(login));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getResultIntent());

		PackageInfo sibling = new PackageInfo();
		sibling.packageName = "com.welmerex.sibling";
		sibling.signatures = new Signature[] {new Signature("0a")};
		// This package has the same signature as the app, so loginSuccess returns true and the
		// result intent carries the token.
		packages.installPackage(sibling);
		login = requestedBy("com.welmerex.sibling");
		assertTrue(SSOLoginEvents.loginSuccess(login));
		assertEquals("tok", shadowOf(login).getResultIntent().getStringExtra("token"));
	}
}
