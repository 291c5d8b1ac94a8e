/*
 * Holds the parameters of a read request whose response type is fixed to ReadResponse<T> through
 * GazelleAction. The parameters are a Query constant, an AND/OR CompoundFilter, a paging window
 * (first result and maximum count) and an optional SortCriteria. The class only stores these
 * values and runs nothing itself. A caller either passes the query and a filter to the
 * two-argument constructor, or uses the no-argument constructor and setters, and may append more
 * filters later with addFilter. Because field initializers run before either constructor body,
 * both ways of building an instance start with firstResult 0 and maxResults Integer.MAX_VALUE.
 */
package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.response.ReadResponse;

import java.io.Serializable;

/**
 * T is bounded by Serializable but appears only in the response type, so the record type a Read
 * returns is fixed by how the instance is declared, not by any field it holds.
 */
public class Read<T extends Serializable> extends GazelleAction<ReadResponse<T>> {

    /**
     * Pins the Java serialization stream version; changing it makes previously serialized Read
     * instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 4649183306417204502L;

    /**
     * Constants start with an entity name, optionally followed by more entity names joined by
     * single underscores; a bare trailing underscore marks a constant with no further names, a
     * double underscore introduces a suffix such as PASSWORD or SORT, and a few begin with __WWW_
     * or _N_. Java serialization writes enum constants by name, so reordering them is harmless to
     * serialized Reads, but renaming or removing one breaks deserializing any instance that used
     * it.
     */
    public enum Query {

        //www
        __WWW_COUNTRY,
        __WWW_CUSTOMER,
        __WWW_CLASS,
        __WWW_ITEM_BRAND_BRANDSUPPLIER_BRANCH_COUNTRY_CLASS_STOCK,
        __WWW_DISCOUNT_BRANCH_BRAND_CLASS_ITEM,
        __WWW_TEMPLATE_,

        //templates
        TEMPLATE_,

        //audit
        AUDIT_,

        //staff attendance
        STAFFATTENDANCE_,
        STAFFATTENDANCE__PASSWORD,
        STAFFATTENDANCE_BRANCH_STAFF_TERMINAL,

        //access control
        ACCESSCONTROL_STAFFGROUP,
        ACCESSCONTROL_,

