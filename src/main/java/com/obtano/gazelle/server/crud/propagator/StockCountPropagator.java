/*
 * Assigns a generated serial to a new stock count when none was supplied. propagateCreate reserves
 * the next stock count id for the head office branch through ReserveIdHandler, run in the caller's
 * session. It turns that id into a serial with ServerUtil.generateId and the prefix C. Update and
 * delete only log, and every method returns null, leaving any change on the entity passed in.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.actionhandler.ReserveIdHandler;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.entity.TblStockCount;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class StockCountPropagator implements CRUDPropagator<TblStockCount> {
    
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(StockCountPropagator.class);

    @Override
    public TblStockCount propagateCreate(TblStockCount entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "propagateCreate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        
        String serial = entity.getSerial();
        // A null value, an empty string or the placeholder -AUTO- in any letter case all request a
        // generated serial. Any other value is kept as given, so a supplied serial is never
        // replaced.
        if(serial == null || serial.isEmpty() || serial.equalsIgnoreCase("-AUTO-")) {
            // The reservation is made against the head office branch from the context, not against
            // the stock count's own branch.
            ReserveId reserveIdAction = new ReserveId(ReserveId.IdType.STOCKCOUNTID, gazelleContext.getHqTblBranch());
            ReserveIdHandler reserveIdHandler = new ReserveIdHandler();
            int reservedId = reserveIdHandler.execute(reserveIdAction, gazelleContext, session).getReservedId();
            String newSerial = ServerUtil.generateId("C", gazelleContext.getHqTblBranch(), reservedId, gazelleContext);
            // The serial is written on the entity in place, since the method returns null rather
            // than a new object.
            entity.setSerial(newSerial);
        }
        
        logger.exitMethod(methodName, null);
        return null;
    }

    @Override
    public TblStockCount propagateUpdate(TblStockCount entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "propagateUpdate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        logger.exitMethod(methodName, null);
        return null;
    }

    @Override
    public TblStockCount propagateDelete(TblStockCount entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "propagateDelete";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        logger.exitMethod(methodName, null);
        return null;
    }
}
