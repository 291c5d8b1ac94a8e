/*
 * Answers Read actions by turning the action's query enum into a Hibernate Criteria. Each Criteria
 * has one root entity plus left-joined aliases and is narrowed by the action's filter. It is then
 * paged, sorted and loaded into a ReadResponse. The no-session execute opens a tenant session and
 * transaction, then runs pre-processing, the core read, commit, post-processing and an event, in
 * that order. The session-taking overloads run inside a caller's session and do the pre- and
 * post-processing themselves. Paged reads run up to three queries (a distinct count, an id-only
 * pass, an entity load), and the shared FieldNameMapping supplies the alias-prefixed paths that
 * sorting, filters and native queries use.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.crud.NativeQueryBuilder;
import com.obtano.gazelle.server.crud.QueryBuilder;
import com.obtano.gazelle.server.crud.dispatcher.ActionPostProcessorDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ActionPreProcessorDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ActionValidatorDispatcher;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.IndividualSortCriteria;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblAccessControl;
import com.obtano.gazelle.shared.entity.TblAudit;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblCashActivity;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblCollectionPayment;
import com.obtano.gazelle.shared.entity.TblCompany;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblDiscount;
import com.obtano.gazelle.shared.entity.TblGiftCard;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblNotification;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.entity.TblPaymentItem;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblPromotion;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblPurchaseOrder;
import com.obtano.gazelle.shared.entity.TblQuickKey;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.entity.TblSetting;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblSettlementActualCollection;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffAttendance;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.entity.TblStaffLeave;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.entity.TblStockCount;
import com.obtano.gazelle.shared.entity.TblStockCountItem;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.entity.TblTaxCode;
import com.obtano.gazelle.shared.entity.TblTemplate;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblTransferItem;
import com.obtano.gazelle.shared.entity.TblTrigger;
import com.obtano.gazelle.shared.entity.TblVoucher;
import com.obtano.gazelle.shared.exception.AuthorizationException;
import com.obtano.gazelle.shared.exception.CRUDException;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.QueryException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * @param <T>
 *            The type param passed into Read object allowed.
 */
public class ReadHandler<T extends Serializable> extends GazelleActionHandler<Read<T>, ReadResponse<T>> {
	/**
	 * When true, processHibernateRead calls the read validator dispatcher after a read that
	 * returned at least one entity. setValidating(false) skips that step for every later call on
	 * this handler instance, because the flag belongs to the handler and not to the action.
	 */
	private boolean validating = true;
	/**
	 * When true, the core execute applies the web-access prefix check and then asks AccessManager
	 * for access before any query runs. setAuthorizing(false) skips both checks, so whoever turns
	 * it off must do the access control some other way.
	 */
	private boolean authorizing = true;
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(ReadHandler.class);

	/**
	 * One mapping instance is shared by every ReadHandler, whatever its type argument. It is
	 * handed to QueryBuilder for filters and to NativeQueryBuilder for native reads, and it is
	 * read directly to resolve sort fields, so all three work from the same field-to-path table.
	 */
	static FieldNameMapping fieldNameMapping = FieldNameMapping.getInstance();

