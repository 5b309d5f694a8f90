/*
 * Builds the heartbeat info component from the dependency container. The Android Context and the
 * whole set of registered HeartBeatConsumer components are looked up and passed to a new
 * DefaultHeartBeatInfo.
 */
package heartbeat.component;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

import java.util.Set;

/** Creates a DefaultHeartBeatInfo from the container's context and heartbeat consumers. */
public final class HeartBeatInfoComponent implements ComponentFactory {
  public static final HeartBeatInfoComponent INSTANCE = new HeartBeatInfoComponent();

  @Override
  public Object create(ComponentContainer container) {
    // The cast expects the container passed in to be a RestrictedComponentContainer; any other
    // container type throws ClassCastException.
    RestrictedComponentContainer localComponentContainer = (RestrictedComponentContainer) container;
    Context context = localComponentContainer.get(Context.class);
    Set<HeartBeatConsumer> heartBeatConsumers = localComponentContainer.setOf(HeartBeatConsumer.class);

    return new DefaultHeartBeatInfo(context, heartBeatConsumers);
  }
}
