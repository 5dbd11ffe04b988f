package com.example.gpstest.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.tortelio.limiworld.R

/**
 * Font families bundled with the app.
 */
object AppTypefaces {
    val TimelineSans: FontFamily = FontFamily(Font(R.font.lxgw_wenkai_regular))
}
