/*
 * Gson bodies for paged notifications, invoices, and the send and check steps of an online tracer
 * command.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

data class NotificationModel(
    @SerializedName("id") val id: Int,
    @SerializedName("tracer_id") val tracerId: Int,
    @SerializedName("title") val title: String,
    @SerializedName("message") val message: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("opened") var opened: Int
)

/**
 * currentPage and lastPage come with each page of data, so a caller can tell when the last page
 * has been read.
 */
data class NotificationsResponse(
    @SerializedName("data") val data: List<NotificationModel>,
    @SerializedName("current_page") val currentPage: Int,
    @SerializedName("last_page") val lastPage: Int
)

data class InvoiceModel(
    @SerializedName("title") val title: String,
    @SerializedName("amount") val amount: Long,
    @SerializedName("status") val status: String
)

data class InvoiceResponse(@SerializedName("data") val data: List<InvoiceModel>)

data class SendOnlineCommandResponse(@SerializedName("data") val data: Data) {
    /**
     * requestToken is the key TracersModel passes to each later check of the same command.
     */
    data class Data(@SerializedName("request_token") val requestToken: String)
}

// status 1 = the tracer answered.
data class CheckOnlineCommandResponse(@SerializedName("data") val data: Data) {
    /**
     * response is nullable and is shown to the user once status is 1.
     */
    data class Data(@SerializedName("status") val status: Int, @SerializedName("response") val response: String?)
}
