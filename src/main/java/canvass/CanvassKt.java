/*
 * Static entry points that forward init, the initialization check and instance lookup to the
 * Canvass companion object.
 */
package canvass;

import com.yahoo.canvass.api.Canvass;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class CanvassKt {

	@JvmStatic
	public static void init(@NotNull final Canvass.Config config) {
		Canvass.Companion.init(config);
	}

	@JvmStatic
	public static boolean isInitialized() {
		return Canvass.Companion.isInitialized();
	}

	@JvmStatic
	@NotNull
	public static Canvass getCanvass() {
		return Canvass.Companion.getInstance();
	}
}
