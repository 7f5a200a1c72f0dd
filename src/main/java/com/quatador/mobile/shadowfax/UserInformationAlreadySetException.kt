package com.quatador.mobile.shadowfax

/** Thrown by a request builder when the user (auth or association) was already set on it. */
class UserInformationAlreadySetException : Exception("User information has already been set on this request")
