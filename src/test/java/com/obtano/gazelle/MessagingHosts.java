package com.obtano.gazelle;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblTemplate;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.stub.SmsGatewayStub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The hosts of the messaging jobs for tests: a real SMTP server (GreenMail) and the SMS gateway stand-in, each on a free
 * local port, with the tenant's mail and SMS settings pointed at them; restore() puts the seed's settings back.
 * Also makes the records the jobs need, behind the licence check.
 */
public class MessagingHosts {
	public static GreenMail smtp;
	public static SmsGatewayStub gateway;
	static final String[] SEED = { "mail.smtp.host", "", "mail.smtp.port", "", "mail.smtp.username", "", "mail.smtp.password", "",
			"mail.from", "", "mail.usequeue", "true", "sms.provider", "", "sms.token", "", "sms.urlpattern", "", "sms.originator", "",
			"sms.outputpath", "", "sms.usequeue", "true" };

	public static void start(GazelleContext context) throws Exception {
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.setUser("shop@localhost", "shop", "secret");
		smtp.start();
		gateway = new SmsGatewayStub(0);
		settings(context, "mail.smtp.host", "localhost", "mail.smtp.port", "" + smtp.getSmtp().getPort(), "mail.smtp.username", "shop",
				"mail.smtp.password", "secret", "mail.from", "shop@localhost", "mail.usequeue", "false", "sms.provider", "gateway",
				"sms.token", "tok", "sms.originator", "Shop", "sms.usequeue", "false", "sms.urlpattern",
				"http://localhost:" + gateway.getPort() + "/send?token={TOKEN}&from={ORIGINATOR}&to={TO}&text={MESSAGE}");
	}

	public static void restore(GazelleContext context) throws Exception {
		settings(context, SEED);
		smtp.stop();
		gateway.stop();
	}

	/** Sets settings (key, value, ...) in the tenant's tblsetting and reloads them. */
	public static void settings(GazelleContext context, String... keyValues) throws Exception {
		Behind.transaction(context, (session, tag) -> {
			for (int i = 0; i < keyValues.length; i += 2) {
				session.createQuery("update TblSetting set svalue = :v where skey = :k").setParameter("v", keyValues[i + 1])
						.setParameter("k", keyValues[i]).executeUpdate();
			}
			return null;
		});
		SettingsManager.getInstance(TestServer.TENANT).refresh();
	}

	/** The messages in one address's mailbox on the SMTP server, each as "subject\nraw body". */
	public static List<String> mailbox(String address) throws Exception {
		List<String> result = new ArrayList<String>();
		GreenMailUser user = smtp.getUserManager().getUserByEmail(address);
		if (user != null) {
			for (StoredMessage message : smtp.getManagers().getImapHostManager().getInbox(user).getMessages()) {
				result.add(message.getMimeMessage().getSubject() + "\n" + GreenMailUtil.getBody(message.getMimeMessage()));
			}
		}
		return result;
	}

	public static TblCustomerGroup group(GazelleContext context, String name) throws Exception {
		TblCustomerGroup group = new TblCustomerGroup();
		group.setName(name);
		group.setDescription(name);
		group.setLevel(1);
		return Behind.create(context, new Create<TblCustomerGroup>(group), true).getData().get(0);
	}

	public static TblCustomer customer(GazelleContext context, TblCustomerGroup group, String firstName, String email, String phone,
			boolean subscribe) throws Exception {
		TblCustomer customer = new TblCustomer();
		customer.setTblCustomerGroup(group != null ? group : SettingsManager.getInstance(TestServer.TENANT).getGeneralTblCustomerGroup());
		customer.setTblCountry(context.getTblBranch().getTblCountry());
		customer.setFirstName(firstName);
		customer.setLastName("Test");
		customer.setEmail(email);
		customer.setHandPhone(phone);
		customer.setSubscribe(subscribe);
		customer.setActive(true);
		customer.setTaxable(true);
		customer.setPoints(BigDecimal.ZERO);
		customer.setAccount(BigDecimal.ZERO);
		customer.setDateTimeCreated(new Date());
		return Behind.create(context, new Create<TblCustomer>(customer), false).getData().get(0);
	}

	public static TblTemplate template(GazelleContext context, String name, String type, String text) throws Exception {
		TblTemplate template = new TblTemplate();
		template.setName(name);
		template.setType(type);
		template.setTemplate(text);
		template.setCreateDateTime(new Date());
		return Behind.create(context, new Create<TblTemplate>(template), true).getData().get(0);
	}

	/** A sale to the customer at the session's branch and terminal, with no items. */
	public static TblSale sale(GazelleContext context, TblCustomer customer) throws Exception {
		return Behind.create(context, saleAction(context, customer), false).getData().get(0);
	}

	/** A sale of nothing yet, to be created with its children. */
	public static Create<TblSale> saleAction(GazelleContext context, TblCustomer customer) {
		TblSale sale = new TblSale();
		sale.setTblBranch(context.getTblBranch());
		sale.setTblTerminal(context.getTblTerminal());
		sale.setTblStaff(context.getTblStaff());
		sale.setTblCustomer(customer);
		sale.setDateTime(new Date());
		sale.setNote("");
		sale.setTrayNo("");
		sale.setExchangeRate(1);
		sale.setTax(BigDecimal.ZERO);
		sale.setShippingHandling(BigDecimal.ZERO);
		sale.setAmount(BigDecimal.ZERO);
		sale.setSalePaymentAmount(BigDecimal.ZERO);
		sale.setTotalPaymentAmount(BigDecimal.ZERO);
		sale.setRounding(BigDecimal.ZERO);
		return new Create<TblSale>(sale);
	}
}
