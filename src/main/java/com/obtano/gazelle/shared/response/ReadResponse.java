/*
 * Reply to a read, holding a page of rows and a total row count.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class ReadResponse<T extends Serializable> extends GazelleResponse {

	private static final long serialVersionUID = 2478323380078844863L;

	private ArrayList<T> data;
	private int totalRow;
	
	public ReadResponse() {
		
	}
	
	public ReadResponse(ArrayList<T> data_) {
		data = data_;
		// The total defaults to the page size, e.g. a 20-row list gives 20; a null list throws
		// NullPointerException here.
		totalRow = data.size();
	}
	
	public ArrayList<T> getData() {
		return data;
	}
	
	/**
	 * Does not update totalRow; call setTotalRow to keep the count in step.
	 */
	public void setData(ArrayList<T> data_) {
		data = data_;
	}
	
	public void setTotalRow(int totalRow_) {
		totalRow = totalRow_;
	}
	
	public int getTotalRow() {
		return totalRow;
	}
	
}
