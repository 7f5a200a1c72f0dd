package com.quatador.mobile.shadowfax

/** Result of a request to the push backend. */
interface IRequestCallback {
    fun onSuccess()

    fun onError(requestErrorCode: Int, errorMsg: String)

    /** Result of [ShadowfaxNotificationModule.getAssociations]. */
    interface GetAssociationCallback {
        fun onSuccess(result: List<Association>)

        fun onError(requestErrorCode: Int, errorMsg: String)
    }

    /** Result of [ShadowfaxNotificationModule.getSubscriptions]. */
    interface IGetSubscriptionCallback {
        fun onSuccess(result: List<Subscription>)

        fun onError(requestErrorCode: Int, errorMsg: String)
    }
}
