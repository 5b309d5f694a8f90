/*
 * Writes a String value into the encoder context unchanged. Because of the cast, a non-String
 * object fails with ClassCastException before anything is added.
 */
package encoding.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class StringValueEncoder implements ValueEncoder {
  public static final StringValueEncoder INSTANCE = new StringValueEncoder();

  @Override
  public void encode(Object obj, Object ctx) throws IOException {
    String value = (String) obj;
    ValueEncoderContext context = (ValueEncoderContext) ctx;
    context.add(value);
  }
}
