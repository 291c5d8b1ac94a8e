-- Schema: drops and recreates every table
SET FOREIGN_KEY_CHECKS=0;
DROP TABLE IF EXISTS tblaccesscontrol;
DROP TABLE IF EXISTS tblaudit;
DROP TABLE IF EXISTS tblbranch;
DROP TABLE IF EXISTS tblbranch_tbldiscount;
DROP TABLE IF EXISTS tblbranch_tblpromotion;
DROP TABLE IF EXISTS tblbranch_tblstaff;
DROP TABLE IF EXISTS tblbrand;
DROP TABLE IF EXISTS tblbrand_tblsupplier;
DROP TABLE IF EXISTS tblcashactivity;
DROP TABLE IF EXISTS tblclass;
DROP TABLE IF EXISTS tblcollection;
DROP TABLE IF EXISTS tblcollectionpayment;
DROP TABLE IF EXISTS tblcompany;
DROP TABLE IF EXISTS tblcountry;
DROP TABLE IF EXISTS tblcustomer;
DROP TABLE IF EXISTS tblcustomergroup;
DROP TABLE IF EXISTS tbldiscount;
DROP TABLE IF EXISTS tblgiftcard;
DROP TABLE IF EXISTS tblidreservation;
DROP TABLE IF EXISTS tblitem;
DROP TABLE IF EXISTS tblmetadata;
DROP TABLE IF EXISTS tblnotification;
DROP TABLE IF EXISTS tblorder;
DROP TABLE IF EXISTS tblpayment;
DROP TABLE IF EXISTS tblpaymentitem;
DROP TABLE IF EXISTS tblpaymentmethod;
DROP TABLE IF EXISTS tblpromotion;
DROP TABLE IF EXISTS tblpurchase;
DROP TABLE IF EXISTS tblpurchaseitem;
DROP TABLE IF EXISTS tblpurchaseorder;
DROP TABLE IF EXISTS tblquickkey;
DROP TABLE IF EXISTS tblsale;
DROP TABLE IF EXISTS tblsaleexception;
DROP TABLE IF EXISTS tblsaleitem;
DROP TABLE IF EXISTS tblsalepayment;
DROP TABLE IF EXISTS tblsetting;
DROP TABLE IF EXISTS tblsettlement;
DROP TABLE IF EXISTS tblsettlementactualcollection;
DROP TABLE IF EXISTS tblstaff;
DROP TABLE IF EXISTS tblstaffattendance;
DROP TABLE IF EXISTS tblstaffgroup;
DROP TABLE IF EXISTS tblstaffgroup_tblstaff;
DROP TABLE IF EXISTS tblstaffleave;
DROP TABLE IF EXISTS tblstock;
DROP TABLE IF EXISTS tblstockcount;
DROP TABLE IF EXISTS tblstockcountitem;
DROP TABLE IF EXISTS tblstockoperation;
DROP TABLE IF EXISTS tblsupplier;
DROP TABLE IF EXISTS tbltaxcode;
DROP TABLE IF EXISTS tbltemplate;
DROP TABLE IF EXISTS tblterminal;
DROP TABLE IF EXISTS tbltransfer;
DROP TABLE IF EXISTS tbltransferitem;
DROP TABLE IF EXISTS tbltrigger;
DROP TABLE IF EXISTS tblvoid;
DROP TABLE IF EXISTS tblvoucher;

create table tblaccesscontrol (
    accessControlID integer not null auto_increment,
    version datetime not null,
    staffGroupID integer,
    action integer not null,
    object varchar(255),
    attributes longtext,
    active bit not null,
    name varchar(255),
    primary key (accessControlID)
) ENGINE=InnoDB;

create table tblaudit (
    auditID integer not null auto_increment,
    dateTime datetime,
    subject varchar(255),
    event varchar(255),
    subEvent varchar(255),
    status varchar(255),
    message longtext,
    primary key (auditID)
) ENGINE=InnoDB;

create table tblbranch (
    branchID integer not null auto_increment,
    countryID integer,
    companyID integer,
    taxCodeID integer,
    supplierID integer,
    name varchar(255),
    code varchar(255),
    address varchar(255),
    active bit not null,
    physical bit not null,
    sellingMarkupPercent double precision not null,
    taxReg varchar(255),
    type varchar(255),
    taxPercent double precision not null,
    displayName varchar(255),
    displayAddress1 varchar(255),
    displayAddress2 varchar(255),
    displayHeader longtext,
    displayPhone varchar(255),
    retailPriceAdjustmentPercent double precision not null,
    attributes longtext,
    displayFooter longtext,
    officePhone varchar(255),
    email varchar(255),
    priceIncludesTax bit not null,
    rounding double precision not null,
    primary key (branchID)
) ENGINE=InnoDB;

create table tblbranch_tbldiscount (
    branchID integer not null,
    discountID integer not null,
    primary key (discountID, branchID)
) ENGINE=InnoDB;

create table tblbranch_tblpromotion (
    branchID integer not null,
    promotionID integer not null,
    primary key (promotionID, branchID)
) ENGINE=InnoDB;

create table tblbranch_tblstaff (
    branchID integer not null,
    staffID integer not null,
    primary key (staffID, branchID)
) ENGINE=InnoDB;

create table tblbrand (
    brandID integer not null auto_increment,
    version datetime not null,
    name varchar(255),
    code varchar(255),
    attributes longtext,
    image varchar(255),
    primary key (brandID)
) ENGINE=InnoDB;

