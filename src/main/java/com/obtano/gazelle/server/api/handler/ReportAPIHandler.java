/*
 * Turns an API report request into a Report action and returns the URL carried by the action's
 * response. Three sale document types take a saleid and report on that single sale. Every other
 * type is mapped through getReportType and runs over a startdate to enddate range, limited to the
 * branch of the current context. Every path goes through fillReportParameters, which sets the
 * output format, the print flag and the run mode, and adds the branch's display details as report
 * parameters. A missing type parameter fails on the first equals call.
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.shared.action.Report;
import com.obtano.gazelle.shared.action.Report.ReportOutput;
import com.obtano.gazelle.shared.action.Report.ReportParameter;
import com.obtano.gazelle.shared.action.Report.ReportType;
import com.obtano.gazelle.shared.action.Report.RunMode;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReportResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ReportAPIHandler {

	static final GazelleLogger logger = GazelleLoggerFactory.getLogger(ReportAPIHandler.class);
	
	private static ReportAPIHandler INSTANCE = null;
	
	private ReportAPIHandler() {
		
	}
	
	public static ReportAPIHandler getInstance() {
		if (INSTANCE == null) INSTANCE = new ReportAPIHandler();
		return INSTANCE;
	}
	
	public String process(String tenant, HttpServlet servlet, HttpServletRequest request, GazelleContext gazelleContext) throws Exception {
		String type = request.getParameter("type");
		String result = "";
		if (type.equals("salereceipt")) {
			// saleid is required: a missing or non-numeric value makes parseInt throw
			// NumberFormatException before any report is built.
			int saleId = Integer.parseInt(request.getParameter("saleid"));
			
			Report reportAction = new Report(ReportType.RPT_SALERECEIPT);
			
			TblBranch tblBranch = gazelleContext.getTblBranch();
			// The branch fields passed to the report come from the context's current branch, not
			// from a lookup of the sale.
			fillReportParameters(reportAction, tblBranch, request);
			
			reportAction.addJasperServerReportParameter(ReportParameter.INPUT_TBLSALE_SALEID, saleId);
			
			ReportResponse reportResponse = APIHelper.execute(reportAction, servlet, request, tenant);
			result = reportResponse.getUrl();
		} else if (type.equals("salereceiptcomplete")) {
			int saleId = Integer.parseInt(request.getParameter("saleid"));
			
			Report reportAction = new Report(ReportType.RPT_SALERECEIPTCOMPLETE);
			
			TblBranch tblBranch = gazelleContext.getTblBranch();
			fillReportParameters(reportAction, tblBranch, request);
			
			reportAction.addJasperServerReportParameter(ReportParameter.INPUT_TBLSALE_SALEID, saleId);
			
			ReportResponse reportResponse = APIHelper.execute(reportAction, servlet, request, tenant);
			result = reportResponse.getUrl();
		} else if (type.equals("saledeliveryorder")) {
			int saleId = Integer.parseInt(request.getParameter("saleid"));
			
			Report reportAction = new Report(ReportType.RPT_SALEDELIVERYORDER);
			
			TblBranch tblBranch = gazelleContext.getTblBranch();
			fillReportParameters(reportAction, tblBranch, request);
			
			reportAction.addJasperServerReportParameter(ReportParameter.INPUT_TBLSALE_SALEID, saleId);
			
			ReportResponse reportResponse = APIHelper.execute(reportAction, servlet, request, tenant);
			result = reportResponse.getUrl();
		} else {
			TblBranch tblBranch = gazelleContext.getTblBranch();
			// The list holds a single string, the context branch's id turned into text with + "",
			// so range reports cover only the caller's current branch even though the parameter
			// takes a list.
			ArrayList<String> branchIds = new ArrayList<String>();
			branchIds.add(tblBranch.getBranchId() + "");
			
			// Both dates are parsed before getReportType runs, so any exception from parsing a bad
			// date is raised ahead of the Invalid Type check.
			Date startDate = DateUtilServer.parseDateTimeAPI(request.getParameter("startdate"));
			Date endDate = DateUtilServer.parseDateTimeAPI(request.getParameter("enddate"));

			Report reportAction = new Report(getReportType(type));
			reportAction.addJasperServerReportParameter(ReportParameter.INPUT_TBLBRANCH_BRANCHIDS, branchIds);
			reportAction.addJasperServerReportParameter(ReportParameter.INPUT_REPORT_STARTDATETIME, startDate);
			reportAction.addJasperServerReportParameter(ReportParameter.INPUT_REPORT_ENDDATETIME, endDate);

			fillReportParameters(reportAction, tblBranch, request);
			
			ReportResponse reportResponse = APIHelper.execute(reportAction, servlet, request, tenant);
			result = reportResponse.getUrl();
		}
		return result;
	}
	
	/**
	 * Maps the API type name to a ReportType by exact, case-sensitive match; "transaction" selects
	 * the settlement report. Any other name throws Invalid Type, and that includes the three sale
	 * document types handled earlier.
	 */
	private ReportType getReportType(String type) throws GazelleException {
		if (type.equals("transaction")) {
			return ReportType.RPT_SETTLEMENT;
		} else if (type.equals("sale")) {
			return ReportType.RPT_SALE;
		} else if (type.equals("saleday")) {
			return ReportType.RPT_DAYSALE;
		} else if (type.equals("saledaybrand")) {
			return ReportType.RPT_DAYSALEBRAND;
		} else if (type.equals("saledayclass")) {
			return ReportType.RPT_DAYSALECLASS;
		} else if (type.equals("salemonth")) {
			return ReportType.RPT_MONTHSALE;
		} else if (type.equals("salemonthbrand")) {
			return ReportType.RPT_MONTHSALEBRAND;
		} else if (type.equals("salemonthclass")) {
			return ReportType.RPT_MONTHSALECLASS;
		} else if (type.equals("saleitem")) {
			return ReportType.RPT_SALEITEM;
		} else if (type.equals("saleitemexception")) {
			return ReportType.RPT_SALEITEMEXCEPTION;
		} else if (type.equals("salechartday")) {
			return ReportType.CHR_DAYSALE;
		} else if (type.equals("salechartmonth")) {
			return ReportType.CHR_MONTHSALE;
		} else if (type.equals("salecrosstabday")) {
			return ReportType.CT_DAYSALE;
		} else if (type.equals("salecrosstabmonth")) {
			return ReportType.CT_MONTHSALE;
		} else if (type.equals("staffattendance")) {
			return ReportType.RPT_STAFFATTENDANCE;
		} else if (type.equals("staffleave")) {
			return ReportType.RPT_STAFFLEAVE;
		} else if (type.equals("stockcount")) {
			return ReportType.RPT_STOCKCOUNT;
		} else {
			throw new GazelleException("Invalid Type");
		}
	}
	
	/**
	 * Sets the presentation shared by every report: PDF unless output equals html ignoring case,
	 * so "HTML" gives html while any other value, or no value, stays PDF; automatic PDF printing
	 * is switched off and the run mode is GAZELLE.
	 */
	private void fillReportParameters(Report reportAction, TblBranch tblBranch, HttpServletRequest request) {
		reportAction.setJasperServerReportOutput(ReportOutput.pdf);
		String output = request.getParameter("output");
		if (output != null && output.equalsIgnoreCase("html")) {
			reportAction.setJasperServerReportOutput(ReportOutput.html);
		}
		reportAction.setPdfAutoPrint(false);
		reportAction.setRunMode(RunMode.GAZELLE);
		
		// These six parameters copy the branch's display fields into the report, so tblBranch must
		// not be null, or the first getter call throws NullPointerException.
		reportAction.addJasperServerReportParameter(ReportParameter.INPUT_TBLBRANCH_COMPANYNAME, tblBranch.getDisplayName());
		reportAction.addJasperServerReportParameter(ReportParameter.INPUT_TBLBRANCH_ADDRESS1, tblBranch.getDisplayAddress1());
		reportAction.addJasperServerReportParameter(ReportParameter.INPUT_TBLBRANCH_ADDRESS2, tblBranch.getDisplayAddress2());
		reportAction.addJasperServerReportParameter(ReportParameter.INPUT_TBLBRANCH_HEADER, tblBranch.getDisplayHeader());
		reportAction.addJasperServerReportParameter(ReportParameter.INPUT_TBLBRANCH_PHONE, tblBranch.getDisplayPhone());
		reportAction.addJasperServerReportParameter(ReportParameter.INPUT_TBLBRANCH_FOOTER, tblBranch.getDisplayFooter());
	}
	
}
