package com.obtano.gazelle.server.crud;

import com.obtano.gazelle.server.actionhandler.CreateHandler;
import com.obtano.gazelle.server.actionhandler.DeleteHandler;
import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.actionhandler.UpdateHandler;
import com.obtano.gazelle.server.constant.DatabaseConstant;
import com.obtano.gazelle.server.function.SettlementForDateFunction;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ClassLoaderUtil;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCashActivity;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.entity.base.GazelleEntity;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.FunctionConstructor;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.TransientObjectException;
import org.hibernate.collection.PersistentSet;

/**
 * Static helpers for the server CRUD layer. They merge the entities of an action into a Hibernate
 * session and flatten entity getters into maps by reflection. They also run the Create, Update and
 * Delete handlers with chosen flags, validate sales against terminal and settlement state, and
 * record cash activities.
 */
public class CRUDHelper {

	private static final int RECURSE_ATTRIBUTES_MAX_DEPTH = 5;

	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(CRUDHelper.class);

	/**
	 * Built on the first call and then returned on every later call. This includes an empty or
	 * partial list left after a class loading exception.
	 */
	private static ArrayList<String> allEntityClasses = null;

	public static ArrayList<String> getAllEntityClasses() {
		String methodName = "getAllEntityClasses";
		logger.enterMethod(methodName);
		if (allEntityClasses == null) {
			ArrayList<String> ret = new ArrayList<String>();
			String packageName = "com.obtano.gazelle.shared.entity";

			try {
				List<Class> classes_ = ClassLoaderUtil.getClasses(packageName);
				for (Class class_ : classes_) {
					ret.add(class_.getName());
				}
			} catch (ClassNotFoundException e) {
				logger.exception(methodName, e);
			} catch (IOException e) {
				logger.exception(methodName, e);
			}
			allEntityClasses = ret;
		}
		logger.exitMethod(methodName, allEntityClasses);
		return allEntityClasses;
	}

	/**
	 * Maps upper-case entity names to entity classes, built once from the table list on first use.
	 */
	public static class QueryToClassMapping {
		private HashMap<String, Class> queryPrefixToClassMap = new HashMap<String, Class>();

		private static QueryToClassMapping instance = null;

		private QueryToClassMapping() {
			for (String table : DatabaseConstant.GAZELLE_TABLES) {
				// Drops the first three characters of the table name, so "tblSale" gives the class
				// TblSale and the key "SALE". Table names must be at least three characters long.
				String withoutTbl = table.substring(3);
				String className = "com.obtano.gazelle.shared.entity.Tbl"
						+ withoutTbl;

				Class entityClass = null;
				try {
					entityClass = Class.forName(className);
				} catch (Throwable e) {
				}
				// Tables with no loadable entity class are left out of the map without any error.
				if (entityClass != null) {
					queryPrefixToClassMap.put(withoutTbl.toUpperCase(),
							entityClass);
				}
			}
		}

		/**
		 * The prefix is the query name up to its first underscore, so
		 * CASHACTIVITY_BRANCH_STAFF_TERMINAL looks up "CASHACTIVITY". Returns null when no entity
		 * class matches. A name without an underscore makes substring(0, -1) throw
		 * StringIndexOutOfBoundsException.
		 */
		public Class getClassFromQuery(Read.Query query)
				throws GazelleException {
			String queryName = query.name();
			int indexOfUnderscore = queryName.indexOf('_');
			String prefix = queryName.substring(0, indexOfUnderscore);
			Class ret = queryPrefixToClassMap.get(prefix);
			if (ret != null) {
				return ret;
			} else {
				return null;
			}
		}

		public static QueryToClassMapping getInstance() {
			if (instance == null) {
				instance = new QueryToClassMapping();
			}
			return instance;
		}

	}

