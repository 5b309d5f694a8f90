/*
 * Last-resort object encoder that never writes anything: it always throws EncodingException naming
 * the canonical class of the object it received.
 */
package encoding.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;

public final class FallbackObjectEncoder implements ObjectEncoder {
  public static final FallbackObjectEncoder INSTANCE = new FallbackObjectEncoder();

  @Override
  public void encode(Object obj, Object ctx) {
    throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
  }
}
