/*
 * Wraps a list of GazelleAction requests so they travel as a single action whose typed response is
 * a MarshalledGazelleResponse.
 */
package com.obtano.gazelle.shared.action.base;

import com.obtano.gazelle.shared.response.MarshalledGazelleResponse;

import java.util.ArrayList;

/**
 * Sending multiple GazelleActions in one single action
 */
public class MarshalledGazelleAction extends GazelleAction<MarshalledGazelleResponse> {

    private static final long serialVersionUID = -28949903234211107L;
    private ArrayList<GazelleAction> marshalledAction;

    /**
     * Leaves the list null; call setMarshalledAction before reading it.
     */
    public MarshalledGazelleAction() {

    }

    /**
     * Stores the caller's list itself, so later changes to that list show through the getter.
     */
    public MarshalledGazelleAction(ArrayList<GazelleAction> marshalledAction) {
        super();
        this.marshalledAction = marshalledAction;
    }

    public void setMarshalledAction(ArrayList<GazelleAction> marshalledAction) {
        this.marshalledAction = marshalledAction;
    }

    public ArrayList<GazelleAction> getMarshalledAction() {
        return marshalledAction;
    }

}
