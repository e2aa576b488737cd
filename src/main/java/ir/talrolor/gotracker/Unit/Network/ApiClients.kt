/*
 * Gives the app one entry point for its HTTP API. Each method turns its arguments into a call on a
 * single Retrofit service built from RetrofitClient.client, enqueues it asynchronously, and passes
 * the outcome to a callback class for that endpoint, which wraps the caller's ResponseInterface.
 * Signed-in calls read the shared Auth.token and send it with a "Bearer " prefix. Some of them
 * assume the token is set, while others check first and report onError(-1, null) straight away
 * when it is missing. Notification subscription reads the stored token from SharedPreferenceHelper
 * instead, and invoices go through a separate payment client.
 */
package ir.talrolor.gotracker.Unit.Network

import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

/**
 * As a Kotlin object it has one instance, and its service is shared across the process. Every
 * method returns immediately after enqueueing, and the result arrives later through the given
 * ResponseInterface.
 */
object ApiClients {
    /**
     * Created once, on first access to ApiClients, and reused by every method except getInvoices,
     * which builds its own service from the payment client.
     */
    private val service = RetrofitClient.client.create(ApiInterfaces::class.java)

    /**
     * Sends no Bearer value and does not read Auth at all, so it does not depend on Auth.token
     * being set.
     */
    fun init(responseInterface: ResponseInterface){
        service.init().enqueue(InitCallback(responseInterface))
    }

    /**
     * login, register, forgetPassword and resetPassword send no Bearer value, so they work while
     * Auth.token is still null; whether a successful login stores a token is decided in
     * LoginCallback, not here.
     */
    fun login(phoneNumber: String, password: String, responseInterface: ResponseInterface){
        service.login(phoneNumber, password).enqueue(LoginCallback(responseInterface))
    }

    fun register(phoneNumber: String, password: String, name: String, meliCode: String, responseInterface: ResponseInterface){
        service.register(phoneNumber, password, name, meliCode).enqueue(RegisterCallback(responseInterface))
    }

    fun forgetPassword(phoneNumber: String, responseInterface: ResponseInterface){
        service.forgetPassword(phoneNumber).enqueue(ForgetPasswordCallback(responseInterface))
    }

    fun resetPassword(phoneNumber: String,
                      password: String,
                      smsCode: String, responseInterface: ResponseInterface){
        service.resetPassword(phoneNumber, password, smsCode).enqueue(ResetPasswordCallback(responseInterface))
    }

    /**
     * Precondition: Auth.token must be non-null before calling. Otherwise the !! throws
     * NullPointerException on the caller's thread instead of reaching responseInterface. The same
     * holds for every method from here down to changePassword that uses Auth.token!! without a
     * check.
     */
    fun getProfile(responseInterface: ResponseInterface){
        service.getProfile("Bearer " +Auth.token!!)
            .enqueue(GetProfileCallback(responseInterface))
    }

    fun removeSubAccount(mobile: String ,responseInterface: ResponseInterface){
        service.removeSubAccount("Bearer " +Auth.token!!, mobile)
            .enqueue(RemoveSubAccountCallback(responseInterface))
    }

    fun updateProfile(name: String, mcode: String, responseInterface: ResponseInterface){
        service.updateProfileV2("Bearer " + Auth.token!!, name, mcode)
            .enqueue(UpdateProfileCallback(responseInterface))
    }

    fun updatePhoneNumber(mobile: String, responseInterface: ResponseInterface){
        service.updateProfileMobile("Bearer " + Auth.token!!, mobile)
            .enqueue(UpdatePhoneNumberCallback(responseInterface))
    }


    /**
     * Sends only the mobile number and no Bearer value, so it does not require Auth.token.
     */
    fun resendOTP(mobile: String, responseInterface: ResponseInterface){
        service.resendAuthOtp(mobile)
            .enqueue(ResendOtpCallback(responseInterface))
    }

    /**
     * Verifies the OTP against the account identified by the Bearer token, whereas
     * confirmAuthPhoneNumber identifies the user by sending the mobile number instead.
     */
    fun confirmUpdatePhoneNumber(otp: String, responseInterface: ResponseInterface){
        service.verifyProfileMobile("Bearer " + Auth.token!!, otp)
            .enqueue(ConfirmUpdatePhoneNumberCallback(responseInterface))
    }

