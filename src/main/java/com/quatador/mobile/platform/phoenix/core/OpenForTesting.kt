package com.quatador.mobile.platform.phoenix.core

/** Marks a class that tests may subclass. */
@Target(AnnotationTarget.CLASS)
annotation class OpenForTesting
