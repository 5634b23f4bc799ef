/*
 * Declares the Retrofit endpoints the app calls on its backend, plus the base URL and image URL
 * pieces those calls and image loads build on. Most methods default their oauth2_token and
 * lang_code headers to values read from Api on each call, so whatever Api holds at that moment is
 * what gets sent. getSecretKey and getOAuth2Token take no token header, and the token-bearing
 * calls read Api.oauth2Token, so Api must already hold a token before those calls rely on their
 * defaults. Each method returns an unexecuted Call that the caller must run itself.
 */
package pritavan.uz.common

import android.net.Uri
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import pritavan.uz.datasource.Api
import pritavan.uz.ui.AccountModel
import pritavan.uz.ui.ContractHash
import pritavan.uz.ui.DealerStock
import pritavan.uz.ui.Filial
import pritavan.uz.ui.Legal
import pritavan.uz.ui.Model
import pritavan.uz.ui.ModelStockQuie
import pritavan.uz.ui.MyOrder
import pritavan.uz.ui.News
import pritavan.uz.ui.Order
import pritavan.uz.ui.Region
import pritavan.uz.ui.SecretKey
import pritavan.uz.ui.SmsConfirmCode
import pritavan.uz.ui.StockQueues
import pritavan.uz.ui.User
import pritavan.uz.ui.VerifySign

interface TestApi {

    /**
     * Sends Api.secretKey as the whole request body, with no token or language header, and reads
     * the response as a String.
     */
    @POST("b/core/m\$oauth2_token")
    fun getOAuth2Token(@Body secretKey: String = Api.secretKey): Call<String>

    /**
     * The JSON body is empty here: only the token and language headers identify the request.
     */
    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph\$user_info")
    fun getUser(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                @Header("lang_code") langCode: String = Api.languageCode): Call<User>

    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph\$user_info_save")
    fun userInfoSave(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                     @Header("lang_code") langCode: String = Api.languageCode,
                     @Body legal: Legal): Call<Void>

    /**
     * Plain GET whose only input is the code query parameter. It sends no token header, so it can
     * run before any token exists.
     */
    @GET("b/core/m\$oauth2_gen_params")
    fun getSecretKey(@Query("code") oneid: String): Call<SecretKey>

    /**
     * Filials, dealers, stock queues, models and dealer stocks send only lang_code, never
     * oauth2_token.
     */
    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph&filials")
    fun filials(@Header("lang_code") langCode: String = Api.languageCode): Call<List<Filial>>

    /**
     * Sends a Filial as the body but is typed to return a list of Region, not dealers.
     */
    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph&dealers")
    fun dealers(@Header("lang_code") langCode: String = Api.languageCode,
                @Body filial: Filial): Call<List<Region>>

    /**
     * Both queue calls take a free-form string map as the body, so the compiler does not check the
     * keys the server expects.
     */
    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph&stock_queues")
    fun stockQueues(@Header("lang_code") langCode: String = Api.languageCode,
                    @Body data: Map<String, String>): Call<List<ModelStockQuie>>

    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph&model_stock_queues")
    fun modelStockQueues(@Header("lang_code") langCode: String = Api.languageCode,
                         @Body data: Map<String, String>): Call<List<StockQueues>>

    /**
     * The default body comes from Api.filial, evaluated on each call, so the current filial
     * is sent unless the caller passes one.
     */
    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph&models")
    fun models(@Header("lang_code") langCode: String = Api.languageCode,
               @Body filial: Filial = Api.filial): Call<List<Model>>

    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph&dealer_stocks")
    fun dealersStock(@Header("lang_code") langCode: String = Api.languageCode,
                     @Body order: Order): Call<List<DealerStock>>

    /**
     * From here on, each method sends both headers, and the body is a string map unless a model
     * type is named.
     */
    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph&get_news")
    fun getNews(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                @Header("lang_code") langCode: String = Api.languageCode,
                @Body data: Map<String, String>): Call<List<News>>

    /**
     * Call<Void> means the caller sees only the HTTP status and headers, with no parsed body. The
     * same holds for the other Void calls below.
     */
    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph\$save_file")
    fun saveFile(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                 @Header("lang_code") langCode: String = Api.languageCode,
                 @Body data: Map<String, String>): Call<Void>

    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph\$save_feedback")
    fun saveFeedback(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                     @Header("lang_code") langCode: String = Api.languageCode,
                     @Body data: Map<String, String>): Call<Void>

    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph\$delete_order")
    fun deleteOrder(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                    @Header("lang_code") langCode: String = Api.languageCode,
                    @Body data: Map<String, String>): Call<Void>

    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph\$cancel_order")
    fun cancelOrder(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                    @Header("lang_code") langCode: String = Api.languageCode,
                    @Body data: Map<String, String>): Call<Void>

