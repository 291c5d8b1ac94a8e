/*
 * Builds HTML e-mails for a tenant and delivers them over SMTP: free HTML, stored templates, a
 * file attachment, sale and settlement summaries, and automation trigger notices. Each public
 * email method creates a MimeMessage on a session built from that tenant's SettingsManager values
 * and sets the sender through setMessageFrom. It then skips or validates every recipient,
 * assembles a multipart HTML body and passes the result to sendEmailOrQueue. That call either
 * sends at once through a newly connected SMTP Transport or, when the tenant's queue setting is
 * on, appends the message to an in-memory queue on this object. Queued mail leaves only when
 * sendQueuedEmails is called, which drains the queue in FIFO order.
 */
package com.obtano.gazelle.server.communicate;

import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.server.util.NumberUtilServer;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblSettlementActualCollection;
import com.obtano.gazelle.shared.entity.TblTemplate;
import com.obtano.gazelle.shared.entity.TblTrigger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.EntityUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.TreeMap;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Obtain this through getInstance so that every caller pushing to the queue and the caller
 * draining it with sendQueuedEmails work on the same queue object.
 */
public class Email {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(Email.class);
    /**
     * Stays null until the first getInstance call creates the instance lazily.
     */
    private static Email INSTANCE = null;
    /**
     * Batch size used by the list form of emailTemplate; a list of 120 addresses goes out as three
     * messages of 50, 50 and 20 recipients.
     */
    protected static int MAX_SEND = 50; // maximum recipients per batched message
    /**
     * A plain LinkedList with no locking of its own; every access goes through the synchronized
     * pushToQueue and popFromQueue, which lock this instance.
     */
    private Queue<GazelleEmailMessage> queue = new LinkedList<GazelleEmailMessage>();

    /**
     * Pairs a queued message with its tenant so that a later send reconnects with that tenant's
     * SMTP host and credentials. The class is non-static, so instances are created from inside an
     * Email object, as sendEmailOrQueue does.
     */
    public class GazelleEmailMessage {

        public String TENANT;
        public javax.mail.Message MESSAGE;
    }

