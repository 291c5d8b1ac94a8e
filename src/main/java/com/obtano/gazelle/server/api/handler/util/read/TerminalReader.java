/*
 * Supplies the terminal specifics that BaseReader needs: one terminal-with-branch query, request
 * field names mapped to query fields, name-ascending default order, a default filter that keeps
 * only active terminals, and name as the searchable field. TerminalConstructor turns each row into
 * a map.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.TerminalConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblTerminal;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class TerminalReader extends BaseReader<TblTerminal> {

    public TerminalReader(int start, int end, String tenant, HttpServlet servlet, HttpServletRequest servletRequest) {
        super(start, end, tenant, servlet, servletRequest);
    }

    @Override
    public Map<String,Object> buildDAO(TblTerminal object) {
        return TerminalConstructor.getInstance().buildDAO(object);
    }
    
    @Override
    protected Read.Query getQuery(String subQuery) {
        // Returned for every subQuery value. The branchid mapping below points at a branch field
        // of this query.
        return Read.Query.TERMINAL_BRANCH;
    }
    
    @Override
    protected FieldSpec getFieldSpec(String field){
        if(field.equals("name")) {
            return new FieldSpec(Read.Field.TERMINAL_NAME, 2);
        }
        if(field.equals("branchid")) {
            return new FieldSpec(Read.Field.BRANCH_BRANCHID, 0);
        }
        if(field.equals("terminalid")){
            return new FieldSpec(Read.Field.TERMINAL_TERMINALID, 0);
        }
        // Matching is exact and case-sensitive, so unmatched names, including differently cased
        // ones, give null.
        return null;
    }
    
    @Override
    protected SortCriteria getDefaultSortCriteria() {
        return new SortCriteria(Read.Field.TERMINAL_NAME,SortCriteria.Direction.ASCENDING);
    }
    
    @Override
    protected Filter getDefaultFilter(){
        // Keeps only terminals whose active flag equals true.
        return new BooleanFilter<>(Read.Field.TERMINAL_ACTIVE,BooleanFilter.Qualifier.EQUALS,true);
    }
    
    @Override
    protected String[] getSearchFields() {
        // A new array is built on each call, so callers can change it without affecting later
        // calls.
        String[] searchFields = {"name"};
        return searchFields;
    }
    
}
