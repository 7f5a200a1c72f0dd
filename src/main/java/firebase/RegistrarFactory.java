package firebase;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

/**
 * A {@link ComponentFactory} that delegates to the transport registrar or the user agent publisher,
 * depending on its kind.
 */
public final class RegistrarFactory implements ComponentFactory {

	public final int kind;

	/**
	 * Any kind other than 0 builds the user agent publisher, so only 0 selects the transport
	 * registrar.
	 */
	public RegistrarFactory(final int kind) {
		this.kind = kind;
	}

	public static final RegistrarFactory transportFactory = new RegistrarFactory(0);

	public static final RegistrarFactory userAgentFactory = new RegistrarFactory(1);

	@Override
	public final Object create(final ComponentContainer componentContainer) {
		// The two shared instances cover both kinds; adding a kind needs its own case ahead of the
		// default.
		switch (kind) {
			case 0:
				return TransportRegistrar.a(componentContainer);
			default:
				return DefaultUserAgentPublisher.a(componentContainer);
		}
	}
}
