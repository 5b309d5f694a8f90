/*
 * Registers this device's FCM token with the backend for the signed-in user and subscribes the
 * device to fixed topics. start queues the work under JOB_ID. onHandleWork asks Firebase for the
 * current token and hands the result to a FcmTokenCompleteListener built on this service.
 * registerMobile posts a MobileDevice record through User.addMobileDevice, stores the mobile id
 * from the reply in preferences, and then subscribes to TOPICS.
 */
package com.ralrevik.android.wink.core.push_notifications;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.SafeJobIntentService;

import app.push.listeners.FcmTokenCompleteListener;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.MobileDevice;
import com.ralrevik.android.wink.api.User;

import cz.msebera.android.httpclient.Header;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FCMTokenRegistrationService extends SafeJobIntentService {
  /**
   * A String's hash is deterministic, so the job id stays the same across launches, and
   * JobIntentService needs the same id for every enqueue of this service.
   */
  public static final int JOB_ID = FCMTokenRegistrationService.class.getName().hashCode();
  public static final String[] TOPICS = { "global" };
  public static final Logger log = LoggerFactory.getLogger(FCMTokenRegistrationService.class);

  public static void start(Context context, Intent intent) {
    JobIntentService.enqueueWork(context, FCMTokenRegistrationService.class, JOB_ID, intent);
  }

  @Override
  public void onHandleWork(@NonNull Intent intent) {
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenCompleteListener(this));
  }

  public final void registerMobile(final Context context, String token) {
    User user = User.retrieveAuthUser();
    // With no signed-in user nothing is sent and no topics are subscribed.
    if (user == null) {
      return;
    }
    MobileDevice mobileDevice = new MobileDevice(context, token);
    BaseResponseHandler handler = new BaseResponseHandler() {
      @Override
      public void onSuccess(String response) {
        log.debug("Success " + response);
        saveMobileIdFromResponse(response);
      }

      public final void saveMobileIdFromResponse(String response) {
        // The reply is expected to look like {"data":{"mobile_id":42}}, which stores 42. If data
        // or mobile_id is missing, this throws inside the success callback.
        final int mobileId = new Gson().fromJson(response, JsonObject.class).getAsJsonObject("data").get("mobile_id").getAsInt();
        MobileDevice.saveMobileIdPref(context, mobileId);
      }

      @Override
      public void onFailure(Throwable error, String content) {
        log.debug( error.getLocalizedMessage() + " response " +content );
      }

      @Override
      public void onFinish() {
        super.onFinish();
        log.debug("Finishing registration");
      }

      @Override
      public void onStart() {
        super.onStart();
        log.debug("Starting registration" );
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The byte-array success path also saves the id. It decodes the body with the platform
        // default charset.
        log.debug("Success 2 " + new String(responseBody));
        saveMobileIdFromResponse(new String(responseBody));
      }
    };
    // In synchronous mode the handler's callbacks run on the calling thread rather than being
    // posted to a looper.
    handler.setUseSynchronousMode(true);
    user.addMobileDevice(mobileDevice, context, handler);
    // Topics are subscribed after the request is made, whatever its outcome.
    subscribeTopics();
  }

  public final void subscribeTopics() {
    // Each subscription is fire-and-forget, because the returned Task is not observed.
    for (String topic : TOPICS) {
      FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }
  }

}
