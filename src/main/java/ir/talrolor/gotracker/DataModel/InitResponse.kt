/*
 * Gson model of the init reply, nested as data and then android. It holds the server base URL, the
 * socket base URL, an integer time difference, and the Android update info: a URL, an update
 * message, a version string and an integer force flag.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class InitResponse(@SerializedName("data") val data: Data) : Serializable {


    data class Data(
        @SerializedName("android") val android: Android,
        @SerializedName("base_url") val baseUrl: String,
        @SerializedName("base_url_socket_v2") val baseUrlSocket: String,
        @SerializedName("iran_time_difference") val iranTimeDifference: Int,
    ) : Serializable
    {
        data class Android(@SerializedName("URL") val url: String,
                           @SerializedName("update_message") val updateMessage: String,
                           @SerializedName("version") val version: String,
                           @SerializedName("force") val force: Int) : Serializable
    }
}
