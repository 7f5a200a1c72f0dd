package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.ExperienceValidator
import com.mellabex.arsdk.core.ServiceLocator
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A delegate to handle accessing the ExperienceValidator and delegates the responsibility to
 * get the service to [ServiceLocator].
 */
internal class ExperienceValidatorDelegate(private val serviceLocator: ServiceLocator)
  : ReadOnlyProperty<Any?, ExperienceValidator> {
  override fun getValue(
    thisRef: Any?,
    property: KProperty<*>): ExperienceValidator {
    // Each read repeats the lookup, and the cast throws when no ExperienceValidator is registered
    // under this class key.
    return serviceLocator.services[ExperienceValidator::class.java] as ExperienceValidator
  }
}
