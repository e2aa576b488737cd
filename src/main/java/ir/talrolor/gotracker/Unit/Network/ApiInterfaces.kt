/*
 * Declares the backend's REST endpoints as a Retrofit interface. It covers sign-in, the profile
 * and its sub-accounts, tracer devices and their services, notifications, reports, online commands
 * and invoices. Each method only builds a Call. No request goes out until the caller executes or
 * enqueues that Call, and a Call can run only once. Authenticated methods take the token as a
 * per-call Authorization header, except getInvoices, which sends it as a query parameter. Some
 * flows span two calls: a mobile change is confirmed with an OTP, and reports and online commands
 * are requested first and then checked by a token.
 */
package ir.talrolor.gotracker.Unit.Network

import ir.talrolor.gotracker.DataModel.AddSubAccountResponse
import ir.talrolor.gotracker.DataModel.CheckLocationReportResponse
import ir.talrolor.gotracker.DataModel.CheckOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.GetStarterCodeResponse
import ir.talrolor.gotracker.DataModel.InitResponse
import ir.talrolor.gotracker.DataModel.InvoiceResponse
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.DataModel.NotificationsResponse
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.DataModel.RemoveSubAccountResponse
import ir.talrolor.gotracker.DataModel.RequestLocationReportResponse
import ir.talrolor.gotracker.DataModel.SendOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.ServiceGroupsResponse
import ir.talrolor.gotracker.DataModel.ServiceResponse
import ir.talrolor.gotracker.DataModel.ServicesResponse
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.DataModel.TracersResponse
import ir.talrolor.gotracker.DataModel.UpdatePhoneNumberResponse

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so they resolve relative to the Retrofit base URL and keep any path
 * segment the base URL ends with.
 */
interface ApiInterfaces {

    // Auth / Init
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @GET("v1/clients/init")
    fun init(): Call<InitResponse>

    /**
     * Sends mobile and password as a form body and asks for JSON. Register and both OTP calls
     * share the LoginResponse reply type with this call.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded", "Accept:application/json")
    @POST("v2/auth/login")
    fun login(
        @Field("mobile") phoneNumber: String,
        @Field("password") password: String
    ): Call<LoginResponse>

    /**
     * Parameter names differ from the wire keys: phoneNumber is sent as mobile and meliCode as
     * mcode.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @POST("v2/auth/register")
    fun register(
        @Field("mobile") phoneNumber: String,
        @Field("password") password: String,
        @Field("name") name: String,
        @Field("mcode") meliCode: String
    ): Call<LoginResponse>

    /**
     * No Authorization header is sent, so only the mobile field ties the code to the account.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @POST("v2/auth/otp/verify")
    fun verifyAuthOtp(
        @Field("mobile") mobile: String,
        @Field("otp") otp: String
    ): Call<LoginResponse>

    /**
     * Requests a fresh code, taking only the mobile number.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @POST("v2/auth/otp/resend")
    fun resendAuthOtp(@Field("mobile") mobile: String): Call<LoginResponse>

    /**
     * First step of password recovery, sending only the mobile. The reply is typed as Any, so no
     * model is mapped from it.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @POST("v2/auth/password/forget")
    fun forgetPassword(
        @Field("mobile") phoneNumber: String
    ): Call<Any>

    /**
     * The smsCode argument is sent under the forget_token key, together with the new password.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @POST("v2/auth/password/reset")
    fun resetPassword(
        @Field("mobile") phoneNumber: String,
        @Field("password") password: String,
        @Field("forget_token") smsCode: String
    ): Call<Any>

    // Dashboard / profile

    @GET("v2/profile")
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    fun getProfile(
        @Header("Authorization") token: String
    ): Call<ProfileResponse>

    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @PUT("v1/profile")
    fun updateProfile(
        @Header("Authorization") token: String,
        @Field("name") name: String,
        @Field("mobile") phoneNumber: String
    ): Call<ProfileResponse>

    /**
     * The picture travels as one base64 form field, which is URL-encoded into the body, so a large
     * image gives a large request.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @PUT("v1/profile/photo")
    fun updateProfilePicture(
        @Header("Authorization") token: String,
        @Field("photo") base64Pic: String
    ): Call<Any>

    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @PATCH("v2/profile/update")
    fun updateProfileV2(
        @Header("Authorization") token: String,
        @Field("name") name: String,
        @Field("mcode") mcode: String,
        @Field("email") email: String? = null
    ): Call<ProfileResponse>

    /**
     * Submits a new mobile for the token's account. The OTP step is verifyProfileMobile, which
     * takes only the code.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @PATCH("v2/profile/mobile")
    fun updateProfileMobile(
        @Header("Authorization") token: String,
        @Field("mobile") mobile: String
    ): Call<ProfileResponse>

    /**
     * Sends only the OTP, not the number, under the same token. Its reply type is
     * UpdatePhoneNumberResponse, unlike the other profile calls.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @POST("v2/profile/mobile/verify")
    fun verifyProfileMobile(
        @Header("Authorization") token: String,
        @Field("otp") otp: String
    ): Call<UpdatePhoneNumberResponse>

    /**
     * Adds another mobile as a sub-account of the token's account, posted as a form field.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @POST("v2/profile/sub-accounts")
    fun addSubAccount(
        @Header("Authorization") token: String,
        @Field("mobile") mobile: String
    ): Call<AddSubAccountResponse>

    /**
     * A DELETE carries no form body, so the mobile goes into the path, where Retrofit
     * percent-encodes characters a path segment cannot hold.
     */
    @Headers("Accept:application/json")
    @DELETE("v2/profile/sub-accounts/{mobile}")
    fun removeSubAccount(
        @Header("Authorization") token: String,
        @Path("mobile") mobile: String
    ): Call<RemoveSubAccountResponse>

