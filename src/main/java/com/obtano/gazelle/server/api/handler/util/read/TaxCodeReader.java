/*
 * Supplies the tax-code specifics that BaseReader needs to page through tax codes for a tenant:
 * one fixed query, a mapping from request field names to query fields, name-ascending default
 * order, no default filter, and name as the only search field. TaxCodeConstructor turns each row
 * into a map.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.TaxCodeConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblTaxCode;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class TaxCodeReader extends BaseReader<TblTaxCode> {

    public TaxCodeReader(int start, int end, String tenant, HttpServlet servlet, HttpServletRequest servletRequest) {
        super(start, end, tenant, servlet, servletRequest);
    }

    @Override
    public Map<String,Object> buildDAO(TblTaxCode object) {
        return TaxCodeConstructor.getInstance().buildDAO(object);
    }
    
    @Override
    protected Read.Query getQuery(String subQuery) {
        // The subQuery argument is ignored, so every request runs this same query.
        return Read.Query.TAXCODE_;
    }
    
    @Override
    protected FieldSpec getFieldSpec(String field){
        if(field.equals("name")) {
            return new FieldSpec(Read.Field.TAXCODE_NAME, 2);
        }
        if(field.equals("taxcodeid")){
            return new FieldSpec(Read.Field.TAXCODE_TAXCODEID, 0);
        }
        // Any other field name, including a differently cased one such as "Name", gives null. A
        // null field throws NullPointerException at the equals call.
        return null;
    }
    
    @Override
    protected SortCriteria getDefaultSortCriteria() {
        return new SortCriteria(Read.Field.TAXCODE_NAME,SortCriteria.Direction.ASCENDING);
    }
    
    @Override
    protected Filter getDefaultFilter(){
        return null;
    }
    
    @Override
    protected String[] getSearchFields() {
        String[] searchFields = {"name"};
        return searchFields;
    }
    
}
