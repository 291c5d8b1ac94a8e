/*
 * Edits one customer's name, contact, membership and remarks fields from request parameters. It
 * reads the customer by customerid, applies each parameter that is present to the loaded entity,
 * and writes it back with a single Update through APIHelper. That call uses the same servlet,
 * request and tenant as the read. The customer id taken from the request is returned.
 */
package com.obtano.gazelle.server.api.handler.util.update;

import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class CustomerUpdater extends BaseUpdater {

	public CustomerUpdater(String tenant,GazelleContext gazelleContext,HttpServlet servlet,HttpServletRequest servletRequest){
		super(tenant,gazelleContext,servlet,servletRequest);
	}
	
	@Override
	public int doUpdate() throws GazelleException {
		
		// Only presence is checked here. A value that is not an integer fails in Integer.parseInt
		// with NumberFormatException.
		if(this.servletRequest.getParameter("customerid")==null){
			throw new GazelleException("Invalid CustomerID");
		}
		
		int customerId = Integer.parseInt(this.servletRequest.getParameter("customerid"));
		
		Filter readFilter = new IntegerFilter<>(Read.Field.CUSTOMER_CUSTOMERID,IntegerFilter.Qualifier.EQUALS,customerId);
		Read<TblCustomer> readAction = new Read<>(Read.Query.CUSTOMER_COUNTRY_CUSTOMERGROUP__PASSWORD,readFilter);
		ReadResponse<TblCustomer> readResponse = APIHelper.execute(readAction,this.servlet,this.servletRequest,this.tenant);
		
		// Throws before any setter runs when no customer has this id.
		if(readResponse.getData() == null || readResponse.getData().isEmpty()){
			throw new GazelleException("Invalid Customer");
		}
		
		// The first row is used as the customer being edited.
		TblCustomer tblCustomer = readResponse.getData().get(0);
		
		// An absent parameter leaves the stored value unchanged. A parameter that is present but
		// empty, for example email=, sets the field to an empty string.
		if(this.servletRequest.getParameter("firstname")!=null){
			tblCustomer.setFirstName(this.servletRequest.getParameter("firstname"));
		}
		
		if(this.servletRequest.getParameter("lastname")!=null){
			tblCustomer.setLastName(this.servletRequest.getParameter("lastname"));
		}
		
		if(this.servletRequest.getParameter("email")!=null){
			tblCustomer.setEmail(this.servletRequest.getParameter("email"));
		}
		
		if(this.servletRequest.getParameter("handphone")!=null){
			tblCustomer.setHandPhone(this.servletRequest.getParameter("handphone"));
		}
		
		if(this.servletRequest.getParameter("homephone")!=null){
			tblCustomer.setHomePhone(this.servletRequest.getParameter("homephone"));
		}
		
		if(this.servletRequest.getParameter("membershipno")!=null){
			tblCustomer.setMembershipNo(this.servletRequest.getParameter("membershipno"));
		}
		
		if(this.servletRequest.getParameter("remarks")!=null){
			tblCustomer.setRemarks(this.servletRequest.getParameter("remarks"));
		}
		
		Update<TblCustomer> updateAction = new Update<>(tblCustomer);
	    APIHelper.execute(updateAction,this.servlet,this.servletRequest,this.tenant);
		
		// The id comes from the request, not from the result of the update call.
		return customerId;
	}
	
}
