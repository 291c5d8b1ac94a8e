/*
 * Builds mall transcripts of the HQ sales made over a chosen date range, in each TranscriptType
 * format, and optionally uploads them to an FTP host. The class setup logs in once, creates one
 * item with stock and records three sales: two on the test day and one on the next day. The
 * transcript helper fills in the action and returns the file written to the tenant's temporary
 * directory. One test starts an embedded FTP server on a free local port and compares each
 * uploaded file with its local copy. The other test checks the exact text of three formats and the
 * one-day limit on two of them.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Transcript;
import com.obtano.gazelle.shared.action.Transcript.TranscriptType;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import static com.obtano.gazelle.DbAdminDatabaseTest.hql;
import static com.obtano.gazelle.DbAdminDatabaseTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Mall transcripts of sales made on one day at HQ, in each generator's format, uploaded to a local FTP server. */
public class DbAdminTranscriptTest {
	/**
	 * The deprecated Date constructor takes the year offset from 1900 and a month counted from
	 * zero. The two values are exactly one day apart, both at 10:00.
	 */
	static final Date DAY = new Date(121, 2, 15, 10, 0), NEXT_DAY = new Date(121, 2, 16, 10, 0);
	/**
	 * The client, context and branch are shared by every test in the class and are set once in
	 * sales().
	 */
	static RpcTest.Client client;
	static GazelleContext context;
	static TblBranch hq;

	/** Two sales on 15 March 2021: 2 x 5.00 + 1 x 3.50 with 1.23 tax, and 1 x 10.00 with 0.91 tax; one on the next day. */
	@BeforeClass
	public static void sales() throws Exception {
		client = new RpcTest.Client();
		context = client.login();
		hq = context.getHqTblBranch();
		TblItem item = new TblItem((TblClass) hql(context, "from TblClass where classId = 1").get(0), (TblBrandTblSupplier) hql(context, "from TblBrandTblSupplier where brandSupplierId = 1").get(0),
				"Mall item", "MALL-1", "", "0", "0", 0.0, new BigDecimal("5.00"), true, BigDecimal.ONE, false, new Date(), 0.0, 0.0, true, true, false, true, false);
		// The created copy is kept, presumably so that the stock and sale rows below refer to the
		// saved item.
		item = Behind.create(context, new Create<TblItem>(item), false).getData().get(0);
		Behind.create(context, new Create<TblStock>(new TblStock(hq, item, 100, new BigDecimal("5.00"), 0)), false);
		sale(item, DAY, "1.23", new int[] { 2, 1 }, new String[] { "5.00", "3.50" });
		// The second sale comes one hour (3,600,000 ms) after the first, so it falls on the same
		// day.
		sale(item, new Date(DAY.getTime() + 3600000), "0.91", new int[] { 1 }, new String[] { "10.00" });
		// The next-day sale only counts when a range reaches into the next day, as the GAZELLE
		// check does.
		sale(item, NEXT_DAY, "0.50", new int[] { 1 }, new String[] { "7.00" });
	}

	/**
	 * Saves one sale with the given tax, then one sale line per price. The sale amount is the sum
	 * of price times quantity. For example, 2 × 5.00 + 1 × 3.50 = 13.50.
	 */
	static void sale(TblItem item, Date when, String tax, int[] quantities, String[] prices) throws Exception {
		BigDecimal amount = BigDecimal.ZERO;
		for (int i = 0; i < prices.length; i++) amount = amount.add(new BigDecimal(prices[i]).multiply(new BigDecimal(quantities[i])));
		// The receipt number is built from the sale time, so each of the three sales gets a
		// different receipt.
		TblSale sale = new TblSale(hq.getTblTerminals().iterator().next(), row(context, "from TblStaff where userName = 'Admin'"), row(context, "from TblCustomer where customerId = 1"), hq, when, when, "",
				false, "MALL-" + when.getTime(), new BigDecimal(tax), BigDecimal.ZERO, amount, BigDecimal.ZERO, true, true, BigDecimal.ZERO, 1.0, BigDecimal.ZERO);
		sale = Behind.create(context, new Create<TblSale>(sale), false).getData().get(0);
		for (int i = 0; i < prices.length; i++) {
			Behind.create(context, new Create<TblSaleItem>(new TblSaleItem(sale, item, "Mall item", quantities[i], new BigDecimal(prices[i]), 0, BigDecimal.ZERO)), false);
		}
	}

