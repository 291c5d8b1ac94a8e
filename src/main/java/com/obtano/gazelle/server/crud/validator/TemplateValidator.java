/*
 * Validates templates before they are saved, with create and update both running validateCommon,
 * which requires a non-empty name and non-empty template text, while delete applies no rule. A
 * failed check throws ValidationException with a localized message, and the static logger records
 * entry and exit of each method.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblTemplate;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class TemplateValidator implements CRUDValidator<TblTemplate> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(TemplateValidator.class);

    @Override
    public void validateCreate(TblTemplate entity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {

        String methodName = "validateCreate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        validateCommon(entity, gazelleContext, session, transactionTag);

        logger.exitMethod(methodName);
    }

    @Override
    public void validateUpdate(TblTemplate entity, TblTemplate currentEntity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {

        String methodName = "validateUpdate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        // The stored entity is ignored, so an update is held to exactly the same rules as a
        // create.
        validateCommon(entity, gazelleContext, session, transactionTag);

        logger.exitMethod(methodName);
    }

    @Override
    public void validateDelete(TblTemplate entity, TblTemplate currentEntity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {

        String methodName = "validateDelete";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        // Any template may be deleted; only entry and exit are logged.
        logger.exitMethod(methodName);
    }

    public void validateCommon(TblTemplate entity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {

        String methodName = "validateCommon";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        // Null and empty are both rejected, checked in that order so isEmpty is never reached on
        // null; a whitespace-only name passes.
        if ((entity.getName() == null) || entity.getName().isEmpty()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidTemplateName"));
        }

        // The template body follows the same null-then-empty rule as the name.
        if (entity.getTemplate() == null || entity.getTemplate().isEmpty()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "templateMustNotBeEmpty"));
        }

        logger.exitMethod(methodName);
    }
}
