package androidx.core.app;

/**
 * JobIntentService whose work queue read survives the SecurityException that JobScheduler can
 * throw when the job's parameters have already been completed or cancelled; the service then
 * simply sees no more work. It lives in androidx.core.app because dequeueWork is package-private.
 */
public abstract class SafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
