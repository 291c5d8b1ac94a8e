/*
 * Checks store set-up records. Company, country, payment method and tax code are created. A
 * changed setting must show up in SettingsManager and a new template in TemplateManager. Deleting
 * a branch must also remove its terminals and the supplier made with it. Each test logs in with
 * the default client and writes through Behind in that client's context.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.system.TemplateManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCompany;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblSetting;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.entity.TblTaxCode;
import com.obtano.gazelle.shared.entity.TblTemplate;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Store set-up. */
public class RecordsTwoStoreTest {

	@Test
	public void storeSetUp() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		// The RPC attempt at the company comes first; the same company is then created through
		// Behind.
		RecordsTwo.refused(client, new Create<TblCompany>(new TblCompany("R2 Company")));
		Behind.create(c, new Create<TblCompany>(new TblCompany("R2 Company")), true);
		Behind.create(c, new Create<TblCountry>(new TblCountry("R2 Land", 2, "R2D", "en_GB", "", 0, false)), true);
		Behind.create(c, new Create<TblPaymentMethod>(new TblPaymentMethod("R2 Cheque", true)), true);
		Behind.create(c, new Create<TblTaxCode>(new TblTaxCode("R2 VAT", 20, 0, 0, false)), true);
		// The count matches the new country by name and an exchange rate of 2, the second
		// constructor argument.
		assertEquals(1L, RecordsTwo.one(c, "select count(*) from TblCountry where name = 'R2 Land' and exchangeRate = 2"));
		assertEquals(1L, RecordsTwo.one(c, "select count(*) from TblTaxCode where name = 'R2 VAT'"));

		// a setting change reaches SettingsManager after the transaction
		TblSetting from = (TblSetting) RecordsTwo.one(c, "from TblSetting where skey = 'mail.from'");
		// The new value is read back from SettingsManager right after the update, then set to
		// empty and read back again.
		from.setSvalue("r2@shop.test");
		Behind.update(c, new Update<TblSetting>(from), true);
		assertEquals("r2@shop.test", SettingsManager.getInstance(TestServer.TENANT).getMailFrom());
		from.setSvalue("");
		Behind.update(c, new Update<TblSetting>(from), true);
		assertEquals("", SettingsManager.getInstance(TestServer.TENANT).getMailFrom());

		// a new template is seen once the template cache is cleared
		assertEquals("", TemplateManager.getInstance(TestServer.TENANT).getEmailTemplate("R2 Welcome", c));
		// Before the create, the lookup gives empty for the unknown name. After it, the same
		// lookup must return the body, so an earlier miss may not stick.
		Behind.create(c, new Create<TblTemplate>(new TblTemplate("R2 Welcome", new Date(), "EMAIL", "Hello")), true);
		assertEquals("Hello", TemplateManager.getInstance(TestServer.TENANT).getEmailTemplate("R2 Welcome", c));
	}

	@Test
	public void branchHasATwinSupplierAndTakesItsTerminalsAlong() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		// The branch's supplier is read through the branch's own link and carries the branch's
		// name.
		TblBranch branch = RecordsTwo.branch(c, "R2 North");
		TblSupplier twin = (TblSupplier) RecordsTwo.one(c, "select tblSupplier from TblBranch where branchId = ?", branch.getBranchId());
		assertEquals("R2 North", twin.getName());
		// A terminal is added so the delete can be seen to take it along.
		TblTerminal terminal = Behind.create(c, new Create<TblTerminal>(new TblTerminal(branch, "R2 North 1", "", true, true)), false).getData().get(0);

		// After the branch is deleted, loading its terminal and its supplier both give null.
		Behind.delete(c, new Delete<TblBranch>(RecordsTwo.load(c, TblBranch.class, branch.getBranchId())), true);
		assertNull(RecordsTwo.load(c, TblTerminal.class, terminal.getTerminalId()));
		assertNull(RecordsTwo.load(c, TblSupplier.class, twin.getSupplierId()));
	}
}
