/*
 * Runs an online shop's checkout and customer self-service through one handler. The stage carried
 * in the CheckOut action picks the behaviour, and access is requested for that stage first.
 * Password recovery, e-mail registration, code confirmation and profile edits work on TblCustomer
 * rows, either directly through Hibernate or by handing off to the Create and Update handlers. A
 * purchase needs two calls in order. INITIALISE reserves a receipt number, prices shipping, starts
 * a PayPal flow when needed and parks the cart, and any GazellePaypal object, in the HTTP session.
 * FINALISE reads them back, creates or updates the customer, writes the sale, settles PayPal
 * payments and e-mails a receipt. STORE_CART, LOAD_CART and CANCEL maintain the session entries,
 * each keyed together with the action's instance id.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.communicate.Email;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.system.TemplateManager;
import com.obtano.gazelle.server.util.JSONUtil;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.server.util.WWWUtil;
import com.obtano.gazelle.server.www.paypal.GazellePaypal;
import com.obtano.gazelle.shared.action.CheckOut;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Report;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.InconsistencyException;
import com.obtano.gazelle.shared.response.CheckOutResponse;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.ReportResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.CurrencyUtil;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.NumberUtil;
import com.obtano.gazelle.shared.util.ReportUtil;
import com.obtano.gazelle.shared.util.StringUtil;
import com.obtano.gazelle.shared.www.Cart;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.Transaction;

/**
 * Declares no instance fields of its own. State that must survive between calls, such as the carts
 * and the PayPal object, lives in the HTTP session under the three keys below.
 */
