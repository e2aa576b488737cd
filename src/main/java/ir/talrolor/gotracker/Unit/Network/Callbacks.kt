/*
 * Adapts Retrofit's callback to the app's ResponseInterface. BaseCallback turns each finished call
 * into exactly one onSuccess or onError, and each subclass only fixes the body type that Gson
 * parses for one endpoint. A caller enqueues a Retrofit call with one of these and gets the result
 * in its ResponseInterface. The code and error body passed on fit RetrofitErrorHandler, which
 * reads the body's message field or falls back on the code.
 */
package ir.talrolor.gotracker.Unit.Network

import ir.talrolor.gotracker.DataModel.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// 2xx -> onSuccess(body); HTTP error -> onError(code, errorBody); no connection -> onError(-1, null).
open class BaseCallback<T>(private val responseInterface: ResponseInterface) : Callback<T> {
    /**
     * isSuccessful covers codes 200-299. For those, Gson has already converted the body into T,
     * and it may be null; the raw errorBody is passed only for other codes.
     */
    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) responseInterface.onSuccess(response.body())
        else responseInterface.onError(response.code(), response.errorBody())
    }

    /**
     * Retrofit calls this when no HTTP response arrives or the response can't be converted, so a
     * malformed 2xx body also ends here. The throwable is dropped, and -1 is the code
     * RetrofitErrorHandler turns into its connection message.
     */
    override fun onFailure(call: Call<T>, t: Throwable) = responseInterface.onError(-1, null)
}

/**
 * The type argument only chooses what Gson builds; onSuccess still receives Any?, so the receiver
 * casts it back to the model named here.
 */
class InitCallback(r: ResponseInterface) : BaseCallback<InitResponse>(r)
class LoginCallback(r: ResponseInterface) : BaseCallback<LoginResponse>(r)
class RegisterCallback(r: ResponseInterface) : BaseCallback<LoginResponse>(r)
/**
 * With Any, Gson builds a generic map, list or primitive from whatever JSON comes back.
 */
class ForgetPasswordCallback(r: ResponseInterface) : BaseCallback<Any>(r)
class ResetPasswordCallback(r: ResponseInterface) : BaseCallback<Any>(r)
class GetProfileCallback(r: ResponseInterface) : BaseCallback<ProfileResponse>(r)
class RemoveSubAccountCallback(r: ResponseInterface) : BaseCallback<RemoveSubAccountResponse>(r)
class UpdateProfileCallback(r: ResponseInterface) : BaseCallback<ProfileResponse>(r)
class UpdatePhoneNumberCallback(r: ResponseInterface) : BaseCallback<ProfileResponse>(r)
class ResendOtpCallback(r: ResponseInterface) : BaseCallback<LoginResponse>(r)
class ConfirmUpdatePhoneNumberCallback(r: ResponseInterface) : BaseCallback<UpdatePhoneNumberResponse>(r)
class ConfirmAuthPhoneNumberCallback(r: ResponseInterface) : BaseCallback<LoginResponse>(r)
class UpdateProfilPictureCallback(r: ResponseInterface) : BaseCallback<Any>(r)
class ChangePasswordCallback(r: ResponseInterface) : BaseCallback<Any>(r)
class RequestLocationReportCallback(r: ResponseInterface) : BaseCallback<RequestLocationReportResponse>(r)
class RequestReportCallback(r: ResponseInterface) : BaseCallback<RequestLocationReportResponse>(r)
class CheckLocationReportCallback(r: ResponseInterface) : BaseCallback<CheckLocationReportResponse>(r)
class GetTracersCallback(r: ResponseInterface) : BaseCallback<TracersResponse>(r)
class GetStarterCodeCallback(r: ResponseInterface) : BaseCallback<GetStarterCodeResponse>(r)
class AddTracerCallback(r: ResponseInterface) : BaseCallback<TracerResponse>(r)
class AddSubAccountCallback(r: ResponseInterface) : BaseCallback<AddSubAccountResponse>(r)
class EditTracerCallback(r: ResponseInterface) : BaseCallback<TracerResponse>(r)
class DeleteTracerCallback(r: ResponseInterface) : BaseCallback<Any>(r)
class SendOnlineCommandCallback(r: ResponseInterface) : BaseCallback<SendOnlineCommandResponse>(r)
class CheckOnlineCommandResponseCallback(r: ResponseInterface) : BaseCallback<CheckOnlineCommandResponse>(r)
class GetServicesCallback(r: ResponseInterface) : BaseCallback<ServicesResponse>(r)
class AddServiceCallback(r: ResponseInterface) : BaseCallback<ServiceResponse>(r)
class EditServiceCallback(r: ResponseInterface) : BaseCallback<ServiceResponse>(r)
class DeleteServiceCallback(r: ResponseInterface) : BaseCallback<Any>(r)
class GetServiceGroupsCallback(r: ResponseInterface) : BaseCallback<ServiceGroupsResponse>(r)
class GetNotificationsCallback(r: ResponseInterface) : BaseCallback<NotificationsResponse>(r)
class OpenAllNotificationsCallback(r: ResponseInterface) : BaseCallback<Any>(r)
class OpenOneNotificationsCallback(r: ResponseInterface) : BaseCallback<Any>(r)
class SubscribeNotificationCallback(r: ResponseInterface) : BaseCallback<NotificationSubscribeResponse>(r)
class UnsubscribeNotificationCallback(r: ResponseInterface) : BaseCallback<Any>(r)
class GetInvoicesCallback(r: ResponseInterface) : BaseCallback<InvoiceResponse>(r)
