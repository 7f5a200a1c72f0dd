/*
 * Wraps the JSON body of a user-info response as a read-only profile. fromJson parses the text and
 * the private constructor copies each known key into a field once, so every later read goes
 * through plain getters. String keys that are absent read as null. The two array keys pass through
 * toList, so their getters return a list and not null.
 */
package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's profile as the server's user-info endpoint returns it.
 */
public class UserProfile {

    private final String guid;
    private final String name;
    private final String givenName;
    private final String familyName;
    private final String nickname;
    private final String email;
    private final String profileImageUri;
    private final String brand;
    private final List<String> verifiedEmails;
    private final List<String> verifiedPhoneNumbers;

    private UserProfile(JSONObject json) {
        // The account id is taken from the "sub" key; a number or boolean under a string key is
        // returned as its text.
        guid = json.optString("sub", null);
        name = json.optString("name", null);
        givenName = json.optString("given_name", null);
        familyName = json.optString("family_name", null);
        nickname = json.optString("nickname", null);
        email = json.optString("email", null);
        profileImageUri = json.optString("picture", null);
        brand = json.optString("brand", null);
        // optJSONArray gives null when the key is missing or holds something other than an array,
        // and toList turns that into an empty list.
        verifiedEmails = toList(json.optJSONArray("verified_emails"));
        verifiedPhoneNumbers = toList(json.optJSONArray("verified_phone_numbers"));
    }

    /** Parses a user-info response body; a body that is not a JSON object throws. */
    @NonNull
    public static UserProfile fromJson(String response) throws JSONException {
        // Anything that does not parse as a JSON object throws JSONException before a profile
        // exists.
        return new UserProfile(new JSONObject(response));
    }

    @NonNull
    private static List<String> toList(@Nullable JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Elements are read as text, so [42, "a"] becomes ["42", "a"].
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getProfileImageUri() {
        return profileImageUri;
    }

    public String getBrand() {
        return brand;
    }

    @NonNull
    public List<String> getVerifiedEmails() {
        // Returns the profile's own ArrayList, so a change a caller makes to it shows in later
        // calls.
        return verifiedEmails;
    }

    @NonNull
    public List<String> getVerifiedPhoneNumbers() {
        return verifiedPhoneNumbers;
    }
}