	/**
	 * Non-null arguments whose class name passes the check are replaced in place by their merged
	 * instances. Null arguments are left as they are.
	 */
	public static void mergeAction(Function action, Session session) {
		String methodName = "mergeAction";
		logger.enterMethod(methodName, action, session);
		ArrayList arguments = action.getArguments();
		for (int i = 0; i < arguments.size(); i++) {
			Object argument = arguments.get(i);
			if (argument != null) {
				String className = argument.getClass().getName();
				if (className.toLowerCase().startsWith("tbl")) {
					Object entity = argument;
					Object mergedEntity = session.merge(entity);
					arguments.set(i, mergedEntity);
				}
			}
		}
		logger.exitMethod(methodName);
	}

	/**
	 * Nothing is merged for a Create; the action is only logged.
	 */
	public static void mergeAction(Create action, Session session) {
		String methodName = "mergeAction";
		logger.enterMethod(methodName, action, session);
		logger.exitMethod(methodName);
	}

	/**
	 * Merges the delete's own entities and those of any nested Update or Delete, one level deep.
	 * Other kinds of additional actions are ignored. getAdditionalActions must not return null.
	 */
	public static void mergeAction(Delete action, Session session) {
		String methodName = "mergeAction";
		logger.enterMethod(methodName, action, session);
		ArrayList entities = action.getEntities();
		mergeEntities(entities, session);

		ArrayList<Object> additionalActions = action.getAdditionalActions();
		for (Object additionalAction : additionalActions) {
			if (additionalAction instanceof Update) {
				Update<?> additionalUpdate = (Update<?>) additionalAction;
				mergeEntities(additionalUpdate.getEntities(), session);
			} else if (additionalAction instanceof Delete) {
				Delete<?> additionalDelete = (Delete<?>) additionalAction;
				mergeEntities(additionalDelete.getEntities(), session);
			}
		}
		logger.exitMethod(methodName);
	}