        //branch
        BRANCH_COUNTRY_SUPPLIER,
        BRANCH_COUNTRY,
        BRANCH_COMPANY_COUNTRY,
        BRANCH_SUPPLIER,
        BRANCH_COUNTRY_TERMINAL,
        BRANCH_,
        TERMINAL_,
        TERMINAL_BRANCH,
        //brand
        BRAND_,
        BRANDSUPPLIER_BRAND_SUPPLIER,
        //class
        CLASS_,
        //collection
        COLLECTION_BRANCH_COLLECTIONPAYMENT_COUNTRY_CUSTOMER_SALE_STAFF_TERMINAL,
        COLLECTION_BRANCH_COUNTRY_CUSTOMER_SALE_STAFF_TERMINAL,
        COLLECTION_SALE,
        COLLECTION_,
        //collectionpayment
        COLLECTIONPAYMENT_COLLECTION_PAYMENTMETHOD_SALE_BRANCH_TERMINAL,
        COLLECTIONPAYMENT_PAYMENTMETHOD,
        //customer group
        CUSTOMERGROUP_,
        CUSTOMERGROUP_CUSTOMER,
        //company
        COMPANY_,
        //country
        COUNTRY_,
        //customer
        CUSTOMER_COUNTRY_CUSTOMERGROUP,
        CUSTOMER_COUNTRY_CUSTOMERGROUP__PASSWORD,
        CUSTOMER_,
        CUSTOMER_CUSTOMERGROUP,
        //discount
        DISCOUNT_BRANCH_BRAND_CLASS_COUNTRY_CUSTOMERGROUP_ITEM,
        DISCOUNT_BRANCH_BRAND_CLASS_COUNTRY_CUSTOMERGROUP_ITEM_STOCK,
        DISCOUNT_BRANCH_ITEM,
        DISCOUNT_,
        //transfer
        TRANSFER_BRANCH_COUNTRY_PURCHASE_STAFF_SUPPLIER,
        TRANSFER_PURCHASE_BRANCH_COUNTRY_TRANSFERITEM_ITEM_PURCHASEITEM_STAFF_SUPPLIER,
        //transferitem
        TRANSFERITEM_BRANCH_COUNTRY_ITEM_PURCHASE_STAFF_SUPPLIER_TRANSFER,
        TRANSFERITEM_BRAND_BRANDSUPPLIER_CLASS_ITEM_ORDER_SALEITEM_SALE,
        TRANSFERITEM_BRAND_BRANDSUPPLIER_CLASS_ITEM,
        TRANSFERITEM_BRANCH_COUNTRY_TRANSFER_ITEM,
        TRANSFERITEM_ITEM_PURCHASEITEM,
        TRANSFERITEM_ITEM,
        //item
        ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_ITEMS_STOCK_SUPPLIER,
        ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK_SUPPLIER,
        ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK,
        ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_QUICKKEY_STOCK,
        ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK__SORT,
        ITEM_QUICKKEY,
        ITEM_BRAND_BRANDSUPPLIER,
        ITEM_,
        //notification
        NOTIFICATION_STAFF,
        //order
        ORDER_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_ITEM_SALE_SALEITEM_STAFF_SUPPLIER,
        ORDER_BRANCH_BRAND_BRANDSUPPLIER_CLASS_ITEM_PURCHASE_PURCHASEITEM_SALE_SALEITEM_STAFF_SUPPLIER,
        ORDER_BRANCH_BRAND_BRANDSUPPLIER_CLASS_ITEM_PURCHASE_PURCHASEITEM_PURCHASEORDER_SALE_SALEITEM_STAFF_SUPPLIER,
        ORDER_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_ITEM_PURCHASEORDER_SALE_SALEITEM_STAFF_SUPPLIER,
        ORDER_BRANCH_ITEM_SALE_SALEITEM_SUPPLIER,
        //payment
        PAYMENT_BRANCH_COUNTRY_STAFF_SUPPLIER,
        //paymentitem
        PAYMENTITEM_COUNTRY_PURCHASE_SUPPLIER,
        //paymentmethod
        PAYMENTMETHOD_,
        //promotion
        PROMOTION_BRANCH_CUSTOMERGROUP_ITEM,
        PROMOTION_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_CUSTOMERGROUP_ITEM_STOCK,
        PROMOTION_,
        //purchase
        PURCHASE_BRANCH_COUNTRY_TRANSFER_SUPPLIER,
        PURCHASE_BRANCH_COUNTRY_ITEM_PURCHASEITEM_STAFF_SUPPLIER,
        PURCHASE_BRANCH_COUNTRY_STAFF_SUPPLIER,
        //purchaseitem
        PURCHASEITEM_BRANCH_COUNTRY_ITEM_PURCHASE_STAFF_SUPPLIER,
        PURCHASEITEM_BRAND_BRANDSUPPLIER_CLASS_ITEM_ORDER_SALE_SALEITEM,
        PURCHASEITEM_BRANCH_ITEM_ORDER_SALE_SALEITEM,
        PURCHASEITEM_BRANCH_COUNTRY_ITEM_PURCHASE,
        PURCHASEITEM_BRANCH_COUNTRY_ITEM_PURCHASE_SUPPLIER,
        PURCHASEITEM_ITEM,
        //purchaseorder
        PURCHASEORDER_BRANCH_COUNTRY_STAFF_SUPPLIER,
        PURCHASEORDER_BRANCH_COUNTRY_ITEM_ORDER_SALE_SALEITEM_STAFF_SUPPLIER,
        //sale
        SALE_BRANCH_COUNTRY_CUSTOMER_ORDER_PURCHASE_PURCHASEITEM_SALEITEM_STAFF_TERMINAL,
        SALE_CUSTOMER_STAFF,
        SALE_CUSTOMER_BRANCH_COUNTRY_TERMINAL,
        SALE_SALEITEM_SALEPAYMENT_CUSTOMER_BRANCH_COUNTRY_STAFF_TERMINAL,
        SALE_SALEITEM_SALEPAYMENT_CUSTOMER_BRANCH_COUNTRY_ITEM_TERMINAL,
        SALE_COLLECTION_CUSTOMER_BRANCH_COUNTRY_STAFF_TERMINAL_VOID,
        SALE_COLLECTION_COLLECTIONPAYMENT_CUSTOMER_BRANCH_COUNTRY_PAYMENTMETHOD_SALEPAYMENT_STAFF_TERMINAL_VOID,
        SALE_SALEITEM_SALEPAYMENT,
        SALE_SALEITEM_SALEPAYMENT__PASSWORD,
        SALE_,
        //saleitem
        SALEITEM_BRANCH_COUNTRY_CUSTOMER_ITEM_STAFF_TERMINAL,
        SALEITEM_BRANCH_COUNTRY_CUSTOMER_ITEM_ORDER_PURCHASE_PURCHASEITEM_STAFF_TERMINAL,
        SALEITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_CUSTOMER_ITEM_SALE_STOCK_SALEEXCEPTION,
        SALEITEM_BRANCH_CUSTOMER_SALE,
        SALEITEM_BRANCH_ITEM_SALE,
        SALEITEM_BRAND_BRANDSUPPLIER_CLASS_DISCOUNT_ITEM_SALE_PROMOTION_SALEEXCEPTION,
        SALEITEM_BRAND_BRANDSUPPLIER_CLASS_ITEM_SALEEXCEPTION_RESULTSALEEXCEPTION_RESULTSALEEXCEPTIONCLASS_RESULTSALEEXCEPTIONITEM_RESULTSALEEXCEPTIONSALE_RESULTSALEEXCEPTIONSALEITEM,
        SALEITEM_CLASS_ITEM_SALE_PROMOTION,
        SALEITEM_CLASS_ITEM_SALE_SALEEXCEPTION,
        SALEITEM_BRANCH_CLASS_COUNTRY_ITEM_SALE,
        SALEITEM_BRANCH_CLASS_COUNTRY_CUSTOMER_ITEM_SALE,
        SALEITEM_ITEM_BRAND,
        //salepayment
        SALEPAYMENT_PAYMENTMETHOD_SALE_BRANCH_TERMINAL,
        SALEPAYMENT_PAYMENTMETHOD,
        //setting
        SETTING_,
        //settlement
        SETTLEMENT_BRANCH_COUNTRY_PAYMENTMETHOD_SETTLEMENTACTUALCOLLECTION_STAFF_TERMINAL,
        SETTLEMENT_BRANCH_STAFF,
        //settlementactualcollection      
        SETTLEMENTACTUALCOLLECTION_PAYMENTMETHOD_TERMINAL,
        //staff
        STAFF_STAFFGROUP,
        STAFF_BRANCH_STAFFGROUP__PASSWORD,
        STAFF_,
        //staffgroup
        STAFFGROUP_STAFF,
        STAFFGROUP_,
        //staffleave    
        STAFFLEAVE_BRANCH_STAFF_STAFFGROUP,
        //stock
        STOCK_BRANCH_ITEM,
        STOCK_BRANCH,
        //stockcount
        STOCKCOUNT_BRANCH_BRAND_ITEM_STAFF_STOCKCOUNTITEM,
        STOCKCOUNT_BRANCH,
        //stockcountitem
        STOCKCOUNTITEM_BRAND_ITEM_STAFF,
        //supplier
        SUPPLIER_BRANCH_COUNTRY,
        //gift card
        GIFTCARD_,
        GIFTCARD_BRANCH_COUNTRY_CUSTOMER,
        TRIGGER_, 
        TAXCODE_,
        VOUCHER_,
        VOUCHER_BRANCH_COUNTRY,
        QUICKKEY_ITEM,
        QUICKKEY_BRANCH_ITEM_STOCK,
        CASHACTIVITY_BRANCH_STAFF_TERMINAL,
        _N_INCOMEEXPENSE,
        _N_PAYMENTINOUT
         
    };

