/*
 * Runs one transcript export: it checks the caller's access, opens a read-only Hibernate session
 * for the tenant, and lets the generator matching the requested transcript type write the result
 * file. Once the transaction is committed and the session closed, the file can be pushed to an FTP
 * host when the action names one. The handler answers with a location under the tenant's temporary
 * directory URL and posts an event. The same code 15 and transcript type name are used for both
 * the access request and the event.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.communicate.FTPClient;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.transcript.AsiamallTranscriptGenerator;
import com.obtano.gazelle.server.transcript.GazelleTranscriptGenerator;
import com.obtano.gazelle.server.transcript.NEXTranscriptGenerator;
import com.obtano.gazelle.shared.action.Transcript;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.TranscriptResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.File;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Handles Transcript actions and answers with a TranscriptResponse that holds only the file
 * location.
 */
public class TranscriptHandler extends GazelleActionHandler<Transcript, TranscriptResponse> {
  static GazelleLogger logger = GazelleLoggerFactory.getLogger(TranscriptHandler.class);

  @Override
  public TranscriptResponse execute(Transcript transcript, GazelleContext gazelleContext) throws Exception {
    final String methodName = "execute";
    logger.enterMethod(methodName, transcript, gazelleContext);
    
    Session session = null;
    Transaction tx = null;
    File resultFile = null;
        
    try {
      
      Transcript.TranscriptType transcriptType = transcript.getTranscriptType();
      // The access check runs before any session or transaction exists, so an exception here
      // leaves nothing to roll back or close.
      AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(gazelleContext, 15, transcriptType.name(), null);
      
      String transactionTag = CRUDHelper.generateTransactionTag();
      // Each call gets a fresh transaction tag, and the interceptor carries it with the context
      // into the session.
      HibernateInterceptor hibernateInterceptor = new HibernateInterceptor(gazelleContext, transactionTag);
      session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession(hibernateInterceptor);
      // The generators only read; the sales they read come back with the staff password cleared, which must not be written back.
      session.setDefaultReadOnly(true);
      tx = session.beginTransaction();
      
      TblBranch tblBranch = transcript.getTblBranch();
      Date startDate = transcript.getStartDate();
      Date endDate = transcript.getEndDate();
      String merchant = transcript.getMerchant();
          
      // Every generator gets the same merchant, branch, date range, context and session and
      // returns the file it wrote; only the class chosen differs by type.
      switch (transcriptType) {
        case ASIAMALL:
          AsiamallTranscriptGenerator asiamallTranscriptGenerator = new AsiamallTranscriptGenerator();
          resultFile = asiamallTranscriptGenerator.generateTranscript(merchant, tblBranch, startDate, endDate, gazelleContext, session);        
          break;
        case NEX:
          NEXTranscriptGenerator nexTranscriptGenerator = new NEXTranscriptGenerator();
          resultFile = nexTranscriptGenerator.generateTranscript(merchant, tblBranch, startDate, endDate, gazelleContext, session);        
          break;
        case GAZELLE:
          GazelleTranscriptGenerator gazelleTranscriptGenerator = new GazelleTranscriptGenerator();
          resultFile = gazelleTranscriptGenerator.generateTranscript(merchant, tblBranch, startDate, endDate, gazelleContext, session);        
          break;
        default:
          break; 
      }
      
      // The database work ends here, so the FTP upload and URL building below run without a
      // session held open.
      tx.commit();
      session.close();
      
      String ftpHost = transcript.getFtpHost();
      // The upload happens only when the action carries an FTP host; the local file goes up under
      // its own file name.
      if (ftpHost != null) {
        String ftpUsername = transcript.getFtpUsername();
        String ftpPassword = transcript.getFtpPassword();
        FTPClient client = new FTPClient(ftpHost, ftpUsername, ftpPassword);
        client.uploadFile(resultFile.getAbsolutePath(), resultFile.getName());
      }
      
      // The file name is joined to the tenant's temporary directory URL with one slash, so a
      // directory URL "T" and a file "x.csv" give "T/x.csv".
      String result = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectoryURL() + "/" + resultFile.getName();
      
      TranscriptResponse response = new TranscriptResponse(result);
      
      // The event is posted only after generation and any upload have succeeded.
      EventManager.getInstance(gazelleContext.getTenant())
                  .postEvent(gazelleContext, 15, transcriptType.name(), "");
      
      logger.exitMethod(methodName, response);
      return response;
    } catch (Exception e) {
      try {
        if (tx != null) tx.rollback();
      } catch (Exception e1) {
        logger.exception(methodName, e1);
      }
      try {
        if (session != null) session.close();
      } catch (Exception e1) {
        logger.exception(methodName, e1);
      }
      // GazelleException passes through unchanged; any other exception is wrapped so callers see a
      // single exception type.
      if (e instanceof GazelleException) {
        throw (GazelleException)e;
      } else {
        throw new GazelleException(e);
      }    
    }
  }
  
  /**
   * Tells the dispatching code which action class this handler serves.
   */
  @Override
  public Class getActionType() {
    return Transcript.class;
  }
}
