/*
 * Builds the user-agent publisher from two sources: the set of every LibraryVersion registered in
 * the container and the process-wide GlobalLibraryVersionRegistrar singleton.
 */
package platforminfo.component;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.platforminfo.LibraryVersion;

/**
 * {@link ComponentFactory} implementation for {@link DefaultUserAgentPublisher}.
 */
public final class UserAgentPublisherComponent implements ComponentFactory {

  public static final UserAgentPublisherComponent INSTANCE = new UserAgentPublisherComponent();

  @Override
  public Object create(ComponentContainer container) {
    // The cast expects a RestrictedComponentContainer. setOf gathers all LibraryVersion
    // components, which may include ones produced by ExtractedLibraryVersionFactory.
    return new DefaultUserAgentPublisher(
        ((RestrictedComponentContainer) container).setOf(LibraryVersion.class),
        GlobalLibraryVersionRegistrar.getInstance());
  }
}