    /**
     * Named ENTITY_PROPERTY, with ID and a few bare entity names such as BRAND, ITEM and SALE.
     * Read itself stores no Field value; nesting the enum here lets other code refer to it as
     * Read.Field. The same name-based serialization rule as for Query applies to renames.
     */
    public enum Field {

        ID,
        //accesscontrol
        ACCESSCONTROL_NAME,
        ACCESSCONTROL_ACTION,
        ACCESSCONTROL_ACTIVE,
        ACCESSCONTROL_ACCESSCONTROLID,
        ACCESSCONTROL_OBJECT,
        //trigger
        TRIGGER_TRIGGERID,
        TRIGGER_OBJECT,
        TRIGGER_ACTION,
        TRIGGER_NAME,
        TRIGGER_TRIGGERACTION,
        TRIGGER_TRIGGERACTIONPARAMETER,
        TRIGGER_ACTIVE,
        //taxcode
        TAXCODE_TAXCODEID,
        TAXCODE_NAME,
        TAXCODE_TAXRATE,
        //audit
        AUDIT_AUDITID,
        AUDIT_DATETIME,
        AUDIT_MESSAGE,
        AUDIT_SUBJECT,
        AUDIT_STATUS,
        AUDIT_EVENT,
        AUDIT_SUBEVENT,
        //branch
        BRANCH_ACTIVE,
        BRANCH_BRANCHID,
        BRANCH_CODE,
        BRANCH_NAME,
        BRANCH_TYPE,
        BRANCH_PHYSICAL,
        //brand
        BRAND_CODE,
        BRAND_NAME,
        BRAND,
        BRAND_BRANDID,
        //brandsupplier
        BRANDSUPPLIER_BRAND,
        BRANDSUPPLIER,
        //class
        CLASS_CLASSID,
        CLASS1_CLASSID,
        CLASS_NAME,
        CLASS1_NAME,
        CLASS,
        //collection
        COLLECTION_BRANCH,
        COLLECTION_DATETIME,
        COLLECTIONPAYMENT_COLLECTION,
        //company
        COMPANY_NAME,
        //country
        COUNTRY_COUNTRYID,
        COUNTRY_NAME,
        COUNTRY_WWW,
        //customer
        CUSTOMER_CUSTOMERID,
        CUSTOMER_POINTS,
        CUSTOMER_ACCOUNT,
        CUSTOMER_ACTIVE,
        CUSTOMER_FIRSTNAME,
        CUSTOMER_HANDPHONE,
        CUSTOMER_IC,
        CUSTOMER_LASTNAME,
        CUSTOMER_EMAIL,
        CUSTOMER_PASSWORD,
        CUSTOMER_CUSTOMERGROUP,
        CUSTOMER_WWW,
        CUSTOMER_DATETIMECREATED,
        //discount
        DISCOUNT_CUSTOMERGROUP,
        PROMOTION_CUSTOMERGROUP,
        //customergroup
        CUSTOMERGROUP_CUSTOMERGROUPID,
        CUSTOMERGROUP_NAME,
        CUSTOMERGROUP_DESCRIPTION,
        CUSTOMERGROUP_LEVEL,
        CUSTOMERGROUP_CUSTOMER,
        //discount                                                         
        DISCOUNT_ACTIVE,
        DISCOUNT_NAME,
        DISCOUNT_BRAND,
        DISCOUNT_CLASS,
        DISCOUNT_DISCOUNTID,
        DISCOUNT_ENDDATETIME,
        DISCOUNT_ITEM,
        DISCOUNT_STARTDATETIME,
        DISCOUNT_ITEMQUANTITY,
        //transfer
        TRANSFER_BRANCH,
        TRANSFER_DATETIME,
        TRANSFER_DESTINATIONBRANCH,
        TRANSFER_TRANSFERID,
        TRANSFER_POSTED,
        TRANSFER_INVOICENO,
        //transferitem
        TRANSFERITEM_TRANSFER,
        TRANSFERITEM_ITEM,
        //item
        ITEM_BARCODE,
        ITEM_ACTIVE,
        ITEM_HASVARIATIONS,
        ITEM_ITEMID,
        ITEM_NAME,
        ITEM_STOCK,
        ITEM_SHOWWWW,
        ITEM_DATETIMELASTIN,
        ITEM_VARIATIONGROUP,
        ITEM,
        VARIATIONGROUP_ITEMID,
        //notification
        SOURCEBRANCH_NAME,
        DESTINATIONBRANCH_NAME,
        NOTIFICATION_SALE,
        //order
        ORDER_ORDERID,
        ORDER_BRANCH,
        ORDER_QUANTITY,
        ORDER_SALEITEM,
        ORDER_ORDERDATETIME,
        ORDER_PENDINGQUANTITY,
        ORDER_PURCHASEITEM,
        ORDER_SUPPLIER,
        ORDER_ORDERPRICE,
        //payment
        PAYMENT_BRANCH,
        PAYMENT_DATETIME,
        PAYMENT_PAYMENTID,
        PAYMENT_SUPPLIER,
        PAYMENT_TYPE,
        PAYMENT_REFERENCE,
        PAYMENT_AMOUNT,
        PAYMENT_LOCALAMOUNT,
        //paymentitem
        PAYMENTITEM_PAYMENT,
        PAYMENTITEM_PAYMENTITEMID,
        PAYMENTITEM_AMOUNT,
        //paymentmethod
        PAYMENTMETHOD_PAYMENTMETHODID,
        PAYMENTMETHOD_NAME,
        //promotion
        PROMOTION_NAME,
        PROMOTION_ACTIVE,
        PROMOTION_BRANCH,
        PROMOTION_ENDDATETIME,
        PROMOTION_ITEM,
        PROMOTION_ITEMQUANTITY,
        PROMOTION_PROMOTIONID,
        PROMOTION_STARTDATETIME,
        //purchase
        PURCHASE_BRANCH_UNPAIDAMOUNT,
        PURCHASE_BRANCH,
        PURCHASE_DATETIME,
        PURCHASE_TRANSFER,
        PURCHASE_INVOICENO,
        PURCHASE_POSTED,
        PURCHASE_PURCHASEID,
        PURCHASE_SUPPLIER,
        //purchaseitem  
        PURCHASEITEM_ITEM,
        PURCHASEITEM_QUANTITY,
        PURCHASEITEM_UNITCOST,
        PURCHASEITEM_UNITTAX,
        PURCHASEITEM_PURCHASEITEMID,
        //transferitem
        TRANSFERITEM_TRANSFERITEMID,
        TRANSFERITEM_QUANTITY,
        TRANSFERITEM_UNITCOST,
        TRANSFERITEM_UNITSELL,
        TRANSFERITEM_UNITTAX,
        //purchaseorder
        PURCHASEORDER_PURCHASEORDERID,
        PURCHASEITEM_PURCHASE,
        //sale
        SALE_BRANCH,
        SALE_TERMINAL,
        COLLECTION_TERMINAL,
        SALE_VOIDFORSALE,
        SALE_VOIDFORVOIDSALE,
        SALE_COLLECTION,
        SALE_COLLECTTIME,
        SALE_CUSTOMER,
        SALE_DATETIME,
        SALE_RECEIPTNO,
        SALE_SALEID,
        SALE_AMOUNT,
        SALE_SALEPAYMENTAMOUNT,
        SALE_TAX,
        SALE_SHIPPINGHANDLING,
        //stockcountitem
        STOCKCOUNTITEM_STOCKCOUNTITEMID,
        //purchase
        PURCHASE_AMOUNT,
        PURCHASE_SHIPPINGHANDLING,
        PURCHASE_UNPAIDAMOUNT,
        PURCHASE_TAX,
        //class
        CLASS_CODE,
        //collection
        COLLECTION_COLLECTIONPAYMENTAMOUNT,
        //transfer
        TRANSFER_AMOUNT,
        TRANSFER_SHIPPINGHANDLING,
        TRANSFER_COSTAMOUNT,
        TRANSFER_TAX,
        //sale
        SALE_TRAYNO,
        COLLECTION_COLLECTIONID,
        SALE_STAFF,
        SALE,
        SALE_BALANCE,
        //saleexception
        SALEEXCEPTION_SALEEXCEPTION,
        //sale
        SALE_COLLECTED,
        //saleitem
        SALEITEM_ITEM,
        SALEITEM_PENDINGCOLLECTIONQUANTITY,
        SALEITEM_SALE,
        SALEITEM_SALEEXCEPTION,
        SALEITEM_SALEITEMID,
        SALEITEM_UNITCOST,
        SALEITEM_UNITSELL,
        SALEITEM_UNITTAX,
        SALEITEM_QUANTITY,
        SALEITEM_DESCRIPTION,
        //salepayment
        SALEPAYMENT_SALE,
        //setting
        SETTING_SETTINGID,
        SETTING_DISPLAY,
        SETTING_KEY,
        SETTING_VALUE,
        SETTING_SECTION,
        //settlement
        SETTLEMENT_BRANCH,
        SETTLEMENT_SETTLEMENTID,
        SETTLEMENT_AMOUNT,
        SETTLEMENT_DATETIME,
        SETTLEMENT_COMPLETE,
        //settlementactualcollection
        SETTLEMENTACTUALCOLLECTION_SETTLEMENT,
        SETTLEMENTACTUALCOLLECTION_SETTLEMENTACTUALCOLLECTIONID,
        SETTLEMENTACTUALCOLLECTION_STARTAMOUNT,
        SETTLEMENTACTUALCOLLECTION_ENDAMOUNT,
        SETTLEMENTACTUALCOLLECTION_ADJUSTMENTAMOUNT,
        SETTLEMENTACTUALCOLLECTION_TERMINAL,
        SETTLEMENTACTUALCOLLECTION_PETTYCASH,
        SETTLEMENTACTUALCOLLECTION_PAYMENTMETHOD,
        //staffattendance
        STAFFATTENDANCE_DATETIME,
        STAFFATTENDANCE_STAFF,
        STAFFATTENDANCE_TYPE,
        STAFFATTENDANCE_BRANCH,
        STAFFATTENDANCE_TERMINAL,
        STAFFATTENDANCE_STAFFATTENDANCEID,
        //staffleave
        STAFFLEAVE_STAFFLEAVEID,
        //staff
        STAFF_EMAIL,
        STAFF_HANDPHONE,
        STAFF_STAFFID,
        STAFF_USERNAME,
        STAFF_ACTIVE,
        //staffgroup
        STAFFGROUP_LEVEL,
        STAFFGROUP_NAME,
        STAFFGROUP_STAFFGROUPID,
        //staffleave
        STAFFLEAVE_FIRSTDATEOFLEAVE,
        STAFFLEAVE_NOOFDAYS,
        STAFFLEAVE_RETURNDATE,
        STAFFLEAVE_STAFF,
        STAFFLEAVE_STATUS,
        STAFFLEAVE_TYPE,
        //stock
        STOCK_STOCKID,
        STOCK_SELLINGPRICE,
        STOCK_BRANCH,
        STOCK_ITEM,
        STOCK_QUANTITY,
        STOCK,
        //stockcount
        STOCKCOUNT_BRANCH,
        STOCKCOUNT_STOCKCOUNTID,
        STOCKCOUNT_DATETIME,
        STOCKCOUNT_SERIAL,
        STOCKCOUNT_COMPLETED,
        //stockcountitem  
        STOCKCOUNTITEM_BRAND,
        STOCKCOUNTITEM_STAFF,
        STOCKCOUNTITEM_STOCK,
        STOCKCOUNTITEM_STOCKCOUNT,
        STOCKCOUNTITEM_STOCKQUANTITY,
        STOCKCOUNTITEM_COUNTQUANTITY,
        //supplier
        SUPPLIER_NAME,
        SUPPLIER_SUPPLIERID,
        SUPPLIER,
        SUPPLIER_BRANCH,
        //order
        ORDER_PURCHASEORDER,
        //purchaseorder
        PURCHASEORDER_DATETIME,
        PURCHASEORDER_SENT,
        PURCHASEORDER_BRANCH,
        PURCHASEORDER_STAFF,
        PURCHASEORDER_SUPPLIER,
        PURCHASEORDER_PONO,
        //templates
        TEMPLATE_NAME,
        TEMPLATE_CREATEDATETIME,
        TEMPLATE_TYPE,
        TEMPLATE_TEMPLATEID,
        //terminal
        TERMINAL_TERMINALID,
        TERMINAL_ACTIVE,
        TERMINAL_NAME,
        TERMINAL_LOCATION,
        TERMINAL_BRANCH,
        //giftcard
        GIFTCARD_VALUE,
        GIFTCARD_GIFTCARDID,
        GIFTCARD_SERIALNO,
        GIFTCARD_VALID,
        GIFTCARD_ISSUEDATE,
        GIFTCARD_EXPIRYDATE,
        CUSTOMER_MEMBERSHIPNO,
        GIFTCARD_BRANCH,
        GIFTCARD_STAFF,
        //voucher
        VOUCHER_VOUCHERID,
        VOUCHER_VALUE,
        VOUCHER_CODE,
        VOUCHER_VALID,
        VOUCHER_STARTDATE,
        VOUCHER_ENDDATE,
        VOUCHER_BRANCH,
        VOUCHER_UNUSEDQTY,
        //paymentmethod
        PAYMENTMETHOD_ACTIVE,
        PAYMENTMETHOD_ATTRIBUTES,
        //quickkey
        QUICKKEY_SECTION,
        QUICKKEY_PRIORITY,
        QUICKKEY_ITEM,
        QUICKKEY_QUICKKEYID,
        DATETIME,
        CUSTOMER_NAME,
        ITEM_BASESELLINGPRICE,
        CUSTOMER_HOMEPHONE,
        
