/*
 * Lists the discounts that apply at the current time to one item when the type parameter is
 * discount, and returns them as maps built by DiscountConstructor. It opens its own Hibernate
 * session and transaction for the tenant and loads the item to reach its parent item, class and
 * brand. It then reads active, in-date discounts for the branch that have no customer group and a
 * quantity threshold not above the requested quantity. On success the transaction is committed and
 * the session closed; on failure it is rolled back and closed.
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.api.handler.util.constructor.DiscountConstructor;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblDiscount;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.exception.CRUDException;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class PromotionAPIHandler {
	static final GazelleLogger logger = GazelleLoggerFactory.getLogger(PromotionAPIHandler.class);
	
	private static PromotionAPIHandler INSTANCE = null;

	private PromotionAPIHandler() {

	}

	public static PromotionAPIHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PromotionAPIHandler();
		}
		return INSTANCE;
	}

	public List<Map<String, Object>> process(String tenant, HttpServlet servlet, HttpServletRequest request, GazelleContext gazelleContext) throws Exception {
		final String methodName = "process";
		// Both stay null unless the discount branch runs, so any other type yields null rather
		// than an empty list.
		List<TblDiscount> tblDiscounts = null;
		List<Map<String, Object>> result = null; 
		
		String type = request.getParameter("type");
		if ("discount".equals(type)) {
			Session session = null;
			Transaction tx = null;
			
			try {
				// The same transaction tag is given to the interceptor and to the read handler.
				String transactionTag = CRUDHelper.generateTransactionTag();
				session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession(new HibernateInterceptor(gazelleContext, transactionTag));
				tx = session.beginTransaction();
				
				int itemId = Integer.parseInt(request.getParameter("itemid"));
				// Without a quantity parameter every quantity threshold passes the LESS_OR_EQUAL
				// filter below; with quantity 3, a discount needing 5 items is left out.
				int quantity = Integer.MAX_VALUE;
				if (request.getParameter("quantity") != null) {
					quantity = Integer.parseInt(request.getParameter("quantity"));
				}
				
				// Hibernate's load may return a proxy without querying, so an unknown itemid can
				// surface only when brand and class are read below, still inside the try.
				TblItem tblItem = (TblItem) session.load(TblItem.class, itemId);
				TblBrand tblBrand = tblItem.getTblBrandTblSupplier().getTblBrand();
				TblClass tblClass = tblItem.getTblClass();

				int branchId = gazelleContext.getTblBranch().getBranchId();
				if (request.getParameter("branchId") != null) {
					branchId = Integer.parseInt(request.getParameter("branchId"));
				}
				
				// The current server time is converted by DateUtil using the context before being
				// compared with each discount's start and end.
				Date date = DateUtil.convertFromServerTime(new Date(), gazelleContext);
				
				Read<TblDiscount> readDiscountAction = new Read<>(Read.Query.DISCOUNT_BRANCH_BRAND_CLASS_COUNTRY_CUSTOMERGROUP_ITEM_STOCK, null);
				// The OR group matches a discount tied to the item, to its parent item when there
				// is one, to a class CHILDCLASSOF the item's class, or to the item's brand; the
				// other filters are added to the read alongside this group.
				CompoundFilter discountFilter = new CompoundFilter(CompoundFilter.Qualifier.OR);
				discountFilter.addFilter(new ObjectFilter<Read.Field>(Read.Field.DISCOUNT_ITEM, ObjectFilter.Qualifier.EQUALS, tblItem));
				if (tblItem.getTblItem() != null) {
					discountFilter.addFilter(new ObjectFilter<Read.Field>(Read.Field.DISCOUNT_ITEM, ObjectFilter.Qualifier.EQUALS_NULLABLE, tblItem.getTblItem()));
				}
				discountFilter.addFilter(new ObjectFilter<Read.Field>(Read.Field.DISCOUNT_CLASS, ObjectFilter.Qualifier.CHILDCLASSOF, tblClass));

				discountFilter.addFilter(new ObjectFilter<Read.Field>(Read.Field.DISCOUNT_BRAND, ObjectFilter.Qualifier.EQUALS, tblBrand));
				readDiscountAction.addFilter(discountFilter);
				readDiscountAction.addFilter(new IntegerFilter<>(Read.Field.BRANCH_BRANCHID, IntegerFilter.Qualifier.EQUALS, branchId));
				readDiscountAction.addFilter(new DateFilter<>(Read.Field.DISCOUNT_STARTDATETIME, DateFilter.Qualifier.DATE_EQUALSORBEFORE, date));
				readDiscountAction.addFilter(new DateFilter<>(Read.Field.DISCOUNT_ENDDATETIME, DateFilter.Qualifier.DATE_EQUALSORAFTER, date));
				readDiscountAction.addFilter(new BooleanFilter<>(Read.Field.DISCOUNT_ACTIVE, BooleanFilter.Qualifier.EQUALS, true));
				readDiscountAction.addFilter(new IntegerFilter<>(Read.Field.DISCOUNT_ITEMQUANTITY, IntegerFilter.Qualifier.LESS_OR_EQUAL, quantity));
				// Discounts restricted to a customer group are excluded.
				readDiscountAction.addFilter(new ObjectFilter<>(Read.Field.DISCOUNT_CUSTOMERGROUP, ObjectFilter.Qualifier.ISNULL));
				
				ReadHandler<TblDiscount> readDiscountHandler = new ReadHandler<>();
				ReadResponse<TblDiscount> readDiscountResponse = readDiscountHandler.execute(readDiscountAction, gazelleContext, session, transactionTag);
				tblDiscounts = readDiscountResponse.getData();
				
				tx.commit();
			    session.close();
			} catch (Exception e) {
				try {
					if (tx != null) {
						tx.rollback();
					}
				} catch (Exception e1) {
					logger.exception(methodName, e1);
				}
				try {
					if (session != null) {
						session.close();
					}
				} catch (Exception e1) {
					logger.exception(methodName, e1);
				}
				if (e instanceof GazelleException) {
					throw (GazelleException) e;
				} else {
					throw new CRUDException(e);
				}
			}
			
		}		
		
		// Conversion to maps happens after the session has been closed.
		if (tblDiscounts != null) {
			result = DiscountConstructor.getInstance().buildDAOList(tblDiscounts);
		}
		return result;
	}
}
