/*
 * Gathers every home screen section's settings into one immutable value. Each section defaults to
 * its own no-argument constructor, so HomeScreenConfig() alone is a full configuration.
 */
package com.example.gpstest.home

data class HomeScreenConfig(
  val screenKey: String = "home",
  val background: HomeBackgroundConfig = HomeBackgroundConfig(),
  val bottomNav: BottomNavConfig = BottomNavConfig(),
  val todayCompanionIntro: TodayCompanionIntroConfig = TodayCompanionIntroConfig(),
  val roleStoryIntro: RoleStoryIntroConfig = RoleStoryIntroConfig(),
  val stickyNote: StickyNoteConfig = StickyNoteConfig(),
  val todayRecordButton: TodayRecordButtonConfig = TodayRecordButtonConfig(),
  val todayPageCalendar: TodayPageCalendarConfig = TodayPageCalendarConfig(),
  val todayPageCards: TodayPageCardsConfig = TodayPageCardsConfig(),
  val roleStoryPageStory: RoleStoryPageStoryConfig = RoleStoryPageStoryConfig(),
  val chatPageConversation: ChatPageConversationConfig = ChatPageConversationConfig(),
  val version: Int = 1,
  val source: String = "fallback",
  val backendBaseUrl: String = "",
  val message: String = ""
)