create table tblbrand_tblsupplier (
    brandSupplierID integer not null auto_increment,
    supplierID integer,
    brandID integer,
    sellingMarkupPercent double precision not null,
    primary key (brandSupplierID)
) ENGINE=InnoDB;

create table tblcashactivity (
    cashActivityID integer not null auto_increment,
    version datetime not null,
    terminalID integer,
    staffID integer,
    branchID integer,
    dateTime datetime,
    reason longtext,
    memo longtext,
    amount decimal(19,2),
    runningAmount decimal(19,2),
    attributes longtext,
    primary key (cashActivityID)
) ENGINE=InnoDB;

create table tblclass (
    classID integer not null auto_increment,
    version datetime not null,
    parentClassID integer,
    name varchar(255),
    attributes longtext,
    image varchar(255),
    code varchar(255),
    primary key (classID)
) ENGINE=InnoDB;

create table tblcollection (
    collectionID integer not null auto_increment,
    version datetime not null,
    terminalID integer,
    staffID integer,
    saleID integer,
    dateTime datetime,
    otherSale bit not null,
    collectionPaymentAmount decimal(19,2),
    attributes longtext,
    note longtext,
    csvCollectedSaleItemIds longtext,
    primary key (collectionID)
) ENGINE=InnoDB;

create table tblcollectionpayment (
    collectionPaymentID integer not null auto_increment,
    version datetime not null,
    collectionID integer,
    paymentMethodID integer,
    amount decimal(19,2),
    reference varchar(255),
    information longtext,
    primary key (collectionPaymentID)
) ENGINE=InnoDB;

create table tblcompany (
    companyID integer not null auto_increment,
    version datetime not null,
    name varchar(255),
    attributes longtext,
    primary key (companyID)
) ENGINE=InnoDB;

create table tblcountry (
    countryID integer not null auto_increment,
    name varchar(255),
    exchangeRate double precision not null,
    currency varchar(255),
    locale varchar(255),
    shipping varchar(255),
    timeOffsetMinutes integer not null,
    attributes longtext,
    www bit not null,
    currencyCode varchar(255),
    primary key (countryID)
) ENGINE=InnoDB;

create table tblcustomer (
    customerID integer not null auto_increment,
    version datetime not null,
    countryID integer,
    customerGroupID integer,
    salutation varchar(255),
    firstName varchar(255),
    lastName varchar(255),
    email varchar(255),
    password varchar(255),
    membershipNo varchar(255),
    ic varchar(255),
    gender varchar(255),
    dateOfBirth datetime,
    occupation varchar(255),
    handPhone varchar(255),
    homePhone varchar(255),
    blockNumber varchar(255),
    street varchar(255),
    unitNumber varchar(255),
    buildingName varchar(255),
    postalCode varchar(255),
    city varchar(255),
    state varchar(255),
    subscribe bit not null,
    points decimal(19,2),
    account decimal(19,2),
    active bit not null,
    dateTimeCreated datetime,
    www bit not null,
    taxable bit not null,
    remarks longtext,
    attributes longtext,
    primary key (customerID)
) ENGINE=InnoDB;

create table tblcustomergroup (
    customerGroupID integer not null auto_increment,
    version datetime not null,
    name varchar(255),
    description longtext,
    level integer not null,
    attributes longtext,
    primary key (customerGroupID)
) ENGINE=InnoDB;

create table tbldiscount (
    discountID integer not null auto_increment,
    customerGroupID integer,
    classID integer,
    brandID integer,
    itemID integer,
    name varchar(255),
    percent double precision not null,
    startDateTime datetime,
    endDateTime datetime,
    type varchar(255),
    percentCashBack double precision,
    active bit not null,
    itemQuantity integer not null,
    primary key (discountID)
) ENGINE=InnoDB;

create table tblgiftcard (
    giftCardID integer not null auto_increment,
    version datetime not null,
    customerID integer,
    branchID integer,
    serialNo varchar(255),
    value decimal(19,2),
    valid bit not null,
    issueDate datetime,
    expiryDate datetime,
    attributes longtext,
    remarks longtext,
    primary key (giftCardID)
) ENGINE=InnoDB;

create table tblidreservation (
    idReservationID integer not null auto_increment,
    version datetime not null,
    branchID integer,
    reservedId integer not null,
    type varchar(255),
    attributes longtext,
    primary key (idReservationID)
) ENGINE=InnoDB;

create table tblitem (
    itemID integer not null auto_increment,
    version datetime not null,
    classID integer,
    brandSupplierID integer,
    parentItemID integer,
    name varchar(255),
    barcode varchar(255),
    description longtext,
    runningQtySum varchar(255),
    runningUnitCostSum varchar(255),
    sellingMarkupPercent double precision not null,
    baseSellingPrice decimal(19,2),
    active bit not null,
    baseCostPrice decimal(19,2),
    image varchar(255),
    service bit not null,
    dateTimeLastIn datetime,
    attributes longtext,
    mass double precision not null,
    volume double precision not null,
    showWww bit not null,
    taxable bit not null,
    supplierService bit not null,
    trackProfit bit not null,
    hasVariations bit not null,
    variationAttributes longtext,
    itemAttributes longtext,
    primary key (itemID)
) ENGINE=InnoDB;

create table tblmetadata (
    metaDataID integer not null auto_increment,
    version datetime not null,
    skey varchar(255),
    svalue longtext,
    primary key (metaDataID)
) ENGINE=InnoDB;

