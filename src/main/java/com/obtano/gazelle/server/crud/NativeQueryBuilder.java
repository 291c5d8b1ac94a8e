/*
 * Builds the native SQL for two ledger-style reads, each a UNION ALL of three SELECTs that yield
 * the same aliased columns (payee, reference, amount, dateTime, type). getNativeQuery picks the
 * SQL template from the read's query constant. It fills the template's catalog and WHERE
 * placeholders, then returns a Hibernate SQL query that maps each row onto NTblLedger. The WHERE
 * text comes from getConditionalString, which joins the predicates that getConditionalString_
 * builds from a CompoundFilter's date and integer entries.
 */
package com.obtano.gazelle.server.crud;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.entity.n.NTblLedger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.QueryException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;

/**
 * Stateless holder of static helpers; the only shared member is the logger.
 */
public class NativeQueryBuilder {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(NativeQueryBuilder.class);

	/**
	 * Returns an unexecuted query; the caller's session owns it and runs it. The result
	 * transformer matches the quoted column aliases to NTblLedger properties by name, so those
	 * alias spellings must stay as they are.
	 */
	public static Query getNativeQuery(Read read, GazelleContext gazelleContext, Session session, ReadHandler.FieldNameMapping fieldNameMapping) throws GazelleException {
		String methodName = "getMySQLQuery";
		String queryString = "";
		
		// Only the two cases below return; any other query value falls through to the exception at
		// the end.
		switch (read.getQuery()) {
		case _N_INCOMEEXPENSE: {
			// Purchases are negated with (0 - amount) while transfers and sales keep their sign,
			// so outgoing money shows as negative. The single ${conditionals} placeholder appears
			// in all three SELECTs, so one WHERE clause is pasted into each of them.
			queryString = "(SELECT supplier.name AS \"payee\", invoiceNo AS \"reference\", (0 - amount) AS \"amount\", dateTime AS \"dateTime\", 'PURCHASE' AS \"type\" FROM ${catalog}.tblpurchase AS purchase INNER JOIN ${catalog}.tblsupplier AS supplier ON purchase.supplierId = supplier.supplierId INNER JOIN ${catalog}.tblbranch AS branch ON purchase.branchId = branch.branchId ${conditionals}) UNION ALL (SELECT destBranch.name AS \"payee\", invoiceNo AS \"reference\", amount AS \"amount\", dateTime AS \"dateTime\", 'TRANSFER' AS \"type\" FROM ${catalog}.tbltransfer AS transfer INNER JOIN ${catalog}.tblbranch AS destBranch ON transfer.destinationBranchID = destBranch.branchId INNER JOIN ${catalog}.tblbranch AS branch ON transfer.branchId = branch.branchId ${conditionals}) UNION ALL (SELECT customer.email AS \"payee\", receiptNo AS \"reference\", amount AS \"amount\", dateTime AS \"dateTime\", 'SALE' AS \"type\" FROM ${catalog}.tblsale AS sale INNER JOIN ${catalog}.tblcustomer AS customer ON sale.customerId = customer.customerId INNER JOIN ${catalog}.tblbranch AS branch ON sale.branchId = branch.branchId ${conditionals}) ";
			// The ORDER BY column is left unquoted when the tenant's database type is 1 and is
			// written as the quoted alias otherwise.
			if (HibernateContext.getDatabaseType(gazelleContext.getTenant()) == 1) {
				queryString += "ORDER BY dateTime";
			} else {
				queryString += "ORDER BY \"dateTime\"";
			}
			
			// Built from the filter field names, so every SELECT must expose those names
			// unambiguously through its joins.
			String conditionals = getConditionalString(read.getFilter(), gazelleContext, fieldNameMapping);
			
			// Replaces every occurrence; the tenant's catalog prefixes each table name.
			queryString = queryString.replace("${catalog}", HibernateContext.getDatabaseCatalog(gazelleContext.getTenant()));
			queryString = queryString.replace("${conditionals}", conditionals);
			
			logger.debug(methodName, queryString);
			return session.createSQLQuery(queryString).setResultTransformer(Transformers.aliasToBean(NTblLedger.class));
		}
		case _N_PAYMENTINOUT: {
			// Supplier payments are negated, and collections and sale payments stay positive. Each
			// SELECT has its own numbered placeholder so it can get a differently qualified WHERE
			// clause.
			queryString = "(SELECT supplier.name AS \"payee\", reference AS \"reference\", (0 - payment.amount) AS \"amount\", payment.dateTime AS \"dateTime\", 'SUPPLIERPAYMENT' AS \"type\" FROM ${catalog}.tblpayment AS payment INNER JOIN ${catalog}.tblsupplier AS supplier ON payment.supplierId = supplier.supplierId INNER JOIN ${catalog}.tblbranch AS branch ON payment.branchId = branch.branchId ${conditionals1}) UNION ALL (SELECT customer.email AS \"payee\", receiptNo AS \"reference\", collectionpayment.amount AS \"amount\", collection.dateTime AS \"dateTime\", 'COLLECTIONPAYMENT' AS \"type\" FROM ${catalog}.tblcollectionpayment AS collectionpayment INNER JOIN ${catalog}.tblcollection AS collection ON collectionpayment.collectionId = collection.collectionId INNER JOIN ${catalog}.tblsale AS sale ON collection.saleId = sale.saleId INNER JOIN ${catalog}.tblcustomer AS customer ON sale.customerId = customer.customerId INNER JOIN ${catalog}.tblbranch AS branch ON sale.branchId = branch.branchId ${conditionals2}) UNION ALL (SELECT customer.email AS \"payee\", receiptNo AS \"reference\", salepayment.amount AS \"amount\", sale.dateTime AS \"dateTime\", 'SALEPAYMENT' AS \"type\" FROM ${catalog}.tblsalepayment AS salepayment INNER JOIN ${catalog}.tblsale AS sale ON salepayment.saleId = sale.saleId INNER JOIN ${catalog}.tblcustomer AS customer ON sale.customerId = customer.customerId INNER JOIN ${catalog}.tblbranch AS branch ON sale.branchId = branch.branchId ${conditionals3}) ";
			if (HibernateContext.getDatabaseType(gazelleContext.getTenant()) == 1) {
				queryString += "ORDER BY dateTime";
			} else {
				queryString += "ORDER BY \"dateTime\"";
			}
			
			// This is one unqualified clause, and the three replacements below adapt it to each
			// SELECT.
			String conditionals = getConditionalString(read.getFilter(), gazelleContext, fieldNameMapping);
			
			queryString = queryString.replace("${catalog}", HibernateContext.getDatabaseCatalog(gazelleContext.getTenant()));
			// The plain text "dateTime" in the clause is rewritten to the owning table's column.
			// For example, "WHERE dateTime >= '...'" becomes "WHERE collection.dateTime >= '...'"
			// in the second SELECT, where collection and sale are joined together. Every
			// occurrence of that text is rewritten, including any inside a mapped field name.
			queryString = queryString.replace("${conditionals1}", conditionals.replace("dateTime", "payment.dateTime"));
			queryString = queryString.replace("${conditionals2}", conditionals.replace("dateTime", "collection.dateTime"));
			queryString = queryString.replace("${conditionals3}", conditionals.replace("dateTime", "sale.dateTime"));
			
			logger.debug(methodName, queryString);
			return session.createSQLQuery(queryString).setResultTransformer(Transformers.aliasToBean(NTblLedger.class));
		}
		}
		
		// Reached for any query constant other than the two handled above.
		throw new GazelleException("Invalid Query");
	}
	
