/* Stand-in for Firebase's sign-in service: the signed-in user. */
package com.google.firebase.auth;

public class FirebaseUser {
}
