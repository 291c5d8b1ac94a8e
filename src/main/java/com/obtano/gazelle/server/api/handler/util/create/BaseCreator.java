/*
 * Creates a record in two phases. create() opens a Hibernate session for the context's tenant,
 * tagged through an interceptor with a fresh transaction tag, and runs the subclass's setupCreate
 * inside one transaction. It then commits and closes the session, and only after that calls
 * doCreate and returns its result. Subclasses read request parameters and look up related rows in
 * setupCreate, keep them in fields, and build and submit the new entity in doCreate, so doCreate
 * relies on setupCreate having finished.
 */
package com.obtano.gazelle.server.api.handler.util.create;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.exception.CRUDException;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;
import org.hibernate.Transaction;

public abstract class BaseCreator {

static final GazelleLogger logger = GazelleLoggerFactory.getLogger(BaseCreator.class);
    
    /**
     * Passed by subclasses to APIHelper calls; the session factory in create() is chosen from
     * gazelleContext.getTenant() instead.
     */
    protected String tenant;
    protected GazelleContext gazelleContext;
    protected HttpServlet servlet;
    protected HttpServletRequest servletRequest;

    public BaseCreator (String tenant, GazelleContext gazelleContext, HttpServlet servlet, HttpServletRequest servletRequest) {
        this.tenant = tenant;
        this.gazelleContext = gazelleContext;
        this.servlet = servlet;
        this.servletRequest = servletRequest;
    }

    public abstract void setupCreate(Session session, String transactionTag) throws GazelleException;

    public abstract int doCreate() throws GazelleException;

    public int create() throws GazelleException {
        String methodName = "create";
        int result = -1;
        Session session = null;
        Transaction tx = null;
        try{
            String transactionTag = CRUDHelper.generateTransactionTag();
            session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession(new HibernateInterceptor(gazelleContext, transactionTag));
            tx = session.beginTransaction();
            // The session and tag are handed to the subclass so its lookups run in this same
            // transaction and carry the same interceptor tag.
            setupCreate(session,transactionTag);
            tx.commit();
            session.close();
        } catch(Exception e){
            try{
                if(tx != null){
                    tx.rollback();
                }
            } catch(Exception e1){
                logger.exception(methodName, e1);
            }
            try{
                if(session != null){
                    session.close();
                }
            } catch(Exception e1){
                logger.exception(methodName, e1);
            }
            if(e instanceof GazelleException){
                throw (GazelleException)e;
            } else {
                throw new CRUDException(e);
            }
        }
        // Runs after the commit and outside the try, so its exceptions propagate unwrapped and
        // nothing here rolls them back.
        result = doCreate();
        return result;
    }
}
