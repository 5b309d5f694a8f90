package transport.component;

import android.content.Context;

import com.google.android.datatransport.cct.CCTDestination;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * {@link ComponentFactory} that initializes the {@link TransportRuntime} and creates a
 * transport factory for the legacy CCT destination.
 */
public final class TransportFactoryComponent implements ComponentFactory {

  public static final TransportFactoryComponent INSTANCE = new TransportFactoryComponent();

  /**
   * Initialization must come first, because getInstance relies on an initialized runtime.
   */
  @Override
  public Object create(ComponentContainer container) {
    TransportRuntime.initialize(container.get(Context.class));
    // Every factory from this component sends to the legacy CCT destination.
    return TransportRuntime.getInstance().newFactory(CCTDestination.LEGACY_INSTANCE);
  }
}