	/**
	 * Builds the Criteria for the action's query enum. Each case picks a root entity under a fixed
	 * root alias and left-joins the associations its enum name lists. The action's filter, if
	 * present, is then added as one Criterion on that root. The returned Criteria has no
	 * projection, order or paging; processHibernateRead adds all three. An enum value with no case
	 * leaves query null, and without a filter that null is what the method returns.
	 */
	public Criteria getQueryCriteria(Session session, Read<T> action, GazelleContext gazelleContext) throws QueryException {
		final String methodName = "getQueryCriteria";
		logger.enterMethod(methodName, session, action, gazelleContext);
		Criteria query = null;

		// The alias names declared below are the prefixes that FieldNameMapping paths and filter
		// paths rely on. BRANCH_NAME (branch.name), for example, resolves only on a query that
		// declares the alias branch. Every join is a LEFT_JOIN, so a root whose association is
		// null or empty still comes back. Aliases within one Criteria must be distinct, which is
		// why a second branch or tax code reached by another route gets a prefixed name such as
		// saleBranch or supplierTaxCode.
		switch (action.getQuery()) {
			// Besides names starting with CUSTOMER or SETTLEMENT_BRANCH_STAFF, the __WWW_ names
			// are the only ones the web-access check in execute lets through. This one reads
			// countries alone, with the same Criteria as COUNTRY_ further down.
			case __WWW_COUNTRY: {
				query = session //
						.createCriteria(TblCountry.class, "country") //
				;
				break;
			}
			// Four enum values share one Criteria: the customer with its country and customer
			// group. They differ only in the name that reaches AccessManager and the dispatchers.
			// __WWW_CUSTOMER and the three names starting with CUSTOMER all pass the web-access
			// prefix check. CUSTOMER_CUSTOMERGROUP further down builds the same joins.
			case __WWW_CUSTOMER:
			case CUSTOMER_COUNTRY_CUSTOMERGROUP:
			case CUSTOMER_COUNTRY_CUSTOMERGROUP__PASSWORD:
			case CUSTOMER_: {
				query = session //
						.createCriteria(TblCustomer.class, "customer") //
						.createAlias("customer.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("customer.tblCustomerGroup", "customerGroup", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// TblClass is rooted under the alias class1, with its parent class joined as
			// parentClass. CLASS_CLASSID and CLASS1_NAME map to class1 paths. CLASS_NAME and
			// CLASS_CODE map to class, the alias that item-rooted queries give to item.tblClass.
			case __WWW_CLASS: {
				query = session //
						.createCriteria(TblClass.class, "class1") //
						.createAlias("class1.tblClass", "parentClass", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Joins the item's stocks (item.tblStocks) and its variation members (item.tblItems),
			// both plural-named, so one item comes back as many joined rows. For example, 3 stocks
			// and 4 members give 12 rows before the id pass and DISTINCT_ROOT_ENTITY in
			// processHibernateRead fold them into one item. Every path that is reached twice, once
			// from the item and once from a member, gets a variationMember-prefixed alias so that
			// the names stay distinct.
			case __WWW_ITEM_BRAND_BRANDSUPPLIER_BRANCH_COUNTRY_CLASS_STOCK: {
				query = session //
						.createCriteria(TblItem.class, "item") //
						.createAlias("item.tblItem", "variationGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblStocks", "stock", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblTaxCode", "stockTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblItems", "variationMember", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("variationMember.tblStocks", "variationMemberStock", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("variationMemberStock.tblTaxCode", "variationMemberStockTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("variationMember.tblClass", "variationMemberClass", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("variationMember.tblBrandTblSupplier", "variationMemberBrand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("variationMemberBrand_supplier.tblBrand", "variationMemberBrand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("variationMemberStock.tblBranch", "variationMemberBranch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("variationMemberBranch.tblTaxCode", "variationMemberTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("variationMemberBranch.tblCountry", "variationMemberCountry", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Joins the discount's branch set (discount.tblBranchs). A discount linked to 3
			// branches therefore yields 3 joined rows before the distinct steps. Class, brand and
			// item are joined so that filters can test class.*, brand.* and item.* paths.
			case __WWW_DISCOUNT_BRANCH_BRAND_CLASS_ITEM: {
				query = session //
						.createCriteria(TblDiscount.class, "discount") //
						.createAlias("discount.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("discount.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("discount.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("discount.tblBranchs", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Same root and alias as TEMPLATE_. Only the __WWW_ prefix differs, and it lets a web
			// context pass the prefix check in execute when reading templates.
			case __WWW_TEMPLATE_: {
				query = session //
						.createCriteria(TblTemplate.class, "template") //
				;
				break;
			}
			// Non-web template read. TEMPLATE_NAME, TEMPLATE_TYPE, TEMPLATE_TEMPLATEID and
			// TEMPLATE_CREATEDATETIME all bind through the template alias declared here.
			case TEMPLATE_: {
				query = session //
						.createCriteria(TblTemplate.class, "template") //
				;
				break;
			}
			// Audit rows are read with no joins, so filters and sorts can use only audit.* paths
			// such as AUDIT_DATETIME or AUDIT_EVENT, plus unprefixed root properties such as
			// DATETIME.
			case AUDIT_: {
				query = session //
						.createCriteria(TblAudit.class, "audit") //
				;
				break;
			}
			// STAFFATTENDANCE__PASSWORD builds the same bare attendance Criteria as
			// STAFFATTENDANCE_. Only the enum name differs, and that name is what AccessManager,
			// EventManager and the pre- and post-processors receive.
			case STAFFATTENDANCE_:
			case STAFFATTENDANCE__PASSWORD: {
				query = session //
						.createCriteria(TblStaffAttendance.class, "staffAttendance") //
				;
				break;
			}
			// Joins staff, branch with its tax code, and terminal, so staff.*, branch.* and
			// terminal.* filters can select attendance records. STAFFATTENDANCE_STAFF, _BRANCH and
			// _TERMINAL map to root association properties and so also work on the bare shapes
			// above.
			case STAFFATTENDANCE_BRANCH_STAFF_TERMINAL: {
				query = session //
						.createCriteria(TblStaffAttendance.class, "staffAttendance") //
						.createAlias("staffAttendance.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN)//
						.createAlias("staffAttendance.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN)//
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN)//
						.createAlias("staffAttendance.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN)//
				;
				break;
			}
			// Joins the staff group so that filters can match access rules by staffGroup.* paths
			// such as STAFFGROUP_STAFFGROUPID. ACCESSCONTROL_ below uses the same root without
			// this join, and there the staffGroup alias does not exist.
			case ACCESSCONTROL_STAFFGROUP: {
				query = session //
						.createCriteria(TblAccessControl.class, "accessControl") //
						.createAlias("accessControl.tblStaffGroup", "staffGroup", CriteriaSpecification.LEFT_JOIN)//
				;
				break;
			}
			// Bare access-control read. ACCESSCONTROL_NAME, _OBJECT, _ACTION and _ACTIVE all bind
			// to the accessControl alias.
			case ACCESSCONTROL_: {
				query = session //
						.createCriteria(TblAccessControl.class, "accessControl") //
				;
				break;
			}
			// Branch with country, tax code and supplier. The five BRANCH_ variants below each
			// take a different subset of country, company, supplier and terminals, and every one
			// of them joins taxCode.
			case BRANCH_COUNTRY_SUPPLIER: {
				query = session //
						.createCriteria(TblBranch.class, "branch") //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Branch with country and tax code, so COUNTRY_COUNTRYID and COUNTRY_NAME can filter
			// branches by country.
			case BRANCH_COUNTRY: {
				query = session //
						.createCriteria(TblBranch.class, "branch") //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Adds the branch's company, so COMPANY_NAME (company.name) binds. The country join
			// stays available as well.
			case BRANCH_COMPANY_COUNTRY: {
				query = session //
						.createCriteria(TblBranch.class, "branch") //
						.createAlias("branch.tblCompany", "company", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Supplier without country: SUPPLIER_NAME and SUPPLIER_SUPPLIERID bind, but country.*
			// paths have no alias in this shape.
			case BRANCH_SUPPLIER: {
				query = session //
						.createCriteria(TblBranch.class, "branch") //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// branch.tblTerminals is plural-named and joined, so a branch with 4 terminals
			// produces 4 rows. Paging relies on the id pass to count that branch once.
			case BRANCH_COUNTRY_TERMINAL: {
				query = session //
						.createCriteria(TblBranch.class, "branch") //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "terminal", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Smallest branch shape. It still joins taxCode, so TAXCODE_* fields can filter or
			// sort branches by their tax code.
			case BRANCH_: {
				query = session //
						.createCriteria(TblBranch.class, "branch") //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Bare terminal read. TERMINAL_BRANCH maps to terminal.tblBranch, a root property, so
			// filtering by branch works here without a branch alias.
			case TERMINAL_: {
				query = session //
						.createCriteria(TblTerminal.class, "terminal") //
				;
				break;
			}
			// The branch alias here is reached through terminal.tblBranch, so a filter on
			// branch.branchId or branch.active selects terminals by a property of their branch.
			case TERMINAL_BRANCH: {
				query = session //
						.createCriteria(TblTerminal.class, "terminal") //
						.createAlias("terminal.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// BRAND_ reads brands alone. brand_supplier and supplier paths need
			// BRANDSUPPLIER_BRAND_SUPPLIER instead.
			case BRAND_: {
				query = session //
						.createCriteria(TblBrand.class, "brand") //
				;
				break;
			}
			// Roots on the brand-supplier link entity under the alias brand_supplier. Item queries
			// give that same alias to item.tblBrandTblSupplier, so BRANDSUPPLIER_BRAND
			// (brand_supplier.tblBrand) works in both shapes. The supplier's tax code is aliased
			// supplierTaxCode, which leaves taxCode free for branch joins.
			case BRANDSUPPLIER_BRAND_SUPPLIER: {
				query = session //
						.createCriteria(TblBrandTblSupplier.class, "brand_supplier") //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Same Criteria as __WWW_CLASS. Only the name, and with it the web-access outcome,
			// differs.
			case CLASS_: {
				query = session //
						.createCriteria(TblClass.class, "class1") //
						.createAlias("class1.tblClass", "parentClass", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Starts from the collection and reaches branch through the sale rather than the
			// collection, so branch.* filters here select by the sale's branch. terminal is the
			// sale's terminal and branchTerminal the branch's terminal set. collectionPayment and
			// branchTerminal are both plural-named joins, so the rows for one collection are their
			// product: 2 payments and 3 branch terminals give 6 rows before the distinct steps.
			case COLLECTION_BRANCH_COLLECTIONPAYMENT_COUNTRY_CUSTOMER_SALE_STAFF_TERMINAL: {
				query = session //
						.createCriteria(TblCollection.class, "collection") //
						.createAlias("collection.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("collection.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("collection.tblCollectionPayments", "collectionPayment", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "branchTerminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Same joins as the case above minus collectionPayment, which removes one of the two
			// row multipliers. terminal is still sale.tblTerminal.
			case COLLECTION_BRANCH_COUNTRY_CUSTOMER_SALE_STAFF_TERMINAL: {
				query = session //
						.createCriteria(TblCollection.class, "collection") //
						.createAlias("collection.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("collection.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "branchTerminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Joins only the sale, enough for sale.* filters such as SALE_SALEID or SALE_RECEIPTNO
			// on collections.
			case COLLECTION_SALE: {
				query = session //
						.createCriteria(TblCollection.class, "collection") //
						.createAlias("collection.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Bare collection read. COLLECTION_COLLECTIONID, COLLECTION_DATETIME,
			// COLLECTION_BRANCH and COLLECTION_TERMINAL all bind to the collection alias.
			case COLLECTION_: {
				query = session //
						.createCriteria(TblCollection.class, "collection") //
				;
				break;
			}
			// Two terminal aliases are declared here. terminal comes from collection.tblTerminal
			// and saleTerminal from sale.tblTerminal. terminal.* filters therefore match the
			// collection's own terminal, unlike the collection-rooted cases above, where terminal
			// is the sale's.
			case COLLECTIONPAYMENT_COLLECTION_PAYMENTMETHOD_SALE_BRANCH_TERMINAL: {
				query = session //
						.createCriteria(TblCollectionPayment.class, "collectionPayment") //
						.createAlias("collectionPayment.tblPaymentMethod", "paymentMethod", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("collectionPayment.tblCollection", "collection", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("collection.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("collection.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblTerminal", "saleTerminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "branchTerminal", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Joins the payment method, so PAYMENTMETHOD_NAME and PAYMENTMETHOD_PAYMENTMETHODID
			// can filter collection payments.
			case COLLECTIONPAYMENT_PAYMENTMETHOD: {
				query = session //
						.createCriteria(TblCollectionPayment.class, "collectionPayment") //
						.createAlias("collectionPayment.tblPaymentMethod", "paymentMethod", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Bare customer-group read. CUSTOMERGROUP_CUSTOMER maps to customerGroup.tblCustomers,
			// a root path, which gives filters a route to customers even without the join below.
			case CUSTOMERGROUP_: {
				query = session //
						.createCriteria(TblCustomerGroup.class, "customerGroup") //
				;
				break;
			}
			// customerGroup.tblCustomers is plural-named and joined, so a group with 50 customers
			// appears as 50 rows until the distinct steps. customer.* filters select the groups
			// that contain a matching customer.
			case CUSTOMERGROUP_CUSTOMER: {
				query = session //
						.createCriteria(TblCustomerGroup.class, "customerGroup") //
						.createAlias("customerGroup.tblCustomers", "customer", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Only company.* paths such as COMPANY_NAME bind on this bare shape.
			case COMPANY_: {
				query = session //
						.createCriteria(TblCompany.class, "company") //
				;
				break;
			}
			// Same Criteria as __WWW_COUNTRY. Without the __WWW_ prefix, a web context is refused
			// this read by the prefix check.
			case COUNTRY_: {
				query = session //
						.createCriteria(TblCountry.class, "country") //
				;
				break;
			}
			// Also joins country, although the enum name lists only the customer group. The result
			// matches CUSTOMER_COUNTRY_CUSTOMERGROUP's shape.
			case CUSTOMER_CUSTOMERGROUP: {
				query = session //
						.createCriteria(TblCustomer.class, "customer") //
						.createAlias("customer.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("customer.tblCustomerGroup", "customerGroup", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Adds the customer group and the branch country to the web discount shape. Discounts
			// can then be filtered by customerGroup.customerGroupId or country.countryId. The
			// branch set is still the join that repeats a discount.
			case DISCOUNT_BRANCH_BRAND_CLASS_COUNTRY_CUSTOMERGROUP_ITEM: {
				query = session //
						.createCriteria(TblDiscount.class, "discount") //
						.createAlias("discount.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("discount.tblCustomerGroup", "customerGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("discount.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("discount.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("discount.tblBranchs", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Extends the case above with the discounted item's stocks and each stock's branch.
			// These aliases carry an item prefix (itemStock, itemBranch, itemCountry) because
			// branch and country already name the discount's branches. A discount in 2 branches
			// whose item is stocked in 5 branches gives 10 joined rows.
			case DISCOUNT_BRANCH_BRAND_CLASS_COUNTRY_CUSTOMERGROUP_ITEM_STOCK: {
				query = session //
						.createCriteria(TblDiscount.class, "discount") //
						.createAlias("discount.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("discount.tblCustomerGroup", "customerGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("discount.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("discount.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("discount.tblBranchs", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblStocks", "itemStock", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("itemStock.tblTaxCode", "itemStockTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("itemStock.tblBranch", "itemBranch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("itemBranch.tblTaxCode", "itemTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("itemBranch.tblCountry", "itemCountry", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Smallest discount shape with branches. DISCOUNT_ITEM (discount.tblItem) and item.*
			// filters both bind here.
			case DISCOUNT_BRANCH_ITEM: {
				query = session //
						.createCriteria(TblDiscount.class, "discount") //
						.createAlias("discount.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("discount.tblBranchs", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Bare discount read. Root-property fields such as DISCOUNT_ITEM, DISCOUNT_CLASS and
			// DISCOUNT_BRAND still filter by association without any alias.
			case DISCOUNT_: {
				query = session //
						.createCriteria(TblDiscount.class, "discount") //
				;
				break;
			}
			// A transfer has a source branch (tblBranchByBranchId) and a destination branch
			// (tblBranchByDestinationBranchId), each joined with its tax code and country under
			// ByBranchId or ByDestination aliases. supplier here is the source branch's supplier,
			// and taxCode is that supplier's tax code, not a branch's. The case below takes the
			// supplier from transfer.tblPurchase instead.
			case TRANSFER_BRANCH_COUNTRY_PURCHASE_STAFF_SUPPLIER: {
				query = session //
						.createCriteria(TblTransfer.class, "transfer") //
						.createAlias("transfer.tblBranchByBranchId", "branchByBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByBranchId.tblTaxCode", "branchTaxCodeByBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByBranchId.tblCountry", "branchCountryByBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblBranchByDestinationBranchId", "branchByDestinationBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByDestinationBranchId.tblTaxCode", "branchTaxCodeByDestinationId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByDestinationBranchId.tblCountry", "branchCountryByDestinationBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblPurchase", "purchase", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByBranchId.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Joins the transfer's items and, for each, its purchase item and item, so a transfer
			// yields one row per transfer item before the distinct steps. supplier comes from the
			// linked purchase. Country and tax code aliases are spelled differently from the case
			// above, for example countryBranchByBranchId here against branchCountryByBranchId
			// there, so filters written against one shape's alias names do not bind on the other.
			case TRANSFER_PURCHASE_BRANCH_COUNTRY_TRANSFERITEM_ITEM_PURCHASEITEM_STAFF_SUPPLIER: {
				query = session //
						.createCriteria(TblTransfer.class, "transfer") //
						.createAlias("transfer.tblTransferItems", "transferItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblBranchByBranchId", "branchByBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByBranchId.tblTaxCode", "branchTaxCodeByBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByBranchId.tblCountry", "countryBranchByBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblBranchByDestinationBranchId", "branchByDestinationBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByDestinationBranchId.tblTaxCode", "branchTaxCodeByDestinationBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByDestinationBranchId.tblCountry", "countryBranchByDestinationBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblPurchase", "purchase", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transferItem.tblPurchaseItem", "purchaseItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transferItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Item-level version of the first transfer case. It is rooted at transferItem with the
			// parent transfer joined and the same branch, purchase and supplier aliases. As there,
			// supplier comes from the source branch and taxCode is the supplier's tax code.
			case TRANSFERITEM_BRANCH_COUNTRY_ITEM_PURCHASE_STAFF_SUPPLIER_TRANSFER: {
				query = session //
						.createCriteria(TblTransferItem.class, "transferItem") //
						.createAlias("transferItem.tblTransfer", "transfer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transferItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblBranchByBranchId", "branchByBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByBranchId.tblTaxCode", "branchTaxCodeByBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByBranchId.tblCountry", "branchCountryByBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblBranchByDestinationBranchId", "branchByDestinationBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByDestinationBranchId.tblTaxCode", "branchTaxCodeByDestinationId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByDestinationBranchId.tblCountry", "branchCountryByDestinationBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblPurchase", "purchase", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByBranchId.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Reaches the sale through transferItem.tblOrder and then order.tblSaleItem, so sale.*
			// filters match the sale behind the transfer item's order. Item class and brand come
			// through item.tblBrandTblSupplier.
			case TRANSFERITEM_BRAND_BRANDSUPPLIER_CLASS_ITEM_ORDER_SALEITEM_SALE: {
				query = session //
						.createCriteria(TblTransferItem.class, "transferItem") //
						.createAlias("transferItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transferItem.tblOrder", "order", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblSaleItem", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Item class and brand for transfer items. Brand is reached through brand_supplier
			// because the item links to its brand through the brand-supplier entity, not directly.
			case TRANSFERITEM_BRAND_BRANDSUPPLIER_CLASS_ITEM: {
				query = session //
						.createCriteria(TblTransferItem.class, "transferItem") //
						.createAlias("transferItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Here the transfer's source branch takes the plain alias branch and its country
			// branchCountry, unlike the other transfer cases, which call it branchByBranchId.
			// BRANCH_BRANCHID therefore filters on the source branch in this shape.
			case TRANSFERITEM_BRANCH_COUNTRY_TRANSFER_ITEM: {
				query = session //
						.createCriteria(TblTransferItem.class, "transferItem") //
						.createAlias("transferItem.tblTransfer", "transfer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblBranchByBranchId", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "branchCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblBranchByDestinationBranchId", "branchByDestinationBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByDestinationBranchId.tblTaxCode", "branchTaxCodeByDestinationBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByDestinationBranchId.tblCountry", "branchCountryByDestinationBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transferItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Transfer items with the purchase item they came from and their item; PURCHASEITEM_*
			// fields bind through purchaseItem.
			case TRANSFERITEM_ITEM_PURCHASEITEM: {
				query = session //
						.createCriteria(TblTransferItem.class, "transferItem") //
						.createAlias("transferItem.tblPurchaseItem", "purchaseItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transferItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Item-only transfer-item shape. TRANSFERITEM_TRANSFER (transferItem.tblTransfer)
			// still filters by parent transfer as a root property.
			case TRANSFERITEM_ITEM: {
				query = session //
						.createCriteria(TblTransferItem.class, "transferItem") //
						.createAlias("transferItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Item with stocks and variation members, both plural-named. For example, 3 stocks and
			// 4 members give 12 rows before the distinct steps. supplier is reached through
			// brand_supplier, and its tax code is supplierTaxCode, while taxCode stays the stock
			// branch's tax code.
			case ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_ITEMS_STOCK_SUPPLIER: {
				query = session //
						.createCriteria(TblItem.class, "item") //
						.createAlias("item.tblItem", "variationGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblStocks", "stock", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblTaxCode", "stockTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblItems", "variationMember", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Same as the case above without the variation-member join, and with the supplier's
			// country added as supplierCountry. country remains the country of the stock's branch.
			case ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK_SUPPLIER: {
				query = session //
						.createCriteria(TblItem.class, "item") //
						.createAlias("item.tblItem", "variationGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblStocks", "stock", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblTaxCode", "stockTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblCountry", "supplierCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// The __SORT variant shares this Criteria; the two values differ only by name, which
			// is what AccessManager and the dispatchers receive. Unlike the two cases above, there
			// is no supplier join, so only brand, class, stock and branch paths bind.
			case ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK:
			case ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK__SORT: {
				query = session //
						.createCriteria(TblItem.class, "item") //
						.createAlias("item.tblItem", "variationGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblStocks", "stock", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblTaxCode", "stockTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Adds the item's quick keys (item.tblQuickKeies) to the stocked-item shape. An item
			// with 2 quick keys and 3 stocks yields 6 rows. QUICKKEY_* fields resolve through the
			// quickKey alias.
			case ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_QUICKKEY_STOCK: {
				query = session //
						.createCriteria(TblItem.class, "item") //
						.createAlias("item.tblItem", "variationGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblQuickKeies", "quickKey", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblStocks", "stock", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblTaxCode", "stockTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Minimal item-with-quick-key shape. Like every TblItem case here, it joins
			// item.tblItem as variationGroup, so VARIATIONGROUP_ITEMID filters bind on any item
			// query.
			case ITEM_QUICKKEY: {
				query = session //
						.createCriteria(TblItem.class, "item") //
						.createAlias("item.tblItem", "variationGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblQuickKeies", "quickKey", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Item with brand through brand_supplier and nothing else. BRAND_NAME and
			// BRAND_BRANDID filters bind, but stock and branch paths do not.
			case ITEM_BRAND_BRANDSUPPLIER: {
				query = session //
						.createCriteria(TblItem.class, "item") //
						.createAlias("item.tblItem", "variationGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Bare item read apart from the variationGroup join. Root fields such as ITEM_STOCK
			// (item.tblStocks) can still be used in filters.
			case ITEM_: {
				query = session //
						.createCriteria(TblItem.class, "item") //
						.createAlias("item.tblItem", "variationGroup", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Notifications with their staff. NOTIFICATION_SALE maps to notification.tblSale, a
			// root property, so no sale alias is needed to filter by sale.
			case NOTIFICATION_STAFF: {
				query = session //
						.createCriteria(TblNotification.class, "notification") //
						.createAlias("notification.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// An order reaches two branches. branch is the order's own (order.tblBranch), and
			// saleBranch is the branch of the sale behind the order's sale item, with saleTaxCode
			// and saleCountry beside it. item is the ordered item and saleItemItem the sale item's
			// item, so item.* filters and sorts act on the ordered item.
			case ORDER_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_ITEM_SALE_SALEITEM_STAFF_SUPPLIER: {
				query = session //
						.createCriteria(TblOrder.class, "order") //
						.createAlias("order.tblSaleItem", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "saleBranch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleBranch.tblTaxCode", "saleTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleBranch.tblCountry", "saleCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblItem", "saleItemItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Adds the order's purchase items and their purchases. order.tblPurchaseItems is
			// plural-named, so an order with 2 purchase items shows up twice before the distinct
			// steps. No country aliases are declared in this shape.
			case ORDER_BRANCH_BRAND_BRANDSUPPLIER_CLASS_ITEM_PURCHASE_PURCHASEITEM_SALE_SALEITEM_STAFF_SUPPLIER: {
				query = session //
						.createCriteria(TblOrder.class, "order") //
						.createAlias("order.tblSaleItem", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "saleBranch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleBranch.tblTaxCode", "saleTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblItem", "saleItemItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblPurchaseItems", "purchaseItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseItem.tblPurchase", "purchase", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Combines the case above with the purchase-order join. The purchaseOrder alias lets
			// purchaseOrder.* fields such as PURCHASEORDER_PONO filter orders.
			case ORDER_BRANCH_BRAND_BRANDSUPPLIER_CLASS_ITEM_PURCHASE_PURCHASEITEM_PURCHASEORDER_SALE_SALEITEM_STAFF_SUPPLIER: {
				query = session //
						.createCriteria(TblOrder.class, "order") //
						.createAlias("order.tblSaleItem", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblPurchaseOrder", "purchaseOrder", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "saleBranch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleBranch.tblTaxCode", "saleTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblItem", "saleItemItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblPurchaseItems", "purchaseItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseItem.tblPurchase", "purchase", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Like the first order case with purchaseOrder added. It keeps the country joins but,
			// unlike the case above, has no purchase item or purchase aliases.
			case ORDER_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_ITEM_PURCHASEORDER_SALE_SALEITEM_STAFF_SUPPLIER: {
				query = session //
						.createCriteria(TblOrder.class, "order") //
						.createAlias("order.tblSaleItem", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblPurchaseOrder", "purchaseOrder", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "saleBranch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleBranch.tblTaxCode", "saleTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleBranch.tblCountry", "saleCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblItem", "saleItemItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Leanest order shape that still has both branches and the supplier. There are no
			// staff, class or brand aliases.
			case ORDER_BRANCH_ITEM_SALE_SALEITEM_SUPPLIER: {
				query = session //
						.createCriteria(TblOrder.class, "order") //
						.createAlias("order.tblSaleItem", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "saleBranch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleBranch.tblTaxCode", "saleTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblItem", "saleItemItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Both the supplier and the branch bring a country and a tax code. The supplier's are
			// supplierCountry and supplierTaxCode, while country and taxCode belong to
			// payment.tblBranch.
			case PAYMENT_BRANCH_COUNTRY_STAFF_SUPPLIER: {
				query = session //
						.createCriteria(TblPayment.class, "payment") //
						.createAlias("payment.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblCountry", "supplierCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("payment.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("payment.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Payment items reach the supplier through the parent payment, not through the
			// purchase, so supplier.* filters follow payment.tblSupplier.
			case PAYMENTITEM_COUNTRY_PURCHASE_SUPPLIER: {
				query = session //
						.createCriteria(TblPaymentItem.class, "paymentItem") //
						.createAlias("paymentItem.tblPurchase", "purchase", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("paymentItem.tblPayment", "payment", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("payment.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblCountry", "supplierCountry", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Bare payment-method read. PAYMENTMETHOD_ACTIVE and PAYMENTMETHOD_ATTRIBUTES are the
			// usual filter fields.
			case PAYMENTMETHOD_: {
				query = session //
						.createCriteria(TblPaymentMethod.class, "paymentMethod") //
				;
				break;
			}
			// A promotion refers to two items: item is promotion.tblItemByItemId and promoItem is
			// promotion.tblItemByPromoItemId. The branch set is the join that repeats a promotion.
			case PROMOTION_BRANCH_CUSTOMERGROUP_ITEM: {
				query = session //
						.createCriteria(TblPromotion.class, "promotion") //
						.createAlias("promotion.tblItemByItemId", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promotion.tblCustomerGroup", "customerGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promotion.tblItemByPromoItemId", "promoItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promotion.tblBranchs", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Adds stocks, branches and countries for both items under promo- and item-prefixed
			// aliases, beside the promotion's own branch and taxCode. Three plural-named joins
			// multiply: 2 branches, 3 promo-item stocks and 4 item stocks give 24 rows per
			// promotion before the distinct steps. The item's class is aliased itemClass here, not
			// class.
			case PROMOTION_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_CUSTOMERGROUP_ITEM_STOCK: {
				query = session //
						.createCriteria(TblPromotion.class, "promotion") //
						.createAlias("promotion.tblItemByItemId", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promotion.tblCustomerGroup", "customerGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promotion.tblItemByPromoItemId", "promoItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promotion.tblBranchs", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promoItem.tblStocks", "promoStock", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promoStock.tblTaxCode", "promoStockTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promoStock.tblBranch", "promoBranch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promoBranch.tblTaxCode", "promoBranchCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promoBranch.tblCountry", "promoCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblStocks", "itemStock", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("itemStock.tblTaxCode", "itemStockTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("itemStock.tblBranch", "itemBranch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("itemBranch.tblTaxCode", "itemTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("itemBranch.tblCountry", "itemCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "itemClass", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "itemBrand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("itemBrand_supplier.tblBrand", "itemBrand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promoItem.tblBrandTblSupplier", "promoItemBrand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("promoItemBrand_supplier.tblBrand", "promoItemBrand", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Bare promotion read. PROMOTION_BRANCH (promotion.tblBranchs) and PROMOTION_ITEM
			// remain usable as root paths.
			case PROMOTION_: {
				query = session //
						.createCriteria(TblPromotion.class, "promotion") //
				;
				break;
			}
			// Purchases join their transfers and each transfer's source branch, whose country is
			// branchCountryByBranchId. branch and country are the purchase's own branch and that
			// branch's country. The transfer set repeats a purchase once per transfer.
			case PURCHASE_BRANCH_COUNTRY_TRANSFER_SUPPLIER: {
				query = session //
						.createCriteria(TblPurchase.class, "purchase") //
						.createAlias("purchase.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblCountry", "supplierCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblTransfers", "transfer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("transfer.tblBranchByBranchId", "branchByBranchId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branchByBranchId.tblCountry", "branchCountryByBranchId", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Joins purchase items and their items, which repeats a purchase once per purchase
			// item. supplier comes from purchase.tblSupplier, with supplierTaxCode and
			// supplierCountry aliases.
			case PURCHASE_BRANCH_COUNTRY_ITEM_PURCHASEITEM_STAFF_SUPPLIER: {
				query = session //
						.createCriteria(TblPurchase.class, "purchase") //
						.createAlias("purchase.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblCountry", "supplierCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblPurchaseItems", "purchaseItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Same as the case above without the purchase-item and item joins, so item.* paths do
			// not bind here.
			case PURCHASE_BRANCH_COUNTRY_STAFF_SUPPLIER: {
				query = session //
						.createCriteria(TblPurchase.class, "purchase") //
						.createAlias("purchase.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblCountry", "supplierCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Item-level purchase read. Every purchase-side alias from the cases above is reached
			// through purchaseItem.tblPurchase.
			case PURCHASEITEM_BRANCH_COUNTRY_ITEM_PURCHASE_STAFF_SUPPLIER: {
				query = session //
						.createCriteria(TblPurchaseItem.class, "purchaseItem") //
						.createAlias("purchaseItem.tblPurchase", "purchase", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblCountry", "supplierCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// branch here is the sale's branch (sale.tblBranch), reached through the order and its
			// sale item. No purchase alias is declared.
			case PURCHASEITEM_BRAND_BRANDSUPPLIER_CLASS_ITEM_ORDER_SALE_SALEITEM: {
				query = session //
						.createCriteria(TblPurchaseItem.class, "purchaseItem") //
						.createAlias("purchaseItem.tblOrder", "order", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblSaleItem", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Here branch is the order's branch and saleBranch the sale's, which is the reverse of
			// the case above, where branch came from the sale.
			case PURCHASEITEM_BRANCH_ITEM_ORDER_SALE_SALEITEM: {
				query = session //
						.createCriteria(TblPurchaseItem.class, "purchaseItem") //
						.createAlias("purchaseItem.tblOrder", "order", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblSaleItem", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "saleBranch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleBranch.tblTaxCode", "saleTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// branch is purchase.tblBranch here. The next case adds the purchase's supplier to
			// this same shape.
			case PURCHASEITEM_BRANCH_COUNTRY_ITEM_PURCHASE: {
				query = session //
						.createCriteria(TblPurchaseItem.class, "purchaseItem") //
						.createAlias("purchaseItem.tblPurchase", "purchase", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Adds supplier, supplierTaxCode and supplierCountry from purchase.tblSupplier to the
			// shape above.
			case PURCHASEITEM_BRANCH_COUNTRY_ITEM_PURCHASE_SUPPLIER: {
				query = session //
						.createCriteria(TblPurchaseItem.class, "purchaseItem") //
						.createAlias("purchaseItem.tblPurchase", "purchase", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblCountry", "supplierCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchase.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Smallest purchase-item shape. PURCHASEITEM_PURCHASE (purchaseItem.tblPurchase)
			// filters by purchase without a purchase alias.
			case PURCHASEITEM_ITEM: {
				query = session //
						.createCriteria(TblPurchaseItem.class, "purchaseItem") //
						.createAlias("purchaseItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Purchase orders with branch, staff and supplier. Supplier and branch each carry a
			// country, aliased supplierCountry and country.
			case PURCHASEORDER_BRANCH_COUNTRY_STAFF_SUPPLIER: {
				query = session //
						.createCriteria(TblPurchaseOrder.class, "purchaseOrder") //
						.createAlias("purchaseOrder.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseOrder.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseOrder.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblCountry", "supplierCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Joins the purchase order's orders (purchaseOrder.tblOrders, plural-named) and, for
			// each order, its sale item, sale and item. item here is the sale item's item. A
			// purchase order with 5 orders yields 5 rows before the distinct steps.
			case PURCHASEORDER_BRANCH_COUNTRY_ITEM_ORDER_SALE_SALEITEM_STAFF_SUPPLIER: {
				query = session //
						.createCriteria(TblPurchaseOrder.class, "purchaseOrder") //
						.createAlias("purchaseOrder.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseOrder.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseOrder.tblSupplier", "supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseOrder.tblOrders", "order", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblSaleItem", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblCountry", "supplierCountry", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// A sale with its items, their orders, each order's purchase items and purchases, plus
			// branch terminals. Sale items, orders, purchase items and branch terminals are all
			// plural-named joins, so the rows for one sale grow as their product and paging relies
			// on the id pass.
			case SALE_BRANCH_COUNTRY_CUSTOMER_ORDER_PURCHASE_PURCHASEITEM_SALEITEM_STAFF_TERMINAL: {
				query = session //
						.createCriteria(TblSale.class, "sale") //
						.createAlias("sale.tblSaleItems", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblOrders", "order", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblPurchaseItems", "purchaseItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseItem.tblPurchase", "purchase", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "branchTerminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Customer and staff only. BRANCH_* paths need the branch alias, which this shape does
			// not declare, but SALE_BRANCH (sale.tblBranch) is a root property and still filters
			// by branch.
			case SALE_CUSTOMER_STAFF: {
				query = session //
						.createCriteria(TblSale.class, "sale") //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Header-level sale with customer, branch, country and terminals. branchTerminal joins
			// every terminal of the branch, while terminal is sale.tblTerminal, so a filter on
			// terminal.terminalId selects sales by their own terminal.
			case SALE_CUSTOMER_BRANCH_COUNTRY_TERMINAL: {
				query = session //
						.createCriteria(TblSale.class, "sale") //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "branchTerminal", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Adds sale items, sale payments and staff. Items, payments and branch terminals
			// multiply: 3 items, 2 payments and 4 terminals give 24 rows for one sale.
			case SALE_SALEITEM_SALEPAYMENT_CUSTOMER_BRANCH_COUNTRY_STAFF_TERMINAL: {
				query = session //
						.createCriteria(TblSale.class, "sale") //
						.createAlias("sale.tblSaleItems", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblSalePayments", "salePayment", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "branchTerminal", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Same as the case above but with saleItem.tblItem joined as item in place of the
			// staff join, so item.* filters select sales that have a line for a matching item.
			case SALE_SALEITEM_SALEPAYMENT_CUSTOMER_BRANCH_COUNTRY_ITEM_TERMINAL: {
				query = session //
						.createCriteria(TblSale.class, "sale") //
						.createAlias("sale.tblSaleItems", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblSalePayments", "salePayment", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "branchTerminal", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Joins the sale's collections and both void link sets, tblVoidsForSaleId and
			// tblVoidsForVoidSaleId, under separate aliases. SALE_VOIDFORSALE and
			// SALE_VOIDFORVOIDSALE map to the same two root paths for filters.
			case SALE_COLLECTION_CUSTOMER_BRANCH_COUNTRY_STAFF_TERMINAL_VOID: {
				query = session //
						.createCriteria(TblSale.class, "sale") //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblCollections", "collection", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblVoidsForSaleId", "voidsForSaleId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblVoidsForVoidSaleId", "voidsForVoidSaleId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "branchTerminal", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Extends the case above with sale payments, their payment methods and collection
			// payments. paymentMethod here is salePayment.tblPaymentMethod, so PAYMENTMETHOD_*
			// filters look at sale payments, not collection payments.
			case SALE_COLLECTION_COLLECTIONPAYMENT_CUSTOMER_BRANCH_COUNTRY_PAYMENTMETHOD_SALEPAYMENT_STAFF_TERMINAL_VOID: {
				query = session //
						.createCriteria(TblSale.class, "sale") //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblSalePayments", "salePayment", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("salePayment.tblPaymentMethod", "paymentMethod", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblCollections", "collection", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("collection.tblCollectionPayments", "collectionPayment", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblVoidsForSaleId", "voidsForSaleId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblVoidsForVoidSaleId", "voidsForVoidSaleId", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "branchTerminal", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// The __PASSWORD variant builds the same items-and-payments Criteria. No customer,
			// branch or staff aliases exist in this shape.
			case SALE_SALEITEM_SALEPAYMENT:
			case SALE_SALEITEM_SALEPAYMENT__PASSWORD: {
				query = session //
						.createCriteria(TblSale.class, "sale") //
						.createAlias("sale.tblSaleItems", "saleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblSalePayments", "salePayment", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Bare sale read. Root fields such as SALE_DATETIME, SALE_RECEIPTNO, SALE_BRANCH and
			// DATETIME bind without joins.
			case SALE_: {
				query = session //
						.createCriteria(TblSale.class, "sale") //
				;
				break;
			}
			// Item-level sale read. sale, item, customer, branch, staff and terminals all hang off
			// saleItem.tblSale, so sale.* filters select the lines of matching sales.
			case SALEITEM_BRANCH_COUNTRY_CUSTOMER_ITEM_STAFF_TERMINAL: {
				query = session //
						.createCriteria(TblSaleItem.class, "saleItem") //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "branchTerminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Extends the case above with the sale item's orders and their purchase items and
			// purchases. saleItem.tblOrders is the plural-named hop, so a line with 2 orders gives
			// 2 rows.
			case SALEITEM_BRANCH_COUNTRY_CUSTOMER_ITEM_ORDER_PURCHASE_PURCHASEITEM_STAFF_TERMINAL: {
				query = session //
						.createCriteria(TblSaleItem.class, "saleItem") //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblOrders", "order", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("order.tblPurchaseItems", "purchaseItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("purchaseItem.tblPurchase", "purchase", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "branchTerminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// branch is the sale's branch and stockBranch the branch of each of the item's stocks.
			// With item.tblStocks joined, a line repeats once per stock row. saleException and its
			// linked resultSaleException are both reached from the sale item.
			case SALEITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_CUSTOMER_ITEM_SALE_STOCK_SALEEXCEPTION: {
				query = session //
						.createCriteria(TblSaleItem.class, "saleItem") //
						.createAlias("saleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblStocks", "stock", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblBranch", "stockBranch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblTaxCode", "stockTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stockBranch.tblTaxCode", "stockBranchTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSaleException", "saleException", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleException.tblSaleException", "resultSaleException", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Line shape with customer and branch but no item alias; the next case is the reverse.
			case SALEITEM_BRANCH_CUSTOMER_SALE: {
				query = session //
						.createCriteria(TblSaleItem.class, "saleItem") //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Line shape with item and branch but no customer alias. Both cases reach branch
			// through the sale.
			case SALEITEM_BRANCH_ITEM_SALE: {
				query = session //
						.createCriteria(TblSaleItem.class, "saleItem") //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Adds the promotion and discount linked from each line (saleItem.tblPromotion,
			// saleItem.tblDiscount), together with the item's class and brand. There is no branch
			// alias here.
			case SALEITEM_BRAND_BRANDSUPPLIER_CLASS_DISCOUNT_ITEM_SALE_PROMOTION_SALEEXCEPTION: {
				query = session //
						.createCriteria(TblSaleItem.class, "saleItem") //
						.createAlias("saleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblPromotion", "promotion", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblDiscount", "discount", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSaleException", "saleException", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Two item chains. saleItemItem, saleItemclass and saleItembrand belong to the root
			// line itself. item, class and sale are reached from saleException.tblSaleException
			// and that exception's tblSaleItems. item.* and sale.* filters here therefore act on
			// the lines of resultSaleException, not on the root line.
			case SALEITEM_BRAND_BRANDSUPPLIER_CLASS_ITEM_SALEEXCEPTION_RESULTSALEEXCEPTION_RESULTSALEEXCEPTIONCLASS_RESULTSALEEXCEPTIONITEM_RESULTSALEEXCEPTIONSALE_RESULTSALEEXCEPTIONSALEITEM: {
				query = session //
						.createCriteria(TblSaleItem.class, "saleItem") //
						.createAlias("saleItem.tblSaleException", "saleException", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblItem", "saleItemItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItemItem.tblClass", "saleItemclass", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItemItem.tblBrandTblSupplier", "saleItembrand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItembrand_supplier.tblBrand", "saleItembrand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleException.tblSaleException", "resultSaleException", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("resultSaleException.tblSaleItems", "saleExceptionSaleItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleExceptionSaleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleExceptionSaleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Joins the promotion on each line, alongside item, class and sale.
			case SALEITEM_CLASS_ITEM_SALE_PROMOTION: {
				query = session //
						.createCriteria(TblSaleItem.class, "saleItem") //
						.createAlias("saleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblPromotion", "promotion", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Same as the case above with the sale exception joined in place of the promotion.
			case SALEITEM_CLASS_ITEM_SALE_SALEEXCEPTION: {
				query = session //
						.createCriteria(TblSaleItem.class, "saleItem") //
						.createAlias("saleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSaleException", "saleException", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Branch and country come from the sale, and class from the line's item.
			case SALEITEM_BRANCH_CLASS_COUNTRY_ITEM_SALE: {
				query = session //
						.createCriteria(TblSaleItem.class, "saleItem") //
						.createAlias("saleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Adds customer to the shape above; branch and country still come from the sale.
			case SALEITEM_BRANCH_CLASS_COUNTRY_CUSTOMER_ITEM_SALE: {
				query = session //
						.createCriteria(TblSaleItem.class, "saleItem") //
						.createAlias("saleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("saleItem.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblClass", "class", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Brand for each line through brand_supplier. There is no sale alias, so sale filters
			// go through SALEITEM_SALE (saleItem.tblSale) instead.
			case SALEITEM_ITEM_BRAND: {
				query = session //
						.createCriteria(TblSaleItem.class, "saleItem") //
						.createAlias("saleItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblBrandTblSupplier", "brand_supplier", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("brand_supplier.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Sale payments with method, sale, terminal and branch. branchTerminal repeats a
			// payment once per terminal of the branch.
			case SALEPAYMENT_PAYMENTMETHOD_SALE_BRANCH_TERMINAL: {
				query = session //
						.createCriteria(TblSalePayment.class, "salePayment") //
						.createAlias("salePayment.tblSale", "sale", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("salePayment.tblPaymentMethod", "paymentMethod", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("sale.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTerminals", "branchTerminal", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Payment method only. SALEPAYMENT_SALE (salePayment.tblSale) still filters by sale as
			// a root path.
			case SALEPAYMENT_PAYMENTMETHOD: {
				query = session //
						.createCriteria(TblSalePayment.class, "salePayment") //
						.createAlias("salePayment.tblPaymentMethod", "paymentMethod", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Settings are read bare. SETTING_KEY, SETTING_VALUE, SETTING_DISPLAY and
			// SETTING_SECTION bind through the setting alias.
			case SETTING_: {
				query = session //
						.createCriteria(TblSetting.class, "setting") //
				;
				break;
			}
			// Joins the settlement's actual collections (plural-named) and each one's payment
			// method and terminal. terminal belongs to the actual collection, so terminal.*
			// filters match settlements that have a collection on that terminal.
			case SETTLEMENT_BRANCH_COUNTRY_PAYMENTMETHOD_SETTLEMENTACTUALCOLLECTION_STAFF_TERMINAL: {
				query = session //
						.createCriteria(TblSettlement.class, "settlement") //
						.createAlias("settlement.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("settlement.tblSettlementActualCollections", "settlementActualCollection", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("settlementActualCollection.tblPaymentMethod", "paymentMethod", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("settlement.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("settlementActualCollection.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// SETTLEMENT_BRANCH_STAFF is one of the names the web-access check in execute lets
			// through, alongside names starting with CUSTOMER or __WWW_.
			case SETTLEMENT_BRANCH_STAFF: {
				query = session //
						.createCriteria(TblSettlement.class, "settlement") //
						.createAlias("settlement.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("settlement.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Actual collections with payment method and terminal.
			// SETTLEMENTACTUALCOLLECTION_SETTLEMENT filters by parent settlement as a root path.
			case SETTLEMENTACTUALCOLLECTION_PAYMENTMETHOD_TERMINAL: {
				query = session //
						.createCriteria(TblSettlementActualCollection.class, "settlementActualCollection") //
						.createAlias("settlementActualCollection.tblPaymentMethod", "paymentMethod", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("settlementActualCollection.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Joins staff groups (staff.tblStaffGroups), which repeats a staff member once per
			// group.
			case STAFF_STAFFGROUP: {
				query = session //
						.createCriteria(TblStaff.class, "staff") //
						.createAlias("staff.tblStaffGroups", "staffGroup", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Goes from staff to groups and back to those groups' staff as staffGroupStaff, plus
			// the staff's branches. With three plural-named hops, a staff member in 2 groups of 10
			// members each and linked to 3 branches gives 60 rows before the distinct steps.
			case STAFF_BRANCH_STAFFGROUP__PASSWORD: {
				query = session //
						.createCriteria(TblStaff.class, "staff") //
						.createAlias("staff.tblStaffGroups", "staffGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("staffGroup.tblStaffs", "staffGroupStaff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("staff.tblBranchs", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Bare staff read. STAFF_USERNAME, STAFF_EMAIL and STAFF_ACTIVE are the usual filter
			// fields.
			case STAFF_: {
				query = session //
						.createCriteria(TblStaff.class, "staff") //
				;
				break;
			}
			// Reverse of STAFF_STAFFGROUP: the group is the root and its staff is joined as staff,
			// so STAFF_* fields filter groups by member.
			case STAFFGROUP_STAFF: {
				query = session //
						.createCriteria(TblStaffGroup.class, "staffGroup") //
						.createAlias("staffGroup.tblStaffs", "staff", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Bare staff-group read. STAFFGROUP_NAME and STAFFGROUP_LEVEL bind through the
			// staffGroup alias.
			case STAFFGROUP_: {
				query = session //
						.createCriteria(TblStaffGroup.class, "staffGroup") //
				;
				break;
			}
			// A leave has two staff links: tblStaffByStaffId as staff and
			// tblStaffByApproverStaffId as approverStaff. Each gets its own group join, staffGroup
			// and approverStaffGroup, so the two never share an alias.
			case STAFFLEAVE_BRANCH_STAFF_STAFFGROUP: {
				query = session //
						.createCriteria(TblStaffLeave.class, "staffLeave") //
						.createAlias("staffLeave.tblStaffByStaffId", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("staffLeave.tblStaffByApproverStaffId", "approverStaff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("staffLeave.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("staff.tblStaffGroups", "staffGroup", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("approverStaff.tblStaffGroups", "approverStaffGroup", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// stockTaxCode is the stock's own tax code and taxCode the branch's. Both are joined,
			// so either can be filtered on.
			case STOCK_BRANCH_ITEM: {
				query = session //
						.createCriteria(TblStock.class, "stock") //
						.createAlias("stock.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblTaxCode", "stockTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Same as the case above without the item alias. STOCK_ITEM (stock.tblItem) filters by
			// item as a root path.
			case STOCK_BRANCH: {
				query = session //
						.createCriteria(TblStock.class, "stock") //
						.createAlias("stock.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblTaxCode", "stockTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Joins the count items and, for each, its brand, item and staff. A count with 200
			// items returns 200 rows before the distinct steps, and STOCKCOUNTITEM_* fields bind
			// through stockCountItem.
			case STOCKCOUNT_BRANCH_BRAND_ITEM_STAFF_STOCKCOUNTITEM: {
				query = session //
						.createCriteria(TblStockCount.class, "stockCount") //
						.createAlias("stockCount.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stockCount.tblStockCountItems", "stockCountItem", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stockCountItem.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stockCountItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stockCountItem.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Stock counts with branch only. STOCKCOUNT_COMPLETED, _SERIAL and _DATETIME bind on
			// the root.
			case STOCKCOUNT_BRANCH: {
				query = session //
						.createCriteria(TblStockCount.class, "stockCount") //
						.createAlias("stockCount.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Item-level stock count read. STOCKCOUNTITEM_STOCKCOUNT filters by parent count as a
			// root path.
			case STOCKCOUNTITEM_BRAND_ITEM_STAFF: {
				query = session //
						.createCriteria(TblStockCountItem.class, "stockCountItem") //
						.createAlias("stockCountItem.tblBrand", "brand", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stockCountItem.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stockCountItem.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Supplier with its branch set. taxCode and branchCountry belong to the branches,
			// while country and supplierTaxCode belong to the supplier, so COUNTRY_COUNTRYID
			// filters by the supplier's country here.
			case SUPPLIER_BRANCH_COUNTRY: {
				query = session //
						.createCriteria(TblSupplier.class, "supplier") //
						.createAlias("supplier.tblBranchs", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("supplier.tblTaxCode", "supplierTaxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "branchCountry", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Bare gift-card read. GIFTCARD_SERIALNO, _VALID and _EXPIRYDATE bind on the root.
			case GIFTCARD_: {
				query = session //
						.createCriteria(TblGiftCard.class, "giftCard") //
				;
				break;
			}
			// Adds branch, country and customer, so gift cards can be filtered by
			// customer.customerId or branch.branchId.
			case GIFTCARD_BRANCH_COUNTRY_CUSTOMER: {
				query = session //
						.createCriteria(TblGiftCard.class, "giftCard") //
						.createAlias("giftCard.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("giftCard.tblCustomer", "customer", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Triggers are read bare, and all TRIGGER_* fields bind through the trigger alias.
			case TRIGGER_: {
				query = session //
						.createCriteria(TblTrigger.class, "trigger") //
				;
				break;
			}
			// Tax codes are read bare under the alias taxCode, the same name branch-joined queries
			// use for the branch's tax code, so TAXCODE_* fields work in both.
			case TAXCODE_: {
				query = session //
						.createCriteria(TblTaxCode.class, "taxCode") //
				;
				break;
			}
			// Bare voucher read. VOUCHER_CODE, _VALID and _UNUSEDQTY bind on the root.
			case VOUCHER_: {
				query = session //
						.createCriteria(TblVoucher.class, "voucher") //
				;
				break;
			}
			// Adds branch and country to vouchers. VOUCHER_BRANCH (voucher.tblBranch) also works
			// on the bare shape.
			case VOUCHER_BRANCH_COUNTRY: {
				query = session //
						.createCriteria(TblVoucher.class, "voucher") //
						.createAlias("voucher.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblTaxCode", "taxCode", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCountry", "country", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Quick keys with their item. QUICKKEY_SECTION and QUICKKEY_PRIORITY are root fields.
			case QUICKKEY_ITEM: {
				query = session //
						.createCriteria(TblQuickKey.class, "quickKey") //
						.createAlias("quickKey.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Quick keys reach branch through the item's stocks, so branch.branchId selects keys
			// whose item has a stock row at that branch. No taxCode alias is declared here.
			case QUICKKEY_BRANCH_ITEM_STOCK: {
				query = session //
						.createCriteria(TblQuickKey.class, "quickKey") //
						.createAlias("quickKey.tblItem", "item", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("item.tblStocks", "stock", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("stock.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// Cash activity joins the branch's company rather than its tax code or country, so
			// COMPANY_NAME binds here but TAXCODE_* fields do not.
			case CASHACTIVITY_BRANCH_STAFF_TERMINAL: {
				query = session //
						.createCriteria(TblCashActivity.class, "cashActivity") //
						.createAlias("cashActivity.tblBranch", "branch", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("branch.tblCompany", "company", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("cashActivity.tblStaff", "staff", CriteriaSpecification.LEFT_JOIN) //
						.createAlias("cashActivity.tblTerminal", "terminal", CriteriaSpecification.LEFT_JOIN) //
				;
				break;
			}
			// No case above names a value starting with _N_, so those native queries would land
			// here. execute sends them to processNativeRead instead of calling this method.
			default: {
				query = null;
			}
		}

		/* Filter */
		Filter filter = action.getFilter();
		// A QueryBuilder is created only when there is a filter, and a new one on each call, with
		// the shared field mapping, the session and the context. It turns the filter into a single
		// Criterion, and Criteria.add joins that Criterion to the root by AND.
		if (filter != null) {
			QueryBuilder builder = new QueryBuilder(fieldNameMapping, session, gazelleContext);
			Criterion filterCriteria = builder.getQueryPart(action.getFilter());
			// getQueryPart may return null. The Criteria then stays unfiltered, and every row the
			// joins produce for the root entity is eligible.
			if (filterCriteria != null) {
				query.add(filterCriteria);
			}
		}
		logger.exitMethod(methodName, query);
		return query;
	}

	/**
	 * Top-level entry that owns a fresh session and transaction for the context's tenant.
	 * Pre-processing runs first, then the core execute with main true, so it skips its own pre-
	 * and post-processing. Then come commit, post-processing, the event and close. Post-processing
	 * and the event run after commit in the still-open session, and an exception from them goes to
	 * the catch block just like one from the query.
	 */
	@Override
	public ReadResponse<T> execute(Read<T> action, GazelleContext gazelleContext) throws GazelleException {
		final String methodName = "execute";
		logger.enterMethod(methodName, action, gazelleContext);
		// session and tx start null so the catch block can tell how far setup got. If openSession
		// or beginTransaction fails, the null checks skip the matching rollback or close.
		Session session = null;
		Transaction tx = null;
		try {
			// Sessions come from the factory for gazelleContext.getTenant(), so each tenant reads
			// through its own factory. This method closes the session on both the success and the
			// failure path.
			session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
			// The top-level path passes an empty transaction tag to both dispatchers and to the
			// core execute.
			String transactionTag = "";
			tx = session.beginTransaction();

			// main is true here and again in the core execute call below, so pre-processing runs
			// exactly once, inside the transaction but before the query.
			ActionPreProcessorDispatcher.preProcessReadAction(action, gazelleContext, session, transactionTag, true);
			ReadResponse<T> response = this.execute(action, gazelleContext, session, transactionTag, true);
			// Commit comes before post-processing and event posting, so those two steps run with
			// no transaction open on this session.
			tx.commit();

			ActionPostProcessorDispatcher.postProcessReadAction(action, gazelleContext, session, transactionTag, response, true);
			// Posts an event with the same numeric code 3 that the core execute passes to
			// AccessManager, along with the query enum and an empty string.
			EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 3, action.getQuery(), "");

			// Closed only after post-processing, because the post-processor dispatcher receives
			// this session.
			session.close();
			logger.exitMethod(methodName, response);
			return response;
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
			// An exception that is already a GazelleException passes through unchanged. Any other
			// exception, such as a Hibernate runtime exception, is wrapped in CRUDException, so
			// callers see only GazelleException types.
			if (e instanceof GazelleException) {
				throw (GazelleException) e;
			} else {
				throw new CRUDException(e);
			}
		}
	}

	/**
	 * Overload for a caller that already holds a session. It uses an empty transaction tag and
	 * main false, so the core execute runs the pre- and post-processors itself. No transaction is
	 * begun or committed here.
	 */
	public ReadResponse<T> execute(Read<T> action, GazelleContext gazelleContext, Session session) throws GazelleException {
		return execute(action, gazelleContext, session, "");
	}

	/**
	 * Same as above with a caller-chosen transaction tag, which is passed on to every dispatcher
	 * call.
	 */
	public ReadResponse<T> execute(Read<T> action, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		return execute(action, gazelleContext, session, transactionTag, false);
	}

	/**
	 * Core read inside a caller-provided session. main says whether the no-session execute already
	 * ran the pre- and post-processors; when it is false they run here, around the read. Access is
	 * checked unless authorizing is off. _N_ names go to processNativeRead and all others to
	 * processHibernateRead, and that method's response is returned.
	 */
	public ReadResponse<T> execute(Read<T> action, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
		final String methodName = "execute";
		logger.enterMethod(methodName, action, gazelleContext, session, transactionTag, main);
		logger.debug(methodName, "Query : " + action.getQuery());
		ReadResponse<T> response = null;

		try {
			if (!main) {
				ActionPreProcessorDispatcher.preProcessReadAction(action, gazelleContext, session, transactionTag, main);
			}
			// The enum's name drives both the web-access check and the native routing, so renaming
			// an enum value changes which checks and which read path apply to it.
			String query = action.getQuery().name();
			if (isAuthorizing()) {
				// In a web context, only names starting with CUSTOMER, SETTLEMENT_BRANCH_STAFF or
				// __WWW_ pass. The test is a prefix match, so CUSTOMERGROUP_ and
				// CUSTOMER_COUNTRY_CUSTOMERGROUP__PASSWORD pass too, while COUNTRY_ fails and
				// __WWW_COUNTRY passes.
				if (gazelleContext.isWWW() && !query.startsWith("CUSTOMER") //
						&& !query.startsWith("SETTLEMENT_BRANCH_STAFF") //
						&& !query.startsWith("__WWW_")) {
					// The message text is looked up in GazelleMessages under the key
					// notAllowedForWebAccess for the given context.
					throw new AuthorizationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "notAllowedForWebAccess"));
				}
				// Runs for web and non-web contexts alike, after the prefix check. Its return
				// value is not examined, so only an exception from AccessManager stops the read.
				AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(gazelleContext, 3, action.getQuery(), null);
			}

			// Names starting with _N_ have no Criteria case and go to a native query; every other
			// name goes through getQueryCriteria.
			if (query.startsWith("_N_")) {
				response = processNativeRead(action, gazelleContext, session, transactionTag, main);
			} else {
				response = processHibernateRead(action, gazelleContext, session, transactionTag, main);
			}
			// Post-processing here sees the response exactly as the read returned it, within the
			// caller's session and transaction.
			if (!main) {
				ActionPostProcessorDispatcher.postProcessReadAction(action, gazelleContext, session, transactionTag, response, main);
			}
		} catch (Exception e) {
			// The wrapping matches the top-level execute, so session-overload callers also receive
			// only GazelleException types. Transaction handling stays with that caller; nothing is
			// rolled back in this method.
			if (e instanceof GazelleException) {
				throw (GazelleException) e;
			} else {
				throw new CRUDException(e);
			}
		}
		logger.exitMethod(methodName, response);
		return response;
	}

	/**
	 * Native path: NativeQueryBuilder builds a Query from the action, context, session and shared
	 * field mapping, and the rows it returns are copied into the response list in order. This
	 * method itself runs no count, no id pass and no validator call, and it leaves the total row
	 * count as the ReadResponse constructor set it.
	 */
	public ReadResponse<T> processNativeRead(Read<T> action, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
		ArrayList<T> toBeReturned = new ArrayList<T>();
		ReadResponse<T> response = new ReadResponse<T>(toBeReturned);
		Query query = null;
		query = NativeQueryBuilder.getNativeQuery(action, gazelleContext, session, fieldNameMapping);

		// query.list() runs the native statement in the caller's session. The loop copies the rows
		// one by one, keeping the order the query returned.
		List<T> list = query.list();
		for (int i = 0; i < list.size(); i++) {
			T entity = list.get(i);
			toBeReturned.add(entity);
		}

		return response;
	}

	/**
	 * Criteria path in up to three queries: a distinct count of ids on the first page of a bounded
	 * read, an id pass that applies sort and paging to distinct root ids, and a final entity load
	 * restricted to those ids. The split keeps paging on root entities, because the left-joined
	 * collections in getQueryCriteria return one root as many rows and a plain setMaxResults would
	 * count rows. For example, with first 0 and max 20, when every sale has 3 lines the id pass
	 * still returns 20 sale ids, not 7 sales.
	 */
	public ReadResponse<T> processHibernateRead(Read<T> action, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
		ArrayList<T> toBeReturned = new ArrayList<T>();
		ReadResponse<T> response = new ReadResponse<T>(toBeReturned);

		// count stays 0 if the count query returns null. ids stays null unless the id pass runs,
		// and that null later tells the entity query to keep the caller's paging.
		Long count = 0l;
		List ids = null;
		Criteria criteria = getQueryCriteria(session, action, gazelleContext);
		// -1 marks an unknown total. It stays -1 for later pages, for unbounded reads and for
		// reads with max 0, because none of those run the count query.
		response.setTotalRow(-1);
		// The total is counted only on the first page (first 0) of a bounded read, with max
		// between 1 and Integer.MAX_VALUE - 1. First 0, max 20 runs it; first 20, max 20 skips it,
		// so page two reports -1. countDistinct on id counts roots, not joined rows, so a sale
		// with 3 lines counts once.
		if (action.getMaxResults() != Integer.MAX_VALUE && action.getMaxResults() > 0 && action.getFirstResult() == 0) {
			// The count projection is cleared by setProjection(null) before the id pass and again
			// before the entity query, so it never carries into either.
			criteria = criteria.setProjection(Projections.countDistinct("id"));
			Object result = criteria.uniqueResult();
			if (result != null)
				count = (Long) result;
			// intValue narrows the long count to int for the response.
			response.setTotalRow(count.intValue());
		}
		List<String> orderFields = null;

		// Each sort entry is resolved through FieldNameMapping, so a sort field must be a mapped
		// name whose alias prefix exists in the chosen query. An unmapped field gives a null path.
		SortCriteria sortCriteria = action.getSortCriteria();
		if (sortCriteria != null) {
			orderFields = new ArrayList<String>();
			// orderFields keeps the same index as sortCriteria.getCriteria(), and the id pass
			// relies on that to read each entry's direction back by position.
			for (IndividualSortCriteria iSortCriteria : sortCriteria.getCriteria()) {
				String fieldName = fieldNameMapping.getFieldName(iSortCriteria.getField());
				// Orders are added in list order, so the first entry is the primary sort key. A
				// direction other than ASCENDING or DESCENDING adds no order. Its path is still
				// recorded in orderFields and projected in the id pass, as min, because only
				// DESCENDING picks max.
				if (iSortCriteria.getDirection() == SortCriteria.Direction.ASCENDING) {
					criteria = criteria.addOrder(Order.asc(fieldName));
				} else if (iSortCriteria.getDirection() == SortCriteria.Direction.DESCENDING) {
					criteria = criteria.addOrder(Order.desc(fieldName));
				}
				orderFields.add(fieldName);
			}
		}

		// Paging is applied when either bound is non-zero, and the fetch size follows max so the
		// driver is hinted one page of rows at a time. With first 0 and max 0, no limits are set
		// at all.
		if (action.getFirstResult() != 0 || action.getMaxResults() != 0) {
			criteria.setFirstResult(action.getFirstResult());
			criteria.setMaxResults(action.getMaxResults());
			criteria.setFetchSize(action.getMaxResults());
		}
		// The id pass runs for every bounded read, first page or not. Integer.MAX_VALUE, 0 and
		// negative values skip it, and ids then stays null.
		if (action.getMaxResults() != Integer.MAX_VALUE && action.getMaxResults() > 0) {
			/*
			 * Workaround to maintain sort of join table field while
			 * doing distinct id.
			 */
			criteria = criteria.setProjection(null);
			// The select list is the id, grouped, followed by every sort path, because databases
			// generally require ORDER BY columns to appear in the select list. For example,
			// sorting by brand.name projects rows like [id, brandName], and only element 0 is
			// kept. A path through a collection has several values for one id, so each id sorts
			// by its smallest value, or its largest when descending, and comes once a page. Each
			// is aliased by its path, so the order added above takes that column.
			ProjectionList projection = Projections.projectionList();
			// groupProperty on id yields one row per root entity, so first and max count entities
			// rather than joined rows. First 20, max 20 returns the 21st to 40th root ids in the
			// chosen order.
			projection = projection.add(Projections.groupProperty("id"));
			if (orderFields != null)
				for (int i = 0; i < orderFields.size(); i++) {
					String orderField = orderFields.get(i);
					// sortCriteria is non-null whenever orderFields is, since both are set in the
					// same block, so reading the direction by index i here is in range.
					projection = projection.add(sortCriteria.getCriteria().get(i).getDirection() == SortCriteria.Direction.DESCENDING
							? Projections.max(orderField) : Projections.min(orderField), orderField);
				}
			criteria = criteria.setProjection(projection);
			// The first/max limits and the orders added earlier apply to this query, so the list
			// holds exactly the page's ids in sort order.
			List results = criteria.list();
			// With sort fields, each row is an Object[] of the id followed by the aggregates. With
			// none, the projection list holds only the grouped id, and Hibernate returns the ids
			// themselves, so results is used directly.
			if (orderFields != null && !orderFields.isEmpty()) {
				ids = new ArrayList(); // only
										// get
										// the
										// first
										// 0
										// value
										// which
										// is
										// the
										// id;
				for (Object result : results) {
					Object[] row = (Object[]) result;
					// row[0] is the grouped id because it was the first projection added to the
					// list.
					ids.add(row[0]);
				}
			} else {
				ids = results;
			}

		}

		// Clears the id-pass projection so the entity query selects whole roots.
		// DISTINCT_ROOT_ENTITY then folds the repeated rows from collection joins back into one
		// entity each, in memory after the query returns.
		criteria = criteria.setProjection(null).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

		// An id pass that found no ids means the page holds no entities, so nothing is fetched.
		if (ids != null && ids.isEmpty()) {
			// Returns before the validator and before the total-row fallback, so an empty page
			// keeps the count from the first-page query, or -1.
			return response;
		}
		// ids is null when no id pass ran. Then no id restriction is added, and any first/max set
		// earlier still apply to the entity query.
		if (ids != null && !ids.isEmpty()) {
			// The id list already is the page, so the entity query must not page again. first is
			// reset to 0 and max to Integer.MAX_VALUE, and all joined rows of those ids are
			// loaded. The orders added earlier still apply to this query.
			criteria = criteria.add(Restrictions.in("id", ids));
			if (action.getFirstResult() != 0 || action.getMaxResults() != 0) {
				criteria.setFirstResult(0);
				criteria.setMaxResults(Integer.MAX_VALUE);
				criteria.setFetchSize(Integer.MAX_VALUE);
			}
		}

		List<T> list = criteria.list();

		for (int i = 0; i < list.size(); i++) {
			T entity = list.get(i);
			toBeReturned.add(entity);
		}
		// The validator runs only when at least one entity was read and validating is on. It is
		// passed the action, context, session, tag and main flag, not the result list.
		if (!list.isEmpty() && isValidating()) {
			ActionValidatorDispatcher.validateReadAction(action, gazelleContext, session, transactionTag, main);
		}
		// A total of 0 is replaced by the number of entities read, while a -1 from a skipped count
		// is left alone. A first-page read whose count query returned null keeps count 0 and so
		// reports the size of the list instead.
		if (response.getTotalRow() == 0) {
			response.setTotalRow(toBeReturned.size());
		}
		return response;
	}

	/**
	 * Returns the raw Read class, the action type this handler is declared for in its
	 * GazelleActionHandler type arguments.
	 */
	@Override
	public Class getActionType() {
		return Read.class;
	}

	public void setAuthorizing(boolean authorizing) {
		this.authorizing = authorizing;
	}

	public boolean isAuthorizing() {
		return authorizing;
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
	}

	public boolean isValidating() {
		return validating;
	}

	/**
	 * Maps Read fields to Hibernate property paths, and some fields to SQL
	 * expressions using the {alias} placeholder.
	 */
	public static class FieldNameMapping {

		/**
		 * Keys are Read.Field constants, and values are Hibernate property paths. A path's first
		 * segment is either an alias declared in getQueryCriteria (branch.name) or a property of
		 * the root entity itself (tblSale, dateTime). Each key maps to one path, so a later put
		 * for the same key would replace the earlier one.
		 */
		private HashMap<Enum<?>, String> nameMap = new HashMap<>();
		/**
		 * Holds SQL fragments rather than property paths. It is filled only in the constructor and
		 * read through getFieldAlias.
		 */
		private HashMap<Enum<?>, String> aliasMap;

		/**
		 * Private, so the only instance comes from getInstance. All entries are fixed here, and
		 * nothing in the class adds or removes them later.
		 */
		private FieldNameMapping() {
			// The literal id names the root entity's identifier, the same name
			// processHibernateRead uses for countDistinct, groupProperty and the id IN
			// restriction.
			this.nameMap.put(Read.Field.ID, "id");
			this.nameMap.put(Read.Field.TAXCODE_TAXCODEID, "taxCode.taxCodeId");
			this.nameMap.put(Read.Field.TAXCODE_NAME, "taxCode.name");
			this.nameMap.put(Read.Field.TAXCODE_TAXRATE, "taxCode.taxRate");
			this.nameMap.put(Read.Field.SETTING_SETTINGID, "setting.settingId");
			// ITEM_VARIATIONGROUP compares against the item.tblItem association itself.
			// VARIATIONGROUP_ITEMID reaches that association's id through the variationGroup alias
			// that every TblItem query declares.
			this.nameMap.put(Read.Field.ITEM_VARIATIONGROUP, "item.tblItem");
			this.nameMap.put(Read.Field.VARIATIONGROUP_ITEMID, "variationGroup.itemId");
			this.nameMap.put(Read.Field.PAYMENTMETHOD_PAYMENTMETHODID, "paymentMethod.paymentMethodId");
			this.nameMap.put(Read.Field.TRIGGER_TRIGGERID, "trigger.triggerId");
			this.nameMap.put(Read.Field.TRIGGER_OBJECT, "trigger.object");
			this.nameMap.put(Read.Field.TRIGGER_ACTION, "trigger.action");
			this.nameMap.put(Read.Field.TRIGGER_NAME, "trigger.name");
			this.nameMap.put(Read.Field.TRIGGER_TRIGGERACTION, "trigger.triggerAction");
			this.nameMap.put(Read.Field.TRIGGER_TRIGGERACTIONPARAMETER, "trigger.triggerActionParameter");
			this.nameMap.put(Read.Field.CUSTOMERGROUP_CUSTOMERGROUPID, "customerGroup.customerGroupId");
			this.nameMap.put(Read.Field.CUSTOMERGROUP_NAME, "customerGroup.name");
			this.nameMap.put(Read.Field.COUNTRY_COUNTRYID, "country.countryId");
			this.nameMap.put(Read.Field.COUNTRY_WWW, "country.www");
			this.nameMap.put(Read.Field.DISCOUNT_ACTIVE, "discount.active");
			this.nameMap.put(Read.Field.PROMOTION_ACTIVE, "promotion.active");
			this.nameMap.put(Read.Field.CUSTOMERGROUP_DESCRIPTION, "customerGroup.description");
			this.nameMap.put(Read.Field.CUSTOMERGROUP_LEVEL, "customerGroup.level");
			this.nameMap.put(Read.Field.CUSTOMERGROUP_CUSTOMER, "customerGroup.tblCustomers");
			this.nameMap.put(Read.Field.PAYMENTMETHOD_NAME, "paymentMethod.name");
			// CLASS, SALE, BRAND, SUPPLIER, BRANDSUPPLIER and STOCK map to bare association names
			// with no alias prefix. They resolve against whatever entity is the root, for example
			// tblClass on a discount or on an item root.
			this.nameMap.put(Read.Field.CLASS, "tblClass");
			this.nameMap.put(Read.Field.SALE_TRAYNO, "sale.trayNo");
			this.nameMap.put(Read.Field.PURCHASE_INVOICENO, "purchase.invoiceNo");
			this.nameMap.put(Read.Field.TRANSFER_INVOICENO, "transfer.invoiceNo");
			this.nameMap.put(Read.Field.ITEM_ACTIVE, "item.active");
			this.nameMap.put(Read.Field.ITEM_SHOWWWW, "item.showWww");
			this.nameMap.put(Read.Field.ITEM_DATETIMELASTIN, "item.dateTimeLastIn");
			this.nameMap.put(Read.Field.SALE, "tblSale");
			this.nameMap.put(Read.Field.SALE_STAFF, "sale.tblStaff");
			this.nameMap.put(Read.Field.SALEITEM_SALE, "saleItem.tblSale");
			this.nameMap.put(Read.Field.COLLECTION_COLLECTIONID, "collection.collectionId");
			this.nameMap.put(Read.Field.SALE_SALEID, "sale.saleId");
			this.nameMap.put(Read.Field.BRAND_BRANDID, "brand.brandId");
			// The root TblClass alias is class1, so CLASS_CLASSID and CLASS1_NAME need a
			// TblClass-rooted query. CLASS_NAME and CLASS_CODE use class, the alias that item-side
			// queries give to item.tblClass.
			this.nameMap.put(Read.Field.CLASS_CLASSID, "class1.classId");
			this.nameMap.put(Read.Field.COUNTRY_NAME, "country.name");
			this.nameMap.put(Read.Field.TEMPLATE_NAME, "template.name");
			this.nameMap.put(Read.Field.TEMPLATE_CREATEDATETIME, "template.createDateTime");
			this.nameMap.put(Read.Field.PURCHASEITEM_PURCHASEITEMID, "purchaseItem.purchaseItemId");
			this.nameMap.put(Read.Field.PURCHASEITEM_UNITCOST, "purchaseItem.unitCost");
			this.nameMap.put(Read.Field.PURCHASEITEM_UNITTAX, "purchaseItem.unitTax");
			this.nameMap.put(Read.Field.PURCHASEITEM_QUANTITY, "purchaseItem.quantity");
			this.nameMap.put(Read.Field.TRANSFERITEM_TRANSFERITEMID, "transferItem.transferItemId");
			this.nameMap.put(Read.Field.TEMPLATE_TYPE, "template.type");
			this.nameMap.put(Read.Field.TEMPLATE_TEMPLATEID, "template.templateId");
			this.nameMap.put(Read.Field.SUPPLIER_NAME, "supplier.name");
			this.nameMap.put(Read.Field.SALE_DATETIME, "sale.dateTime");
			this.nameMap.put(Read.Field.STOCK_STOCKID, "stock.stockId");
			this.nameMap.put(Read.Field.STOCK_SELLINGPRICE, "stock.sellingPrice");
			this.nameMap.put(Read.Field.STOCK_QUANTITY, "stock.quantity");
			this.nameMap.put(Read.Field.ITEM_BARCODE, "item.barcode");
			this.nameMap.put(Read.Field.ITEM_NAME, "item.name");
			this.nameMap.put(Read.Field.ITEM_ITEMID, "item.itemId");
			this.nameMap.put(Read.Field.ITEM_STOCK, "item.tblStocks");
			this.nameMap.put(Read.Field.PURCHASE_PURCHASEID, "purchase.purchaseId");
			this.nameMap.put(Read.Field.BRANCH_BRANCHID, "branch.branchId");
			this.nameMap.put(Read.Field.CLASS_NAME, "class.name");
			this.nameMap.put(Read.Field.CLASS1_NAME, "class1.name");
			this.nameMap.put(Read.Field.BRAND_NAME, "brand.name");
			this.nameMap.put(Read.Field.BRANCH_NAME, "branch.name");
			this.nameMap.put(Read.Field.BRANCH_CODE, "branch.code");
			this.nameMap.put(Read.Field.BRANCH_ACTIVE, "branch.active");
			this.nameMap.put(Read.Field.BRANCH_PHYSICAL, "branch.physical");
			this.nameMap.put(Read.Field.BRANCH_TYPE, "branch.type");
			this.nameMap.put(Read.Field.BRAND_CODE, "brand.code");
			this.nameMap.put(Read.Field.STOCK_BRANCH, "stock.tblBranch");
			this.nameMap.put(Read.Field.BRAND, "tblBrand");
			this.nameMap.put(Read.Field.SUPPLIER, "tblSupplier");
			this.nameMap.put(Read.Field.SALE_AMOUNT, "sale.amount");
			this.nameMap.put(Read.Field.SALE_SALEPAYMENTAMOUNT, "sale.salePaymentAmount");
			this.nameMap.put(Read.Field.SALE_TAX, "sale.tax");
			this.nameMap.put(Read.Field.SALE_SHIPPINGHANDLING, "sale.shippingHandling");
			this.nameMap.put(Read.Field.BRANDSUPPLIER, "tblBrandTblSupplier");
			this.nameMap.put(Read.Field.STOCK, "tblStock");
			this.nameMap.put(Read.Field.PURCHASE_DATETIME, "purchase.dateTime");
			this.nameMap.put(Read.Field.PURCHASE_AMOUNT, "purchase.amount");
			this.nameMap.put(Read.Field.PURCHASE_SHIPPINGHANDLING, "purchase.shippingHandling");
			this.nameMap.put(Read.Field.PURCHASE_TAX, "purchase.tax");
			this.nameMap.put(Read.Field.PURCHASE_UNPAIDAMOUNT, "purchase.unpaidAmount");
			this.nameMap.put(Read.Field.TRANSFER_AMOUNT, "transfer.amount");
			this.nameMap.put(Read.Field.TRANSFER_SHIPPINGHANDLING, "transfer.shippingHandling");
			this.nameMap.put(Read.Field.TRANSFER_TAX, "transfer.tax");
			this.nameMap.put(Read.Field.TRANSFER_COSTAMOUNT, "transfer.costAmount");
			this.nameMap.put(Read.Field.COLLECTION_COLLECTIONPAYMENTAMOUNT, "collection.collectionPaymentAmount");
			// SETTLEMENT_AMOUNT has no alias prefix, so settlementAmount is looked up on the root
			// entity, unlike the other settlement fields, which go through the settlement alias.
			this.nameMap.put(Read.Field.SETTLEMENT_AMOUNT, "settlementAmount");
			this.nameMap.put(Read.Field.SETTLEMENT_SETTLEMENTID, "settlement.settlementId");
			this.nameMap.put(Read.Field.PURCHASE_BRANCH, "purchase.tblBranch");
			this.nameMap.put(Read.Field.PURCHASE_SUPPLIER, "purchase.tblSupplier");
			this.nameMap.put(Read.Field.PURCHASEITEM_PURCHASE, "purchaseItem.tblPurchase");
			this.nameMap.put(Read.Field.SALEITEM_PENDINGCOLLECTIONQUANTITY, "saleItem.pendingCollectionQuantity");
			this.nameMap.put(Read.Field.COLLECTION_DATETIME, "collection.dateTime");
			this.nameMap.put(Read.Field.SETTLEMENT_DATETIME, "settlement.dateTime");
			this.nameMap.put(Read.Field.BRANDSUPPLIER_BRAND, "brand_supplier.tblBrand");
			this.nameMap.put(Read.Field.STOCK_ITEM, "stock.tblItem");
			this.nameMap.put(Read.Field.SALEPAYMENT_SALE, "salePayment.tblSale");
			this.nameMap.put(Read.Field.SALE_BRANCH, "sale.tblBranch");
			this.nameMap.put(Read.Field.COLLECTION_BRANCH, "collection.tblBranch");
			this.nameMap.put(Read.Field.SETTLEMENT_BRANCH, "settlement.tblBranch");
			this.nameMap.put(Read.Field.SETTLEMENTACTUALCOLLECTION_SETTLEMENT, "settlementActualCollection.tblSettlement");
			this.nameMap.put(Read.Field.SETTLEMENTACTUALCOLLECTION_SETTLEMENTACTUALCOLLECTIONID, "settlementActualCollection.settlementActualCollectionId");
			this.nameMap.put(Read.Field.SETTLEMENTACTUALCOLLECTION_STARTAMOUNT, "settlementActualCollection.startAmount");
			this.nameMap.put(Read.Field.SETTLEMENTACTUALCOLLECTION_ENDAMOUNT, "settlementActualCollection.endAmount");
			this.nameMap.put(Read.Field.SETTLEMENTACTUALCOLLECTION_ADJUSTMENTAMOUNT, "settlementActualCollection.adjustmentAmount");
			this.nameMap.put(Read.Field.SETTLEMENTACTUALCOLLECTION_TERMINAL, "settlementActualCollection.tblTerminal");
			this.nameMap.put(Read.Field.SETTLEMENTACTUALCOLLECTION_PETTYCASH, "settlementActualCollection.pettyCash");
			this.nameMap.put(Read.Field.SETTLEMENTACTUALCOLLECTION_PAYMENTMETHOD, "settlementActualCollection.tblPaymentMethod");
			this.nameMap.put(Read.Field.TRANSFER_DATETIME, "transfer.dateTime");
			// TRANSFER_BRANCH is the source-branch association. SOURCEBRANCH_NAME and
			// DESTINATIONBRANCH_NAME need the branchByBranchId and branchByDestinationBranchId
			// aliases the transfer queries declare. TRANSFERITEM_BRANCH_COUNTRY_TRANSFER_ITEM
			// names the source branch branch instead.
			this.nameMap.put(Read.Field.TRANSFER_BRANCH, "transfer.tblBranchByBranchId");
			this.nameMap.put(Read.Field.SOURCEBRANCH_NAME, "branchByBranchId.name");
			this.nameMap.put(Read.Field.DESTINATIONBRANCH_NAME, "branchByDestinationBranchId.name");
			this.nameMap.put(Read.Field.TRANSFER_DESTINATIONBRANCH, "transfer.tblBranchByDestinationBranchId");
			this.nameMap.put(Read.Field.TRANSFERITEM_TRANSFER, "transferItem.tblTransfer");
			this.nameMap.put(Read.Field.TRANSFERITEM_UNITSELL, "transferItem.unitSell");
			this.nameMap.put(Read.Field.TRANSFERITEM_UNITCOST, "transferItem.unitCost");
			this.nameMap.put(Read.Field.TRANSFERITEM_UNITTAX, "transferItem.unitTax");
			this.nameMap.put(Read.Field.TRANSFERITEM_QUANTITY, "transferItem.quantity");
			this.nameMap.put(Read.Field.TRANSFER_TRANSFERID, "transfer.transferId");
			this.nameMap.put(Read.Field.STAFF_STAFFID, "staff.staffId");
			this.nameMap.put(Read.Field.STAFF_USERNAME, "staff.userName");
			this.nameMap.put(Read.Field.STAFF_EMAIL, "staff.email");
			this.nameMap.put(Read.Field.STAFF_HANDPHONE, "staff.handPhone");
			this.nameMap.put(Read.Field.SUPPLIER_SUPPLIERID, "supplier.supplierId");
			this.nameMap.put(Read.Field.NOTIFICATION_SALE, "notification.tblSale");
			this.nameMap.put(Read.Field.SALEITEM_SALEITEMID, "saleItem.saleItemId");
			this.nameMap.put(Read.Field.SALEITEM_SALEEXCEPTION, "saleItem.tblSaleException");
			this.nameMap.put(Read.Field.SALEEXCEPTION_SALEEXCEPTION, "saleException.tblSaleException");
			this.nameMap.put(Read.Field.PROMOTION_PROMOTIONID, "promotion.promotionId");
			this.nameMap.put(Read.Field.SALE_RECEIPTNO, "sale.receiptNo");
			this.nameMap.put(Read.Field.CUSTOMER_CUSTOMERID, "customer.customerId");
			this.nameMap.put(Read.Field.DISCOUNT_DISCOUNTID, "discount.discountId");
			this.nameMap.put(Read.Field.DISCOUNT_NAME, "discount.name");
			this.nameMap.put(Read.Field.DISCOUNT_STARTDATETIME, "discount.startDateTime");
			this.nameMap.put(Read.Field.DISCOUNT_ENDDATETIME, "discount.endDateTime");
			this.nameMap.put(Read.Field.DISCOUNT_ITEM, "discount.tblItem");
			this.nameMap.put(Read.Field.DISCOUNT_CLASS, "discount.tblClass");
			this.nameMap.put(Read.Field.DISCOUNT_BRAND, "discount.tblBrand");
			this.nameMap.put(Read.Field.STOCKCOUNT_STOCKCOUNTID, "stockCount.stockCountId");
			this.nameMap.put(Read.Field.STOCKCOUNT_COMPLETED, "stockCount.completed");
			this.nameMap.put(Read.Field.STOCKCOUNT_SERIAL, "stockCount.serial");
			this.nameMap.put(Read.Field.STOCKCOUNTITEM_STOCKCOUNT, "stockCountItem.tblStockCount");
			this.nameMap.put(Read.Field.STOCKCOUNTITEM_COUNTQUANTITY, "stockCountItem.countQuantity");
			this.nameMap.put(Read.Field.STOCKCOUNTITEM_STOCKQUANTITY, "stockCountItem.stockQuantity");
			this.nameMap.put(Read.Field.STOCKCOUNTITEM_BRAND, "stockCountItem.tblBrand");
			this.nameMap.put(Read.Field.STOCKCOUNT_BRANCH, "stockCount.tblBranch");
			this.nameMap.put(Read.Field.STOCKCOUNTITEM_STOCK, "stockCountItem.tblStock");
			this.nameMap.put(Read.Field.STOCKCOUNTITEM_STAFF, "stockCountItem.tblStaff");
			this.nameMap.put(Read.Field.STOCKCOUNT_DATETIME, "stockCount.dateTime");
			this.nameMap.put(Read.Field.STAFF_ACTIVE, "staff.active");
			// CUSTOMER_NAME and CUSTOMER_FIRSTNAME both map to customer.firstName, so sorting or
			// filtering by either gives the same result. The last name is reachable only through
			// CUSTOMER_LASTNAME.
			this.nameMap.put(Read.Field.CUSTOMER_NAME, "customer.firstName");
			this.nameMap.put(Read.Field.CUSTOMER_FIRSTNAME, "customer.firstName");
			this.nameMap.put(Read.Field.CUSTOMER_LASTNAME, "customer.lastName");
			this.nameMap.put(Read.Field.CUSTOMER_IC, "customer.ic");
			this.nameMap.put(Read.Field.CUSTOMER_HANDPHONE, "customer.handPhone");
			this.nameMap.put(Read.Field.CUSTOMER_WWW, "customer.www");
			this.nameMap.put(Read.Field.CUSTOMER_DATETIMECREATED, "customer.dateTimeCreated");
			this.nameMap.put(Read.Field.PAYMENT_DATETIME, "payment.dateTime");
			this.nameMap.put(Read.Field.PAYMENT_BRANCH, "payment.tblBranch");
			this.nameMap.put(Read.Field.PAYMENT_SUPPLIER, "payment.tblSupplier");
			this.nameMap.put(Read.Field.PAYMENT_AMOUNT, "payment.amount");
			this.nameMap.put(Read.Field.PAYMENT_LOCALAMOUNT, "payment.localAmount");
			this.nameMap.put(Read.Field.PAYMENT_TYPE, "payment.type");
			this.nameMap.put(Read.Field.PAYMENT_REFERENCE, "payment.reference");
			this.nameMap.put(Read.Field.PAYMENTITEM_PAYMENT, "paymentItem.tblPayment");
			this.nameMap.put(Read.Field.PAYMENTITEM_PAYMENTITEMID, "paymentItem.paymentItemId");
			this.nameMap.put(Read.Field.PAYMENTITEM_AMOUNT, "paymentItem.amount");
			this.nameMap.put(Read.Field.PAYMENT_PAYMENTID, "payment.paymentId");
			this.nameMap.put(Read.Field.ORDER_PURCHASEITEM, "order.tblPurchaseItems");
			this.nameMap.put(Read.Field.ORDER_SALEITEM, "order.tblSaleItem");
			this.nameMap.put(Read.Field.PROMOTION_BRANCH, "promotion.tblBranchs");
			this.nameMap.put(Read.Field.PROMOTION_NAME, "promotion.name");
			this.nameMap.put(Read.Field.PROMOTION_ITEM, "promotion.tblItemByItemId");
			this.nameMap.put(Read.Field.PROMOTION_ITEMQUANTITY, "promotion.itemQuantity");
			this.nameMap.put(Read.Field.DISCOUNT_ITEMQUANTITY, "discount.itemQuantity");
			this.nameMap.put(Read.Field.PROMOTION_STARTDATETIME, "promotion.startDateTime");
			this.nameMap.put(Read.Field.PROMOTION_ENDDATETIME, "promotion.endDateTime");
			this.nameMap.put(Read.Field.STAFFGROUP_STAFFGROUPID, "staffGroup.staffGroupId");
			this.nameMap.put(Read.Field.STAFFGROUP_NAME, "staffGroup.name");
			this.nameMap.put(Read.Field.STAFFGROUP_LEVEL, "staffGroup.level");
			this.nameMap.put(Read.Field.ACCESSCONTROL_NAME, "accessControl.name");
			this.nameMap.put(Read.Field.ACCESSCONTROL_ACCESSCONTROLID, "accessControl.accessControlId");
			this.nameMap.put(Read.Field.ACCESSCONTROL_OBJECT, "accessControl.object");
			this.nameMap.put(Read.Field.ACCESSCONTROL_ACTION, "accessControl.action");
			this.nameMap.put(Read.Field.ACCESSCONTROL_ACTIVE, "accessControl.active");
			this.nameMap.put(Read.Field.TRIGGER_ACTIVE, "trigger.active");
			this.nameMap.put(Read.Field.SALEITEM_ITEM, "saleItem.tblItem");
			this.nameMap.put(Read.Field.PURCHASEITEM_ITEM, "purchaseItem.tblItem");
			this.nameMap.put(Read.Field.TRANSFERITEM_ITEM, "transferItem.tblItem");
			this.nameMap.put(Read.Field.SALEITEM_UNITCOST, "saleItem.unitCost");
			this.nameMap.put(Read.Field.SALEITEM_UNITSELL, "saleItem.unitSell");
			this.nameMap.put(Read.Field.SALEITEM_UNITTAX, "saleItem.unitTax");
			this.nameMap.put(Read.Field.SALEITEM_QUANTITY, "saleItem.quantity");
			this.nameMap.put(Read.Field.SALEITEM_DESCRIPTION, "saleItem.itemDescription");
			this.nameMap.put(Read.Field.ORDER_SUPPLIER, "order.tblSupplier");
			this.nameMap.put(Read.Field.ORDER_ORDERPRICE, "order.orderPrice");
			this.nameMap.put(Read.Field.ORDER_ORDERDATETIME, "order.orderDateTime");
			this.nameMap.put(Read.Field.SALE_COLLECTTIME, "sale.collectTime");
			this.nameMap.put(Read.Field.SALE_COLLECTION, "sale.tblCollections");
			this.nameMap.put(Read.Field.SALE_COLLECTED, "sale.collected");
			this.nameMap.put(Read.Field.COLLECTIONPAYMENT_COLLECTION, "collectionPayment.tblCollection");
			this.nameMap.put(Read.Field.SALE_CUSTOMER, "sale.tblCustomer");
			this.nameMap.put(Read.Field.PURCHASE_POSTED, "purchase.posted");
			this.nameMap.put(Read.Field.TRANSFER_POSTED, "transfer.posted");
			this.nameMap.put(Read.Field.PURCHASE_TRANSFER, "purchase.tblTransfers");
			// PURCHASE_BRANCH_UNPAIDAMOUNT is a second key for purchase.unpaidAmount, the same
			// path as PURCHASE_UNPAIDAMOUNT.
			this.nameMap.put(Read.Field.PURCHASE_BRANCH_UNPAIDAMOUNT, "purchase.unpaidAmount");
			// Setting fields map to properties with an s prefix (skey, sdisplay, svalue). Only the
			// mapped paths, not the enum names, reach Hibernate.
			this.nameMap.put(Read.Field.SETTING_KEY, "setting.skey");
			this.nameMap.put(Read.Field.SETTING_DISPLAY, "setting.sdisplay");
			this.nameMap.put(Read.Field.SETTING_VALUE, "setting.svalue");
			this.nameMap.put(Read.Field.STAFFLEAVE_STAFF, "staffLeave.tblStaffByStaffId");
			this.nameMap.put(Read.Field.STAFFLEAVE_STATUS, "staffLeave.status");
			this.nameMap.put(Read.Field.STAFFLEAVE_FIRSTDATEOFLEAVE, "staffLeave.firstDateOfLeave");
			this.nameMap.put(Read.Field.STAFFLEAVE_RETURNDATE, "staffLeave.returnDate");
			this.nameMap.put(Read.Field.STAFFLEAVE_TYPE, "staffLeave.staffLeaveType");
			this.nameMap.put(Read.Field.ORDER_PENDINGQUANTITY, "order.pendingQuantity");
			this.nameMap.put(Read.Field.ORDER_QUANTITY, "order.quantity");
			this.nameMap.put(Read.Field.CUSTOMER_EMAIL, "customer.email");
			this.nameMap.put(Read.Field.CUSTOMER_POINTS, "customer.points");
			this.nameMap.put(Read.Field.CUSTOMER_ACTIVE, "customer.active");
			this.nameMap.put(Read.Field.CUSTOMER_ACCOUNT, "customer.account");
			this.nameMap.put(Read.Field.CUSTOMER_PASSWORD, "customer.password");
			this.nameMap.put(Read.Field.CUSTOMER_CUSTOMERGROUP, "customer.tblCustomerGroup");
			this.nameMap.put(Read.Field.DISCOUNT_CUSTOMERGROUP, "discount.tblCustomerGroup");
			this.nameMap.put(Read.Field.PROMOTION_CUSTOMERGROUP, "promotion.tblCustomerGroup");
			this.nameMap.put(Read.Field.COMPANY_NAME, "company.name");
			this.nameMap.put(Read.Field.ORDER_PURCHASEORDER, "order.tblPurchaseOrder");
			this.nameMap.put(Read.Field.PURCHASEORDER_DATETIME, "purchaseOrder.dateTime");
			this.nameMap.put(Read.Field.PURCHASEORDER_SENT, "purchaseOrder.sent");
			this.nameMap.put(Read.Field.PURCHASEORDER_BRANCH, "purchaseOrder.tblBranch");
			this.nameMap.put(Read.Field.PURCHASEORDER_STAFF, "purchaseOrder.tblStaff");
			this.nameMap.put(Read.Field.PURCHASEORDER_SUPPLIER, "purchaseOrder.tblSupplier");
			this.nameMap.put(Read.Field.PURCHASEORDER_PONO, "purchaseOrder.poNo");
			this.nameMap.put(Read.Field.PURCHASEORDER_PURCHASEORDERID, "purchaseOrder.purchaseOrderId");
			this.nameMap.put(Read.Field.ORDER_BRANCH, "order.tblBranch");
			this.nameMap.put(Read.Field.ORDER_ORDERID, "order.orderId");
			this.nameMap.put(Read.Field.SETTING_SECTION, "setting.section");
			this.nameMap.put(Read.Field.SALE_VOIDFORSALE, "sale.tblVoidsForSaleId");
			this.nameMap.put(Read.Field.SALE_VOIDFORVOIDSALE, "sale.tblVoidsForVoidSaleId");
			this.nameMap.put(Read.Field.STAFFATTENDANCE_TYPE, "staffAttendance.type");
			this.nameMap.put(Read.Field.STAFFATTENDANCE_STAFF, "staffAttendance.tblStaff");
			this.nameMap.put(Read.Field.STAFFATTENDANCE_DATETIME, "staffAttendance.dateTime");
			this.nameMap.put(Read.Field.STAFFATTENDANCE_BRANCH, "staffAttendance.tblBranch");
			this.nameMap.put(Read.Field.STAFFATTENDANCE_TERMINAL, "staffAttendance.tblTerminal");
			this.nameMap.put(Read.Field.STAFFATTENDANCE_STAFFATTENDANCEID, "staffAttendance.staffAttendanceId");
			this.nameMap.put(Read.Field.STAFFLEAVE_STAFFLEAVEID, "staffLeave.staffLeaveId");
			this.nameMap.put(Read.Field.STAFFLEAVE_NOOFDAYS, "staffLeave.noOfDays");
			this.nameMap.put(Read.Field.AUDIT_AUDITID, "audit.auditId");
			this.nameMap.put(Read.Field.AUDIT_DATETIME, "audit.dateTime");
			this.nameMap.put(Read.Field.AUDIT_MESSAGE, "audit.message");
			this.nameMap.put(Read.Field.AUDIT_SUBJECT, "audit.subject");
			this.nameMap.put(Read.Field.AUDIT_STATUS, "audit.status");
			this.nameMap.put(Read.Field.AUDIT_EVENT, "audit.event");
			this.nameMap.put(Read.Field.AUDIT_SUBEVENT, "audit.subEvent");
			this.nameMap.put(Read.Field.CLASS_CODE, "class.code");
			this.nameMap.put(Read.Field.TERMINAL_TERMINALID, "terminal.terminalId");
			this.nameMap.put(Read.Field.TERMINAL_NAME, "terminal.name");
			this.nameMap.put(Read.Field.TERMINAL_LOCATION, "terminal.location");
			this.nameMap.put(Read.Field.TERMINAL_BRANCH, "terminal.tblBranch");
			this.nameMap.put(Read.Field.TERMINAL_ACTIVE, "terminal.active");
			this.nameMap.put(Read.Field.GIFTCARD_VALUE, "giftCard.value");
			this.nameMap.put(Read.Field.GIFTCARD_GIFTCARDID, "giftCard.giftCardId");
			this.nameMap.put(Read.Field.GIFTCARD_SERIALNO, "giftCard.serialNo");
			this.nameMap.put(Read.Field.GIFTCARD_VALID, "giftCard.valid");
			this.nameMap.put(Read.Field.GIFTCARD_ISSUEDATE, "giftCard.issueDate");
			this.nameMap.put(Read.Field.GIFTCARD_BRANCH, "giftCard.tblBranch");
			this.nameMap.put(Read.Field.GIFTCARD_STAFF, "giftCard.tblStaff");
			this.nameMap.put(Read.Field.GIFTCARD_EXPIRYDATE, "giftCard.expiryDate");
			this.nameMap.put(Read.Field.CUSTOMER_MEMBERSHIPNO, "customer.membershipNo");
			this.nameMap.put(Read.Field.SALE_TERMINAL, "sale.tblTerminal");
			this.nameMap.put(Read.Field.COLLECTION_TERMINAL, "collection.tblTerminal");
			this.nameMap.put(Read.Field.SETTLEMENT_COMPLETE, "settlement.complete");
			this.nameMap.put(Read.Field.STOCKCOUNTITEM_STOCKCOUNTITEMID, "stockCountItem.stockCountItemId");
			this.nameMap.put(Read.Field.VOUCHER_VALUE, "voucher.value");
			this.nameMap.put(Read.Field.VOUCHER_VOUCHERID, "voucher.voucherId");
			this.nameMap.put(Read.Field.VOUCHER_CODE, "voucher.code");
			this.nameMap.put(Read.Field.VOUCHER_VALID, "voucher.valid");
			this.nameMap.put(Read.Field.VOUCHER_STARTDATE, "voucher.startDate");
			this.nameMap.put(Read.Field.VOUCHER_BRANCH, "voucher.tblBranch");
			this.nameMap.put(Read.Field.VOUCHER_ENDDATE, "voucher.endDate");
			this.nameMap.put(Read.Field.VOUCHER_UNUSEDQTY, "voucher.unusedQty");
			this.nameMap.put(Read.Field.SUPPLIER_BRANCH, "supplier.tblBranchs");
			this.nameMap.put(Read.Field.ITEM_HASVARIATIONS, "item.hasVariations");
			this.nameMap.put(Read.Field.PAYMENTMETHOD_ACTIVE, "paymentMethod.active");
			this.nameMap.put(Read.Field.PAYMENTMETHOD_ATTRIBUTES, "paymentMethod.attributes");
			this.nameMap.put(Read.Field.QUICKKEY_SECTION, "quickKey.section");
			this.nameMap.put(Read.Field.QUICKKEY_PRIORITY, "quickKey.priority");
			this.nameMap.put(Read.Field.QUICKKEY_ITEM, "quickKey.tblItem");
			this.nameMap.put(Read.Field.QUICKKEY_QUICKKEYID, "quickKey.quickKeyId");
			// DATETIME has no prefix, so it binds to the dateTime property of whichever root the
			// query starts from, such as sale, purchase or audit.
			this.nameMap.put(Read.Field.DATETIME, "dateTime");
			this.nameMap.put(Read.Field.ITEM_BASESELLINGPRICE, "item.baseSellingPrice");
			this.nameMap.put(Read.Field.CUSTOMER_HOMEPHONE, "customer.homePhone");
			this.nameMap.put(Read.Field.CASHACTIVITY_CASHACTIVITYID, "cashActivity.cashActivityId");
			this.nameMap.put(Read.Field.CASHACTIVITY_DATETIME, "cashActivity.dateTime");
			this.nameMap.put(Read.Field.CASHACTIVITY_AMOUNT, "cashActivity.amount");
			this.nameMap.put(Read.Field.CASHACTIVITY_BRANCH, "cashActivity.tblBranch");
			this.nameMap.put(Read.Field.CASHACTIVITY_TERMINAL, "cashActivity.tblTerminal");

			// aliasMap has one entry, SALE_BALANCE, which is a SQL expression rather than a
			// property path. In Hibernate's sqlRestriction syntax {alias} is replaced by the root
			// table alias, so the expression is the root row's amount minus its
			// totalPaymentAmount. That key has no nameMap entry, so getFieldName returns null for
			// it.
			this.aliasMap = new HashMap<>();
			this.aliasMap.put(Read.Field.SALE_BALANCE, "{alias}.amount - {alias}.totalPaymentAmount");
		}

		/**
		 * Created on the first getInstance call, which ReadHandler's static fieldNameMapping field
		 * makes when the class is initialised.
		 */
		private static FieldNameMapping instance = null;

		/**
		 * Returns the shared instance, creating it on the first call. No code in this class
		 * replaces it afterwards.
		 */
		public static FieldNameMapping getInstance() {
			if (instance == null) {
				instance = new FieldNameMapping();
			}
			return instance;
		}

		/**
		 * Returns the mapped path, or null for a field that was not put in nameMap, such as
		 * SALE_BALANCE.
		 */
		public String getFieldName(Enum<?> e) {
			return nameMap.get(e);
		}

		/**
		 * Returns the SQL fragment for a field. Only SALE_BALANCE has one; every other field gives
		 * null.
		 */
		public String getFieldAlias(Enum<?> e) {
			return aliasMap.get(e);
		}

	}
}
