/*
 * Totals the cash taken at one terminal on one day by adding the amounts of sale payments and of
 * collection payments whose payment method is named Cash. execute reads the terminal and date from
 * the function arguments and passes them to getPayment, which runs two Read actions through
 * ReadHandler on the caller's session and sums their rows. The total starts at zero, so a day
 * without cash payments returns zero, and it is not rounded to a fixed scale.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.entity.TblCollectionPayment;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.Session;

public class DayPaymentFunction extends GazelleEntityFunction<BigDecimal> {
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(DayPaymentFunction.class);

    @Override
    public BigDecimal execute(Function<BigDecimal> function, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "execute";
        logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);

        TblTerminal tblTerminal = null;
        Date date = null;

        try {
            // Argument 0 must be a TblTerminal and argument 1 a Date; a wrong type or a short list
            // becomes a ValidationException.
            tblTerminal = (TblTerminal)function.getArguments().get(0);
            date = (Date)function.getArguments().get(1);
        } catch (Exception e) {
            throw new ValidationException(e);
        }

        BigDecimal result = getPayment(tblTerminal, date, gazelleContext, session, transactionTag);

        logger.exitMethod(methodName, result);
        return result;
    }

    /**
     * transactionTag is only logged here; both reads use the given context and session.
     */
    private BigDecimal getPayment(TblTerminal tblTerminal,
                                  Date date,
                                  GazelleContext gazelleContext,
                                  Session session,
                                  String transactionTag) throws GazelleException {
        String methodName = "getPayment";
        logger.enterMethod(methodName, tblTerminal, date, gazelleContext, session, transactionTag);

        BigDecimal result = BigDecimal.ZERO;

        // All three conditions must hold: the sale's terminal, a sale date on the same day as
        // date, and a payment method named Cash, so payments by any other method are left out.
        CompoundFilter filter = new CompoundFilter(CompoundFilter.Qualifier.AND);
        filter.addFilter(new ObjectFilter<>(Read.Field.SALE_TERMINAL, ObjectFilter.Qualifier.EQUALS, tblTerminal));
        filter.addFilter(new DateFilter<>(Read.Field.SALE_DATETIME, DateFilter.Qualifier.DATE_EQUALS, date));
        filter.addFilter(new StringFilter<>(Read.Field.PAYMENTMETHOD_NAME, StringFilter.Qualifier.EQUALS, "Cash"));
        Read<TblSalePayment> action = new Read<>(Read.Query.SALEPAYMENT_PAYMENTMETHOD_SALE_BRANCH_TERMINAL, filter);
        ReadHandler<TblSalePayment> actionHandler = new ReadHandler<>();
        ReadResponse<TblSalePayment> readResponse = actionHandler.execute(action, gazelleContext, session);
        for (TblSalePayment salePayment : readResponse.getData()) {
            logger.debug(methodName, "TblSalePayment " + salePayment.getAmount());
            // Each addition uses the math context from NumberUtil, so every step is rounded to
            // that context's precision rather than kept exact.
            result = result.add(salePayment.getAmount(), NumberUtil.getMathContext());
        }

        // Collection payments are filtered the same way on their own terminal and date fields and
        // added to the same running total as the sale payments.
        CompoundFilter collectionFilter = new CompoundFilter(CompoundFilter.Qualifier.AND);
        collectionFilter.addFilter(new ObjectFilter<>(Read.Field.COLLECTION_TERMINAL, ObjectFilter.Qualifier.EQUALS, tblTerminal));
        collectionFilter.addFilter(new DateFilter<>(Read.Field.COLLECTION_DATETIME, DateFilter.Qualifier.DATE_EQUALS, date));
        collectionFilter.addFilter(new StringFilter<>(Read.Field.PAYMENTMETHOD_NAME, StringFilter.Qualifier.EQUALS, "Cash"));
        Read<TblCollectionPayment> collectionAction = new Read<>(Read.Query.COLLECTIONPAYMENT_COLLECTION_PAYMENTMETHOD_SALE_BRANCH_TERMINAL, collectionFilter);
        ReadHandler<TblCollectionPayment> collectionActionHandler = new ReadHandler<>();
        ReadResponse<TblCollectionPayment> collectionReadResponse = collectionActionHandler.execute(collectionAction, gazelleContext, session);
        for (TblCollectionPayment collPayment : collectionReadResponse.getData()) {
            logger.debug(methodName, "TblCollectionPayment " + collPayment.getAmount());
            result = result.add(collPayment.getAmount(), NumberUtil.getMathContext());
        }

        logger.exitMethod(methodName, result);
        return result;
    }
}
