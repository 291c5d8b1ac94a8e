/*
 * Keeps a customer's loyalty points in step with the sales made to them: a create adds the sale's
 * points, an update takes off the points of the stored sale and adds those of the incoming one,
 * and a delete takes the sale's points off. A sale's points are (amount minus shipping and
 * handling) times the tenant's sale points multiplier, passed through CurrencyUtil.convertCurrency
 * with that sale's exchange rate. Points change only when the multiplier is non-zero and the
 * customer id is not 1. Create returns null, update returns the merged sale or null, and delete
 * always returns the merged sale.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.CurrencyUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.HashSet;

import org.hibernate.Session;

public class SalePropagator implements CRUDPropagator<TblSale> {

	static GazelleLogger	logger	= GazelleLoggerFactory.getLogger(SalePropagator.class);

	@Override
	public TblSale propagateCreate(TblSale entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Both conditions must hold: a zero multiplier turns points off for the tenant, and
		// customer id 1 never collects points.
		if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourSalePointsMultiplier().doubleValue() != 0.0
				&& entity.getTblCustomer().getCustomerId().intValue() != 1) {

			// ------------------------------------------------
			// save customer points
			// ------------------------------------------------

			TblCustomer tblCustomer = (TblCustomer) session.load(TblCustomer.class, entity.getTblCustomer().getCustomerId());

			// The multiplier is read as a double and rebuilt as a BigDecimal under the shared
			// MathContext, so it is rounded to that context's precision.
			BigDecimal multiplier = new BigDecimal(SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourSalePointsMultiplier().doubleValue(), NumberUtil
					.getMathContext());

			BigDecimal oldPoints = tblCustomer.getPoints();
			// Worked example: amount 110, shipping and handling 10, multiplier 2 gives (110 - 10)
			// * 2 = 200 before the exchange rate is applied, so shipping never earns points.
			BigDecimal increment = CurrencyUtil.convertCurrency((entity.getAmount().subtract(entity.getShippingHandling(), NumberUtil.getMathContext()))
					.multiply(multiplier, NumberUtil.getMathContext()), entity.getExchangeRate());

			BigDecimal newPoints = oldPoints.add(increment, NumberUtil.getMathContext());
			tblCustomer.setPoints(newPoints);

			CRUDHelper.safeUpdate(tblCustomer, gazelleContext, session, transactionTag, false, true, false);

			// The sale is pointed at the session-loaded customer that now holds the new points.
			entity.setTblCustomer(tblCustomer);
		}

		logger.exitMethod(methodName, null);
		return null;
	}

	@Override
	public TblSale propagateUpdate(TblSale entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Stays null when the points rule does not apply, so the update then returns null instead
		// of a merged sale.
		TblSale newTblSale = null;

		if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourSalePointsMultiplier().doubleValue() != 0.0
				&& entity.getTblCustomer().getCustomerId().intValue() != 1) {

			// ------------------------------------------------
			// adjust customer points
			// ------------------------------------------------

			// evict the incoming sale and customer so the stored sale can be loaded from the database,
			// and the points of the stored sale can be taken off the customer before adding the new ones

			newTblSale = entity;
			TblCustomer toEvict = entity.getTblCustomer();

			session.evict(toEvict);
			session.evict(newTblSale);

			TblCustomer tblCustomer = (TblCustomer) session.load(TblCustomer.class, toEvict.getCustomerId());
			// This load returns the stored sale, whose amount, shipping and exchange rate give the
			// points to reverse.
			TblSale tblSale = (TblSale) session.load(TblSale.class, newTblSale.getSaleId());

			BigDecimal multiplier = new BigDecimal(SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourSalePointsMultiplier().doubleValue(), NumberUtil
					.getMathContext());

			BigDecimal oldPoints = tblCustomer.getPoints();
			BigDecimal increment = CurrencyUtil.convertCurrency((newTblSale.getAmount().subtract(newTblSale.getShippingHandling(), NumberUtil.getMathContext()))
					.multiply(multiplier, NumberUtil.getMathContext()), entity.getExchangeRate());
			// Each side is converted with its own sale's exchange rate, so the points taken off
			// match those added when the stored sale was saved.
			BigDecimal decrement = CurrencyUtil.convertCurrency((tblSale.getAmount().subtract(tblSale.getShippingHandling(), NumberUtil.getMathContext())).multiply(
					multiplier, NumberUtil.getMathContext()), tblSale.getExchangeRate());

			// Worked example with both rates neutral and multiplier 1: a customer on 500 points, a
			// stored net of 100 and a new net of 150 ends at 500 + 150 - 100 = 550.
			BigDecimal newPoints = oldPoints.add(increment, NumberUtil.getMathContext()).subtract(decrement, NumberUtil.getMathContext());
			tblCustomer.setPoints(newPoints);

			CRUDHelper.safeUpdate(tblCustomer, gazelleContext, session, transactionTag, false, true, false);

			// ------------------------------------------------
			// signal that we've updated this entity, otherwise we have a loop!
			// ------------------------------------------------

			newTblSale = (TblSale) session.merge(newTblSale);
			// The merged copy gets the updated customer so the caller sees the new points on the
			// returned sale.
			newTblSale.setTblCustomer(tblCustomer);
		}

		logger.exitMethod(methodName, newTblSale);
		return newTblSale;
	}

	@Override
	public TblSale propagateDelete(TblSale entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		TblSale result = null;

		if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourSalePointsMultiplier().doubleValue() != 0.0
				&& entity.getTblCustomer().getCustomerId().intValue() != 1) {

			// ------------------------------------------------
			// save customer points
			// ------------------------------------------------

			result = entity;

			// Unlike the update, nothing is evicted here, so the points removed come from the
			// amounts on the incoming entity, not from the stored row.
			TblCustomer tblCustomer = (TblCustomer) session.load(TblCustomer.class, entity.getTblCustomer().getCustomerId());

			BigDecimal multiplier = new BigDecimal(SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourSalePointsMultiplier().doubleValue(), NumberUtil
					.getMathContext());

			BigDecimal oldPoints = tblCustomer.getPoints();
			BigDecimal decrement = CurrencyUtil.convertCurrency((entity.getAmount().subtract(entity.getShippingHandling(), NumberUtil.getMathContext()))
					.multiply(multiplier, NumberUtil.getMathContext()), entity.getExchangeRate());

			// The result can go below zero if the customer had fewer points than the sale earned.
			BigDecimal newPoints = oldPoints.subtract(decrement, NumberUtil.getMathContext());
			tblCustomer.setPoints(newPoints);

			CRUDHelper.safeUpdate(tblCustomer, gazelleContext, session, transactionTag, false, true, false);

			// ------------------------------------------------
			// signal that we've deleted this entity, otherwise we have a loop!
			// ------------------------------------------------

			// detach the payments and items before merging
			entity.setTblSalePayments(new HashSet<>());
			entity.setTblSaleItems(new HashSet<>());

			result = (TblSale) session.merge(entity);
			result.setTblCustomer(tblCustomer);
		} else {
			// detach the payments and items before merging
			entity.setTblSalePayments(new HashSet<>());
			entity.setTblSaleItems(new HashSet<>());

			// Both branches clear the collections and merge, so a delete always returns a merged
			// sale whether or not points changed.
			result = (TblSale) session.merge(entity);
		}

		logger.exitMethod(methodName, result);
		return result;
	}

}
