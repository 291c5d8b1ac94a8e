package com.obtano.gazelle;

import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.action.Admin;
import com.obtano.gazelle.shared.exception.GazelleException;
import org.junit.Test;

import java.util.ResourceBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** The licence check stays in force: the licence service (its stand-in always refuses) must confirm an entitlement. */
public class LicenceTest {

	@Test
	public void installingAnEntitlementOrATrialIsRefused() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		String refused = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("invalidEntitlement");
		// any string, then the code's own trial request
		for (String entitlement : new String[] { "ABCD-1234", "538355291266123285911831818462065" }) {
			Admin install = new Admin(Admin.AdminOperation.INSTALLENTITLEMENT);
			install.setParameter(entitlement);
			try {
				client.execute(install);
				fail("installed " + entitlement);
			} catch (GazelleException e) {
				assertEquals(refused, e.getMessage());
			}
		}
		assertFalse(EntitlementManager.getInstance(TestServer.TENANT).getGazelleEntitlement().isValid());
	}
}
