package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.ServiceResponse;

import java.io.Serializable;

/**
 * Encapsulates external service calls.
 */
public class Service extends GazelleAction<ServiceResponse> {

  /**
   * Serialization checks this value, so changing it makes previously serialized instances
   * unreadable.
   */
  private static final long serialVersionUID = 2927327596979964605L;

  /**
   * The different types of service operations that can be performed.
   */
  public enum ServiceOperation {
    /**
     * Cash drawer operation.
     */
    CASHDRAWER,

    /**
     * Line display operation.
     */
    LINEDISPLAY,
  }

  /**
   * The service type that is needed to perform the given operation.
   */
  private ServiceOperation serviceOperation;

  /**
   * The parameter used for the service call.
   */
  private Serializable parameter;

  /**
   * Constructs a default service object.
   */
  public Service() {
  }

  /**
   * Constructs a new service object for the given service operation.
   * 
   * @param serviceOperation
   *          The service type.
   */
  public Service(ServiceOperation serviceOperation) {
    // parameter stays null until setParameter is called. Its type is not checked here, so the
    // value each operation expects must match what the handler reads.
    this.serviceOperation = serviceOperation;
  }

  /**
   * Sets the service type.
   * 
   * @param serviceOperation
   *          The service type.
   */
  public void setServiceOperation(ServiceOperation serviceOperation) {
    this.serviceOperation = serviceOperation;
  }

  /**
   * Gets the service type.
   * 
   * @return The service type.
   */
  public ServiceOperation getServiceOperation() {
    return serviceOperation;
  }

  /**
   * Sets the parameter used by the service call.
   * 
   * @param parameter
   *          The parameter used by the service call.
   */
  public void setParameter(Serializable parameter) {
    // Any Serializable is accepted, and a later call replaces the earlier value.
    this.parameter = parameter;
  }

  /**
   * Gets the parameter used by the service call.
   * 
   * @return The parameter used by the service call.
   */
  public Serializable getParameter() {
    return parameter;
  }
}
