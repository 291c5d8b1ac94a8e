/*
 * Runs terminal hardware operations for a Service action by sending commands through
 * GazelleConnectorManager to the terminal held in the caller's context. Access is checked first
 * using the operation's name, then the switch picks the command. An event is posted only after
 * that command has been handed off. A cash drawer request sends code "2" with an empty payload,
 * and a line display request sends code "0" with the text through handleLineDisplay, which
 * swallows its own errors.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.GazelleConnectorManager;
import com.obtano.gazelle.shared.action.Service;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ServiceResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.IOException;

public class ServiceHandler extends GazelleActionHandler<Service, ServiceResponse> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(ServiceHandler.class);
    
    @Override
    public ServiceResponse execute(Service action, GazelleContext gazelleContext) throws Exception {
        final String methodName = "execute";
        logger.enterMethod(methodName, action, gazelleContext);
        try {
            Service.ServiceOperation serviceOperation = action.getServiceOperation();
            // A null operation throws a NullPointerException at name(), which the catch below
            // wraps in a GazelleException.
            AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(gazelleContext, 23, serviceOperation.name(), null);
            ServiceResponse serviceResponse = null;
            switch(serviceOperation) {
                case CASHDRAWER:
                    TblTerminal tblTerminal = gazelleContext.getTblTerminal();
                    // Unlike the line display path, a failure sending here propagates and stops
                    // the event from being posted.
                    GazelleConnectorManager.getInstance().sendToGazelleConnector("2", "", action.getTenant(), tblTerminal);
                    serviceResponse = new ServiceResponse("");
                    break;
                case LINEDISPLAY:
                    // A non-String parameter fails this cast, and the ClassCastException is
                    // wrapped by the catch; a null parameter is sent as empty text.
                    String message = (String)action.getParameter();
                    if (message == null) {
                        message = "";
                    }
                    tblTerminal = gazelleContext.getTblTerminal();
                    handleLineDisplay(message, action.getTenant(), tblTerminal);
                    serviceResponse = new ServiceResponse("");
                    break;
                default:
                    throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidOperation"));
            }
            EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 23, serviceOperation.name(), "");
            logger.exitMethod(methodName, serviceResponse);
            return serviceResponse;
        } catch (Exception e) {
            // A GazelleException passes through unchanged, an IOException keeps only its message,
            // and any other exception is wrapped whole.
            if (e instanceof GazelleException) {
                throw (GazelleException)e;
            } else if (e instanceof IOException) {
                throw new GazelleException(e.getMessage());
            } else {
                throw new GazelleException(e);
            }
        }
    }
    
    /**
     * Send failures are caught here and logged only when debug is on, so the caller still gets a
     * success response and the event is still posted.
     */
    private void handleLineDisplay(String message, String tenantId, TblTerminal tblTerminal) {
        final String methodName = "handleLineDisplay";
        try {
            // Each newline becomes the token "{n}", so "Total\n9.99" is sent as "Total{n}9.99" and
            // the payload carries no raw line breaks.
            message = message.replace("\n", "{n}");
            GazelleConnectorManager.getInstance().sendToGazelleConnector("0", message, tenantId, tblTerminal);
        } catch (Exception e) {
            if (logger.isDebug()) {
                logger.exception(methodName, e);
            }
        }
    }

    @Override
    public Class getActionType() {
        return Service.class;
    }

}