    /**
     * Synchronized so that two threads making the first call cannot each create an instance with
     * its own separate queue.
     */
    public static synchronized Email getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Email();
        }
        return INSTANCE;
    }

    /**
     * Pops and sends messages until poll returns null, and returns how many were sent. The first
     * exception stops the drain: the failed message is re-added at the tail, and everything behind
     * it stays queued for the next call. Example: with queue A, B, C where B fails, the method
     * returns 1 and leaves the queue as C, B.
     */
    public int sendQueuedEmails() {
        final String methodName = "sendQueuedEmails";
        logger.enterMethod(methodName);
        int mailSent = 0;
        // The first pop happens outside the loop, so an empty queue skips the try block and the
        // completion debug line and returns 0.
        GazelleEmailMessage message = popFromQueue();
        if (message != null) {
            try {
                while (message != null) {
                    sendEmail(message.MESSAGE, message.TENANT);
                    mailSent++;
                    message = popFromQueue();
                }
            } catch (Exception ex) {
                // Re-queued with the same tenant, so a retry uses the same settings; no exception
                // reaches the caller, which sees only the lower count.
                pushToQueue(message);
                logger.exception(methodName, ex);
            }
            logger.debug(methodName, "sendQueuedEmails Completed : " + mailSent);
        }
        logger.exitMethod(methodName, mailSent);
        return mailSent;
    }

    private InternetAddress setMessageFrom(MimeMessage message, SettingsManager gazelleSettings) throws MessagingException {
        String from = gazelleSettings.getMailFrom();
        String smtpFrom = gazelleSettings.getMailSMTPFrom();
        String username = gazelleSettings.getMailSMTPUsername();
        InternetAddress internetAddress = null;

        // determine logical From
        // use our own address if we set an SMTP From
        if (!smtpFrom.isEmpty()) {
            try {
                // The two-argument constructor encodes the display name and can throw on an
                // unsupported encoding; the fallback keeps the bare address without a name.
                internetAddress = new InternetAddress(smtpFrom, from);
            } catch (Exception ex) {
                internetAddress = new InternetAddress(smtpFrom);
            }
        } else if (username.contains("@")) {
            try {
                internetAddress = new InternetAddress(username, from);
            } catch (Exception ex) {
                internetAddress = new InternetAddress(username);
            }
        } else {
            try {
                // Here the From setting must itself parse as an address; if it does not, the
                // username is used as-is even though it has no '@'.
                internetAddress = new InternetAddress(from);
            } catch (Exception ex) {
                internetAddress = new InternetAddress(username);
            }

        }
        message.setFrom(internetAddress);
        return internetAddress;
    }

    /**
     * Wraps the single address in a list and delegates, so it follows the same ignore and
     * validation rules as the list form.
     */
    public void emailFileAttachment(String to, String subject, String body, String fileAttachment, GazelleContext gazelleContext) throws MessagingException, GazelleException, UnsupportedEncodingException {
        List<String> tos = new ArrayList<String>();
        tos.add(to);
        emailFileAttachment(tos, subject, body, fileAttachment, gazelleContext);
    }

    /**
     * Produces a two-part message, the HTML body first and then the file. Recipients that
     * shouldIgnore rejects are dropped with a warning, and the message is still handed on even if
     * every recipient was dropped.
     */
    public void emailFileAttachment(List<String> to, String subject, String body, String fileAttachment, GazelleContext gazelleContext) throws MessagingException, GazelleException, UnsupportedEncodingException {
        final String methodName = "emailReceipt";
        logger.enterMethod(methodName, to, subject, body, fileAttachment);
        String tenant = gazelleContext.getTenant();
        SettingsManager gazelleSettings = SettingsManager.getInstance(tenant);
        javax.mail.Session session = getSession(tenant);
        MimeMessage message = new MimeMessage(session);
        setMessageFrom(message, gazelleSettings);

        for (String recipient : to) {
            if (shouldIgnore(recipient)) {
                logger.warn(methodName, GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "ignoring") + recipient);
                continue;
            }
            validateEmail(recipient, gazelleContext);
            message.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(recipient));
        }

        message.setSubject(subject);

        // create the message part 
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(body, "text/html");

        // Create a multipart message for attachment
        Multipart multipart = new MimeMultipart();

        // Set text message part
        multipart.addBodyPart(messageBodyPart);

        // Second part is attachment
        messageBodyPart = new MimeBodyPart();
        // FileDataSource opens the file only when the message content is written, so the file at
        // this path must still exist when the mail is actually sent, including while it waits in
        // the queue.
        DataSource source = new FileDataSource(fileAttachment);
        messageBodyPart.setDataHandler(new DataHandler(source));
        // Only the last path element is shown to the recipient, e.g. "/tmp/reports/r1.pdf" is
        // attached as "r1.pdf".
        String fileName = new File(fileAttachment).getName();
        messageBodyPart.setFileName(fileName);

        multipart.addBodyPart(messageBodyPart);

        // Send the complete message parts
        message.setContent(multipart);
        sendEmailOrQueue(message, tenant);

        logger.exitMethod(methodName);
    }

    /**
     * For a single recipient, an ignored address makes the method return quietly without building
     * or sending anything. A missing '@' is caught by that check before validateEmail runs.
     */
    public void emailHTML(String to, String subject, String htmlMessage, boolean isTest, GazelleContext gazelleContext) throws MessagingException, GazelleException {
        final String methodName = "emailHTML";
        logger.enterMethod(methodName, to, subject, htmlMessage);
        String tenant = gazelleContext.getTenant();

        if (shouldIgnore(to)) {
            logger.warn(methodName, GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "ignoring") + to);
            return;
        }
        validateEmail(to, gazelleContext);

        SettingsManager gazelleSettings = SettingsManager.getInstance(tenant);
        javax.mail.Session session = getSession(tenant);
        MimeMessage message = new MimeMessage(session);
        setMessageFrom(message, gazelleSettings);
        message.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
        message.setSubject(subject);

        MimeBodyPart messageBodyPart = new MimeBodyPart();
        // create the message part 
        messageBodyPart.setContent(htmlMessage, "text/html");

        // Create a multipart message 
        Multipart multipart = new MimeMultipart();

        // Set text message part 
        multipart.addBodyPart(messageBodyPart);
        message.setContent(multipart);
        // A test send always goes out immediately, even when the tenant queues mail, so any SMTP
        // or credential error is thrown back to the caller instead of being retried later from the
        // queue.
        if (isTest) {
            sendEmail(message, tenant);
        } else {
            sendEmailOrQueue(message, tenant);
        }
        logger.exitMethod(methodName);
    }

    /**
     * Single-recipient form. The template text is used unchanged as the HTML body, with no
     * substitution, and the address appears openly in To.
     */
    public void emailTemplate(String to, String subject, TblTemplate tblTemplate, GazelleContext gazelleContext) throws MessagingException, GazelleException {
        final String methodName = "emailTemplate";
        logger.enterMethod(methodName, to, subject, tblTemplate);
        String tenant = gazelleContext.getTenant();

        if (shouldIgnore(to)) {
            logger.warn(methodName, GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "ignoring") + to);
            return;
        }
        validateEmail(to, gazelleContext);

        SettingsManager gazelleSettings = SettingsManager.getInstance(tenant);
        javax.mail.Session session = getSession(tenant);
        MimeMessage message = new MimeMessage(session);
        setMessageFrom(message, gazelleSettings);
        message.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
        message.setSubject(subject);

        // create the message part 
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(tblTemplate.getTemplate(), "text/html");
        // Create a multipart message 
        Multipart multipart = new MimeMultipart();

        // Set text message part 
        multipart.addBodyPart(messageBodyPart);
        message.setContent(multipart);
        sendEmailOrQueue(message, tenant);
        logger.debug(methodName, "E-mail-ed test message to " + to);
        logger.exitMethod(methodName);
    }

    /**
     * Splits the list into consecutive batches of at most MAX_SEND and sends each as its own
     * message. If a batch throws, later batches are not attempted, while earlier ones have already
     * been sent or queued. An empty list sends nothing.
     */
    public void emailTemplate(List<String> to, String subject, TblTemplate tblTemplate, GazelleContext gazelleContext) throws MessagingException, GazelleException {
        final String methodName = "emailTemplate";
        logger.enterMethod(methodName, to.toString(), subject, tblTemplate);

        // send in batches of at most MAX_SEND recipients
        ArrayList<String> temp = new ArrayList<String>();

        for (int i = 0; i < to.size(); i++) {
            temp.add(to.get(i));
            if (temp.size() >= MAX_SEND) {
                // emailTemplate_ copies the addresses into the MimeMessage during the call, so
                // clearing and reusing the same list for the next batch does not alter the message
                // already built.
                emailTemplate_(temp, subject, tblTemplate, gazelleContext);
                temp.clear();
            }
    
        }
        // Sends the remainder; when the size is an exact multiple of MAX_SEND the list is empty
        // here and no extra message is made.
        if (!temp.isEmpty()){
            emailTemplate_(temp, subject, tblTemplate, gazelleContext);
        }

        logger.exitMethod(methodName);
    }

    /**
     * Sends one batch. The sender's own address is the only To, and every accepted recipient goes
     * in BCC, so recipients in the same batch cannot see each other's addresses.
     */
    private void emailTemplate_(List<String> to, String subject, TblTemplate tblTemplate, GazelleContext gazelleContext) throws MessagingException, GazelleException {
        final String methodName = "emailTemplate_";
        logger.enterMethod(methodName, to.toString(), subject, tblTemplate);
        String tenant = gazelleContext.getTenant();

        SettingsManager gazelleSettings = SettingsManager.getInstance(tenant);

        javax.mail.Session session = getSession(tenant);
        MimeMessage message = new MimeMessage(session);
        InternetAddress fromAddress = setMessageFrom(message, gazelleSettings);

        // sender is the visible recipient, the real recipients are BCC
        message.addRecipient(javax.mail.Message.RecipientType.TO, fromAddress);

        int count = 0;
        for (String recipient : to) {
            if (shouldIgnore(recipient)) {
                logger.warn(methodName, GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "ignoring") + recipient);
                continue;
            }

            validateEmail(recipient, gazelleContext);
            // Counts only recipients actually added, so ignored addresses are excluded from the
            // logged total.
            count++;
            message.addRecipient(javax.mail.Message.RecipientType.BCC, new InternetAddress(recipient));
        }


        message.setSubject(subject);


       // create the message part 
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(tblTemplate.getTemplate(), "text/html");
        // Create a multipart message 
        Multipart multipart = new MimeMultipart();

        // Set text message part 
        multipart.addBodyPart(messageBodyPart);
        message.setContent(multipart);

        sendEmailOrQueue(message, tenant);
        // Logs after handing off, so with queuing on, the count means queued rather than
        // delivered.
        logger.info(methodName, GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "emailedTemplateTo") + count + " recipient(s)");

        logger.exitMethod(methodName);
    }

    /**
     * Summarises a sale for every accepted recipient. The total is the sum of unit sell times
     * quantity over the items; shipping and the payment amount are shown on their own rows and are
     * not added into it. Example: items 2.50 × 3 and 1.25 × 2 give a sale total of 10.00.
     */
    public void emailSale(List<String> to, TblSale tblSale, GazelleContext gazelleContext) throws MessagingException, GazelleException {
        final String methodName = "emailSale";
        logger.enterMethod(methodName, to.toString(), tblSale);
        String tenant = gazelleContext.getTenant();

        SettingsManager gazelleSettings = SettingsManager.getInstance(tenant);

        javax.mail.Session session = getSession(tenant);
        MimeMessage message = new MimeMessage(session);
        setMessageFrom(message, gazelleSettings);
        for (String recipient : to) {
            if (shouldIgnore(recipient)) {
                logger.warn(methodName, GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "ignoring") + recipient);
                continue;
            }

            validateEmail(recipient, gazelleContext);
            message.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(recipient));
        }
        message.setSubject(gazelleContext.getPartnerProperties().getProductNameShort() + " : " + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "gazelleSaleCreated") + " (" + tblSale.getTblBranch().getName() + ")");

        MimeBodyPart messageBodyPart = new MimeBodyPart();
        // create the message part 

        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal linePrice;
        for (TblSaleItem tblSaleItem : tblSale.getTblSaleItems()) {
            // Multiplied and added under the shared math context so precision matches the rest of
            // the application before rounding for display.
            linePrice = tblSaleItem.getUnitSell().multiply(new BigDecimal(tblSaleItem.getQuantity()), NumberUtil.getMathContext());
            sum = sum.add(linePrice, NumberUtil.getMathContext());
        }

        Date convertedDate = tblSale.getDateTime();
        if (gazelleContext != null) {
            // The stored sale time is server time; it is shifted using the time offset of the HQ
            // branch's country, not the sale branch's country.
            convertedDate = DateUtil.convertFromServerTime(tblSale.getDateTime(), gazelleContext, SettingsManager.getInstance(tenant).getHQTblBranch().getTblCountry().getTimeOffsetMinutes());
        }

        String body = "<h2>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "saleCreated") + "</h2>" +
                "<table>";
        // Labels come from localized messages; staff names, branch names, notes and item
        // descriptions go through escapeHtml so that markup characters in stored text cannot alter
        // the HTML.
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "time") + "</td><td width='25'>:</td><td><b>" + DateUtilServer.formatDateTimeFull(convertedDate) + "</b></td></tr>";
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "staff") + "</td><td>:</td><td><b>" + escapeHtml(tblSale.getTblStaff().getUserName()) + "</b></td></tr>";
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "branch") + "</td><td>:</td><td><b>" + escapeHtml(tblSale.getTblBranch().getName()) + "</b></td></tr>";
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "receipt") + "</td><td width='25'>:</td><td><b>" + tblSale.getReceiptNo() + "</b></td></tr>";
        // Two decimal places with half-up rounding, e.g. 7.505 shows as 7.51.
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "saleTotal") + "</td><td>:</td><td><b>" + sum.setScale(2, RoundingMode.HALF_UP) + "</b></td></tr>";
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "shipping") + "</td><td>:</td><td><b>" + tblSale.getShippingHandling().setScale(2, RoundingMode.HALF_UP) + "</b></td></tr>";
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "salePayment") + "</td><td>:</td><td><b>" + tblSale.getSalePaymentAmount().setScale(2, RoundingMode.HALF_UP) + "</b></td></tr>";
        String note = tblSale.getNote();
        // The note row appears only when a note exists; an empty but non-null note still produces
        // a row with an empty value.
        if (note != null) {
            body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "note") + "</td><td>:</td><td>" + escapeHtml(note) + "</td></tr>";
        }
        body += "</table><hr /><table>";
        for (TblSaleItem tblSaleItem : tblSale.getTblSaleItems()) {

            // Line prices are recomputed here the same way as in the summing loop, so each row's
            // amount agrees with its share of the total.
            linePrice = tblSaleItem.getUnitSell().multiply(new BigDecimal(tblSaleItem.getQuantity()), NumberUtil.getMathContext());
            body += "<tr><td width='250'>" + escapeHtml(EntityUtil.getSaleItemDescription(tblSaleItem)) + "</td><td width='100'>" + tblSaleItem.getQuantity() + "</td><td>" + linePrice.setScale(2, RoundingMode.HALF_UP) + "</td></tr>";
        }
        body += "</table><hr />";
        logger.debug(methodName, "Body : " + body);
        messageBodyPart.setContent(body, "text/html");
        // Create a multipart message 
        Multipart multipart = new MimeMultipart();

        // Set text message part 
        multipart.addBodyPart(messageBodyPart);
        message.setContent(multipart);
        sendEmailOrQueue(message, tenant);
        logger.exitMethod(methodName);

    }

    /**
     * Summarises a settlement. For each payment method the collected amount is end minus start,
     * and totals of amounts and adjustments are kept separately. Example: start 100, end 350 and
     * adjustment -5 give the row "250.00 (-5.00)", and those values feed the amount and adjustment
     * totals.
     */
    public void emailSettlement(List<String> to, TblSettlement tblSettlement, GazelleContext gazelleContext) throws MessagingException, GazelleException {
        final String methodName = "emailSettlement";
        logger.enterMethod(methodName, to.toString(), tblSettlement);
        String tenant = gazelleContext.getTenant();

        SettingsManager gazelleSettings = SettingsManager.getInstance(tenant);
        javax.mail.Session session = getSession(tenant);
        MimeMessage message = new MimeMessage(session);
        setMessageFrom(message, gazelleSettings);

        for (String recipient : to) {
            if (shouldIgnore(recipient)) {
                logger.warn(methodName, GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "ignoring") + recipient);
                continue;
            }

            validateEmail(recipient, gazelleContext);
            message.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(recipient));
        }
        message.setSubject(gazelleContext.getPartnerProperties().getProductNameShort() + " : " + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "gazelleSettlementCreated") + " (" + tblSettlement.getTblBranch().getName() + ")");

        MimeBodyPart messageBodyPart = new MimeBodyPart();
        // create the message part 
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal linePrice;
        BigDecimal adjustment = BigDecimal.ZERO;
        for (TblSettlementActualCollection tblSettlementActualCollection : tblSettlement.getTblSettlementActualCollections()) {
            linePrice = tblSettlementActualCollection.getEndAmount().subtract(tblSettlementActualCollection.getStartAmount(), NumberUtil.getMathContext());
            sum = sum.add(linePrice, NumberUtil.getMathContext());
            adjustment = adjustment.add(tblSettlementActualCollection.getAdjustmentAmount(), NumberUtil.getMathContext());
        }

        Date convertedDate = tblSettlement.getDateTime();
        if (gazelleContext != null) {
            convertedDate = DateUtil.convertFromServerTime(tblSettlement.getDateTime(), gazelleContext, SettingsManager.getInstance(tenant).getHQTblBranch().getTblCountry().getTimeOffsetMinutes());
        }

        String body = "<h2>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "settlementCreated") + "</h2>" +
                "<table>";
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "time") + "</td><td width='25'>:</td><td><b>" + DateUtilServer.formatDateTimeFull(convertedDate) + "</b></td></tr>";
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "staff") + "</td><td width='25'>:</td><td><b>" + escapeHtml(tblSettlement.getTblStaff().getUserName()) + "</b></td></tr>";
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "branch") + "</td><td width='25'>:</td><td><b>" + escapeHtml(tblSettlement.getTblBranch().getName()) + "</b></td></tr>";
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "amount") + "</td><td width='25'>:</td><td><b>" + sum.setScale(2, RoundingMode.HALF_UP) + "</b></td></tr>";
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "adjustment") + "</td><td width='25'>:</td><td><b>" + adjustment.setScale(2, RoundingMode.HALF_UP) + "</b></td></tr>";
        // escapeHtml turns its argument into text with String.valueOf, so a missing remark is
        // shown as the word null rather than left blank.
        body += "<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "remarks") + "</td><td width='25'>:</td><td><b>" + escapeHtml(tblSettlement.getRemarks()) + "</b></td></tr>";
        body += "</table><hr /><table>";
        BigDecimal lineAdjustment;
        for (TblSettlementActualCollection tblSettlementActualCollection : tblSettlement.getTblSettlementActualCollections()) {
            linePrice = tblSettlementActualCollection.getEndAmount().subtract(tblSettlementActualCollection.getStartAmount(), NumberUtil.getMathContext());
            lineAdjustment = tblSettlementActualCollection.getAdjustmentAmount();
            // Each row shows the collected amount followed by that method's adjustment in
            // brackets, both rounded to two places.
            body += "<tr><td width='200'>" + escapeHtml(tblSettlementActualCollection.getTblPaymentMethod().getName()) + "</td><td width='100'>" + linePrice.setScale(2, RoundingMode.HALF_UP) + " (" + lineAdjustment.setScale(2, RoundingMode.HALF_UP) + ")</td></tr>";
        }
        body += "</table><hr />";
        logger.debug(methodName, "Body : " + body);
        messageBodyPart.setContent(body, "text/html");
        // Create a multipart message 
        Multipart multipart = new MimeMultipart();

        // Set text message part 
        multipart.addBodyPart(messageBodyPart);
        message.setContent(multipart);
        sendEmailOrQueue(message, tenant);
        logger.exitMethod(methodName);

    }

    /**
     * Reports a changed entity. Fields are printed in key order; any key containing "password" is
     * left out, and keys containing a dot go into a separate relations table below the main one.
     * Values are rendered by formatEntityLine, and fields whose rendered value is null or empty
     * produce no row. event and className must be non-null because they are upper-cased for the
     * heading.
     */
    public void emailTriggerEntity(List<String> to, TblTrigger tblTrigger, String subject, String time, String event, String className, Map<String, Object> fields, String msg, GazelleContext gazelleContext) throws MessagingException, GazelleException {
        final String methodName = "emailTriggerEntity";
        logger.enterMethod(methodName, to.toString(), tblTrigger, subject, time, event, className, fields, msg, gazelleContext);
        String tenant = gazelleContext.getTenant();

        SettingsManager gazelleSettings = SettingsManager.getInstance(tenant);
        javax.mail.Session session = getSession(tenant);

        MimeMessage message = new MimeMessage(session);
        setMessageFrom(message, gazelleSettings);

        for (String recipient : to) {
            if (shouldIgnore(recipient)) {
                logger.warn(methodName, GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "ignoring") + recipient);
                continue;
            }

            validateEmail(recipient, gazelleContext);
            message.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(recipient));
        }
        message.setSubject(gazelleContext.getPartnerProperties().getProductNameShort() + " : " + tblTrigger.getName() + " (" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "automation") + ")");

        MimeBodyPart messageBodyPart = new MimeBodyPart();

        // create the message part 
        StringBuilder sb = new StringBuilder();
        sb.append("<h2>");
        sb.append(event.toUpperCase());
        sb.append(" : ");
        sb.append(className.toUpperCase());
        sb.append("</h2>");
        sb.append("<table>");
        sb.append("<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "subject") + "</td><td width='25'>:</td><td><b>");
        sb.append(subject);
        sb.append("</b></td></tr>");
        sb.append("<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "time") + "</td><td width='25'>:</td><td><b>");
        sb.append(time);
        sb.append("</b></td></tr>");
        sb.append("</table>");

        sb.append("<h3>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "entity") + "</h3>");
        sb.append("<table>");

        // Sorting with a TreeMap orders the rows alphabetically by key; it also means fields must
        // not contain a null key, which natural ordering rejects.
        Map<String, Object> sortedFields = new TreeMap<String, Object>(fields);
        Iterator<String> it = sortedFields.keySet().iterator();
        List<String> relationKeys = new ArrayList<String>();
        String contents = "";
        while (it.hasNext()) {
            String key = it.next();
            if (key.contains("password")) {
                continue;
            }
            if (key.contains(".")) {
                // Relation keys are collected while walking the sorted keys, so the relations
                // table comes out in the same alphabetical order.
                relationKeys.add(key);
                continue;
            }
            Object value = fields.get(key);
            contents = formatEntityLine(value, gazelleContext);
            if (contents != null && !contents.isEmpty()) {
                sb.append("<tr><td width='100'>");
                // replace removes every occurrence of "tbl" in the key, not only a leading one,
                // e.g. "tblBranch.name" is shown as "Branch.name".
                sb.append(escapeHtml(key.replace("tbl", "")));
                sb.append("</td><td width='25'>:</td><td><b>");
                sb.append(escapeHtml(contents));
                sb.append("</b></td></tr>");
            }
        }
        sb.append("</table>");

        if (!relationKeys.isEmpty()) {
            sb.append("<h3>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "relations") + "</h3>");
            sb.append("<table>");
            for (String key : relationKeys) {
                Object value = fields.get(key);
                contents = formatEntityLine(value, gazelleContext);
                if (contents != null && !contents.isEmpty()) {
                    sb.append("<tr><td width='100'>");
                    sb.append(escapeHtml(key.replace("tbl", "")));
                    sb.append("</td><td width='25'>:</td><td><b>");
                    sb.append(escapeHtml(contents));
                    sb.append("</b></td></tr>");
                }
            }
            sb.append("</table>");
        }

        String body = sb.toString();
        logger.debug(methodName, "Body : " + body);
        messageBodyPart.setContent(body, "text/html");
        // Create a multipart message 
        Multipart multipart = new MimeMultipart();

        // Set text message part 
        multipart.addBodyPart(messageBodyPart);
        message.setContent(multipart);
        sendEmailOrQueue(message, tenant);
        logger.exitMethod(methodName);

    }

    /**
     * Same heading and subject table as emailTriggerEntity, but the heading joins event and
     * subEvent, and a single row carries the trigger message instead of entity fields. event and
     * subEvent must be non-null because they are upper-cased.
     */
    public void emailTrigger(List<String> to, TblTrigger tblTrigger, String subject, String time, String event, String subEvent, String msg, GazelleContext gazelleContext) throws MessagingException, GazelleException {
        final String methodName = "emailTrigger";
        logger.enterMethod(methodName, to.toString(), tblTrigger, subject, time, event, subEvent, msg, gazelleContext);
        String tenant = gazelleContext.getTenant();

        SettingsManager gazelleSettings = SettingsManager.getInstance(tenant);
        javax.mail.Session session = getSession(tenant);

        MimeMessage message = new MimeMessage(session);
        setMessageFrom(message, gazelleSettings);

        for (String recipient : to) {
            if (shouldIgnore(recipient)) {
                logger.warn(methodName, GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "ignoring") + recipient);
                continue;
            }

            validateEmail(recipient, gazelleContext);
            message.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(recipient));
        }
        message.setSubject(gazelleContext.getPartnerProperties().getProductNameShort() + " : " + tblTrigger.getName() + " (" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "automation") + ")");

        MimeBodyPart messageBodyPart = new MimeBodyPart();

        // create the message part 
        StringBuilder sb = new StringBuilder();
        sb.append("<h2>");
        sb.append(event.toUpperCase());
        sb.append(" : ");
        sb.append(subEvent.toUpperCase());
        sb.append("</h2>");
        sb.append("<table>");
        sb.append("<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "subject") + "</td><td width='25'>:</td><td><b>");
        sb.append(subject);
        sb.append("</b></td></tr>");
        sb.append("<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "time") + "</td><td width='25'>:</td><td><b>");
        sb.append(time);
        sb.append("</b></td></tr>");
        sb.append("</table>");

        sb.append("<h3>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "event") + "</h3>");
        sb.append("<table>");

        sb.append("<tr><td width='100'>" + GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "message") + "</td><td width='25'>:</td><td><b>");
        sb.append(msg);
        sb.append("</b></td></tr>");
        sb.append("</table>");

        String body = sb.toString();
        logger.debug(methodName, "Body : " + body);
        messageBodyPart.setContent(body, "text/html");
        // Create a multipart message 
        Multipart multipart = new MimeMultipart();

        // Set text message part 
        multipart.addBodyPart(messageBodyPart);
        message.setContent(multipart);
        sendEmailOrQueue(message, tenant);
        logger.exitMethod(methodName);

    }

    /**
     * Opens a new session and SMTP connection for every message and sends it to all recipients
     * returned by getAllRecipients, which includes BCC. The connection is closed in finally, so it
     * is released even when sending throws; an exception from close is only logged and does not
     * replace the send outcome.
     */
    private void sendEmail(Message message, String tenant) throws MessagingException, GazelleException {
        final String methodName = "sendEmail";
        logger.enterMethod(methodName, message);
        Session session = getSession(tenant);
        Transport transport = null;
        try {
            transport = getTransport(session, tenant);
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            try {
                if (transport != null) {
                    transport.close();
                }
            } catch (Exception ex) {
                logger.exitMethod(methodName, ex);
            }
        }
        logger.exitMethod(methodName);
    }

    /**
     * Reads the tenant's queue setting on every call, so changing it takes effect for the next
     * message. Send failures surface to the caller only on the direct-send path; queued messages
     * fail later inside sendQueuedEmails.
     */
    private void sendEmailOrQueue(Message message, String tenant) throws MessagingException, GazelleException {
        final String methodName = "sendEmailOrQueue";
        logger.enterMethod(methodName, message);
        if (SettingsManager.getInstance(tenant).getMailUseQueue()) {
            GazelleEmailMessage queued = new GazelleEmailMessage();
            queued.TENANT = tenant;
            queued.MESSAGE = message;
            pushToQueue(queued);
        } else {
            sendEmail(message, tenant);
        }
    }

    /**
     * Locks this instance so producers and the draining thread never touch the LinkedList at the
     * same time.
     */
    private synchronized void pushToQueue(GazelleEmailMessage message) {
        queue.add(message);
    }

    private synchronized GazelleEmailMessage popFromQueue() {
        // poll returns null on an empty queue, which is the signal that ends the loop in
        // sendQueuedEmails.
        return queue.poll();
    }

    /**
     * Builds a new, non-shared session on each call from the tenant's current SMTP settings. A
     * blank or missing host stops every send with an error telling the user to configure e-mail.
     * The Properties use the system properties as defaults, so keys not set here fall back to
     * JVM-level mail settings. Authentication is always requested, and STARTTLS is turned on only
     * when the TLS setting is true.
     */
    private Session getSession(String tenant) throws GazelleException {
        SettingsManager gazelleSettings = SettingsManager.getInstance(tenant);
        String host = gazelleSettings.getMailSMTPHost();
        if (host == null || host.trim().isEmpty()) {
            throw new GazelleException("You have not configured Gazelle's e-mail settings.<br />Click <b>Admin</b> -> <b>Settings</b> to link your e-mail account.");
        }
        int port = gazelleSettings.getMailSMTPPort();
        boolean tls = gazelleSettings.getMailSMTPTLS();

        Properties props = new Properties(System.getProperties());
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", "true");
        if (tls) {
            props.put("mail.smtp.starttls.enable", "true");
        }
        javax.mail.Session session = javax.mail.Session.getInstance(props, null);
        return session;
    }

    /**
     * Connects using the host from the session properties and the tenant's stored username and
     * password. The returned transport is open, and the caller must close it, as sendEmail does in
     * its finally block.
     */
    private Transport getTransport(javax.mail.Session session, String tenant) throws MessagingException {
        SettingsManager gazelleSettings = SettingsManager.getInstance(tenant);
        Transport transport = session.getTransport("smtp");
        String username = gazelleSettings.getMailSMTPUsername();
        String password = gazelleSettings.getMailSMTPPassword();
        transport.connect(username, password);
        return transport;
    }

    /**
     * Renders one field value as text. Dates are shifted from server time using the HQ country
     * offset when a context is given; BigDecimal is rounded half-up to two places, e.g. 3.14159
     * becomes "3.14"; Double goes through the two-decimal formatter; any other type uses toString.
     * Null input or an empty result returns null so the caller skips the row.
     */
    private String formatEntityLine(Object value, GazelleContext gazelleContext) {
        String contents = null;
        if (value == null) {
            return null;
        } else if (value instanceof Date) {
            Date convertedDate = (Date) value;
            if (gazelleContext != null) {
                convertedDate = DateUtil.convertFromServerTime(convertedDate, gazelleContext, SettingsManager.getInstance(gazelleContext.getTenant()).getHQTblBranch().getTblCountry().getTimeOffsetMinutes());
            }
            contents = DateUtilServer.formatDateTimeFull(convertedDate);
        } else if (value instanceof BigDecimal) {
            BigDecimal decimal = (BigDecimal) value;
            contents = decimal.setScale(2, RoundingMode.HALF_UP).toString();
        } else if (value instanceof Double) {
            Double dbl = (Double) value;
            contents = NumberUtilServer.format2DP(dbl.doubleValue());
        } else {
            contents = value.toString();
        }
        if (contents != null && !contents.isEmpty()) {
            return contents;
        } else {
            return null;
        }
    }

    /**
     * Replaces the five HTML-special characters with entities and copies everything else
     * unchanged, e.g. "A&B <x>" becomes "A&amp;B &lt;x&gt;". Any object is accepted, and null
     * becomes the text "null".
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private boolean shouldIgnore(String email) {
        String lowerEmail = email.toLowerCase();
        if (!email.contains("@") || lowerEmail.endsWith("@email.com")) {
            return true;
        }
        return false;
    }

    /**
     * Checks only for an '@' and throws a localized invalid-email error otherwise; full address
     * syntax is left to the InternetAddress constructor that follows it.
     */
    private void validateEmail(String email, GazelleContext gazelleContext) throws GazelleException {
        if (!email.contains("@")) {
            throw new GazelleException(GazelleMessages.getInstance().getCommunicateMessage(gazelleContext, "invalidEmail"));
        }
    }
}
