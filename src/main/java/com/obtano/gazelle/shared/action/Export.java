/*
 * Asks for the results of a wrapped Read action to be exported as csv, xls or dbf, answered with
 * an ExportResponse. The Read defines the data, while start, end, recurseDepth and zip are stored
 * exactly as given to the full constructor. That constructor also sets attributes to null, and the
 * output format keeps its csv default unless changed.
 */
package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.ExportResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Action to process a export from the client to the server
 */
public class Export extends GazelleAction<ExportResponse> {
	private static final long serialVersionUID = 5527881336503543239L;
	
	public enum ExportOutput{
		csv, xls, dbf
	}

	private int recurseDepth;
	private boolean zip;
	private Read<?> read;
	private int start;
	private int end;
	/**
	 * Raw ArrayList with no element type, so it accepts any objects; it stays null unless
	 * setAttributes is called.
	 */
	private ArrayList attributes;
	/**
	 * csv is the default for both constructors; setExportOutput is the only way to choose xls or
	 * dbf.
	 */
	private ExportOutput exportOutput = ExportOutput.csv;
	private Serializable parameter;
	
	public Export() {
		super();
	}

	public Export(Read<?> read, int recurseDepth, boolean zip, int start, int end) {
		super();
		this.recurseDepth = recurseDepth;
		this.zip = zip;
		this.read = read;
		this.start = start;
		this.end = end;
		this.attributes = null;
	}

	public void setExportOutput(ExportOutput exportOutput) {
		this.exportOutput = exportOutput;
	}

	public ExportOutput getExportOutput() {
		return exportOutput;
	}

	public void setRead(Read<?> read) {
		this.read = read;
	}

	public Read<?> getRead() {
		return read;
	}

	public void setRecurseDepth(int recurseDepth) {
		this.recurseDepth = recurseDepth;
	}

	public int getRecurseDepth() {
		return recurseDepth;
	}

	public void setZip(boolean zip) {
		this.zip = zip;
	}

	public boolean isZip() {
		return zip;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getEnd() {
		return end;
	}

	public ArrayList getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList attributes) {
		this.attributes = attributes;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public Serializable getParameter() {
		return parameter;
	}

	public void setParameter(Serializable parameter) {
		this.parameter = parameter;
	}
	
	
}