    /**
     * Needs the current password alongside the new one. The reply is untyped.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @POST("v1/profile/password")
    fun changePassword(
        @Header("Authorization") token: String,
        @Field("current_password") currentPassword: String,
        @Field("password") newPassword: String
    ): Call<Any>

    // Devices / tracers

    @GET("v2/clients/tracers")
    @Headers("Accept:application/json")
    fun getTracers(
        @Header("Authorization") token: String
    ): Call<TracersResponse>

    /**
     * Looks up a tracer by its IMEI, which is placed in the path.
     */
    @GET("v2/clients/tracers/imei/{IMEI}")
    @Headers("Accept:application/json")
    fun getStarterCode(
        @Header("Authorization") token: String,
        @Path("IMEI") imei: String
    ): Call<GetStarterCodeResponse>

    @FormUrlEncoded
    @Headers("Accept:application/json")
    @POST("v1/clients/tracers")
    fun addTracer(
        @Header("Authorization") token: String,
        @Field("serial") serialCode: String,
        @Field("starter") starterCode: String,
        @Field("title") title: String,
        @Field("driver_name") driverName: String,
        @Field("sim_number") simNumber: String,
        @Field("usage_id") usageId: Int,
        @Field("fuel_usage") fuelUsage: String
    ): Call<TracerResponse>

    /**
     * Uses addTracer's fields except serial and starter, which are not sent. tracerId is a String
     * here but an Int in deleteTracer; either way it becomes path text.
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @PUT("v1/clients/tracers/{tracerId}")
    fun editTracer(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: String,
        @Field("title") title: String,
        @Field("driver_name") driverName: String,
        @Field("sim_number") simNumber: String,
        @Field("usage_id") usageId: Int,
        @Field("fuel_usage") fuelUsage: String
    ): Call<TracerResponse>

    /**
     * Deletes by numeric id in the path. No typed model is declared for the reply.
     */
    @Headers("Accept:application/json")
    @DELETE("v1/clients/tracers/{tracerId}")
    fun deleteTracer(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: Int
    ): Call<Any>

    // Services

    @GET("v1/clients/tracers/services")
    @Headers("Accept:application/json")
    fun getServices(
        @Header("Authorization") token: String,
        @Query("limit") limit: Int
    ): Call<ServicesResponse>

    /**
     * Takes no query parameters, unlike getServices with its limit.
     */
    @GET("v1/clients/tracers/services/groups")
    @Headers("Accept:application/json")
    fun getServiceGroups(
        @Header("Authorization") token: String
    ): Call<ServiceGroupsResponse>

