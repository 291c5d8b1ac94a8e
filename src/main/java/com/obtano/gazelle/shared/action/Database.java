/*
 * Requests a database task such as an update, backup, restore or CSV import, answered with a
 * DatabaseResponse. DatabaseOperation chooses the task, the Serializable parameter holds its
 * input, and DatabaseOperationParameterType says in what form that input is given. Only the
 * operation can be set through a constructor; the parameter and its type must be set afterwards
 * with setters.
 */
package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.DatabaseResponse;

import java.io.Serializable;

public class Database extends GazelleAction<DatabaseResponse> {
	
	private static final long serialVersionUID = 5553520973023472794L;
	
	public enum DatabaseOperation{
		SQLUPDATE, HQLUPDATE, BACKUP, BACKUPOFFLINE, RESTORE, IMPORTCSV_CLASS, IMPORTCSV_CUSTOMER, IMPORTCSV_ITEM, IMPORTCSV_BRAND, IMPORTCSV_BRANDSUPPLIER, IMPORTCSV_SUPPLIER, IMPORTCSV_STOCK, UPDATECSV_ITEM, UPDATECSV_CUSTOMER, UPDATECSV_STOCK, UPDATECSV_SUPPLIER, IMPORTCSV_ITEM_SIMPLE, IMPORTCSV_ITEM_VAR_SIMPLE, IMPORTCSV_CUSTOMER_SIMPLE, RESET, DISABLE_UNIQUE_CUSTOMER
	}
	
	/**
	 * Tells how the parameter should be read, for example as an upload, a file path or a query
	 * string; nothing in this class checks that the parameter actually has that form.
	 */
	public enum DatabaseOperationParameterType{
		UPLOAD, FILEPATH, RAW, URL, HQL, SQL
	}
	
	private DatabaseOperation databaseOperation;
	private DatabaseOperationParameterType databaseOperationParameterType;
	private Serializable parameter;
	
	public Database() {
		super();
	}
	
	public Database(DatabaseOperation databaseOperation) {
		super();
		this.databaseOperation = databaseOperation;
	}
	
	public void setDatabaseOperation(DatabaseOperation databaseOperation) {
		this.databaseOperation = databaseOperation;
	}

	public DatabaseOperation getDatabaseOperation() {
		return databaseOperation;
	}
	
	public void setParameter(Serializable parameter) {
		this.parameter = parameter;
	}
	
	public Serializable getParameter() {
		return parameter;
	}

	public void setDatabaseOperationParameterType(DatabaseOperationParameterType databaseOperationParameterType) {
		this.databaseOperationParameterType = databaseOperationParameterType;
	}

	public DatabaseOperationParameterType getDatabaseOperationParameterType() {
		return databaseOperationParameterType;
	}
}
