/*
 * Serves print requests by writing an HTML page into the tenant's temporary directory and
 * returning that page's URL in a PrintResponse. execute checks access, opens a Hibernate session
 * and transaction, then dispatches on the print type: barcode labels for a list of items or for
 * every unit in the given sales, a voucher sheet, or a gift card page. Barcode pages take both
 * their CSS layout and their image size from one integer mode, and repeated barcodes reuse a
 * single PNG through the result map. On success the transaction is committed and the session
 * closed before the print event is posted; any failure rolls back, closes and rethrows as a
 * GazelleException.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.barcode.BarcodeGenerator;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.CurrencyUtilServer;
import com.obtano.gazelle.server.util.FileUtil;
import com.obtano.gazelle.shared.action.Print;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblGiftCard;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblVoucher;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.response.PrintResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class PrintHandler extends GazelleActionHandler<Print, PrintResponse>
{
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(PrintHandler.class);
	/**
	 * Static and shared by every call, and SimpleDateFormat is not thread-safe, so each use must
	 * hold this object's monitor as getVoucherPrintout does; the pattern gives day, abbreviated
	 * month name and four-digit year.
	 */
	static DateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy");

	@Override
	public PrintResponse execute(final Print action, final GazelleContext gazelleContext) throws Exception
	{
		final String methodName = "execute";
		logger.enterMethod(methodName, action, gazelleContext);

		Session session = null;
		Transaction tx = null;

		final TblBranch tblBranch = action.getTblBranch();

		PrintResponse response = null;
		try
		{
			Print.PrintType printType = action.getPrintType();
			// Access is requested before any session is opened, so a denial throws while session
			// and tx are still null and the catch block has nothing to roll back or close.
			AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(gazelleContext, 10,
					printType.name(), null);
			String transactionTag = CRUDHelper.generateTransactionTag();
			session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession(
					new HibernateInterceptor(gazelleContext, transactionTag));
			tx = session.beginTransaction();
			switch (printType)
			{
				case BARCODE:
					// Barcode printing is gated on the tenant entitlement before any parameter is
					// read; the message joins two localized strings with an HTML line break.
					if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isBarcodeEnabled())
					{
						throw new ValidationException(new StringBuilder(String.valueOf(GazelleMessages.getInstance().getActionHandlerMessage(
								gazelleContext, "entitlementDoesNotAllowForBarcode"))).append("<br />")
								.append(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"))
								.toString());
					}

					com.obtano.gazelle.shared.action.Print.ParameterType barcodeParameterType = action.getParameterType();

					switch (barcodeParameterType)
					{
						case ARRAYOFTBLITEM:
							ArrayList<TblItem> tblItems = (ArrayList<TblItem>) action.getParameter();
							// The secondary parameter is the layout mode handed on to
							// getBarcodeForItems; a null Integer fails on unboxing and the catch
							// block wraps that failure in a GazelleException.
							response = getBarcodeForItems(tblItems, tblBranch, gazelleContext, (Integer) action.getSecondaryParameter());
							break;

						case ARRAYOFTBLSALE:
							ArrayList<TblSale> tblSales = (ArrayList<TblSale>) action.getParameter();
							tblItems = new ArrayList<TblItem>();
							for (TblSale tblSale_ : tblSales)
							{
								// Each sale is loaded again through this session by its id, and
								// its sale items are read from that loaded entity.
								TblSale tblSale = (TblSale) session.load(TblSale.class, tblSale_.getSaleId());
								for (TblSaleItem tblSaleItem : tblSale.getTblSaleItems())
								{
									int quantity = tblSaleItem.getQuantity();
									// Returned lines print as many labels as their absolute
									// quantity: a line of -3 adds the item three times, and a line
									// of 0 adds nothing.
									if (quantity < 0)
									{
										quantity = 0 - quantity;
									}
									// One list entry per unit, so a sale line of 2 units gives two
									// labels; the same item may appear many times and
									// getBarcodeForItems reuses its image.
									for (int i = 0; i < quantity; i++)
									{
										tblItems.add(tblSaleItem.getTblItem());
									}
								}
							}
							response = getBarcodeForItems(tblItems, tblBranch, gazelleContext, (Integer) action.getSecondaryParameter());
							break;

						default:
							throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext,
									"barcodeparametertypeNotSupported"));
					}

					if (response == null)
					{
						throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext,
								"unableToGenerateBarcoderesponse"));
					}

					break;

				case GIFTCARD:
					TblGiftCard tblGiftCard = (TblGiftCard) action.getParameter();
					response = getGiftCardPrintout(tblGiftCard, gazelleContext);
					break;

				case VOUCHER:
					TblVoucher tblVoucher = (TblVoucher) action.getParameter();
					// Number of voucher copies on the page; a null secondary parameter fails on
					// unboxing, like the barcode mode.
					int quantity = (Integer) action.getSecondaryParameter();
					response = getVoucherPrintout(tblVoucher, gazelleContext, quantity);
					break;

				// Any other print type leaves response null, and that null is returned after the
				// commit.
				default:
					break;
			}

			// Commit and close come before the event is posted, so the event is only sent after
			// the transaction has completed.
			tx.commit();
			session.close();
			EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 10, printType.name(), "");
			logger.exitMethod(methodName, response);

			return response;

		}
		catch (Exception e)
		{
			// Rollback and close are wrapped separately, so a failure in either is only logged,
			// the other step still runs, and the original exception is the one rethrown.
			try
			{
				if (tx != null)
				{
					tx.rollback();
				}
			}
			catch (Exception e1)
			{
				logger.exception(methodName, e1);
			}

			try
			{
				if (session != null)
				{
					session.close();
				}
			}
			catch (Exception e1)
			{
				logger.exception(methodName, e1);
			}

			// GazelleExceptions pass through unchanged; anything else is wrapped so callers see a
			// single exception type.
			if (e instanceof GazelleException) throw (GazelleException) e;
			throw new GazelleException(e);
		}

	}

	@SuppressWarnings("unused")
	protected PrintResponse getGiftCardPrintout(TblGiftCard tblGiftCard, GazelleContext gazelleContext) throws Exception
	{
		// Builds the same file path and public URL pair as the other printouts, writes the page
		// and returns it with an empty result map.
		String htmlFileName = FileUtil.generateUniqueFileName("giftcard", "html");
		String htmlFilePath = new StringBuilder(String.valueOf(SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory())).append("/")
				.append(htmlFileName).toString();
		String htmlUrl = new StringBuilder(String.valueOf(SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectoryURL())).append("/")
				.append(htmlFileName).toString();

		HashMap<String, String> result = new HashMap<String, String>();
		StringBuffer html = new StringBuffer();

		FileUtils.writeStringToFile(new File(htmlFilePath), html.toString());

		PrintResponse response = new PrintResponse(result, htmlUrl);
		return response;
	}

	protected PrintResponse getVoucherPrintout(TblVoucher tblVoucher, GazelleContext gazelleContext, int quantity) throws Exception
	{
		// The page is written under the tenant temporary directory while the response carries the
		// matching path under the temporary directory URL; both use one unique name, so the client
		// can fetch exactly what was written.
		String htmlFileName = FileUtil.generateUniqueFileName("voucher", "html");
		String htmlFilePath = new StringBuilder(String.valueOf(SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory())).append("/")
				.append(htmlFileName).toString();
		String htmlUrl = new StringBuilder(String.valueOf(SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectoryURL())).append("/")
				.append(htmlFileName).toString();

		HashMap<String, String> result = new HashMap<String, String>();
		StringBuffer html = new StringBuffer();

		// Missing address lines become empty strings, because escapeHtml would otherwise print the
		// text null.
		String address1 = tblVoucher.getTblBranch().getDisplayAddress1();
		if (address1 == null) address1 = "";
		String address2 = tblVoucher.getTblBranch().getDisplayAddress2();
		if (address2 == null) address2 = "";
		String endDate;
		// The lock guards the shared static formatter; the date is formatted once here and reused
		// in every copy.
		synchronized (PrintHandler.dateFormatter)
		{
			endDate = PrintHandler.dateFormatter.format(tblVoucher.getEndDate());
		}

		// Each pass appends one complete bordered voucher table, so quantity 3 gives three
		// identical vouchers stacked 5px apart; quantity 0 or less writes an empty file.
		for (int i = 0; i < quantity; i++)
		{
			html.append("<table style=\"border: 1px solid black;padding : 15px;border-radius: 15px;margin-bottom:5px;\">");
			html.append("<tr><td style=\"width: 140px\"><img src=\"");
			html.append(new StringBuilder(String.valueOf(gazelleContext.getSessionProperties().getClientHostPageBaseURL())).append(
					"res/images/gazelle/icons/gift.png").toString());
			html.append("\" /></td><td style=\"padding: 7px\"><h1>");
			html.append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "voucher"));
			html.append("</h1><table>");
			html.append("<tr><td style=\"width: 75px\">");
			html.append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "code"));
			// Voucher code and branch text pass through escapeHtml because they are placed inside
			// markup.
			html.append("</td><td style=\"width: 15px\">:</td><td>").append(escapeHtml(tblVoucher.getCode())).append("</td></tr>");
			html.append("<tr><td>").append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "expiry"))
					.append("</td><td>:</td><td>").append(endDate).append("</td></tr>");
			html.append("<tr><td valign=\"top\">")
					.append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "issuedBy"))
					.append("</td><td valign=\"top\">:</td><td>");
			html.append("<p>").append(escapeHtml(tblVoucher.getTblBranch().getName())).append("<br />").append(escapeHtml(address1)).append("<br />")
					.append(escapeHtml(address2))
					.append("</p></td></tr></table>");
			html.append("</td><td style=\"width: 220px\"><center><p style=\"font-size: 65px;padding:7px;\">")
					.append(CurrencyUtilServer.formatCurrency(tblVoucher.getValue(), tblVoucher.getTblBranch())).append("</p></center></td>");
			html.append("<td valign=\"bottom\" style=\"width: 150px\"><hr /><center>")
					.append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "companyStampSign"))
					.append("</center></td></tr></table>");
		}

		FileUtils.writeStringToFile(new File(htmlFilePath), html.toString());

		// The result map stays empty for vouchers; only the page URL carries data back.
		PrintResponse response = new PrintResponse(result, htmlUrl);
		return response;
	}

	protected PrintResponse getBarcodeForItems(List<TblItem> tblItems, TblBranch tblBranch, GazelleContext gazelleContext, int mode)
			throws Exception
	{
		// These flags are fixed to true, so every label below shows the item name and selling
		// price under its image.
		boolean includeBarcodeLabel = true;
		boolean includeSellingPrice = true;
		boolean includeItemName = true;

		String htmlFileName = FileUtil.generateUniqueFileName("barcode", "html");
		String htmlFilePath = new StringBuilder(String.valueOf(SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory())).append("/")
				.append(htmlFileName).toString();
		String htmlUrl = new StringBuilder(String.valueOf(SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectoryURL())).append("/")
				.append(htmlFileName).toString();

		// Maps each barcode string to its image URL: it stops duplicate image generation and is
		// also returned to the caller in the response.
		HashMap<String, String> result = new HashMap<String, String>();
		StringBuffer html = new StringBuffer();
		html.append("<html><head>");
		// The mode picks the stylesheet here and the image size in generateBarcode, so both
		// switches must agree on the values 0 and 1.
		appendCSS(html, mode);
		html.append("</head><body id='docs'>");
		html.append("<div id='collection'>");

		int numInRow = SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourBarcodeInRow();

		for (int i = 0; i < tblItems.size(); i++)
		{
			TblItem tblItem = tblItems.get(i);
			String barcode = tblItem.getBarcode();

			// A unique PNG name is made on every pass, but the file is only written when this
			// barcode has no image yet.
			String fileName = FileUtil.generateUniqueFileName("barcode", "png");
			String filePath = new StringBuilder(String.valueOf(SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory())).append("/")
					.append(fileName).toString();
			File outputFile = new File(filePath);

			// Reuse the image already generated for the same barcode
			String url = (String) result.get(barcode);
			// Only the first occurrence of a barcode reaches this branch: for items A, B, A two
			// images are written, and the second A label reuses the first A's URL.
			if (url == null)
			{

				generateBarcode(mode, barcode, outputFile, gazelleContext);

				url = new StringBuilder(String.valueOf(SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectoryURL())).append("/")
						.append(outputFile.getName()).toString();
				// Every "./" in the URL is replaced by the client page base URL, so a relative
				// "./tmp/x.png" becomes the base URL followed by "tmp/x.png".
				url = url.replace("./", gazelleContext.getSessionProperties().getClientHostPageBaseURL());
				result.put(barcode, url);
			}

			html.append("<div class='single'>");
			html.append("<div class='contents'>");
			html.append("<img src='");
			html.append(url);
			html.append("' />");
			if (includeItemName)
			{
				html.append("<div class='item'>");
				html.append(escapeHtml(tblItem.getName()));
				html.append("</div>");
			}
			if (includeSellingPrice)
			{
				html.append("<div class='price'>");
				// The price is resolved for the requesting branch and formatted with that branch's
				// country, so tblBranch must be non-null whenever items are present.
				html.append(CurrencyUtilServer.formatCurrency(ItemUtil.getSellingPrice(tblItem, tblBranch, gazelleContext),
						tblBranch.getTblCountry()));
				html.append("</div>");
			}

			html.append("</div>");

			// The spacer clears floats so the next label starts on a clean line; the same spacer
			// closes the whole collection after the loop.
			html.append("<div class='spacer'></div></div>");
		}
		html.append("<div class='spacer'></div></div>");

		html.append("</body></html>");

		FileUtils.writeStringToFile(new File(htmlFilePath), html.toString());

		PrintResponse response = new PrintResponse(result, htmlUrl);
		return response;

	}

	private static String escapeHtml(Object value)
	{
		// String.valueOf turns null into the text null, so null input never throws. Only the five
		// characters below are replaced; for example, Tom & Jerry's becomes Tom &amp; Jerry&#39;s.
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&':
					escaped.append("&amp;");
					break;
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				case '\'':
					escaped.append("&#39;");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}

	private void appendCSS(StringBuffer html, int mode)
	{
		// Base reset stylesheet shared by every mode; its print rule hides elements with class
		// action.
		html.append("<style type='text/css'>html{color:#000}body,div,dl,dt,dd,ul,ol,li,h1,h2,h3,h4,h5,h6,pre,code,form,fieldset,legend,input,textarea,p,blockquote,th,td{margin:0;padding:0}table{border-spacing:0}fieldset,img{border:0}address,caption,cite,code,dfn,em,strong,th,var{font-style:normal;font-weight:normal}li{list-style:none}caption,th{text-align:left}h1,h2,h3,h4,h5,h6{font-size:100%;font-weight:normal;margin:0 0 5px 0}q:before,q:after{content:''}abbr,acronym{border:0;font-variant:normal}sup{vertical-align:text-top}sub{vertical-align:text-bottom}input,textarea,select{font-family:inherit;font-size:inherit;font-weight:inherit}input,textarea,select{* font-size:100%}input[readonly],input[readonly]:focus{border:0}legend{color:#000}del,ins{text-decoration:none}body{font-size:75%;font-family:Arial,Helvetica,Sans-Serif;line-height:1.3em;padding:0}html>body{font-size:12px}strong{font-weight:bold}a img,:link img,:visited img{border:0}@media print{.action{display:none}}</style>");
		html.append("<style type='text/css'>");
		html.append("@media screen{#docs #collection{float:left;margin:0;padding:0}.single-display{margin:20px 0}#docs #collection .single{margin:auto;overflow:hidden}.single{margin:0;text-align:center;border:0;background:white;padding:0 5%}.single img{margin:5px auto 0;width:auto;max-width:80%}div.spacer{height:0;clear:both;float:none}}");
		html.append(".single .item{text-align:center;font-size:1em;padding:3px 0;line-height:1.1em;width:100%}.single .single-sku{font-weight:bold;font-size:10px}.single .price{text-align:center;font-size:1.5em;padding:3px 0 3px 10px}");
		html.append("</style>");
		// Later style blocks override earlier ones. Mode 0 prints one label per page at full
		// width, and mode 1 lays labels on A4 portrait, four across at 25% width and 18mm tall in
		// print. Any other mode adds no layout block.
		switch (mode)
		{
			case 0:
				html.append("<style type='text/css'>");
				html.append("@page{margin:0;padding:0;visibility:hidden}@media screen{#docs #collection{width:180px}#docs #collection .single{padding:5px;border:1px solid grey;text-align:center}}@media print{#docs #collection{width:100%}#docs #collection .single{page-break-after:always;width:100%;text-align:center;margin:0;padding:0}}#docs #collection .single .contents{padding:0 5%}#docs #collection .single img{min-height:25px;max-height:30px;min-width:70%;max-width:100%;margin:auto}");
				html.append(".single .item{text-align:center;font-size:1em;padding:0;line-height:1em;max-height:20%;overflow:hidden}.single .price{text-align:center;font-size:1.2em;padding:0}");
				html.append("</style>");
				break;
			case 1:
				html.append("<style type='text/css'>");
				html.append("@page{visibility:hidden;margin:10mm 3mm 10mm 3mm;size:A4 portrait}@media screen{#docs #collection{width:840px;height:1188px}}@media print{#docs #collection{width:100%;height:100%;margin:0;padding:0}}#docs #collection .single{margin:0;padding:0;text-align:center}#docs #collection .single .contents{padding:5px 10px}#docs #collection .single img{max-height:40px;text-align:center;max-width:90%}");
				html.append(".single .item{text-align:center;font-size:1.0em;padding:0;line-height:1.4em}.single .price{text-align:center;font-size:1.4em;padding:2px 0;width:100%}");
				html.append("</style>");

				// This second mode 1 block comes later, so its page margins and label sizes win
				// wherever they overlap the first block.
				html.append("<style type='text/css'>");
				html.append("@page{visibility:hidden;margin:14mm 23mm 14mm 23mm;size:A4 portrait}");
				html.append("@media print{#docs #collection .single{width:25%;height:18mm;max-height:18mm;overflow:hidden;float:left;margin:0;padding:0}}@media screen{#docs #collection .single{width:209px;height:100px;float:left;border-right:1px solid grey;border-bottom:1px solid grey}}");
				html.append(".single .item{text-align:center;font-size:.8em;padding:0;line-height:1.0em}.single .price{text-align:center;font-size:1.0em;padding:2px 0;width:100%}");
				html.append("</style>");
				break;
		}

	}

	/**
	 * Writes the PNG for one barcode at a size chosen by mode; for any mode other than 0 or 1
	 * nothing is written, while the caller still records and links the URL of the file name it
	 * made.
	 */
	private void generateBarcode(int mode, String barcode, File outputFile, GazelleContext gazelleContext) throws Exception
	{
		// Image size depends on the print mode
		switch (mode)
		{
			case 0:
				BarcodeGenerator.getInstance().generateBarcode(barcode, outputFile, gazelleContext, 152, 27);
				break;
			case 1:
				BarcodeGenerator.getInstance().generateBarcode(barcode, outputFile, gazelleContext, 159, 40);
				break;
		}

	}

	@Override
	public Class getActionType()
	{
		// Ties this handler to Print actions.
		return Print.class;
	}
}
