/*
 * Gson model of a tracer and its related responses. TracerModel and its nested Usage and Type are
 * Serializable so lists of tracers can travel in Intent extras, as TracersModel does; Java
 * serialization needs every nested type to be Serializable too. The last_* fields hold the latest
 * reported position and state.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import ir.talrolor.gotracker.Unit.TimeServices
import java.io.Serializable
import java.util.Date

/**
 * isExpired compares against the device clock at call time, so the same tracer can flip from 0 to
 * 1 while the app runs.
 */
data class TracerModel(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("usage") val usage: Usage,
    @SerializedName("type") val type: Type,
    @SerializedName("last_lat") var lastLat: String?,
    @SerializedName("last_lng") var lastLng: String?,
    @SerializedName("last_course") var lastCourse: Float,
    @SerializedName("last_sent") var lastSent: String,
    @SerializedName("last_speed") var lastSpeed: Int,
    @SerializedName("last_acc") var lastAcc: Int,
    @SerializedName("last_sat_count") val lastSatCount: Int,
    @SerializedName("data_color") var dataColor: String,
    @SerializedName("expires_at") val expiresAt: String,
    @SerializedName("driver_name") val driverName: String?,
    @SerializedName("serial") val serial: String?,
    @SerializedName("sim_number") val simNumber: String,
    @SerializedName("manufacturer") val manufacturer: String,
    @SerializedName("read_only") val readOnly: Boolean,
    @SerializedName("fuel_usage") val fuelUsage: String?
) : Serializable {
    /**
     * usage.id is sent back unchanged when a tracer is edited.
     */
    data class Usage(@SerializedName("id") val id: Int, @SerializedName("code") val code: String) : Serializable
    data class Type(@SerializedName("code") val code: String) : Serializable

    // 1 when expires_at (UTC) is past.
    fun isExpired(): Int = if (TimeServices.isoToDate(expiresAt).before(Date())) 1 else 0
}

/**
 * Carries the same position fields as the last_* fields of TracerModel, under unprefixed keys.
 */
data class TracerSocketModel(
    @SerializedName("id") val id: Int,
    @SerializedName("lat") val lat: String?,
    @SerializedName("lng") val lng: String?,
    @SerializedName("sent_at") val sentAt: String,
    @SerializedName("speed") val speed: Int,
    @SerializedName("acc") val acc: Int,
    @SerializedName("course") val course: Float,
    @SerializedName("data_color") val dataColor: String
)

/**
 * The list sits under "tracers" here, not under "data" as in the other responses.
 */
data class TracersResponse(@SerializedName("tracers") val tracers: ArrayList<TracerModel>)

data class TracerResponse(@SerializedName("data") val data: TracerModel)

data class GetStarterCodeResponse(@SerializedName("data") val data: Data) {
    data class Data(@SerializedName("serial") val serial: String, @SerializedName("starter") val starter: String)
}
