package com.quatador.mobile.platform.phoenix.core

import android.view.View

internal object NoOpFragmentButton2Listener: View.OnClickListener {
    /**
     * Initial fragment listener for button 2; build() replaces it with the builder's.
     */
    override fun onClick(v: View?) {
        // NOOP
    }
}
