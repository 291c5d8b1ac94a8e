/*
 * Edits the display details of one branch from request parameters. It reads the branch by
 * branchid, copies each display parameter that is present onto the loaded entity, and then sends
 * one Update action through APIHelper. That call uses the same servlet, request and tenant as the
 * read. The branch id from the request is returned.
 */
package com.obtano.gazelle.server.api.handler.util.update;

import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class BranchUpdater extends BaseUpdater {

	public BranchUpdater(String tenant,GazelleContext gazelleContext,HttpServlet servlet,HttpServletRequest servletRequest){
		super(tenant,gazelleContext,servlet,servletRequest);
	}
	
	@Override
	public int doUpdate() throws GazelleException {
		
		// Only a missing parameter is rejected here. A non-numeric value such as "abc" makes
		// Integer.parseInt below throw NumberFormatException, not GazelleException.
		if(this.servletRequest.getParameter("branchid")==null){
			throw new GazelleException("Invalid BranchID");
		}
		
		int branchId = Integer.parseInt(this.servletRequest.getParameter("branchid"));
		
		Filter readFilter = new IntegerFilter<>(Read.Field.BRANCH_BRANCHID,IntegerFilter.Qualifier.EQUALS,branchId);
		Read<TblBranch> readAction = new Read<>(Read.Query.BRANCH_COMPANY_COUNTRY,readFilter);
		ReadResponse<TblBranch> readResponse = APIHelper.execute(readAction,this.servlet,this.servletRequest,this.tenant);
		
		// A branch id with no matching row stops here, before anything is written.
		if(readResponse.getData() == null || readResponse.getData().isEmpty()){
			throw new GazelleException("Invalid Branch");
		}
		
		// The filter matches on the branch id, so the first row is taken as the branch to edit.
		TblBranch tblBranch = readResponse.getData().get(0);
		
		// Each field is overwritten only when its parameter is present. An empty value such as
		// displayname= is not null, so it replaces the stored text with an empty string.
		if(this.servletRequest.getParameter("displayname")!=null){
			tblBranch.setDisplayName(this.servletRequest.getParameter("displayname"));
		}
		
		if(this.servletRequest.getParameter("displayaddress1")!=null){
			tblBranch.setDisplayAddress1(this.servletRequest.getParameter("displayaddress1"));
		}
		
		if(this.servletRequest.getParameter("displayaddress2")!=null){
			tblBranch.setDisplayAddress2(this.servletRequest.getParameter("displayaddress2"));
		}
		
		if(this.servletRequest.getParameter("displayphone")!=null){
			tblBranch.setDisplayPhone(this.servletRequest.getParameter("displayphone"));
		}
		
		if(this.servletRequest.getParameter("displayheader")!=null){
			tblBranch.setDisplayHeader(this.servletRequest.getParameter("displayheader"));
		}
		
		if(this.servletRequest.getParameter("displayfooter")!=null){
			tblBranch.setDisplayFooter(this.servletRequest.getParameter("displayfooter"));
		}
		
		Update<TblBranch> updateAction = new Update<>(tblBranch);
	    APIHelper.execute(updateAction,this.servlet,this.servletRequest,this.tenant);
		
		return branchId;
	}
	
}