	/**
	 * Passing null as the FTP host keeps the transcript local. The formatsAndFigures test relies
	 * on this to read only the generated text.
	 */
	static File transcript(TranscriptType type, Date start, Date end, String ftpHost) throws Exception {
		Transcript transcript = new Transcript(type);
		transcript.setTblBranch(hq);
		transcript.setStartDate(start);
		transcript.setEndDate(end);
		// The FTP user name and password set here must match the user that uploadsEachFormatByFtp
		// registers on its embedded server.
		transcript.setMerchant("M42");
		transcript.setFtpHost(ftpHost);
		transcript.setFtpUsername("mall");
		transcript.setFtpPassword("secret");
		String url = client.execute(transcript).getUrl();
		// The returned URL is resolved to a file in the tenant's temporary directory by its last
		// path segment.
		return new File(SettingsManager.getInstance(context.getTenant()).getTemporaryDirectory(), url.substring(url.lastIndexOf('/') + 1));
	}

	@Test
	public void uploadsEachFormatByFtp() throws Exception {
		File home = Files.createTempDirectory("dbadmin-ftp").toFile();
		int port;
		// Binding to port 0 lets the system pick a free port. The socket is closed again so that
		// the FTP listener can take the same port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("mall");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		// Write permission is needed, because without it the upload into the home directory would
		// be refused.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		try {
			// Every transcript format must arrive in the FTP home directory under its local name,
			// with the same content.
			for (TranscriptType type : TranscriptType.values()) {
				File file = transcript(type, DAY, DAY, "127.0.0.1:" + port);
				File uploaded = new File(home, file.getName());
				assertTrue(type + " uploaded", uploaded.exists());
				assertEquals(FileUtils.readFileToString(file, "UTF-8"), FileUtils.readFileToString(uploaded, "UTF-8"));
			}
		} finally {
			server.stop();
		}
		try {
			// With the server stopped, the same upload must fail, and the connection error must
			// come back in the exception message.
			transcript(TranscriptType.GAZELLE, DAY, DAY, "127.0.0.1:" + port);
			fail("uploaded with no FTP server");
		} catch (GazelleException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Connection refused"));
		}
	}

	@Test
	public void formatsAndFigures() throws Exception {
		// The figures come from the two sales on the test day. Gross is 13.50 + 10.00 = 23.50, tax
		// is 1.23 + 0.91 = 2.14, net is 23.50 − 2.14 = 21.36, and there are 2 sales.
		assertEquals("23.50|21.36|2.14|2|15-03-2021", FileUtils.readFileToString(transcript(TranscriptType.ASIAMALL, DAY, DAY, null), "UTF-8"));
		assertEquals("M42|15032021|3726|0000|2|21.36|2.14|0.00|0", FileUtils.readFileToString(transcript(TranscriptType.NEX, DAY, DAY, null), "UTF-8"));
		// Over the two-day range the next-day sale is added. Gross becomes 23.50 + 7.00 = 30.50,
		// tax 2.14 + 0.50 = 2.64, net 27.86, and there are 3 sales.
		assertEquals("Branch code|Start date|End date|Net total|Tax|Gross total|Sales count\n" + hq.getCode() + "|15-Mar-2021|16-Mar-2021|27.86|2.64|30.50|3",
				FileUtils.readFileToString(transcript(TranscriptType.GAZELLE, DAY, NEXT_DAY, null), "UTF-8"));
		// reading the sales leaves their staff's password as it was
		new RpcTest.Client().login();
		// Asiamall and NEX take one day only
		String[][] oneDay = { { "ASIAMALL", "forAsiamallStartAndEndDate" }, { "NEX", "forNexStartAndEndDate" } };
		// Each pair names a transcript type and the message key its refusal must match when the
		// range spans two days.
		for (String[] type : oneDay) {
			try {
				transcript(TranscriptType.valueOf(type[0]), DAY, NEXT_DAY, null);
				fail(type[0] + " over two days");
			} catch (GazelleException e) {
				assertEquals(java.util.ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.TranscriptMessages").getString(type[1]), e.getMessage());
			}
		}
	}
}
