-- STAND-IN: Oracle can't be had here, so H2 in MODE=Oracle runs the schema and the code's queries.
-- This declares the one Oracle built-in those queries call that H2 lacks: TO_NUMBER, which like
-- Oracle's gives NULL for NULL (BcmExceptionDbLogTracer binds NULL for the causes it lacks). Run it
-- before the schema wherever H2 stands in for Oracle. See README.md, "Stand-ins".
CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR "org.apache.commons.lang3.math.NumberUtils.createBigDecimal";
