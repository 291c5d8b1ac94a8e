/*
 * Keeps every branch in step with a supplier record that mirrors it. Creating a branch builds and
 * saves a supplier that copies the branch's country, name, address, email, phone, tax code and tax
 * percent, with links set in both directions. Updating copies those fields onto the branch's
 * stored supplier, and an "HQ" branch also moves the "(Stock Adjustment)" branch, the "WWW" branch
 * and the "(Self Production)" supplier to its country. Deleting removes the supplier and clears
 * the link before merging. All writes go through CRUDHelper with the caller's session and
 * transaction tag.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.Session;

public class BranchPropagator implements CRUDPropagator<TblBranch> {

	/**
	 * One static logger is shared by every instance, and each method logs its entry and exit
	 * through it.
	 */
	static GazelleLogger logger=GazelleLoggerFactory.getLogger(BranchPropagator.class);

	@Override
	public TblBranch propagateCreate(TblBranch entity, GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {

		final String methodName="propagateCreate";
		logger.enterMethod(methodName,entity,gazelleContext,session,transactionTag);

		//create a supplier with same name as branch.
		TblSupplier tblSupplier=new TblSupplier(entity.getTblCountry(), entity.getName()+"", 0.00, 0.00, 0.00, entity.getTaxPercent());
		tblSupplier.setAddress(entity.getAddress());
		tblSupplier.setEmail(entity.getEmail());
		tblSupplier.setOfficePhone(entity.getOfficePhone());
		tblSupplier.setTblTaxCode(entity.getTblTaxCode());
		// Both sides of the association are set before saving, so the new supplier's branch set
		// holds this branch and the branch points back at the supplier.
		Set<TblBranch> tblBranchs=new HashSet<>();
		tblBranchs.add(entity);
		tblSupplier.setTblBranchs(tblBranchs);
		entity.setTblSupplier(tblSupplier);
		
		//adding supplier
		CRUDHelper.safeCreate(tblSupplier, gazelleContext, session, transactionTag, false, true);

		logger.exitMethod(methodName,entity);
		return entity;
	}

	@Override
	public TblBranch propagateUpdate(TblBranch entity, GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {

		final String methodName="propagateUpdate";
		logger.enterMethod(methodName,entity,gazelleContext,session,transactionTag);
		
		// The match is exact and case-sensitive, so only a type of exactly "HQ" pushes its country
		// to the three shared records below.
		if(entity.getType().equals("HQ")){
			//update country of the stock adjustment branch to that of this branch.
			Filter nameStockAdjFilter=new StringFilter<Read.Field>(Read.Field.BRANCH_NAME, StringFilter.Qualifier.EQUALS, "(Stock Adjustment)");
			Read<TblBranch> readStockAdjAction=new Read<TblBranch>(Read.Query.BRANCH_COUNTRY_SUPPLIER, nameStockAdjFilter);
			ReadHandler<TblBranch> readStockAdjHandler=new ReadHandler<>();
			// The read runs through a new ReadHandler that is given only the context, not the
			// session passed in. get(0) takes the first match, so at least one row is expected.
			TblBranch stockAdjBranch=readStockAdjHandler.execute(readStockAdjAction, gazelleContext).getData().get(0);
			stockAdjBranch.setTblCountry(entity.getTblCountry());
			CRUDHelper.safeUpdate(stockAdjBranch, gazelleContext, session, transactionTag, false, true);
			
			//update the WWW branch
			Filter nameWWWFilter=new StringFilter<Read.Field>(Read.Field.BRANCH_TYPE, StringFilter.Qualifier.EQUALS, "WWW");
			Read<TblBranch> readWWWAction=new Read<TblBranch>(Read.Query.BRANCH_COUNTRY_SUPPLIER, nameWWWFilter);
			ReadHandler<TblBranch> readWWWHandler=new ReadHandler<>();
			TblBranch wwwBranch=readWWWHandler.execute(readWWWAction, gazelleContext).getData().get(0);
			wwwBranch.setTblCountry(entity.getTblCountry());
			CRUDHelper.safeUpdate(wwwBranch, gazelleContext, session, transactionTag, false, true);	
			
			//update the Self Production supplier
			Filter nameSelfProdFilter=new StringFilter<Read.Field>(Read.Field.SUPPLIER_NAME, StringFilter.Qualifier.EQUALS, "(Self Production)");
			Read<TblSupplier> readSelfProdAction=new Read<TblSupplier>(Read.Query.SUPPLIER_BRANCH_COUNTRY, nameSelfProdFilter);
			ReadHandler<TblSupplier> readSelfProdHandler=new ReadHandler<TblSupplier>();
			// Unlike the two branch reads above, this one filters suppliers by name and returns a
			// TblSupplier.
			TblSupplier selfProdSupplier=readSelfProdHandler.execute(readSelfProdAction, gazelleContext).getData().get(0);
			selfProdSupplier.setTblCountry(entity.getTblCountry());
			CRUDHelper.safeUpdate(selfProdSupplier, gazelleContext, session, transactionTag, false, true);
		}
		
		//update corresponding supplier
		session.evict(entity);
		TblBranch tblBranch=(TblBranch)session.load(TblBranch.class, entity.getBranchId());
		TblSupplier tblSupplier=tblBranch.getTblSupplier();
		
		// These are the same fields copied at creation. The three amounts passed to the supplier
		// constructor as 0.00 are left untouched.
		tblSupplier.setName(entity.getName());
		tblSupplier.setTblCountry(entity.getTblCountry());
		tblSupplier.setAddress(entity.getAddress());
		tblSupplier.setTaxPercent(entity.getTaxPercent());
		tblSupplier.setOfficePhone(entity.getOfficePhone());
		tblSupplier.setEmail(entity.getEmail());
		tblSupplier.setTblTaxCode(entity.getTblTaxCode());
		CRUDHelper.safeUpdate(tblSupplier, gazelleContext, session, transactionTag, false, true);

		// Merge copies the caller's branch state onto the persistent instance, and that merged
		// instance is what the method returns.
		TblBranch result=(TblBranch) session.merge(entity);
		
		logger.exitMethod(methodName,result);
		return result;
	}

	@Override
	public TblBranch propagateDelete(TblBranch entity, GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {

		final String methodName="propagateDelete";
		logger.enterMethod(methodName,entity,gazelleContext,session,transactionTag);
		
		//delete corresponding supplier
		session.evict(entity);
		// The same evict-then-load step as in the update method, so the supplier to delete is
		// taken from the stored branch.
		TblBranch tblBranch=(TblBranch)session.load(TblBranch.class, entity.getBranchId());
		TblSupplier tblSupplier=tblBranch.getTblSupplier();
		CRUDHelper.safeDelete(tblSupplier, gazelleContext, session, transactionTag, false, true);
		
		// The link is cleared on the detached entity before merging, so the merged branch no
		// longer references the deleted supplier.
		entity.setTblSupplier(null);
		TblBranch result=(TblBranch) session.merge(entity);
		
		logger.exitMethod(methodName,result);
		return result;
	}

}
