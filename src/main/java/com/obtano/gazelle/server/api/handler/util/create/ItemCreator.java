/*
 * Creates an item, plus one stock row for each physical, active branch. setupCreate parses name,
 * barcode and price from the request, then resolves brand, supplier and class by id, or falls back
 * to a default for each. It finds the brand–supplier link or creates one with value 0.0. doCreate
 * builds the TblItem with fixed defaults and price as the base selling price, attaches a stock
 * create per qualifying branch as nested creates, and submits everything in one APIHelper call.
 */
package com.obtano.gazelle.server.api.handler.util.create;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

public class ItemCreator extends BaseCreator {

    int itemId;
    String name;
    String barcode;
    BigDecimal price;
    TblBrand tblBrand;
    TblSupplier tblSupplier;
    TblClass tblClass;
    TblBrandTblSupplier tblBrandTblSupplier;

    public ItemCreator (String tenant, GazelleContext gazelleContext, HttpServlet servlet, HttpServletRequest servletRequest) {
        super(tenant, gazelleContext, servlet, servletRequest);
    }

    public void setupCreate(Session session, String transactionTag) throws GazelleException {
        name = servletRequest.getParameter("name");
        barcode = servletRequest.getParameter("barcode");
        // Both null and an empty string become "-AUTO-".
        if(barcode==null||barcode.isEmpty()){
            barcode = "-AUTO-";
        }
        String price_ = servletRequest.getParameter("price");
        // No default applies here: a missing price makes new BigDecimal throw, and text such as
        // "abc" throws NumberFormatException. Either error is wrapped in a CRUDException by
        // BaseCreator.create().
        price = new BigDecimal(price_);

        // Without brandid the query has no filter and is capped at one row, so the first brand
        // returned is used. With brandid, the row must match that id.
        Read<TblBrand> readBrandAction = new Read<TblBrand>(Read.Query.BRAND_, null);
        Filter readBrandFilter = null;
        if(servletRequest.getParameter("brandid") != null){
            int brandId = Integer.parseInt(servletRequest.getParameter("brandid"));
            readBrandFilter = new IntegerFilter<Read.Field>(Read.Field.BRAND_BRANDID, IntegerFilter.Qualifier.EQUALS, brandId);
            readBrandAction.addFilter(readBrandFilter);
        }
        else{
            readBrandAction.setMaxResults(1);
        }
        APIHelper.setupGazelleAction(readBrandAction, tenant);
        ReadHandler<TblBrand> readBrandHandler = new ReadHandler<TblBrand>();
        ReadResponse<TblBrand> readBrandResponse = readBrandHandler.execute(readBrandAction, gazelleContext, session, transactionTag);
        // An empty result raises "Invalid Brand" rather than an index error from get(0).
        if(readBrandResponse.getData().isEmpty()){
            throw new GazelleException("Invalid Brand");
        }
        tblBrand = readBrandResponse.getData().get(0);

        Filter readSupplierFilter = null;
        // Without supplierid the supplier is looked up by the exact name "(Self Production)".
        if(servletRequest.getParameter("supplierid") != null){
            int supplierId = Integer.parseInt(servletRequest.getParameter("supplierid"));
            readSupplierFilter = new IntegerFilter<Read.Field>(Read.Field.SUPPLIER_SUPPLIERID, IntegerFilter.Qualifier.EQUALS, supplierId);
        } else{
            readSupplierFilter = new StringFilter<Read.Field>(Read.Field.SUPPLIER_NAME, StringFilter.Qualifier.EQUALS, "(Self Production)");
        }
        Read<TblSupplier> readSupplierAction = new Read<TblSupplier>(Read.Query.SUPPLIER_BRANCH_COUNTRY, readSupplierFilter);
        APIHelper.setupGazelleAction(readSupplierAction, tenant);
        ReadHandler<TblSupplier> readSupplierHandler = new ReadHandler<TblSupplier>();
        ReadResponse<TblSupplier> readSupplierResponse = readSupplierHandler.execute(readSupplierAction, gazelleContext, session, transactionTag);
        if(readSupplierResponse.getData().isEmpty()){
            throw new GazelleException("Invalid Supplier");
        }
        tblSupplier = readSupplierResponse.getData().get(0);

        // Both filters are added, so the link must match this brand and this supplier.
        Read<TblBrandTblSupplier> readBrandSupplierAction = new Read<TblBrandTblSupplier>(Read.Query.BRANDSUPPLIER_BRAND_SUPPLIER, null);
        readBrandSupplierAction.addFilter(new ObjectFilter(Read.Field.BRAND, ObjectFilter.Qualifier.EQUALS, tblBrand));
        readBrandSupplierAction.addFilter(new ObjectFilter(Read.Field.SUPPLIER, ObjectFilter.Qualifier.EQUALS, tblSupplier));
        APIHelper.setupGazelleAction(readBrandSupplierAction, tenant);
        ReadHandler<TblBrandTblSupplier> readBrandSupplierHandler = new ReadHandler<TblBrandTblSupplier>();
        ReadResponse<TblBrandTblSupplier> readBrandSupplierResponse = readBrandSupplierHandler.execute(readBrandSupplierAction, gazelleContext, session, transactionTag);
        ArrayList<TblBrandTblSupplier> tblBrandTblSuppliers = readBrandSupplierResponse.getData();
        // A null or empty result is treated the same. A missing link is created through
        // APIHelper.execute rather than the caller's session, and the first returned row is used.
        // Otherwise the first existing link is reused.
        if(tblBrandTblSuppliers==null||tblBrandTblSuppliers.isEmpty()){
            TblBrandTblSupplier rel = new TblBrandTblSupplier(tblSupplier, tblBrand, 0.0);
            Create<TblBrandTblSupplier> createRelAction = new Create<TblBrandTblSupplier>(rel);
            CreateResponse<TblBrandTblSupplier> createResponse = APIHelper.execute(createRelAction, servlet, servletRequest, tenant);
            tblBrandTblSupplier = createResponse.getData().get(0);
        } else{
            tblBrandTblSupplier = tblBrandTblSuppliers.get(0);
        }

        Filter readClassFilter = null;
        if(servletRequest.getParameter("classid") != null){
            int classId = Integer.parseInt(servletRequest.getParameter("classid"));
            readClassFilter = new IntegerFilter<Read.Field>(Read.Field.CLASS_CLASSID, IntegerFilter.Qualifier.EQUALS, classId);
        }
        else{
            // Without classid the class with id 1 is read, and the first row returned becomes the
            // item's class.
            readClassFilter = new IntegerFilter<Read.Field>(Read.Field.CLASS_CLASSID, IntegerFilter.Qualifier.EQUALS, 1);
        }
        Read<TblClass> readClassAction = new Read<TblClass>(Read.Query.CLASS_, readClassFilter);
        APIHelper.setupGazelleAction(readClassAction, tenant);
        ReadHandler<TblClass> readClassHandler = new ReadHandler<TblClass>();
        ReadResponse<TblClass> readClassResponse = readClassHandler.execute(readClassAction, gazelleContext, session, transactionTag);
        tblClass = readClassResponse.getData().get(0);

    }

