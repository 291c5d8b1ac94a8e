/*
 * Routes create, update, delete and read validation to validators. A shared CommonActionValidator
 * runs first, and then a type-specific CRUDActionValidator chosen by entity class from the
 * ActionValidatorMapping singleton. For writes the class comes from the first entity of the
 * action, and for reads from the query through CRUDHelper.QueryToClassMapping. The mapping is
 * built once when the dispatcher class loads, and every static method shares it and the single
 * common validator instance. Failures surface as GazelleException; when the common validator
 * throws, the specific one is never reached.
 */
package com.obtano.gazelle.server.crud.dispatcher;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.validator.action.BrandActionValidator;
import com.obtano.gazelle.server.crud.validator.action.CollectionActionValidator;
import com.obtano.gazelle.server.crud.validator.action.CommonActionValidator;
import com.obtano.gazelle.server.crud.validator.action.ItemActionValidator;
import com.obtano.gazelle.server.crud.validator.action.OrderActionValidator;
import com.obtano.gazelle.server.crud.validator.action.PaymentActionValidator;
import com.obtano.gazelle.server.crud.validator.action.PurchaseActionValidator;
import com.obtano.gazelle.server.crud.validator.action.SaleActionValidator;
import com.obtano.gazelle.server.crud.validator.action.SaleExceptionActionValidator;
import com.obtano.gazelle.server.crud.validator.action.SettlementActionValidator;
import com.obtano.gazelle.server.crud.validator.action.StockCountActionValidator;
import com.obtano.gazelle.server.crud.validator.action.TransferActionValidator;
import com.obtano.gazelle.server.crud.validator.action.base.CRUDActionValidator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleException;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblStockCount;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.hibernate.Session;

public class ActionValidatorDispatcher {

    /**
     * Resolved during class initialization, so the mapping and every validator instance in it
     * exist before any dispatch method runs and are reused by all calls.
     */
    static ActionValidatorMapping actionValidatorMapping = ActionValidatorMapping
            .getInstance();

    /**
     * One instance serves every action type and is invoked before the type-specific validator in
     * each dispatch method.
     */
    final static CommonActionValidator commonActionValidator = new CommonActionValidator();

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(ActionValidatorDispatcher.class);

    /**
     * Class-keyed registry holding one validator instance per entity class, all created in the
     * private constructor, so supporting a new entity type means adding a put there.
     */
    public static class ActionValidatorMapping {

        /**
         * Raw Class keys. An exact runtime class hits directly with get, while subclasses of a
         * registered class are resolved by the scan in getValidator.
         */
        private HashMap<Class, CRUDActionValidator> actionValidatorMap = new HashMap<Class, CRUDActionValidator>();

        private static ActionValidatorMapping instance = null;

        private ActionValidatorMapping() {
            // Populate the actionValidatorMap
            actionValidatorMap.put(TblSale.class, new SaleActionValidator());
            actionValidatorMap.put(TblPurchase.class, new PurchaseActionValidator());
            actionValidatorMap.put(TblCollection.class,
                    new CollectionActionValidator());
            actionValidatorMap.put(TblSettlement.class,
                    new SettlementActionValidator());
            actionValidatorMap.put(TblOrder.class, new OrderActionValidator());
            actionValidatorMap.put(TblItem.class, new ItemActionValidator());
            actionValidatorMap.put(TblTransfer.class, new TransferActionValidator());
            actionValidatorMap.put(TblPayment.class, new PaymentActionValidator());
            actionValidatorMap.put(TblBrand.class, new BrandActionValidator());
            actionValidatorMap.put(TblSaleException.class, new SaleExceptionActionValidator());
            actionValidatorMap.put(TblStockCount.class, new StockCountActionValidator());
        }

        /**
         * Looks up the exact key first, then any registered class that c extends or implements,
         * else returns null. For example, a subclass of TblSale misses the direct get; the scan
         * then finds TblSale.class assignable and returns the SaleActionValidator. If several
         * registered classes are supertypes of c, the winner depends on HashMap iteration order,
         * which is unspecified. c must not be null: get returns null and isAssignableFrom(null)
         * throws NullPointerException.
         */
        public CRUDActionValidator getValidator(Class c) {
            CRUDActionValidator ret;
            ret = actionValidatorMap.get(c);
            if (ret != null) {
                return ret;
            } else {
                // Fall back to a validator registered for a supertype
                for (final Class c_ : actionValidatorMap.keySet()) {
                    if (c_.isAssignableFrom(c)) {
                        return actionValidatorMap.get(c_);
                    }
                }
            }
            // Neither c nor any of its supertypes is registered; callers treat this as having no
            // specific checks.
            return null;
        }

        /**
         * Creates the mapping on the first call and hands back that same instance afterwards; the
         * dispatcher's static field makes that first call.
         */
        public static ActionValidatorMapping getInstance() {
            if (instance == null) {
                instance = new ActionValidatorMapping();
            }
            return instance;
        }

    }

