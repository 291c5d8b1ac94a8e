package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.response.TranscriptResponse;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a transcript operation.
 */
public class Transcript extends GazelleAction<TranscriptResponse> {

  /**
   * Same value as System's. This is harmless, since the value only has to stay fixed across
   * versions of this class.
   */
  private static final long serialVersionUID = 5553520973023472794L;

  /**
   * Transcript type.
   */
  public enum TranscriptType {

    ASIAMALL,

    NEX,

    /**
     * Regular Gazelle transcript.
     */
    GAZELLE,
  }

  /**
   * The transcript type.
   */
  private TranscriptType transcriptType;

  /**
   * The parameter used for the action.
   */
  private Serializable parameter;

  private TblBranch tblBranch;

  /**
   * Together with endDate this gives the transcript's range. Nothing here checks that startDate
   * precedes endDate or that either is set.
   */
  private Date startDate;

  private Date endDate;

  private String merchant;

  private String ftpHost;

  private String ftpUsername;

  private String ftpPassword;

  /**
   * Constructs a default transcript object.
   */
  public Transcript() {
  }

  /**
   * Constructs a new transcript object for the given transcript type.
   * 
   * @param transcriptType
   *          The transcript type.
   */
  public Transcript(TranscriptType transcriptType) {
    this.transcriptType = transcriptType;
    // ftpHost is null after construction either way; a host is supplied only through setFtpHost.
    setFtpHost(null);
  }

  /**
   * Sets the transcript type.
   * 
   * @param transcriptType
   *          The transcript type.
   */
  public void setTranscriptType(TranscriptType transcriptType) {
    this.transcriptType = transcriptType;
  }

  /**
   * Gets the transcript type.
   * 
   * @return The transcript type.
   */
  public TranscriptType getTranscriptType() {
    return transcriptType;
  }

  /**
   * Sets the parameter used by the transcript operation.
   * 
   * @param parameter
   *          The parameter used by the transcript operation.
   */
  public void setParameter(Serializable parameter) {
    this.parameter = parameter;
  }

  /**
   * Gets the parameter used by the transcript operation.
   * 
   * @return The parameter used by the transcript operation.
   */
  public Serializable getParameter() {
    return parameter;
  }

  /**
   * Sets the end date range of the transcript.
   * 
   * @param endDate
   *          The end date range of the transcript.
   */
  public void setEndDate(Date endDate) {
    // The Date is stored as given, not copied, so mutating it afterwards changes this transcript's
    // range.
    this.endDate = endDate;
  }

  /**
   * Gets the end date range of the transcript.
   * 
   * @return The end date range of the transcript.
   */
  public Date getEndDate() {
    return endDate;
  }

  /**
   * Sets the start date range of the transcript.
   * 
   * @param startDate
   *          The start date range of the transcript.
   */
  public void setStartDate(Date startDate) {
    // The Date is stored as given, not copied, so mutating it afterwards changes this transcript's
    // range.
    this.startDate = startDate;
  }

  /**
   * Gets the start date range of the transcript.
   * 
   * @return The start date range of the transcript.
   */
  public Date getStartDate() {
    return startDate;
  }

  public void setTblBranch(TblBranch tblBranch) {
    this.tblBranch = tblBranch;
  }

  public TblBranch getTblBranch() {
    return tblBranch;
  }

  public void setMerchant(String merchant) {
    this.merchant = merchant;
  }

  public String getMerchant() {
    return merchant;
  }

  /**
   * Stored unchecked; null and empty strings are accepted.
   */
  public void setFtpHost(String ftpHost) {
    this.ftpHost = ftpHost;
  }

  public String getFtpHost() {
    return ftpHost;
  }

  public void setFtpUsername(String ftpUsername) {
    this.ftpUsername = ftpUsername;
  }

  public String getFtpUsername() {
    return ftpUsername;
  }

  public void setFtpPassword(String ftpPassword) {
    this.ftpPassword = ftpPassword;
  }

  public String getFtpPassword() {
    return ftpPassword;
  }
}
