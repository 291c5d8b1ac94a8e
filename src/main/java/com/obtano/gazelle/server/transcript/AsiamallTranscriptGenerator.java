/*
 * Builds a one-line, pipe-separated daily sales summary for a single branch and writes it to a
 * file in the tenant's temporary directory. generateTranscript checks the range and merchant,
 * names the file from the merchant and today's client date, reads that day's sales through
 * ReadHandler inside the given Session, sums item totals and per-sale tax, and writes the record.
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

public class AsiamallTranscriptGenerator implements TranscriptGenerator {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(AsiamallTranscriptGenerator.class);
	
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
									"forAsiamallStartAndEndDate"));			
		}
		
		if (merchant == null || merchant.isEmpty()) {
			throw new GazelleException(
					GazelleMessages
							.getInstance()
							.getTranscriptMessage(gazelleContext,
									"forAsiamallNeedToEnterMerchant"));			
		}
				
		//create the file
		String mallId = merchant;			
		DateFormat df1 = new SimpleDateFormat("yyyyMMdd");
		// The name is the merchant id followed by the client-local current date as yyyyMMdd, with
		// no extension, so a second run on the same day gets the same name and its write replaces
		// the earlier file.
		String fileName = mallId + 
							df1.format(DateUtil.convertFromServerTime(new Date(), gazelleContext));			
		// File.getName drops any directory part, so a merchant containing a path separator
		// produces a different string and is rejected, keeping the file inside the temporary
		// directory.
		if (!new File(fileName).getName().equals(fileName)) {
			throw new IllegalArgumentException("Invalid merchant: " + merchant);
		}
		
		String filePath = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory() + "/" + fileName; 
		File file = new File(filePath);
		
		//get the sales data, calculate total
		String contents = "";

		 
		CompoundFilter filter = new CompoundFilter(CompoundFilter.Qualifier.AND);
		
		// Only startDate is filtered on, which covers the range because the check above requires
		// start and end to be the same client day.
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
		// A null list is an error, but an empty one leaves count at zero and writes 0.00 for every
		// amount.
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
					// Each line total is unitSell times quantity; items 2.50 × 3 and 1.20 × 2 add
					// 7.50 and 2.40, giving sumTotal 9.90.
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
		
		// Tax is taken out of the item sum, so item prices count as tax-inclusive; sumTotal 9.90
		// with tax 0.90 gives 9.00.
		BigDecimal sumWithoutTaxTotal = sumTotal.subtract(taxTotal, NumberUtil.getMathContext());
		
		//add up all the pieces
		contents += sumTotal.setScale(2, RoundingMode.HALF_UP).toString() + "|";
		// Fields run gross, net, tax, count, date, each amount rounded half-up to two places, so
		// one sale from the example writes 9.90|9.00|0.90|1| before the date.
		contents += sumWithoutTaxTotal.setScale(2, RoundingMode.HALF_UP).toString() + "|";
		contents += taxTotal.setScale(2, RoundingMode.HALF_UP).toString() + "|";
		contents += count + "|";
				
		DateFormat df2 = new SimpleDateFormat("dd-MM-yyyy");
		// The last field is the client-local start date as dd-MM-yyyy and has no trailing
		// separator.
		contents += df2.format(DateUtil.convertFromServerTime(startDate, gazelleContext));
		
		// Written with the platform default encoding; exitMethod is logged only when every earlier
		// step succeeded.
		FileUtils.writeStringToFile(file, contents);
		
		logger.exitMethod(methodName);
		return file;
	}	

}
