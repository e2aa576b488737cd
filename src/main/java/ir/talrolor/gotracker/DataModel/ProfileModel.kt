/*
 * Maps the JSON keys of a user profile onto Kotlin properties through @SerializedName, and keeps
 * each role only as its slug.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

/**
 * Gson cannot call this constructor because not every parameter has a default. A missing list key
 * therefore comes back null, whatever the defaults say.
 */
data class ProfileModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    var name: String,
    @SerializedName("mcode")
    val mcode: String,
    @SerializedName("mobile")
    var mobile: String,
    @SerializedName("status")
    var status: Int,
    @SerializedName("photo")
    var photo: String?,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("last_login")
    val lastLogin: String,
    @SerializedName("sub_accounts")
    val subAccounts: List<String>? = emptyList(),
    @SerializedName("roles")
    val roles: List<Role> = emptyList()
)

data class Role(@SerializedName("slug") val slug: String)