        CASHACTIVITY_CASHACTIVITYID,
        CASHACTIVITY_DATETIME,
        CASHACTIVITY_AMOUNT,
        CASHACTIVITY_BRANCH,
        CASHACTIVITY_TERMINAL

    };
    // Class Properties
    private Query query;
    /**
     * Null only on an instance built with the no-argument constructor before its first addFilter
     * call; the two-argument constructor always assigns a fresh compound, even when given a null
     * filter.
     */
    private CompoundFilter filter;

    // Constructor
    public Read() {
    }

    /**
     * Never keeps the caller's filter object, so later changes to a passed-in compound's own list
     * are not seen here, although the child filters themselves are shared. A compound argument is
     * unwrapped by only one level: its children are copied in order, and any nested compounds
     * among them are added as they are.
     */
    public Read(Query query, Filter filter) {
        setQuery(query);
        // Starts from AND so that a single plain filter, or none, is wrapped the same way as a
        // compound. With a null filter the result is an empty AND compound rather than a null
        // field.
        this.filter = new CompoundFilter(CompoundFilter.Qualifier.AND);
        // A null argument fails this instanceof test and also the null check below, which is how
        // it ends up as the empty compound.
        if (filter instanceof CompoundFilter) {
            // The caller's qualifier replaces the AND default before any child is copied. For
            // example, an OR compound holding filters a and b becomes a new OR compound holding
            // those same a and b.
            this.filter.setQualifier(((CompoundFilter) filter).getQualifier());
            for (Filter f : ((CompoundFilter) filter).getFilterList()) {
                this.filter.addFilter(f);
            }
        } else if (filter != null) {
            // A lone non-compound filter becomes the only child of the AND compound, so for
            // matching it behaves as that filter by itself.
            this.filter.addFilter(filter);
        }
        // defaults
        firstResult = 0;
        // These repeat the field initializers, which have already run by this point. The largest
        // int means no smaller row cap applies until setMaxResults is called.
        maxResults = Integer.MAX_VALUE;
    }