create table tblnotification (
    notificationID integer not null auto_increment,
    version datetime not null,
    staffID integer,
    saleID integer,
    dateTime datetime,
    remarks longtext,
    type varchar(255),
    attributes longtext,
    primary key (notificationID)
) ENGINE=InnoDB;

create table tblorder (
    orderID integer not null auto_increment,
    version datetime not null,
    saleItemID integer,
    staffID integer,
    supplierID integer,
    branchID integer,
    purchaseOrderID integer,
    itemID integer,
    orderDateTime datetime,
    reference varchar(255),
    attributes longtext,
    quantity integer not null,
    pendingQuantity integer not null,
    orderItem bit not null,
    note longtext,
    print bit not null,
    orderPrice decimal(19,2),
    primary key (orderID)
) ENGINE=InnoDB;

create table tblpayment (
    paymentID integer not null auto_increment,
    version datetime not null,
    staffID integer,
    supplierID integer,
    branchID integer,
    type varchar(255),
    reference varchar(255),
    dateTime datetime,
    discount decimal(19,2),
    remarks longtext,
    amount decimal(19,2),
    attributes longtext,
    localAmount decimal(19,2),
    primary key (paymentID)
) ENGINE=InnoDB;

create table tblpaymentitem (
    paymentItemID integer not null auto_increment,
    version datetime not null,
    purchaseID integer,
    paymentID integer,
    amount decimal(19,2),
    primary key (paymentItemID)
) ENGINE=InnoDB;

create table tblpaymentmethod (
    paymentMethodID integer not null auto_increment,
    version datetime not null,
    name varchar(255),
    attributes longtext,
    active bit not null,
    parameter varchar(255),
    display varchar(255),
    primary key (paymentMethodID)
) ENGINE=InnoDB;

create table tblpromotion (
    promotionID integer not null auto_increment,
    customerGroupID integer,
    promoItemID integer,
    itemID integer,
    name varchar(255),
    startDateTime datetime,
    endDateTime datetime,
    itemQuantity integer not null,
    promoItemQuantity integer not null,
    promoDiscount double precision not null,
    active bit not null,
    primary key (promotionID)
) ENGINE=InnoDB;

create table tblpurchase (
    purchaseID integer not null auto_increment,
    version datetime not null,
    staffID integer,
    supplierID integer,
    branchID integer,
    invoiceNo varchar(255),
    dateTime datetime,
    amount decimal(19,2),
    tax decimal(19,2),
    note longtext,
    posted bit not null,
    unpaidAmount decimal(19,2),
    shippingHandling decimal(19,2),
    roundingError decimal(19,2),
    deliveryOrderNo varchar(255),
    attributes longtext,
    exchangeRate double precision not null,
    primary key (purchaseID)
) ENGINE=InnoDB;

create table tblpurchaseitem (
    purchaseItemID integer not null auto_increment,
    version datetime not null,
    purchaseID integer,
    orderID integer,
    itemID integer,
    unitCost decimal(19,2),
    quantity integer not null,
    unitTax decimal(19,2),
    primary key (purchaseItemID)
) ENGINE=InnoDB;

create table tblpurchaseorder (
    purchaseOrderID integer not null auto_increment,
    version datetime not null,
    staffID integer,
    supplierID integer,
    branchID integer,
    poNo varchar(255),
    dateTime datetime,
    sent bit not null,
    remarks longtext,
    attributes longtext,
    primary key (purchaseOrderID)
) ENGINE=InnoDB;

create table tblquickkey (
    quickKeyID integer not null auto_increment,
    itemID integer,
    section varchar(255),
    priority integer not null,
    color varchar(255),
    backgroundColor varchar(255),
    attributes longtext,
    primary key (quickKeyID)
) ENGINE=InnoDB;

create table tblsale (
    saleID integer not null auto_increment,
    version datetime not null,
    terminalID integer,
    staffID integer,
    customerID integer,
    branchID integer,
    dateTime datetime,
    collectTime datetime,
    trayNo varchar(255),
    note longtext,
    otherSale bit not null,
    receiptNo varchar(255),
    tax decimal(19,2),
    shippingHandling decimal(19,2),
    amount decimal(19,2),
    salePaymentAmount decimal(19,2),
    unitSellInclusiveTax bit not null,
    attributes longtext,
    collected bit not null,
    totalPaymentAmount decimal(19,2),
    exchangeRate double precision not null,
    rounding decimal(19,2),
    primary key (saleID)
) ENGINE=InnoDB;

create table tblsaleexception (
    saleExceptionID integer not null auto_increment,
    version datetime not null,
    resultSaleExceptionID integer,
    staffID integer,
    saleID integer,
    dateTime datetime,
    reason longtext,
    exceptionType varchar(255),
    attributes longtext,
    quantity integer,
    primary key (saleExceptionID)
) ENGINE=InnoDB;

create table tblsaleitem (
    saleItemID integer not null auto_increment,
    version datetime not null,
    parentSaleItemID integer,
    promotionID integer,
    discountID integer,
    saleID integer,
    saleExceptionID integer,
    itemID integer,
    itemDescription varchar(255),
    quantity integer not null,
    unitSell decimal(19,2),
    unitCost decimal(19,2),
    pendingCollectionQuantity integer not null,
    print bit,
    unitTax decimal(19,2),
    primary key (saleItemID)
) ENGINE=InnoDB;

