/*
 * Immutable home background settings whose defaults give an image type, no image URL or link, and
 * zero overlay alpha.
 */
package com.example.gpstest.home

data class HomeBackgroundConfig(
  val type: String = "image",
  val imageUrl: String? = null,
  val imageLink: String? = null,
  val aspectRatio: Float = 2.2296295f,
  val fit: String = "width-bottom-nav-half",
  val align: String = "background-anchor",
  val overlayAlpha: Float = 0f
)
