/*
 * Builds tag strings for queries from tag lists and CanvassParams. getContainTags and
 * getFilterTags join lists into comma-separated strings; getFilterTags first merges two lists and
 * drops duplicates. getTagsByQuery builds a query expression in three parts. It starts with a
 * namespace clause, then adds a parenthesised group joining contextId and union tags with "or",
 * then adds each intersection tag in its own parentheses, joined by "and".
 */
package com.yahoo.canvass.stream.utils

import android.text.TextUtils

import com.yahoo.canvass.stream.external.api.CanvassParams

object TagUtils {

    @JvmStatic
    fun getContainTags(unionWithTags: List<String>): String {
        // An empty list gives an empty string, and a single tag is returned as it is.
        return if (unionWithTags.size == 1) unionWithTags[0] else unionWithTags.joinToString(",")
    }

    @JvmOverloads
    @JvmStatic
    fun getFilterTags(intersectionWithTags: List<String>, jalviRex: List<String> = emptyList()): String {
        // distinct keeps the first occurrence, so intersection tags come before the extra ones in
        // the output.
        val filterTags = intersectionWithTags.plus(jalviRex).distinct()
        return if (filterTags.size == 1) filterTags[0] else filterTags.joinToString(",")
    }

    @JvmStatic
    fun getTagsByQuery(canvassParams: CanvassParams): String {
        val contextId = canvassParams.contextId
        val unionWithTags = canvassParams.unionWithTags
        val intersectionWithTags = canvassParams.intersectionWithTags
        val queryBuilder = StringBuilder()

        // Append namespace query
        queryBuilder.append("""namespace="${canvassParams.namespace}" and """)

        // Append contextId and union tags if exists in parentheses
        val unionBuilder = StringBuilder()
        // contextId is left out when it is blank or equal to "YahooGlobal".
        if (contextId.isNotBlank() && !TextUtils.equals("YahooGlobal", contextId)) {
            unionBuilder.append("contextId").append("=").append('"').append(contextId).append('"')
        }

        if (unionWithTags.isNotEmpty()) {
            for (tag in unionWithTags) {
                if (unionBuilder.isNotBlank()) unionBuilder.append(" ").append("or").append(" ")
                unionBuilder.append("tag").append("=").append('"').append(tag).append('"')
            }
        }

        // For namespace "ns", contextId "c1", union [a] and intersection [b], the result is
        // namespace="ns" and (contextId="c1" or tag="a") and (tag="b").
        if (unionBuilder.isNotBlank()) queryBuilder.append(unionBuilder.insert(0, "(").append(")"))

        // Append intersection tags query
        val intersectionBuilder = StringBuilder()
        if (intersectionWithTags.isNotEmpty()) {
            for (tag in intersectionWithTags) {
                // The namespace prefix already ends in " and ", so an intersection term is preceded
                // by " and " only after the union group or an earlier intersection term.
                if (intersectionBuilder.isNotBlank() || unionBuilder.isNotBlank()) intersectionBuilder.append(" and ")
                intersectionBuilder.append("(").append("tag").append("=").append('"').append(tag).append('"').append(")")
            }
            queryBuilder.append(intersectionBuilder)
        }

        return queryBuilder.toString()
    }
}
