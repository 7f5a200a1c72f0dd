/*
 * requestPage() fetches one page of the users that the profile author follows, starting at the
 * given index, for the base class's region and language.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.store.AuthorStore
import com.yahoo.canvass.userprofile.data.service.UserProfileApi

class FolloweesListViewModel(userProfileApi: UserProfileApi, authorStore: AuthorStore, canvassUser: CanvassUser) :
    FollowUsersListViewModel(userProfileApi, authorStore, canvassUser) {

    override fun requestPage(index: String?) = userProfileApi.getFolloweesList(profileAuthor.id, index, region, lang)
}