create table tblsalepayment (
    salePaymentID integer not null auto_increment,
    version datetime not null,
    saleID integer,
    paymentMethodID integer,
    amount decimal(19,2),
    reference varchar(255),
    information longtext,
    primary key (salePaymentID)
) ENGINE=InnoDB;

create table tblsetting (
    settingID integer not null auto_increment,
    skey varchar(255),
    svalue longtext,
    sdisplay varchar(255),
    stype varchar(255),
    section varchar(255),
    attributes longtext,
    primary key (settingID)
) ENGINE=InnoDB;

create table tblsettlement (
    settlementID integer not null auto_increment,
    version datetime not null,
    staffID integer,
    branchID integer,
    dateTime datetime,
    remarks longtext,
    amount decimal(19,2),
    complete bit not null,
    adjustmentAmount decimal(19,2),
    attributes longtext,
    exceptionAmount decimal(19,2),
    primary key (settlementID)
) ENGINE=InnoDB;

create table tblsettlementactualcollection (
    settlementActualCollectionID integer not null auto_increment,
    version datetime not null,
    terminalID integer,
    settlementID integer,
    paymentMethodID integer,
    endAmount decimal(19,2),
    startAmount decimal(19,2),
    adjustmentAmount decimal(19,2),
    pettyCash decimal(19,2),
    exceptionAmount decimal(19,2),
    primary key (settlementActualCollectionID)
) ENGINE=InnoDB;

create table tblstaff (
    staffID integer not null auto_increment,
    userName varchar(255),
    password varchar(255),
    firstName varchar(255),
    lastName varchar(255),
    email varchar(255),
    handPhone varchar(255),
    active bit not null,
    settings longtext,
    primary key (staffID)
) ENGINE=InnoDB;

create table tblstaffattendance (
    staffAttendanceID integer not null auto_increment,
    version datetime not null,
    terminalID integer,
    staffID integer,
    branchID integer,
    dateTime datetime,
    type varchar(255),
    attributes longtext,
    primary key (staffAttendanceID)
) ENGINE=InnoDB;

create table tblstaffgroup (
    staffGroupID integer not null auto_increment,
    name varchar(255),
    description longtext,
    level integer not null,
    attributes longtext,
    role integer not null,
    primary key (staffGroupID)
) ENGINE=InnoDB;

create table tblstaffgroup_tblstaff (
    staffID integer not null,
    staffGroupID integer not null,
    primary key (staffGroupID, staffID)
) ENGINE=InnoDB;

create table tblstaffleave (
    staffLeaveID integer not null auto_increment,
    version datetime not null,
    staffID integer,
    approverStaffID integer,
    branchID integer,
    staffLeaveType varchar(255),
    firstDateOfLeave datetime,
    returnDate datetime,
    noOfDays double precision not null,
    reason longtext,
    status varchar(255),
    approvedDateTime datetime,
    approverComment longtext,
    remarks longtext,
    primary key (staffLeaveID)
) ENGINE=InnoDB;

create table tblstock (
    stockID integer not null auto_increment,
    version datetime not null,
    taxCodeID integer,
    branchID integer,
    itemID integer,
    quantity integer not null,
    sellingPrice decimal(19,2),
    minimumQty integer not null,
    primary key (stockID)
) ENGINE=InnoDB;

create table tblstockcount (
    stockCountID integer not null auto_increment,
    version datetime not null,
    branchID integer,
    dateTime datetime,
    serial varchar(255),
    remarks longtext,
    completed bit not null,
    attributes longtext,
    primary key (stockCountID)
) ENGINE=InnoDB;

create table tblstockcountitem (
    stockCountItemID integer not null auto_increment,
    staffID integer,
    stockCountID integer,
    brandID integer,
    itemID integer,
    dateTime datetime,
    stockQuantity integer,
    countQuantity integer,
    remarks longtext,
    primary key (stockCountItemID)
) ENGINE=InnoDB;

create table tblstockoperation (
    stockOperationID integer not null auto_increment,
    version datetime not null,
    staffID integer,
    branchID integer,
    itemID integer,
    dateTime datetime,
    type varchar(255),
    attributes longtext,
    remarks longtext,
    primary key (stockOperationID)
) ENGINE=InnoDB;

create table tblsupplier (
    supplierID integer not null auto_increment,
    version datetime not null,
    countryID integer,
    taxCodeID integer,
    name varchar(255),
    address varchar(255),
    officePhone varchar(255),
    discountPercent double precision not null,
    discountAddPercent double precision not null,
    discountEtcPercent double precision not null,
    attributes longtext,
    handPhone varchar(255),
    email varchar(255),
    taxPercent double precision not null,
    website varchar(255),
    contactPerson varchar(255),
    remarks longtext,
    primary key (supplierID)
) ENGINE=InnoDB;

create table tbltaxcode (
    taxCodeID integer not null auto_increment,
    version datetime not null,
    name varchar(255),
    taxRate double precision not null,
    attributes longtext,
    taxRate1 double precision not null,
    taxRate2 double precision not null,
    compoundTaxRate2 bit not null,
    primary key (taxCodeID)
) ENGINE=InnoDB;

create table tbltemplate (
    templateID integer not null auto_increment,
    version datetime not null,
    name varchar(255),
    createDateTime datetime,
    type varchar(255),
    template longtext,
    attributes longtext,
    primary key (templateID)
) ENGINE=InnoDB;

