package com.obtano.gazelle.server.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblTaxCode;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jasperreports.crosstabs.JRCrosstab;
import net.sf.jasperreports.engine.JRBreak;
import net.sf.jasperreports.engine.JRChart;
import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRElementGroup;
import net.sf.jasperreports.engine.JREllipse;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRFrame;
import net.sf.jasperreports.engine.JRGenericElement;
import net.sf.jasperreports.engine.JRImage;
import net.sf.jasperreports.engine.JRLine;
import net.sf.jasperreports.engine.JRRectangle;
import net.sf.jasperreports.engine.JRStaticText;
import net.sf.jasperreports.engine.JRSubreport;
import net.sf.jasperreports.engine.JRTextField;
import net.sf.jasperreports.engine.JRVisitor;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRElementsVisitor;
import net.sf.jasperreports.engine.util.JRLoader;

public class ReportUtil {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(ReportUtil.class);
	final static String TAX2_DELIMITER = ",";
	static Pattern betweenQuotesPattern = Pattern.compile("\"([^\"]*)\"");
	static JRVisitor jrVisitor = new JRVisitor() {
		@Override
		public void visitBreak(JRBreak jrBreak) {
		}

		@Override
		public void visitChart(JRChart chart) {
		}

		@Override
		public void visitComponentElement(JRComponentElement componentElement) {
		}

		@Override
		public void visitCrosstab(JRCrosstab crosstab) {
		}

		@Override
		public void visitElementGroup(JRElementGroup elementGroup) {
		}

		@Override
		public void visitEllipse(JREllipse ellipse) {
		}

		@Override
		public void visitFrame(JRFrame frame) {
		}

		@Override
		public void visitGenericElement(JRGenericElement genericElement) {
		}

		@Override
		public void visitImage(JRImage image) {
		}

		@Override
		public void visitLine(JRLine line) {
		}

		@Override
		public void visitRectangle(JRRectangle rectangle) {
		}

		@Override
		public void visitStaticText(JRStaticText staticText) {
		}

		@Override
		public void visitSubreport(JRSubreport subreport) {
			String methodName = "visitSubreport";

			// Get parent report def dir path
			String defDirStr = SettingsManager.getReportDefPath();

			// Get subreport name
			String jasperFileName = null;
			Matcher m = betweenQuotesPattern.matcher(subreport.getExpression().getText());
			if (m.find()) {
				jasperFileName = m.group(1);
			}

			// Error check
			if (jasperFileName == null) {
				logger.warn(methodName, "Subreport exporession error");
				return;
			}

			// Prepare source & destination file path
			String jrxmlFileName = jasperFileName.replace(".jasper", ".jrxml");
			String source = defDirStr + "/" + jrxmlFileName;
			String destination = defDirStr + "/" + jasperFileName;

			// Check existenz of compiled subreport & skip if so
			File destFile = new File(destination);
			if (destFile.exists()) {
				logger.debug(methodName, "Destination exists, skipping : " + source);
				return;
			}

			// Compile sub-report
			logger.debug(methodName, "Compile sub-report : " + source);
			try {
				compileJRXML(new File(source), true);
			} catch (JRException e) {
				logger.exception(methodName, e);
			}
		}

		@Override
		public void visitTextField(JRTextField textField) {
		}
	};

	/**
	 * Compiles all JRXML within reports def directory
	 * 
	 * @param recompile
	 *            whether or not to recompile .jasper if exists
	 * @return total of compiled files
	 */
	public static int compileAllJRXML(boolean recompile) {
		String methodName = "compileAllJRXML";
		logger.enterMethod(methodName);

		// Get report def dir path
		String defDirStr = SettingsManager.getReportDefPath();
		logger.debug(methodName, "Report Definitions Directory : " + SettingsManager.getReportDefPath());

		// Get reports def dir object
		File defDir = new File(defDirStr);

		int counter = 0;

		// Check & compile all JRXML
		if (defDir.exists() && defDir.isDirectory()) {
			File[] jrxmlFiles = defDir.listFiles();
			for (File jrxmlFile : jrxmlFiles) {
				String jrxmlFileName = jrxmlFile.getName();
				if (jrxmlFileName.endsWith(".jrxml")) {
					String jasperFileName = jrxmlFileName.replace(".jrxml", ".jasper");
					try {
						// Check compiled exists or forcing recompilation
						String destination = defDirStr + "/" + jasperFileName;
						File destFile = new File(destination);
						if (!destFile.exists() || recompile) {
							compileJRXML(jrxmlFile, false);
							counter++;
						}
					} catch (JRException e) {
						logger.exception(methodName, e);
					}
				}
			}
		}
		logger.exitMethod(methodName, counter);
		return counter;
	}

