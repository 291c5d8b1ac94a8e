/*
 * Produces a finished report for a Report action and returns where to find it. It either fills a
 * JasperReports template on this server or builds a link into a JasperServer instance. execute
 * checks entitlement and access, then branches on the run mode. The GAZELLE path opens a Hibernate
 * session, renames and converts the action's parameters through the static tables, loads or
 * compiles the template, and exports it to a uniquely named file in the tenant's temporary
 * directory. The JASPERSERVER path pings the server and appends the parameters to a query string.
 * CSV and XLS skip the Jasper fill and run the template's query directly through Hibernate.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.shared.util.StringUtil;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.FileUtil;
import com.obtano.gazelle.server.util.ReportUtil;
import com.obtano.gazelle.shared.action.Report;
import com.obtano.gazelle.shared.entity.base.GazelleEntity;
import com.obtano.gazelle.shared.exception.CRUDException;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReportResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPdfExporterParameter;
import net.sf.jasperreports.engine.util.JRLoader;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Handles Report actions and answers with a ReportResponse holding the report location; the only
 * per-instance state is localPathResponse, and the three lookup tables are static and shared by
 * every instance.
 */
public class ReportHandler extends GazelleActionHandler<Report, ReportResponse> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(ReportHandler.class);

    /**
     * Maps report types to JasperServer repository paths for the JASPERSERVER run mode; only the
     * five types added in the static block have entries, so any other type gets reportNotFound in
     * that mode.
     */
    private static Map<Report.ReportType, String> reportMap = null;
    /**
     * Maps report types to template file names under the report definition directory for the
     * GAZELLE run mode; a type without an entry gets reportNotFound there and invalidReportType
     * from getJRXML.
     */
    private static Map<Report.ReportType, String> jrxmlMap = null;
    /**
     * Maps the action's parameter enums to the parameter names sent to the templates or to
     * JasperServer; both run modes rename every incoming parameter through this table, so the
     * right-hand strings must match the names the reports declare.
     */
    private static Map<Report.ReportParameter, String> parameterMap = null;
    private static final String PARAM_RUNMODE = "RUNMODE";
    private static final String PARAM_TIMEOFFSET = "TIMEOFFSET";
    private static final String PARAM_SUBREPORT_DIR = "SUBREPORT_DIR";
    /**
     * Holds the row limit; after the parameter loop it is read back as a String and replaced by an
     * Integer, which the CSV export later casts when setting the Hibernate maximum.
     */
    private static final String PARAM_REPORT_MAX_COUNT = "REPORT_MAX_COUNT";
    /**
     * Uses the JasperReports built-in time zone parameter so date handling inside the template
     * follows the client's zone rather than the server's.
     */
    private static final String PARAM_REPORT_TIMEZONE = JRParameter.REPORT_TIME_ZONE;
    private static final String PARAM_SHOW_COLLECT = "SHOW_COLLECT";
    private static final String PARAM_SHOW_LOGO = "SHOW_LOGO";
    private static final String PARAM_SHOW_SIGNATURE = "SHOW_SIGNATURE";
    private static final String PARAM_SHOW_RECEIPTBARCODE = "SHOW_RECEIPTBARCODE";
    private static final String PARAM_LOGO_URL = "LOGO_URL";
    /**
     * A JasperReports property name passed through the parameter map together with DEFAULT_FONT.
     */
    private static final String PARAM_DEFAULT_FONT = "net.sf.jasperreports.default.font.name";
    private static final String DEFAULT_FONT = "Dejavu Sans";
    /**
     * Row limit used whenever the action supplies no REPORT_MAX_COUNT value.
     */
    private static final Integer DEFAULT_REPORT_MAX_COUNT = 3500;
    /**
     * When true, execute returns the file system path of the exported file instead of its
     * temporary-directory URL; only the GAZELLE run mode reads it, so JASPERSERVER links are
     * unaffected.
     */
    private boolean localPathResponse = false;

    static {
        // Fills the three lookup tables once at class load; no other code in the class writes to
        // them, so later calls only read.
        reportMap = new HashMap<Report.ReportType, String>();
        reportMap.put(Report.ReportType.RPT_SALERECEIPT, "/Gazelle/GReports/rpt_SaleReceipt");
        reportMap.put(Report.ReportType.RPT_COLLECTIONRECEIPT, "/Gazelle/GReports/rpt_CollectionReceipt");
        reportMap.put(Report.ReportType.RPT_SALENOUNITCOST, "/Gazelle/GReports/rpt_SaleNoUnitCost");
        reportMap.put(Report.ReportType.RPT_SETTLEMENT, "/Gazelle/GReports/rpt_Settlement");
        reportMap.put(Report.ReportType.OLAP_SALE, "/Gazelle/GAnalysisViews/view_Sale");

        jrxmlMap = new HashMap<Report.ReportType, String>();
        jrxmlMap.put(Report.ReportType.RPT_SALERECEIPT, "rpt_SaleReceipt.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_SALENOUNITCOST, "rpt_SaleNoUnitCost.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_COLLECTIONRECEIPT, "rpt_CollectionReceipt.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_SETTLEMENT, "rpt_Settlement.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_SALE, "rpt_Sale.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_PURCHASE, "rpt_Purchase.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_DAYSALE, "rpt_DaySale.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_MONTHSALE, "rpt_MonthSale.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_DAYPURCHASE, "rpt_DayPurchase.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_SUPPLIERDAYPURCHASE, "rpt_SupplierDayPurchase.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_MONTHPURCHASE, "rpt_MonthPurchase.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_SUPPLIERMONTHPURCHASE, "rpt_SupplierMonthPurchase.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_MONTHSETTLEMENT, "rpt_MonthSettlement.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_DAYSETTLEMENT, "rpt_DaySettlement.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_PURCHASEORDER, "rpt_PurchaseOrder.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_ITEMPURCHASEANALYSIS, "rpt_ItemPurchaseAnalysis.jrxml");
        jrxmlMap.put(Report.ReportType.CT_ACCOUNTS, "ct_Accounts.jrxml");
        jrxmlMap.put(Report.ReportType.CT_ACCOUNTSUNPAID, "ct_AccountsUnpaid.jrxml");
        jrxmlMap.put(Report.ReportType.CHR_DAYSALE, "chr_DaySale.jrxml");
        jrxmlMap.put(Report.ReportType.CHR_MONTHSALE, "chr_MonthSale.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_STAFFDAYSALE, "rpt_StaffDaySale.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_STAFFMONTHSALE, "rpt_StaffMonthSale.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_TOPSELLINGBRAND, "rpt_TopSellingBrand.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_TOPSELLINGITEM, "rpt_TopSellingItem.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_BOTTOMSELLINGBRAND, "rpt_BottomSellingBrand.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_BOTTOMSELLINGITEM, "rpt_BottomSellingItem.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_TOPCUSTOMER, "rpt_TopCustomer.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_SALEITEM, "rpt_SaleItem.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_PURCHASEITEM, "rpt_PurchaseItem.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_VOIDSALE, "rpt_VoidSale.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_TRANSFER, "rpt_Transfer.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_LOWQUANTITYITEM, "rpt_LowQuantityItem.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_RECENTINITEM, "rpt_RecentInItem.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_SUPPLIERPURCHASE, "rpt_SupplierPurchase.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_PAYMENTVOUCHER, "rpt_PaymentVoucher.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_STAFFLEAVE, "rpt_StaffLeave.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_STAFFATTENDANCE, "rpt_StaffAttendance.jrxml");
        jrxmlMap.put(Report.ReportType.CT_DAYSALE, "ct_DaySale.jrxml");
        jrxmlMap.put(Report.ReportType.CT_MONTHSALE, "ct_MonthSale.jrxml");
        jrxmlMap.put(Report.ReportType.CHR_ITEMDAYSALE, "chr_ItemDaySale.jrxml");
        jrxmlMap.put(Report.ReportType.CHR_ITEMDAYSALEQTY, "chr_ItemDaySaleQty.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_TRANSFERFILTERED, "rpt_TransferFiltered.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_DAYPROFIT, "rpt_DayProfit.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_STAFFSALE, "rpt_StaffSale.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_STAFFSALEITEM, "rpt_StaffSaleItem.jrxml");
        jrxmlMap.put(Report.ReportType.CHR_ITEMMONTHSALE, "chr_ItemMonthSale.jrxml");
        jrxmlMap.put(Report.ReportType.CHR_ITEMMONTHSALEQTY, "chr_ItemMonthSaleQty.jrxml");    
        jrxmlMap.put(Report.ReportType.RPT_SALERECEIPTCOMPLETE, "rpt_SaleReceiptComplete.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_MONTHPROFIT, "rpt_MonthProfit.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_DAYPURCHASETAXSH, "rpt_DayPurchaseTaxSH.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_MONTHPURCHASETAXSH, "rpt_MonthPurchaseTaxSH.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_DAYSALETAXSH, "rpt_DaySaleTaxSH.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_MONTHSALETAXSH, "rpt_MonthSaleTaxSH.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_DAYTRANSFERTAXSH, "rpt_DayTransferTaxSH.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_MONTHTRANSFERTAXSH, "rpt_MonthTransferTaxSH.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_SALEITEMEXCEPTION, "rpt_SaleItemException.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_TRANSFERINVOICE, "rpt_TransferInvoice.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_TRANSFERDELIVERYORDER, "rpt_TransferDeliveryOrder.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_SALEDELIVERYORDER, "rpt_SaleDeliveryOrder.jrxml");    
        jrxmlMap.put(Report.ReportType.RPT_ITEMSALEBYCUSTOMER, "rpt_ItemSaleByCustomer.jrxml");    
        jrxmlMap.put(Report.ReportType.RPT_STOCKCOUNT, "rpt_StockCount.jrxml");    
        jrxmlMap.put(Report.ReportType.RPT_DAYSALECLASS, "rpt_DaySaleClass.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_DAYSALEBRAND, "rpt_DaySaleBrand.jrxml");    
        jrxmlMap.put(Report.ReportType.RPT_MONTHSALECLASS, "rpt_MonthSaleClass.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_MONTHSALEBRAND, "rpt_MonthSaleBrand.jrxml");        
        jrxmlMap.put(Report.ReportType.RPT_DAYSALEPAYMENTMETHOD, "rpt_DaySalePaymentMethod.jrxml");
        jrxmlMap.put(Report.ReportType.RPT_MONTHSALEPAYMENTMETHOD, "rpt_MonthSalePaymentMethod.jrxml");

        parameterMap = new HashMap<Report.ReportParameter, String>();
        parameterMap.put(Report.ReportParameter.INPUT_TBLBRANCH_BRANCHIDS, "input_TblBranch_branchIds");
        parameterMap.put(Report.ReportParameter.INPUT_TBLSUPPLIER_SUPPLIERIDS, "input_TblSupplier_supplierIds");
        parameterMap.put(Report.ReportParameter.INPUT_TBLSTAFF_STAFFIDS, "input_TblStaff_staffIds");
        parameterMap.put(Report.ReportParameter.INPUT_TBLCUSTOMER_CUSTOMERIDS, "input_TblCustomer_customerIds");
        parameterMap.put(Report.ReportParameter.INPUT_TBLSALE, "input_TblSale");
        parameterMap.put(Report.ReportParameter.INPUT_TBLSALE_SALEID, "input_TblSale_saleId");
        parameterMap.put(Report.ReportParameter.INPUT_TBLPAYMENT_PAYMENTID, "input_TblPayment_paymentId");
        parameterMap.put(Report.ReportParameter.INPUT_TBLBRANCH_COMPANYNAME, "INPUT_TBLBRANCH_COMPANYNAME");
        parameterMap.put(Report.ReportParameter.INPUT_TBLBRANCH_ADDRESS1, "INPUT_TBLBRANCH_ADDRESS1");
        parameterMap.put(Report.ReportParameter.INPUT_TBLBRANCH_ADDRESS2, "INPUT_TBLBRANCH_ADDRESS2");
        parameterMap.put(Report.ReportParameter.INPUT_TBLBRANCH_HEADER, "INPUT_TBLBRANCH_HEADER");
        parameterMap.put(Report.ReportParameter.INPUT_TBLBRANCH_FOOTER, "INPUT_TBLBRANCH_FOOTER");
        parameterMap.put(Report.ReportParameter.INPUT_TBLBRANCH_PHONE, "INPUT_TBLBRANCH_PHONE");
        parameterMap.put(Report.ReportParameter.INPUT_REPORT_STARTDATETIME, "input_REPORT_startDateTime");
        parameterMap.put(Report.ReportParameter.INPUT_REPORT_ENDDATETIME, "input_REPORT_endDateTime");
        parameterMap.put(Report.ReportParameter.INPUT_TBLPURCHASEORDER_PURCHASEORDERID, "input_TblPurchaseOrder_purchaseOrderId");    
        parameterMap.put(Report.ReportParameter.INPUT_TBLTRANSFER_TRANSFERID, "input_Tbltransfer_transferId");
        parameterMap.put(Report.ReportParameter.REPORT_MAX_COUNT, "REPORT_MAX_COUNT");
        parameterMap.put(Report.ReportParameter.SHOW_COLLECT, "SHOW_COLLECT");    
        parameterMap.put(Report.ReportParameter.SHOW_LOGO, "SHOW_LOGO");
        parameterMap.put(Report.ReportParameter.SHOW_RECEIPTBARCODE, "SHOW_RECEIPTBARCODE");
        parameterMap.put(Report.ReportParameter.LOGO_URL, "LOGO_URL");
        parameterMap.put(Report.ReportParameter.INPUT_TBLITEM_ITEMID, "input_TblItem_itemId");
        parameterMap.put(Report.ReportParameter.INPUT_TBLTRANSFER_DESTINATIONTBLBRANCH_BRANCHID, "input_TblTransfer_destinationTblBranch_branchId");
        parameterMap.put(Report.ReportParameter.INPUT_TBLCOLLECTION_COLLECTIONID, "input_TblCollection_collectionId");
        parameterMap.put(Report.ReportParameter.SHOW_SIGNATURE, "SHOW_SIGNATURE");
    }

    /**
     * Checks entitlement and access, produces the report for the requested run mode, then posts an
     * event and returns the location; every failure reaches the caller as a GazelleException, with
     * any other exception wrapped in one.
     */
    @Override
    public ReportResponse execute(Report action, GazelleContext gazelleContext) throws GazelleException {
        String methodName = "execute";
        logger.enterMethod(methodName, action, gazelleContext);

        // The type name's prefix (CHR_, CT_, OLAP_) drives both the entitlement check here and the
        // OLAP switch further down.
        String reportName = action.getReportType().name();
        // Without the advanced report entitlement, CHR_, CT_ and OLAP_ types are refused before
        // the access check or any file work; other types pass through unchanged.
        if (! EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isAdvancedReportEnabled()) {
            if (reportName.startsWith("CHR_")) {
                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "entitlementDoesNotEntitleToDisplay")
                        + "<br />" + StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));
            }
            if (reportName.startsWith("CT_")) {
                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "entitlementDoesNotEntitleToDisplay")
                        + "<br />" + StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));
            }
            if (reportName.startsWith("OLAP_")) {
                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "entitlementDoesNotEntitleToDisplay")
                        + "<br />" + StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));
            }
        }

        // Each run-mode case assigns this; a run mode matching neither case leaves the response
        // with this empty string.
        String returnedUrl = "";
        try {
            // Access is requested for the report type name before any report work; the same number
            // goes to postEvent once the report location has been built.
            AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(gazelleContext, 6, action.getReportType().name(), null);


            boolean olap = false;

            // OLAP_ types can only be served through JasperServer; the GAZELLE case rejects them
            // straight away.
            if (reportName.startsWith("OLAP_")) {
                olap = true;
            }

            logger.debug(methodName, new StringBuilder().append("(").append(gazelleContext.getUserName()).append(") ").append(action.getReportType().name()).toString());
            switch (action.getRunMode()) {
                case GAZELLE: {
                    if (olap) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "olapOnlySupportedInJasperserver"));
                    }

                    // Checked before the output format, so an unmapped type fails with
                    // reportNotFound whatever output was asked for.
                    String identifier = jrxmlMap.get(action.getReportType());
                    if (identifier == null) {
                        throw new CRUDException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "reportNotFound"));
                    }
                    // Only pdf, html, xls and csv are accepted here; anything else fails with the
                    // output message followed by the format name and the words is not supported.
                    if (action.getJasperServerReportOutput() != Report.ReportOutput.pdf && action.getJasperServerReportOutput() != Report.ReportOutput.html
                            && action.getJasperServerReportOutput() != Report.ReportOutput.xls && action.getJasperServerReportOutput() != Report.ReportOutput.csv) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "output") + action.getJasperServerReportOutput().name() + " is not supported");
                    }
                    // Because of the check above the default branch below never runs; the
                    // extension always equals the output name.
                    String extension = "pdf";

                    switch (action.getJasperServerReportOutput()) {
                        case html:
                            extension = "html";
                            break;
                        case pdf:
                            extension = "pdf";
                            break;
                        case xls:
                            extension = "xls";
                            break;
                        case csv:
                            extension = "csv";
                            break;
                        default:
                            extension = "pdf";
                            break;
                    }

                    // Prefixes are stripped for the file name, so RPT_SALERECEIPT yields a unique
                    // name built from SALERECEIPT with the chosen extension.
                    String fileName = FileUtil.generateUniqueFileName(processReportName(action.getReportType().name()), extension);
                    // The export writes to this path, and the same fileName is reused for the
                    // returned URL, so path and URL name the same file.
                    String filePath = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory() + "/" + fileName;

                    // One session serves the whole export: the template gets it as
                    // HIBERNATE_SESSION, the CSV and XLS exports query through it directly, and
                    // the finally below closes it.
                    Session session = null;
                    try {

                        // retrieve the report path
                        session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
                        // getJRXML repeats the jrxmlMap lookup and returns a path relative to the
                        // server base path, which is prefixed here to reach the template on disk.
                        String xmlPath = SettingsManager.getBaseServerPath() + getJRXML(action.getReportType(), gazelleContext);
                        // A raw map because its values mix a session, a time zone, a locale,
                        // strings, numbers, timestamps, entities and collections.
                        Map actualParameterMap = new HashMap();
                        actualParameterMap.put("HIBERNATE_SESSION", session);

                        // Etc/ zone IDs count the sign the other way round (Etc/GMT-8 is eight
                        // hours ahead of UTC), so the prefix is dropped and the sign flipped:
                        // Etc/GMT-8 becomes GMT+8, which TimeZone reads with the usual sign. IDs
                        // with neither sign pass through unchanged, e.g. Etc/UTC becomes UTC.
                        String timeZoneString = gazelleContext.getSessionProperties().getClientTimeZone();
                        timeZoneString = timeZoneString.replace("Etc/", "");
                        if (timeZoneString.contains("-")) {
                            timeZoneString = timeZoneString.replace("-", "+");
                        } else if (timeZoneString.contains("+")) {
                            timeZoneString = timeZoneString.replace("+", "-");
                        }
                        actualParameterMap.put(PARAM_REPORT_TIMEZONE, TimeZone.getTimeZone(timeZoneString));
                        // The client's locale string becomes the report locale, so number and date
                        // formatting in the output follows the client.
                        actualParameterMap.put(JRParameter.REPORT_LOCALE, new Locale(gazelleContext.getSessionProperties().getClientLocale()));
                        actualParameterMap.put(PARAM_RUNMODE, action.getRunMode());
                        actualParameterMap.put(PARAM_DEFAULT_FONT, DEFAULT_FONT);
                        // Set before the parameter loop, so a SHOW_RECEIPTBARCODE value sent in
                        // the action overrides this tenant setting.
                        actualParameterMap.put(PARAM_SHOW_RECEIPTBARCODE, "" + SettingsManager.getInstance(gazelleContext.getTenant()).getReportPrintReceiptBarcode());
                        // Gives templates the report definition directory, with a trailing slash,
                        // as SUBREPORT_DIR.
                        actualParameterMap.put(PARAM_SUBREPORT_DIR, SettingsManager.getReportDefPath() + "/");
                        HashMap<Report.ReportParameter, Serializable> parameters = action.getJasperServerReportParameters();
                        // Each action parameter is renamed through parameterMap and converted:
                        // dates become Timestamps (start and end dates are first aligned to whole
                        // days), entities and collections stay as they are, and everything else
                        // becomes its string form.
                        for (Report.ReportParameter param : parameters.keySet()) {
                            String actualParam = parameterMap.get(param);
                            Object value = parameters.get(param);

                            // null values always ignored
                            if (value == null) {
                                continue;
                            }

                            // convert the date to sql's
                            if (value instanceof Date) {
                                Date dateValue = (Date) value;
                                // The start moves to midnight of its day in client time: convert
                                // to client time, keep only year, month and day, then convert back
                                // to server time.
                                if (param == Report.ReportParameter.INPUT_REPORT_STARTDATETIME) {
                                    Date clientDate = DateUtil.convertFromServerTime(dateValue, gazelleContext);
                                    value = DateUtil.convertToServerTime(new Date(clientDate.getYear(), clientDate.getMonth(), clientDate.getDate(), 0, 0, 0), gazelleContext);
                                }
                                if (param == Report.ReportParameter.INPUT_REPORT_ENDDATETIME) {
                                    Date clientDate = DateUtil.convertFromServerTime(dateValue, gazelleContext);
                                    // Hour 24 is accepted by the Date constructor and rolls over
                                    // to midnight of the next day, so an end of 15:30 client time
                                    // becomes 00:00 of the following day and the range covers the
                                    // whole end day.
                                    value = DateUtil.convertToServerTime(new Date(clientDate.getYear(), clientDate.getMonth(), clientDate.getDate(), 24, 0, 0), gazelleContext);
                                }
                                // Any other Date parameter skips the day alignment but still
                                // becomes a Timestamp.
                                value = new Timestamp(((Date) value).getTime());
                            } else if (value instanceof GazelleEntity || value instanceof Collection) {
                                // entities and collections are passed unchanged
                            } else {
                                // Numbers and other simple values become strings, which is why
                                // REPORT_MAX_COUNT is read back as a String just below.
                                value = value.toString();
                            }

                            actualParameterMap.put(actualParam, value);
                        }

                        // An action value of 500 arrives as "500" and is stored back as the
                        // Integer 500; without one the default 3500 is used. A non-numeric value
                        // makes parseInt throw, and the catch below wraps that in a
                        // GazelleException.
                        String maxCount = (String)actualParameterMap.get(PARAM_REPORT_MAX_COUNT);
                        if (maxCount == null)
                            actualParameterMap.put(PARAM_REPORT_MAX_COUNT, DEFAULT_REPORT_MAX_COUNT);
                        else {
                            actualParameterMap.put(PARAM_REPORT_MAX_COUNT, Integer.parseInt(maxCount));
                        }

                        // Only whole hours reach the report, because getAddTimeString divides the
                        // minute offset: 330 minutes becomes "5".
                        int timeOffset = DateUtil.getClientTimeOffsetMinutes(gazelleContext);
                        actualParameterMap.put(PARAM_TIMEOFFSET, getAddTimeString(timeOffset));

                        // Show Logo 
                        boolean showReportLogo = SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourShowReportLogo();
                        // Written after the parameter loop, so the tenant setting always replaces
                        // any SHOW_LOGO sent in the action.
                        actualParameterMap.put(parameterMap.get(Report.ReportParameter.SHOW_LOGO), "" + showReportLogo);

                        // Logo URL
                        if (showReportLogo) {
                            // Each ../ in the configured logo URL is replaced with the client's
                            // host page base URL, giving an address the report can load; a null or
                            // empty setting leaves LOGO_URL unset, and when logos are off any
                            // LOGO_URL from the action stays as sent.
                            String logoURL = SettingsManager.getInstance(gazelleContext.getTenant()).getClientLogoURL();
                        if (logoURL != null && !logoURL.isEmpty()) {
                            logoURL = logoURL.replace("../", gazelleContext.getSessionProperties().getClientHostPageBaseURL());
                            actualParameterMap.put(parameterMap.get(Report.ReportParameter.LOGO_URL), logoURL);
                            }
                        }
                        logger.debug(methodName, "ParameterMap : " + actualParameterMap.toString());

                        // retrive / compile jasper report
                        String jasperPath = xmlPath.replace(".jrxml", ".jasper");
                        // A precompiled .jasper beside the .jrxml is preferred; only when it is
                        // missing is the .jrxml compiled through ReportUtil.compileJRXML.
                        File jrxmlFile = new File(xmlPath);
                        File jasperFile = new File(jasperPath);
                        JasperReport jasperReport = null;
                        if (jasperFile.exists()) {
                            jasperReport = (JasperReport) JRLoader.loadObjectFromLocation(jasperPath);
                        } else {
                            jasperReport = ReportUtil.compileJRXML(jrxmlFile, true);
                        }

                        // export the report
                        switch (action.getJasperServerReportOutput()) {
                            // HTML and PDF fill the template through JasperReports with the
                            // parameter map; CSV and XLS skip the fill and run the template's
                            // query text directly.
                            case html: {
                                JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, actualParameterMap);
                                JRHtmlExporter jrHtmlExporter = new JRHtmlExporter();
                                jrHtmlExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                                jrHtmlExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, filePath);
                                // Starts from point units with no spacer images;
                                // alterReceiptHtmlWidth may then switch receipts to pixels and add
                                // zoom.
                                jrHtmlExporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, false);
                                jrHtmlExporter.setParameter(JRHtmlExporterParameter.SIZE_UNIT, JRHtmlExporterParameter.SIZE_UNIT_POINT);

                                // Must run before exportReport because it only changes exporter
                                // parameters, which are read at export time.
                                alterReceiptHtmlWidth(jasperPrint, jrHtmlExporter, action, gazelleContext);

                                jrHtmlExporter.exportReport();
                                break;
                            }
                            case xls: {
                                exportToXlsGazelle(session, jasperReport, actualParameterMap, filePath);
                                break;
                            }
                            case csv: {
                                exportToCsvGazelle(session, jasperReport, actualParameterMap, filePath);
                                break;
                            }
                            // Only pdf reaches this branch, given the output check earlier.
                            default: {
                                // pdf
                                JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, actualParameterMap);
                                JRPdfExporter jrPdfExporter = new JRPdfExporter();
                                jrPdfExporter.setParameter(JRPdfExporterParameter.IS_COMPRESSED, Boolean.TRUE);
                                jrPdfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                                jrPdfExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, filePath);
                                
                                // Embeds a script in the PDF so viewers that run PDF JavaScript
                                // open the print dialog on load.
                                if (action.isPdfAutoPrint()) {
                                    jrPdfExporter.setParameter(JRPdfExporterParameter.PDF_JAVASCRIPT, "this.print()");
                                }
                                
                                // Runs after the exporter is configured and before export, because
                                // it changes the filled print's page width and the exporter's
                                // horizontal offset.
                                alterReceiptPdfWidth(jasperPrint, jrPdfExporter, action, gazelleContext);
                                
                                jrPdfExporter.exportReport();
                            }
                        }

                        // The local path suits callers that read the file on the server; everyone
                        // else gets the URL under the tenant's temporary-directory URL.
                        if (this.isLocalPathResponse()) {
                            returnedUrl = filePath;
                        } else {
                            returnedUrl = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectoryURL() + "/" + fileName;
                        }


                    } catch (Exception e) {
                        // Rethrows GazelleException with its message intact and wraps everything
                        // else, including the RuntimeException thrown by the CSV and XLS exports.
                        if (e instanceof GazelleException) throw (GazelleException) e;
                        throw new GazelleException(e);
                    } finally {
                        try {
                            // A failure while closing the session is only logged, so it never
                            // replaces the report result or an earlier exception.
                            if (session != null) session.close();
                        } catch (Exception e) {
                            logger.exception(methodName, e);
                        }

                    }
                }
                break;
                case JASPERSERVER: {
                    
                    
                    String jasperRootURL = SettingsManager.getInstance(gazelleContext.getTenant()).getJasperRootURL();

                    // An unreachable server or a non-200 answer fails early, with the root URL in
                    // the message, before the report type is looked up.
                    boolean ping = ping(jasperRootURL, gazelleContext);
                    if (!ping) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "jasperserverSpecifiedNotValid") + jasperRootURL);
                    }

                    // Only types in reportMap have a JasperServer path; every other type fails
                    // here with reportNotFound.
                    String identifier = reportMap.get(action.getReportType());
                    if (identifier == null) {
                        throw new CRUDException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "reportNotFound"));
                    }

                    // Sent as j_username and j_password in the query string; the debug log further
                    // down masks the password value.
                    String username = "joeuser";
                    String password = "<JASPERSERVER_PASSWORD>";

                    // OLAP types open the analysis view with decorate=yes; all other types go
                    // through the report view flow with the repository path as reportUnit.
                    if (olap) {
                        returnedUrl = jasperRootURL + "/olap/viewOlap.html?decorate=yes&name=" + identifier;
                    } else {
                        returnedUrl = jasperRootURL + "/flow.html?_flowId=viewReportFlow&reportUnit=" + identifier;
                    }

                    returnedUrl += "&j_username=" + username;
                    returnedUrl += "&j_password=" + password;
                    // The output name is passed as given; unlike GAZELLE mode, no format check
                    // happens here.
                    returnedUrl += "&output=" + action.getJasperServerReportOutput().name();
                    // decorate=no is added only when the action turns decoration off.
                    if (!action.isDecorate()) {
                        returnedUrl += "&decorate=no";
                    }

                    HashMap<Report.ReportParameter, Serializable> parameters = action.getJasperServerReportParameters();
                    // Same renaming and day alignment as GAZELLE mode, but values are appended as
                    // URL-encoded UTF-8 text instead of being converted to Timestamps.
                    for (Report.ReportParameter param : parameters.keySet()) {
                        String actualParam = parameterMap.get(param);
                        Object value = parameters.get(param);

                        // null values always ignored
                        if (value == null) {
                            continue;
                        }

                        // align the date range to the client's day boundaries
                        if (value instanceof Date) {
                            Date dateValue = (Date) value;
                            if (param == Report.ReportParameter.INPUT_REPORT_STARTDATETIME) {
                                Date clientDate = DateUtil.convertFromServerTime(dateValue, gazelleContext);
                                value = DateUtil.convertToServerTime(new Date(clientDate.getYear(), clientDate.getMonth(), clientDate.getDate(), 0, 0, 0), gazelleContext);
                            }
                            if (param == Report.ReportParameter.INPUT_REPORT_ENDDATETIME) {
                                Date clientDate = DateUtil.convertFromServerTime(dateValue, gazelleContext);
                                value = DateUtil.convertToServerTime(new Date(clientDate.getYear(), clientDate.getMonth(), clientDate.getDate(), 24, 0, 0), gazelleContext);
                            }
                        }

                        // A collection repeats the parameter once per element, so branch ids 3 and
                        // 7 give &input_TblBranch_branchIds=3&input_TblBranch_branchIds=7; an
                        // empty collection adds nothing.
                        if (value instanceof Collection) {
                            Collection values = (Collection) value;

                            for (Object val : values) {
                                returnedUrl += "&" + actualParam + "=" + URLEncoder.encode(val.toString(), "UTF-8");
                            }
                            continue;
                        }

                        // Dates, including aligned ones, are sent in their Date.toString text
                        // form, and entities in their toString form.
                        returnedUrl += "&" + actualParam + "=" + URLEncoder.encode(value.toString(), "UTF-8");
                    }
                }
                break;
            }

            // The regex replaces the j_password value up to the next & with ***, so the logged URL
            // does not show it.
            logger.debug(methodName, "ReturnedUrl : " + returnedUrl.replaceAll("j_password=[^&]*", "j_password=***"));
            ReportResponse reportResponse = new ReportResponse(returnedUrl);

            // Posted only once a report location has been built; any exception above skips the
            // event.
            EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 6, action.getReportType().name(), "");
            logger.exitMethod(methodName, reportResponse);
            return reportResponse;
        } catch (Exception e) {
            if (e instanceof GazelleException) throw (GazelleException) e;
            throw new GazelleException(e);
        }
    }
    
    /**
     * Adjusts HTML output for the sale and collection receipt types only; every other type keeps
     * the exporter exactly as execute configured it.
     */
    private void alterReceiptHtmlWidth(JasperPrint jasperPrint, JRHtmlExporter jrHtmlExporter, Report report, GazelleContext gazelleContext) {
        String methodName = "alterReceiptHtmlWidth";
        logger.enterMethod(methodName, jasperPrint, jrHtmlExporter, report);
        
        if (report.getReportType() == Report.ReportType.RPT_SALERECEIPT || report.getReportType() == Report.ReportType.RPT_COLLECTIONRECEIPT) {

            // The setting may be null, empty, "A4" or a width in millimetres; all but the last
            // keep 77, and an unparsable value is logged and also keeps 77.
            int widthInMm = 77; // For A4
            try {
                String width = SettingsManager.getInstance(gazelleContext.getTenant()).getReportReceiptWidth();
                if (width != null && !width.isEmpty() && !width.equals("A4")) {
                    widthInMm = Integer.parseInt(width);
                }
            } catch (Exception ex) {
                logger.exception(methodName, ex);
            }

            // Mobile sessions switch to pixel units and always zoom 1.25; otherwise zoom applies
            // only to receipts wider than 70 mm, so the default 77 is zoomed and a 58 mm receipt
            // is not.
            if (gazelleContext.getSessionProperties().isGazelleMobile()) {
                jrHtmlExporter.setParameter(JRHtmlExporterParameter.SIZE_UNIT, JRHtmlExporterParameter.SIZE_UNIT_PIXEL);
                jrHtmlExporter.setParameter(JRHtmlExporterParameter.ZOOM_RATIO, 1.25f);
            } else {
                if (widthInMm > 70) {
                    jrHtmlExporter.setParameter(JRHtmlExporterParameter.ZOOM_RATIO, 1.25f);
                }
            }
        }
        logger.exitMethod(methodName);
    }

    /**
     * Narrows the PDF page of the sale and collection receipts to the configured receipt width and
     * shifts the content sideways to match; other types are untouched.
     */
    private void alterReceiptPdfWidth(JasperPrint jasperPrint, JRPdfExporter jrPdfExporter, Report report, GazelleContext gazelleContext) {
        String methodName = "alterReceiptPdfWidth";
        logger.enterMethod(methodName, jasperPrint, jrPdfExporter, report);
        
        if (report.getReportType() == Report.ReportType.RPT_SALERECEIPT || report.getReportType() == Report.ReportType.RPT_COLLECTIONRECEIPT) {

            int widthInMm = 77; // For A4
            // Same width rules as the HTML variant: null, empty, "A4" or an unparsable value leave
            // 77 mm.
            try {
                String width = SettingsManager.getInstance(gazelleContext.getTenant()).getReportReceiptWidth();
                if (width != null && !width.isEmpty() && !width.equals("A4")) {
                    widthInMm = Integer.parseInt(width);
                }
            } catch (Exception ex) {
                logger.exception(methodName, ex);
            }

            // millimetres to points
            int width = Math.round(widthInMm * 2.84f); 
            // The page takes the rounded width as it is; the even adjustment below only feeds the
            // offset, so with 77 mm the page is 219 wide while 220 is used for the margin.
            jasperPrint.setPageWidth(width);
            if (width % 2 != 0) {
                width = width + 1;
            }

            // For 77 mm the margin is (220 - 185) / 2 = 17 and offsetX is 0; for 80 mm, 227
            // becomes 228, the margin 21 and offsetX 4. Widths under 185 give negative values: 58
            // mm gives 166, a margin of -9 (integer division rounds toward zero) and offsetX -26.
            int margin = (width - 185) / 2;
            int offsetX = margin - 17;
            logger.debug(methodName, "width : " + width + ", offsetX : " + offsetX);
            jrPdfExporter.setParameter(JRExporterParameter.OFFSET_X, offsetX);
        }
        logger.exitMethod(methodName);
    }

    /**
     * Builds the template path relative to the server base path from the fixed definition
     * directory plus the jrxmlMap file name, so RPT_SALE resolves to that directory followed by
     * rpt_Sale.jrxml; an unmapped type throws invalidReportType.
     */
    private String getJRXML(Report.ReportType reportType, GazelleContext gazelleContext) throws GazelleException {
        String methodName = "getJRXML";
        logger.enterMethod(methodName, reportType);
        String toBeReturned = "/WEB-INF/classes/com/obtano/gazelle/server/report/def/";

        String jrxml = jrxmlMap.get(reportType);
        if (jrxml == null) {
            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidReportType"));
        }

        toBeReturned += jrxml;
        logger.exitMethod(methodName, toBeReturned);
        return toBeReturned;
    }


    /**
     * Tells whether the JasperServer root answers its flow.html page with HTTP 200. Every failure,
     * whether a malformed URL, a connection error or another status, is logged and turned into
     * false rather than thrown. Being protected, the check can be replaced in a subclass.
     */
    protected boolean ping(String pingUrl, GazelleContext gazelleContext) {
        String methodName = "ping";
        logger.enterMethod(methodName, pingUrl);
        HttpURLConnection urlConnection = null;
        try {
            // A root given with or without a trailing slash ends up with exactly one slash before
            // flow.html.
            if (!pingUrl.endsWith("/")) {
                pingUrl = pingUrl + "/";
            }
            pingUrl = pingUrl + "flow.html";
            URL url = new URL(pingUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection.getResponseCode() != 200) {
                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidResponseCode"));
            }
            // The body is never read; the stream is only opened and closed before disconnecting.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            reader.close();
            urlConnection.disconnect();
        } catch (Exception e) {
            logger.exception(methodName, e);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            logger.exitMethod(methodName, false);
            return false;
        }
        logger.exitMethod(methodName, true);
        return true;
    }

    /**
     * Declares Report as the action class this handler accepts.
     */
    @Override
    public Class<Report> getActionType() {
        return Report.class;
    }

    public void setLocalPathResponse(boolean localPathResponse) {
        this.localPathResponse = localPathResponse;
    }

    public boolean isLocalPathResponse() {
        return localPathResponse;
    }

    /**
     * Converts a minute offset to whole hours as text, truncating toward zero: 330 gives "5", -90
     * gives "-1" and 45 gives "0".
     */
    public String getAddTimeString(int minuteOffset) {
        int hourOffset = minuteOffset / 60;
        return "" + hourOffset;
    }
    
    // XLS is produced by converting a CSV export
    void exportToXlsGazelle(Session session, JasperReport jasperReport, Map actualParameterMap, String filePath) {
        String methodName = "exportToXlsGazelle";
        logger.enterMethod(methodName, session, jasperReport, parameterMap, filePath);
        try {
            // The CSV is written beside the target by swapping .xls for .csv in the path, and that
            // CSV path is what FileUtil.convertCsvToXls receives.
            String csvFilePath = filePath.replace(".xls", ".csv");
            exportToCsvGazelle(session, jasperReport, actualParameterMap, csvFilePath);
            FileUtil.convertCsvToXls(csvFilePath);

        } catch (Exception ex) {
            logger.exception(methodName, ex);
            // Failures leave as RuntimeException, which the catch in execute wraps into a
            // GazelleException.
            throw new RuntimeException(ex);
        }
        logger.exitMethod(methodName);
    }

    /**
     * Writes the rows of the template's own query as CSV without filling the report, so layout,
     * variables and subreports play no part; only the query text and the parameter map matter.
     */
    void exportToCsvGazelle(Session session, JasperReport jasperReport, Map actualParameterMap, String filePath) {
        String methodName = "exportToCsvGazelle";
        logger.enterMethod(methodName, session, jasperReport, parameterMap, filePath);
        FileWriter fw = null;
        try {
            fw = new FileWriter(filePath);
            List<String> dataParameters = new ArrayList<String>();
            // Each $P{name} whose name is a map key becomes the named parameter :name and is
            // remembered for binding, so $P{input_TblSale_saleId} becomes :input_TblSale_saleId;
            // the text then goes to createQuery, so the template query must be HQL.
            String query = jasperReport.getQuery().getText();
            for (Object paramKey : actualParameterMap.keySet()) {
                String keyName = paramKey.toString();
                String key = "$P{" + paramKey.toString() + "}";
                if (query.contains(key)) {
                    query = query.replace(key, ":" + keyName);
                    dataParameters.add(keyName);
                }
            }
            logger.debug(methodName, query);
            Query hibernateQuery = session.createQuery(query);
            // The cast holds because execute has already replaced REPORT_MAX_COUNT with an Integer
            // before any export runs.
            hibernateQuery.setMaxResults((Integer)actualParameterMap.get(PARAM_REPORT_MAX_COUNT));
            for (String parameter : dataParameters) {
                Object paramValue = actualParameterMap.get(parameter);
                // A List is bound as an expanded value list; any other value, a Set included, is
                // bound as a single value.
                if (paramValue instanceof List) {
                    hibernateQuery.setParameterList(parameter, (List) paramValue);
                } else {
                    hibernateQuery.setParameter(parameter, paramValue);
                }
            }

            List result = hibernateQuery.list();
            for (int i = 0; i < result.size(); i++) {
                // Every row must be an Object[], so the query has to select more than one column.
                // Each cell is quoted and inner quotes doubled, so a value 5" pipe is written with
                // its quote doubled inside the surrounding quotes; null cells become an empty
                // quoted field.
                Object[] header = (Object[]) result.get(i);
                String line = "";
                for (int j = 0; j < header.length; j++) {
                    String content = header[j] == null ? "" : header[j].toString();
                    content = content.replace("\"", "\"\""); // "" substitutes "
                    line = line + "\"" + content + "\"";
                    if (j < header.length - 1) {
                        line = line + ",";
                    }
                }
                // Rows are separated by a newline with none after the last row; an empty result
                // leaves an empty file.
                if (i < result.size() - 1) {
                    line = line + "\n";
                }
                fw.write(line);
            }

        } catch (Exception ex) {
            logger.exception(methodName, ex);
            throw new RuntimeException(ex);
        } finally {
            try {
                // Flush and close run even after a failure, and their own errors are only logged
                // so the original exception still propagates.
                fw.flush();
                fw.close();
            } catch (Exception ex1) {
                logger.exception(methodName, ex1);
            }
        }
        logger.exitMethod(methodName);
    }
    
    /**
     * Removes each prefix wherever it occurs in the name, so CHR_ITEMDAYSALE becomes ITEMDAYSALE;
     * the result is used only to build the export file name.
     */
    private String processReportName(String reportName) {
        reportName = reportName.replace("OLAP_", "");
        reportName = reportName.replace("CHR_", "");
        reportName = reportName.replace("CT_", "");
        reportName = reportName.replace("RPT_", "");
        return reportName;
    }

}
