/*
 * Declares the app's HTTP endpoints as a Retrofit interface, with one suspend method per route,
 * grouped by feature: chart analysis, charts and flows, saved analyses, notes, feedback, user
 * accounts and balance, profiles, calendar conversion, payments, pricing and config, tracking,
 * divination, AI advisor, agent statistics and liuren. Every path is relative, so Retrofit
 * resolves it against the base URL the instance is built with. Each method returns a Retrofit
 * Response rather than a bare body, so HTTP error statuses come back as values the caller must
 * check through isSuccessful and body, while transport failures still throw from the suspended
 * call. Most routes wrap their payload in ApiResponse, but a few return Response<Any> or a raw
 * JsonObject and must be read differently. Callers build request bodies as untyped JsonObject, so
 * only the server checks field names.
 */
package com.elrevan.api

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 后端 API 接口
 */
interface ApiService {

    // ---------- 分析/排盘（/analyze）----------
    @POST("analyze")
    suspend fun analyzeChart(@Body body: JsonObject): Response<ApiResponse<Any>>

    @POST("analyze/yearly")
    suspend fun analyzeYearly(@Body body: JsonObject): Response<ApiResponse<Any>>

    @POST("analyze/monthly")
    suspend fun analyzeMonthly(@Body body: JsonObject): Response<ApiResponse<Any>>

    @POST("analyze/daily")
    suspend fun analyzeDaily(@Body body: JsonObject): Response<ApiResponse<Any>>

    @POST("analyze/hourly")
    suspend fun analyzeHourly(@Body body: JsonObject): Response<ApiResponse<Any>>

    @POST("analyze/decadal")
    suspend fun analyzeDecadal(@Body body: JsonObject): Response<ApiResponse<Any>>

    /**
     * Unlike its neighbours, history returns Response<Any> with no ApiResponse wrapper, so its
     * body is whatever shape the server sends and cannot be read through ApiResponse fields.
     */
    @GET("history")
    suspend fun getAnalysisHistory(): Response<Any>

    // ---------- 排盘/图表（/chart）----------
    @POST("chart/calculate")
    suspend fun calculateChart(@Body body: JsonObject): Response<ApiResponse<Any>>

