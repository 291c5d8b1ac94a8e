package com.obtano.gazelle.server.actionhandler.base;

import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.response.base.GazelleResponse;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * this abstract class defines the default structure to be
 * implemented by all Gazelle action handlers
 * includes servlet context and httpservlet request
 *
 */
public abstract class GazelleActionHandler<T extends Action<U>, U extends GazelleResponse> implements ActionHandler<T, U>
{

    /**
     * Both fields start as null and are only filled through the setters below. A handler that
     * reads them before its caller has set them gets null rather than an exception.
     */
    private ServletContext servletContext = null;
    private HttpServletRequest httpServletRequest = null;

    public void setServletContext(ServletContext servletContext)
    {
        this.servletContext = servletContext;
    }

    public ServletContext getServletContext()
    {
        return servletContext;
    }

    public void setHttpServletRequest(HttpServletRequest httpServletRequest)
    {
        this.httpServletRequest = httpServletRequest;
    }

    public HttpServletRequest getHttpServletRequest()
    {
        return httpServletRequest;
    }
}
