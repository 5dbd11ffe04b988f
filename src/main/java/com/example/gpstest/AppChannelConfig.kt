/*
 * Holds one fixed build profile. Each provider choice is a constant string picked from the options
 * declared above it, and every boolean flag is derived by comparing those choices. Changing a
 * single val therefore switches all dependent flags at once. providerProfile bundles the five
 * choices with a derived coordinate system and scene-image switch.
 */
package com.example.gpstest

object AppChannelConfig {
    const val DOMESTIC = "domestic"
    const val GOOGLE_PLAY = "google_play"

    const val GOOGLE_PLAY_BILLING = "google_play_billing"

    const val LOGIN_PHONE_CN = "phone_cn"
    const val LOGIN_REVIEW_OR_FUTURE_GLOBAL = "review_or_future_global"
    const val LOGIN_EMAIL = "email"

    const val MAP_TIANDITU = "tianditu"
    const val MAP_GLOBAL = "global_map"

    const val STREETVIEW_BAIDU = "baidu"
    const val STREETVIEW_GOOGLE_STREETLEVEL = "streetview"
    const val STREETVIEW_DISABLED_UNTIL_LICENSED = "disabled_until_licensed"

    val distributionChannel: String = DOMESTIC
    val paymentProvider: String = DOMESTIC
    val loginProvider: String = LOGIN_PHONE_CN
    val mapProvider: String = MAP_TIANDITU
    val streetviewProvider: String = STREETVIEW_BAIDU

    val isGooglePlay: Boolean
        get() = distributionChannel == GOOGLE_PLAY

    val usesGooglePlayBilling: Boolean
        get() = paymentProvider == GOOGLE_PLAY_BILLING

    val usesDomesticPhoneLogin: Boolean
        get() = loginProvider == LOGIN_PHONE_CN

    /**
     * True for either the review/future-global provider or the email provider, so usesEmailLogin
     * implies this flag but not the other way round.
     */
    val usesGlobalLoginEntry: Boolean
        get() = loginProvider == LOGIN_REVIEW_OR_FUTURE_GLOBAL || loginProvider == LOGIN_EMAIL

    val usesEmailLogin: Boolean
        get() = loginProvider == LOGIN_EMAIL

    val usesTiandituMap: Boolean
        get() = mapProvider == MAP_TIANDITU

    val usesGlobalMap: Boolean
        get() = mapProvider == MAP_GLOBAL

    val usesBaiduStreetview: Boolean
        get() = streetviewProvider == STREETVIEW_BAIDU

    /**
     * Any provider other than the disabled option counts as enabled, Baidu and the street-level
     * option included.
     */
    val streetviewSceneImageEnabled: Boolean
        get() = streetviewProvider != STREETVIEW_DISABLED_UNTIL_LICENSED

    val providerProfile: ProviderProfile
        get() = ProviderProfile(
            distributionChannel = distributionChannel,
            paymentProvider = paymentProvider,
            loginProvider = loginProvider,
            mapProvider = mapProvider,
            streetviewProvider = streetviewProvider,
            coordinateSystem = if (usesBaiduStreetview) "BD09" else "WGS84",
            sceneImageEnabled = streetviewSceneImageEnabled
        )
}
