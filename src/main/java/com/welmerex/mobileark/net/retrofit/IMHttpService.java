/*
 * Retrofit interface for the call-check request. The empty @POST path means the full address comes
 * from the @Url argument, and each map entry is sent as a query parameter.
 */
package com.welmerex.mobileark.net.retrofit;

import com.welmerex.mos.voip.model.VoipMsgPushModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface IMHttpService {
    @POST("")
    Observable<VoipMsgPushModel> checkIsCalled(@Url String baseiurl, @QueryMap Map<String,String> map);

}
