/*
 * Defines the closed set of errors raised while loading and validating experience JSON, each
 * subclass only building a readable message for the ARSDKException base. Because the class is
 * sealed, a when over these errors can be exhaustive. Constructor arguments are not stored as
 * properties, so callers can recover identifiers such as uid or version only from the message
 * text.
 */
package com.mellabex.arsdk.api

public sealed class ExperienceProviderError(message: String) : ARSDKException(message) {
    class NoSupportedDecodersError(uid: String, version: String) :
        ExperienceProviderError("No supported decoders for JSON version: $version, arExperience with uid: $uid")

    class NoValidExperienceFoundError :
        ExperienceProviderError("No valid experience has been found. No experience has a valid asset.")

    /**
     * Unlike InvalidMarqueeAssetError, this one carries no uid, because no asset was found to
     * name.
     */
    class MissingMarqueeAssetError : ExperienceProviderError("No marquee_asset or preview_thumbnail in JSON")
    class InvalidMarqueeAssetError(marqueeAssetUid: String) : ExperienceProviderError("Invalid marquee asset with UID: $marqueeAssetUid")
    /**
     * With path "assets/a.json" and a null errorMessage, the text reads "...data for path
     * assets/a.json, errorMessage: unknown"; a null path drops the path clause entirely.
     */
    class FailedToParseResponseException(path: String?, errorMessage: String?) :
        ExperienceProviderError("Unable to parse raw JSON data ${path?.let { "for path $path" } ?: ""}, errorMessage: ${errorMessage ?: "unknown"}")

    class InvalidVersionFormatError(version: String) :
        ExperienceProviderError("Invalid JSON version format: $version")

    class NoExperiencesError : ExperienceProviderError("No experiences in JSON file")
    class NoSupportedExperiencesError : ExperienceProviderError("No supported experiences in JSON file")

    class NoExperiencesWithVersionError(uid: String, expectedVersion: String) :
        ExperienceProviderError("Did not find expected JSON version: $expectedVersion for arExperience with uid: $uid")

    class InvalidVersionError(uid: String, version: String) :
        ExperienceProviderError("Invalid version: $version, arExperience with uid: $uid")

    /**
     * Takes the required and found Android versions as plain integers, inserted verbatim, for
     * example required 26 and found 24.
     */
    class AndroidVersionNotSupportedError(
        requiredAndroidVersion: Int,
        foundAndroidVersion: Int
    ) : ExperienceProviderError(
        "Android Version not supported. Minimum required: $requiredAndroidVersion, found android version: $foundAndroidVersion"
    )

    class NoValidExperienceDefinitionError(experienceUid: String) :
        ExperienceProviderError("No valid definition for Experience with uid $experienceUid found.")

    class ResourcesReleasedError :
        ExperienceProviderError("SDK resources have been already released.")

    class MultipleInstancesOfVersionExperienceError(uid: String, version: String) :
        ExperienceProviderError("Multiple instances of experience $uid with version $version in JSON file")

    class RootFolderRequiredError(uid: String) :
        ExperienceProviderError("In JSON defined experiences it is required to specify the root folder for arExperience with uid: $uid")
}
