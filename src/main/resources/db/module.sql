-- The module table of database mvs, which the module daemon (xpp) fills and the GUI reads.
CREATE TABLE IF NOT EXISTS module (
    macaddress varchar(17) PRIMARY KEY,
    groupid smallint,
    unitid smallint,
    lineid smallint,
    deviceid smallint NOT NULL,
    function smallint,
    runlevel smallint,
    scsmac varchar(17),
    scsip4 varchar(15),
    timestamp timestamp,
    comment varchar(256)
);
