/*
 * The backend's REST calls as Retrofit methods. Each returns a cold Observable, so nothing is sent
 * until subscription and every subscription sends a new request.
 */
package com.evratix.thinksnsplus.data.source.remote

import com.evratix.baseproject.config.SystemConfigBean
import com.evratix.thinksnsplus.data.beans.AuthBean
import com.evratix.thinksnsplus.data.beans.UserInfoBean
import com.evratix.thinksnsplus.data.beans.vip.VipAlipayOrderBean
import com.evratix.thinksnsplus.data.beans.vip.VipConfigBean
import com.evratix.thinksnsplus.data.beans.vip.VipWechatPayOrderBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/** The backend's calls, relative to the api_base_url setting. */
interface ApiService {
    /**
     * Paths have no leading slash, so they resolve under the base URL's path.
     */
    @GET("bootstrappers")
    fun getSystemConfig(): Observable<SystemConfigBean>

    @GET("users")
    fun getUserInfoByNames(@Query("name") name: String): Observable<List<UserInfoBean>>

    @FormUrlEncoded
    @POST("users")
    fun registerByPhone(@Field("phone") phone: String, @Field("name") name: String,
                        @Field("verifiable_code") code: String, @Field("invite_code") inviteCode: String): Observable<AuthBean>

    @GET("user/permissions")
    fun getCurrentLoginUserPermissions(): Observable<List<String>>

    @FormUrlEncoded
    @PUT("user/invite-code")
    fun setUserInviteCode(@Field("invite_code") inviteCode: String): Observable<Any>

    /**
     * {provider} is replaced by the argument, so each provider has its own path.
     */
    @FormUrlEncoded
    @POST("user/socialite/{provider}")
    fun bindWithLogin(@Path("provider") provider: String, @Field("access_token") accessToken: String): Observable<Any>

    /**
     * List<Any> lets Gson parse each element into its generic maps and lists.
     */
    @GET("gifts")
    fun getGiftList(): Observable<List<Any>>

    @GET("vip/config")
    fun getVipConfig(): Observable<VipConfigBean>

    /**
     * Both order calls send the same three fields and differ only in path and answer type.
     */
    @FormUrlEncoded
    @POST("vip/orders/alipay")
    fun getAlipayVipPayOrder(@Field("count") count: Int, @Field("duration") duration: Int,
                             @Field("level") level: String): Observable<VipAlipayOrderBean>

    @FormUrlEncoded
    @POST("vip/orders/wechat")
    fun getWechatVipPayOrder(@Field("count") count: Int, @Field("duration") duration: Int,
                             @Field("level") level: String): Observable<VipWechatPayOrderBean>

    /**
     * A PATCH whose form body carries only the new level.
     */
    @FormUrlEncoded
    @PATCH("vip")
    fun vipUpgrade(@Field("level") level: String): Observable<Any>
}
