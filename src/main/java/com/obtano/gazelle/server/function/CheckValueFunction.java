/*
 * Computes a monetary or points total for one of five kinds chosen by the first argument: gift
 * cards, vouchers, customer account, customer points or stock. The second argument narrows the
 * total to one gift card serial, voucher code, customer or branch. For the first four kinds a null
 * second argument totals every row, which only an HQ context may request. Each branch runs an HQL
 * aggregate on the caller's session and turns the driver's numeric result into a BigDecimal,
 * rounded to two decimals for every kind but gift cards. A tenant setting can switch off tracking
 * for a kind, and then a narrowed request returns null.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.hibernate.Query;
import org.hibernate.Session;

public class CheckValueFunction extends GazelleEntityFunction<BigDecimal> {
    /**
     * Shared by every call for enter and exit tracing; each early return logs its exit first so
     * the pairs stay matched.
     */
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(CheckValueFunction.class);

    @Override
    public BigDecimal execute(Function<BigDecimal> function, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "execute";
        logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);

        String type = null;
        Object obj = null;
        try {
            // Arguments are read by position: index 0 is the kind name, index 1 the filter object
            // or null; a short list or a non-String kind fails here and becomes a
            // ValidationException.
            type = (String)function.getArguments().get(0);
            obj = function.getArguments().get(1);
        } catch (Exception e) {
            throw new ValidationException(e);
        }

        BigDecimal result = BigDecimal.ZERO;

        String tenant = gazelleContext.getTenant();

        // Kind names match case-insensitively, so giftcard and GiftCard both land here.
        if (type.equalsIgnoreCase("GIFTCARD")) {
            // With gift card tracking off for the tenant, a request for one serial yields null,
            // while the all-branches total with a null argument still runs.
            if (!SettingsManager.getInstance(tenant).getBehaviourTrackGiftCardValue() && obj != null) {
                logger.exitMethod(methodName, null);
                return null;
            }

            //If null is passed, the total over all branches is returned, converted with each branch's exchange rate.
            //In this case, user needs to be HQ.

            try {
                if (obj == null) {
                    //Function only allowed in HQ for arg null
                    if (!gazelleContext.isHQ()) {
                        throw new ValidationException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "functionOnlyAccessibleThroughHq"));
                    }
                    //Aggregate all branches exchange rates with respect to HQ's base currency, to return correct total
                    double hqExchangeRate = gazelleContext.getHqTblBranch().getTblCountry().getExchangeRate();
                    // Each card's value is brought into HQ currency by dividing by its branch
                    // country's rate and multiplying by HQ's rate; a value of 100 in a country at
                    // rate 2, with HQ at rate 1, counts as 50.
                    Query sumQuery = session.createQuery("select sum(giftCard.value / country.exchangeRate * " + hqExchangeRate + ") from TblGiftCard giftCard inner join giftCard.tblBranch branch inner join branch.tblCountry country");
                    Object sumObject = sumQuery.uniqueResult();
                    // An aggregate over no rows gives null, reported here as zero; a Double or
                    // BigDecimal is converted, and any other type leaves result at its initial
                    // zero.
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
                } else {
                    // The check throws ValidationException, so the catch below passes it on with
                    // its own message rather than the generic one.
                    if (!(obj instanceof String)) {
                        throw new ValidationException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "serialMustBeString"));
                    }

                    //If obj is not null, sum all giftcards value for the passed serial
                    Query sumQuery = session.createQuery("select sum(giftCard.value / country.exchangeRate * :hqExchangeRate) from TblGiftCard giftCard inner join giftCard.tblBranch branch inner join branch.tblCountry country where giftCard.serialNo = :serialNo");
                    // Same HQ conversion as the total, with the rate and the serial bound as
                    // parameters.
                    sumQuery.setDouble("hqExchangeRate", gazelleContext.getHqTblBranch().getTblCountry().getExchangeRate());
                    sumQuery.setString("serialNo", (String)obj);
                    Object sumObject = sumQuery.uniqueResult();
                    // No card with this serial gives a null sum and a result of zero, so on the
                    // gift card path result is never null after the try; gift card values are also
                    // returned without rounding to two decimals.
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
                }
            } catch (ValidationException ve) {
                // ValidationException is rethrown unchanged so the HQ and argument checks keep
                // their own messages; any other failure, such as a query error, becomes the
                // generic invalid gift card message.
                throw ve;
            } catch (Exception e) {
                throw new GazelleException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "giftCardInvalid"));
            }

            if (result == null) {
                throw new GazelleException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "giftCardInvalid"));
            }
        } else if (type.equalsIgnoreCase("VOUCHER")) {
            // Voucher tracking follows the same rule: switched off, a single-code request returns
            // null.
            if (!SettingsManager.getInstance(tenant).getBehaviourTrackVoucher() && obj != null) {
                logger.exitMethod(methodName, null);
                return null;
            }

            //If null is passed, the total over all branches is returned, converted with each branch's exchange rate.
            //In this case, user needs to be HQ.

            try {
                if (obj == null) {
                    //Function only allowed in HQ for arg null
                    if (!gazelleContext.isHQ()) {
                        throw new ValidationException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "functionOnlyAccessibleThroughHq"));
                    }
                    //Aggregate all branches exchange rates with respect to HQ's base currency, to return correct total
                    double hqExchangeRate = gazelleContext.getHqTblBranch().getTblCountry().getExchangeRate();
                    // The total weights each voucher by its unused quantity before the HQ currency
                    // conversion; a voucher of value 10 with 3 unused, in a branch at rate 1 under
                    // HQ at rate 1, adds 30.
                    Query sumQuery = session.createQuery("select sum(voucher.value * voucher.unusedQty / country.exchangeRate * " + hqExchangeRate + ") from TblVoucher voucher inner join voucher.tblBranch branch inner join branch.tblCountry country");
                    Object sumObject = sumQuery.uniqueResult();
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
                } else {
                    // For a single code the sum uses the plain voucher value, with no unused
                    // quantity or exchange-rate factor.
                    if (!(obj instanceof String)) {
                        throw new ValidationException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "serialMustBeString"));
                    }

                    //If obj is not null, sum all vouchers value for the specified code
                    result = (BigDecimal)session.createQuery("select sum(voucher.value) from TblVoucher voucher where voucher.code = :code").setString("code", (String)obj).uniqueResult();
                }
            } catch (ValidationException ve) {
                throw ve;
            } catch (Exception e) {
                throw new GazelleException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "voucherInvalid"));
            }

            // Null is reached only when no voucher matches the given code, since the total path
            // maps null to zero.
            if (result == null) {
                throw new GazelleException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "voucherInvalid"));
            }

            // Rounds half up to two decimals, so 12.345 becomes 12.35 and 12.344 becomes 12.34.
            result = result.setScale(2, RoundingMode.HALF_UP);
        } else if (type.equalsIgnoreCase("CUSTOMERACCOUNT")) {
            // Customer account tracking can likewise turn a single-customer request into null.
            if (!SettingsManager.getInstance(tenant).getBehaviourTrackCustomerAccountValue() && obj != null) {
                logger.exitMethod(methodName, null);
                return null;
            }

            try {
                if (obj == null) {
                    //Function only allowed in HQ for arg null
                    if (!gazelleContext.isHQ()) {
                        throw new ValidationException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "functionOnlyAccessibleThroughHq"));
                    }
                    //If obj is null, sum all customers account
                    Query sumQuery = session.createQuery("select sum(customer.account) from TblCustomer customer");
                    // Account balances are summed without any currency conversion, unlike gift
                    // cards and vouchers.
                    Object sumObject = sumQuery.uniqueResult();
                    if (sumObject == null) {
                        result = BigDecimal.ZERO;
                    } else {
                        if (sumObject instanceof BigDecimal) {
                            result = (BigDecimal) sumObject;
                        }
                        if (sumObject instanceof Double) {
                            result = new BigDecimal((Double) sumObject);
                        }
                    }
                } else {
                    // Only the customer's id goes into the query, so the account field on the
                    // passed entity itself is never read.
                    if (!(obj instanceof TblCustomer)) {
                        throw new ValidationException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "parameterMustBeTblcustomer"));
                    }

                    //If obj is not null, sum all obj customer account
                    result = (BigDecimal) session.createQuery("select sum(customer.account) from TblCustomer customer where customer.customerId = :customerId").setParameter("customerId", ((TblCustomer) obj).getCustomerId()).uniqueResult();
                }
            } catch (ValidationException ve) {
                throw ve;
            } catch (Exception e) {
                throw new GazelleException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "giftCardInvalid"));
            }

            // Null here means no customer row matched the id or its account is null, reported as
            // customerAccountInvalid.
            if (result == null) {
                throw new GazelleException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "customerAccountInvalid"));
            }

            result = result.setScale(2, RoundingMode.HALF_UP);
        } else if (type.equalsIgnoreCase("CUSTOMERPOINTS")) {
            if (!SettingsManager.getInstance(tenant).getBehaviourTrackCustomerPointsValue() && obj != null) {
                logger.exitMethod(methodName, null);
                return null;
            }

            try {
                if (obj == null) {
                    //Function only allowed in HQ for arg null
                    if (!gazelleContext.isHQ()) {
                        throw new ValidationException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "functionOnlyAccessibleThroughHq"));
                    }
                    //If obj is null, sum all customers points
                    Query sumQuery = session.createQuery("select sum(customer.points) from TblCustomer customer");
                    Object sumObject = sumQuery.uniqueResult();
                    if (sumObject == null) {
                        result = BigDecimal.ZERO;
                    } else {
                        if (sumObject instanceof BigDecimal) {
                            result = (BigDecimal)sumObject;
                        }
                        if (sumObject instanceof Double) {
                            result = new BigDecimal((Double)sumObject);
                        }
                    }
                } else {
                    // Points follow the account path: same id lookup, same null handling and the
                    // same two-decimal rounding.
                    if (!(obj instanceof TblCustomer)) {
                        throw new ValidationException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "parameterMustBeTblcustomer"));
                    }

                    //If obj is not null, sum all obj customer points
                    result = (BigDecimal)session.createQuery("select sum(customer.points) from TblCustomer customer where customer.customerId = :customerId").setParameter("customerId", ((TblCustomer)obj).getCustomerId()).uniqueResult();
                }
            } catch (ValidationException ve) {
                throw ve;
            } catch (Exception e) {
                throw new GazelleException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "giftCardInvalid"));
            }

            // No matching customer gives a null sum and the customerPointsInvalid error.
            if (result == null) {
                throw new GazelleException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "customerPointsInvalid"));
            }

            result = result.setScale(2, RoundingMode.HALF_UP);
        } else if (type.equalsIgnoreCase("STOCK")) {

            // Stock has no tracking setting and no all-branches form: HQ is always required and
            // the argument must be a TblBranch.
            try {
                //Function only allowed in HQ
                if (!gazelleContext.isHQ()) {
                    throw new ValidationException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "functionOnlyAccessibleThroughHq"));
                }

                // A null or non-TblBranch argument fails here; the generic catch below prints the
                // stack trace and wraps it in a ValidationException.
                int branchId = ((TblBranch)obj).getBranchId();

                // Each stock row is valued at its quantity times the item's average unit cost,
                // runningUnitCostSum divided by runningQtySum; a cost sum of 50 over 10 units
                // gives 5 per unit, so 3 in stock adds 15. Rows whose running quantity sum is
                // written as '0.0' or '0' are left out to keep that divisor away from zero.
                String queryString = "select sum(stock.quantity * (CAST(item.runningUnitCostSum, float) / CAST(runningQtySum, float))) from TblStock stock INNER JOIN stock.tblItem item INNER JOIN stock.tblBranch branch WHERE runningQtySum <> '0.0' AND  runningQtySum <> '0' AND branch.branchId = " + branchId;
                // For database type 1 every occurrence of "float" in the query text becomes
                // "big_decimal", a cast that MySQL takes and that keeps the cents, so no other name
                // in this query may contain that word.
                if (HibernateContext.getDatabaseType(tenant) == 1) {
                    queryString = queryString.replace("float", "big_decimal");
                }

                Query sumQuery = session.createQuery(queryString);
                // Depending on the cast chosen above, the sum may come back as BigDecimal, Double,
                // Float or Long, and each is converted; a branch with no qualifying rows gives
                // null and thus zero.
                Object sumObject = sumQuery.uniqueResult();
                if (sumObject == null) {
                    result = BigDecimal.ZERO;
                } else {
                    if (sumObject instanceof BigDecimal) {
                        result = (BigDecimal)sumObject;
                    }
                    if (sumObject instanceof Double) {
                        result = new BigDecimal((Double)sumObject);
                    }
                    if (sumObject instanceof Float) {
                        result = new BigDecimal((Float)sumObject);
                    }
                    if (sumObject instanceof Long) {
                        result = new BigDecimal((Long)sumObject);
                    }

                }
            } catch (ValidationException ve) {
                throw ve;
            } catch (Exception e) {
                e.printStackTrace();
                throw new ValidationException(e);
            }

            // Same half-up rounding to two decimals as the other kinds.
            result = result.setScale(2, RoundingMode.HALF_UP);
        } else {
            // Any other kind name is rejected with invalidType.
            throw new GazelleException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "invalidType"));
        }

        logger.exitMethod(methodName, result);
        return result;
    }
}
