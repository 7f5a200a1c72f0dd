/*
 * Pairs an experience id with the set of experience modes to prefetch.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.ExperienceMode

public data class ExperiencePrefetchInfo(
    val experienceId: String,
    val experienceType: Set<ExperienceMode>
)
