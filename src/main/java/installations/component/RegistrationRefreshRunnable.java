package installations.component;

import com.google.firebase.installations.FirebaseInstallations;

/**
 * Runs a registration or refresh of the installation without forcing a refresh.
 */
public final class RegistrationRefreshRunnable implements Runnable {
  public final FirebaseInstallations installations;

  public RegistrationRefreshRunnable(FirebaseInstallations installations) {
    this.installations = installations;
  }

  @Override
  public void run() {
    // With false, doRegistrationOrRefresh decides whether to refresh rather than being forced to.
    installations.doRegistrationOrRefresh(/* forceRefresh= */ false);
  }
}
