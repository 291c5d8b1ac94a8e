/*
 * Defines the create, update and delete hooks that the TblTransfer and TblTrigger implementations
 * provide. Each hook receives the action, the context, a tag, the matching response and the
 * isMainAction flag, returns a boolean and may throw GazelleException.
 */
package com.obtano.gazelle.server.crud.posttransaction.action.base;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;

public interface CRUDActionPostTransaction<T extends Serializable> {
    public boolean postTransactionCreateAction(Create<T> action, GazelleContext context, String tag, CreateResponse<T> createResponse, boolean isMainAction) throws GazelleException;

    public boolean postTransactionUpdateAction(Update<T> action, GazelleContext context, String tag, UpdateResponse<T> updateResponse, boolean isMainAction) throws GazelleException;

    /**
     * Unlike the other two hooks, the delete hook's response is not typed by T.
     */
    public boolean postTransactionDeleteAction(Delete<T> action, GazelleContext context, String tag, DeleteResponse deleteResponse, boolean isMainAction) throws GazelleException;

}
