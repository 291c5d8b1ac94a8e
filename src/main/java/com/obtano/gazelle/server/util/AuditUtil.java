package com.obtano.gazelle.server.util;

import com.obtano.gazelle.shared.entity.TblAudit;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;

import java.util.Date;

import org.hibernate.Session;

public class AuditUtil {

	/**
	 * Saves one TblAudit row in the caller's session; the caller commits.
	 */
	public static void audit(String subject, String event, String subEvent, String status, String message, Session session) {
		TblAudit tblAudit = new TblAudit();
		tblAudit.setDateTime(new Date());
		tblAudit.setSubject(subject);
		tblAudit.setEvent(event);
		tblAudit.setSubEvent(subEvent);
		tblAudit.setStatus(status);
		tblAudit.setMessage(message);
		session.save(tblAudit);
	}

	/**
	 * Who acted: user name, branch and terminal of the context.
	 */
	public static String getSubject(GazelleContext gazelleContext) {
		return gazelleContext.getUserName() + " (" + gazelleContext.getBranchName() + ", " + gazelleContext.getTerminalName() + ")";
	}

	/**
	 * The current time on the client's clock.
	 */
	public static String getTime(GazelleContext gazelleContext) {
		return DateUtilServer.formatDateTimeFull(DateUtil.convertFromServerTime(new Date(), gazelleContext));
	}
}