create table tblterminal (
    terminalID integer not null auto_increment,
    version datetime not null,
    branchID integer,
    name varchar(255),
    location varchar(255),
    attributes longtext,
    active bit not null,
    ipregex varchar(255),
    headerDateTime datetime,
    headerStartAmount decimal(19,2),
    headerStartAdjustment decimal(19,2),
    headerEndAmount decimal(19,2),
    closed bit not null,
    headerAdjustment decimal(19,2),
    headerException decimal(19,2),
    primary key (terminalID)
) ENGINE=InnoDB;

create table tbltransfer (
    transferID integer not null auto_increment,
    version datetime not null,
    staffID integer,
    branchID integer,
    destinationBranchID integer,
    purchaseID integer,
    dateTime datetime,
    tax decimal(19,2),
    invoiceNo varchar(255),
    posted bit not null,
    costAmount decimal(19,2),
    note longtext,
    shippingHandling decimal(19,2),
    roundingError decimal(19,2),
    amount decimal(19,2),
    attributes longtext,
    exchangeRate double precision not null,
    destExchangeRate double precision not null,
    primary key (transferID)
) ENGINE=InnoDB;

create table tbltransferitem (
    transferItemID integer not null auto_increment,
    version datetime not null,
    purchaseItemID integer,
    transferID integer,
    orderID integer,
    itemID integer,
    quantity integer not null,
    unitCost decimal(19,2),
    unitSell decimal(19,2),
    unitTax decimal(19,2),
    primary key (transferItemID)
) ENGINE=InnoDB;

create table tbltrigger (
    triggerID integer not null auto_increment,
    version datetime not null,
    action integer not null,
    object varchar(255),
    attributes longtext,
    triggerAction integer not null,
    triggerActionParameter longtext,
    active bit not null,
    name varchar(255),
    primary key (triggerID)
) ENGINE=InnoDB;

create table tblvoid (
    voidID integer not null auto_increment,
    version datetime not null,
    voidSaleID integer,
    staffID integer,
    saleID integer,
    dateTime datetime,
    reason longtext,
    type varchar(255),
    attributes longtext,
    primary key (voidID)
) ENGINE=InnoDB;

create table tblvoucher (
    voucherID integer not null auto_increment,
    version datetime not null,
    branchID integer,
    code varchar(255),
    value decimal(19,2),
    valid bit not null,
    startDate datetime,
    endDate datetime,
    attributes longtext,
    remarks longtext,
    unusedQty integer not null,
    primary key (voucherID)
) ENGINE=InnoDB;

alter table tblaccesscontrol
    add index FKB207DC7B6A130087 (staffGroupID),
    add constraint FKB207DC7B6A130087
    foreign key (staffGroupID)
    references tblstaffgroup (staffGroupID);

alter table tblbranch
    add index FKF2059EE0396EB587 (companyID),
    add constraint FKF2059EE0396EB587
    foreign key (companyID)
    references tblcompany (companyID);

alter table tblbranch
    add index FKF2059EE0BD4EB941 (supplierID),
    add constraint FKF2059EE0BD4EB941
    foreign key (supplierID)
    references tblsupplier (supplierID);

alter table tblbranch
    add index FKF2059EE0C761D (taxCodeID),
    add constraint FKF2059EE0C761D
    foreign key (taxCodeID)
    references tbltaxcode (taxCodeID);

alter table tblbranch
    add index FKF2059EE0DEB48979 (countryID),
    add constraint FKF2059EE0DEB48979
    foreign key (countryID)
    references tblcountry (countryID);

alter table tblbranch_tbldiscount
    add index FK17004420859EFEED (branchID),
    add constraint FK17004420859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblbranch_tbldiscount
    add index FK170044207AF6A6EB (discountID),
    add constraint FK170044207AF6A6EB
    foreign key (discountID)
    references tbldiscount (discountID);

alter table tblbranch_tblpromotion
    add index FKA09F09A4859EFEED (branchID),
    add constraint FKA09F09A4859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblbranch_tblpromotion
    add index FKA09F09A487EDFD3 (promotionID),
    add constraint FKA09F09A487EDFD3
    foreign key (promotionID)
    references tblpromotion (promotionID);

alter table tblbranch_tblstaff
    add index FKAE157861859EFEED (branchID),
    add constraint FKAE157861859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblbranch_tblstaff
    add index FKAE157861EF08BA0D (staffID),
    add constraint FKAE157861EF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblbrand_tblsupplier
    add index FK3719A6D4BD4EB941 (supplierID),
    add constraint FK3719A6D4BD4EB941
    foreign key (supplierID)
    references tblsupplier (supplierID);

alter table tblbrand_tblsupplier
    add index FK3719A6D467683D9B (brandID),
    add constraint FK3719A6D467683D9B
    foreign key (brandID)
    references tblbrand (brandID);

alter table tblcashactivity
    add index FKC80B9E00859EFEED (branchID),
    add constraint FKC80B9E00859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblcashactivity
    add index FKC80B9E00B6427EA1 (terminalID),
    add constraint FKC80B9E00B6427EA1
    foreign key (terminalID)
    references tblterminal (terminalID);

alter table tblcashactivity
    add index FKC80B9E00EF08BA0D (staffID),
    add constraint FKC80B9E00EF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblclass
    add index FK101C107A4C030553 (parentClassID),
    add constraint FK101C107A4C030553
    foreign key (parentClassID)
    references tblclass (classID);

alter table tblcollection
    add index FK6E1158DCD5228A77 (saleID),
    add constraint FK6E1158DCD5228A77
    foreign key (saleID)
    references tblsale (saleID);

