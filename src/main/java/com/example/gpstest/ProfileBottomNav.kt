package com.example.gpstest

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tortelio.limiworld.R

/**
 * Three tabs (home, timeline, profile) for the timeline and profile pages; selectedTab is
 * "home", "timeline" or "profile" and picks which icon is drawn selected.
 */
@Composable
internal fun ProfileBottomNav(
    selectedTab: String,
    onOpenHome: () -> Unit,
    onOpenTimeline: () -> Unit,
    onOpenProfile: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 28.dp, vertical = 28.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProfileBottomNavTab("首页", selectedTab == "home", R.drawable.nav_home_normal, R.drawable.nav_home_selected, onOpenHome)
        ProfileBottomNavTab("时间轴", selectedTab == "timeline", R.drawable.nav_timeline_normal, R.drawable.nav_timeline_selected, onOpenTimeline)
        ProfileBottomNavTab("我的", selectedTab == "profile", R.drawable.nav_profile_normal, R.drawable.nav_profile_selected, onOpenProfile)
    }
}

@Composable
private fun ProfileBottomNavTab(label: String, selected: Boolean, normalRes: Int, selectedRes: Int, onClick: () -> Unit) {
    Image(
        painter = painterResource(if (selected) selectedRes else normalRes),
        contentDescription = label,
        modifier = Modifier.size(56.dp).clickable(onClick = onClick),
    )
}