public class CheckOutHandler extends GazelleActionHandler<CheckOut, CheckOutResponse> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(CheckOutHandler.class);
    /**
     * Holds the GazellePaypal object that INITIALISE creates for Paypal and Credit Card carts.
     * FINALISE reads it to settle the payment and to take the final cart; a successful FINALISE
     * and CANCEL remove it.
     */
    private static final String PAYPAL_SESSION_KEY = "GAZELLEPAYPAL";
    /**
     * Holds the shopper's working cart, written by STORE_CART and returned by LOAD_CART. An empty
     * STORE_CART, a successful FINALISE and CANCEL remove it.
     */
    private static final String CART_SESSION_KEY = "GAZELLECART";
    /**
     * Holds the cart as it stood at the end of INITIALISE; for the PayPal methods this is the cart
     * taken from GazellePaypal. It is the only cart FINALISE will use.
     */
    private static final String CART_COMPLETE_SESSION_KEY = "GAZELLECARTCOMPLETE";

    @Override
    public CheckOutResponse execute(CheckOut action, GazelleContext gazelleContext) throws Exception {
        String methodName = "execute";
        logger.enterMethod(methodName, action, gazelleContext);
        // Every stage reads or writes state through the request's HttpSession, so a handler
        // invoked without a servlet request cannot run any stage.
        if (getHttpServletRequest() == null) {
            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "requestNull"));
        }
        // getSession() with no argument creates an HTTP session when none exists, so even a first
        // call has somewhere to keep cart entries.
        HttpSession session = getHttpServletRequest().getSession();
        try {
            CheckOut.Stage stage = action.getStage();
            logger.debug(methodName, "(" + gazelleContext.getUserName() + ") " + "Stage : " + stage.name());
            // Access is requested for the stage name before any stage work, so a failure here
            // happens before the database or session is touched. The same value 16 is passed again
            // when the event is posted after the switch.
            AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(gazelleContext, 16, stage.name(), null);
            // mainResponse stays null only when no case sets it, for example an unlisted stage
            // falling to default; the check after the switch turns that into an error. message
            // collects the stage-specific event text.
            CheckOutResponse mainResponse = null;
            String message = "";
            switch (stage) {
                case RECOVERPASSWORD:
                    // The parameter carries the e-mail address as a string. A null or empty
                    // parameter goes to the else branch and gets the same invalid-address message
                    // as a malformed one.
                    if (action.getParameter() != null && !action.getParameter().toString().isEmpty()) {
                        String email = action.getParameter().toString();
                        // This is only a loose shape check: both '@' and '.' must appear
                        // somewhere. So "a.b@c" passes and "ab@c" fails.
                        if (!email.contains("@") || !email.contains(".")) {
                            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveProvidedInvalidEmailAddress"));
                        }
                        Session dbSession = null;
                        Transaction tx = null;
                        try {
                            dbSession = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
                            tx = dbSession.beginTransaction();

                            // The lookup is by exact e-mail. If several rows share the address,
                            // only the first one returned is reset. If none match, the transaction
                            // still commits and no mail is sent.
                            String queryString = "from TblCustomer where email=:email";
                            Query query = dbSession.createQuery(queryString);
                            query.setParameter("email", email);
                            List<TblCustomer> _tblCustomers = query.list();
                            if (!_tblCustomers.isEmpty()) {
                                TblCustomer tblCustomer = _tblCustomers.get(0);
                                String newPassword = StringUtil.generatePassword(8);

                                // The stored form is the SHA-256 digest of the new password's
                                // UTF-8 bytes, written as lowercase hex, so the 32 digest bytes
                                // become 64 characters.
                                MessageDigest md = MessageDigest.getInstance("SHA-256");
                                md.update(newPassword.getBytes("UTF-8"));
                                byte[] digest = md.digest();
                                StringBuffer sb_ = new StringBuffer();
                                for (int i = 0; i < digest.length; i++) {
                                    // Adding 0x100 forces three hex digits, so substring(1) keeps
                                    // exactly two, including any leading zero. Byte 0x0a gives
                                    // 266, then "10a", then "0a". Byte -1 masks to 255, gives 511,
                                    // then "1ff", then "ff".
                                    sb_.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
                                }
                                String hashedPassword = sb_.toString();

                                // Only the hash is written to the customer row. The plain password
                                // exists only in this method and in the e-mail body built below.
                                tblCustomer.setPassword(hashedPassword);
                                dbSession.update(tblCustomer);
                                StringBuilder sb = new StringBuilder();
                                sb.append("<h1>" + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "newPassword") + "</h1>");
                                sb.append("<p>");
                                sb.append(newPassword);
                                sb.append("</p>");
                                // The name in the subject line is the branch display name. When
                                // the branch has none, it falls back to the partner's short
                                // product name. The same fallback recurs in the registration and
                                // receipt mails.
                                String receiptName = gazelleContext.getTblBranch().getDisplayName();
                                if (receiptName == null) {
                                    receiptName = gazelleContext.getPartnerProperties().getProductNameShort();
                                }
                                String subject = receiptName + " : " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "recoverPassword");
                                String html = sb.toString();
                                // The mail is sent inside the open transaction, before commit. If
                                // emailHTML throws, the catch below rolls back the password
                                // change.
                                Email.getInstance().emailHTML(tblCustomer.getEmail(), subject, html, false, gazelleContext);
                            }
                            tx.commit();
                        } catch (Exception e) {
                            try {
                                if (tx != null) {
                                    tx.rollback();
                                }
                            } catch (Exception ex) {
                                logger.exception(methodName, ex);
                            }
                            if (e instanceof GazelleException) {
                                throw (GazelleException) e;
                            } else {
                                throw new GazelleException(e);
                            }
                        } finally {
                            // The session is closed whether the block committed or failed. A close
                            // error is only logged, so it cannot replace the result or the
                            // original exception.
                            try {
                                if (dbSession != null) {
                                    dbSession.close();
                                }
                            } catch (Exception e) {
                                logger.exception(methodName, e);
                            }
                        }
                        // The event message and the response are the same whether or not a
                        // customer matched the address.
                        message = email;
                        mainResponse = new CheckOutResponse((Cart) null);
                    } else {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveProvidedInvalidEmailAddress"));
                    }
                    break;
                case REGISTEREMAIL: {
                    Cart cart = action.getCart();
                    // Registration is allowed only for an anonymous session and only for a cart
                    // customer with no id yet. A customer id means the record is already stored,
                    // and that customer must log in instead.
                    if (gazelleContext.getTblCustomer() != null) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveToLogoutFirst"));
                    }
                    TblCustomer tblCustomer = cart.getTblCustomer();
                    if (tblCustomer.getCustomerId() != null) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "registerNotForExistingCustomer"));
                    }
                    // The rule here differs from RECOVERPASSWORD: only '@' is required, but the
                    // address must also be non-null and non-empty.
                    if (tblCustomer.getEmail() == null || tblCustomer.getEmail().isEmpty() || !tblCustomer.getEmail().contains("@")) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidEmail"));
                    }
                    TblCustomerGroup tblCustomerGroup = null;
                    Session dbSession = null;
                    Transaction tx = null;
                    try {
                        dbSession = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
                        tx = dbSession.beginTransaction();

                        // The customer group is found by the literal name 'General', read in its
                        // own short transaction. An empty result stops registration before any
                        // customer is created.
                        String queryString = "from TblCustomerGroup where name='General'";
                        Query query = dbSession.createQuery(queryString);
                        List<TblCustomerGroup> _tblCustomerGroups = query.list();
                        if (_tblCustomerGroups.isEmpty()) {
                            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "noWwwCustomerGroupFound"));
                        }
                        tblCustomerGroup = _tblCustomerGroups.get(0);

                        tx.commit();
                    } catch (Exception e) {
                        try {
                            if (tx != null) {
                                tx.rollback();
                            }
                        } catch (Exception ex) {
                            logger.exception(methodName, ex);
                        }
                        if (e instanceof GazelleException) {
                            throw (GazelleException) e;
                        } else {
                            throw new GazelleException(e);
                        }
                    } finally {
                        try {
                            if (dbSession != null) {
                                dbSession.close();
                            }
                        } catch (Exception e) {
                            logger.exception(methodName, e);
                        }
                    }
                    if (tblCustomerGroup == null) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "customerGroupNull"));
                    }
                    // The new customer starts with zero points and a zero account, is flagged as
                    // web-created, and gets the placeholder membership number "-AUTO-". It stays
                    // inactive until the confirmation code comes back through REGISTER.
                    tblCustomer.setTblCustomerGroup(tblCustomerGroup);
                    tblCustomer.setPoints(BigDecimal.ZERO);
                    tblCustomer.setDateTimeCreated(new Date());
                    tblCustomer.setWww(true);
                    tblCustomer.setAccount(BigDecimal.ZERO);
                    tblCustomer.setActive(false);
                    tblCustomer.setMembershipNo("-AUTO-");
                    String remarks = "";
                    // The remark records the client IP taken from the session properties, and the
                    // same text is reused in the event message below.
                    remarks += "(Online Registration IP : " + gazelleContext.getSessionProperties().getIP() + ")";
                    tblCustomer.setRemarks(remarks);
                    // The 20-letter code from generateConfirm is stored as JSON in the customer's
                    // attributes under CUSTOMER_CONFIRM_ATTRIBUTE. REGISTER reads that key back to
                    // compare codes.
                    String confirm = generateConfirm();
                    Map<String, String> map = new HashMap<>();
                    map.put("CUSTOMER_CONFIRM_ATTRIBUTE", confirm);
                    tblCustomer.setAttributes(JSONUtil.encodeMap(map));
                    Create<TblCustomer> createCustomerAction = new Create<TblCustomer>(tblCustomer);
                    // The create runs with authorizing switched off. On this path, the access
                    // request made for the stage at the top of execute is the check that applies.
                    CreateHandler handlerCustomer = new CreateHandler<TblCustomer>();
                    handlerCustomer.setAuthorizing(false);
                    // The customer is created before the mail is sent. If the mail then fails, an
                    // inactive customer with a stored code remains while the call itself fails.
                    handlerCustomer.execute(createCustomerAction, gazelleContext);
                    logger.debug(methodName, "Customer created, set inactive");
                    String confirmationUrl = SettingsManager.getInstance(gazelleContext.getTenant()).getServerRootURL();
                    logger.debug(methodName, "Confirmation URL : " + confirmationUrl);
                    // The link is the server root followed by a fragment carrying the e-mail and
                    // the code, for example root "R" gives
                    // "R/#mode=www&email=<address>&confirm=<code>". Those two values are what
                    // REGISTER expects in its parameter list.
                    confirmationUrl = confirmationUrl + "/#mode=www&email=" + tblCustomer.getEmail() + "&confirm=" + confirm;
                    String html = "<h1>" + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "confirmationLink") + "</h1><a href='" + confirmationUrl + "'>" + confirmationUrl + "</a>";
                    String receiptName = gazelleContext.getTblBranch().getDisplayName();
                    if (receiptName == null) {
                        receiptName = gazelleContext.getPartnerProperties().getProductNameShort();
                    }
                    String subject = receiptName + " : " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "confirmationCode");
                    Email.getInstance().emailHTML(tblCustomer.getEmail(), subject, html, false, gazelleContext);
                    message = tblCustomer.getEmail() + " : " + remarks;
                    mainResponse = new CheckOutResponse((Cart) null);
                    break;
                }
                case PROFILE: {
                    Cart cart = action.getCart();
                    // Profile edits need a logged-in customer. The cart customer's id must also
                    // equal the session customer's id, so this stage cannot update another
                    // customer's record.
                    if (gazelleContext.getTblCustomer() == null) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveToLoginFirst"));
                    }
                    TblCustomer tblCustomer = cart.getTblCustomer();
                    if (tblCustomer.getCustomerId() == null) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "profileForExistingCustomer"));
                    }
                    if (!tblCustomer.getCustomerId().equals(gazelleContext.getTblCustomer().getCustomerId())) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "profileForExistingCustomer"));
                    }
                    if (tblCustomer.getEmail() == null || tblCustomer.getEmail().isEmpty() || !tblCustomer.getEmail().contains("@")) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidEmail"));
                    }
                    // A plain session with no transaction reads the stored customer only to copy
                    // its customer group onto the submitted record. The update therefore keeps the
                    // group held in the database, whatever group the cart carried.
                    Session dbSession = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
                    try {
                        tblCustomer.setTblCustomerGroup(((TblCustomer) dbSession.get(TblCustomer.class, tblCustomer.getCustomerId())).getTblCustomerGroup());
                    } finally {
                        dbSession.close();
                    }
                    Update<TblCustomer> updateCustomerAction = new Update<TblCustomer>(tblCustomer);
                    UpdateHandler handlerCustomer = new UpdateHandler<TblCustomer>();
                    handlerCustomer.setAuthorizing(false);
                    handlerCustomer.execute(updateCustomerAction, gazelleContext);
                    logger.debug(methodName, "Customer updated");
                    message = tblCustomer.getEmail();
                    mainResponse = new CheckOutResponse((Cart) null);
                    break;
                }
                case REGISTER: {
                    TblCustomer tblCustomer = null;
                    // The parameter must be a list whose first element is the e-mail and whose
                    // second is the confirmation code, both strings. These are the two values
                    // placed in the link built by REGISTEREMAIL.
                    List parameter = (List) action.getParameter();
                    String email = (String) parameter.get(0);
                    String confirm = (String) parameter.get(1);
                    String remarks = "";
                    Session dbSession = null;
                    Transaction tx = null;
                    try {
                        dbSession = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
                        tx = dbSession.beginTransaction();

                        String queryString = "from TblCustomer where email = :email";
                        Query query = dbSession.createQuery(queryString);
                        query.setParameter("email", email);
                        List<TblCustomer> list = query.list();
                        // No matching row and an already active customer both raise the same
                        // emailNotValid message, so confirming an address a second time fails
                        // here.
                        if (list.size() == 0) {
                            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "emailNotValid"));
                        }
                        tblCustomer = list.get(0);
                        if (tblCustomer.isActive()) {
                            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "emailNotValid"));
                        }
                        String attribute = tblCustomer.getAttributes();
                        String confirmInDatabase = (String) JSONUtil.decodeToMap(attribute).get("CUSTOMER_CONFIRM_ATTRIBUTE");
                        logger.debug(methodName, "Checking confirmation code");
                        // The supplied code must exactly match the stored one, case-sensitively. A
                        // customer whose attributes hold no code never matches.
                        if (confirm.equals(confirmInDatabase) == false) {
                            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "confirmationCodeNotValid"));
                        }
                        // Activation sets account and points to zero, restamps the creation time
                        // and clears the attributes, which removes the stored confirmation code.
                        tblCustomer.setActive(true);
                        tblCustomer.setAccount(BigDecimal.ZERO);
                        tblCustomer.setPoints(BigDecimal.ZERO);
                        tblCustomer.setDateTimeCreated(new Date());
                        tblCustomer.setWww(true);
                        tblCustomer.setAttributes(null);
                        // Remarks grow by one entry, separated by a space from any existing text.
                        // For example "(R1)" becomes "(R1) (<label><ip>)", while empty remarks
                        // take the new entry alone.
                        remarks = tblCustomer.getRemarks();
                        if (!remarks.isEmpty()) {
                            remarks += " ";
                        }
                        remarks += "(" + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "onlineConfirmationIp") + gazelleContext.getSessionProperties().getIP() + ")";
                        tblCustomer.setRemarks(remarks);
                        dbSession.update(tblCustomer);
                        logger.debug(methodName, "Customer set active");

                        tx.commit();
                    } catch (Exception e) {
                        try {
                            if (tx != null) {
                                tx.rollback();
                            }
                        } catch (Exception ex) {
                            logger.exception(methodName, ex);
                        }
                        if (e instanceof GazelleException) {
                            throw (GazelleException) e;
                        } else {
                            throw new GazelleException(e);
                        }
                    } finally {
                        try {
                            if (dbSession != null) {
                                dbSession.close();
                            }
                        } catch (Exception e) {
                            logger.exception(methodName, e);
                        }
                    }
                    message = tblCustomer.getEmail() + " : " + remarks;
                    mainResponse = new CheckOutResponse((Cart) null);
                    break;
                }
                case INITIALISE: {
                    Cart cart = action.getCart();
                    // A cart without sale items is refused first. checkPaymentMethod then applies
                    // the payment-method rules to the cart, including the non-null customer
                    // requirement.
                    if (cart.getTblSaleItems().isEmpty()) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "cartEmpty"));
                    }
                    checkPaymentMethod(cart, gazelleContext);
                    TblCustomer tblCustomer = cart.getTblCustomer();
                    if (tblCustomer == null) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "nullCustomer"));
                    }
                    // The cart's own TblSale is reused when present; otherwise a fresh one is
                    // attached to the cart. Either way, the values set below travel with the cart
                    // that gets parked in the session.
                    TblSale tblSale = cart.getTblSale();
                    if (tblSale == null) {
                        tblSale = new TblSale();
                        cart.setTblSale(tblSale);
                    }

                    Session dbSession = null;
                    Transaction tx = null;
                    try {
                        dbSession = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
                        tx = dbSession.beginTransaction();

                        // A customer not yet on file must use an unused e-mail; an existing match
                        // tells the shopper to log in first. The customer row itself is only
                        // created in FINALISE.
                        if (tblCustomer.getCustomerId() == null) {
                            logger.debug(methodName, "New customer, checking for unique e-mail");
                            String queryString_ = "from TblCustomer where email = :email";
                            Query query_ = dbSession.createQuery(queryString_);
                            query_.setParameter("email", tblCustomer.getEmail());
                            List<TblCustomer> list_ = query_.list();
                            if (list_.size() > 0) {
                                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "ifExistingCustomerPleaseLoginFirst"));
                            }
                        }
                        // The online-sale id is reserved through the same open dbSession before
                        // this transaction commits. The receipt number is then built from the "W"
                        // prefix, the branch and that id.
                        ReserveId reserveIdAction = new ReserveId(ReserveId.IdType.ONLINESALEID, gazelleContext.getTblBranch());
                        ReserveIdHandler reserveIdHandler = new ReserveIdHandler();
                        int gid = reserveIdHandler.execute(reserveIdAction, gazelleContext, dbSession).getReservedId();
                        String receiptNo_ = ServerUtil.generateId("W", gazelleContext.getTblBranch(), gid, gazelleContext);
                        logger.debug(methodName, "Receipt No : " + receiptNo_);
                        tblSale.setReceiptNo(receiptNo_);

                        tx.commit();
                    } catch (Exception e) {
                        try {
                            if (tx != null) {
                                tx.rollback();
                            }
                        } catch (Exception ex) {
                            logger.exception(methodName, ex);
                        }
                        if (e instanceof GazelleException) {
                            throw (GazelleException) e;
                        } else {
                            throw new GazelleException(e);
                        }
                    } finally {
                        try {
                            if (dbSession != null) {
                                dbSession.close();
                            }
                        } catch (Exception e) {
                            logger.exception(methodName, e);
                        }
                    }
                    tblSale.setRounding(BigDecimal.ZERO);
                    tblSale.setTrayNo("");
                    // The exchange rate comes from the branch's country, the tax from the cart
                    // priced for the branch, and the inclusive-price flag from the branch setting.
                    tblSale.setExchangeRate(gazelleContext.getTblBranch().getTblCountry().getExchangeRate());
                    tblSale.setTblBranch(gazelleContext.getTblBranch());
                    tblSale.setTblTerminal(gazelleContext.getTblTerminal());
                    tblSale.setTblCustomer(cart.getTblCustomer());
                    // A null note becomes empty. Any other note, even a blank one, is trimmed and
                    // prefixed with the localised "note" label.
                    String note = cart.getNote();
                    if (note == null) {
                        note = "";
                    } else {
                        note = GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "note") + note.trim();
                    }
                    tblSale.setNote(note);
                    tblSale.setTax(cart.getTax(gazelleContext.getTblBranch()));
                    tblSale.setTblStaff(gazelleContext.getTblStaff());
                    tblSale.setUnitSellInclusiveTax(gazelleContext.getTblBranch().isPriceIncludesTax());
                    Date now = new Date();
                    tblSale.setDateTime(now);
                    // The collect time is the sale time moved forward by the tenant's behaviour
                    // shipping-day setting, through DateUtil.getDateAfter.
                    tblSale.setCollectTime(DateUtil.getDateAfter(now, SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourShippingDay()));

                    // Shipping is charged only when the tenant requires an address, and that
                    // requires a customer country. The charge is computed from the country's
                    // shipping setting and the cart's mass and volume. With the setting off,
                    // shipping stays zero.
                    BigDecimal shipping = BigDecimal.ZERO;
                    if (SettingsManager.getInstance(gazelleContext.getTenant()).getWWWRequireAddress()) {
                        if (tblCustomer.getTblCountry() == null) {
                            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "countryNull"));
                        }
                        BigDecimal shipping_ = WWWUtil.calculateShippingHandling(tblCustomer.getTblCountry().getShipping(), cart.getMass(), cart.getVolume(), gazelleContext);
                        shipping = shipping.add(shipping_, NumberUtil.getMathContext());
                    }
                    // A "Free" cart must not carry shipping. A computed shipping of 5.00 rejects
                    // it with shippingNotFree, while zero lets it through.
                    if (NumberUtil.bigDecimalEquals(shipping, BigDecimal.ZERO) == false && cart.getPaymentMethod().equals("Free")) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "shippingNotFree"));
                    }
                    tblSale.setShippingHandling(shipping);
                    // The sale amount is the cart's own shipping-inclusive total. The shipping
                    // computed above is stored separately on the sale as shippingHandling.
                    tblSale.setAmount(cart.getAmountInclusiveShipping());
                    // A customer without an id gets the localised "new" label in parentheses after
                    // the e-mail in the event message.
                    String newCustomerIndicator = tblCustomer.getCustomerId() == null ? "(" + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "new_") + ") " : " ";
                    message = tblCustomer.getEmail() + " " + newCustomerIndicator;
                    // checkPaymentMethod has already limited the method to these four values, so
                    // exactly one branch sets mainResponse.
                    if (cart.getPaymentMethod().equals("Credit Card")) {
                        // Credit Card and Paypal differ only in the boolean passed to
                        // initialiseCheckOut. Both keep the GazellePaypal object and its cart in
                        // the session for FINALISE, and both return the redirect URL it produces.
                        GazellePaypal gazellePaypal = GazellePaypal.getInstance(gazelleContext.getTenant()).init(cart, gazelleContext);
                        String redirectUrl = gazellePaypal.initialiseCheckOut(action, tblSale, true, gazelleContext);
                        ServerUtil.setSessionAttribute(session, PAYPAL_SESSION_KEY, gazellePaypal, action.getInstanceId());
                        ServerUtil.setSessionAttribute(session, CART_COMPLETE_SESSION_KEY, gazellePaypal.getCart(), action.getInstanceId());
                        mainResponse = new CheckOutResponse(redirectUrl, cart);
                    } else if (cart.getPaymentMethod().equals("Paypal")) {
                        GazellePaypal gazellePaypal = GazellePaypal.getInstance(gazelleContext.getTenant()).init(cart, gazelleContext);
                        String redirectUrl = gazellePaypal.initialiseCheckOut(action, tblSale, false, gazelleContext);
                        ServerUtil.setSessionAttribute(session, PAYPAL_SESSION_KEY, gazellePaypal, action.getInstanceId());
                        ServerUtil.setSessionAttribute(session, CART_COMPLETE_SESSION_KEY, gazellePaypal.getCart(), action.getInstanceId());
                        mainResponse = new CheckOutResponse(redirectUrl, cart);
                    } else if (cart.getPaymentMethod().equals("Cash On Delivery")) {
                        // Cash On Delivery needs no external payment. The cart gets the branch
                        // country's currency code, is parked as the completed cart, and the client
                        // is sent to the server root with cod=true.
                        cart.setSelfCurrencyCode(CurrencyUtil.getCurrencyCode(gazelleContext.getTblBranch().getTblCountry()));
                        ServerUtil.setSessionAttribute(session, CART_COMPLETE_SESSION_KEY, cart, action.getInstanceId());
                        String redirectUrl = SettingsManager.getInstance(gazelleContext.getTenant()).getServerRootURL() + "/#mode=www&cod=true";
                        mainResponse = new CheckOutResponse(redirectUrl, cart);
                    } else if (cart.getPaymentMethod().equals("Free")) {
                        // Free follows the Cash On Delivery path, except that the redirect carries
                        // free=true.
                        cart.setSelfCurrencyCode(CurrencyUtil.getCurrencyCode(gazelleContext.getTblBranch().getTblCountry()));
                        ServerUtil.setSessionAttribute(session, CART_COMPLETE_SESSION_KEY, cart, action.getInstanceId());
                        String redirectUrl = SettingsManager.getInstance(gazelleContext.getTenant()).getServerRootURL() + "/#mode=www&free=true";
                        mainResponse = new CheckOutResponse(redirectUrl, cart);
                    }
                    break;
                }
                case FINALISE: {
                    // The completed cart is taken only from the session, never from the client, so
                    // an action that carries a cart is rejected outright.
                    if (action.getCart() != null) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "inFinaliseCartShouldBeNull"));
                    }
                    String token = action.getToken();
                    String payerId = action.getPayerId();
                    TblSale tblSale = null;
                    TblCustomer tblCustomer = null;
                    TblCustomerGroup tblCustomerGroup = null;
                    // FINALISE cannot proceed without a cart stored by INITIALISE under this
                    // instance id. The payment-method rules are checked again against this stored
                    // cart.
                    Cart cart = (Cart) ServerUtil.getSessionAttribute(session, CART_COMPLETE_SESSION_KEY, action.getInstanceId());
                    if (cart == null) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "cartNull"));
                    }
                    tblCustomer = cart.getTblCustomer();
                    checkPaymentMethod(cart, gazelleContext);
                    if (cart.getPaymentMethod().equals("Paypal") || cart.getPaymentMethod().equals("Credit Card")) {
                        // The PayPal methods also need the GazellePaypal object stored by
                        // INITIALISE. It is read again after the sale is written.
                        GazellePaypal gazellePaypal = (GazellePaypal) ServerUtil.getSessionAttribute(session, PAYPAL_SESSION_KEY, action.getInstanceId());
                        if (gazellePaypal == null) {
                            throw new GazelleException("gazellePaypal is null");
                        }
                    }
                    // The address rule is checked again because the address parts and the country
                    // name are copied into the sale note below.
                    if (SettingsManager.getInstance(gazelleContext.getTenant()).getWWWRequireAddress() && tblCustomer.getTblCountry() == null) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "countryNull"));
                    }
                    // The customer is marked active before either branch, so both a newly created
                    // customer and an updated one are saved active.
                    tblCustomer.setActive(true);
                    tblSale = cart.getTblSale();
                    if (tblSale == null) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "nullTblsale"));
                    }
                    if (tblCustomer.getCustomerId() == null) {
                        // The group here comes from the settings manager, not from the 'General'
                        // name query used by REGISTEREMAIL. The new customer also gets a zero
                        // account and points, the web flag, "-AUTO-" and an IP remark.
                        tblCustomerGroup = SettingsManager.getInstance(gazelleContext.getTenant()).getGeneralTblCustomerGroup();
                        tblCustomer.setTblCustomerGroup(tblCustomerGroup);
                        tblCustomer.setAccount(BigDecimal.ZERO);
                        tblCustomer.setPoints(BigDecimal.ZERO);
                        tblCustomer.setDateTimeCreated(new Date());
                        tblCustomer.setWww(true);
                        tblCustomer.setMembershipNo("-AUTO-");
                        String remarks = "(" + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "onlineRegistrationWithPurchaseIp") + gazelleContext.getSessionProperties().getIP() + ")";
                        tblCustomer.setRemarks(remarks);
                        Create<TblCustomer> createCustomerAction = new Create<TblCustomer>(tblCustomer);
                        CreateHandler handlerCustomer = new CreateHandler<TblCustomer>();
                        handlerCustomer.setAuthorizing(false);
                        handlerCustomer.execute(createCustomerAction, gazelleContext);
                        logger.debug(methodName, "Customer created");
                        message = tblCustomer.getEmail() + " : " + remarks;
                        // A new customer causes a REGISTER event here, in addition to the FINALISE
                        // event posted after the switch.
                        EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 16, CheckOut.Stage.REGISTER, message);
                    } else {
                        // An existing customer record may only be updated by that same customer
                        // while logged in.
                        if (gazelleContext.getTblCustomer() == null || !tblCustomer.getCustomerId().equals(gazelleContext.getTblCustomer().getCustomerId())) {
                            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveToLoginFirst"));
                        }
                        Update<TblCustomer> updateCustomerAction = new Update<TblCustomer>(tblCustomer);
                        UpdateHandler handlerCustomer = new UpdateHandler<TblCustomer>();
                        handlerCustomer.setAuthorizing(false);
                        try {
                            handlerCustomer.execute(updateCustomerAction, gazelleContext);
                        } catch (Exception e) {
                            // The exception text is searched for "StaleObjectStateException" so
                            // that a concurrent edit of the customer gets a readable message. Any
                            // other failure is rethrown unchanged.
                            if (e.getMessage().contains("StaleObjectStateException")) {
                                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "customerRecordHasJustBeenModified"));
                            } else {
                                throw e;
                            }
                        }
                        logger.debug(methodName, "Customer updated");
                    }
                    // The sale time is restamped at finalisation and the collect time is
                    // recomputed from the same setting, replacing the values set in INITIALISE.
                    Date now = new Date();
                    tblSale.setDateTime(now);
                    tblSale.setCollectTime(DateUtil.getDateAfter(now, SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourShippingDay()));
                    // The note is assembled in segments. A cart note " gift " gives "<note>gift;
                    // <payment>Paypal, <ip>…, <browser>…", and an address segment is inserted
                    // after the payment when addresses are required. A null or empty note drops
                    // the first segment.
                    String note = cart.getNote();
                    if (note != null && !note.isEmpty()) {
                        note = GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "note") + note.trim() + "; ";
                    } else {
                        note = "";
                    }
                    note += GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "payment") + cart.getPaymentMethod() + ", ";
                    if (SettingsManager.getInstance(gazelleContext.getTenant()).getWWWRequireAddress()) {
                        note += GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "address") + tblCustomer.getBlockNumber() + " " + tblCustomer.getStreet() + " " + tblCustomer.getBuildingName() + " " + tblCustomer.getCity() + " " + tblCustomer.getPostalCode() + " " + tblCustomer.getState() + " " + tblCustomer.getTblCountry().getName() + ", ";
                    }
                    note += GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "ip") + gazelleContext.getSessionProperties().getIP() + ", ";
                    note += GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "browser") + gazelleContext.getSessionProperties().getBrowser();
                    tblSale.setNote(note);
                    logger.warn(methodName, note);
                    Create<TblSale> createSaleAction = new Create<TblSale>(tblSale);
                    ArrayList<TblSaleItem> tblSaleItems = cart.getTblSaleItems();
                    // Each item's id is cleared and the item is pointed at the sale. The item
                    // creation is then attached to the sale creation through addCreate, so one
                    // CreateHandler call writes both.
                    for (TblSaleItem tblSaleItem : tblSaleItems) {
                        tblSaleItem.setSaleItemId(null);
                        tblSaleItem.setTblSale(tblSale);
                    }
                    Create<TblSaleItem> createSaleItemsAction = new Create<TblSaleItem>(tblSaleItems);
                    createSaleAction.addCreate(createSaleItemsAction);
                    // Both payment totals start at zero. They stay zero for Cash On Delivery and
                    // Free; for the PayPal methods they are replaced below.
                    tblSale.setSalePaymentAmount(BigDecimal.ZERO);
                    tblSale.setTotalPaymentAmount(BigDecimal.ZERO);
                    CreateHandler handlerSale = new CreateHandler<TblSale>();
                    handlerSale.setAuthorizing(false);
                    // The first sale in the create response replaces the local object, so the
                    // steps below work with the stored sale and its id.
                    CreateResponse<TblSale> response = handlerSale.execute(createSaleAction, gazelleContext);
                    tblSale = response.getData().get(0);
                    logger.debug(methodName, "Sale created, id : " + tblSale.getSaleId());
                    if (cart.getPaymentMethod().equals("Paypal") || cart.getPaymentMethod().equals("Credit Card")) {
                        // The sale is read back by its id with the
                        // SALE_SALEITEM_SALEPAYMENT_CUSTOMER_BRANCH_COUNTRY_STAFF_TERMINAL query.
                        // That result is the object used by the delete or the update that follows.
                        IntegerFilter<Read.Field> idFilter = new IntegerFilter<Read.Field>(Read.Field.SALE_SALEID, IntegerFilter.Qualifier.EQUALS, tblSale.getSaleId());
                        Read<TblSale> action_ = new Read<TblSale>(Read.Query.SALE_SALEITEM_SALEPAYMENT_CUSTOMER_BRANCH_COUNTRY_STAFF_TERMINAL, idFilter);
                        ReadHandler<TblSale> actionHandler = new ReadHandler<TblSale>();
                        actionHandler.setAuthorizing(false);
                        ReadResponse<TblSale> readResponse = actionHandler.execute(action_, gazelleContext);
                        tblSale = readResponse.getData().get(0);
                        GazellePaypal gazellePaypal = (GazellePaypal) ServerUtil.getSessionAttribute(session, PAYPAL_SESSION_KEY, action.getInstanceId());
                        // From here on, the cart used in the response is the one held by
                        // GazellePaypal.
                        cart = gazellePaypal.getCart();
                        TblSalePayment tblSalePayment = null;
                        // The payment is settled with the token and payer id carried by the
                        // action. Any failure, including a null payment turned into an exception
                        // inside this try, deletes the sale just written and rethrows the error.
                        try {
                            tblSalePayment = gazellePaypal.finaliseCheckOut(token, payerId);
                            if (tblSalePayment == null) {
                                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "paypalPaymentFailedTblsalepaymentNull"));
                            }
                        } catch (Exception e) {
                            logger.warn(methodName, GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "errorInPaypalPaymentDeletingSale") + e.getMessage());
                            Delete<TblSale> deleteSaleAction = new Delete<TblSale>(tblSale);
                            DeleteHandler handlerDeleteSale = new DeleteHandler<TblSale>();
                            handlerDeleteSale.setAuthorizing(false);
                            handlerDeleteSale.execute(deleteSaleAction, gazelleContext);
                            throw e;
                        }
                        // The sale-payment and total-payment amounts both take the payment's
                        // amount. The payment is linked to the sale and also placed on the
                        // response cart.
                        tblSale.setSalePaymentAmount(tblSalePayment.getAmount());
                        tblSale.setTotalPaymentAmount(tblSalePayment.getAmount());
                        tblSalePayment.setTblSale(tblSale);
                        ArrayList<TblSalePayment> tblSalePayments = new ArrayList<TblSalePayment>();
                        tblSalePayments.add(tblSalePayment);
                        cart.setTblSalePayments(tblSalePayments);
                        Update<TblSale> updateSaleAction = new Update<TblSale>(tblSale);
                        Create<TblSalePayment> createSalePaymentsAction = new Create<TblSalePayment>(tblSalePayments);
                        createSaleAction.addCreate(createSalePaymentsAction);
                        // The payment row is written as a create attached to the sale update, so
                        // one UpdateHandler call saves the new totals together with the payment.
                        updateSaleAction.addCreate(createSalePaymentsAction);
                        UpdateHandler handlerUpdateSale = new UpdateHandler<TblSale>();
                        handlerUpdateSale.setAuthorizing(false);
                        handlerUpdateSale.execute(updateSaleAction, gazelleContext);
                    }
                    // A failure anywhere while producing or mailing the receipt is only logged.
                    // The sale and payment already written stay in place, and the call still
                    // succeeds.
                    try {
                        Report reportAction = new Report(Report.ReportType.RPT_SALERECEIPTCOMPLETE);
                        reportAction.setRunMode(Report.RunMode.GAZELLE);
                        reportAction.setJasperServerReportOutput(Report.ReportOutput.pdf);
                        reportAction.addJasperServerReportParameter(Report.ReportParameter.INPUT_TBLSALE_SALEID, tblSale.getSaleId());
                        ReportUtil.fillReportHeader(reportAction, tblSale.getTblBranch());
                        // The receipt is rendered as a PDF for this sale id, with the branch
                        // header and with SHOW_COLLECT passed as the string "false".
                        reportAction.addJasperServerReportParameter(Report.ReportParameter.SHOW_COLLECT, "false");
                        ReportHandler reportHandler = new ReportHandler();
                        // With a local-path response, the report's URL is used directly below as
                        // the file path for the e-mail attachment.
                        reportHandler.setLocalPathResponse(true);
                        ReportResponse reportResponse = reportHandler.execute(reportAction, gazelleContext);
                        logger.debug(methodName, "Receipt generated");
                        String filePath = reportResponse.getUrl();
                        String receiptName = gazelleContext.getTblBranch().getDisplayName();
                        if (receiptName == null) {
                            receiptName = gazelleContext.getPartnerProperties().getProductNameShort();
                        }
                        // The mail body comes from the tenant's "~SaleReceiptWWW" e-mail template.
                        // The subject combines the sender name, the localised label and the
                        // receipt number.
                        String message_ = TemplateManager.getInstance(gazelleContext.getTenant()).getEmailTemplate("~SaleReceiptWWW", gazelleContext);
                        Email.getInstance().emailFileAttachment(tblCustomer.getEmail(), receiptName + " : " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "saleReceipt") + tblSale.getReceiptNo(), message_, filePath, gazelleContext);
                    } catch (Exception e) {
                        logger.exception(methodName, e);
                    }
                    message = tblCustomer.getEmail() + " : " + tblSale.getReceiptNo();
                    mainResponse = new CheckOutResponse(cart);
                    // The session entries are removed only after the sale is complete. If an
                    // earlier step throws, they stay in place under this instance id.
                    ServerUtil.removeSessionAttribute(session, PAYPAL_SESSION_KEY, action.getInstanceId());
                    ServerUtil.removeSessionAttribute(session, CART_SESSION_KEY, action.getInstanceId());
                    ServerUtil.removeSessionAttribute(session, CART_COMPLETE_SESSION_KEY, action.getInstanceId());
                    break;
                }
                case STORE_CART: {
                    Cart cart = action.getCart();
                    // A null cart, or one with no items, removes the stored cart instead of saving
                    // an empty one. The response echoes the cart as given, which may be null.
                    if (cart == null || cart.getTblSaleItems().isEmpty()) {
                        ServerUtil.removeSessionAttribute(session, CART_SESSION_KEY, action.getInstanceId());
                    } else {
                        ServerUtil.setSessionAttribute(session, CART_SESSION_KEY, cart, action.getInstanceId());
                    }
                    mainResponse = new CheckOutResponse(cart);
                    break;
                }
                case LOAD_CART: {
                    Object obj = ServerUtil.getSessionAttribute(session, CART_SESSION_KEY, action.getInstanceId());
                    Cart cart;
                    // When nothing is stored, a new empty Cart is returned, so LOAD_CART always
                    // answers with a cart.
                    if (obj == null) {
                        cart = new Cart();
                    } else {
                        cart = (Cart) ServerUtil.getSessionAttribute(session, CART_SESSION_KEY, action.getInstanceId());
                    }
                    mainResponse = new CheckOutResponse(cart);
                    break;
                }
                // Cancelling clears all three session entries for this instance id and touches no
                // database rows.
                case CANCEL:
                    mainResponse = new CheckOutResponse((Cart) null);
                    ServerUtil.removeSessionAttribute(session, PAYPAL_SESSION_KEY, action.getInstanceId());
                    ServerUtil.removeSessionAttribute(session, CART_SESSION_KEY, action.getInstanceId());
                    ServerUtil.removeSessionAttribute(session, CART_COMPLETE_SESSION_KEY, action.getInstanceId());
                    mainResponse = new CheckOutResponse((Cart) null);
                    break;
                default:
                    break;
            }
            // Reached when a stage completed without setting a response, for example one that fell
            // through to default.
            if (mainResponse == null) {
                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "unableToGenerateCheckoutresponse"));
            }
            // The event is posted only after the stage succeeds, with that stage's message. A
            // FINALISE that creates a customer therefore posts two events.
            EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 16, stage.name(), message);
            logger.exitMethod(methodName, mainResponse);
            return mainResponse;
        } catch (Exception e) {
            if (e instanceof StaleObjectStateException) {
                throw new InconsistencyException(e);
            } else if (e instanceof GazelleException) {
                throw (GazelleException) e;
            } else {
                throw new GazelleException(e);
            }
        }
    }

    /**
     * Validates the cart's payment method and its amount, and is called by both INITIALISE and
     * FINALISE. Examples: a zero amount fails for Paypal and Credit Card but passes for Cash On
     * Delivery; a negative amount fails for both.
     */
    private void checkPaymentMethod(Cart cart, GazelleContext gazelleContext) throws GazelleException {
        if (cart.getPaymentMethod() == null || cart.getPaymentMethod().isEmpty()) {
            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "paymentMethodEmpty"));
        }
        TblCustomer tblCustomer = cart.getTblCustomer();
        if (tblCustomer == null) {
            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "nullCustomer"));
        }
        // The method must exactly equal one of the four strings, case-sensitively, so "paypal" is
        // rejected as invalid.
        if (!cart.getPaymentMethod().equals("Credit Card") && !cart.getPaymentMethod().equals("Paypal") && !cart.getPaymentMethod().equals("Cash On Delivery") && !cart.getPaymentMethod().equals("Free")) {
            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "paymentMethodInvalid"));
        }
        // Cash On Delivery must be enabled for the tenant. When confirmation is enforced, it also
        // needs a customer already on file. A zero amount is accepted; only a negative one is
        // refused.
        if (cart.getPaymentMethod().equals("Cash On Delivery")) {
            if (!SettingsManager.getInstance(gazelleContext.getTenant()).getWWWAllowCOD()) {
                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "codDisabled"));
            }
            if (tblCustomer.getCustomerId() == null && SettingsManager.getInstance(gazelleContext.getTenant()).getWWWEnforceConfirmation()) {
                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveToRegisterFirst"));
            }
            if (NumberUtil.bigDecimalCompareTo(cart.getAmount(), BigDecimal.ZERO) < 0) {
                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "totalCartAmountMustNotBe"));
            }
        } else if (cart.getPaymentMethod().equals("Free")) {
            if (!SettingsManager.getInstance(gazelleContext.getTenant()).getWWWAllowFree()) {
                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "freeDisabled"));
            }
            if (!cart.isFree()) {
                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "cartNotFree"));
            }
            if (tblCustomer.getCustomerId() == null && SettingsManager.getInstance(gazelleContext.getTenant()).getWWWEnforceConfirmation()) {
                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveToRegisterFirst"));
            }
        } else if (NumberUtil.bigDecimalCompareTo(cart.getAmount(), BigDecimal.ZERO) <= 0) {
            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "totalCartAmountMustBeGreater"));
        }
    }

    @Override
    public Class getActionType() {
        return CheckOut.class;
    }

    /**
     * Returns 20 random letters from StringUtil.generateRandomAlphabet. REGISTEREMAIL stores the
     * code, and REGISTER compares the supplied code against it.
     */
    public static String generateConfirm() {
        return StringUtil.generateRandomAlphabet(20, true);
    }
}
