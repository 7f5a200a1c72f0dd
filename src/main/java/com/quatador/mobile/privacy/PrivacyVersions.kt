package com.quatador.mobile.privacy

import android.os.Build

/** Agent authentication keeps its key in the Android keystore, which needs API 23 (Marshmallow). */
fun isAtLeastMarshmallow(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
