/*
 * Keeps terminal records consistent on update: when a terminal is marked inactive, its header
 * date-time is cleared on the entity passed in. Create and delete only log entry and exit, and
 * every method returns null.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class TerminalPropagator implements CRUDPropagator<TblTerminal> {
    
    /**
     * The logger is static, so one instance serves every TerminalPropagator object.
     */
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(TerminalPropagator.class);

    @Override
    public TblTerminal propagateCreate(TblTerminal entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "propagateCreate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        logger.exitMethod(methodName, null);
        return null;
    }

    @Override
    public TblTerminal propagateUpdate(TblTerminal entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "propagateUpdate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        
        // Only inactive terminals are touched. An active terminal keeps its header date-time as
        // sent, and reactivating one does not restore a value that was cleared earlier.
        if(!entity.isActive()) {
            entity.setHeaderDateTime(null);
        }
        
        logger.exitMethod(methodName, null);
        return null;
    }

    @Override
    public TblTerminal propagateDelete(TblTerminal entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "propagateDelete";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        logger.exitMethod(methodName, null);
        return null;
    }
}
