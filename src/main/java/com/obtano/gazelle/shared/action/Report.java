package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.ReportResponse;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Represents a request object for retrieving reports.
 */
public class Report extends GazelleAction<ReportResponse> {

  /**
   * Serialization checks this value, so changing it makes instances serialized under the old value
   * unreadable.
   */
  private static final long serialVersionUID = 5527881336503543239L;

  /**
   * The output name of the report.
   */
  public enum ReportOutput {
    /**
     * Constants are lowercase. Enum constants serialize by name, so renaming one breaks previously
     * serialized requests.
     */
    html, pdf, xls, rtf, csv, swf
  }

  /**
   * Parameters for reporting.
   */
  public enum ReportParameter {
    /**
     * These are the keys of reportParameters. The map holds at most one value per key.
     */
    INPUT_TBLBRANCH_BRANCHIDS, INPUT_TBLSUPPLIER_SUPPLIERIDS, INPUT_TBLSTAFF_STAFFIDS, INPUT_TBLCUSTOMER_CUSTOMERIDS, INPUT_TBLSALE_SALEID, INPUT_TBLPAYMENT_PAYMENTID, INPUT_TBLBRANCH_COMPANYNAME, INPUT_TBLBRANCH_ADDRESS1, INPUT_TBLBRANCH_ADDRESS2, INPUT_TBLBRANCH_HEADER, INPUT_TBLBRANCH_FOOTER, INPUT_TBLBRANCH_PHONE, INPUT_REPORT_STARTDATETIME, INPUT_REPORT_ENDDATETIME, INPUT_TBLPURCHASEORDER_PURCHASEORDERID, INPUT_TBLITEM_ITEMID, INPUT_TBLTRANSFER_DESTINATIONTBLBRANCH_BRANCHID, INPUT_TBLTRANSFER_TRANSFERID, REPORT_MAX_COUNT, SHOW_COLLECT, SHOW_LOGO, SHOW_RECEIPTBARCODE, LOGO_URL, INPUT_TBLCOLLECTION_COLLECTIONID, SHOW_SIGNATURE, INPUT_TBLSALE
  }

  /**
   * A listing of all reports available for Gazelle.
   */
  public enum ReportType {
    /**
     * Serialized by name rather than position, so reordering is harmless but renaming is not.
     */
    CHR_MONTHSALE, RPT_SALENOUNITCOST, RPT_SALERECEIPT, RPT_COLLECTIONRECEIPT, OLAP_SALE, RPT_SETTLEMENT, RPT_SALE, RPT_DAYSALE, RPT_MONTHSALE, RPT_PURCHASE, RPT_DAYPURCHASE, RPT_SUPPLIERDAYPURCHASE, RPT_MONTHPURCHASE, RPT_SUPPLIERMONTHPURCHASE, RPT_DAYSETTLEMENT, RPT_MONTHSETTLEMENT, RPT_PURCHASEORDER, RPT_ITEMPURCHASEANALYSIS, CT_ACCOUNTS, CT_ACCOUNTSUNPAID, CT_DAYSALE, CT_MONTHSALE, CHR_DAYSALE, RPT_STAFFDAYSALE, RPT_STAFFMONTHSALE, RPT_STAFFLEAVE, RPT_STAFFATTENDANCE, RPT_BOTTOMSELLINGBRAND, RPT_BOTTOMSELLINGITEM, RPT_TOPSELLINGBRAND, RPT_TOPSELLINGITEM, RPT_ITEMSALEBYCUSTOMER, RPT_TOPCUSTOMER, RPT_PURCHASEITEM, RPT_SALEITEM, RPT_TRANSFER, RPT_VOIDSALE, RPT_LOWQUANTITYITEM, RPT_RECENTINITEM, RPT_SALEDELIVERYORDER, RPT_SUPPLIERPURCHASE, RPT_PAYMENTVOUCHER, CHR_ITEMDAYSALE, CHR_ITEMDAYSALEQTY, RPT_TRANSFERFILTERED, RPT_DAYPROFIT, RPT_MONTHPROFIT, RPT_STAFFSALE, RPT_STAFFSALEITEM, CHR_ITEMMONTHSALE, CHR_ITEMMONTHSALEQTY, RPT_SALERECEIPTCOMPLETE, RPT_DAYPURCHASETAXSH, RPT_MONTHPURCHASETAXSH, RPT_DAYSALETAXSH, RPT_MONTHSALETAXSH, RPT_DAYTRANSFERTAXSH, RPT_MONTHTRANSFERTAXSH, RPT_SALEITEMEXCEPTION, RPT_TRANSFERINVOICE, RPT_TRANSFERDELIVERYORDER, RPT_STOCKCOUNT, RPT_DAYSALECLASS, RPT_DAYSALEBRAND, RPT_MONTHSALECLASS, RPT_MONTHSALEBRAND, RPT_DAYSALEPAYMENTMETHOD, RPT_MONTHSALEPAYMENTMETHOD
  }