    public int doCreate() throws GazelleException {

        // These defaults give every new item zero cost price, mass, volume and markup, empty
        // description and image, and mark it active, taxable, shown on the web and not a service.
        // Only name, barcode, price, class and brand–supplier come from setupCreate.
        String description = "";
        double mass = 0;
        double volume = 0;
        boolean showWWW = true;
        boolean taxable = true;
        boolean trackProfit = true;
        String image = "";
        boolean service=false;
        boolean supplierService=false;
        double sellingMarkup = 0.0;
        BigDecimal baseCostPrice = BigDecimal.ZERO;
        String runningQtySum = "0";
        String runningUnitCostSum = "0";
        BigDecimal baseSellingPrice = price;
        boolean active = true;
        boolean hasVariations = false;

        TblItem tblItem = new TblItem(tblClass, tblBrandTblSupplier, name, barcode, description, runningQtySum, runningUnitCostSum, sellingMarkup, baseSellingPrice, active, baseCostPrice, false, new Date(), mass, volume, showWWW, taxable, supplierService, trackProfit, hasVariations);
        tblItem.setImage(image);
        tblItem.setService(service);

        Create<TblItem> createItemAction = new Create<TblItem>(tblItem);
        ArrayList<TblStock> tblStocks = new ArrayList<TblStock>();

        // Only branches that are both physical and active get a stock row, each with the item's
        // price. For example, three branches of which two are physical and active give two stock
        // creates.
        for(TblBranch tblBranch : gazelleContext.getTblBranches()){
            if(tblBranch.isPhysical()&&tblBranch.isActive()){
                TblStock tblStock = new TblStock(tblBranch, null, 0, price, 0);
                tblStocks.add(tblStock);
            }
        }
        for(TblStock tblStock :tblStocks){
            // Each stock points at the not-yet-saved item and is nested under the item's create,
            // so a single execute submits the item and its stocks together.
            tblStock.setTblItem(tblItem);
            Create<TblStock> createStock = new Create<TblStock>(tblStock);
            createItemAction.addCreate(createStock);
        }

        CreateResponse<TblItem> createResponse = APIHelper.execute(createItemAction, servlet, servletRequest, tenant);
        // The item id comes from the first entry of the response data and becomes the result of
        // create().
        itemId = createResponse.getData().get(0).getItemId();

        return itemId;
    }
}