alter table tblcollection
    add index FK6E1158DCB6427EA1 (terminalID),
    add constraint FK6E1158DCB6427EA1
    foreign key (terminalID)
    references tblterminal (terminalID);

alter table tblcollection
    add index FK6E1158DCEF08BA0D (staffID),
    add constraint FK6E1158DCEF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblcollectionpayment
    add index FK4ADA69AA985FD57B (paymentMethodID),
    add constraint FK4ADA69AA985FD57B
    foreign key (paymentMethodID)
    references tblpaymentmethod (paymentMethodID);

alter table tblcollectionpayment
    add index FK4ADA69AA50D78AE5 (collectionID),
    add constraint FK4ADA69AA50D78AE5
    foreign key (collectionID)
    references tblcollection (collectionID);

alter table tblcustomer
    add index FKACBEA19CDEB48979 (countryID),
    add constraint FKACBEA19CDEB48979
    foreign key (countryID)
    references tblcountry (countryID);

alter table tblcustomer
    add index FKACBEA19C1BD2B8AF (customerGroupID),
    add constraint FKACBEA19C1BD2B8AF
    foreign key (customerGroupID)
    references tblcustomergroup (customerGroupID);

alter table tbldiscount
    add index FK98E596FFC5167D0F (itemID),
    add constraint FK98E596FFC5167D0F
    foreign key (itemID)
    references tblitem (itemID);

alter table tbldiscount
    add index FK98E596FF921F413D (classID),
    add constraint FK98E596FF921F413D
    foreign key (classID)
    references tblclass (classID);

alter table tbldiscount
    add index FK98E596FF67683D9B (brandID),
    add constraint FK98E596FF67683D9B
    foreign key (brandID)
    references tblbrand (brandID);

alter table tbldiscount
    add index FK98E596FF1BD2B8AF (customerGroupID),
    add constraint FK98E596FF1BD2B8AF
    foreign key (customerGroupID)
    references tblcustomergroup (customerGroupID);

alter table tblgiftcard
    add index FKBB43EDFE859EFEED (branchID),
    add constraint FKBB43EDFE859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblgiftcard
    add index FKBB43EDFE109088E5 (customerID),
    add constraint FKBB43EDFE109088E5
    foreign key (customerID)
    references tblcustomer (customerID);

alter table tblidreservation
    add index FK5D9FCCD3859EFEED (branchID),
    add constraint FK5D9FCCD3859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblitem
    add index FKA5B12BD1921F413D (classID),
    add constraint FKA5B12BD1921F413D
    foreign key (classID)
    references tblclass (classID);

alter table tblitem
    add index FKA5B12BD1495451DF (brandSupplierID),
    add constraint FKA5B12BD1495451DF
    foreign key (brandSupplierID)
    references tblbrand_tblsupplier (brandSupplierID);

alter table tblitem
    add index FKA5B12BD1703EDE39 (parentItemID),
    add constraint FKA5B12BD1703EDE39
    foreign key (parentItemID)
    references tblitem (itemID);

alter table tblnotification
    add index FKF1149BA9D5228A77 (saleID),
    add constraint FKF1149BA9D5228A77
    foreign key (saleID)
    references tblsale (saleID);

alter table tblnotification
    add index FKF1149BA9EF08BA0D (staffID),
    add constraint FKF1149BA9EF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblorder
    add index FK10C7EE50859EFEED (branchID),
    add constraint FK10C7EE50859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblorder
    add index FK10C7EE50C5167D0F (itemID),
    add constraint FK10C7EE50C5167D0F
    foreign key (itemID)
    references tblitem (itemID);

alter table tblorder
    add index FK10C7EE50BD4EB941 (supplierID),
    add constraint FK10C7EE50BD4EB941
    foreign key (supplierID)
    references tblsupplier (supplierID);

alter table tblorder
    add index FK10C7EE50148E6DFD (saleItemID),
    add constraint FK10C7EE50148E6DFD
    foreign key (saleItemID)
    references tblsaleitem (saleItemID);

alter table tblorder
    add index FK10C7EE50622218C7 (purchaseOrderID),
    add constraint FK10C7EE50622218C7
    foreign key (purchaseOrderID)
    references tblpurchaseorder (purchaseOrderID);

alter table tblorder
    add index FK10C7EE50EF08BA0D (staffID),
    add constraint FK10C7EE50EF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblpayment
    add index FK1794E088859EFEED (branchID),
    add constraint FK1794E088859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblpayment
    add index FK1794E088BD4EB941 (supplierID),
    add constraint FK1794E088BD4EB941
    foreign key (supplierID)
    references tblsupplier (supplierID);

alter table tblpayment
    add index FK1794E088EF08BA0D (staffID),
    add constraint FK1794E088EF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblpaymentitem
    add index FK89D2D79B20F16259 (paymentID),
    add constraint FK89D2D79B20F16259
    foreign key (paymentID)
    references tblpayment (paymentID);

alter table tblpaymentitem
    add index FK89D2D79BC452D66B (purchaseID),
    add constraint FK89D2D79BC452D66B
    foreign key (purchaseID)
    references tblpurchase (purchaseID);

alter table tblpromotion
    add index FK5B6412A5C5167D0F (itemID),
    add constraint FK5B6412A5C5167D0F
    foreign key (itemID)
    references tblitem (itemID);

alter table tblpromotion
    add index FK5B6412A52638FEDE (promoItemID),
    add constraint FK5B6412A52638FEDE
    foreign key (promoItemID)
    references tblitem (itemID);

