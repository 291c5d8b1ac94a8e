/*
 * Maps a class to its id and name plus, when the parent class is loaded, a reference to that
 * parent.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblClass;

import java.util.LinkedHashMap;
import java.util.Map;

public class ClassConstructor extends BaseConstructor<TblClass> {
    private static ClassConstructor INSTANCE = null;

    private ClassConstructor() {
    }

    public static ClassConstructor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClassConstructor();
        }
        return INSTANCE;
    }

    @Override
    public Map<String, Object> buildDAO(TblClass object) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("classid", object.getClassId());
        resultMap.put("name", object.getName());

        // Only the parent's id is written, never the parent's own parent, so a chain of any depth
        // yields one level: class 7 under class 3 gives
        // {"classid":7,"name":…,"parentclass":{"classid":3}}.
        TblClass parentTblClass = object.getTblClass();
        if (shouldProcess(parentTblClass)) {
            Map<String, Object> classResultMap = new LinkedHashMap<>();
            classResultMap.put("classid", parentTblClass.getClassId());
            resultMap.put("parentclass", classResultMap);
        }
        return resultMap;
    }
}
