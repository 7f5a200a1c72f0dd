package com.quatador.mobile.platform.phoenix.core

import android.view.View

internal object NoOpButton1Listener: View.OnClickListener {
    /**
     * Default button 1 listener used by the builder, so clicks do nothing.
     */
    override fun onClick(v: View?) {
        // NOOP
    }
}
