/*
 * Holds the JSON reply to verifying a new mobile number, where data is a single string.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UpdatePhoneNumberResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: String
) : Serializable