    /**
     * The tracer is named in the path. startedAt is sent as plain text, so the caller sets its
     * format.
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @POST("v1/clients/tracers/{tracerId}/services")
    fun addService(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: Int,
        @Field("group_id") groupId: Int,
        @Field("title") title: String,
        @Field("started_at") startedAt: String,
        @Field("duration") duration: Int
    ): Call<ServiceResponse>

    /**
     * Both ids sit in the path. Only title and duration are sent, so group and start date stay as
     * they were.
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @PUT("v1/clients/tracers/{tracerId}/services/{serviceId}")
    fun editService(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: Int,
        @Path("serviceId") serviceId: Int,
        @Field("title") title: String,
        @Field("duration") duration: Int
    ): Call<ServiceResponse>

    /**
     * Uses the same two-id path as editService, with an untyped reply.
     */
    @Headers("Accept:application/json")
    @DELETE("v1/clients/tracers/{tracerId}/services/{serviceId}")
    fun deleteService(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: Int,
        @Path("serviceId") serviceId: Int
    ): Call<Any>

    // Notifications

    @GET("v1/clients/notifications")
    fun getNotifications(
        @Header("Authorization") token: String,
        @Query("page") page: Int,
        @Query("type") notificationType: Int?,
        @Query("tracer_id") tracerId: Int?,
        @Query("from_date", encoded = true) fromDate: String?,
        @Query("to_date", encoded = true) toDate: String?
    ): Call<NotificationsResponse>

    /**
     * Sends the push token under the form key "key".
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @POST("v1/clients/notifications/subscribe")
    fun subscribeNotification(
        @Header("Authorization") token: String,
        @Field("key") notificationToken: String
    ): Call<NotificationSubscribeResponse>

    /**
     * The subscription id is a String path value, unlike the Int ids used elsewhere.
     */
    @Headers("Accept:application/json")
    @DELETE("v1/clients/notifications/subscribe/{subscribeId}")
    fun unsubscribeNotification(
        @Header("Authorization") token: String,
        @Path("subscribeId") subscribeId: String
    ): Call<Any>

    /**
     * A PUT with no body parameter, so Retrofit sends an empty body.
     */
    @Headers("Accept:application/json")
    @PUT("v1/clients/notifications/{notificationId}/open")
    fun openOneNotification(
        @Header("Authorization") token: String,
        @Path("notificationId") notificationId: Int
    ): Call<Any>

    /**
     * Marks every notification as opened in one PUT, which also has an empty body.
     */
    @Headers("Accept:application/json")
    @PUT("v1/clients/notifications/open")
    fun openAllNotification(
        @Header("Authorization") token: String
    ): Call<Any>

    // Reports

    @GET("v1/clients/reports/{type}/request")
    @Headers("Accept:application/json")
    fun requestReport(
        @Header("Authorization") token: String,
        @Path("type") type: String,
        @Query("id") tracerId: String,
        @Query("start_date") fromTime: String,
        @Query("end_date") toTime: String
    ): Call<RequestLocationReportResponse>

    /**
     * The v2 request adds two Int flags, jalali_date and raw, sent as numbers in the query. The
     * tracer id and time bounds are strings passed through as given.
     */
    @GET("v2/clients/reports/location/request")
    @Headers("Accept:application/json")
    fun requestLocationReport(
        @Header("Authorization") token: String,
        @Query("id") tracerId: String,
        @Query("start_date") fromTime: String,
        @Query("end_date") toTime: String,
        @Query("jalali_date") jalaliDate: Int,
        @Query("raw") isRaw: Int
    ): Call<RequestLocationReportResponse>

    /**
     * Fetching a report is separate from requesting it: this call takes only a token string and
     * returns CheckLocationReportResponse.
     */
    @GET("v1/clients/reports/location/check/{reportToken}")
    @Headers("Accept:application/json")
    fun checkLocationReport(
        @Header("Authorization") token: String,
        @Path("reportToken") reportToken: String
    ): Call<CheckLocationReportResponse>

    // Online commands

    @FormUrlEncoded
    @Headers("Accept:application/json")
    @POST("v1/clients/tracers/{tracerId}/commands/custom/send")
    fun sendOnlineCommand(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: Int,
        @Field("command") command: String
    ): Call<SendOnlineCommandResponse>

    /**
     * Checks a command earlier posted by sendOnlineCommand, using the tracer id and request token,
     * both in the path.
     */
    @GET("v1/clients/tracers/{tracerId}/commands/check/{requestToken}")
    @Headers("Accept:application/json")
    fun checkOnlineCommandResponse(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: Int,
        @Path("requestToken") requestToken: String
    ): Call<CheckOnlineCommandResponse>

    // Invoices (token in query)

    @GET("user-invoices")
    @Headers("Accept:application/json")
    fun getInvoices(
        @Query("token") token: String
    ): Call<InvoiceResponse>
}
