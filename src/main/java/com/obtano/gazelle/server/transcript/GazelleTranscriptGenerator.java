/*
 * Writes a two-line sales transcript for one branch over an inclusive date range: a localized
 * header line, then one pipe-separated record. generateTranscript names the file from a localized
 * prefix and today's client date, reads the matching sales through ReadHandler inside the given
 * Session, sums item totals and per-sale tax, and writes the result to the tenant's temporary
 * directory.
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

public class GazelleTranscriptGenerator implements TranscriptGenerator {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(GazelleTranscriptGenerator.class);

	@Override
	public File generateTranscript(String merchant, TblBranch tblBranch, 
			Date startDate, Date endDate, GazelleContext gazelleContext, Session session) throws Exception {
		String methodName = "generateTranscript";
		logger.enterMethod(methodName, tblBranch, startDate, endDate, gazelleContext, session);
		
		// The MMM month abbreviation follows the JVM default locale, so the file name and date
		// fields depend on the server's locale.
		DateFormat df1 = new SimpleDateFormat("dd-MMM-yyyy");
		Date now = DateUtil.convertFromServerTime(new Date(), gazelleContext);
		// Runs on the same client day produce the same name, and the later write replaces the
		// earlier file.
		String fileName = GazelleMessages.getInstance().getTranscriptMessage(gazelleContext,
				"generated_on_") + 
				df1.format(now) + ".txt";			

		String filePath = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory() + "/" + fileName;				

		File file = new File(filePath);

		String contents = "";

		CompoundFilter filter = new CompoundFilter(CompoundFilter.Qualifier.AND);
		
		// The inclusive after and before filters, joined by AND with the branch filter, bound the
		// range at both ends; a start later than the end matches no sales.
		DateFilter<Read.Field> dateAfterFilter = new DateFilter<Read.Field>(Read.Field.SALE_DATETIME,
				DateFilter.Qualifier.DATE_EQUALSORAFTER, startDate);
		filter.addFilter(dateAfterFilter);
		
		DateFilter<Read.Field> dateBeforeFilter = new DateFilter<Read.Field>(Read.Field.SALE_DATETIME,
				DateFilter.Qualifier.DATE_EQUALSORBEFORE, endDate);
		filter.addFilter(dateBeforeFilter);
		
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
		
		// Tax is taken out of the item sum, so prices count as tax-inclusive; 9.90 minus 0.90 tax
		// gives 9.00.
		BigDecimal sumWithoutTaxTotal = sumTotal.subtract(taxTotal, NumberUtil.getMathContext());
		
		String header = GazelleMessages
		.getInstance().getTranscriptMessage(gazelleContext, "gazelleTranscriptHeader");			
		// The header is separated from the record by a newline, making the data always the second
		// line.
		contents += header + "\n";	
		
		//write branch code
		contents += tblBranch.getCode() + "|";
		
		//write start date
		DateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy");
		// Record order is branch code, start date, end date, net, tax, gross, count; the example's
		// amounts appear as 9.00|0.90|9.90, each rounded half-up to two places.
		contents += df2.format(DateUtil.convertFromServerTime(startDate, gazelleContext)) + "|";
		
		//write end date
		contents += df2.format(DateUtil.convertFromServerTime(endDate, gazelleContext)) + "|";

		//write total (-tax)
		contents += sumWithoutTaxTotal.setScale(2, RoundingMode.HALF_UP).toString() + "|";
		
		//write tax
		contents += taxTotal.setScale(2, RoundingMode.HALF_UP).toString() + "|";
		
		//write total
		contents += sumTotal.setScale(2, RoundingMode.HALF_UP).toString() + "|";		
		
		//write count
		contents += count ;
		
		// Written with the platform default encoding; the count ends the record without a
		// separator or trailing newline.
		FileUtils.writeStringToFile(file, contents);
		
		logger.exitMethod(methodName);
		return file;
	}	

}