	/**
	 * Compiles JRXML for the JRXML template file specified
	 * 
	 * @param jrxmlFile
	 *            JRXML template report definition file
	 * @param compileSubReport
	 *            the parent flag if compiling a subreport
	 * @return compiled JRXML
	 * @throws JRException
	 */
	public static JasperReport compileJRXML(File jrxmlFile, boolean compileSubReport) throws JRException {
		String methodName = "compileJRXML";
		logger.enterMethod(methodName, jrxmlFile);

		// Get report def dir path
		String defDirStr = SettingsManager.getReportDefPath();

		// Get JRXML & JASPER filename
		String jrxmlFileName = jrxmlFile.getName();
		String jasperFileName = jrxmlFileName.replace(".jrxml", ".jasper");

		// Prepare source & destination file path
		String source = defDirStr + "/" + jrxmlFileName;
		String destination = defDirStr + "/" + jasperFileName;

		// Delete compiled file if exists
		File destFile = new File(destination);
		if (destFile.exists()) {
			destFile.delete();
		}

		// Compile report source
		logger.debug(methodName, "Compiling : " + destination);
		JasperCompileManager.compileReportToFile(source, destination);

		// Load report
		JasperReport jasperReport = (JasperReport) JRLoader.loadObjectFromLocation(destination);

		// Compile subreports if any
		if (compileSubReport) {
			JRElementsVisitor.visitReport(jasperReport, jrVisitor);
		}

		logger.exitMethod(methodName, jasperReport);
		return jasperReport;
	}

