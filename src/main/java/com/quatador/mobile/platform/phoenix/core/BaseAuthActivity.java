package com.quatador.mobile.platform.phoenix.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the sign-in library's screens.
 */
public class BaseAuthActivity extends AppCompatActivity {
}
