package com.quatador.mobile.ads.sponsoredmoments.models

/**
 * Base of the ads the display ads service returns.
 */
open class Ad
