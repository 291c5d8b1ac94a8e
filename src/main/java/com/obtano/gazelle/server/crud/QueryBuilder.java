/*
 * Turns the client's filter objects into Hibernate Criterion trees for a read query. The public
 * getQueryPart inspects the runtime type of a filter and hands it to one private overload per
 * filter kind. Each overload looks up the persistent property name through the FieldNameMapping
 * given at construction and maps the filter's qualifier to a Restrictions call. Compound filters
 * and the customer-name field recurse back through getQueryPart, so nested filters become nested
 * Criterion objects. Unmapped fields or unsupported qualifiers end in a QueryException whose text
 * comes from GazelleMessages for the stored GazelleContext.
 */
package com.obtano.gazelle.server.crud;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.BigDecimalFilter;
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.DoubleFilter;
import com.obtano.gazelle.shared.action.filter.FieldFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.exception.QueryException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * 
 * QueryBuilder is responsible for building Hibernate criteria from filters.
 * 
 * 
 */
public class QueryBuilder {
    /**
     * One logger is shared by every instance; each public entry point logs its entry and exit
     * through it.
     */
    static GazelleLogger        logger = GazelleLoggerFactory.getLogger(QueryBuilder.class);
    /**
     * Resolves filter fields to Hibernate property names (getFieldName) or, for BigDecimal
     * filters, to SQL aliases (getFieldAlias). A null result means the field has no such name, and
     * the overloads then fail with a QueryException.
     */
    private ReadHandler.FieldNameMapping    fieldNameMapping;
    private Session             session;

    /**
     * Used both to localise QueryException messages and to convert date filter values between
     * server and client time.
     */
    private GazelleContext      gazelleContext;

    // ----------------------------------------------------------------------------------
    public QueryBuilder(ReadHandler.FieldNameMapping fieldNameMapping, Session session, GazelleContext gazelleContext) {

        String methodName = "QueryBuilder";
        logger.enterMethod(methodName, fieldNameMapping, session, gazelleContext);

        // The builder only keeps references; nothing is copied or checked here, so a null mapping
        // surfaces later as a NullPointerException in the first getQueryPartImpl that uses it.
        this.fieldNameMapping = fieldNameMapping;
        this.session = session;
        this.gazelleContext = gazelleContext;

        logger.exitMethod(methodName);
    }

    // ----------------------------------------------------------------------------------
    private Criterion getQueryPartImpl(CompoundFilter filter) throws QueryException {
        // An empty filter list leaves this null, and that null is what getQueryPart returns for
        // the compound filter.
        Criterion returnValue = null;

        if (filter.getFilterList().size() > 0) {
            // Children are folded from the left, so three filters A, B, C under OR become or(or(A,
            // B), C). Each child goes through getQueryPart, so a child may itself be a compound
            // filter.
            returnValue = getQueryPart(filter.getFilterList().get(0));

            // Only AND is checked explicitly; any other qualifier value is combined with OR.
            if (filter.getQualifier() == CompoundFilter.Qualifier.AND) {
                for (int i = 1; i < filter.getFilterList().size(); i++) {
                    returnValue = Restrictions.and(returnValue, getQueryPart(filter.getFilterList().get(i)));
                }
            } else {
                for (int i = 1; i < filter.getFilterList().size(); i++) {
                    returnValue = Restrictions.or(returnValue, getQueryPart(filter.getFilterList().get(i)));
                }
            }
        }

        return returnValue;
    }

