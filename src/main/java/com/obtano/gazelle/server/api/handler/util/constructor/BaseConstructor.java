/*
 * Turns entities into ordered string-keyed maps: subclasses map one entity, the list form maps
 * each entity in input order, and shouldProcess decides whether a related entity may be walked.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.collection.PersistentSet;

public abstract class BaseConstructor<T extends Serializable> {
    public abstract Map<String, Object> buildDAO(T object);

    public List<Map<String, Object>> buildDAOList(List<T> objectList) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (T object : objectList) {
            result.add(buildDAO(object));
        }
        return result;
    }

    public boolean shouldProcess(Object entity) {
        if (entity == null) {
            return false;
        }
        // An uninitialized PersistentSet is skipped so that iterating it does not trigger loading;
        // other objects whose class name holds "$$", the form of generated proxy subclasses, are
        // skipped too.
        if (entity instanceof PersistentSet) {
            return ((PersistentSet)entity).wasInitialized();
        } else {
            return !entity.getClass().getName().contains("$$");
        }
    }
}