alter table tblpromotion
    add index FK5B6412A51BD2B8AF (customerGroupID),
    add constraint FK5B6412A51BD2B8AF
    foreign key (customerGroupID)
    references tblcustomergroup (customerGroupID);

alter table tblpurchase
    add index FKF08626BF859EFEED (branchID),
    add constraint FKF08626BF859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblpurchase
    add index FKF08626BFBD4EB941 (supplierID),
    add constraint FKF08626BFBD4EB941
    foreign key (supplierID)
    references tblsupplier (supplierID);

alter table tblpurchase
    add index FKF08626BFEF08BA0D (staffID),
    add constraint FKF08626BFEF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblpurchaseitem
    add index FK5FB82A52C5167D0F (itemID),
    add constraint FK5FB82A52C5167D0F
    foreign key (itemID)
    references tblitem (itemID);

alter table tblpurchaseitem
    add index FK5FB82A5217F6DF69 (orderID),
    add constraint FK5FB82A5217F6DF69
    foreign key (orderID)
    references tblorder (orderID);

alter table tblpurchaseitem
    add index FK5FB82A52C452D66B (purchaseID),
    add constraint FK5FB82A52C452D66B
    foreign key (purchaseID)
    references tblpurchase (purchaseID);

alter table tblpurchaseorder
    add index FK97A0BFEF859EFEED (branchID),
    add constraint FK97A0BFEF859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblpurchaseorder
    add index FK97A0BFEFBD4EB941 (supplierID),
    add constraint FK97A0BFEFBD4EB941
    foreign key (supplierID)
    references tblsupplier (supplierID);

alter table tblpurchaseorder
    add index FK97A0BFEFEF08BA0D (staffID),
    add constraint FK97A0BFEFEF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblquickkey
    add index FK490D3710C5167D0F (itemID),
    add constraint FK490D3710C5167D0F
    foreign key (itemID)
    references tblitem (itemID);

alter table tblsale
    add index FKA5B57105859EFEED (branchID),
    add constraint FKA5B57105859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblsale
    add index FKA5B57105109088E5 (customerID),
    add constraint FKA5B57105109088E5
    foreign key (customerID)
    references tblcustomer (customerID);

alter table tblsale
    add index FKA5B57105B6427EA1 (terminalID),
    add constraint FKA5B57105B6427EA1
    foreign key (terminalID)
    references tblterminal (terminalID);

alter table tblsale
    add index FKA5B57105EF08BA0D (staffID),
    add constraint FKA5B57105EF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblsaleexception
    add index FK7E98B4EAD5228A77 (saleID),
    add constraint FK7E98B4EAD5228A77
    foreign key (saleID)
    references tblsale (saleID);

alter table tblsaleexception
    add index FK7E98B4EA420D1A40 (resultSaleExceptionID),
    add constraint FK7E98B4EA420D1A40
    foreign key (resultSaleExceptionID)
    references tblsaleexception (saleExceptionID);

alter table tblsaleexception
    add index FK7E98B4EAEF08BA0D (staffID),
    add constraint FK7E98B4EAEF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblsaleitem
    add index FKFC0CE19844EE2A27 (parentSaleItemID),
    add constraint FKFC0CE19844EE2A27
    foreign key (parentSaleItemID)
    references tblsaleitem (saleItemID);

alter table tblsaleitem
    add index FKFC0CE198C5167D0F (itemID),
    add constraint FKFC0CE198C5167D0F
    foreign key (itemID)
    references tblitem (itemID);

alter table tblsaleitem
    add index FKFC0CE198D5228A77 (saleID),
    add constraint FKFC0CE198D5228A77
    foreign key (saleID)
    references tblsale (saleID);

alter table tblsaleitem
    add index FKFC0CE198CB1DBFFD (saleExceptionID),
    add constraint FKFC0CE198CB1DBFFD
    foreign key (saleExceptionID)
    references tblsaleexception (saleExceptionID);

alter table tblsaleitem
    add index FKFC0CE1987AF6A6EB (discountID),
    add constraint FKFC0CE1987AF6A6EB
    foreign key (discountID)
    references tbldiscount (discountID);

alter table tblsaleitem
    add index FKFC0CE19887EDFD3 (promotionID),
    add constraint FKFC0CE19887EDFD3
    foreign key (promotionID)
    references tblpromotion (promotionID);

alter table tblsalepayment
    add index FKB1FB8161D5228A77 (saleID),
    add constraint FKB1FB8161D5228A77
    foreign key (saleID)
    references tblsale (saleID);

alter table tblsalepayment
    add index FKB1FB8161985FD57B (paymentMethodID),
    add constraint FKB1FB8161985FD57B
    foreign key (paymentMethodID)
    references tblpaymentmethod (paymentMethodID);

alter table tblsettlement
    add index FKDA423367859EFEED (branchID),
    add constraint FKDA423367859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblsettlement
    add index FKDA423367EF08BA0D (staffID),
    add constraint FKDA423367EF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblsettlementactualcollection
    add index FK4755C413B6427EA1 (terminalID),
    add constraint FK4755C413B6427EA1
    foreign key (terminalID)
    references tblterminal (terminalID);

alter table tblsettlementactualcollection
    add index FK4755C413985FD57B (paymentMethodID),
    add constraint FK4755C413985FD57B
    foreign key (paymentMethodID)
    references tblpaymentmethod (paymentMethodID);

alter table tblsettlementactualcollection
    add index FK4755C413E06CC93B (settlementID),
    add constraint FK4755C413E06CC93B
    foreign key (settlementID)
    references tblsettlement (settlementID);

