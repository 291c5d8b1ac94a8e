/*
 * Turns an object graph into JSON and back using json-io's JsonWriter and JsonReader, after first
 * rebuilding the graph through reflection. toPOJO makes a new instance of each object's class and
 * copies every non-private getter that has a matching setter. It recurses into entities and
 * collection elements while depth stays above zero. Within one walk it shares a cache keyed by
 * getHashCode, so repeated references to one saved entity become one copy. Failures are logged
 * rather than thrown, so serializeToJson yields an empty string and deserializeFromJson yields
 * null.
 */
package com.obtano.gazelle.server.cloud;

import com.cedarsoftware.util.io.JsonReader;
import com.cedarsoftware.util.io.JsonWriter;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.base.GazelleEntity;
import com.obtano.gazelle.shared.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Serializer {
	/**
	 * Nesting levels serializeToJson copies; at zero, entity and collection properties are not
	 * set, so they keep the fresh instance's constructor defaults.
	 */
	public static final int DEFAULT_DEPTH = 5;
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(Serializer.class);
	
	/**
	 * Serializes the entities/entity to JSON string
	 * @param object
	 * @return
	 */
	public static String serializeToJson(Object object) {
		String methodName = "serializeToJson";
		logger.enterMethod(methodName,object);
		// Stays empty when JsonWriter throws IOException.
		String json = "";
		try {
			// A new cache per call keeps entity copies from leaking between separate
			// serializations.
			Object objectCleaned = toPOJO(object, DEFAULT_DEPTH, new HashMap<String, GazelleEntity>());
			json = JsonWriter.objectToJson(objectCleaned);			
		} catch (IOException e) {
			logger.exception(methodName, e);
		}
		logger.exitMethod(methodName,json);
		return json;
	}
	
	/**
	 * De-Serialize the JSON to Java Object
	 * @param json
	 * @return
	 */
	public static Object deserializeFromJson(String json) {
		String methodName = "deserializeFromJson";
		logger.enterMethod(methodName,json);
		Object object = null;
		try {
			// On IOException the result stays null; sendToServer treats null as an unreadable
			// reply.
			object = JsonReader.jsonToJava(json);
		} catch (IOException e) {
			logger.exception(methodName, e);
		}
		logger.exitMethod(methodName,object);
		
	    return object; 
	}	
	
	
	/**
	 * Converts any object to POJO using Reflection
	 * @param fromObj
	 * @param depth
	 * @return
	 */
	public static Object toPOJO(Object fromObj, int depth) {
		return toPOJO(fromObj, depth, new HashMap<String, GazelleEntity>());
	}
	
	/**
	 * Recursive worker; all calls in one walk pass the same entityCacheMap.
	 */
	private static Object toPOJO(Object fromObj, int depth, Map<String,GazelleEntity> entityCacheMap) {
		String methodName = "toPOJO";
		logger.enterMethod(methodName,fromObj,depth);
		// Skip proxy and inner classes
		if(fromObj.getClass().getSimpleName().indexOf('$') > 0) {
			logger.exitMethod(methodName,null);
			return null;
		}
		Object toObj = null;
		Class pojoClass = null;
		try {
			pojoClass = Class.forName(fromObj.getClass().getName());
			if(fromObj instanceof GazelleEntity) {
				GazelleEntity fromEntity = (GazelleEntity)fromObj;
				// An entity already copied in this walk gets its cached copy back, and the loop
				// below sets its properties again.
				String hashCode = getHashCode(fromEntity);
				toObj = entityCacheMap.get(hashCode);
				if(toObj == null) {
					toObj = Class.forName(fromObj.getClass().getName()).newInstance();
					// Registered before its properties are copied, so a reference back to this
					// entity deeper down gets the same instance; recursion still ends only when
					// depth reaches zero.
					entityCacheMap.put(hashCode, (GazelleEntity)toObj);
				}
			} else {
				toObj = Class.forName(fromObj.getClass().getName()).newInstance();
			}
		} catch (Exception e) {
			logger.exception(methodName, e);
		}
		// getDeclaredMethods lists only this class's own methods, so properties inherited from a
		// superclass are not copied.
		Method[] methods = pojoClass.getDeclaredMethods();
	   	for(int i=0; i<methods.length; i++) {
	   	    Method getterMethod = methods[i];
	   	    String getterMethodName = getterMethod.getName();
	   	    
	   	    // Only getter methods are relevant
	   	    if(getterMethodName.startsWith("get") || getterMethodName.startsWith("is")) {
	   	    	// Do not process private methods
	   	    	if(Modifier.isPrivate(getterMethod.getModifiers())) {
	   	    		continue;
	   	    	}
				Method setterMethod = null;			
	
				try {
	   	            // The setter must take exactly the getter's return type; "isActive" is left
	   	            // unchanged here, so the second lookup below turns it into "setActive".
	   	            setterMethod = pojoClass.getDeclaredMethod(getterMethodName.replaceFirst("^get","set"), getterMethod.getReturnType());
	   	        } catch (NoSuchMethodException e) {
	   	        }
	
				if (setterMethod == null) {
					try {
						setterMethod = pojoClass.getDeclaredMethod(getterMethodName.replaceFirst("^is","set"), getterMethod.getReturnType());
					} catch (NoSuchMethodException e) {
					}
				}
				
	   	        if(setterMethod != null) {
	   	        	// setter method exist
	   	   	        try {
						Object value = getterMethod.invoke(fromObj);
						if(value == null) {
							// Null is written explicitly, unlike entities and collections past the
							// depth limit, which are skipped.
							setPOJO(toObj, setterMethod, null);
						} else if(value instanceof GazelleEntity) {
							if(depth > 0) {
								setPOJO(toObj, setterMethod, toPOJO(value, depth -1, entityCacheMap));
							}
						} else if(value instanceof Collection) {
							if(depth > 0) {
								Collection fromColl = (Collection)value;
								Collection toColl = null;
								// Only a declared type of exactly Set gets a HashSet; every other
								// collection type gets an ArrayList.
								if(getterMethod.getReturnType() == Set.class) {
									toColl = new HashSet<Object>(0);
								} else {
									toColl = new ArrayList<Object>(0);
								}
								for (Object object : fromColl) {
									// Nulls, strings and numbers are kept as they are; any other
									// element is copied one level deeper, and a '$' class element
									// becomes null.
									toColl.add(object == null || object instanceof String || object instanceof Number ? object : toPOJO(object, depth -1, entityCacheMap));
								}
								setPOJO(toObj, setterMethod, toColl);
							}
						} else {
							// Other values, such as strings or dates, are passed by reference, not
							// copied.
							setPOJO(toObj, setterMethod, value);
	   					}
					} catch (Exception e) {
						// A failure on one property is logged and the loop moves on to the next.
						logger.exception(methodName, e);
					}
	   	   	    }
	   	    }
	   	}
	   	logger.exitMethod(methodName,toObj);
	   	return toObj;
	}

	/**
	 * Exceptions from the setter propagate to the caller's per-property catch.
	 */
	private static void setPOJO(Object toObj, Method setterMethod, Object value) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		String methodName = "setPOJO";
		logger.enterMethod(methodName,toObj,setterMethod,value);
		setterMethod.invoke(toObj, value);
		logger.exitMethod(methodName);
	}

    /**
     * Create a hash code for the entity
     * Using the lower-cased entity class name and the id as key,
     * or a random key for unsaved sale items and sale payments
     * @param gazelleEntity
     * @return
     */
    private static String getHashCode(GazelleEntity gazelleEntity) {
    	String methodName = "getHashCode";
    	logger.enterMethod(methodName,gazelleEntity);
    	String hashCode = "";
    	Integer id = gazelleEntity.getId();	
    	String entityName = gazelleEntity.getEntityClass().getName().toLowerCase();
    	// An unsaved sale item or sale payment gets a random key, so each becomes its own copy;
    	// every other entity uses class name and id, e.g. id 7 gives "<lowercased class name>_7",
    	// and unsaved ones of one class share "<name>_null".
    	if(id == null && (entityName.contains("saleitem") || entityName.contains("salepayment"))) {
    		hashCode = StringUtil.generateRandomAlphabet(5, true);
    	} else {
    		hashCode = entityName + "_" + id;	
    	}
    	logger.exitMethod(methodName,hashCode);
    	return hashCode;
    }
	
	
	
}
