/*
 * Holds one audit record as plain fields with getters and setters. getId and getEntityClass report
 * the key and class to the GazelleEntity base. Equality and hashing use auditId when it is set and
 * fall back to the base class otherwise.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;

/**
 * One audit log line: who (subject), what (event, subEvent), outcome (status) and details
 * (message). Once auditId is assigned, it defines the line's identity.
 */
public class TblAudit extends GazelleEntity {

    @Override
    public Integer getId() {
        return getAuditId();
    }

    @Override
    public Class getEntityClass() {
        return TblAudit.class;
    }

    @Override
    public int hashCode() {
        // An unsaved record has no auditId yet, so the base hash is used, and the hash value
        // changes when auditId is first assigned.
        if (getAuditId() == null) {
            return super.hashCode();
        }
        return getAuditId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TblAudit) {
            // Comparing by id needs both ids to be present. A saved record with id 5 and an
            // unsaved record are compared by the base equals.
            if (this.getAuditId() != null && ((TblAudit) o).getAuditId() != null) {
                return this.getAuditId().equals(((TblAudit) o).getAuditId());
            } else {
                return super.equals(o);
            }
        }
        // Null and any object that is not a TblAudit are unequal.
        return false;
    }

    private Integer auditId;
    private Date dateTime;
    private String subject;
    private String event;
    private String subEvent;
    private String status;
    private String message;

    public Integer getAuditId() {
        return this.auditId;
    }

    public void setAuditId(Integer auditId) {
        this.auditId = auditId;
    }

    public Date getDateTime() {
        return this.dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getEvent() {
        return this.event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getSubEvent() {
        return this.subEvent;
    }

    public void setSubEvent(String subEvent) {
        this.subEvent = subEvent;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
