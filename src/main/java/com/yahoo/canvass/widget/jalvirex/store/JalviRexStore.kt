package com.yahoo.canvass.widget.jalvirex.store

import com.yahoo.canvass.widget.jalvirex.data.entity.CanvassTrendingTag
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Represents trending tags store which handles trending tags related operations.
 */
@Singleton
class JalviRexStore @Inject constructor() {

    /**
     * A PublishSubject sends only later emissions, so a late subscriber should read
     * getJalviRexAsFormattedStrings for the current list.
     */
    private val jalviRexSubject: Subject<List<String>> = PublishSubject.create<List<String>>()
    private val jalviRexFormatted = mutableListOf<String>()
    var selectedTags: MutableList<String> = mutableListOf() // Trending tags selected by the user
    val contextTags: MutableList<String> = mutableListOf() // Context tags for the article


    /**
     * Appends to contextTags and never clears it, and clearTags does not clear it either. Null,
     * blank and intersecting tags are dropped.
     */
    fun addFormattedContextTags(contextTags: List<String?>, intersectionTags: List<String>?) {
        val moderateContextTags = mutableListOf<String>()
        for (tag in contextTags) {
            if (!tag.isNullOrBlank()) moderateContextTags.add(tag)
        }
        if (moderateContextTags.isNotEmpty()  && !intersectionTags.isNullOrEmpty()) {
            moderateContextTags.removeAll(intersectionTags)
        }
        moderateContextTags.forEach {
            this.contextTags.add("#$it")
        }
    }


    /**
     * For example, ["news", null, " ", "sports"] with intersection ["sports"] emits ["#news"].
     */
    fun addFormattedJalviRex(jalviRex: List<CanvassTrendingTag?>, intersectionTags: List<String>?) {
        if (!jalviRexFormatted.isEmpty()){
            jalviRexFormatted.clear()
        }
        val moderateJalviRex = mutableListOf<String>()
        // pick tags from trending tags model and add to moderate tag list
        for (tag in jalviRex) {
            val trendingTagFromBackend = tag?.tag
            if (!trendingTagFromBackend.isNullOrBlank()) {
                moderateJalviRex.add(trendingTagFromBackend)
            }
        }
        // remove tags present both in trending tags and intersection tags
        if (moderateJalviRex.isNotEmpty()  && !intersectionTags.isNullOrEmpty()) {
            moderateJalviRex.removeAll(intersectionTags)
        }
        // add the remaining trending tags with a leading '#'
        moderateJalviRex.forEach {
            jalviRexFormatted.add("#$it")
        }
        // Emits the live list itself, so subscribers see any later clear or add on it.
        jalviRexSubject.onNext(jalviRexFormatted)
    }


    /**
     * Emits nothing and leaves contextTags as they are.
     */
    fun clearTags(){
        jalviRexFormatted.clear()
        selectedTags.clear()
    }

    val jalviRexChanges: Observable<List<String>>
        get() {
            return jalviRexSubject
        }

    /**
     * Returns the live list, not a copy.
     */
    val jalviRexAsFormattedStrings: List<String>
        get() {
        return jalviRexFormatted
    }
    fun hasJalviRex(): Boolean {
        return jalviRexFormatted.isNotEmpty()
    }
}
