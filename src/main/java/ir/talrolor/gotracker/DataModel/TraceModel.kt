/*
 * Gson bodies for a location report: single trace points, the token returned when a report is
 * requested, and the finished report with its speed, fuel and distance totals.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

/**
 * Coordinates are nullable, so a trace point may come without a position.
 */
data class TraceModel(
    @SerializedName("lat") val lat: Double?,
    @SerializedName("lng") val lng: Double?,
    @SerializedName("is_stopped") private val stopped: Int,
    @SerializedName("speed") val speed: Int,
    @SerializedName("total_distance") val totalDistance: Double,
    @SerializedName("total_stop_duration") val totalStopDuration: Int,
    @SerializedName("stop_duration") val stopDuration: Int,
    @SerializedName("sent_at") val sentAt: String
) {
    /**
     * Returns the raw Int from is_stopped, not a Boolean.
     */
    fun isStopped() = stopped
}

data class RequestLocationReportResponse(@SerializedName("data") val data: RequestLocationReportModel?)

data class RequestLocationReportModel(@SerializedName("report_token") val reportToken: String)

// data is null while the report is being prepared.
data class CheckLocationReportResponse(@SerializedName("data") val data: Data?) {
    data class Data(
        @SerializedName("traces") val traces: List<TraceModel>,
        @SerializedName("max_speed") val maxSpeed: Int,
        @SerializedName("min_speed") val minSpeed: Int,
        @SerializedName("total_fuel_usage") val totalFuelUsage: Double,
        @SerializedName("total_distance") val totalDistance: Double
    )
}