	/**
	 * Joins the predicates with " AND " after a leading "WHERE ". For example, two predicates give
	 * "WHERE a >= '...' AND b = 5". An empty list yields "", so the placeholder simply disappears
	 * from the SQL.
	 */
	private static String getConditionalString(Filter filter, GazelleContext gazelleContext, 
			ReadHandler.FieldNameMapping fieldNameMapping) throws GazelleException {
		String conditionals_ = "";
		
		List<String> conditionals = NativeQueryBuilder.getConditionalString_(filter, gazelleContext, fieldNameMapping);
		
		if (!conditionals.isEmpty()) {
			conditionals_ = "WHERE ";
			for (int i = 0; i < conditionals.size(); i++) {
				conditionals_ += conditionals.get(i);
				if (i < conditionals.size() - 1) {
					conditionals_ += " AND ";
				}
			}
			
			return conditionals_;
		} else {
			return conditionals_;
		}
	}

	/**
	 * Supported: CompoundFilter containing DateFilter and IntegerFilter entries.
	 */
	private static List<String> getConditionalString_(Filter filter, GazelleContext gazelleContext, 
			ReadHandler.FieldNameMapping fieldNameMapping) throws GazelleException {
		List<String> result = new ArrayList<String>();
		// The pattern yields literals such as 'yyyy-MM-dd HH:mm:ss' in the JVM's default time
		// zone. A new formatter is created on each call, so no instance is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// Any filter that is not a CompoundFilter, including null, makes the method throw. A
		// CompoundFilter with an empty list returns an empty list.
		if (filter instanceof CompoundFilter) {
			CompoundFilter cf = (CompoundFilter) filter;
			
			// Entries that are neither DateFilter nor IntegerFilter match neither branch and are
			// skipped without error.
			for (Filter f : cf.getFilterList()) {
				
				if (f instanceof DateFilter) {
					DateFilter df = (DateFilter) f;
					// The client-side field name is translated through the mapping into the SQL
					// column text.
					String fieldName = fieldNameMapping.getFieldName(df.getField());
					if (df.getQualifier() == DateFilter.Qualifier.EQUALS) {
						result.add(fieldName + " = '" + sdf.format(df.getValue()) + "'");
					} else if (df.getQualifier() == DateFilter.Qualifier.AFTER) {
						result.add(fieldName + " > '" + sdf.format(df.getValue()) + "'");
					} else if (df.getQualifier() == DateFilter.Qualifier.BEFORE) {
						result.add(fieldName + " < '" + sdf.format(df.getValue()) + "'");
					} else if (df.getQualifier() == DateFilter.Qualifier.EQUALSORAFTER) {
						result.add(fieldName + " >= '" + sdf.format(df.getValue()) + "'");
					} else if (df.getQualifier() == DateFilter.Qualifier.EQUALSORBEFORE) {
						result.add(fieldName + " <= '" + sdf.format(df.getValue()) + "'");
					} else if (df.getQualifier() == DateFilter.Qualifier.DATE_EQUALSORAFTER) {
						// The value is shifted into the client's clock, truncated to midnight of
						// that day, and shifted back. The resulting >= bound therefore starts at
						// the beginning of the client's calendar day, expressed in server time.
						Date clientDate = DateUtil.convertFromServerTime(df.getValue(), gazelleContext);
						Date startDate = DateUtil.convertToServerTime(new Date(clientDate.getYear(), clientDate.getMonth(), clientDate.getDate(), 0, 0, 0), gazelleContext);
						result.add(fieldName + " >= '" + sdf.format(startDate) + "'");
					} else if (df.getQualifier() == DateFilter.Qualifier.DATE_EQUALSORBEFORE) {
						Date clientDate = DateUtil.convertFromServerTime(df.getValue(), gazelleContext);
						// The hour value 24 rolls the Date over to midnight of the next day.
						// Combined with strict "<", this includes the whole client day D up to,
						// but not including, the start of day D+1.
						Date endDate = DateUtil.convertToServerTime(new Date(clientDate.getYear(), clientDate.getMonth(), clientDate.getDate(), 24, 0, 0), gazelleContext);
						result.add(fieldName + " < '" + sdf.format(endDate) + "'");
					} else {
						// Any date qualifier without a branch above aborts the whole query instead
						// of dropping the predicate.
						throw new QueryException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unableToConstructNativeQuery"));
					}
				} 
				
				// Integer values are appended unquoted, giving predicates such as "id = 5".
				if (f instanceof IntegerFilter) {
					IntegerFilter inf = (IntegerFilter) f;
					String fieldName = fieldNameMapping.getFieldName(inf.getField());
					if (inf.getQualifier() == IntegerFilter.Qualifier.EQUALS) {
						result.add(fieldName + " = " + ((IntegerFilter) f).getValue());
					} else if (inf.getQualifier() == IntegerFilter.Qualifier.GREATER) {
						result.add(fieldName + " > " + ((IntegerFilter) f).getValue());
					} else if (inf.getQualifier() == IntegerFilter.Qualifier.LESS) {
						result.add(fieldName + " < " + ((IntegerFilter) f).getValue());
					} else if (inf.getQualifier() == IntegerFilter.Qualifier.GREATER_OR_EQUAL) {
						result.add(fieldName + " >= " + ((IntegerFilter) f).getValue());
					} else if (inf.getQualifier() == IntegerFilter.Qualifier.LESS_OR_EQUAL) {
						result.add(fieldName + " <= " + ((IntegerFilter) f).getValue());
					} else {
						// An unhandled integer qualifier also aborts the query with the same
						// localized message.
						throw new QueryException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unableToConstructNativeQuery"));
					}
				}
				
			}
			
			return result;
		}
		
		// Reached only when the filter is not a CompoundFilter.
		throw new QueryException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unableToConstructNativeQuery"));
	}

}
