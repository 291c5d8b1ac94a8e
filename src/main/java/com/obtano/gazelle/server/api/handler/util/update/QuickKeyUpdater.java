/*
 * Edits one quick key's priority, section and colours from request parameters. It reads the quick
 * key by quickkeyid, applies each parameter that is present to the loaded entity, and writes it
 * back with a single Update through APIHelper. That call uses the same servlet, request and tenant
 * as the read. The quick key id from the request is returned.
 */
package com.obtano.gazelle.server.api.handler.util.update;

import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.entity.TblQuickKey;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class QuickKeyUpdater extends BaseUpdater {

	public QuickKeyUpdater(String tenant,GazelleContext gazelleContext,HttpServlet servlet,HttpServletRequest servletRequest){
		super(tenant,gazelleContext,servlet,servletRequest);
	}
	
	@Override
	public int doUpdate() throws GazelleException {
		
		// Only absence is checked here. A non-numeric id makes Integer.parseInt throw
		// NumberFormatException.
		if(this.servletRequest.getParameter("quickkeyid")==null){
			throw new GazelleException("Invalid QuickKeyID");
		}
		
		int quickKeyId = Integer.parseInt(this.servletRequest.getParameter("quickkeyid"));
		
		Filter readFilter = new IntegerFilter<>(Read.Field.QUICKKEY_QUICKKEYID,IntegerFilter.Qualifier.EQUALS,quickKeyId);
		Read<TblQuickKey> readAction = new Read<>(Read.Query.QUICKKEY_BRANCH_ITEM_STOCK,readFilter);
		ReadResponse<TblQuickKey> readResponse = APIHelper.execute(readAction,this.servlet,this.servletRequest,this.tenant);
		
		// An unknown id stops the method before any field is changed.
		if(readResponse.getData() == null || readResponse.getData().isEmpty()){
			throw new GazelleException("Invalid QuickKey");
		}
		
		TblQuickKey tblQuickKey = readResponse.getData().get(0);
		
		if(this.servletRequest.getParameter("priority")!=null){
			// Priority is the only numeric field. priority=3 sets 3, while priority=high or an
			// empty value throws NumberFormatException, so no update is executed.
			tblQuickKey.setPriority(Integer.parseInt(this.servletRequest.getParameter("priority")));
		}
		
		if(this.servletRequest.getParameter("section")!=null){
			tblQuickKey.setSection(this.servletRequest.getParameter("section"));
		}
		
		// String fields are stored as given, so an empty value replaces the stored colour with an
		// empty string.
		if(this.servletRequest.getParameter("color")!=null){
			tblQuickKey.setColor(this.servletRequest.getParameter("color"));
		}
		
		if(this.servletRequest.getParameter("backgroundcolor")!=null){
			tblQuickKey.setBackgroundColor(this.servletRequest.getParameter("backgroundcolor"));
		}
		
		Update<TblQuickKey> updateAction = new Update<>(tblQuickKey);
	    APIHelper.execute(updateAction,this.servlet,this.servletRequest,this.tenant);
		
		return quickKeyId;
	}
	
}
