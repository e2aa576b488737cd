/*
 * Holds the JSON reply to removing a sub-account: a status, a message and an optional list of
 * strings.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RemoveSubAccountResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: List<String>? = emptyList()
) : Serializable
