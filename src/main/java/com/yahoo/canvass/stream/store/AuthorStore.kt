/*
 * Holds one shared Author; the synchronized getter and setter make reads and replacements across
 * threads see whole assignments.
 */
package com.yahoo.canvass.stream.store

import com.yahoo.canvass.stream.data.entity.message.Author
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthorStore @Inject
constructor() {

    @set:Synchronized @get:Synchronized
    var author = Author()
}
