package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.SystemResponse;

import java.io.Serializable;

/**
 * Represents a system operation.
 */
public class System extends GazelleAction<SystemResponse> {

  /**
   * Inside this package, plain "System" means this class rather than java.lang.System, so code
   * here must write java.lang.System for the standard one.
   */
  private static final long serialVersionUID = 5553520973023472794L;

  /**
   * The different types of system operations that can be performed.
   */
  public enum SystemOperation {
    /**
     * Check for updates.
     */
    CHECKUPDATE,

    /**
     * Checks for an entitlement.
     */
    CHECKENTITLEMENT,

    /**
     * Notifies of an entity update.
     */
    NOTIFYENTITYUPDATE,

    /**
     * Opens a terminal.
     */
    OPENTERMINAL,

    /**
     * Gets the offline properties.
     */
    OFFLINEPROPS,

    /**
     * Unlinks the offline link.
     */
    OFFLINEUNLINK,

    /**
     * Initializes the offline link and performs a sync.
     */
    OFFLINEINITSYNC,

    /**
     * Initializes the offline link without a sync.
     */
    OFFLINEINITNOSYNC,

    /**
     * Resets a password.
     */
    RESETPASSWORD,
  }

  /**
   * The system operation.
   */
  private SystemOperation systemOperation;

  /**
   * The parameter used for the action.
   */
  private Serializable parameter;

  /**
   * Constructs a default system object.
   */
  public System() {
  }

  /**
   * Constructs a new system object for the given system operation.
   * 
   * @param systemOperation
   *          The system operation.
   */
  public System(SystemOperation systemOperation) {
    // parameter stays null until setParameter is called. No operation is checked against a
    // parameter type here.
    this.systemOperation = systemOperation;
  }

  /**
   * Sets the system operation to perform.
   * 
   * @param systemOperation
   *          The system operation.
   */
  public void setSystemOperation(SystemOperation systemOperation) {
    this.systemOperation = systemOperation;
  }

  /**
   * Gets the system operation to perform.
   * 
   * @return The system operation.
   */
  public SystemOperation getSystemOperation() {
    return systemOperation;
  }

  /**
   * Sets the parameter used by the system operation.
   * 
   * @param parameter
   *          The parameter used by the system operation.
   */
  public void setParameter(Serializable parameter) {
    // Any Serializable is accepted, and a later call replaces the earlier value.
    this.parameter = parameter;
  }

  /**
   * Gets the parameter used by the system operation.
   * 
   * @return The parameter used by the system operation.
   */
  public Serializable getParameter() {
    return parameter;
  }
}
