package com.quatador.mobile.platform.phoenix.core

import android.view.View

internal object NoOpClickListener: View.OnClickListener {
    /**
     * Default listener for both buttons, in the builder and in the fragment until build()
     * replaces it with the builder's, so clicks do nothing.
     */
    override fun onClick(v: View?) {
        // NOOP
    }
}
