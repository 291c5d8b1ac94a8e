package com.obtano.gazelle.server.transcript.base;

import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.File;
import java.util.Date;

import org.hibernate.Session;

public interface TranscriptGenerator {
	/**
	 * Writes the branch's sales between the dates as a mall transcript file for the merchant and
	 * returns the file.
	 */
	public File generateTranscript(String merchant, TblBranch tblBranch, Date startDate, Date endDate, GazelleContext gazelleContext, Session session) throws Exception;
}
