/*
 * Turns API servlet requests into JSON replies. It reads the "action" parameter and the tenant
 * from "a", hands the work to the matching singleton handler, and wraps the handler's result in an
 * APIResult with a status, a message and a payload. Gson prints that result pretty-printed to the
 * response writer. Apart from "heartbeat" and "id", every action needs a non-empty tenant. Most
 * tenant actions first get a session-bound GazelleContext from getGazelleContext, which logs in
 * from request credentials when needed and checks that the username and tenant match. Any
 * exception becomes a reply with status 1, or status 2 for an AuthenticationException.
 */
package com.obtano.gazelle.server.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtano.gazelle.server.api.handler.AuthenticateAPIHandler;
import com.obtano.gazelle.server.api.handler.CloudAPIHandler;
import com.obtano.gazelle.server.api.handler.CommunicateAPIHandler;
import com.obtano.gazelle.server.api.handler.CreateAPIHandler;
import com.obtano.gazelle.server.api.handler.DeleteAPIHandler;
import com.obtano.gazelle.server.api.handler.FirstStepsAPIHandler;
import com.obtano.gazelle.server.api.handler.IdAPIHandler;
import com.obtano.gazelle.server.api.handler.OfflineAPIHandler;
import com.obtano.gazelle.server.api.handler.PromotionAPIHandler;
import com.obtano.gazelle.server.api.handler.ReadAPIHandler;
import com.obtano.gazelle.server.api.handler.ReadGazelleContextAPIHandler;
import com.obtano.gazelle.server.api.handler.ReportAPIHandler;
import com.obtano.gazelle.server.api.handler.SystemAPIHandler;
import com.obtano.gazelle.server.api.handler.UpdateAPIHandler;
import com.obtano.gazelle.server.api.handler.util.constructor.BranchConstructor;
import com.obtano.gazelle.server.api.handler.util.constructor.StaffConstructor;
import com.obtano.gazelle.server.api.handler.util.constructor.TerminalConstructor;
import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.server.api.helper.APIResult;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.exception.AuthenticationException;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.PartnerProperties;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class APIDispatcher
{
    /**
     * Shared by every call; serviceRequest logs entry, exit and any caught exception through it.
     */
    static final GazelleLogger logger = GazelleLoggerFactory.getLogger(APIDispatcher.class);

    /**
     * static variables
     */
    private static APIDispatcher INSTANCE = null;

    /**
     * Private so that getInstance is the only way to get a dispatcher.
     */
    private APIDispatcher()
    {
    }

    /**
     * Created on the first call and returned on every later call; the dispatcher keeps no
     * per-request fields, so one object serves all requests.
     */
    public static APIDispatcher getInstance()
    {
        if (INSTANCE == null) {
            INSTANCE = new APIDispatcher();
        }
        return INSTANCE;
    }

    /**
     * Runs one request from start to finish and always ends by writing a JSON APIResult and
     * closing the writer, on success and on failure alike. Handler results become the payload with
     * status 0. On success the message is "SUCCESS", except for the authenticate action, which
     * reports a login or logout message.
     */
    public void serviceRequest(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet)
    {
        String methodName = "serviceRequest";
        logger.enterMethod(methodName, request, response);

        // The return object of the query
        PrintWriter output = null;
        // Created outside the try so the catch block can refill the same object with the error
        // status and message.
        APIResult apiResult = new APIResult();

        try {
            output = response.getWriter();

            // The tenant comes from the short parameter name "a"; it is read up front but only
            // checked for actions other than heartbeat and id.
            String action = request.getParameter("action");
            String tenant = request.getParameter("a");

            // A missing action follows the normal error path, so the client gets status 1 with the
            // message "Invalid Action".
            if (action == null) {
                throw new GazelleException("Invalid Action");
            } else if (action.equals("heartbeat")) {
                // A liveness check that needs no tenant, session or handler; its payload is an
                // empty string.
                fillAPIResult(apiResult, 0, "SUCCESS", "");
            } else if (action.equals("id")) {
                // Like heartbeat, "id" is served before the tenant check, so it works without the
                // "a" parameter.
                String id = IdAPIHandler.getInstance().process(servlet, request);
                fillAPIResult(apiResult, 0, "SUCCESS", id);
            } else {
                // This is an action for a specific GazelleCloud-ID, needs to be
                // extracted from the request
                if (tenant == null || tenant.isEmpty()) {
                    throw new GazelleException("Invalid Gazelle Cloud ID");
                }

                // init takes its context from ReadGazelleContextAPIHandler instead of
                // getGazelleContext, so this branch itself checks no credentials and no session
                // owner. The LinkedHashMaps keep insertion order, so the JSON keys appear in the
                // order they are put.
                if (action.equals("init")) {
                    GazelleContext gazelleContext = ReadGazelleContextAPIHandler.getInstance().process(tenant, servlet, request);
                    Map<String, Object> resultMap = new LinkedHashMap<String, Object>();

                    // The session start goes out as its getTime value, so clients receive a number
                    // rather than a formatted date.
                    resultMap.put("time", gazelleContext.getSessionProperties().getSessionStart().getTime());
                    resultMap.put("session", gazelleContext.getSessionProperties().getSession());
                    resultMap.put("branches", BranchConstructor.getInstance().buildDAOList(gazelleContext.getTblBranches()));

                    Map<String, Object> settingsResultMap = new LinkedHashMap<String, Object>();
                    settingsResultMap.put("clientlogourl", gazelleContext.getSharedSettings().getClientLogoURL());
                    settingsResultMap.put("backgroundimageurl", gazelleContext.getSharedSettings().getBackgroundImgURL());
                    settingsResultMap.put("largereceipt", gazelleContext.getSharedSettings().isLargeReceipt());
                    settingsResultMap.put("autoprintreceipt", gazelleContext.getSharedSettings().isClientAutoPrintReceipt());
                    settingsResultMap.put("autocashrounding", gazelleContext.getSharedSettings().isClientAutoCashRounding());
                    settingsResultMap.put("showquickkey", gazelleContext.getSharedSettings().isClientShowQuickKey());
                    // The quick key settings are sent as the single string that
                    // generateStringSettings builds, not as a nested object.
                    settingsResultMap.put("quickkey", gazelleContext.getSharedSettings().getQuickKeySettings().generateStringSettings());
                    resultMap.put("settings", settingsResultMap);

                    Map<String, Object> entitlementResultMap = new LinkedHashMap<String, Object>();
                    entitlementResultMap.put("name", gazelleContext.getGazelleEntitlement().getName());
                    entitlementResultMap.put("isempty", gazelleContext.getGazelleEntitlement().isEmpty());
                    entitlementResultMap.put("isvalid", gazelleContext.getGazelleEntitlement().isValid());
                    resultMap.put("entitlement", entitlementResultMap);

                    Map<String, Object> partnerResultMap = new LinkedHashMap<String, Object>();
                    PartnerProperties partnerProperties = gazelleContext.getPartnerProperties();
                    partnerResultMap.put("partner", partnerProperties.getPartner());
                    partnerResultMap.put("baseurl", partnerProperties.getBaseURL());
                    partnerResultMap.put("productnameshort", partnerProperties.getProductNameShort());
                    partnerResultMap.put("productnamelong", partnerProperties.getProductNameLong());
                    partnerResultMap.put("companynameshort", partnerProperties.getCompanyNameShort());
                    partnerResultMap.put("companynamelong", partnerProperties.getCompanyNameLong());
                    partnerResultMap.put("email", partnerProperties.getEmail());
                    partnerResultMap.put("websiteurl", partnerProperties.getWebsiteURL());
                    resultMap.put("partner", partnerResultMap);

                    fillAPIResult(apiResult, 0, "SUCCESS", resultMap);
                } else if (action.equals("authenticate")) {
                    // Credentials are passed straight to the authentication handler, so this
                    // action does not use getGazelleContext; the reply shape then depends on the
                    // username sent.
                    GazelleContext gazelleContext = AuthenticateAPIHandler.getInstance().process(tenant, servlet, request);

                    Map<String, Object> resultMap = new LinkedHashMap<String, Object>();

                    String name = request.getParameter("username");

                    resultMap.put("time", gazelleContext.getSessionProperties().getSessionStart().getTime());
                    resultMap.put("session", gazelleContext.getSessionProperties().getSession());

                    // The username "Unauthenticated" is matched ignoring case and gets a logout
                    // reply with only time and session; any other name also gets staff, terminal
                    // and branch objects built by the constructor helpers.
                    if (name.equalsIgnoreCase("Unauthenticated")) {
                        fillAPIResult(apiResult, 0, "LOGOUT SUCCESS", resultMap);
                    } else {
                        resultMap.put("staff", StaffConstructor.getInstance().buildDAO(gazelleContext.getTblStaff()));
                        resultMap.put("terminal", TerminalConstructor.getInstance().buildDAO(gazelleContext.getTblTerminal()));
                        resultMap.put("branch", BranchConstructor.getInstance().buildDAO(gazelleContext.getTblBranch()));

                        fillAPIResult(apiResult, 0, "LOGIN SUCCESS", resultMap);
                    }
                } else if (action.equals("firststeps")) {
                    // Here and in the branches below, getGazelleContext is called with
                    // mustAuthenticate true. A caller therefore needs either an authenticated
                    // session or username and password parameters.
                    GazelleContext gazelleContext = getGazelleContext(tenant, servlet, request);
                    boolean result = FirstStepsAPIHandler.getInstance().process(tenant, servlet, request,
                            gazelleContext);
                    fillAPIResult(apiResult, 0, "SUCCESS", result);
                } else if (action.equals("create")) {
                    GazelleContext gazelleContext = getGazelleContext(tenant, servlet, request);
                    // The handler's int result, such as a created record's id, is sent unchanged
                    // as the payload.
                    int id = CreateAPIHandler.getInstance().process(tenant, servlet, request, gazelleContext);
                    fillAPIResult(apiResult, 0, "SUCCESS", id);
                } else if (action.equals("read")) {
                    GazelleContext gazelleContext = getGazelleContext(tenant, servlet, request);
                    List payload = ReadAPIHandler.getInstance().process(tenant, servlet, request,
                            gazelleContext);
                    fillAPIResult(apiResult, 0, "SUCCESS", payload);
                } else if (action.equals("update")) {
                    GazelleContext gazelleContext = getGazelleContext(tenant, servlet, request);
                    int result = UpdateAPIHandler.getInstance().process(tenant, servlet, request,
                            gazelleContext);
                    fillAPIResult(apiResult, 0, "SUCCESS", result);
                } else if (action.equals("promotion")) {
                    GazelleContext gazelleContext = getGazelleContext(tenant, servlet, request);
                    List payload = PromotionAPIHandler.getInstance().process(tenant, servlet, request,
                            gazelleContext);
                    fillAPIResult(apiResult, 0, "SUCCESS", payload);
                } else if (action.equals("delete")) {
                    GazelleContext gazelleContext = getGazelleContext(tenant, servlet, request);
                    boolean result = DeleteAPIHandler.getInstance().process(tenant, servlet, request,
                            gazelleContext);
                    fillAPIResult(apiResult, 0, "SUCCESS", result);
                } else if (action.equals("communicate")) {
                    GazelleContext gazelleContext = getGazelleContext(tenant, servlet, request);
                    boolean result = CommunicateAPIHandler.getInstance().process(tenant, servlet,
                            request, gazelleContext);
                    fillAPIResult(apiResult, 0, "SUCCESS", result);
                } else if (action.equals("system")) {
                    GazelleContext gazelleContext = getGazelleContext(tenant, servlet, request);
                    boolean result = SystemAPIHandler.getInstance().process(tenant, servlet,
                            request, gazelleContext);
                    fillAPIResult(apiResult, 0, "SUCCESS", result);
                } else if (action.equals("report")) {
                    GazelleContext gazelleContext = getGazelleContext(tenant, servlet, request);
                    String result = ReportAPIHandler.getInstance().process(tenant, servlet,
                            request, gazelleContext);
                    fillAPIResult(apiResult, 0, "SUCCESS", result);
                } else if (action.equals("offline")) {
                    GazelleContext gazelleContext = getGazelleContext(tenant, servlet, request);
                    Map<String, Object> result = OfflineAPIHandler.getInstance().process(tenant, servlet,
                            request, gazelleContext);
                    fillAPIResult(apiResult, 0, "SUCCESS", result);
                } else if (action.equals("cloud")) {
                    GazelleContext gazelleContext = getGazelleContext(tenant, servlet, request);
                    // Unlike the other handlers, this one gets no tenant argument;
                    // getGazelleContext has already checked that the context's tenant equals the
                    // request tenant.
                    Map<String, Object> result = CloudAPIHandler.getInstance().process(servlet, request, gazelleContext);
                    fillAPIResult(apiResult, 0, "SUCCESS", result);
                } else if (action.equals("resetpassword")) {
                    // Password reset is only available in the cloud edition
                    if (!SystemConstant.isCloud()) {
                        // Outside the cloud edition the request ends with status 1 and the message
                        // "Not Authorized".
                        throw new GazelleException("Not Authorized");
                    }
                    // No context is obtained for this action, so it runs without a login. The
                    // "email" parameter becomes the parameter of a RESETPASSWORD System action,
                    // which APIHelper runs for the tenant.
                    String verifyEmail = request.getParameter("email");
                    com.obtano.gazelle.shared.action.System resetAction = new com.obtano.gazelle.shared.action.System(
                            com.obtano.gazelle.shared.action.System.SystemOperation.RESETPASSWORD);
                    resetAction.setParameter(verifyEmail);
                    APIHelper.execute(resetAction, servlet, request, tenant);
                    fillAPIResult(apiResult, 0, "SUCCESS", "");
                } else {
                    // Unknown action names with a valid tenant fall through to here and get the
                    // same "Invalid Action" reply as a missing action.
                    throw new GazelleException("Invalid Action");
                }
            }

            // The content type is set before the body is written, and the writer is closed once
            // the single JSON document has been written.
            String json = convertToOutputJSON(apiResult);
            response.setContentType("application/json");

            output.write(json);
            output.close();

        } catch (Exception e) {
            // Errors thrown by handlers, by the checks above or by context lookups all end here,
            // so the client always gets a JSON body rather than a servlet error page.
            logger.exception(methodName, e);
            // status 1: failure, status 2: authentication denied
            int status = 1;
            // The instanceof test also matches subclasses of AuthenticationException, so clients
            // can tell a login problem (status 2) from any other failure (status 1).
            if (e instanceof AuthenticationException) {
                status = 2;
            }

            // Exceptions without a message leave this null; Gson leaves null fields out by
            // default, so such replies have no message key.
            String message = e.getMessage();

            // The empty-string payload replaces anything an earlier step had stored.
            fillAPIResult(apiResult, status, message, "");

            String json = convertToOutputJSON(apiResult);
            response.setContentType("application/json");

            output.write(json);
            output.close();
        }

        logger.exitMethod(methodName);
    }

    /**
     * All three fields are overwritten on each call, so a later call fully replaces an earlier
     * one.
     */
    private void fillAPIResult(APIResult apiResult, int status, String message, Object payload)
    {
        apiResult.setStatus(status);
        apiResult.setMessage(message);
        apiResult.setPayload(payload);
    }

    /**
     * Shortcut that requires authentication, which is what every dispatcher branch using a context
     * needs.
     */
    public GazelleContext getGazelleContext(String tenant, HttpServlet servlet,
            HttpServletRequest request) throws GazelleException
    {
        return getGazelleContext(tenant, servlet, request, true);
    }

    /**
     * Returns the session's context when it passes the checks, and otherwise logs in from the
     * request. The context must then belong to the requested username, if one is given, and to the
     * requested tenant. A failed check throws a GazelleException, and missing credentials throw an
     * AuthenticationException.
     */
    public GazelleContext getGazelleContext(String tenant, HttpServlet servlet, HttpServletRequest request,
            boolean mustAuthenticate) throws GazelleException
    {
        // getSession() creates a new HTTP session when none exists, so a first request starts with
        // no stored context.
        HttpSession httpSession = request.getSession();
        GazelleContext gazelleContext = (GazelleContext) ServerUtil.getSessionAttribute(httpSession,
                "GazelleContext", "API");

        String name = request.getParameter("username");
        // A fresh login is needed when there is no stored context, or when authentication is
        // required and the stored one is not authenticated; with mustAuthenticate false, any
        // stored context is accepted as is.
        if (gazelleContext == null || ((mustAuthenticate && !gazelleContext.isAuthenticated()))) {
            // Not authenticated, authenticate using username and password in
            // the request
            if (name == null || request.getParameter("password") == null) {
                // Both username and password must be present; a request missing either gets status
                // 2 from serviceRequest.
                throw new AuthenticationException("Not Authenticated");
            }
            // in case without pre-authentication
            gazelleContext = AuthenticateAPIHandler.getInstance().process(tenant, servlet, request);
        }

        // Now authenticated, check session integrity
        if ((name != null) && (!gazelleContext.getTblStaff().getUserName().equalsIgnoreCase(name))) {
            throw new GazelleException("Invalid Session");
        }

        // The tenant match is exact and case-sensitive, so a session opened for one tenant cannot
        // serve requests that name another.
        if (!tenant.equals(gazelleContext.getTenant())) {
            throw new GazelleException("Invalid Session");
        }

        return gazelleContext;
    }

    /**
     * A new pretty-printing Gson is built on each call; the indented output makes replies larger
     * but easier to read.
     */
    private String convertToOutputJSON(Object object)
    {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(object);
        return json; // for complex object
    }
}
