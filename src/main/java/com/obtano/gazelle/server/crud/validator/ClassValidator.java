/*
 * Guards the class hierarchy and the tenant's entitled class count when classes are created,
 * updated or deleted. The root is recognised by being its own parent: creating such a class is
 * refused, and deleting one is refused. Every non-root class needs a parent, and an update may not
 * move a class to a different parent. Create and update count the stored classes minus the root
 * and compare the result with EntitlementManager's class limit, reusing the brand scheme. Delete
 * refuses while subclasses or items still belong to the class.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.Iterator;

import org.hibernate.Hibernate;
import org.hibernate.Session;

public class ClassValidator implements CRUDValidator<TblClass> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(ClassValidator.class);

	@Override
	public void validateCreate(TblClass tblClass, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, tblClass, gazelleContext, session, transactionTag);

		validateCommon(tblClass, gazelleContext, session, transactionTag);

		// A new class must name a parent; this check also guards the equals call below from a null
		// parent.
		if (tblClass.getTblClass() == null) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "everyClassShouldHaveParent"));
		}

		// A class whose parent is itself is a root, and a second root may not be created this way.
		if (tblClass.getTblClass().equals(tblClass)) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotCreateRootClass"));
		}

		int maxEntitlement = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledClassCount(); 

		if (maxEntitlement != Integer.MAX_VALUE) {
			Iterator<?> it = session.createQuery("select count(*) from " + TblClass.class.getSimpleName()).iterate();
			int total = ((Long) it.next()).intValue();
			// The iterator is closed once the single count value has been read, which releases the
			// query's result.
			Hibernate.close(it);

			//Root class:
			total--;

			// With the root excluded, 6 stored rows count as 5; against a limit of 5, 5 + 1 > 5
			// rejects the new class, while a limit of 6 allows it.
			if (total + 1 > maxEntitlement) {
				StringBuilder message = new StringBuilder();
				message.append(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave"));
				message.append(maxEntitlement);
				message.append(" ");
				message.append(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "classes"));
				throw new ValidationException(message.toString());
			}
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblClass tblClass, TblClass persistedTblClass, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, tblClass, gazelleContext, session, transactionTag);

		// The class with ID 1 is rejected before any other check, and validateDelete applies the
		// same guard.
		if (tblClass.getClassId() == 1) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "usedBySystem"));
		}
		
		// The parent is compared with the persisted entity's parent, so the stored class must have
		// a non-null parent; any change of parent is refused.
		if (!persistedTblClass.getTblClass().equals(tblClass.getTblClass())) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToModifyParentClass"));
		}

		// The name is checked only after the structural rules, so a forbidden parent change is
		// reported ahead of an empty name.
		validateCommon(tblClass, gazelleContext, session, transactionTag);

		int maxEntitlement = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledClassCount(); 

		if (maxEntitlement != Integer.MAX_VALUE) {
			Iterator<?> it = session.createQuery("select count(*) from " + TblClass.class.getSimpleName()).iterate();
			int total = ((Long) it.next()).intValue();
			Hibernate.close(it);

			//Root class:
			total--;

			// Updates add no row, so after excluding the root they fail only when the stored count
			// already exceeds the limit, for example 7 rows, counted as 6, against a limit of 5.
			if (total > maxEntitlement) {
				StringBuilder message = new StringBuilder();
				message.append(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave"));
				message.append(maxEntitlement);
				message.append(" ");
				message.append(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "classes"));
				throw new ValidationException(message.toString());
			}
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblClass tblClass, TblClass persistedTblClass, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, tblClass, gazelleContext, session, transactionTag);

		if (tblClass.getClassId() == 1) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "usedBySystem"));
		}
		
		TblClass persistedClass = (TblClass) persistedTblClass; 
		// The root test uses the persisted state rather than the submitted entity, so it cannot be
		// bypassed by sending a changed parent.
		if (persistedClass.getTblClass().equals(persistedClass)) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotDeleteRootClass"));
		}

		// Children block deletion first and items second, so a class holding both is reported as
		// having subclasses.
		if (!persistedClass.getTblClasses().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "haveToFirstDeleteSubclassesBelonging"));
		}

		// Items attached directly to this class also prevent deletion until they are removed.
		if (!persistedClass.getTblItems().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "haveToFirstDeleteItemsBelonging"));
		}

		logger.exitMethod(methodName);
	}

	public void validateCommon(TblClass tblClass, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCommon";
		logger.enterMethod(methodName, tblClass, gazelleContext, session, transactionTag);

		if (tblClass.getName().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidClassName"));
		}

		logger.exitMethod(methodName);
	}

}
