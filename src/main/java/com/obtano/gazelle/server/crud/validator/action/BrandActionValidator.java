/*
 * Checks brand create and update requests by scanning the additional actions bundled with the
 * brand for brand-supplier link rows, and rejects a request that carries the same brand and
 * supplier pair twice. Create and update both hand the first entity and its additional actions to
 * validateCommon. validateCommon keeps one running list across every Create and Update child
 * action, so a pair repeated across two child actions is caught as well as one repeated inside a
 * single action. Delete and read only log entry and exit. A failing check throws before the exit
 * log line is written.
 */
package com.obtano.gazelle.server.crud.validator.action;

import com.obtano.gazelle.server.crud.validator.action.base.CRUDActionValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;

import org.hibernate.Session;

public class BrandActionValidator implements CRUDActionValidator<TblBrand> {

	/**
	 * One logger for the class, shared by every instance and call. Each method logs its name and
	 * arguments on entry and its name on exit.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(BrandActionValidator.class);

	@Override
	public void validateCreateAction(Create<TblBrand> ae, GazelleContext context, Session session, String tag, boolean mainAction) throws GazelleException {
		String methodName = "validateCreateAction";
		logger.enterMethod(methodName, ae, context, session, tag);
		ArrayList<Action<?>> additionalActions = ae.getAdditionalActions();
		// Only the first entity is passed on, and validateCommon only logs it. The duplicate check
		// depends on the additional actions alone.
		validateCommon(ae.getEntities().get(0), additionalActions, context, session, tag);
		// *** Exit
		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdateAction(Update<TblBrand> ae, GazelleContext context, Session session, String tag, boolean mainAction) throws GazelleException {
		String methodName = "validateUpdateAction";
		logger.enterMethod(methodName, ae, context, session, tag);
		ArrayList<Action<?>> additionalActions = ae.getAdditionalActions();
		// Takes the same path as create, so updates obey the same duplicate-link rule.
		validateCommon(ae.getEntities().get(0), additionalActions, context, session, tag);
		// *** Exit
		logger.exitMethod(methodName);

	}

	@Override
	public void validateDeleteAction(Delete<TblBrand> ae, GazelleContext context, Session session, String tag, boolean mainAction) throws GazelleException {
		// No brand-specific rule applies to deletes.
		String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, ae, context, session, tag);

		// *** Exit
		logger.exitMethod(methodName);
	}

	/**
	 * An empty additional-action list passes. Example: a child Create with links (B1,S1) and
	 * (B1,S2), then a child Update with (B1,S1). The first two links are accepted into the list,
	 * and the third matches (B1,S1), so the method throws.
	 */
	protected void validateCommon(TblBrand brand, ArrayList<Action<?>> additionalActions, GazelleContext context, Session session, String tag) throws GazelleException {
		String methodName = "validateCommon";
		logger.enterMethod(methodName, brand, context, session, tag);
		// Accepted links accumulate across all child actions rather than per action.
		ArrayList<TblBrandTblSupplier> brandSuppliers = new ArrayList<TblBrandTblSupplier>();
		for (Action<?> ca : additionalActions) {
			// *** Ensure no ambiguous supplier links
			if (ca instanceof Create<?> && ((Create<?>) ca).getEntities().size() > 0 && ((Create<?>) ca).getEntities().get(0) instanceof TblBrandTblSupplier) {

				// Once the first entity is a link, the whole entity list is iterated as links.
				for (TblBrandTblSupplier bsi : (ArrayList<TblBrandTblSupplier>) ((Create<?>) ca).getEntities()) {
					boolean addItem = true;
					for (TblBrandTblSupplier x : brandSuppliers) {
						// Two links count as the same when both the brand and the supplier are
						// equal by their equals methods.
						if (x.getTblBrand().equals(bsi.getTblBrand()) && x.getTblSupplier().equals(bsi.getTblSupplier())) {
							addItem = false;
							break;
						}
					}
					if (addItem) {
						brandSuppliers.add(bsi);
					} else {
						// The first duplicate aborts validation with the localized
						// ambiguousBrandSupplierLink message.
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "ambiguousBrandSupplierLink"));
					}
				}
			}
			// Updated links are checked against the same list as created ones, so a link both
			// created and updated in one request counts as a duplicate.
			if (ca instanceof Update<?> && ((Update<?>) ca).getEntities().size() > 0 && ((Update<?>) ca).getEntities().get(0) instanceof TblBrandTblSupplier) {
				for (TblBrandTblSupplier bsi : (ArrayList<TblBrandTblSupplier>) ((Update<?>) ca).getEntities()) {
					boolean addItem = true;
					for (TblBrandTblSupplier x : brandSuppliers) {
						if (x.getTblBrand().equals(bsi.getTblBrand()) && x.getTblSupplier().equals(bsi.getTblSupplier())) {
							addItem = false;
							break;
						}
					}
					if (addItem) {
						brandSuppliers.add(bsi);
					} else {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "ambiguousBrandSupplierLink"));
					}
				}
			}
		}

		// *** Exit
		logger.exitMethod(methodName);
	}

	@Override
	public void validateReadAction(Read<TblBrand> ae, GazelleContext context, Session session, String tag, boolean mainAction) throws GazelleException {
		// Reads carry no brand rules.
		String methodName = "validateReadAction";
		logger.enterMethod(methodName, ae, context, session, tag);

		// *** Exit
		logger.exitMethod(methodName);
	}

}
