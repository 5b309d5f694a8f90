/*
 * Completion listener for the FCM registration token fetch. On failure it logs the task's
 * exception at debug level. On success it hands the token to the service's registerMobile.
 */
package app.push.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ralrevik.android.wink.core.push_notifications.FCMTokenRegistrationService;

public final class FcmTokenCompleteListener implements OnCompleteListener
{
    public final FCMTokenRegistrationService service;

    public FcmTokenCompleteListener(FCMTokenRegistrationService service)
    { this.service = service; }

    @Override
    public final void onComplete(Task task)
    {
        // A failed fetch is only logged, and nothing here retries it.
        if (!task.isSuccessful())
        {
            FCMTokenRegistrationService.log.debug(
                    "Fetching FCM registration token failed",
                    task.getException()
            );
        }
        else
        {
            // Get new FCM registration token
            Object token = task.getResult();
            // The result is cast to String, and the service passes itself as the first argument.
            service.registerMobile(service, (String) token);
        }
    }
}