    /**
     * The server's reply is parsed into a fresh Order. The Order passed in is only serialized into
     * the request.
     */
    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph\$order_save")
    fun orderSave(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                  @Header("lang_code") langCode: String = Api.languageCode,
                  @Body order: Order): Call<Order>

    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph\$payment_url")
    fun getPaymentUrl(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                      @Header("lang_code") langCode: String = Api.languageCode,
                      @Body data: Map<String, String>): Call<String>

    /**
     * This path has no b/ap/stream prefix and declares a text/plain content type, even though the
     * body is an SmsConfirmCode object.
     */
    @Headers("Content-Type: text/plain")
    @POST("util/sms_sender")
    fun smsSender(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                  @Header("lang_code") langCode: String = Api.languageCode,
                  @Body body: SmsConfirmCode): Call<Void>

    /**
     * Takes the same SmsConfirmCode type that smsSender sends and returns the server's answer as a
     * String.
     */
    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph\$check_confirm_code")
    fun checkConfirmCode(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                  @Header("lang_code") langCode: String = Api.languageCode,
                  @Body body: SmsConfirmCode): Call<String>

    /**
     * Like models, it defaults the body to Api.filial at call time.
     */
    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph\$load_orders")
    fun loadOrders(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                   @Header("lang_code") langCode: String = Api.languageCode,
                   @Body filial: Filial = Api.filial): Call<List<MyOrder>>

    @Headers("Content-Type: application/json")
    @POST("b/ap/stream/ph\$account_model")
    fun accountModel(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                     @Header("lang_code") langCode: String = Api.languageCode,
                     @Body data: Map<String, String>): Call<AccountModel>

    /**
     * The uzavto_contract calls below pass the contract through the contract_code query parameter,
     * except sign, which sends a string-map body.
     */
    @GET("uzavto_contract/hash")
    @Headers("Content-Type: text/plain")
    fun contractHash(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                     @Header("lang_code") langCode: String = Api.languageCode,
                     @Query("contract_code") contract_code: String): Call<ContractHash>

    /**
     * A GET that returns no body, so a 2xx status is the only sign that generation went through.
     */
    @GET("uzavto_contract/generate")
    @Headers("Content-Type: text/plain")
    fun generate(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                 @Header("lang_code") langCode: String = Api.languageCode,
                 @Query("contract_code") contract_code: String): Call<Void>

    @POST("uzavto_contract/sign")
    @Headers("Content-Type: text/plain")
    fun sign(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                 @Header("lang_code") langCode: String = Api.languageCode,
                 @Body body: Map<String, String>): Call<Void>

    /**
     * Needs both contract_code and sign_type as query parameters, and the result is parsed into
     * VerifySign.
     */
    @GET("uzavto_contract/verify_sign")
    @Headers("Content-Type: text/plain")
    fun verifySign(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                 @Header("lang_code") langCode: String = Api.languageCode,
                 @Query("contract_code") contract_code: String,
                 @Query("sign_type") sign_type: String): Call<VerifySign>

    /**
     * Posts a string map to order_exchange, a different path prefix from the contract signing
     * calls.
     */
    @POST("order_exchange/contract")
    @Headers("Content-Type: text/plain")
    fun contract(@Header("oauth2_token") oauth2Token: String = Api.oauth2Token,
                 @Header("lang_code") langCode: String = Api.languageCode,
                 @Body body: Map<String, String>): Call<Void>

    /**
     * These values are computed once, when the companion object is first accessed. Changing the
     * system property after that has no effect.
     */
    companion object {

        // The system property "avto.endpoint" points the app at another server (e.g. the stand-in).
        val ENDPOINT = System.getProperty("avto.endpoint", "https://dealer.carmaker.example/")
        // Joined by plain string concatenation, so an overriding endpoint must end with a slash.
        // For example, a value ending in "/" gives ".../b/core/m$load_image?sha=", while one
        // without it fuses the host path with "b".
        val IMAGE_URL = ENDPOINT + "b/core/m\$load_image?sha="
        // Meant to be appended after the hash, giving IMAGE_URL + hash + "&width=400&height=400".
        const val IMAGE_NORMAL = "&width=400&height=400"
        // The larger 600 by 600 variant, appended in the same place as IMAGE_NORMAL.
        const val IMAGE_LARGE = "&width=600&height=600"

        // The !! throws a NullPointerException during companion initialization if ENDPOINT parses
        // without a host, for example a value with no scheme such as "dealer/".
        val HOST = Uri.parse(ENDPOINT).host!!
    }
}
