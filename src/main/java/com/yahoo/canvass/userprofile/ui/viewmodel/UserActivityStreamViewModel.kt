package com.yahoo.canvass.userprofile.ui.viewmodel

import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor
import com.yahoo.canvass.stream.store.AuthorStore
import com.yahoo.canvass.userprofile.data.service.UserProfileApi
import com.yahoo.canvass.userprofile.enums.ActivityStreamType

/**
 * The user's own comments, replies and votes.
 */
class UserActivityStreamViewModel(
    userProfileApi: UserProfileApi,
    authorStore: AuthorStore,
    streamInteractor: StreamInteractor,
    canvassUser: CanvassUser
) : ActivityStreamViewModel(userProfileApi, authorStore, streamInteractor, canvassUser, ActivityStreamType.USER_ACTIVITY)
