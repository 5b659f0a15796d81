-- Tables of the salary-slip module. Entity hspp_x is table T_HSPP_X; a column is named as its property.
CREATE TABLE IF NOT EXISTS T_HSPP_SALARYCALENDAR (
    id BIGINT PRIMARY KEY,
    caption VARCHAR,
    remark VARCHAR,
    salaryview BIGINT,
    salaryviewv BIGINT,
    person BIGINT,
    salaryfile BIGINT,
    salaryfilev BIGINT,
    payrolldate TIMESTAMP,
    calcount INT,
    startdate TIMESTAMP,
    enddate TIMESTAMP,
    paysubject BIGINT,
    paysubjectv BIGINT,
    releasetime TIMESTAMP,
    releasetimestamp BIGINT,
    creator VARCHAR,
    createtime TIMESTAMP,
    modifier VARCHAR
);

-- Per-language text of the calendar.
CREATE TABLE IF NOT EXISTS T_HSPP_SALARYCALENDAR_L (
    pkid BIGINT PRIMARY KEY,
    id BIGINT,
    localeid VARCHAR,
    caption VARCHAR
);

CREATE TABLE IF NOT EXISTS T_HSPP_SALARYSLIPDETAIL (
    id BIGINT PRIMARY KEY,
    encrykey VARCHAR,
    salaryslipdata VARCHAR,
    creator VARCHAR,
    createtime TIMESTAMP,
    modifier VARCHAR
);

CREATE TABLE IF NOT EXISTS T_HSPP_SALARYSLIPSTATUS (
    id BIGINT PRIMARY KEY,
    slip BIGINT,
    salarycalendar BIGINT,
    encryptlevel VARCHAR,
    encrypttype VARCHAR,
    invalidtime TIMESTAMP,
    isview VARCHAR,
    isconfirm VARCHAR,
    isrecycle VARCHAR,
    creator VARCHAR,
    createtime TIMESTAMP,
    modifier VARCHAR
);