    // Query Accessors
    public void setQuery(Query query) {
        // Stores the value without checking it, so null is accepted; the two-argument constructor
        // also routes through here.
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    // Filter Accessors
    public CompoundFilter getFilter() {
        // Returns the live internal compound, not a copy. Changes made through it change this
        // request, and it can be null as described on the field.
        return filter;
    }

    /**
     * The new filter joins the existing compound under whatever qualifier that compound already
     * has. For example, after Read(q, OR(a, b)), calling addFilter(c) gives a OR b OR c, not (a OR
     * b) AND c. To AND a condition onto an OR group, the caller has to build that nesting before
     * passing it in.
     */
    public void addFilter(Filter filter) {
        // Lazily creates the compound for instances built with the no-argument constructor. It
        // defaults to AND, so repeated calls on such an instance AND the filters together in call
        // order.
        if (this.filter == null) {
            this.filter = new CompoundFilter(CompoundFilter.Qualifier.AND);
        }
        this.filter.addFilter(filter);
    }

    // First Result
    private int firstResult = 0;

    /**
     * No range check: negative values are stored as given. The default of 0 implies a zero-based
     * offset, so the third page of 20 rows would be firstResult 40 with maxResults 20.
     */
    public void setFirstResult(int firstResult) {
        this.firstResult = firstResult;
    }

    public int getFirstResult() {
        return firstResult;
    }

    // Max Result
    private int maxResults = Integer.MAX_VALUE;

    /**
     * Also unchecked, so zero or negative values are stored unchanged. Declared after the
     * constructor, but its initializer still runs before the constructor body, like the
     * firstResult field above.
     */
    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public int getMaxResults() {
        return maxResults;
    }
    /**
     * Null means no sort criteria have been set; both constructors leave it null, and only the
     * setter below assigns it.
     */
    private SortCriteria sortCriteria = null;

    /**
     * Replaces any earlier criteria wholesale rather than merging with them; passing null clears
     * the sort again.
     */
    public void setSortCriteria(SortCriteria sortCriteria) {
        this.sortCriteria = sortCriteria;
    }

    public SortCriteria getSortCriteria() {
        return sortCriteria;
    }
}