	/**
	 * Converts map into string.
	 * 
	 * @param map
	 * @param locale
	 * @return
	 * @throws JRException
	 */
	public static String mapToString(Map<String, Double> map, Locale locale) throws JRException {

		NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
		DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) nf).getDecimalFormatSymbols();
		decimalFormatSymbols.setCurrencySymbol("");
		((DecimalFormat) nf).setDecimalFormatSymbols(decimalFormatSymbols);
		String ret = "";

		for (Map.Entry<String, Double> entry : map.entrySet()) {
			ret += entry.getKey().toString() + " : " + nf.format(entry.getValue()) + "   ";
		}
		return ret;
	}

	/**
	 * Ensures date is 1 minute before
	 * 
	 * @param date
	 * @return
	 * @throws JRException
	 */
	public static Date reduceToYesterday(Date date) throws JRException {

		long modified = date.getTime() - (1 * 60 * 1000);
		return new Date(modified);
	}

	/**
	 * Gets the tax name along with inclusiveness
	 * 
	 * @param tblTaxCode
	 * @param unitSellInclusiveTax
	 * @param defaultTaxLabel
	 * @param defaultIncLabel
	 * @return
	 */
	public static String getTaxHeader(TblTaxCode tblTaxCode, boolean unitSellInclusiveTax, String defaultTaxLabel,
			String defaultIncLabel) {
		String result = "";
		if (tblTaxCode != null && !tblTaxCode.getName().equalsIgnoreCase("N/A")) {
			result += tblTaxCode.getName();
		} else {
			result += defaultTaxLabel;
		}

		// Append inclusive label
		if (unitSellInclusiveTax) {
			result += " (" + defaultIncLabel + ")";
		}

		return result;
	}

	/**
	 * Gets the tax name along with inclusiveness with colon
	 * 
	 * @param tblTaxCode
	 * @param unitSellInclusiveTax
	 * @param defaultTaxLabel
	 * @param defaultIncLabel
	 * @return
	 */
	public static String getTaxLabel(TblTaxCode tblTaxCode, boolean unitSellInclusiveTax, String defaultTaxLabel,
			String defaultIncLabel) {
		String result = "";
		if (tblTaxCode != null && !tblTaxCode.getName().equalsIgnoreCase("N/A")) {
			result += tblTaxCode.getName();
		} else {
			result += defaultTaxLabel;
		}

		// Append inclusive label
		if (unitSellInclusiveTax) {
			result += " (" + defaultIncLabel + ")";
		}
		result += " :";

		return result;
	}

	public static boolean hasTax2Label(TblTaxCode tblTaxCode) {
		if (tblTaxCode != null && tblTaxCode.getName().split(TAX2_DELIMITER).length > 1
				&& tblTaxCode.getTaxRate2() > 0.0d) {
			return true;
		}
		return false;
	}

	/**
	 * Returns tax 1 label (may contain inclusive)
	 * 
	 * @param tblTaxCode
	 * @param unitSellInclusiveTax
	 * @param defaultTaxLabel
	 * @param defaultIncLabel
	 * @return
	 */
	public static String getTax1Label(TblTaxCode tblTaxCode, boolean unitSellInclusiveTax, String defaultTaxLabel,
			String defaultIncLabel) {
		String result = "";
		if (tblTaxCode != null && !tblTaxCode.getName().equalsIgnoreCase("N/A")) {
			result += tblTaxCode.getName().split(TAX2_DELIMITER)[0];
		} else {
			result += defaultTaxLabel;
		}

		// Append inclusive label
		if (unitSellInclusiveTax) {
			result += " (" + defaultIncLabel + ")";
		}
		result += " :";

		return result;
	}

	/**
	 * Returns a proportion of tax 1 amount
	 * 
	 * @param tblTaxCode
	 * @param tax
	 * @return
	 */
	public static double getTax1Amount(TblTaxCode tblTaxCode, double tax) {
		double result = tax;
		if (hasTax2Label(tblTaxCode)) {
			double firstRate = tblTaxCode.getTaxRate1();
			double secondRate = tblTaxCode.getTaxRate2();
			double combinedRate = firstRate + secondRate;
			if (combinedRate > 0.0d && firstRate != combinedRate) {
				result = (firstRate / combinedRate) * tax;
			}
		}
		return result;
	}

	/**
	 * Returns tax 2 label (may contain inclusive), null if empty or can't split
	 * 
	 * @param tblTaxCode
	 * @param unitSellInclusiveTax
	 * @param defaultTaxLabel
	 * @param defaultIncLabel
	 * @return
	 */
	public static String getTax2Label(TblTaxCode tblTaxCode, boolean unitSellInclusiveTax, String defaultTaxLabel,
			String defaultIncLabel) {
		String result = null;
		if (tblTaxCode != null && !tblTaxCode.getName().equalsIgnoreCase("N/A")) {
			String[] splitted = tblTaxCode.getName().split(TAX2_DELIMITER);
			if (splitted.length > 1) {
				result = splitted[1];

				// Append inclusive label
				if (unitSellInclusiveTax) {
					result += " (" + defaultIncLabel + ")";
				}
			}
		}

		return result == null ? result : result + " :";
	}

	/**
	 * Returns a proportion of tax 2 amount
	 * 
	 * @param tblTaxCode
	 * @param tax
	 * @return
	 */
	public static double getTax2Amount(TblTaxCode tblTaxCode, double tax) {
		double result = 0.0d;
		if (hasTax2Label(tblTaxCode)) {
			double firstRate = tblTaxCode.getTaxRate1();
			double secondRate = tblTaxCode.getTaxRate2();
			double combinedRate = firstRate + secondRate;
			if (combinedRate > 0.0d && firstRate != combinedRate) {
				result = (secondRate / combinedRate) * tax;
			}
		}
		return result;
	}

	/**
	 * Construct sale payment tendered information
	 * 
	 * @param description
	 * @param amount
	 * @param information
	 * @return
	 */
	public static Double getSalePaymentTendered(String description, BigDecimal amount, String information) {
		// Get static values
		if (!description.equals("Cash")) {
			return amount.doubleValue();
		}

		// Get dynamic values
		Map<?, ?> map = com.obtano.gazelle.shared.util.EntityUtil.unpackMKVP(information);

		// Check tendered key
		String tendered = (String) map.get("T");
		if (tendered == null || tendered.isEmpty()) {
			return amount.doubleValue();
		}

		// Convert string back to bigdecimal
		BigDecimal bd = new BigDecimal(tendered, NumberUtil.getMathContext()).setScale(2, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Construct sale payment change information
	 * 
	 * @param description
	 * @param amount
	 * @param information
	 * @return
	 */
	public static Double getSalePaymentChange(String description, BigDecimal amount, String information) {
		// Get static values
		if (!description.equals("Cash")) {
			return 0.0d;
		}

		// Get dynamic values
		Map<?, ?> map = com.obtano.gazelle.shared.util.EntityUtil.unpackMKVP(information);

		// Check tendered key
		String tendered = (String) map.get("T");
		if (tendered == null || tendered.isEmpty()) {
			return 0.0d;
		}

		// Convert string back to bigdecimal
		BigDecimal bd = new BigDecimal(tendered, NumberUtil.getMathContext()).subtract(amount,
				NumberUtil.getMathContext());
		bd = bd.setScale(2, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * BufferedImage barcode generator
	 * 
	 * @param barcode
	 * @return
	 */
	public static BufferedImage getBarcode(String barcode) {
		Code128Writer writer = new Code128Writer();
		BitMatrix matrix = null;

		try {
			matrix = writer.encode(barcode, BarcodeFormat.CODE_128, 150, 25);
			return MatrixToImageWriter.toBufferedImage(matrix);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gets the full description with complimentary label if present
	 * 
	 * @param tblSaleItem
	 * @return
	 */
	public static String getSaleItemDescription(TblSaleItem tblSaleItem) {
		return com.obtano.gazelle.shared.util.EntityUtil.getSaleItemDescription(tblSaleItem);
	}
}
