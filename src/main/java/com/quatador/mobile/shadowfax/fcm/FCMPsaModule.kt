package com.quatador.mobile.shadowfax.fcm

import com.quatador.mobile.shadowfax.ShadowfaxNotificationManager

/** The module of the SDK's own ("sfx_gen") push messages. */
class FCMPsaModule(
    shadowfaxNotificationManager: ShadowfaxNotificationManager,
    config: FCMNotificationListenerConfig,
    endpointType: Int
) : ShadowfaxFCMNotificationModule(shadowfaxNotificationManager, config, endpointType)
