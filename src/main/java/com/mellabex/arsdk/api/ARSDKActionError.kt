/*
 * Defines the errors raised when an experience's actions, action chains or action states fail
 * validation. Each subclass only formats a message from the uids it receives and passes it to
 * ExperienceProviderError. Being sealed, the set is closed, so a `when` over it within this module
 * can be exhaustive. All but the two state errors end with the uid of the object that owns the
 * offending chain or action.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.TriggerType

/**
 * Errors for invalid actions, action chains and action states of an experience.
 */
sealed class ARSDKActionError(message: String) : ExperienceProviderError(message) {

    class ActionChainContainsNoActions(objUid: String, actionChainUid: String) :
            ARSDKActionError("Action chain with uid $actionChainUid contains " +
                    "no actions (object with uid $objUid)")

    /**
     * The message carries only the trigger type and the object uid, not the uids of the clashing
     * chains.
     */
    class MultipleActionChainsWithSameTriggerTypeOnSameNodeWithSameConditionsError(
            objUid: String, triggerType: TriggerType) : ARSDKActionError(
            "Found multiple action chains with trigger type $triggerType and same conditions " +
                    "(object with uid $objUid)")

    class MultipleActionsWithSameUIDError(objUid: String, actionUid: String) :
            ARSDKActionError("Found multiple actions with uid $actionUid " +
                    "(object with uid $objUid)")

    class MultipleReferredActionChainsWithSameUIDError(objUid: String, chainUid: String) :
            ARSDKActionError("Found multiple referred action chains with uid $chainUid " +
                    "(object with uid $objUid)")

    class ReferencedActionNotFoundError(objUid: String, actionUid: String) :
            ARSDKActionError("No action with uid $actionUid (object with uid $objUid)")
    /**
     * Despite its name, the second argument is reported as the action chain uid.
     */
    class ReferencedActionChainNotFoundError(objUid: String, actionUid: String) :
            ARSDKActionError("No action chain with uid $actionUid (object with uid $objUid)")

    class IllegalReferenceToCleanupActionError(objUid: String, actionUid: String) :
            ARSDKActionError("Action chain with uid $actionUid is illegally " +
                    "referencing to a cleanup action (object with uid $objUid)")

    /**
     * The second argument is reported as the action chain uid, here and in the next error.
     */
    class InvalidTriggerRadius(objUid: String, actionUid: String) :
            ARSDKActionError("Action chain with uid $actionUid is triggered by proximity " +
                    "but does not specify valid trigger radius (object with uid $objUid)")

    class IllegalTriggerError(objUid: String, actionUid: String) :
            ARSDKActionError("Action chain with uid $actionUid has a non-empty " +
                    "triggered_by array (object with uid $objUid)")

    class MultipleModifiersOnSameNodeAndPropertyError(objUid: String, actionUid: String) :
            ARSDKActionError("Action with uid $actionUid has multiple modifiers " +
                    "modifying the same property (object with uid $objUid)")

    /**
     * Argument order differs from the other errors here: soundtrack uid first, then object uid,
     * then action uid.
     */
    class UndefinedSoundtrackError(soundTrackUid: String, objUid: String, actionUid: String) :
            ARSDKActionError(
                    "Undefined soundtrack with uid: $soundTrackUid for action $actionUid " +
                            "(object with uid $objUid)")

    /**
     * Neither state error names an object, only the state uid.
     */
    class InvalidReferenceToState(uid: String)
        : ARSDKActionError("Referenced state $uid does not exist.")

    class MultipleStatesWithSameUIDError(uid: String)
        : ARSDKActionError("Multiple action states with uid $uid")
}
