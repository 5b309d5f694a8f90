/*
 * Creates threads that all carry the fixed name "heartbeat-information-executor" and otherwise
 * keep default Thread settings.
 */
package heartbeat.component;

import java.util.concurrent.ThreadFactory;

public final class HeartBeatThreadFactory implements ThreadFactory {

  public static final HeartBeatThreadFactory INSTANCE = new HeartBeatThreadFactory();

  @Override
  public Thread newThread(Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }
}
