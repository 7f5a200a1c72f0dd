/*
 * Adds the set of tags the operation touched to the registration context; its string form appends
 * those tags to the base context's text.
 */
package operation;

import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.Registration;

import java.util.Set;

/**
 * Context of an operation on a registration's tags.
 */
public class TagsOperationContext extends RegistrationOperationContext {
    public final Set<String> tags;

    public TagsOperationContext(OperationError error, Registration registration, Set<String> tags) {
        super(error, registration);
        this.tags = tags;
    }

    public Set<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        // String concatenation uses the set's own toString, so a null set prints as "null".
        return super.toString() + " tags: " + tags;
    }
}
