package com.obtano.gazelle.server.www.paypal;

import com.paypal.sdk.core.nvp.NVPEncoder;
import com.paypal.sdk.exceptions.PayPalException;
import com.paypal.sdk.profiles.APIProfile;
import com.paypal.sdk.profiles.ProfileFactory;
import com.paypal.sdk.services.NVPCallerServices;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.util.NumberUtil;
import com.obtano.gazelle.shared.www.Cart;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Static helpers for PayPal NVP calls. Both amount methods multiply every price by conversionRate
 * and round to 2 decimal places with HALF_UP.
 */
public class PaypalUtil {
	
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(PaypalUtil.class);
	
	private static APIProfile getProfile(PaypalProperties paypalProperties) throws PayPalException{
		String methodName = "getProfile";
		logger.enterMethod(methodName);
		
		APIProfile profile = null;
		profile = ProfileFactory.createSignatureAPIProfile();
		profile.setAPIUsername(paypalProperties.getApiUsername());
		profile.setAPIPassword(paypalProperties.getApiPassword());
		profile.setSignature(paypalProperties.getApiSignature());
		profile.setEnvironment(paypalProperties.getEnvironment());
		profile.setSubject("");
		
		logger.exitMethod(methodName, profile);
		
		return profile;
	}
	
	/**
	 * Returns a new caller on every call, set up with a signature profile built from the given
	 * properties. Any PayPalException from building the profile propagates.
	 */
	public static NVPCallerServices getCaller(PaypalProperties paypalProperties) throws PayPalException{
		String methodName = "getCaller";
		logger.enterMethod(methodName);
		
		APIProfile profile = getProfile(paypalProperties);
		NVPCallerServices caller = new NVPCallerServices();
		caller.setAPIProfile(profile);

		logger.exitMethod(methodName, caller);
		return caller;

	}
	
	/**
	 * encodes a cart for transmission to paypal. conversionRate is used to convert all monetary amounts from the site's default currency
	 * to the currency given to paypal by this method
	 * @param encoder
	 * @param cart
	 * @param conversionRate
	 */
	public static void encodeCart(NVPEncoder encoder, Cart cart, double conversionRate){
		String methodName = "encodeCart";
		logger.enterMethod(methodName, encoder, cart, conversionRate);
		
		BigDecimal itemAmount = BigDecimal.ZERO;
		// new BigDecimal(double) keeps the exact binary value of the rate, e.g. 0.1 becomes
		// 0.1000000000000000055511..., so only the later setScale(2) calls give clean cent
		// amounts.
		BigDecimal currencyConversion = new BigDecimal(conversionRate);
		
		ArrayList<TblSaleItem> tblSaleItems = cart.getTblSaleItems();
		// Zero-based line index added to each L_PAYMENTREQUEST_0_* key, so NAME0, DESC0, AMT0 and
		// QTY0 all describe the first sale item.
		int itemCode = 0;
		// An empty cart sends no line keys, and ITEMAMT is 0.00.
		for (TblSaleItem tblSaleItem : tblSaleItems) {
			encoder.add("L_PAYMENTREQUEST_0_NAME" + itemCode, tblSaleItem.getTblItem().getName());
			encoder.add("L_PAYMENTREQUEST_0_DESC" + itemCode, tblSaleItem.getItemDescription());
			
			//step 1, calculate the unit amount
			BigDecimal lineUnitAmount = tblSaleItem.getUnitSell().multiply(currencyConversion, NumberUtil.getMathContext()).setScale(2, RoundingMode.HALF_UP);
			
			//step 2, calculate the line amount
			BigDecimal lineAmount = lineUnitAmount.multiply(new BigDecimal(tblSaleItem.getQuantity()), NumberUtil.getMathContext());
			
			//add it to the global item amount
			itemAmount = itemAmount.add(lineAmount, NumberUtil.getMathContext());
			
			//setup
			encoder.add("L_PAYMENTREQUEST_0_AMT" + itemCode, lineUnitAmount.toString() + "");
			// The unit amount was rounded before it was multiplied by quantity, so ITEMAMT matches
			// the sum of AMT times QTY as sent. For example 3.333 becomes 3.33, and 3.33 x 3 =
			// 9.99.
			encoder.add("L_PAYMENTREQUEST_0_QTY" + itemCode, tblSaleItem.getQuantity() + "");
			
			itemCode++;
		}
		
		//set the item total amount
		encoder.add("PAYMENTREQUEST_0_ITEMAMT", itemAmount.setScale(2, RoundingMode.HALF_UP).toString());
		
		//now grab the shipping amount
		BigDecimal shippingCost = cart.getAmountShipping().multiply(currencyConversion, NumberUtil.getMathContext());
		//scale it
		shippingCost = shippingCost.setScale(2, RoundingMode.HALF_UP);
		
		//now figure out the final total
		BigDecimal finalAmount = itemAmount.add(shippingCost,  NumberUtil.getMathContext());
		
		logger.debug(methodName, "itemAmount : " + itemAmount.toString() + ", finalAmount : " + finalAmount.toString());
		
		// finalAmount is item total plus the already rounded shipping, so rounding it again
		// changes nothing.
		encoder.add("PAYMENTREQUEST_0_AMT", finalAmount.setScale(2, RoundingMode.HALF_UP).toString());
		
		//we must provide the shipping cost
		//this is final amount - item amount to make sure we handle decimal precision
		encoder.add("PAYMENTREQUEST_0_SHIPPINGAMT", finalAmount.subtract(itemAmount, NumberUtil.getMathContext()).setScale(2, RoundingMode.HALF_UP).toString());
		
		logger.exitMethod(methodName);
	}
	
	/**
	 * gets the total amount for a cart including shipping, converted with the given conversion rate
	 * @param cart
	 * @param conversionRate
	 * @return
	 */
	public static BigDecimal getCartAmount(Cart cart, double conversionRate){
		String methodName = "getCartAmount";
		logger.enterMethod(methodName, cart, conversionRate);
		
		BigDecimal currencyConversion = new BigDecimal(conversionRate);
		
		BigDecimal itemAmount = BigDecimal.ZERO;
		
		// Here each unit price is converted and rounded before it is multiplied by quantity, as in
		// encodeCart. Unit 3.333 with quantity 3 gives 9.99 in both, so the two totals agree.
		ArrayList<TblSaleItem> tblSaleItems = cart.getTblSaleItems();
		for (TblSaleItem tblSaleItem : tblSaleItems) {
			//step 1, calculate the line amount
			BigDecimal lineAmount = tblSaleItem.getUnitSell().multiply(currencyConversion, NumberUtil.getMathContext()).setScale(2, RoundingMode.HALF_UP);
        	lineAmount = lineAmount.multiply(new BigDecimal(tblSaleItem.getQuantity()), NumberUtil.getMathContext());
        	lineAmount = lineAmount.setScale(2, RoundingMode.HALF_UP);
        	
        	//add to the order total
        	itemAmount = itemAmount.add(lineAmount, NumberUtil.getMathContext());
		}
		
		
		//now grab the shipping amount
		BigDecimal shippingCost = cart.getAmountShipping().multiply(currencyConversion, NumberUtil.getMathContext());
		//scale it
		shippingCost = shippingCost.setScale(2, RoundingMode.HALF_UP);
		
		// Shipping is rounded on its own before it is added, matching the shipping amount in
		// encodeCart.
		itemAmount = itemAmount.add(shippingCost, NumberUtil.getMathContext());
		
		itemAmount = itemAmount.setScale(2, RoundingMode.HALF_UP);
		
		logger.exitMethod(methodName, itemAmount);
		
		return itemAmount;
	}
	
}
