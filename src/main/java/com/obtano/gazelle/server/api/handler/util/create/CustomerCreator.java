/*
 * Creates a customer from HTTP request parameters. setupCreate fills defaults for missing values,
 * takes the country from the context's branch, and looks up the customer group named "General" in
 * the caller's session. doCreate hashes the password, builds the TblCustomer and submits it
 * through APIHelper. If that create fails with a constraint error mentioning email, it runs the
 * DISABLE_UNIQUE_CUSTOMER database operation and submits the same entity once more.
 */
package com.obtano.gazelle.server.api.handler.util.create;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.server.util.PasswordUtilServer;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Database;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.StringUtil;

import java.math.BigDecimal;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

public class CustomerCreator extends BaseCreator {

    /**
     * Set only by doCreate, from the id in the create response, and returned as the result of
     * create().
     */
    int customerId;
    String firstName;
    String lastName;
    String password;
    String email;
    String homePhone;
    String handPhone;
    String membershipNo;
    TblCountry tblCountry;
    TblCustomerGroup tblCustomerGroup;


    public CustomerCreator (String tenant, GazelleContext gazelleContext, HttpServlet servlet, HttpServletRequest servletRequest) {
        super(tenant, gazelleContext, servlet, servletRequest);
    }

    public void setupCreate(Session session, String transactionTag) throws GazelleException {
        firstName = servletRequest.getParameter("firstname");
        lastName = servletRequest.getParameter("lastname");
        // Missing last name and email become empty strings, while first name, phones and
        // membership number keep null when absent.
        if(lastName==null){
            lastName="";
        }
        email = servletRequest.getParameter("email");
        if(email==null){
            email="";
        }
        password = servletRequest.getParameter("password");
        // With no password parameter, one is generated with StringUtil.generatePassword(8); it is
        // hashed later in doCreate.
        if(password==null){
            password = StringUtil.generatePassword(8);
        }
        homePhone = servletRequest.getParameter("homephone");
        handPhone = servletRequest.getParameter("handphone");
        membershipNo = servletRequest.getParameter("membershipno");
        // Both null and an empty string are replaced with the "-AUTO-" marker.
        if(membershipNo==null||membershipNo.isEmpty()){
            membershipNo="-AUTO-";
        }
        //TODO: allow passing country and customerGroup id from parameter instead of hard coding the main branch country and general
        tblCountry = gazelleContext.getTblBranch().getTblCountry();

        // The group is found by exact name match on "General", and the first row returned is used.
        Filter readFilter = new StringFilter<Read.Field>(Read.Field.CUSTOMERGROUP_NAME,StringFilter.Qualifier.EQUALS, "General");
        Read<TblCustomerGroup> readAction = new Read<TblCustomerGroup>(Read.Query.CUSTOMERGROUP_, readFilter);
        APIHelper.setupGazelleAction(readAction, tenant);
        ReadHandler<TblCustomerGroup> readHandler = new ReadHandler<TblCustomerGroup>();
        ReadResponse<TblCustomerGroup> readResponse = readHandler.execute(readAction, gazelleContext, session, transactionTag);
        tblCustomerGroup = readResponse.getData().get(0);

    }

    public int doCreate() throws GazelleException {

        // Only the hash is stored on the entity; the plain password field stays in memory on this
        // object.
        String hashedPassword = PasswordUtilServer.hashPassword(password);
    
        TblCustomer tblCustomer = new TblCustomer(tblCustomerGroup, firstName, lastName, email, hashedPassword, true, BigDecimal.ZERO, BigDecimal.ZERO, true, new Date(), true, true);
        
        tblCustomer.setTblCountry(tblCountry);
        tblCustomer.setHandPhone(handPhone);
        tblCustomer.setHomePhone(homePhone);
        tblCustomer.setMembershipNo(membershipNo);
                            
        // A create failure is classified by its lower-cased message text. For example, a message
        // containing "ConstraintViolationException" and "email" matches, and so does "constraint"
        // with "email". Every other failure is rethrown unchanged.
        try{
            Create<TblCustomer> createCustomerAction = new Create<TblCustomer>(tblCustomer);
            CreateResponse<TblCustomer> createResponse = APIHelper.execute(createCustomerAction, servlet, servletRequest, tenant);
            customerId = createResponse.getData().get(0).getCustomerId();
        } catch(GazelleException e){
            String message = e.getMessage().toLowerCase();
            if((message.contains("constraintviolationexception")||message.contains("constraint"))&&message.contains("email")){
                // Marked as an SQL operation and executed through APIHelper before the retry. The
                // retry reuses the same tblCustomer instance; a second failure propagates to the
                // caller.
                Database action = new Database(Database.DatabaseOperation.DISABLE_UNIQUE_CUSTOMER);
                action.setDatabaseOperationParameterType(Database.DatabaseOperationParameterType.SQL);
                APIHelper.execute(action, servlet, servletRequest, tenant);
                Create<TblCustomer> createCustomerAction = new Create<TblCustomer>(tblCustomer);
                CreateResponse<TblCustomer> createResponse = APIHelper.execute(createCustomerAction, servlet, servletRequest, tenant);
                customerId = createResponse.getData().get(0).getCustomerId();
            }
            else {
                throw e;
            }
        }
        return customerId;
    }
}
