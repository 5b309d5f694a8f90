/*
 * Factory for a LibraryVersion component whose version string is computed when the component is
 * created. The constructor stores a name and an extractor; create takes the Android Context from
 * the container, runs the extractor on it and pairs the result with the stored name.
 */
package platforminfo.component;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.firebase.platforminfo.LibraryVersion;
import com.google.firebase.platforminfo.LibraryVersionComponent;

/**
 * {@link ComponentFactory} implementation for version extraction.
 */
public final class ExtractedLibraryVersionFactory implements ComponentFactory {

  public final String versionName;
  public final LibraryVersionComponent.VersionExtractor versionExtractor;

  public ExtractedLibraryVersionFactory(
      String versionName,
      LibraryVersionComponent.VersionExtractor versionExtractor) {
    this.versionName = versionName;
    this.versionExtractor = versionExtractor;
  }

  @Override
  public Object create(ComponentContainer container) {
    Context context = ((RestrictedComponentContainer) container).get(Context.class);
    // The extractor cannot run at construction because it needs the Context that only the
    // container supplies.
    return LibraryVersion.create(versionName, versionExtractor.extract(context));
  }
}
