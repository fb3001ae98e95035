/*
 * Lazily builds one shared Retrofit instance for Global.BASE_URL that parses XML bodies and
 * returns RxJava 2 Observables, then hands out SpeedTestApis implementations backed by it.
 */
package com.calledex.internetspeedtest.restapis

import com.calledex.internetspeedtest.utils.Global
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

class ApiClient {

    companion object{

        private var retrofit:Retrofit? = null

        val client: SpeedTestApis
            get(){

                if(retrofit == null){

                    retrofit = Retrofit.Builder()
                        .baseUrl(Global.BASE_URL)
                        .addConverterFactory(SimpleXmlConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                }

                // Only the Retrofit instance is cached, so each read of client creates a new
                // proxy.
                return retrofit!!.create(SpeedTestApis::class.java)
            }
    }
}