alter table tblstaffattendance
    add index FK75F9A4B859EFEED (branchID),
    add constraint FK75F9A4B859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblstaffattendance
    add index FK75F9A4BB6427EA1 (terminalID),
    add constraint FK75F9A4BB6427EA1
    foreign key (terminalID)
    references tblterminal (terminalID);

alter table tblstaffattendance
    add index FK75F9A4BEF08BA0D (staffID),
    add constraint FK75F9A4BEF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblstaffgroup_tblstaff
    add index FKA2A27A046A130087 (staffGroupID),
    add constraint FKA2A27A046A130087
    foreign key (staffGroupID)
    references tblstaffgroup (staffGroupID);

alter table tblstaffgroup_tblstaff
    add index FKA2A27A04EF08BA0D (staffID),
    add constraint FKA2A27A04EF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblstaffleave
    add index FKE6190215859EFEED (branchID),
    add constraint FKE6190215859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblstaffleave
    add index FKE6190215EF08BA0D (staffID),
    add constraint FKE6190215EF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblstaffleave
    add index FKE61902157CEC1BA8 (approverStaffID),
    add constraint FKE61902157CEC1BA8
    foreign key (approverStaffID)
    references tblstaff (staffID);

alter table tblstock
    add index FK11015E18859EFEED (branchID),
    add constraint FK11015E18859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblstock
    add index FK11015E18C5167D0F (itemID),
    add constraint FK11015E18C5167D0F
    foreign key (itemID)
    references tblitem (itemID);

alter table tblstock
    add index FK11015E18C761D (taxCodeID),
    add constraint FK11015E18C761D
    foreign key (taxCodeID)
    references tbltaxcode (taxCodeID);

alter table tblstockcount
    add index FKFDC501F7859EFEED (branchID),
    add constraint FKFDC501F7859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblstockcountitem
    add index FKAF26A98AC5167D0F (itemID),
    add constraint FKAF26A98AC5167D0F
    foreign key (itemID)
    references tblitem (itemID);

alter table tblstockcountitem
    add index FKAF26A98A5036123B (stockCountID),
    add constraint FKAF26A98A5036123B
    foreign key (stockCountID)
    references tblstockcount (stockCountID);

alter table tblstockcountitem
    add index FKAF26A98A67683D9B (brandID),
    add constraint FKAF26A98A67683D9B
    foreign key (brandID)
    references tblbrand (brandID);

alter table tblstockcountitem
    add index FKAF26A98AEF08BA0D (staffID),
    add constraint FKAF26A98AEF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblstockoperation
    add index FKC1A5D24F859EFEED (branchID),
    add constraint FKC1A5D24F859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblstockoperation
    add index FKC1A5D24FC5167D0F (itemID),
    add constraint FKC1A5D24FC5167D0F
    foreign key (itemID)
    references tblitem (itemID);

alter table tblstockoperation
    add index FKC1A5D24FEF08BA0D (staffID),
    add constraint FKC1A5D24FEF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblsupplier
    add index FK25791B8AC761D (taxCodeID),
    add constraint FK25791B8AC761D
    foreign key (taxCodeID)
    references tbltaxcode (taxCodeID);

alter table tblsupplier
    add index FK25791B8ADEB48979 (countryID),
    add constraint FK25791B8ADEB48979
    foreign key (countryID)
    references tblcountry (countryID);

alter table tblterminal
    add index FK4234B43A859EFEED (branchID),
    add constraint FK4234B43A859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tbltransfer
    add index FKD4F5D9A9859EFEED (branchID),
    add constraint FKD4F5D9A9859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tbltransfer
    add index FKD4F5D9A9539F54FB (destinationBranchID),
    add constraint FKD4F5D9A9539F54FB
    foreign key (destinationBranchID)
    references tblbranch (branchID);

alter table tbltransfer
    add index FKD4F5D9A9EF08BA0D (staffID),
    add constraint FKD4F5D9A9EF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tbltransferitem
    add index FK4DE0583CC5167D0F (itemID),
    add constraint FK4DE0583CC5167D0F
    foreign key (itemID)
    references tblitem (itemID);

alter table tbltransferitem
    add index FK4DE0583C17F6DF69 (orderID),
    add constraint FK4DE0583C17F6DF69
    foreign key (orderID)
    references tblorder (orderID);

alter table tbltransferitem
    add index FK4DE0583C301129BF (transferID),
    add constraint FK4DE0583C301129BF
    foreign key (transferID)
    references tbltransfer (transferID);

alter table tblvoid
    add index FKA5B70252FDF35D0B (voidSaleID),
    add constraint FKA5B70252FDF35D0B
    foreign key (voidSaleID)
    references tblsale (saleID);

alter table tblvoid
    add index FKA5B70252D5228A77 (saleID),
    add constraint FKA5B70252D5228A77
    foreign key (saleID)
    references tblsale (saleID);

alter table tblvoid
    add index FKA5B70252EF08BA0D (staffID),
    add constraint FKA5B70252EF08BA0D
    foreign key (staffID)
    references tblstaff (staffID);

alter table tblvoucher
    add index FK6CA13D30859EFEED (branchID),
    add constraint FK6CA13D30859EFEED
    foreign key (branchID)
    references tblbranch (branchID);

alter table tblcustomer
    add constraint EMAIL_UNIQUE unique (email);
SET FOREIGN_KEY_CHECKS=1;
