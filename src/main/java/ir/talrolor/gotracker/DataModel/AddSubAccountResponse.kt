/*
 * Gson model of the add-sub-account reply: a numeric status, a message, and a list of strings
 * whose type allows null.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AddSubAccountResponse(@SerializedName("status") val status: Int,
                                 @SerializedName("message") val message: String,
                                    @SerializedName("data") val data: List<String>? = listOf()
) : Serializable
