package com.obtano.gazelle.server.cloud.server;

import com.obtano.gazelle.server.cloud.Serializer;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.DispatcherUtil;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Authenticate;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Database;
import com.obtano.gazelle.shared.action.ReadGazelleContext;
import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DatabaseResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.base.GazelleResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class APIServer
{
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(APIServer.class);

    // singleton instance of APIServer
    private static APIServer INSTANCE = null;

    private APIServer()
    {
    }

    /**
     * Obtain instance of APIServer.
     * 
     * @return Instance of APIServer.
     */
    public static APIServer getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new APIServer();
        }
        return INSTANCE;
    }

    /**
     * Returns serialized database that is specific to the instance.
     * 
     * @param servlet The servlet from which the request was initiated.
     * @param request The HttpServletRequest.
     * @return Serialized instance/tenant-specific database.
     * @throws GazelleException
     */
    public String synchronize(HttpServlet servlet, HttpServletRequest request) throws GazelleException
    {
        final String methodName = "synchronize";
        logger.enterMethod(methodName, servlet, request);

        try
        {
            // convert unless request has a "pa" parameter
            boolean convertLifofa = request.getParameter("pa") == null;

            // construct BACKUPOFFLINE action
            Database action = new Database(Database.DatabaseOperation.BACKUPOFFLINE);

            // execute action
            DatabaseResponse databaseResponse = (DatabaseResponse) executeAction(action, servlet, request);

            // serialized result
            String json = Serializer.serializeToJson(databaseResponse);

            // convert to lifofa serialized object?
            if (convertLifofa)
            {
                // just do good ol' string replace
                json = json.replace("com.obtano.gazelle", "com.lifofa.gazelle");
            }

            logger.exitMethod(methodName, json);
            return json;
        }
        catch (Exception e)
        {
            if (e instanceof GazelleException)
            {
                // rethrow GazelleException
                throw (GazelleException) e;
            }
            throw new GazelleException(e);
        }
    }

    /**
     * Records a new Sale.
     * 
     * @param servlet The servlet from which the request was initiated.
     * @param request The HttpServletRequest.
     * @return Serialized <code>CreateResponse</code> containing details of new Sale.
     * @throws GazelleException
     */
    public String createSale(HttpServlet servlet, HttpServletRequest request) throws GazelleException
    {
        final String methodName = "createSale";
        logger.enterMethod(methodName, servlet, request);

        try
        {
            // convert unless request has a "pa" parameter
            boolean convertLifofa = request.getParameter("pa") == null;

            // decompressed and serialized create-sale object
            String payload = ServerUtil.deCompressString(request.getParameter("a"));

            // convert from lifofa serialized object?
            if (convertLifofa)
            {
                // convert lifofa serialized object to GazellePOS serialized object
                payload = payload.replace("com.lifofa.gazelle", "com.obtano.gazelle");
            }

            // deserialize payload
            @SuppressWarnings("unchecked")
            Create<TblSale> create = (Create<TblSale>) Serializer.deserializeFromJson(payload);
            TblSale tblSale = create.getEntities().get(0);

            // by default, always auto-generate receipt no
            String receiptNo = "-AUTO-";

            // preserve previous receipt no (for reference)
            String previousReceiptNo = tblSale.getReceiptNo();
            if (previousReceiptNo != null && previousReceiptNo.startsWith("X"))
            {
                String note = tblSale.getNote();
                if (note == null)
                {
                    note = "";
                }
                tblSale.setNote((note + "*GazelleOffline*" + previousReceiptNo + "*"));
            }

            // set receipt no to always auto-generate
            tblSale.setReceiptNo(receiptNo);

            @SuppressWarnings("unchecked")
            CreateResponse<TblSale> createResponse = (CreateResponse<TblSale>) executeAction(create, servlet, request);

            // serialized response that will be returned to client
            String json = Serializer.serializeToJson(createResponse);

            // convert to lifofa serialized object?
            if (convertLifofa)
            {
                // just do good ol' string replace
                json = json.replace("com.obtano.gazelle", "com.lifofa.gazelle");
            }

            logger.exitMethod(methodName, json);
            return json;
        }
        catch (Exception e)
        {
            if (e instanceof GazelleException)
            {
                // rethrow GazelleException
                throw (GazelleException) e;
            }
            throw new GazelleException(e);
        }
    }

    /**
     * Retrieve the <code>GazelleContext</code> that is populated at application
     * start.
     * 
     * @param servlet The servlet from which the request was initiated.
     * @param request The HttpServletRequest.
     * @return The populated <code>GazelleContext</code>.
     * @throws GazelleException
     */
    public GazelleContext readGazelleContext(HttpServlet servlet, HttpServletRequest request) throws GazelleException
    {
        final String methodName = "readGazelleContext";
        logger.enterMethod(methodName, servlet, request);

        try
        {
            ReadGazelleContext action = new ReadGazelleContext();

            Date clientDate = new Date();
            action.setClientDate(clientDate);
            action.setClientTimezoneOffSet(clientDate.getTimezoneOffset());

            action.setStart(true);

            // obtain gazelle context
            @SuppressWarnings("unchecked")
            ReadResponse<GazelleContext> dispatcherResponse = (ReadResponse<GazelleContext>) executeAction(
                action,
                servlet,
                request);
            GazelleContext gazelleContext = dispatcherResponse.getData().get(0);

            logger.exitMethod(methodName, gazelleContext);
            return gazelleContext;
        }
        catch (Exception e)
        {
            if (e instanceof GazelleException)
            {
                // rethrow GazelleException
                throw (GazelleException) e;
            }
            throw new GazelleException(e);
        }
    }

    /**
     * Authenticate credentials, and deny/grant access if invalid/valid respectively.
     * 
     * @param servlet
     * @param request
     * @return The created session.
     * @throws GazelleException
     */
    public GazelleContext authenticate(HttpServlet servlet, HttpServletRequest request) throws GazelleException
    {
        final String methodName = "authenticate";
        logger.enterMethod(methodName, servlet, request);

        try
        {
            // username, password, branchId, terminalId sent from client side
            String username = request.getParameter("u");
            String password = request.getParameter("p");
            int branchId = Integer.parseInt(request.getParameter("bid"));
            int terminalId = Integer.parseInt(request.getParameter("tid"));

            // find branch whose id is same as what we received from client side
            TblBranch tblBranch = null;
            for (TblBranch branch : SettingsManager.getInstance(request.getParameter("t")).getTblBranches())
            {
                if (branch.getBranchId().equals(branchId))
                {
                    tblBranch = branch;
                    break;
                }
            }

            // find terminal whose id is same as what we received from client side
            TblTerminal tblTerminal = null;
            if (tblBranch != null)
            {
                for (TblTerminal terminal : tblBranch.getTblTerminals())
                {
                    if (terminal.getTerminalId().equals(terminalId))
                    {
                        tblTerminal = terminal;
                        break;
                    }
                }
            }

            // empty map
            HashMap<String, String> data = new HashMap<String, String>();

            // attempt to authenticate credentials
            Authenticate authenticate = new Authenticate(username, password, tblBranch, tblTerminal, data);

            @SuppressWarnings("unchecked")
            ReadResponse<GazelleContext> dispatcherResponse = (ReadResponse<GazelleContext>) executeAction(
                authenticate,
                servlet,
                request);
            GazelleContext gazelleContext = dispatcherResponse.getData().get(0);

            logger.exitMethod(methodName, gazelleContext);
            return gazelleContext;
        }
        catch (Exception e)
        {
            if (e instanceof GazelleException)
            {
                // rethrow GazelleException
                throw (GazelleException) e;
            }
            throw new GazelleException(e);
        }
    }

    /**
     * Sets up <code>GazelleAction</code> with tenant id and instance id and then executes
     * it with the <code>DispatcherUtil</code>.
     * 
     * @param action
     * @param servlet
     * @param request
     * @return
     * @throws GazelleException
     */
    private GazelleResponse executeAction(GazelleAction action, HttpServlet servlet, HttpServletRequest request)
        throws GazelleException
    {
        // set tenant
        action.setTenant(request.getParameter("t"));

        // set instance
        action.setInstanceId(request.getParameter("i"));

        return (GazelleResponse) DispatcherUtil.execute(action, servlet, request);
    }
}