    /**
     * With an empty entity list nothing is checked, not even the common rules. Otherwise the
     * common checks run, then the validator for the first entity's class. The whole action is
     * validated against that one class, so an action mixing entity types gets only the specific
     * checks of its first entity. The transaction tag and main flag pass unchanged to both
     * validators.
     */
    public static void validateCreateAction(Create create, final GazelleContext gazelleContext,
                                            Session session, String transactionTag, boolean main) throws GazelleException {

        final String methodName = "validateCreateAction";
        logger.enterMethod(methodName, create, gazelleContext, session, transactionTag, main);

        ArrayList entities = create.getEntities();

        if (!entities.isEmpty()) {
            logger.debug(methodName, new StringBuilder("(").append(gazelleContext.getUserName()).append("-")
                    .append(transactionTag).append(") ")
                    .append("validateCreateAction : ")
                    .append(commonActionValidator.getClass().getSimpleName())
                    .toString());
            commonActionValidator.validateCreateAction(create, gazelleContext, session,
                    transactionTag, main);
            // The first element alone decides the specific validator. The cast requires a
            // Serializable entity and throws ClassCastException otherwise.
            Serializable o = (Serializable) entities.get(0);
            Class c = o.getClass();
            CRUDActionValidator cav = actionValidatorMapping.getValidator(c);
            // A null result means neither this class nor any supertype is registered, so the
            // common checks are the only ones applied.
            if (cav != null) {
                logger.debug(methodName, new StringBuilder("(").append(gazelleContext.getUserName()).append("-")
                        .append(transactionTag).append(") ").append("validateCreateAction : ")
                        .append(cav.getClass().getSimpleName()).toString());
                cav.validateCreateAction(create, gazelleContext, session, transactionTag, main);
            }
        }

        logger.exitMethod(methodName);
    }

    /**
     * Same sequence as for creates: an empty entity list skips all validation, the common
     * validator runs first, then the validator for the first entity's class if one is registered.
     */
    public static void validateUpdateAction(Update update, final GazelleContext gazelleContext,
                                            Session session, String transactionTag, boolean main) throws GazelleException {

        final String methodName = "validateUpdateAction";
        logger.enterMethod(methodName, update, gazelleContext, session, transactionTag, main);

        ArrayList entities = update.getEntities();

        if (!entities.isEmpty()) {
            logger.debug(methodName, new StringBuilder("(").append(gazelleContext.getUserName()).append("-")
                    .append(transactionTag).append(") ").append("validateUpdateAction : ")
                    .append(commonActionValidator.getClass().getSimpleName()).toString());
            commonActionValidator.validateUpdateAction(update, gazelleContext, session,
                    transactionTag, main);
            // As in the other write paths, only the first entity's runtime class selects the
            // specific validator.
            Serializable o = (Serializable) entities.get(0);
            Class c = o.getClass();
            CRUDActionValidator cav = actionValidatorMapping.getValidator(c);
            if (cav != null) {
                logger.debug(methodName, new StringBuilder("(").append(gazelleContext.getUserName()).append("-")
                        .append(transactionTag).append(") ").append("validateUpdateAction : ")
                        .append(cav.getClass().getSimpleName()).toString());
                cav.validateUpdateAction(update, gazelleContext, session, transactionTag, main);
            }
        }
        logger.exitMethod(methodName);
    }

    /**
     * Deletes follow the same rules: no entities means no validation, otherwise common checks,
     * then the validator for the first entity's class.
     */
    public static void validateDeleteAction(Delete delete, final GazelleContext gazelleContext,
                                            Session session, String transactionTag, boolean main) throws GazelleException {

        final String methodName = "validateDeleteAction";
        logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag, main);

        ArrayList entities = delete.getEntities();

        if (!entities.isEmpty()) {
            logger.debug(methodName, new StringBuilder("(").append(gazelleContext.getUserName()).append("-")
                    .append(transactionTag).append(") ").append("validateDeleteAction : ")
                    .append(commonActionValidator.getClass().getSimpleName()).toString());
            commonActionValidator.validateDeleteAction(delete, gazelleContext, session,
                    transactionTag, main);
            Serializable o = (Serializable) entities.get(0);
            Class c = o.getClass();
            CRUDActionValidator cav = actionValidatorMapping.getValidator(c);
            if (cav != null) {
                logger.debug(methodName, new StringBuilder("(").append(gazelleContext.getUserName()).append("-")
                        .append(transactionTag).append(") ").append("validateDeleteAction : ")
                        .append(cav.getClass().getSimpleName()).toString());
                cav.validateDeleteAction(delete, gazelleContext, session, transactionTag, main);
            }
        }

        logger.exitMethod(methodName);
    }

    /**
     * Read actions carry a query rather than entities, so the common validator runs
     * unconditionally. The specific validator is picked from the class that CRUDHelper maps the
     * query to. When the query maps to no class, or that class has no validator, only the common
     * checks apply.
     */
    public static void validateReadAction(Read read, final GazelleContext gazelleContext,
                                          Session session, String transactionTag, boolean main) throws GazelleException {

        final String methodName = "validateReadAction";
        logger.enterMethod(methodName, read, gazelleContext, session, transactionTag, main);

        logger.debug(methodName, new StringBuilder("(").append(gazelleContext.getUserName()).append(transactionTag).append(") ")
                .append("validateReadAction : ")
                .append(commonActionValidator.getClass().getSimpleName()).toString());
        commonActionValidator.validateReadAction(read, gazelleContext, session,
                transactionTag, main);
        Class c = CRUDHelper.QueryToClassMapping.getInstance().getClassFromQuery(
                read.getQuery());
        // Guards getValidator, which must not receive a null class.
        if (c != null) {
            CRUDActionValidator cav = actionValidatorMapping.getValidator(c);
            if (cav != null) {
                logger.debug(methodName, new StringBuilder("(").append(gazelleContext.getUserName()).append(transactionTag).append(") ")
                        .append("validateReadAction : ").append(cav.getClass().getSimpleName()).toString());
                cav.validateReadAction(read, gazelleContext, session, transactionTag, main);
            }
        }
        logger.exitMethod(methodName);
    }
}
