/*
 * requestPage() fetches one page of the profile author's followers, starting at the given index,
 * for the base class's region and language.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.store.AuthorStore
import com.yahoo.canvass.userprofile.data.service.UserProfileApi

class FollowersListViewModel(userProfileApi: UserProfileApi, authorStore: AuthorStore, canvassUser: CanvassUser) :
    FollowUsersListViewModel(userProfileApi, authorStore, canvassUser) {

    override fun requestPage(index: String?) = userProfileApi.getFollowersList(profileAuthor.id, index, region, lang)
}
