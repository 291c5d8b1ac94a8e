/*
 * Produces one pipe-separated daily sales record for a branch, keyed by merchant and a batch
 * number, and writes it to a timestamped .txt file in the tenant's temporary directory.
 * generateTranscript validates a single-day range and a non-empty merchant, reads that day's sales
 * through ReadHandler inside the given Session, sums item totals and per-sale tax, then formats
 * the record. getBatch turns the sale date into the batch number by counting days from
 * REFERENCE_BATCH_DATE.
 */
package com.obtano.gazelle.server.transcript;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.transcript.base.TranscriptGenerator;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;

public class NEXTranscriptGenerator implements TranscriptGenerator {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(NEXTranscriptGenerator.class);
	/**
	 * Fixed origin for batch numbers; the deprecated Date constructor interprets it in the JVM
	 * default time zone.
	 */
	final static Date REFERENCE_BATCH_DATE = new Date(111, 0, 1);
	
	@Override
	public File generateTranscript(String merchant, TblBranch tblBranch,
			Date startDate, Date endDate, GazelleContext gazelleContext,
			Session session) throws Exception {
		String methodName = "generateTranscript";
		logger.enterMethod(methodName, tblBranch, startDate, endDate, gazelleContext, session);
		
		// Both checks run before any query or file work, so a multi-day range or a blank merchant
		// fails with a localized GazelleException and nothing is written.
		if (DateUtil.compareClientDate(startDate, endDate, gazelleContext) != 0) {
			throw new GazelleException(
					GazelleMessages
							.getInstance()
							.getTranscriptMessage(gazelleContext,
									"forNexStartAndEndDate"));			
		}
		
		if (merchant == null || merchant.isEmpty()) {
			throw new GazelleException(
					GazelleMessages
							.getInstance()
							.getTranscriptMessage(gazelleContext,
									"forNexNeedToEnterMerchant"));			
		}
				
		//create the file
		DateFormat df1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The timestamp runs to seconds (yyyyMMdd_HHmmss), so separate runs get separate files
		// unless two fall in the same second.
		String fileName = merchant + "_" + 
							df1.format(DateUtil.convertFromServerTime(new Date(), gazelleContext)) + ".txt";			
		// File.getName drops any directory part, so a merchant containing a path separator is
		// rejected and the file stays in the temporary directory.
		if (!new File(fileName).getName().equals(fileName)) {
			throw new IllegalArgumentException("Invalid merchant: " + merchant);
		}
		
		String filePath = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory() + "/" + fileName; 
		File file = new File(filePath);
		
		//get the sales data, calculate total
		String contents = "";

		 
		CompoundFilter filter = new CompoundFilter(CompoundFilter.Qualifier.AND);
		
		DateFilter<Read.Field> dateFilter = new DateFilter<Read.Field>(Read.Field.SALE_DATETIME,
				DateFilter.Qualifier.DATE_EQUALS, startDate);
		filter.addFilter(dateFilter);
		
		ObjectFilter<Read.Field> branchFilter = new ObjectFilter<Read.Field>(
				Read.Field.SALE_BRANCH, ObjectFilter.Qualifier.EQUALS, tblBranch);
		filter.addFilter(branchFilter);

		Read<TblSale> action = new Read<TblSale>(
				Read.Query.SALE_SALEITEM_SALEPAYMENT__PASSWORD, filter);
		ReadHandler<TblSale> actionHandler = new ReadHandler<TblSale>();
		ReadResponse<TblSale> response = actionHandler.execute(action, gazelleContext, session);
				
		BigDecimal sumTotal = BigDecimal.ZERO;
		BigDecimal taxTotal = BigDecimal.ZERO;
		int count;
		// A null list is an error, but an empty one leaves count at zero and writes 0.00 amounts.
		if (response.getData() == null) {
			throw new GazelleException(
					GazelleMessages
							.getInstance()
							.getTranscriptMessage(gazelleContext,
									"readresponseDataNull"));			
		} else {
			count = 0;
			for (TblSale tblSale : response.getData()) {
				for (TblSaleItem tblSaleItem : tblSale.getTblSaleItems()) {
					// Each line total is unitSell times quantity; items 2.50 × 3 and 1.20 × 2 give
					// sumTotal 9.90.
					BigDecimal lineTotal = tblSaleItem.getUnitSell().multiply(
							new BigDecimal(tblSaleItem.getQuantity()),
							NumberUtil.getMathContext());
					sumTotal = sumTotal.add(lineTotal,
							NumberUtil.getMathContext());
				}
				
				taxTotal = taxTotal.add(tblSale.getTax(), NumberUtil.getMathContext());
				
				count++;
			}
		}
		
		// Tax is taken out of the item sum, so prices count as tax-inclusive; 9.90 minus 0.90
		// gives 9.00.
		BigDecimal sumWithoutTaxTotal = sumTotal.subtract(taxTotal, NumberUtil.getMathContext());
		
		//add up all the pieces
		contents += merchant + "|";
		
		DateFormat df2 = new SimpleDateFormat("ddMMyyyy");
		contents += df2.format(DateUtil.convertFromServerTime(startDate, gazelleContext)) + "|";
		// getBatch receives the raw startDate, not the client-converted value used for the date
		// field just before it.
		contents += getBatch(startDate) + "|";
		
		// Hour, discount and pax are fixed at 0000, 0.00 and 0; pax closes the record without a
		// separator.
		String hour = "0000";
		contents += hour + "|";

		contents += count + "|";
		contents += sumWithoutTaxTotal.setScale(2, RoundingMode.HALF_UP) + "|";
		contents += taxTotal.setScale(2, RoundingMode.HALF_UP) + "|";

		BigDecimal discount = BigDecimal.ZERO;
		contents += discount.setScale(2, RoundingMode.HALF_UP) + "|";
		
		int noPax = 0;
		contents += noPax;
		
		// Written with the platform default encoding; exitMethod is logged only when every earlier
		// step succeeded.
		FileUtils.writeStringToFile(file, contents);
		
		logger.exitMethod(methodName);
		return file;
	}
	
	/**
	 * Returns DateUtil.daysBetween from the reference date to the given date, so each later day
	 * gets a higher batch number, as DateUtil counts days.
	 */
	protected int getBatch(Date date) {
		return DateUtil.daysBetween(REFERENCE_BATCH_DATE, date);
	}

}
