/*
 * Declares two GET endpoints, resolved against ApiClient's base URL, whose XML replies are parsed
 * into Responses types and emitted as Observables.
 */
package com.calledex.internetspeedtest.restapis

import com.calledex.internetspeedtest.models.Responses
import io.reactivex.Observable
import retrofit2.http.GET

interface SpeedTestApis {

    @GET("speedtest-config.php")
    fun getClientInfo() : Observable<Responses.ClientResponse>

    @GET("speedtest-servers-static.php")
    fun getServers() : Observable<Responses.ServerResponse>
}
