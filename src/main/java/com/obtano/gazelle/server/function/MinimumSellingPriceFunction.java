/*
 * Computes the lowest price an item may be sold for at a branch. execute reads the item, the
 * branch and a taxable flag from the first three function arguments and passes them to
 * getItemMarkup. Depending on a tenant setting, the minimum is either the normal selling price or
 * the cost price plus three percentage markups taken from the item, its brand supplier and the
 * branch. When the item is taxable but the caller asked for a non-taxable figure, the tax portion
 * is then removed.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

public class MinimumSellingPriceFunction extends GazelleEntityFunction<BigDecimal> {

    // --- member variables -------------------------------------------------------------------------------------------

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(MinimumSellingPriceFunction.class);

    // --- GazelleEntityFunction methods ------------------------------------------------------------------------------

    @Override
    public BigDecimal execute(Function<BigDecimal> function,
            GazelleContext gazelleContext,
            Session session,
            String transactionTag) throws GazelleException {
        String methodName = "execute";
        logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);
        TblItem tblItem = null;
        TblBranch tblBranch = null;
        Boolean taxable = null;
        try {
            tblItem = (TblItem) function.getArguments().get(0);
            tblBranch = (TblBranch) function.getArguments().get(1);
            taxable = (Boolean) function.getArguments().get(2);
        } catch (Exception e) {
            throw new ValidationException(e);
        }
        BigDecimal result = getItemMarkup(tblItem, tblBranch, taxable, gazelleContext, session);
        logger.exitMethod(methodName, result);
        return result;
    }

    // --- action methods ---------------------------------------------------------------------------------------------

    private static BigDecimal getItemMarkup(TblItem item, TblBranch branch, Boolean taxable, GazelleContext gazelleContext, Session session) {
        String methodName = "getItemMarkup";
        logger.enterMethod(methodName, item, branch, gazelleContext, session);
        // When this setting is true, the markup sum below is skipped entirely.
        boolean equalsSellingPrice = SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourMinPriceEqualsSelling();
        logger.debug(methodName, new StringBuilder().append("getBehaviourMinPriceEqualsSelling : ").append(equalsSellingPrice).toString());
        // The incoming item and branch are evicted before loading, so the session returns its own
        // instances keyed by id instead of the objects passed in.
        session.evict(item);
        TblItem loadedItem = (TblItem) session.load(TblItem.class, item.getItemId());
        session.evict(branch);
        TblBranch loadedBranch = (TblBranch) session.load(TblBranch.class, branch.getBranchId());
        // Only the passed branch receives the loaded country. The cost and tax calls below use
        // that branch, while the selling price and tax code use loadedBranch.
        TblCountry tblCountry = (TblCountry) session.load(TblCountry.class, branch.getTblCountry().getCountryId());
        branch.setTblCountry(tblCountry);

        BigDecimal min = BigDecimal.ZERO;
        if (equalsSellingPrice) {
            min = ItemUtil.getSellingPrice(loadedItem, loadedBranch, gazelleContext);
        } else {
            BigDecimal cost = ItemUtil.getCostPrice(loadedItem, branch, gazelleContext);
            // Each percentage is applied to the cost, not compounded. For a cost of 100 with
            // markups of 10, 5 and 5, the result is 100 + 10 + 5 + 5 = 120; movePointLeft(2) turns
            // 10 into 0.10.
            min = cost;
            // from item
            min = min.add(cost.multiply(BigDecimal.valueOf(loadedItem.getSellingMarkupPercent()).movePointLeft(2), NumberUtil.getMathContext()), NumberUtil.getMathContext());
            // from brand supplier
            min = min.add(cost.multiply(BigDecimal.valueOf(loadedItem.getTblBrandTblSupplier().getSellingMarkupPercent()).movePointLeft(2), NumberUtil.getMathContext()), NumberUtil.getMathContext());
            // from branch
            min = min.add(cost.multiply(BigDecimal.valueOf(loadedBranch.getSellingMarkupPercent()).movePointLeft(2), NumberUtil.getMathContext()));
        }
        // Tax is only ever taken out, never added. A non-taxable item keeps its full minimum
        // whatever the flag says.
        if (loadedItem.isTaxable() && false == taxable) {
            // deduct tax
            BigDecimal unitTax = ItemUtil.getTax(min, branch, true, ItemUtil.getTaxCode(loadedItem, loadedBranch));
            min = min.subtract(unitTax, NumberUtil.getMathContext());
        }
        logger.exitMethod(methodName, min);
        return min;
    }
}