  /**
   * The mode to run the report.
   */
  public enum RunMode {
    /**
     * Runs report via Gazelle.
     */
    GAZELLE,
    /**
     * Runs report via JasperServer.
     */
    JASPERSERVER
  }

  /**
   * This default holds only for the no-arg constructor; the ReportType constructor switches it to
   * GAZELLE.
   */
  private RunMode runMode = RunMode.JASPERSERVER;

  /**
   * Which type of report to retrieve.
   */
  private ReportType reportType;

  /**
   * Which type of report output should be produced (for JasperServer only).
   */
  private ReportOutput reportOutput = ReportOutput.html;

  /**
   * Whether or not to decorate the report with a header and footer.
   */
  private boolean decorate = false;

  /**
   * Whether or not to automatically print a pdf.
   */
  private boolean pdfAutoPrint = false;

  /**
   * The parameters that help populate the JasperServer report.
   */
  private HashMap<ReportParameter, Serializable> reportParameters;

  /**
   * Constructs the default Report object.
   */
  public Report() {
  }

  /**
   * Constructs a new Report for the given report type.
   * 
   * @param reportType
   *          The report type.
   */
  public Report(ReportType reportType) {
    // This constructor's defaults differ from the field initializers: output pdf instead of html,
    // and mode GAZELLE instead of JASPERSERVER.
    setReportType(reportType);
    // Starting with an empty map lets addJasperServerReportParameter work right away. After the
    // no-arg constructor the map is null until a setter supplies one.
    setJasperServerReportParameters(new HashMap<ReportParameter, Serializable>());
    setJasperServerReportOutput(ReportOutput.pdf);
    setRunMode(RunMode.GAZELLE);
  }

  /**
   * Sets the type of report to retrieve.
   * 
   * @param reportType
   *          The report type.
   */
  public void setReportType(ReportType reportType) {
    this.reportType = reportType;
  }

  /**
   * Gets the type of report this represents.
   * 
   * @return The report type.
   */
  public ReportType getReportType() {
    return reportType;
  }

  /**
   * Sets whether or not to decorate the report data.
   * 
   * @param decorate
   *          If set to false only provides data. If set to true provides a
   *          header and footer.
   */
  public void setDecorate(boolean decorate) {
    this.decorate = decorate;
  }

  /**
   * Gets whether or not to decorate the report data.
   * 
   * @return Whether or not to decorate the report data.
   */
  public boolean isDecorate() {
    return decorate;
  }

  /**
   * Sets the report output (for JasperServer only).
   * 
   * @param reportOutput
   *          The report output.
   */
  public void setJasperServerReportOutput(ReportOutput reportOutput) {
    this.reportOutput = reportOutput;
  }

  /**
   * Gets the report output (for JasperServer only).
   * 
   * @return The report output.
   */
  public ReportOutput getJasperServerReportOutput() {
    return reportOutput;
  }

  /**
   * Sets the report parameters.
   * 
   * @param reportParameters
   *          The report parameters.
   */
  public void setJasperServerReportParameters(HashMap<ReportParameter, Serializable> reportParameters) {
    // The map is kept as given, not copied, so the caller's later changes to it show up here.
    this.reportParameters = reportParameters;
  }

  /**
   * Gets the report parameters.
   * 
   * @return The report parameters.
   */
  public HashMap<ReportParameter, Serializable> getJasperServerReportParameters() {
    // Returns the live map, so changes made through it alter this request. It is null if the
    // no-arg constructor was used and no map was set.
    return reportParameters;
  }

  /**
   * Adds a report parameter.
   * 
   * @param reportParameter
   *          The report parameter name.
   * @param parameter
   *          The report parameter value.
   */
  public void addJasperServerReportParameter(ReportParameter reportParameter, Serializable parameter) {
    // A second put for the same key replaces the earlier value. Fails with NullPointerException
    // while reportParameters is null.
    reportParameters.put(reportParameter, parameter);
  }

  /**
   * Sets the mode to run report in.
   * 
   * @param runMode
   *          The run mode.
   */
  public void setRunMode(RunMode runMode) {
    this.runMode = runMode;
  }

  /**
   * Gets the run mode.
   * 
   * @return The run mode.
   */
  public RunMode getRunMode() {
    return runMode;
  }

  /**
   * Gets whether or not the PDF should be auto-printed.
   * 
   * @return The pdf auto print value.
   */
  public boolean isPdfAutoPrint() {
    return pdfAutoPrint;
  }

  /**
   * Sets whether or not the PDF should be auto-printed.
   * 
   * @param pdfAutoPrint
   *          The value to set.
   */
  public void setPdfAutoPrint(boolean pdfAutoPrint) {
    this.pdfAutoPrint = pdfAutoPrint;
  }
}
