/*
 * Holds a sale being assembled, with its sale header, customer, line items, payments and payment
 * strings, and derives totals from them. Amount, tax, mass and volume are recomputed on each call
 * by walking the line-item list, so they follow its current contents. Money sums use BigDecimal,
 * with each addition rounded to NumberUtil's shared math context, while mass and volume use
 * double. The sale header must be set before any method that reads its shipping charge is called.
 */
package com.obtano.gazelle.shared.www;

import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class Cart implements Serializable 
{
  /**
   * Fixed so that serialized carts stay compatible with this class.
   */
  private static final long serialVersionUID = 838309399156311962L;

  private TblSale                     tblSale;
  private TblCustomer                 tblCustomer;
  private ArrayList<TblSaleItem>      tblSaleItems;
  /**
   * Stays null until set, because the constructor only creates the item list.
   */
  private ArrayList<TblSalePayment>   tblSalePayments;
  private String                      selfCurrencyCode;
  private String                      transactionId;
  private String                      paypalCurrencyCode;
  private String                      paymentMethod;
  private String                      note;
  /**
   * Defaults to 0.0 until set.
   */
  private double                      conversionRate;

  public Cart () 
  {
    // Starting with an empty list lets the total methods run before any item is added; an empty
    // cart gives zero or 0.0.
    this.setTblSaleItems(new ArrayList<TblSaleItem>());
  }

  /**
   * Adds each item's unitSell times quantity, then the sale's shipping charge when it is not null.
   * For example, 3 at 2.50 plus shipping 4.00 gives 11.50. The product itself is not rounded; only
   * each addition uses the math context.
   */
  public BigDecimal getAmountInclusiveShipping() 
  {
    BigDecimal amount = BigDecimal.ZERO;

    for (TblSaleItem tblSaleItem: this.tblSaleItems){
      amount = amount.add(tblSaleItem.getUnitSell().multiply(new BigDecimal (tblSaleItem.getQuantity())), NumberUtil.getMathContext());
    }

    if (this.tblSale.getShippingHandling() != null)
      amount = amount.add(this.tblSale.getShippingHandling(), NumberUtil.getMathContext());

    return amount;
  }
  
  /**
   * Returns zero instead of null, so callers can add the result directly.
   */
  public BigDecimal getAmountShipping()
  {
    if (this.tblSale.getShippingHandling() != null)
      return this.tblSale.getShippingHandling();

    return BigDecimal.ZERO;   
  }
  
  /**
   * Uses the same item sum as getAmountInclusiveShipping but leaves out shipping, and does not
   * read the sale header.
   */
  public BigDecimal getAmount() 
  {
    BigDecimal amount = BigDecimal.ZERO;

    for (TblSaleItem tblSaleItem: this.tblSaleItems){
      amount = amount.add(tblSaleItem.getUnitSell().multiply(new BigDecimal (tblSaleItem.getQuantity())), NumberUtil.getMathContext());
    }

    return amount;
  }

  /**
   * Each item's quantity times its item mass, so every line item needs an item attached. For
   * example, 2 of mass 1.5 plus 1 of mass 0.5 gives 3.5.
   */
  public double getMass() 
  {
    double mass = 0.0;

    for (TblSaleItem tblSaleItem: this.tblSaleItems)
      mass += tblSaleItem.getQuantity() * tblSaleItem.getTblItem().getMass();

    return mass;
  }
  
  /**
   * Compares the item amount only, so a cart whose items sum to zero counts as free even with a
   * shipping charge.
   */
  public boolean isFree() 
  {
    return NumberUtil.bigDecimalEquals(this.getAmount(), BigDecimal.ZERO);
  }

  public double getVolume() 
  {
    double volume = 0.0;

    for (TblSaleItem tblSaleItem: this.tblSaleItems)
      volume += tblSaleItem.getQuantity() * tblSaleItem.getTblItem().getVolume();

    return volume;
  }

  /**
   * Sums unitTax times quantity over the items; the branch argument is not read.
   */
  public BigDecimal getTax (TblBranch tblBranch) 
  {
    BigDecimal tax = BigDecimal.ZERO;

    for (TblSaleItem tblSaleItem: this.tblSaleItems) {
      tax = tax.add(tblSaleItem.getUnitTax().multiply(new BigDecimal (tblSaleItem.getQuantity())), NumberUtil.getMathContext());
    }

    return tax;    
  }
  
  public void setTblSaleItems(ArrayList<TblSaleItem> tblSaleItems) 
  {
    this.tblSaleItems = tblSaleItems;
  }

  /**
   * Returns the live list, so changes made through it show up in the next totals.
   */
  public ArrayList<TblSaleItem> getTblSaleItems() 
  {
    return tblSaleItems;
  }

  public void setTblCustomer(TblCustomer tblCustomer) 
  {
    this.tblCustomer = tblCustomer;
  }

  public TblCustomer getTblCustomer() 
  {
    return tblCustomer;
  }

  public void setTblSale(TblSale tblSale) 
  {
    this.tblSale = tblSale;
  }

  public TblSale getTblSale() 
  {
    return tblSale;
  }

  public void setTblSalePayments(ArrayList<TblSalePayment> tblSalePayments) 
  {
    this.tblSalePayments = tblSalePayments;
  }

  public ArrayList<TblSalePayment> getTblSalePayments() 
  {
    return tblSalePayments;
  }

  public void setSelfCurrencyCode(String selfCurrencyCode) 
  {
    this.selfCurrencyCode = selfCurrencyCode;
  }

  public String getSelfCurrencyCode() 
  {
    return selfCurrencyCode;
  }

  public void setPaypalCurrencyCode(String paypalCurrencyCode) 
  {
    this.paypalCurrencyCode = paypalCurrencyCode;
  }

  public String getPaypalCurrencyCode() 
  {
    return paypalCurrencyCode;
  }

  public void setConversionRate(double conversionRate) 
  {
    this.conversionRate = conversionRate;
  }

  public double getConversionRate() 
  {
    return conversionRate;
  }

  public void setNote(String note) 
  {
    this.note = note;
  }

  public String getNote() 
  {
    return note;
  }

  public void setPaymentMethod(String paymentMethod) 
  {
    this.paymentMethod = paymentMethod;
  }

  public String getPaymentMethod() 
  {
    return paymentMethod;
  }

  public String getTransactionId() 
  {
    return transactionId;
  }

  public void setTransactionId(String transactionId) 
  {
    this.transactionId = transactionId;
  }
}
