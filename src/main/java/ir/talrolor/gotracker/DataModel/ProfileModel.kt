package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

/**
 * Gson fills this without running the constructor, so the emptyList default applies only to
 * objects built in code. A parsed profile without sub_accounts holds null here.
 */
data class ProfileModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("mcode")
    val mcode: String,
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("photo")
    val photo: String?,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("last_login")
    val lastLogin: String,
    @SerializedName("sub_accounts")
    val subAccounts: List<String>? = emptyList()
)
