/*
 * Pairs an operation's error, which the base context keeps, with the registration the operation
 * acted on; that registration is fixed at construction.
 */
package operation;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.Registration;

/**
 * Context of an operation on one registration.
 */
public class RegistrationOperationContext extends OperationContext {
    public final Registration registration;

    public RegistrationOperationContext(OperationError error, Registration registration) {
        super(error);
        this.registration = registration;
    }

    public Registration getRegistration() {
        return registration;
    }
}
