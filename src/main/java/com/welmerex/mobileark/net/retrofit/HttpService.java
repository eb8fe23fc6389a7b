package com.welmerex.mobileark.net.retrofit;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Http接口服务类
 *
 */
public interface HttpService {
    // 获取 access_token
    @POST("oauth/2.0/token")
    Observable<TokenResponse> getToken(@Query("grant_type") String grant_type, @Query("client_id") String client_id,
                                       @Query("client_secret") String client_secret);
    // 词法分析
    @Headers("Content-Type: application/json")
    @POST("rpc/2.0/nlp/v1/lexer")
    Observable<LexerResponse> lexer(@Query("charset")String charset, @Query("access_token") String access_token,
                                    @Body LexerRequest body);

}
