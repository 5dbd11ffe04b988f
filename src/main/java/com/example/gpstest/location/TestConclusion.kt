/*
 * Holds the overall verdict plus the status of each scenario: the foreground, background and
 * screen-off tests.
 */
package com.example.gpstest.location

data class TestConclusion(
    val title: String = "暂无结论",
    val summary: String = "请先开始记录，并依次执行前台、后台和黑屏测试。",
    val likelyCause: String = "暂时还没有足够信息。",
    val foregroundStatus: String = "未测试",
    val backgroundStatus: String = "未测试",
    val screenOffStatus: String = "未测试"
)
