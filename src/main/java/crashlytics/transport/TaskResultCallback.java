/*
 * Connects a transport scheduling callback to a Task. When the transport reports the outcome of
 * scheduling a report, the paired TaskCompletionSource is completed with either the error or the
 * report and its session id.
 */
package crashlytics.transport;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId;

/**
 * Completes the task with the scheduling error if one occurred, otherwise with the report.
 */
public final class TaskResultCallback implements TransportScheduleCallback {
  public final TaskCompletionSource completionSource;
  public final CrashlyticsReportWithSessionId reportWithSessionId;

  public TaskResultCallback(
      TaskCompletionSource completionSource, CrashlyticsReportWithSessionId reportWithSessionId) {
    this.completionSource = completionSource;
    this.reportWithSessionId = reportWithSessionId;
  }

  @Override
  public void onSchedule(Exception e) {
    // trySetException and trySetResult leave an already completed task as it is instead of
    // throwing, so a repeated callback does not fail.
    if (e != null) {
      completionSource.trySetException(e);
    } else {
      completionSource.trySetResult(reportWithSessionId);
    }
  }
}
