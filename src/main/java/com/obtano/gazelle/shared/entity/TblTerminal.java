/*
 * Carries one terminal: its branch, name, location, an active flag, an ipregex string, a closed
 * flag, a header date with several BigDecimal header amounts, and sets of staff attendances,
 * sales, settlement collections and collections. getId returns terminalId for the GazelleEntity
 * base. hashCode and equals use that id when it is set and the inherited behaviour otherwise. All
 * header values are plain stored fields, and no method derives one from another. headerException
 * is the only amount with a non-null default.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class TblTerminal extends GazelleEntity {
     /**
      * Returns terminalId, null until setTerminalId is called.
      */
     @Override
    public Integer getId() {
        return getTerminalId();
    }
    @Override
    public Class getEntityClass() {
        return TblTerminal.class;
    }

    /**
     * Terminal id 12 hashes to 12. With a null id the inherited hash is used, so the value changes
     * once setTerminalId assigns one.
     */
    @Override
    public int hashCode() {
        if (getTerminalId() == null) {
            return super.hashCode();
        }

        return getTerminalId().hashCode();
    }

    /**
     * Same ids mean equal regardless of branch, flags or amounts. If either side lacks an id the
     * inherited equals decides, and null or a non-terminal argument gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblTerminal) {
            if (getTerminalId() == null || ((TblTerminal) o).getTerminalId() == null) {
                return super.equals(o);
            }

            return getTerminalId().equals(((TblTerminal) o).getTerminalId());
        }

        return false;
    }



    // Fields

    private Integer terminalId;
    private java.util.Date version;
    /**
     * Taken by both constructors and stored without any null check.
     */
    private com.obtano.gazelle.shared.entity.TblBranch tblBranch;
    private String name;
    private String location;
    private String attributes;
    /**
     * active and closed are independent primitive booleans, false by default; nothing in this
     * class ties one to the other.
     */
    private boolean active;
    /**
     * Kept as a plain string; this class neither compiles it as a pattern nor matches anything
     * against it.
     */
    private String ipregex;
    private java.util.Date headerDateTime;
    /**
     * These header amounts start null unless the full constructor or a setter fills them, so
     * arithmetic on them needs a null check first.
     */
    private BigDecimal headerStartAmount;
    private BigDecimal headerStartAdjustment;
    private BigDecimal headerEndAmount;
    private boolean closed;
    private BigDecimal headerAdjustment;
    /**
     * The only header amount with a default: BigDecimal.ZERO. Neither constructor overrides it, so
     * it reads as zero rather than null until setHeaderException is called.
     */
    private BigDecimal headerException = BigDecimal.ZERO;
    /**
     * Relation sets start empty and non-null, so a default-constructed terminal can be iterated
     * without null checks.
     */
    private Set<com.obtano.gazelle.shared.entity.TblStaffAttendance> tblStaffAttendances = new HashSet<com.obtano.gazelle.shared.entity.TblStaffAttendance>(0);
    private Set<com.obtano.gazelle.shared.entity.TblSale> tblSales = new HashSet<com.obtano.gazelle.shared.entity.TblSale>(0);
    private Set<com.obtano.gazelle.shared.entity.TblSettlementActualCollection> tblSettlementActualCollections = new HashSet<com.obtano.gazelle.shared.entity.TblSettlementActualCollection>(0);
    private Set<com.obtano.gazelle.shared.entity.TblCollection> tblCollections = new HashSet<com.obtano.gazelle.shared.entity.TblCollection>(0);

    // Constructors
    
    /** default constructor */
    public TblTerminal() {
    }

    /** minimal constructor */
    public TblTerminal(com.obtano.gazelle.shared.entity.TblBranch tblBranch, String name, String location, boolean active, boolean closed) {
        // Leaves attributes, ipregex, headerDateTime and every header amount except
        // headerException null.
        this.tblBranch = tblBranch;
        this.name = name;
        this.location = location;
        this.active = active;
        this.closed = closed;
    }

    /** full constructor */
    public TblTerminal(com.obtano.gazelle.shared.entity.TblBranch tblBranch, String name, String location, String attributes, boolean active, String ipregex, java.util.Date headerDateTime, BigDecimal headerStartAmount, BigDecimal headerStartAdjustment, BigDecimal headerEndAmount, boolean closed, BigDecimal headerAdjustment, Set<com.obtano.gazelle.shared.entity.TblStaffAttendance> tblStaffAttendances, Set<com.obtano.gazelle.shared.entity.TblSale> tblSales, Set<com.obtano.gazelle.shared.entity.TblSettlementActualCollection> tblSettlementActualCollections, Set<com.obtano.gazelle.shared.entity.TblCollection> tblCollections) {
        // Takes every field except terminalId, version and headerException, and stores the sets by
        // reference.
        this.tblBranch = tblBranch;
        this.name = name;
        this.location = location;
        this.attributes = attributes;
        this.active = active;
        this.ipregex = ipregex;
        this.headerDateTime = headerDateTime;
        this.headerStartAmount = headerStartAmount;
        this.headerStartAdjustment = headerStartAdjustment;
        this.headerEndAmount = headerEndAmount;
        this.closed = closed;
        this.headerAdjustment = headerAdjustment;
        this.tblStaffAttendances = tblStaffAttendances;
        this.tblSales = tblSales;
        this.tblSettlementActualCollections = tblSettlementActualCollections;
        this.tblCollections = tblCollections;
    }

    // Property accessors
    public Integer getTerminalId() {
        return this.terminalId;
    }

    public void setTerminalId(Integer terminalId) {
        this.terminalId = terminalId;
    }

    public java.util.Date getVersion() {
        return this.version;
    }

    public void setVersion(java.util.Date version) {
        this.version = version;
    }

    public TblBranch getTblBranch() {
        return this.tblBranch;
    }

    public void setTblBranch(TblBranch tblBranch) {
        this.tblBranch = tblBranch;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getIpregex() {
        return this.ipregex;
    }

    public void setIpregex(String ipregex) {
        this.ipregex = ipregex;
    }

    public java.util.Date getHeaderDateTime() {
        return this.headerDateTime;
    }

    public void setHeaderDateTime(java.util.Date headerDateTime) {
        this.headerDateTime = headerDateTime;
    }

    public BigDecimal getHeaderStartAmount() {
        return this.headerStartAmount;
    }

    public void setHeaderStartAmount(BigDecimal headerStartAmount) {
        this.headerStartAmount = headerStartAmount;
    }

    public BigDecimal getHeaderStartAdjustment() {
        return this.headerStartAdjustment;
    }

    public void setHeaderStartAdjustment(BigDecimal headerStartAdjustment) {
        this.headerStartAdjustment = headerStartAdjustment;
    }

    public BigDecimal getHeaderEndAmount() {
        return this.headerEndAmount;
    }

    public void setHeaderEndAmount(BigDecimal headerEndAmount) {
        this.headerEndAmount = headerEndAmount;
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Only flips the flag; no header amount or date is changed alongside it.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public BigDecimal getHeaderAdjustment() {
        return this.headerAdjustment;
    }

    public void setHeaderAdjustment(BigDecimal headerAdjustment) {
        this.headerAdjustment = headerAdjustment;
    }

    public Set<com.obtano.gazelle.shared.entity.TblStaffAttendance> getTblStaffAttendances() {
        return this.tblStaffAttendances;
    }

    public void setTblStaffAttendances(Set<com.obtano.gazelle.shared.entity.TblStaffAttendance> tblStaffAttendances) {
        this.tblStaffAttendances = tblStaffAttendances;
    }

    public Set<com.obtano.gazelle.shared.entity.TblSale> getTblSales() {
        return this.tblSales;
    }

    public void setTblSales(Set<com.obtano.gazelle.shared.entity.TblSale> tblSales) {
        this.tblSales = tblSales;
    }

    public Set<com.obtano.gazelle.shared.entity.TblSettlementActualCollection> getTblSettlementActualCollections() {
        return this.tblSettlementActualCollections;
    }

    public void setTblSettlementActualCollections(Set<com.obtano.gazelle.shared.entity.TblSettlementActualCollection> tblSettlementActualCollections) {
        this.tblSettlementActualCollections = tblSettlementActualCollections;
    }

    public Set<com.obtano.gazelle.shared.entity.TblCollection> getTblCollections() {
        return this.tblCollections;
    }

    public void setTblCollections(Set<com.obtano.gazelle.shared.entity.TblCollection> tblCollections) {
        this.tblCollections = tblCollections;
    }

    public BigDecimal getHeaderException() {
        return headerException;
    }

    /**
     * Accepts null, which replaces the zero default, so getHeaderException can return null
     * afterwards.
     */
    public void setHeaderException(BigDecimal headerException) {
        this.headerException = headerException;
    }






}
