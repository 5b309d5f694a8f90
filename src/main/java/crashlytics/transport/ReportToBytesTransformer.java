/*
 * Serializes a crash report for the transport layer. The payload is turned into JSON by the
 * sender's shared TRANSFORM and returned as UTF-8 bytes.
 */
package crashlytics.transport;

import com.google.android.datatransport.Transformer;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;

import java.nio.charset.Charset;

/**
 * Transformer for converting CrashlyticsReport to UTF-8 encoded JSON bytes.
 */
public final class ReportToBytesTransformer implements Transformer {
  public static final ReportToBytesTransformer INSTANCE = new ReportToBytesTransformer();

  @Override
  public Object apply(Object payload) {
    // The cast throws ClassCastException for any payload that is not a CrashlyticsReport.
    return DataTransportCrashlyticsReportSender.TRANSFORM
        .reportToJson((CrashlyticsReport) payload)
        .getBytes(Charset.forName("UTF-8"));
  }
}
