package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.FunctionResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Action to run server side functions
 */
public class Function<T extends Serializable> extends GazelleAction<FunctionResponse<T>> {

	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -2412776708237523271L;
	
	/**
	 * Raw list; its elements are untyped and kept in the order they were added.
	 */
	private ArrayList arguments;
	private FunctionType functionType;
	
	/**
	 * Different types of functions
	 */
	public enum FunctionType{
		OFFLINESALE, DAYSALE, DAYPAYMENT, MINIMUMSELLINGPRICE, CHECKVALUE, SETTLEMENTFORDATE , CALCULATETAX, MERGEITEM, RECALCULATESALEUNITCOST, RECALCULATESTOCKQUANTITY, STAFFCLOCKINOUT, STOCKFLOWREPORT, DELETEITEM, CUSTOMERTOTALSALE, LASTCASHACTIVITY;
	}
	
	/**
	 * Leaves arguments null, so addArgument throws NullPointerException until setArguments is
	 * called.
	 */
	public Function() {
		super();
	}
	
	public Function(FunctionType functionType) {
		// Starts with an empty list, so addArgument works right away.
		this(functionType, new ArrayList());
	}
	
	public Function(FunctionType functionType, ArrayList arguments) {
		super();
		this.functionType = functionType;
		// Stores the caller's list without copying it; a null here makes addArgument throw.
		this.setArguments(arguments);
	}
	
	/**
	 * Sets the arguments to be passed to the backend
	 * @param arguments
	 */
	public void setArguments(ArrayList arguments) {
		this.arguments = arguments;
	}
	/**
	 * Retrieves the arguments to be passed to the function
	 * @return
	 */
	public ArrayList getArguments() {
		return arguments;
	}
	
	/**
	 * Adds an argument to be passed to the function
	 * @param argument
	 */
	public void addArgument(Object argument){
		this.arguments.add(argument);
	}
	
	/**
	 * Sets the server side function type to execute
	 * @param functionType
	 */
	public void setFunctionType(FunctionType functionType) {
		this.functionType = functionType;
	}
	
	/**
	 * Retrieves the server side function to execute
	 * @return
	 */
	public FunctionType getFunctionType() {
		return functionType;
	}
	
}
