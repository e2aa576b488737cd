/*
 * Gson bodies for a tracer's services, singly or as a list, and for service groups, each wrapped
 * under a "data" key.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

/**
 * tracerId ties a service to its tracer; startedAt stays a raw string.
 */
data class ServiceModel(
    @SerializedName("tracer_id") val tracerId: Int,
    @SerializedName("title") val title: String,
    @SerializedName("started_at") val startedAt: String,
    @SerializedName("duration") val duration: Int
)

data class ServicesResponse(@SerializedName("data") val data: List<ServiceModel>)

data class ServiceResponse(@SerializedName("data") val data: ServiceModel)

data class ServiceGroupModel(@SerializedName("id") val id: Int, @SerializedName("title") val title: String)

data class ServiceGroupsResponse(@SerializedName("data") val data: List<ServiceGroupModel>)