    /**
     * The save route types its payload as JsonObject rather than Any, so callers can read fields
     * from data with JsonObject accessors without casting.
     */
    @POST("chart/save")
    suspend fun saveChart(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    @GET("chart/detail")
    suspend fun getChartDetail(
        @Query("chartId") chartId: Int,
        @Query("userId") userId: Int,
        @Query("lang") lang: String? = null
    ): Response<ApiResponse<Any>>

    /**
     * profileId is nullable but has no default, so every caller must pass it explicitly; passing
     * null drops the parameter and sends only userId.
     */
    @GET("chart/list")
    suspend fun getChartList(
        @Query("profileId") profileId: Int?,
        @Query("userId") userId: Int
    ): Response<ApiResponse<Any>>

    /**
     * Takes only userId, unlike chart/list, which can also filter by profileId.
     */
    @GET("chart/list-bundled")
    suspend fun getChartListBundled(@Query("userId") userId: Int): Response<ApiResponse<Any>>

    /**
     * Deletion is addressed by query parameters rather than a path segment, with userId sent
     * alongside chartId as in the chart reads.
     */
    @DELETE("chart/delete")
    suspend fun deleteChart(
        @Query("chartId") chartId: Int,
        @Query("userId") userId: Int
    ): Response<ApiResponse<JsonObject>>

    @POST("chart/flow/monthly")
    suspend fun getFlowMonthly(@Body body: JsonObject): Response<ApiResponse<Any>>

    @POST("chart/flow/daily")
    suspend fun getFlowDaily(@Body body: JsonObject): Response<ApiResponse<Any>>

    @POST("chart/flow/hourly")
    suspend fun getFlowHourly(@Body body: JsonObject): Response<ApiResponse<Any>>

    // ---------- 分析（/analysis）----------
    @POST("analysis/save")
    suspend fun saveAnalysis(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    @GET("analysis/list")
    suspend fun getAnalysisList(@Query("chartId") chartId: Int, @Query("userId") userId: Int): Response<ApiResponse<Any>>

    @GET("analysis/sample")
    suspend fun getAnalysisSample(): Response<ApiResponse<Any>>

    /**
     * Status lookups are keyed by resultId plus userId, not by chartId as in the list route above.
     */
    @GET("analysis/status")
    suspend fun getAnalysisStatus(@Query("resultId") resultId: Int, @Query("userId") userId: Int): Response<ApiResponse<Any>>

    /**
     * The PDF export returns JsonObject data while the Word export returns Any, so callers must
     * read the two results differently.
     */
    @POST("analysis/export-pdf")
    suspend fun exportAnalysisPdf(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    @POST("analysis/export-word")
    suspend fun exportToWord(@Body body: JsonObject): Response<ApiResponse<Any>>

    /**
     * resultType and resultKey default to null and are omitted when null, so a call with only
     * chartId and userId sends just those two. The same four-parameter pattern repeats for
     * chart-notes/list and chart-feedback/get.
     */
    @GET("analysis/memory-card-summary")
    suspend fun getMemoryCardSummary(
        @Query("chartId") chartId: Int,
        @Query("userId") userId: Int,
        @Query("resultType") resultType: String? = null,
        @Query("resultKey") resultKey: String? = null
    ): Response<ApiResponse<Any>>

    /**
     * This route sits under memory-card, outside the analysis prefix used by the summary route
     * above it.
     */
    @POST("memory-card/pdf")
    suspend fun getMemoryCardPdf(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    /** 按次数解锁报告 */
    @POST("analysis/report-unlock-by-times")
    suspend fun reportUnlockByTimes(@Body body: JsonObject): Response<ApiResponse<Any>>

    // ---------- 笔记（/chart-notes）----------
    @GET("chart-notes/list")
    suspend fun getChartNotes(
        @Query("chartId") chartId: Int,
        @Query("userId") userId: Int,
        @Query("resultType") resultType: String? = null,
        @Query("resultKey") resultKey: String? = null
    ): Response<ApiResponse<Any>>

    /**
     * Notes are created by POST and updated by PUT, each with a JsonObject body. Deletion alone
     * uses query parameters.
     */
    @POST("chart-notes/create")
    suspend fun createChartNote(@Body body: JsonObject): Response<ApiResponse<Any>>

    @PUT("chart-notes/update")
    suspend fun updateChartNote(@Body body: JsonObject): Response<ApiResponse<Any>>

    @DELETE("chart-notes/delete")
    suspend fun deleteChartNote(@Query("noteId") noteId: Int, @Query("userId") userId: Int): Response<ApiResponse<JsonObject>>

    // ---------- 图表反馈（/chart-feedback）----------
    @GET("chart-feedback/get")
    suspend fun getChartFeedback(
        @Query("chartId") chartId: Int,
        @Query("userId") userId: Int,
        @Query("resultType") resultType: String? = null,
        @Query("resultKey") resultKey: String? = null
    ): Response<ApiResponse<Any>>

    @POST("chart-feedback/submit")
    suspend fun submitChartFeedback(@Body body: JsonObject): Response<ApiResponse<Any>>

    /**
     * Although it is grouped with feedback, this route lives under analyze/ and is a POST, so its
     * preview inputs travel in the body rather than the query.
     */
    @POST("analyze/deduct-preview")
    suspend fun getDeductPreview(@Body body: JsonObject): Response<ApiResponse<Any>>

    // ---------- 用户（/user）----------
    @POST("user/register")
    suspend fun register(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    @POST("user/login")
    suspend fun login(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    @POST("user/register-by-phone")
    suspend fun registerByPhone(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    @POST("user/login-by-sms")
    suspend fun loginBySms(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    @POST("user/forgot-password")
    suspend fun forgotPassword(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    /**
     * The token is sent as a query parameter, which Retrofit URL-encodes. This check sits between
     * forgot-password and reset-password in the reset flow these three routes expose.
     */
    @GET("user/verify-reset-token")
    suspend fun verifyResetToken(@Query("token") token: String): Response<ApiResponse<JsonObject>>

    @POST("user/reset-password")
    suspend fun resetPassword(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    /**
     * sms/send lives outside the user prefix even though the SMS registration and login routes use
     * it.
     */
    @POST("sms/send")
    suspend fun sendSms(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    @POST("user/change-password")
    suspend fun changePassword(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    @POST("user/update")
    suspend fun updateUserInfo(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    @POST("user/delete-account")
    suspend fun deleteAccount(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    /**
     * The balance payload is typed Any, while the ledger below types its payload as JsonObject.
     */
    @GET("user/balance")
    suspend fun getUserBalance(@Query("userId") userId: Int): Response<ApiResponse<Any>>

    /**
     * The ledger pages by offset and limit and defaults to the first 50 entries. A second page
     * would be offset=50, limit=50.
     */
    @GET("user/balance-ledger")
    suspend fun getBalanceLedger(
        @Query("userId") userId: Int,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50
    ): Response<ApiResponse<JsonObject>>

    /**
     * Consume and checkin both take a JsonObject body and return Any data, so the caller
     * interprets the result.
     */
    @POST("user/consume")
    suspend fun consumeBalance(@Body body: JsonObject): Response<ApiResponse<Any>>

    @POST("user/checkin")
    suspend fun checkin(@Body body: JsonObject): Response<ApiResponse<Any>>

    /** 开/关首页运势自动扣费 */
    @POST("user/home-fortune-auto-consume")
    suspend fun setHomeFortuneAutoConsume(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    /** 反馈与联系 */
    @POST("user/feedback")
    suspend fun submitFeedback(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    /** 代理商申请 */
    @POST("user/agent-application")
    suspend fun submitAgentApplication(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    /** 代理商申请状态：userId */
    @GET("user/agent-application/status")
    suspend fun getAgentApplicationStatus(@Query("userId") userId: Int): Response<ApiResponse<JsonObject>>

    /** 代理商资料：userId */
    @GET("user/agent-profile")
    suspend fun getAgentProfile(@Query("userId") userId: Int): Response<ApiResponse<JsonObject>>

    /**
     * Read and write share the user/default-chart path: GET with a userId query reads it, and the
     * POST below sets it from a JSON body.
     */
    @GET("user/default-chart")
    suspend fun getUserDefaultChart(@Query("userId") userId: Int): Response<ApiResponse<JsonObject>>

    @POST("user/default-chart")
    suspend fun setUserDefaultChart(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    // ---------- 档案（/profile）----------
    @GET("profile/list")
    suspend fun getProfileList(@Query("userId") userId: Int): Response<ApiResponse<Any>>

    /** 保存档案 */
    @POST("profile/save")
    suspend fun saveProfile(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    /**
     * As with charts and notes, profile deletion sends profileId and userId as query parameters.
     */
    @DELETE("profile/delete")
    suspend fun deleteProfile(@Query("profileId") profileId: Int, @Query("userId") userId: Int): Response<ApiResponse<JsonObject>>

    // ---------- 日历（/calendar）----------
    @GET("calendar/solar-to-lunar")
    suspend fun solarToLunar(@Query("date") date: String): Response<ApiResponse<Any>>

    @GET("calendar/inauspicious-days")
    suspend fun getInauspiciousDays(@Query("year") year: Int): Response<ApiResponse<Any>>

    /**
     * year and month are sent as plain integers in the query string.
     */
    @GET("calendar/is-leap-month")
    suspend fun checkLeapMonth(@Query("year") year: Int, @Query("month") month: Int): Response<ApiResponse<Any>>

    /**
     * isLeapMonth is an Int rather than a Boolean, so Retrofit sends its decimal digits instead of
     * true or false. The date is a string whose format the caller supplies unchanged.
     */
    @GET("calendar/lunar-to-solar")
    suspend fun lunarToSolar(@Query("date") date: String, @Query("isLeapMonth") isLeapMonth: Int): Response<ApiResponse<Any>>

    // ---------- 支付（/payment）----------
    @GET("payment/methods")
    suspend fun getPaymentMethods(): Response<ApiResponse<Any>>

    @POST("payment/create")
    suspend fun createPayment(@Body body: JsonObject): Response<ApiResponse<Any>>

    /**
     * orderNo is placed into the path, and Retrofit encodes it, so a value containing a slash
     * becomes %2F instead of an extra path segment.
     */
    @GET("payment/order/{orderNo}")
    suspend fun getPaymentOrder(@Path("orderNo") orderNo: String): Response<ApiResponse<Any>>

    @GET("payment/orders")
    suspend fun getPaymentOrders(@Query("userId") userId: Int): Response<ApiResponse<Any>>

    /**
     * Shares the payment/order/{orderNo} path with the GET above; only the HTTP method differs,
     * and userId is added as a query parameter.
     */
    @DELETE("payment/order/{orderNo}")
    suspend fun deletePaymentOrder(@Path("orderNo") orderNo: String, @Query("userId") userId: Int): Response<ApiResponse<JsonObject>>

    /** Google 支付完成后回传完成 */
    @POST("payment/complete/google")
    suspend fun completeGooglePayment(@Body body: JsonObject): Response<ApiResponse<Any>>

    // ---------- 会员（/membership）----------
    @GET("membership/status")
    suspend fun getMembershipStatus(@Query("userId") userId: Int): Response<ApiResponse<Any>>

    // ---------- 价格（GET /price，无前缀）----------
    @GET("price")
    suspend fun getUnitPrice(
        @Query("t") t: Long = System.currentTimeMillis(),
        @Query("lang") lang: String? = null
    ): Response<ApiResponse<Any>>

    // ---------- App 配置（/app-config，无前缀）----------
    @GET("app-config")
    suspend fun getAppConfig(@Query("lang") lang: String? = null): Response<ApiResponse<JsonObject>>

    // ---------- 单次流年扣费比例（无前缀）----------
    @GET("yearly-deduct-rate")
    suspend fun getYearlyDeductRate(): Response<ApiResponse<Any>>

    // ---------- 埋点（无前缀，POST /tracking/event）----------
    @POST("tracking/event")
    suspend fun trackEvent(@Body body: JsonObject): Response<Any>

    // ---------- 易经（/divination）----------
    @GET("divination/hexagram/{linesKey}")
    suspend fun getDivinationHexagram(@Path("linesKey") linesKey: String): Response<ApiResponse<JsonObject>>

    /** 易经：生成解卦 */
    @POST("divination/interpret")
    suspend fun interpretDivination(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    /** 易经保存草稿 */
    @POST("divination/save")
    suspend fun saveDivinationDraft(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    /** 易经历史列表 */
    @GET("divination/history")
    suspend fun getDivinationHistory(
        @Query("userId") userId: Int,
        @Query("limit") limit: Int = 30,
        @Query("offset") offset: Int = 0
    ): Response<ApiResponse<JsonObject>>

    /**
     * cacheBust is sent as the "_" query parameter. When it is null, Retrofit omits it. When a
     * caller passes a changing value, each request gets a distinct URL, whereas price computes its
     * t default afresh on every call.
     */
    @GET("divination/history/{id}")
    suspend fun getDivinationHistoryDetail(
        @Path("id") id: Int,
        @Query("userId") userId: Int,
        @Query("_") cacheBust: Long? = null
    ): Response<ApiResponse<JsonObject>>

    /** 易经删除历史 */
    @DELETE("divination/history/{id}")
    suspend fun deleteDivinationHistory(
        @Path("id") id: Int,
        @Query("userId") userId: Int
    ): Response<ApiResponse<JsonObject>>

    /**
     * Interpretation status is keyed by recordId and userId, separately from the history detail
     * route keyed by id.
     */
    @GET("divination/interpret/status")
    suspend fun getDivinationInterpretStatus(
        @Query("recordId") recordId: Int,
        @Query("userId") userId: Int
    ): Response<ApiResponse<JsonObject>>

    /**
     * All four parameters are non-null with no defaults, so every call must supply question,
     * linesKey and lang. The question text is URL-encoded into the query string.
     */
    @GET("divination/existing")
    suspend fun getDivinationExisting(
        @Query("userId") userId: Int,
        @Query("question") question: String,
        @Query("linesKey") linesKey: String,
        @Query("lang") lang: String
    ): Response<ApiResponse<JsonObject>>

    /**
     * lang is nullable but has no default, so callers must pass it explicitly; passing null drops
     * lang from the query.
     */
    @GET("home/fortune-summary")
    suspend fun getFortuneSummary(
        @Query("userId") userId: Int,
        @Query("lang") lang: String?
    ): Response<ApiResponse<JsonObject>>

    /** 查询 AI 顾问问答次数 */
    @GET("ai-advisor/quota")
    suspend fun getAiAdvisorQuota(): Response<ApiResponse<JsonObject>>

    /** AI 顾问提问 */
    @POST("ai-advisor/ask")
    suspend fun aiAdvisorAsk(@Body body: JsonObject): Response<ApiResponse<JsonObject>>

    /** AI 顾问历史列表 */
    @GET("ai-advisor/history")
    suspend fun getAiAdvisorHistory(
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): Response<ApiResponse<JsonObject>>

    /** AI 顾问历史详情 */
    @GET("ai-advisor/history/{id}")
    suspend fun getAiAdvisorHistoryDetail(
        @retrofit2.http.Path("id") id: Int
    ): Response<ApiResponse<JsonObject>>

    /** AI 顾问删除历史 */
    @retrofit2.http.DELETE("ai-advisor/history/{id}")
    suspend fun deleteAiAdvisorHistory(
        @retrofit2.http.Path("id") id: Int
    ): Response<ApiResponse<JsonObject>>

    // ---------- 代理商统计 (/user/agent-stats/*) ----------

    /** 获取指定日期范围内的消耗记录 */
    @GET("user/agent-stats/consumption")
    suspend fun getUserAgentStatsConsumption(
        @Query("userId") userId: Int,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): Response<ApiResponse<JsonObject>>

    /** 汇总统计 */
    @GET("user/agent-stats/summary")
    suspend fun getUserAgentStatsSummary(
        @Query("userId") userId: Int,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String
    ): Response<ApiResponse<JsonObject>>

    /** 分页获取下级用户列表 */
    @GET("user/agent-stats/downstream-users")
    suspend fun getUserAgentStatsDownstreamUsers(
        @Query("userId") userId: Int,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): Response<ApiResponse<JsonObject>>

    /** 代理佣金汇总 */
    @GET("user/agent-commission-summary")
    suspend fun getAgentCommissionSummary(
        @Query("userId") userId: Int
    ): Response<ApiResponse<JsonObject>>

    // ---------- 六壬占卜（/liuren）----------

    @GET("liuren/prediction-quota")
    suspend fun liurenPredictionQuota(
        @Query("timezoneOffset") timezoneOffset: Double
    ): Response<JsonObject>

    /**
     * The liuren routes return Response<JsonObject> with no ApiResponse wrapper, so callers read
     * the raw body object rather than ApiResponse fields.
     */
    @POST("liuren/calculate")
    suspend fun liurenCalculate(
        @Body body: JsonObject
    ): Response<JsonObject>

    @POST("liuren/ai-suggestion")
    suspend fun liurenAiSuggestion(
        @Body body: JsonObject
    ): Response<JsonObject>

    /**
     * Like calculate and ai-suggestion, this route sends all its inputs in a JsonObject body.
     */
    @POST("liuren/calculate-hours")
    suspend fun liurenCalculateHours(
        @Body body: JsonObject
    ): Response<JsonObject>

    /**
     * Paging uses page and limit, not the offset and limit of the ledger, divination and AI
     * advisor lists. Neither has a default, so callers must supply both.
     */
    @GET("liuren/predictions")
    suspend fun liurenPredictions(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Response<JsonObject>

    /**
     * The prediction id goes in the path and the changed fields go in the PUT body.
     */
    @PUT("liuren/predictions/{id}")
    suspend fun liurenUpdatePrediction(
        @retrofit2.http.Path("id") id: Int,
        @Body body: JsonObject
    ): Response<JsonObject>

    /**
     * Deletion sends only the path id, with no userId query, unlike the divination history delete.
     */
    @DELETE("liuren/predictions/{id}")
    suspend fun liurenDeletePrediction(
        @retrofit2.http.Path("id") id: Int
    ): Response<JsonObject>
}