    /**
     * The parameters arrive as (otp, mobile) but verifyAuthOtp receives them as (mobile, otp);
     * keep this swap consistent when editing either signature, or the two strings end up in each
     * other's place.
     */
    fun confirmAuthPhoneNumber(otp: String, mobile: String, responseInterface: ResponseInterface){
        service.verifyAuthOtp(mobile, otp)
            .enqueue(ConfirmAuthPhoneNumberCallback(responseInterface))
    }

    /**
     * base64Pic is forwarded unchanged, so producing the Base64 text is the caller's job.
     */
    fun updateProfilPicture(base64Pic: String, responseInterface: ResponseInterface){
        service.updateProfilePicture("Bearer " + Auth.token!!, base64Pic)
            .enqueue(UpdateProfilPictureCallback(responseInterface))
    }

    fun changePassword(currentPassword: String,
                        newPassword: String
        , responseInterface: ResponseInterface){
            service.changePassword("Bearer " + Auth.token!!, currentPassword, newPassword)
                .enqueue(ChangePasswordCallback(responseInterface))
    }

    /**
     * From here on, each method that uses the in-memory token checks Auth.token first. When it is
     * null, it calls responseInterface.onError(-1, null) synchronously, before returning and
     * without any network request, so callers may see onError during the call itself rather than
     * later.
     */
    fun requestLocationReport(tracerId: Int, fromTime: String, toTime: String, isRaw: Int, responseInterface: ResponseInterface){
        if (Auth.token != null)
            // tracerId is converted to a String and a fixed 1 is inserted after toTime; only isRaw
            // varies, e.g. requestLocationReport(7, from, to, 0, cb) sends "7", from, to, 1, 0.
            service.requestLocationReport("Bearer " + Auth.token!!, tracerId.toString(), fromTime, toTime,
                1, isRaw)
                .enqueue(RequestLocationReportCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    /**
     * Unlike requestLocationReport, the report type goes right after the Bearer value, and no
     * fixed flag is added.
     */
    fun requestReport(tracerId: Int, fromTime: String, toTime: String, type: String, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.requestReport("Bearer " + Auth.token!!, type, tracerId.toString(), fromTime, toTime)
                .enqueue(RequestReportCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    /**
     * reportToken is forwarded exactly as given; nothing here checks its format or emptiness.
     */
    fun checkLocationReport(reportToken: String, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.checkLocationReport("Bearer " + Auth.token!!, reportToken)
                .enqueue(CheckLocationReportCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    fun getTracers(responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.getTracers("Bearer " + Auth.token!!)
                .enqueue(GetTracersCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    fun getStarterCode(imei: String, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.getStarterCode("Bearer " + Auth.token!!, imei)
                .enqueue(GetStarterCodeCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    /**
     * Arguments are forwarded in the order the service expects. editTracer uses the same order
     * without serialCode and starterCode, and with a String tracerId in front.
     */
    fun addTracer(serialCode: String,
                  starterCode: String,
                  title: String,
                  driverName: String,
                  simNumber: String,
                  usageId: Int,
                  fuelUsage: String, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.addTracer("Bearer " + Auth.token!!,
                serialCode, starterCode, title, driverName, simNumber, usageId,fuelUsage)
                .enqueue(AddTracerCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    fun addSubAccount(simNumber: String, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.addSubAccount("Bearer " + Auth.token!!, simNumber)
                .enqueue(AddSubAccountCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    fun editTracer(tracerId: String,
                  title: String,
                  driverName: String,
                  simNumber: String,
                  usageId: Int,
                  fuelUsage: String, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.editTracer("Bearer " + Auth.token!!,
                tracerId, title, driverName, simNumber, usageId,fuelUsage)
                .enqueue(EditTracerCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    /**
     * Here tracerId is an Int passed straight through, whereas editTracer takes it as a String.
     */
    fun deleteTracer(tracerId: Int, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.deleteTracer("Bearer " + Auth.token!!, tracerId)
                .enqueue(DeleteTracerCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    fun sendOnlineCommand(tracerId: Int, command: String, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.sendOnlineCommand("Bearer " + Auth.token!!, tracerId, command)
                .enqueue(SendOnlineCommandCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    /**
     * The tracer id and requestToken are forwarded as separate values, both unchanged.
     */
    fun checkOnlineCommandResponse(tracerId: Int, requestToken: String, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.checkOnlineCommandResponse("Bearer " + Auth.token!!, tracerId, requestToken)
                .enqueue(CheckOnlineCommandResponseCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    fun getServices(responseInterface: ResponseInterface){
        if (Auth.token != null)
            // The 100 is a fixed argument sent on every call; callers have no way to change it
            // through this method.
            service.getServices("Bearer " + Auth.token!!, 100)
                .enqueue(GetServicesCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    /**
     * addService needs a groupId and a startedAt value, while editService can change only the
     * title and duration of an existing serviceId.
     */
    fun addService(tracerId: Int, groupId: Int, serviceTitle: String, startedAt: String, duration: Int, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.addService("Bearer " + Auth.token!!, tracerId, groupId, serviceTitle, startedAt, duration)
                .enqueue(AddServiceCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    fun editService(tracerId: Int, serviceId: Int, title: String, duration: Int, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.editService("Bearer " + Auth.token!!, tracerId, serviceId, title, duration)
                .enqueue(EditServiceCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    fun deleteService(tracerId: Int, serviceId: Int, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.deleteService("Bearer " + Auth.token!!, tracerId, serviceId)
                .enqueue(DeleteServiceCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    fun getServiceGroups(responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.getServiceGroups("Bearer " + Auth.token!!)
                .enqueue(GetServiceGroupsCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    /**
     * The filter parameters are nullable and are passed on as null when unset; how a null value is
     * sent depends on the ApiInterfaces declaration.
     */
    fun getNotifications(page: Int, notificationType: Int?, tracerId: Int?, fromDate:String?, toDate: String?, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.getNotifications("Bearer " + Auth.token!!, page, notificationType, tracerId, fromDate, toDate)
                .enqueue(GetNotificationsCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    /**
     * openAllNotifications sends only the token, while openOneNotifications adds a single
     * notificationId.
     */
    fun openAllNotifications(responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.openAllNotification("Bearer " + Auth.token!!)
                .enqueue(OpenAllNotificationsCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    fun openOneNotifications(notificationId: Int, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.openOneNotification("Bearer " + Auth.token!!, notificationId)
                .enqueue(OpenOneNotificationsCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    fun subscribeNotification(responseInterface: ResponseInterface){
        // Uses the login token stored in preferences rather than the in-memory one
        val token = SharedPreferenceHelper.getString("token")
        // The stored token must be non-empty and Auth.notificationToken must be non-null; if
        // either is missing, onError(-1, null) fires synchronously. This is the only method here
        // that does not gate on Auth.token.
        if (token.isNotEmpty() && Auth.notificationToken != null)
            service.subscribeNotification("Bearer " + token, Auth.notificationToken!!)
                .enqueue(SubscribeNotificationCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    /**
     * Takes the notificationTokenMd5 value from the caller, instead of reading
     * Auth.notificationToken as subscribeNotification does.
     */
    fun unsubscribeNotification(notificationTokenMd5: String, responseInterface: ResponseInterface){
        if (Auth.token != null)
            service.unsubscribeNotification("Bearer " + Auth.token!!, notificationTokenMd5)
                .enqueue(UnsubscribeNotificationCallback(responseInterface))
        else
            responseInterface.onError(-1, null)
    }

    fun getInvoices(responseInterface: ResponseInterface){
        if (Auth.token != null){
            // A new service is created from RetrofitClient.paymentClient on every call instead of
            // reusing the shared service field.
            val paymentService = RetrofitClient.paymentClient.create(ApiInterfaces::class.java)
            // The token is sent without the "Bearer " prefix, unlike every other authenticated
            // call in this object.
            paymentService.getInvoices(Auth.token!!)
                .enqueue(GetInvoicesCallback(responseInterface))
        } else
            responseInterface.onError(-1, null)
    }
}