	/**
	 * Same merging as for Delete: the update's own entities, then those of nested Update and
	 * Delete actions, one level deep.
	 */
	public static void mergeAction(Update action, Session session) {
		String methodName = "mergeAction";
		logger.enterMethod(methodName, action, session);

		ArrayList entities = action.getEntities();
		mergeEntities(entities, session);

		ArrayList<Object> additionalActions = action.getAdditionalActions();
		for (Object additionalAction : additionalActions) {
			if (additionalAction instanceof Update) {
				Update<?> additionalUpdate = (Update<?>) additionalAction;
				mergeEntities(additionalUpdate.getEntities(), session);
			} else if (additionalAction instanceof Delete) {
				Delete<?> additionalDelete = (Delete<?>) additionalAction;
				mergeEntities(additionalDelete.getEntities(), session);

			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Each element is replaced by the instance that merge returns, because merge leaves its
	 * argument detached. Callers must read the entities back from the list. A
	 * TransientObjectException is logged and thrown on to the caller.
	 */
	@SuppressWarnings("unchecked")
	private static void mergeEntities(ArrayList entities, Session session) {
		String methodName = "mergeEntities";
		logger.enterMethod(methodName, entities, session);

		try {
			for (int i = 0; i < entities.size(); i++) {
				Object entity = entities.get(i);
				Object mergedEntity = session.merge(entity);
				entities.set(i, mergedEntity);
			}
		} catch (TransientObjectException e) {
			logger.exception(methodName, e);
			throw e;
		}
		logger.exitMethod(methodName);
	}

	/**
	 * Returns five digits padded with zeros, from "00000" to "99999", so 42 becomes "00042".
	 */
	public static String generateTransactionTag() {
		String methodName = "generateTransactionTag";
		logger.enterMethod(methodName);
		String ret = "";
		int rand = new Random().nextInt(100000);
		ret = String.format("%05d", rand);
		logger.exitMethod(methodName, ret);
		return ret;
	}

	/**
	 * This method takes the object and makes a map out of it by calling all
	 * the getter methods that return a String, Boolean, Number or Date type.
	 * The key is the getXXX without the get, so it will return a,b,c if the
	 * methods were named getA(), getB(), getC().
	 * 
	 * @param entity
	 * @return
	 */
	public static Map<String, Object> getAttributes(Object entity) {
		String methodName = "getAttributes";
		logger.enterMethod(methodName, entity);

		Map<String, Object> toBeReturned = new HashMap<String, Object>();
		Class class_ = entity.getClass();
		Method[] methlist = class_.getDeclaredMethods();
		// Only methods declared on the entity's own class are read. getDeclaredMethods gives no
		// fixed order, so when two getters map to the same key, which value is kept depends on
		// that order.
		for (int i = 0; i < methlist.length; i++) {
			Method m = methlist[i];
			String methodName_ = m.getName();
			// ensure enters only for get and no arg methods to avoid
			// ArrayList.get(int) and other nasty methods that may cause
			// Remote exceptions.
			if ((methodName_.startsWith("get") || methodName_.startsWith("is"))
					&& m.getParameterTypes().length == 0) {
				// Every "get" in the name is removed, not just the leading one. An "is" getter
				// keeps its prefix, so isClosed becomes the key "isClosed".
				methodName_ = methodName_.replace("get", "");
				Class returnType = m.getReturnType();
				// only if the return type is String or anything else you want
				// to allow
				if (String.class.isAssignableFrom(returnType)
						|| Boolean.class.isAssignableFrom(returnType)
						|| boolean.class.isAssignableFrom(returnType)
						|| Integer.class.isAssignableFrom(returnType)
						|| int.class.isAssignableFrom(returnType)
						|| Double.class.isAssignableFrom(returnType)
						|| double.class.isAssignableFrom(returnType)
						|| Float.class.isAssignableFrom(returnType)
						|| float.class.isAssignableFrom(returnType)
						|| BigDecimal.class.isAssignableFrom(returnType)
						|| BigInteger.class.isAssignableFrom(returnType)
						|| Date.class.isAssignableFrom(returnType)) {
					// A null result is stored as "", so the map never holds null. A getter that
					// throws is logged and left out of the map.
					try {
						Object result = m.invoke(entity);
						if (result == null) {
							result = "";
						}
						String attributeName = methodName_.replace("get", "");
						attributeName = Character.toLowerCase(attributeName
								.charAt(0)) + attributeName.substring(1);
						toBeReturned.put(attributeName, result);

					} catch (IllegalArgumentException e) {
						logger.exception(methodName, e);
					} catch (IllegalAccessException e) {
						logger.exception(methodName, e);
					} catch (InvocationTargetException e) {
						logger.exception(methodName, e);
					}
				}

			}
		}
		logger.exitMethod(methodName, toBeReturned);
		return toBeReturned;
	}

	/**
	 * This function calls the method getEntityAttributesRecursive some depth
	 * specified by RECURSE_ATTRIBUTES_MAX_DEPTH in CRUDHelper
	 * 
	 * @param entity
	 *            - the entity to gather attributes from
	 * @return a Map of the attributes
	 */
	public static Map<String, Object> getEntityAttributesRecursive(
			GazelleEntity entity) {
		return getEntityAttributesRecursive(entity, RECURSE_ATTRIBUTES_MAX_DEPTH);
	}

	/**
	 * calls the recursive function, uses 0 for recurseDepth, and fills the
	 * Map of Strings/Objects that will be returned
	 * 
	 * @param entity
	 * @param maxRecurseDepth
	 * 
	 * @return a Map of the attributes
	 */
	public static Map<String, Object> getEntityAttributesRecursive(
			GazelleEntity entity, int maxRecurseDepth) {
		String methodName = "getEntityAttributesRecursive";
		logger.enterMethod(methodName, entity, maxRecurseDepth);
		Map<String, Object> toBeReturned = new HashMap<String, Object>();
		getEntityAttributesRecursive_(entity, "", toBeReturned, 0,
				maxRecurseDepth);
		logger.exitMethod(methodName, toBeReturned);
		return toBeReturned;
	}

	/**
	 * @param entity
	 *            - the entity whose attributes are required
	 * @param prefix
	 *            - the attribute prefix - this is the tablename.something or
	 *            something.. in recursive calls
	 * @param toBeReturned
	 *            - the return Map
	 * @param recurseDepth
	 *            - how deep in recursion we are
	 * @param maxRecurseDepth
	 *            - how deep can we recurse?
	 * 
	 */
	@SuppressWarnings({ "unchecked" })
	private static void getEntityAttributesRecursive_(GazelleEntity entity,
			String prefix, Map<String, Object> toBeReturned, int recurseDepth,
			int maxRecurseDepth) {
		// Entity getters are skipped at the last level, so this is reached only through the
		// tblStocks set branch at that level. The call then returns without adding anything.
		if (recurseDepth > maxRecurseDepth) {
			return;
		}

		Class class_ = entity.getClass();
		Method[] methlist = class_.getDeclaredMethods();
		for (int i = 0; i < methlist.length; i++) {
			Method m = methlist[i];
			// getId is excluded below, so the ids of the root and of every nested entity are left
			// out of the map. Only methods declared on the runtime class are seen; inherited
			// getters are not.
			String methodName = m.getName();
			// ensure enters only for get and no arg methods to avoid
			// ArrayList.get(int) and other nasty methods that may cause
			// Remote exceptions.
			if ((methodName.startsWith("get") || methodName.startsWith("is"))
					&& m.getParameterTypes().length == 0
					&& !methodName.equalsIgnoreCase("getid")) {

				methodName = methodName.replace("get", "");
				Class returnType = m.getReturnType();
				// only if the return type is String or anything else you want
				// to allow
				if (String.class.isAssignableFrom(returnType)
						|| Boolean.class.isAssignableFrom(returnType)
						|| boolean.class.isAssignableFrom(returnType)
						|| Integer.class.isAssignableFrom(returnType)
						|| int.class.isAssignableFrom(returnType)
						|| Double.class.isAssignableFrom(returnType)
						|| double.class.isAssignableFrom(returnType)
						|| Float.class.isAssignableFrom(returnType)
						|| float.class.isAssignableFrom(returnType)
						|| BigDecimal.class.isAssignableFrom(returnType)
						|| BigInteger.class.isAssignableFrom(returnType)
						|| Date.class.isAssignableFrom(returnType)
						|| GazelleEntity.class.isAssignableFrom(returnType)
						|| (methodName.equals("TblStocks") && Set.class
								.isAssignableFrom(returnType))) {

					// entities are not followed once the maximum depth is
					// reached
					if ((recurseDepth != maxRecurseDepth || !GazelleEntity.class
							.isAssignableFrom(returnType))) {
						try {
							Object result = m.invoke(entity);
							if (result == null) {
								result = "";
							}

							// the attibute name
							String attributeName = methodName;

							// Unlike getAttributes, the "is" is dropped here, so isClosed becomes
							// "closed". A get prefix was already stripped when the name was read.
							if (attributeName.startsWith("is")) {
								attributeName = attributeName.substring(2);
							}

							// lowercase initials.
							attributeName = Character.toLowerCase(attributeName
									.charAt(0))
									+ attributeName.substring(1);

							if (result instanceof Set) {
								if (result instanceof PersistentSet
										&& !attributeName.equals("tblStocks")) {
									result = "";
								} else {
									// Only the first element the set's iterator yields is read.
									// Its name loses its last character to form the prefix, so
									// "tblStocks" becomes "tblStock". An empty set, or a first
									// element that is not an entity, adds nothing to the map.
									Set resultSet = (Set) result;
									Iterator iterator = resultSet.iterator();
									if (iterator.hasNext()) {
										result = iterator.next();
										attributeName = attributeName
												.substring(0, attributeName
														.length() - 1);

										if (result instanceof GazelleEntity) {
											getEntityAttributesRecursive_(
													(GazelleEntity) result,
													attributeName,
													toBeReturned,
													recurseDepth + 1,
													maxRecurseDepth);
										}
									} else {
										result = "";
									}
								}

							} else if (result instanceof GazelleEntity) {

								// The nested entity's keys are prefixed with this attribute name
								// alone, not the whole path, so sale, then tblTerminal, then
								// tblBranch, then name gives the key "tblBranch.name" and not
								// "tblTerminal.tblBranch.name". A null entity never gets here: it
								// became "" above and is stored under its own name as a plain
								// value.
								getEntityAttributesRecursive_(
										(GazelleEntity) result, attributeName,
										toBeReturned, recurseDepth + 1,
										maxRecurseDepth);
							} else {
								// if prefix then make it PREFIX.attributeName
								if (!prefix.isEmpty()) {
									attributeName = prefix + '.'
											+ attributeName;
								}

								// A key already in the map gets the suffix "_1", so a second
								// "name" under the same prefix is stored as "name_1". A third
								// clash on the same key replaces the "_1" entry.
								if (toBeReturned.containsKey(attributeName)) {
									attributeName = attributeName + '_' + 1;
								}

								// put in the map
								toBeReturned.put(attributeName, result);
							}
						} catch (IllegalArgumentException e) {
							logger.exception(methodName, e);
						} catch (IllegalAccessException e) {
							logger.exception(methodName, e);
						} catch (InvocationTargetException e) {
							logger.exception(methodName, e);
						}

					}
				}
			}
		}
	}

	/**
	 * Returns "null" for a null entity. Otherwise gives the class name followed by the simple
	 * attributes from getAttributes, in HashMap order.
	 */
	public static String getDescriptiveString(Object entity) {
		if (entity == null)
			return "null";
		String toBeReturned = entity.getClass().getName() + " : ";
		Map<String, Object> attributes = CRUDHelper.getAttributes(entity);
		toBeReturned += attributes.toString();
		return toBeReturned;

	}

	/**
	 * 
	 * This function is a wrapper for the UpdateHandler so that the developer
	 * does not need to know it or initialize these different classes.
	 * 
	 * @param item
	 * @param gazelleContext
	 * @param session
	 * @param transactionTag
	 * @param validating
	 * @param propagating
	 * @throws GazelleException
	 */
	public static void safeUpdate(Serializable item,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean validating, boolean propagating)
			throws GazelleException {
		// In this overload, authorizing always takes the value of validating.
		boolean authorizing = validating;

		safeUpdate(item, gazelleContext, session, transactionTag, validating,
				propagating, authorizing);
	}

	/**
	 * 
	 * This function is not as safe as the other safeUpdate since it allows the
	 * developer to specify if they want Validating and Authorizing separately.
	 * Especially their authorizing method may cause infinite recursions.
	 * 
	 * @param item
	 * @param gazelleContext
	 * @param session
	 * @param transactionTag
	 * @param validating
	 * @param propagating
	 * @param authorizing
	 * @throws GazelleException
	 */
	public static void safeUpdate(Serializable item,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean validating, boolean propagating,
			boolean authorizing) throws GazelleException {
		// Wraps the single item in a one-element list for the list overload.
		ArrayList items = new ArrayList();
		items.add(item);

		safeUpdate(items, gazelleContext, session, transactionTag, validating,
				propagating, authorizing);
	}

	/**
	 * 
	 * This function is not as safe as the other safeUpdate since it allows the
	 * developer to specify if they want Validating and Authorizing separately.
	 * Especially their authorizing method may cause infinite recursions.
	 * 
	 * @param items
	 * @param gazelleContext
	 * @param session
	 * @param transactionTag
	 * @param validating
	 * @param propagating
	 * @param authorizing
	 * @throws GazelleException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void safeUpdate(ArrayList items,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean validating, boolean propagating,
			boolean authorizing) throws GazelleException {

		String methodName = "safeUpdate";
		logger.enterMethod(methodName, items.toString(), gazelleContext,
				session, transactionTag, validating, propagating, authorizing);
		// The handler flags must be set before execute, because they are passed to the handler and
		// not to the action.
		Update updateItemAction = new Update(items);
		UpdateHandler handler = new UpdateHandler();
		handler.setPropagating(propagating);
		handler.setValidating(validating);
		handler.setAuthorizing(authorizing);

		handler.execute(updateItemAction, gazelleContext, session,
				transactionTag);
		logger.exitMethod(methodName);
	}

	/**
	 * 
	 * This function is a wrapper for the DeleteHandler so that the developer
	 * does not need to know it or initialize these different classes.
	 * 
	 * @param item
	 * @param gazelleContext
	 * @param session
	 * @param transactionTag
	 * @param validating
	 * @param propagating
	 * @throws GazelleException
	 */
	public static void safeDelete(Serializable item,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean validating, boolean propagating)
			throws GazelleException {
		// In this overload, authorizing always takes the value of validating.
		boolean authorizing = validating;

		ArrayList items = new ArrayList();
		items.add(item);
		safeDelete(items, gazelleContext, session, transactionTag, validating,
				propagating, authorizing);
	}

	/**
	 * 
	 * This function is not as safe as the other safeDelete since it allows the
	 * developer to specify if they want Validating and Authorizing separately.
	 * Especially their authorizing method may cause infinite recursions.
	 * 
	 * @param item
	 * @param gazelleContext
	 * @param session
	 * @param transactionTag
	 * @param validating
	 * @param propagating
	 * @param authorizing
	 * @throws GazelleException
	 */
	public static void safeDelete(Serializable item,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean validating, boolean propagating,
			boolean authorizing) throws GazelleException {
		ArrayList items = new ArrayList();
		items.add(item);
		safeDelete(items, gazelleContext, session, transactionTag, validating,
				propagating, authorizing);
	}

	/**
	 * 
	 * This function is not as safe as the other safeDelete since it allows the
	 * developer to specify if they want Validating and Authorizing separately.
	 * Especially their authorizing method may cause infinite recursions.
	 * 
	 * @param items
	 * @param gazelleContext
	 * @param session
	 * @param transactionTag
	 * @param validating
	 * @param propagating
	 * @param authorizing
	 * @throws GazelleException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void safeDelete(ArrayList items,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean validating, boolean propagating,
			boolean authorizing) throws GazelleException {
		String methodName = "safeDelete";
		logger.enterMethod(methodName, items.toString(), gazelleContext,
				session, transactionTag, validating, propagating, authorizing);
		// The handler flags must be set before execute, because they are passed to the handler and
		// not to the action.
		Delete deleteItemAction = new Delete(items);
		DeleteHandler handler = new DeleteHandler();
		handler.setPropagating(propagating);
		handler.setValidating(validating);
		handler.setAuthorizing(authorizing);
		handler.execute(deleteItemAction, gazelleContext, session,
				transactionTag);
		logger.exitMethod(methodName);

	}

	/**
	 * 
	 * This function is a wrapper for the CreateHandler so that the developer
	 * does not need to know it or initialize these different classes.
	 * 
	 * @param item
	 * @param gazelleContext
	 * @param session
	 * @param transactionTag
	 * @param validating
	 * @param propagating
	 * @throws GazelleException
	 */
	public static void safeCreate(Serializable item,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean validating, boolean propagating)
			throws GazelleException {

		// In this overload, authorizing always takes the value of validating.
		boolean authorizing = validating;

		ArrayList items = new ArrayList();
		items.add(item);

		safeCreate(items, gazelleContext, session, transactionTag, validating,
				propagating, authorizing);
	}

	/**
	 * 
	 * This function is not as safe as the other safeCreate since it allows the
	 * developer to specify if they want Validating and Authorizing separately.
	 * Especially their authorizing method may cause infinite recursions.
	 * 
	 * @param item
	 * @param gazelleContext
	 * @param session
	 * @param transactionTag
	 * @param validating
	 * @param propagating
	 * @param authorizing
	 * @throws GazelleException
	 */
	public static void safeCreate(Serializable item,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean validating, boolean propagating,
			boolean authorizing) throws GazelleException {

		ArrayList items = new ArrayList();
		items.add(item);

		safeCreate(items, gazelleContext, session, transactionTag, validating,
				propagating, authorizing);
	}

	/**
	 * 
	 * This function is not as safe as the other safeCreate since it allows the
	 * developer to specify if they want Validating and Authorizing separately.
	 * Especially their authorizing method may cause infinite recursions.
	 * 
	 * @param items
	 * @param gazelleContext
	 * @param session
	 * @param transactionTag
	 * @param validating
	 * @param propagating
	 * @param authorizing
	 * @throws GazelleException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void safeCreate(ArrayList items,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean validating, boolean propagating,
			boolean authorizing) throws GazelleException {

		String methodName = "safeCreate";
		logger.enterMethod(methodName, items.toString(), gazelleContext,
				session, transactionTag, validating, propagating, authorizing);
		// The handler flags must be set before execute, because they are passed to the handler and
		// not to the action.
		Create createItemAction = new Create(items);
		CreateHandler handler = new CreateHandler();
		handler.setPropagating(propagating);
		handler.setValidating(validating);
		handler.setAuthorizing(authorizing);
		handler.execute(createItemAction, gazelleContext, session,
				transactionTag);
		logger.exitMethod(methodName);

	}

	/**
	 * Validates against the sale's own date and time.
	 */
	public static void validateSettlementExistence(TblSale tblSale,
			GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {

		validateSettlementExistence(tblSale, gazelleContext, session,
				transactionTag, tblSale.getDateTime());

	}

	/**
	 * The rules are checked in order and the first failure throws a ValidationException. A
	 * terminal with a header date is rejected if its header has an end amount or it is closed. It
	 * is also rejected if its open header is neither on the same client day as dateToValidate nor
	 * today. A terminal without a header date skips these checks. Any settlement already present
	 * for the date and the sale's branch is rejected last. The sale must have a terminal, or
	 * getHeaderDateTime fails with a NullPointerException.
	 */
	public static void validateSettlementExistence(TblSale tblSale,
			GazelleContext gazelleContext, Session session,
			String transactionTag, Date dateToValidate) throws GazelleException {
		String methodName = "validateSettlementExistence";
		logger.enterMethod(methodName, tblSale, gazelleContext, session,
				transactionTag);

		TblTerminal tblTerminal = tblSale.getTblTerminal();
		if (tblTerminal.getHeaderDateTime() != null) {
			if (tblTerminal.getHeaderEndAmount() != null) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"terminalNotOpen")
						+ tblTerminal.getName());
			} else if (tblTerminal.isClosed()) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"terminalNotOpen")
						+ tblTerminal.getName());
			} else if (DateUtil.compareClientDate(dateToValidate,
					tblTerminal.getHeaderDateTime(), gazelleContext) != 0
					&& DateUtil.compareClientDate(
							tblTerminal.getHeaderDateTime(), new Date(),
							gazelleContext) != 0) {
				// the open terminal header must be for the validated date or
				// for today
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"terminalNotClosed")
						+ " <b>"
						+ DateUtilServer.formatDate(DateUtil
								.convertFromServerTime(tblTerminal
										.getHeaderDateTime(), gazelleContext))
						+ "</b>");
			}
		}

		// check if there's an existing settlement for this day.
		Function<TblSettlement> function = FunctionConstructor
				.getSettlementForDateFunction(dateToValidate, tblSale
						.getTblBranch());
		SettlementForDateFunction handler = new SettlementForDateFunction();
		TblSettlement tblSettlement = handler.execute(function, gazelleContext,
				session, transactionTag);
		if (tblSettlement != null) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDMessage(gazelleContext, "settlementForDate"));
		}
		logger.exitMethod(methodName);
	}

	/**
	 * This is a utility method to create a cash activity for a given terminal
	 * 
	 * 
	 * @param amount
	 *            - the amount of the added/subtracted
	 * @param reason
	 * @param tblTerminal
	 *            - the entity of the pertaining terminal
	 * @param tblBranch
	 * @param tblStaff
	 * @param gazelleContext
	 * @param session
	 *            - session
	 * @param transactionTag
	 * @throws GazelleException
	 */
	public static void createTblCashActivity(BigDecimal amount, String reason,
			TblTerminal tblTerminal, TblBranch tblBranch, TblStaff tblStaff,
			GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {

		/*
		 * In order to insert this record we need the last entry for the
		 * terminal. If there is none then it will be zero by default as shown
		 * below.
		 */
		TblCashActivity lastCashActivity = null;

		// The previous running amount comes from the single cash activity with the highest id for
		// the same terminal and the same branch. The staff member is not filtered on.
		CompoundFilter filter = new CompoundFilter(
				CompoundFilter.Qualifier.AND);

		ObjectFilter<Read.Field> terminalFilter = new ObjectFilter<Read.Field>(
				Read.Field.CASHACTIVITY_TERMINAL, ObjectFilter.Qualifier.EQUALS,
				tblTerminal);
		filter.addFilter(terminalFilter);
		ObjectFilter<Read.Field> branchFilter = new ObjectFilter<Read.Field>(
				Read.Field.CASHACTIVITY_BRANCH, ObjectFilter.Qualifier.EQUALS,
				tblBranch);
		filter.addFilter(branchFilter);

		Read<TblCashActivity> action = new Read<TblCashActivity>(
				Read.Query.CASHACTIVITY_BRANCH_STAFF_TERMINAL, filter);

		action.setMaxResults(1);
		action.setSortCriteria(new SortCriteria(
				Read.Field.CASHACTIVITY_CASHACTIVITYID,
				SortCriteria.Direction.DESCENDING));
		ReadHandler<TblCashActivity> actionHandler = new ReadHandler<TblCashActivity>();
		ReadResponse<TblCashActivity> response = actionHandler.execute(action,
				gazelleContext, session);

		// With no data, or an empty result, the running amount starts from zero.
		if (response.getData() != null && response.getData().size() >= 1) {
			lastCashActivity = response.getData().get(0);
		} else {
			lastCashActivity = null;
		}

		BigDecimal before = BigDecimal.ZERO;

		if (lastCashActivity != null) {
			before = lastCashActivity.getRunningAmount();
		}

		TblCashActivity tblCashActivity = new TblCashActivity();
		tblCashActivity.setDateTime(new Date());
		tblCashActivity.setAmount(amount);
		// The new running amount is the previous one plus this amount, rounded to 2 places half
		// up. For example, 100.00 plus -12.345 gives 87.655, stored as 87.66. A negative amount
		// lowers the running amount.
		tblCashActivity.setRunningAmount(before.add(amount,
				NumberUtil.getMathContext())
				.setScale(2, RoundingMode.HALF_UP));
		tblCashActivity.setReason(reason);
		tblCashActivity.setTblTerminal(tblTerminal);
		tblCashActivity.setTblBranch(tblBranch);
		tblCashActivity.setTblStaff(tblStaff);

		// This overload passes validating true and propagating false, and authorizing follows
		// validating.
		safeCreate(tblCashActivity, gazelleContext, session, transactionTag,
				true, false);
	}
}
