package com.quatador.mobile.ads.sponsoredmoments.admeta.models

/**
 * ArticleAdMeta holds ad metadata for an article
 * @constructor Creates object ArticleAdMeta using Map, Ad space string and site string
 * @property siteAttributeMap Map of string to string holding site attributes
 * @property spaceID Ad Space ID
 * @property site Site name
 */
class ArticleAdMeta(val siteAttributeMap: Map<String, String>,
                    val spaceID: String?,
                    val site: String?)
