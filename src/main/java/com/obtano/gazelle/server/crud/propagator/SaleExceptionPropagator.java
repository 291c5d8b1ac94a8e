/*
 * When an EXCHANGE sale exception that refers to another sale exception is created, this writes a
 * reversing sale line. When an exception is deleted, it unlinks the exception's sale lines and
 * saves them. Both paths go through CRUDHelper with the caller's session and transaction tag;
 * update only logs.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblSaleException;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.hibernate.Session;

public class SaleExceptionPropagator
		implements CRUDPropagator<TblSaleException> {
	static final String EXCHANGE_PREFIX_EMPTY = "(EXC)";
	static final String EXCHANGE_PREFIX = "(EXC) : ";
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SaleExceptionPropagator.class);

	public SaleExceptionPropagator() {}

	public TblSaleException propagateCreate(TblSaleException entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "propagateCreate";
		logger.enterMethod(methodName, new Object[] { entity, gazelleContext, session, transactionTag });
		TblSaleException resultTblSaleException = entity.getTblSaleException();
		// The type check ignores letter case; if either condition fails, no line is written.
		if ((resultTblSaleException != null) && (entity.getExceptionType().equalsIgnoreCase("EXCHANGE"))) {
			// The first line from the sale-item collection's iterator is taken as the cause; with
			// no lines, next() throws NoSuchElementException.
			TblSaleItem causeTblSaleItem = (TblSaleItem)entity.getTblSaleItems().iterator().next();
			String description = causeTblSaleItem.getItemDescription();
			// "Blue shirt" becomes "(EXC) : Blue shirt" and an empty description becomes "(EXC)".
			// A description already starting with "(EXC) : " stays as it is, so prefixes don't
			// stack.
			if (!description.startsWith("(EXC) : ")) {
				if (description.isEmpty()) {
					description = "(EXC)";
				} else {
					description = "(EXC) : " + description;
				}
			}

			// The line is on the same sale and item with the exception's quantity negated, so 2
			// becomes -2, and zero for the remaining constructor values. Its unit cost is also
			// zeroed and it is marked for printing.
			TblSaleItem inversed = new TblSaleItem(causeTblSaleItem.getTblSale(), causeTblSaleItem.getTblItem(), description, 0 - entity.getQuantity().intValue(), BigDecimal.ZERO, 0, BigDecimal.ZERO);
			inversed.setTblSaleException(resultTblSaleException);
			inversed.setUnitCost(BigDecimal.ZERO);
			inversed.setPrint(true);
			CRUDHelper.safeCreate(inversed, gazelleContext, session, transactionTag, false, true);
		}
		
		logger.exitMethod(methodName, null);
		return null;
	}

	public TblSaleException propagateUpdate(TblSaleException entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "propagateUpdate";
		logger.enterMethod(methodName, new Object[] { entity, gazelleContext, session, transactionTag });

		logger.exitMethod(methodName, null);
		return null;
	}

	public TblSaleException propagateDelete(TblSaleException entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "propagateDelete";
		logger.enterMethod(methodName, new Object[] { entity, gazelleContext, session, transactionTag });

		// Merging gives a managed exception whose sale-item collection can be walked and changed.
		entity = (TblSaleException)session.merge(entity);
		// The lines are copied to a separate list first, because removing from the collection
		// while iterating over it could throw ConcurrentModificationException.
		ArrayList<TblSaleItem> toBeRemoved = new ArrayList<TblSaleItem>();
		for (TblSaleItem tblSaleItem : entity.getTblSaleItems()) {
			toBeRemoved.add(tblSaleItem);
		}
		
		for (TblSaleItem tblSaleItem : toBeRemoved) {
			entity.getTblSaleItems().remove(tblSaleItem);
		}
		
		// Both sides of the link are cleared: the collection no longer holds the lines, and each
		// line's exception reference becomes null.
		for (TblSaleItem tblSaleItem : toBeRemoved) {
			tblSaleItem.setTblSaleException(null);
		}
		

		// Each line is saved, not deleted; it stays on its sale, detached from the exception.
		for (TblSaleItem tblSaleItem : toBeRemoved) {
			CRUDHelper.safeUpdate(tblSaleItem, gazelleContext, session, transactionTag, false, true);
		}
		
		logger.exitMethod(methodName, null);
		return null;
	}
}
