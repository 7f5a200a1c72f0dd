package com.quatador.mobile.analytics;

/** Why the telvevel (device cookie) could not be had when Snoopy started. */
public enum YSNSnoopyError {
    SNOOPY_ERR_BC_INVALID_FORMAT,
    SNOOPY_ERR_BC_MATCH_NOTFOUND,
    SNOOPY_ERR_UNKNOWN_YI13N_ERROR
}
