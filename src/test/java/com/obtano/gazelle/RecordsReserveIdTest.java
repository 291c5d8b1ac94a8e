/*
 * For each ReserveId.IdType, reserves an id twice at the session's branch and expects the second
 * to be one more than the first. A null type must then be refused with the message stored under
 * "nullIdtype", which RecordsSaleTest.refusal extracts from the thrown GazelleException.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.shared.action.ReserveId;
import org.junit.Test;

import java.util.ResourceBundle;

import static org.junit.Assert.assertEquals;

/** ReserveId through the dispatcher counts up per id type; no id type is refused with the code's message. */
public class RecordsReserveIdTest {

	@Test
	public void reserveEachIdType() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		for (ReserveId.IdType type : ReserveId.IdType.values()) {
			int first = client.execute(new ReserveId(type, client.context().getTblBranch())).getReservedId();
			int second = client.execute(new ReserveId(type, client.context().getTblBranch())).getReservedId();
			// The type name is the assertion message, so a failure names the id type that did not
			// count up by one.
			assertEquals(type.name(), first + 1, second);
		}
		assertEquals(ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("nullIdtype"),
				RecordsSaleTest.refusal(() -> client.execute(new ReserveId(null, client.context().getTblBranch()))));
	}
}
