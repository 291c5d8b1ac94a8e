/*
 * Copies a branch's display name, two address lines, header, phone and footer into a report as six
 * header parameters.
 */
package com.obtano.gazelle.shared.util;

import com.obtano.gazelle.shared.action.Report;
import com.obtano.gazelle.shared.entity.TblBranch;

public class ReportUtil
{
    /**
     * Nothing is checked or defaulted here, so the branch must be non-null and each value reaches
     * the report exactly as the branch returns it.
     */
    public static void fillReportHeader(Report reportAction, TblBranch tblBranch)
    {
        reportAction.addJasperServerReportParameter(Report.ReportParameter.INPUT_TBLBRANCH_COMPANYNAME, tblBranch.getDisplayName());
        reportAction.addJasperServerReportParameter(Report.ReportParameter.INPUT_TBLBRANCH_ADDRESS1, tblBranch.getDisplayAddress1());
        reportAction.addJasperServerReportParameter(Report.ReportParameter.INPUT_TBLBRANCH_ADDRESS2, tblBranch.getDisplayAddress2());
        reportAction.addJasperServerReportParameter(Report.ReportParameter.INPUT_TBLBRANCH_HEADER, tblBranch.getDisplayHeader());
        reportAction.addJasperServerReportParameter(Report.ReportParameter.INPUT_TBLBRANCH_PHONE, tblBranch.getDisplayPhone());
        reportAction.addJasperServerReportParameter(Report.ReportParameter.INPUT_TBLBRANCH_FOOTER, tblBranch.getDisplayFooter());
    }
}
