/* Stand-in for the device service Health Connect, which Robolectric lacks: a Robolectric shadow of the platform
 * HealthConnectManager that keeps the records a run or test inserts and answers readRecords from them.
 * HealthConnectSource and the connect-client library run unchanged above it. Not part of the app. */
package stubs

import android.app.Application
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.health.connect.HealthConnectException
import android.health.connect.HealthConnectManager
import android.health.connect.HealthPermissions
import android.health.connect.InsertRecordsResponse
import android.health.connect.ReadRecordsRequest
import android.health.connect.ReadRecordsRequestUsingFilters
import android.health.connect.ReadRecordsResponse
import android.health.connect.TimeInstantRangeFilter
import android.health.connect.datatypes.HeartRateRecord
import android.health.connect.datatypes.InstantRecord
import android.health.connect.datatypes.IntervalRecord
import android.health.connect.datatypes.Record
import android.health.connect.datatypes.SleepSessionRecord
import android.os.OutcomeReceiver
import java.time.Instant
import java.util.concurrent.Executor
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

/** In-memory Health Connect: the platform HealthConnectManager (SDK 34+) with its IPC replaced by a list. */
@Implements(HealthConnectManager::class)
class ShadowHealthConnectManager {
  /** Per manager instance; install() makes a new manager for each test, so nothing leaks between tests. */
  val store = mutableListOf<Record>()

  @Implementation
  fun insertRecords(records: List<Record>, executor: Executor, callback: OutcomeReceiver<InsertRecordsResponse, HealthConnectException>) {
    store += records
    // Records are returned as given, with no ids assigned and no write permission checked. The
    // platform assigns ids and checks the permission.
    executor.execute { callback.onResult(InsertRecordsResponse(records)) }
  }

  @Implementation
  fun <T : Record> readRecords(request: ReadRecordsRequest<T>, executor: Executor, callback: OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException>) {
    val permission = READ_PERMISSIONS[request.recordType]
    if (permission != null && RuntimeEnvironment.getApplication().checkSelfPermission(permission) != PERMISSION_GRANTED) {
      executor.execute { callback.onError(HealthConnectException(HealthConnectException.ERROR_SECURITY, "missing $permission")) }
      return
    }
    val filter = (request as ReadRecordsRequestUsingFilters<T>).timeRangeFilter as TimeInstantRangeFilter
    val from = filter.startTime ?: Instant.MIN
    val to = filter.endTime ?: Instant.MAX
    val hits = store.filter { request.recordType.isInstance(it) }
      .map { it to if (it is InstantRecord) it.time to it.time else (it as IntervalRecord).startTime to it.endTime }
      .filter { (_, span) -> span.first < to && (span.second > from || span.first == from) } // [from, to); intervals overlapping it
      .sortedBy { (_, span) -> span.first }
      .let { if (request.isAscending) it else it.reversed() }
      .map { request.recordType.cast(it.first)!! }
    // Page size is ignored and all hits come in one page, with -1 meaning no next page.
    executor.execute { callback.onResult(ReadRecordsResponse(hits, -1)) }
  }

  companion object {
    private val READ_PERMISSIONS = mapOf<Class<*>, String>(
      HeartRateRecord::class.java to HealthPermissions.READ_HEART_RATE,
      SleepSessionRecord::class.java to HealthPermissions.READ_SLEEP,
    )
    /** Makes app.getSystemService("healthconnect") non-null, so getSdkStatus() reports SDK_AVAILABLE. */
    fun install(app: Application) {
      Shadow.extract<ShadowContextImpl>(app.baseContext).setSystemService("healthconnect", Shadow.newInstanceOf(HealthConnectManager::class.java))
    }
  }
}
