/*
 * Creates the FirebaseInstallations service from the container. The FirebaseApp is fetched
 * directly, while the user-agent publisher and the heartbeat info are passed as providers.
 */
package installations.component;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.platforminfo.UserAgentPublisher;

/** Component class for Firebase Installations Service. */
public final class InstallationsComponent implements ComponentFactory {
  public static final InstallationsComponent INSTANCE = new InstallationsComponent();

  @Override
  public Object create(ComponentContainer container) {
    RestrictedComponentContainer localComponentContainer = (RestrictedComponentContainer) container;
    // Passing Provider objects puts off resolving the user-agent publisher and heartbeat info
    // until get is called on them, instead of resolving them during this create call.
    return new FirebaseInstallations(localComponentContainer.get(FirebaseApp.class),
        localComponentContainer.getProvider(UserAgentPublisher.class),
        localComponentContainer.getProvider(HeartBeatInfo.class));
  }
}