    // ----------------------------------------------------------------------------------
    private Criterion getQueryPartImpl(FieldFilter<?> filter) throws QueryException {
        // Both fields must map to properties of the queried entity; the resulting criterion
        // compares two columns of the same row rather than a column with a constant.
        String firstFieldName = fieldNameMapping.getFieldName(filter.getFirstField());
        String secondFieldName = fieldNameMapping.getFieldName(filter.getSecondField());

        // If either field is unmapped, or the qualifier is none of the six handled, control falls
        // to the exception below.
        if (firstFieldName != null && secondFieldName != null) {
            if (filter.getQualifier() == FieldFilter.Qualifier.EQUALS) {
                return Restrictions.eqProperty(firstFieldName, secondFieldName);
            } else if (filter.getQualifier() == FieldFilter.Qualifier.NOTEQUALS) {
                return Restrictions.neProperty(firstFieldName, secondFieldName);
            } else if (filter.getQualifier() == FieldFilter.Qualifier.GREATER) {
                return Restrictions.gtProperty(firstFieldName, secondFieldName);
            } else if (filter.getQualifier() == FieldFilter.Qualifier.LESS) {
                return Restrictions.ltProperty(firstFieldName, secondFieldName);
            } else if (filter.getQualifier() == FieldFilter.Qualifier.GREATER_OR_EQUAL) {
                return Restrictions.geProperty(firstFieldName, secondFieldName);
            } else if (filter.getQualifier() == FieldFilter.Qualifier.LESS_OR_EQUAL) {
                return Restrictions.leProperty(firstFieldName, secondFieldName);
            }
        }

        // The message appends first field, qualifier and second field so the failing filter can be
        // identified from the log.
        throw new QueryException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
                "unableToConstructCriteria") + filter.getFirstField() + ", " + filter.getQualifier() + ", "
                + filter.getSecondField());

    }

    // ----------------------------------------------------------------------------------
    private Criterion getQueryPartImpl(StringFilter<?> filter) throws QueryException {
        // The filter's field is cast to Read.Field, so a StringFilter whose field is of another
        // type throws ClassCastException here before any mapping lookup.
        Read.Field field = (Read.Field) filter.getField();
        String fieldName = fieldNameMapping.getFieldName(field);

        // Even the CUSTOMER_NAME case needs a mapping for CUSTOMER_NAME itself to get past this
        // check, although that mapped name is not used in its branch.
        if (fieldName != null) {
            String value = filter.getValue();

            if (field == Read.Field.CUSTOMER_NAME) {
                // This is a special field which requires special treatment
                // because the person's name is actually comprised of two fields
                // in the database. So instead we filter the first and lastname
                // fields.

                boolean negated = filter.getQualifier() == StringFilter.Qualifier.NOT_EQUALS
                        || filter.getQualifier() == StringFilter.Qualifier.NOT_STARTS_WITH
                        || filter.getQualifier() == StringFilter.Qualifier.NOT_ENDS_WITH;
                // Negated qualifiers are the three NOT_ forms; every other qualifier, including
                // EQUALS and CONTAINS, uses OR.
                CompoundFilter compoundFilter = new CompoundFilter(negated ? CompoundFilter.Qualifier.AND : CompoundFilter.Qualifier.OR);

                // Both parts take the original qualifier. Positive qualifiers join them by OR, so a
                // match on either name part is enough; NOT_ qualifiers join them by AND, so a row
                // passes only when neither part matches.
                compoundFilter.addFilter(new StringFilter<Read.Field>(Read.Field.CUSTOMER_FIRSTNAME, filter.getQualifier(), value));
                // CUSTOMER_FIRSTNAME and CUSTOMER_LASTNAME must themselves be mapped, or the
                // nested call throws a QueryException naming that part.
                compoundFilter.addFilter(new StringFilter<Read.Field>(Read.Field.CUSTOMER_LASTNAME, filter.getQualifier(), value));

                // Calling the compound overload directly skips the logging in getQueryPart for the
                // compound itself. For STARTS_WITH "Jo" the result is firstname like 'Jo%' or
                // lastname like 'Jo%'; for NOT_STARTS_WITH "Jo" it is not(firstname like 'Jo%')
                // and not(lastname like 'Jo%').
                return this.getQueryPartImpl(compoundFilter);
            } else {
                if (filter.getQualifier() == StringFilter.Qualifier.EQUALS) {
                    return Restrictions.eq(fieldName, value);
                } else if (filter.getQualifier() == StringFilter.Qualifier.CONTAINS) {
                    // CONTAINS wraps the value in % on both sides, so "ab" becomes the pattern
                    // "%ab%" and matches "xaby".
                    return Restrictions.like(fieldName, "%" + value + "%");
                } else if (filter.getQualifier() == StringFilter.Qualifier.ENDS_WITH) {
                    // ENDS_WITH puts % only in front: "ab" becomes "%ab", matching "xab" but not
                    // "abx".
                    return Restrictions.like(fieldName, "%" + value);
                } else if (filter.getQualifier() == StringFilter.Qualifier.STARTS_WITH) {
                    return Restrictions.like(fieldName, value + "%");
                } else if (filter.getQualifier() == StringFilter.Qualifier.NOT_EQUALS) {
                    // Negated string qualifiers each have their own branch; any qualifier not
                    // listed here falls through to the exception.
                    return Restrictions.ne(fieldName, value);
                } else if (filter.getQualifier() == StringFilter.Qualifier.NOT_ENDS_WITH) {
                    return Restrictions.not(Restrictions.like(fieldName, "%" + value));
                } else if (filter.getQualifier() == StringFilter.Qualifier.NOT_STARTS_WITH) {
                    return Restrictions.not(Restrictions.like(fieldName, value + "%"));
                }
            }

        }

        // Reached when the field is unmapped or the qualifier has no branch above.
        throw new QueryException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unableToConstructCriteria")
                + filter.getField() + ", " + filter.getQualifier() + ", " + filter.getValue());
    }

    // ----------------------------------------------------------------------------------
    private Criterion getQueryPartImpl(DateFilter<?> filter) throws QueryException {
        String fieldName = fieldNameMapping.getFieldName(filter.getField());

        if (fieldName != null) {
            // The first five qualifiers compare the full timestamp, time of day included.
            if (filter.getQualifier() == DateFilter.Qualifier.EQUALS) {
                return Restrictions.eq(fieldName, filter.getValue());
            } else if (filter.getQualifier() == DateFilter.Qualifier.AFTER) {
                return Restrictions.gt(fieldName, filter.getValue());
            } else if (filter.getQualifier() == DateFilter.Qualifier.BEFORE) {
                return Restrictions.lt(fieldName, filter.getValue());
            } else if (filter.getQualifier() == DateFilter.Qualifier.EQUALSORAFTER) {
                return Restrictions.ge(fieldName, filter.getValue());
            } else if (filter.getQualifier() == DateFilter.Qualifier.EQUALSORBEFORE) {
                return Restrictions.le(fieldName, filter.getValue());
            } else if (filter.getQualifier() == DateFilter.Qualifier.DATE_EQUALSORAFTER) {
                // DATE_EQUALSORAFTER ignores the time of day: the value is cut back to midnight at
                // the start of its day and compared with ge.
                Date startDate = null;
                
                // For client filters the value is converted with convertFromServerTime, truncated
                // there, and converted back with convertToServerTime, so the day boundary is taken
                // on the converted value rather than on the raw server value.
                if (filter.isClient()){
                    Date clientDate = DateUtil.convertFromServerTime(filter.getValue(), gazelleContext);
                    // The deprecated Date(year, month, day, h, m, s) constructor builds the time
                    // in the JVM's default time zone, which is why the result is passed back
                    // through convertToServerTime.
                    startDate = DateUtil.convertToServerTime(new Date(clientDate.getYear(), clientDate.getMonth(), clientDate.getDate(), 0, 0, 0), gazelleContext);                    
                } else {
                    startDate = new Date(filter.getValue().getYear(), filter.getValue().getMonth(), filter.getValue().getDate(), 0, 0, 0);
                }

                return Restrictions.ge(fieldName, startDate);
            } else if (filter.getQualifier() == DateFilter.Qualifier.DATE_EQUALSORBEFORE) {
                // DATE_EQUALSORBEFORE includes the whole day of the value by comparing with lt
                // against the start of the following day.
                Date endDate = null;

                if (filter.isClient()){
                    Date clientDate = DateUtil.convertFromServerTime(filter.getValue(), gazelleContext);
                    // An hour of 24 is normalised by the Date constructor into 00:00 of the next
                    // day, so a value at 15:30 on day D gives an end bound of 00:00 on day D+1.
                    endDate = DateUtil.convertToServerTime(new Date(clientDate.getYear(), clientDate.getMonth(), clientDate.getDate(), 24, 0, 0), gazelleContext);                    
                } else {
                    endDate = new Date(filter.getValue().getYear(), filter.getValue().getMonth(), filter.getValue().getDate(), 24, 0, 0);
                }
                
                return Restrictions.lt(fieldName, endDate);
            } else if (filter.getQualifier() == DateFilter.Qualifier.DATE_EQUALS) {
                // DATE_EQUALS matches any time within the value's day: a value at 15:30 on day D
                // gives the half-open range from 00:00 on D (inclusive) to 00:00 on D+1
                // (exclusive).
                Date startDate = null;
                Date endDate = null;

                if (filter.isClient()){
                    Date clientDate = DateUtil.convertFromServerTime(filter.getValue(), gazelleContext);
                    startDate = DateUtil.convertToServerTime(new Date(clientDate.getYear(), clientDate.getMonth(), clientDate.getDate(), 0, 0, 0), gazelleContext);
                    endDate = DateUtil.convertToServerTime(new Date(clientDate.getYear(), clientDate.getMonth(), clientDate.getDate(), 24, 0, 0), gazelleContext);
                } else {                    
                    startDate = new Date(filter.getValue().getYear(), filter.getValue().getMonth(), filter.getValue().getDate(), 0, 0, 0);
                    endDate = new Date(filter.getValue().getYear(), filter.getValue().getMonth(), filter.getValue().getDate(), 24, 0, 0);
                }

                // Using lt on the end bound keeps the next day's midnight out of the range, so a
                // row stamped exactly at 00:00 on D+1 is not counted as day D.
                return Restrictions.and(Restrictions.ge(fieldName, startDate), Restrictions.lt(fieldName, endDate));
            }
        }

        throw new QueryException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unableToConstructCriteria")
                + filter.getField() + ", " + filter.getQualifier() + ", " + filter.getValue());
    }

    // ----------------------------------------------------------------------------------
    private Criterion getQueryPartImpl(DoubleFilter<?> filter) throws QueryException {
        // Doubles support only equality and ordering; there is no not-equals branch, so that
        // qualifier ends in the exception.
        String fieldName = fieldNameMapping.getFieldName(filter.getField());

        if (fieldName != null) {
            if (filter.getQualifier() == DoubleFilter.Qualifier.EQUALS) {
                return Restrictions.eq(fieldName, filter.getValue());
            } else if (filter.getQualifier() == DoubleFilter.Qualifier.LESS) {
                return Restrictions.lt(fieldName, filter.getValue());
            } else if (filter.getQualifier() == DoubleFilter.Qualifier.GREATER) {
                return Restrictions.gt(fieldName, filter.getValue());
            } else if (filter.getQualifier() == DoubleFilter.Qualifier.LESS_OR_EQUAL) {
                return Restrictions.le(fieldName, filter.getValue());
            } else if (filter.getQualifier() == DoubleFilter.Qualifier.GREATER_OR_EQUAL) {
                return Restrictions.ge(fieldName, filter.getValue());
            }
        }

        throw new QueryException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unableToConstructCriteria")
                + filter.getField() + ", " + filter.getQualifier() + ", " + filter.getValue());
    }

    // ----------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    private Criterion getQueryPartImpl(BigDecimalFilter<?> filter) throws QueryException {
        // The mapped property name is tried first; if the field is unmapped, or the qualifier has
        // no branch, the code goes on to the alias lookup below instead of failing at once.
        String fieldName = fieldNameMapping.getFieldName(filter.getField());

        if (fieldName != null) {
            if (filter.getQualifier() == BigDecimalFilter.Qualifier.EQUALS) {
                return Restrictions.eq(fieldName, filter.getValue());
            } else if (filter.getQualifier() == BigDecimalFilter.Qualifier.LESS) {
                return Restrictions.lt(fieldName, filter.getValue());
            } else if (filter.getQualifier() == BigDecimalFilter.Qualifier.GREATER) {
                return Restrictions.gt(fieldName, filter.getValue());
            } else if (filter.getQualifier() == BigDecimalFilter.Qualifier.LESS_OR_EQUAL) {
                return Restrictions.le(fieldName, filter.getValue());
            } else if (filter.getQualifier() == BigDecimalFilter.Qualifier.GREATER_OR_EQUAL) {
                return Restrictions.ge(fieldName, filter.getValue());
            } else if (filter.getQualifier() == BigDecimalFilter.Qualifier.NOT_EQUALS) {
                return Restrictions.ne(fieldName, filter.getValue());
            }
        }
        
        // we may be working with an SQL calculated field, addressed by its alias.
        fieldName = fieldNameMapping.getFieldAlias(filter.getField());
        
        // Here the criterion is a raw SQL fragment built from the alias and the value's string
        // form, so a field with alias "total", GREATER and 10.5 yields the SQL text "total >
        // 10.5". The alias must be a name that the generated SQL can use at that point.
        if (fieldName != null) { 
            if (filter.getQualifier() == BigDecimalFilter.Qualifier.EQUALS) {
                return Restrictions.sqlRestriction(fieldName + " = " + filter.getValue());
            } else if (filter.getQualifier() == BigDecimalFilter.Qualifier.LESS) {
                return Restrictions.sqlRestriction(fieldName + " < " + filter.getValue());
            } else if (filter.getQualifier() == BigDecimalFilter.Qualifier.GREATER) {
                return Restrictions.sqlRestriction(fieldName + " > " + filter.getValue());
            } else if (filter.getQualifier() == BigDecimalFilter.Qualifier.LESS_OR_EQUAL) {
                return Restrictions.sqlRestriction(fieldName + " <= " + filter.getValue());
            } else if (filter.getQualifier() == BigDecimalFilter.Qualifier.GREATER_OR_EQUAL) {
                return Restrictions.sqlRestriction(fieldName + " >= " + filter.getValue());
            } else if (filter.getQualifier() == BigDecimalFilter.Qualifier.NOT_EQUALS) {
                return Restrictions.sqlRestriction(fieldName + " <> " + filter.getValue());
            }
        }
        
        // Reached only when neither a property name nor an alias gives a criterion.
        throw new QueryException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unableToConstructCriteria")
                + filter.getField() + ", " + filter.getQualifier() + ", " + filter.getValue());
    }

    // ----------------------------------------------------------------------------------
    private Criterion getQueryPartImpl(IntegerFilter<?> filter) throws QueryException {
        // Integers also accept not-equals, named NOTEQUALS in this filter's qualifier set.
        String fieldName = fieldNameMapping.getFieldName(filter.getField());

        if (fieldName != null) {
            if (filter.getQualifier() == IntegerFilter.Qualifier.EQUALS) {
                return Restrictions.eq(fieldName, filter.getValue());
            } else if (filter.getQualifier() == IntegerFilter.Qualifier.LESS) {
                return Restrictions.lt(fieldName, filter.getValue());
            } else if (filter.getQualifier() == IntegerFilter.Qualifier.GREATER) {
                return Restrictions.gt(fieldName, filter.getValue());
            } else if (filter.getQualifier() == IntegerFilter.Qualifier.LESS_OR_EQUAL) {
                return Restrictions.le(fieldName, filter.getValue());
            } else if (filter.getQualifier() == IntegerFilter.Qualifier.GREATER_OR_EQUAL) {
                return Restrictions.ge(fieldName, filter.getValue());
            } else if (filter.getQualifier() == IntegerFilter.Qualifier.NOTEQUALS) {
                return Restrictions.ne(fieldName, filter.getValue());
            }
        }

        throw new QueryException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unableToConstructCriteria")
                + filter.getField() + ", " + filter.getQualifier() + ", " + filter.getValue());
    }

    // ----------------------------------------------------------------------------------
    private Criterion getQueryPartImpl(BooleanFilter<?> filter) throws QueryException {
        String fieldName = fieldNameMapping.getFieldName(filter.getField());

        // EQUALS is the only qualifier accepted for booleans; an unmapped field or any other
        // qualifier throws.
        if (fieldName != null && filter.getQualifier() == BooleanFilter.Qualifier.EQUALS) {
            return Restrictions.eq(fieldName, filter.getValue());
        }

        throw new QueryException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unableToConstructCriteria")
                + filter.getField() + ", " + filter.getQualifier() + ", " + filter.getValue());
    }

    // ----------------------------------------------------------------------------------
    @SuppressWarnings("rawtypes")
    private Criterion getQueryPartImpl(ObjectFilter<?> filter) throws QueryException {
        String fieldName = fieldNameMapping.getFieldName(filter.getField());

        if (fieldName != null) {
            if (filter.getQualifier() == ObjectFilter.Qualifier.EQUALS) {
                // A null value with plain EQUALS is rejected with a message pointing to
                // EQUALS_NULLABLE, which turns a null value into an is-null test.
                if (filter.getValue() == null){
                    throw new QueryException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "useObjectfilterqualifierequals_nullableForNullableObject"));
                }
                return Restrictions.eq(fieldName, filter.getValue());
            } else if (filter.getQualifier() == ObjectFilter.Qualifier.EQUALS_NULLABLE) {
                if (filter.getValue() == null){                    
                    return Restrictions.isNull(fieldName);
                }
                return Restrictions.eq(fieldName, filter.getValue());
            } else if (filter.getQualifier() == ObjectFilter.Qualifier.NOTEQUALS) {
                return Restrictions.ne(fieldName, filter.getValue());
            } else if (filter.getQualifier() == ObjectFilter.Qualifier.ISNULL) {
                return Restrictions.isNull(fieldName);
            } else if (filter.getQualifier() == ObjectFilter.Qualifier.ISNOTNULL) {
                return Restrictions.isNotNull(fieldName);
            } else if (filter.getQualifier() == ObjectFilter.Qualifier.ISEMPTY) {
                // Hibernate's isEmpty and isNotEmpty test the size of a mapped collection, so
                // these two qualifiers only suit collection-valued properties.
                return Restrictions.isEmpty(fieldName);                
            } else if (filter.getQualifier() == ObjectFilter.Qualifier.ISNOTEMPTY) {
                return Restrictions.isNotEmpty(fieldName);
            } else if (filter.getQualifier() == ObjectFilter.Qualifier.ONEOF) {
                // the value holds the list of allowed values; an empty list matches null only
                List ObjectArrayList = (List) filter.getValue();
                Iterator iter = ObjectArrayList.iterator();                
                Object value;
                
                Criterion ret;
                // The first element seeds the chain and each further element is joined with or, so
                // [1, 2, 3] gives or(or(eq 1, eq 2), eq 3).
                if (iter.hasNext()){
                    value = iter.next();
                    ret = Restrictions.eq(fieldName, value);
                } else {
                    ret = Restrictions.isNull(fieldName);
                }
                
                while(iter.hasNext()){
                    value = iter.next();
                    ret = Restrictions.or(ret, Restrictions.eq(fieldName, value));
                }
                return ret;
            }
        }

        // Also reached for an unmapped field or an ObjectFilter qualifier with no branch.
        throw new QueryException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unableToConstructCriteria")
                + filter.getField() + ", " + filter.getQualifier() + ", " + filter.getValue());
    }

    // ----------------------------------------------------------------------------------
    public Criterion getQueryPart(Filter filter) throws QueryException {
        String methodName = "getQueryPart";
        logger.enterMethod(methodName, filter);

        Criterion result = null;

        // Each branch casts to the concrete filter type so that Java picks the matching private
        // overload at compile time.
        if (filter instanceof CompoundFilter) {
            result = getQueryPartImpl((CompoundFilter) filter);
        } else if (filter instanceof StringFilter) {
            result = getQueryPartImpl((StringFilter<?>) filter);
        } else if (filter instanceof DateFilter) {
            result = getQueryPartImpl((DateFilter<?>) filter);
        } else if (filter instanceof IntegerFilter) {
            result = getQueryPartImpl((IntegerFilter<?>) filter);
        } else if (filter instanceof DoubleFilter) {
            result = getQueryPartImpl((DoubleFilter<?>) filter);
        } else if (filter instanceof ObjectFilter) {
            result = getQueryPartImpl((ObjectFilter<?>) filter);
        } else if (filter instanceof BooleanFilter) {
            result = getQueryPartImpl((BooleanFilter<?>) filter);
        } else if (filter instanceof BigDecimalFilter) {
            result = getQueryPartImpl((BigDecimalFilter<?>) filter);
        } else if (filter instanceof FieldFilter) {
            result = getQueryPartImpl((FieldFilter<?>) filter);
        }

        // The built criterion, or null, is logged before returning, so failed lookups show up only
        // as thrown QueryExceptions rather than in this exit log.
        logger.exitMethod(methodName, result);
        return result;
    }

}
