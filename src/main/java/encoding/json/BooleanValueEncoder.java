/*
 * Writes a Boolean into the encoder context as a primitive boolean. Because of the cast and
 * unboxing, a non-Boolean object fails with ClassCastException and a null one with
 * NullPointerException.
 */
package encoding.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class BooleanValueEncoder implements ValueEncoder {
  public static final BooleanValueEncoder INSTANCE = new BooleanValueEncoder();

  @Override
  public void encode(Object obj, Object ctx) throws IOException {
    Boolean value = (Boolean) obj;
    ValueEncoderContext context = (ValueEncoderContext) ctx;
    context.add(value.booleanValue());
  }
}
