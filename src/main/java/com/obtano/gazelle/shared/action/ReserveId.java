package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.response.ReserveIdResponse;

/**
 * Represents an action that reserves an Id for use by another entity.
 */
public class ReserveId extends GazelleAction<ReserveIdResponse> {

  /**
   * Serialization checks this value, so changing it makes previously serialized instances
   * unreadable.
   */
  private static final long serialVersionUID = 6070428486242318240L;

  public static final String AUTO_ID = "-AUTO-";

  /**
   * The Id type corresponding to the entity that a primary key value is being
   * reserved for.
   */
  private IdType idType;

  /**
   * The branch this Id is being reserved for.
   */
  private TblBranch tblBranch;

  /**
   * The enumeration of all Ids that need to be reserved.
   */
  public enum IdType {
    /**
     * Serialized by name, so renaming a constant breaks previously serialized requests.
     */
    SALEID, PURCHASEID, ITEMID, GIFTCARDID, CUSTOMERID, PAYMENTID, STOCKCOUNTID, TRANSFERID, PURCHASEORDERID, VOUCHERID, ONLINESALEID
  }

  /**
   * Constructs a default ReserveId.
   */
  public ReserveId() {
  }

  /**
   * Constructs a ReserveId.
   * 
   * @param idType
   *          The idType.
   * @param tblBranch
   *          The branch.
   */
  public ReserveId(IdType idType, TblBranch tblBranch) {
    // Neither argument is checked; null values are stored as given.
    this.idType = idType;
    this.tblBranch = tblBranch;
  }

  /**
   * Sets the Id type.
   * 
   * @param idType
   *          The idType.
   */
  public void setIdType(IdType idType) {
    this.idType = idType;
  }

  /**
   * Gets the Id type.
   * 
   * @return The id type.
   */
  public IdType getIdType() {
    return idType;
  }

  /**
   * Sets the branch.
   * 
   * @param tblBranch
   *          The branch.
   */
  public void setTblBranch(TblBranch tblBranch) {
    this.tblBranch = tblBranch;
  }

  /**
   * Gets the branch.
   * 
   * @return The branch.
   */
  public TblBranch getTblBranch() {
    return tblBranch;
  }
}
