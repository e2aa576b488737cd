/*
 * Gson bodies for login (a token plus an optional profile), profile fetch and notification
 * subscribe, keyed by @SerializedName.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

data class LoginResponse(@SerializedName("token") val token: String, @SerializedName("data") val data: ProfileModel?)

data class ProfileResponse(@SerializedName("data") val data: ProfileModel)

data class NotificationSubscribeResponse(@SerializedName("data") val data: Data) {
    data class Data(@SerializedName("key_md5") val keyMd5: String)
}
