package com.quatador.mobile.platform.phoenix.core

import android.view.View

internal object NoOpButton2Listener: View.OnClickListener {
    /**
     * Default button 2 listener used by the builder, so clicks do nothing.
     */
    override fun onClick(v: View?) {
        // NOOP
    }
}
