/*
 * Receives a request's parsed body, or an error code and body.
 */
package ir.talrolor.gotracker.Unit.Network

import okhttp3.ResponseBody

interface ResponseInterface {
    fun onSuccess(data: Any?)
    fun onError(errorCode: Int, errorBody: ResponseBody?)
}
