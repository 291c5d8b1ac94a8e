/*
 * Returns the total of all sales for one customer across every branch, expressed in HQ's currency
 * and rounded to two decimals. The single argument is the customer's id as an Integer, and the
 * call is refused unless the context is HQ.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.hibernate.Query;
import org.hibernate.Session;

public class CustomerTotalSaleFunction extends GazelleEntityFunction<BigDecimal> {
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(CustomerTotalSaleFunction.class);

    @Override
    public BigDecimal execute(Function<BigDecimal> function, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "execute";
        logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);

        Integer customerId;

        try {
            // A missing argument or one that is not an Integer becomes a ValidationException.
            customerId = (Integer)function.getArguments().get(0);
        } catch (Exception e) {
            throw new ValidationException(e);
        }

        BigDecimal result = BigDecimal.ZERO;

        //Function only allowed in HQ
        if (!gazelleContext.isHQ()) {
            throw new ValidationException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "functionOnlyAccessibleThroughHq"));
        }
        //Aggregate all branches exchange rates with respect to HQ's base currency, to return correct total
        double hqExchangeRate = gazelleContext.getHqTblBranch().getTblCountry().getExchangeRate();
        // Each sale amount is divided by its branch country's rate and multiplied by HQ's, so 200
        // in a country at rate 4 with HQ at rate 2 counts as 100.
        Query sumQuery = session.createQuery("select sum(sale.amount / country.exchangeRate * " + hqExchangeRate + ") from TblSale sale inner join sale.tblBranch branch inner join branch.tblCountry country inner join sale.tblCustomer customer where customer.customerId = :customerId");
        sumQuery.setParameter("customerId", customerId);
        // An aggregate query yields one row, so next() has a value to take; that value is null
        // when the customer has no sales, which becomes zero.
        Object sumObject = sumQuery.iterate().next();
        if (sumObject == null) {
            result = BigDecimal.ZERO;
        } else {
            if (sumObject instanceof Double) {
                result = new BigDecimal((Double)sumObject);
            }
            if (sumObject instanceof BigDecimal) {
                result = (BigDecimal)sumObject;
            }
        }

        // Rounds half up to two places; a Double sum is converted with new BigDecimal(double), so
        // the rounding works on its exact binary value.
        result = result.setScale(2, RoundingMode.HALF_UP);

        logger.exitMethod(methodName, result);
        return result;
    }


}
