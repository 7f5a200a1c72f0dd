/*
 * Holds the current user's id, name and image in one injected singleton. Each non-null id is
 * pushed through a subject that callers observe. The fields can be copied into an Author, or
 * written to and read back from a Parcel.
 */
package com.yahoo.canvass.stream.data.entity.user

import android.os.Parcel
import android.os.Parcelable

import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.message.Image

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

import javax.inject.Inject
import javax.inject.Singleton

// To present the current user
@Singleton
class CanvassUser @Inject constructor() : Parcelable {
    // Every non-null id is also published to authorIdChanges
    var authorId: String? = null
        set(value) {
            field = value
            // PublishSubject keeps no replay, so subscribers attaching later miss ids assigned
            // earlier.
            if (value != null) authorIdSubject.onNext(value)
        }

    private val authorIdSubject: PublishSubject<String> = PublishSubject.create()
    val authorIdChanges: Observable<String> = authorIdSubject
    var authorName: String? = null
    var authorImage: Image? = null

    /**
     * Calling this() first runs the property initializers, so authorIdSubject exists before the
     * authorId assignment below calls the setter.
     */
    private constructor(parcel: Parcel) : this() {
        authorId = parcel.readString()
        authorName = parcel.readString()
        authorImage = parcel.readValue(Image::class.java.classLoader) as Image?
    }

    fun clearCanvassUserDetails() {
        // This value is non-null, so authorIdChanges also emits it when the user is cleared.
        authorId = ""
        authorName = ""
        authorImage = null
    }

    /**
     * Each call builds a new Author from the values held at that moment.
     */
    fun getAuthor(): Author {
        return Author().apply {
            id = authorId
            nickname = authorName
            profileImage = authorImage
        }
    }

    /**
     * The write order must match the read order in the Parcel constructor: id, name, then image.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(authorId)
        dest.writeString(authorName)
        dest.writeValue(authorImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CanvassUser> = object : Parcelable.Creator<CanvassUser> {
            override fun createFromParcel(parcel: Parcel): CanvassUser = CanvassUser(parcel)
            override fun newArray(size: Int): Array<CanvassUser?> = arrayOfNulls(size)
        }
    }
}
