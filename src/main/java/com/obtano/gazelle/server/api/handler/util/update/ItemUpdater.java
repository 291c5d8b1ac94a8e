/*
 * Edits one item's name, barcode and price from request parameters. It reads the item by itemid
 * and applies name and barcode when present. When a price is given, it also sets that price on
 * every stock row loaded with the item and attaches a stock Update to the item Update. Both
 * updates then go out in one APIHelper call. The item id from the request is returned.
 */
package com.obtano.gazelle.server.api.handler.util.update;

import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ItemUpdater extends BaseUpdater {

	public ItemUpdater(String tenant,GazelleContext gazelleContext,HttpServlet servlet,HttpServletRequest servletRequest){
		super(tenant,gazelleContext,servlet,servletRequest);
	}
	
	@Override
	public int doUpdate() throws GazelleException {
		
		// A missing itemid is rejected here. A non-numeric one throws NumberFormatException from
		// Integer.parseInt.
		if(this.servletRequest.getParameter("itemid")==null){
			throw new GazelleException("Invalid ItemID");
		}
		
		int itemId = Integer.parseInt(this.servletRequest.getParameter("itemid"));
		
		Filter readFilter = new IntegerFilter<>(Read.Field.ITEM_ITEMID,IntegerFilter.Qualifier.EQUALS,itemId);
		Read<TblItem> readAction = new Read<>(Read.Query.ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_ITEMS_STOCK_SUPPLIER,readFilter);
		ReadResponse<TblItem> readResponse = APIHelper.execute(readAction,this.servlet,this.servletRequest,this.tenant);
		
		if(readResponse.getData() == null || readResponse.getData().isEmpty()){
			throw new GazelleException("Invalid Item");
		}
		
		TblItem tblItem = readResponse.getData().get(0);
		
		if(this.servletRequest.getParameter("name")!=null){
			tblItem.setName(this.servletRequest.getParameter("name"));
		}
		
		if(this.servletRequest.getParameter("barcode")!=null){
			tblItem.setBarcode(this.servletRequest.getParameter("barcode"));
		}
		
		Update<TblItem> updateAction = new Update<>(tblItem);
		
		if(this.servletRequest.getParameter("price")!=null){
			
			String price_ = this.servletRequest.getParameter("price");
			// BigDecimal parsing throws NumberFormatException on text such as "12,50", and this
			// happens before anything is sent.
			BigDecimal price = new BigDecimal(price_);
			tblItem.setBaseSellingPrice(price);
			
			ArrayList<TblStock> tblStocks = new ArrayList<>();
			
			// With price=12.50, the item's base selling price and each stock's selling price all
			// become 12.50. An item with no stock rows still gets an empty stock update attached.
			for(TblStock stock_:tblItem.getTblStocks()){
				stock_.setSellingPrice(price);
				tblStocks.add(stock_);
			}
			
			Update<TblStock> updateStock = new Update<>(tblStocks);
			updateAction.addUpdate(updateStock);
			
		}
		
	    APIHelper.execute(updateAction,this.servlet,this.servletRequest,this.tenant);
		
		return itemId;
	}
	
}
