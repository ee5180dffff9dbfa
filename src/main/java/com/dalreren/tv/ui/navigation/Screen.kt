package com.dalreren.tv.ui.navigation

import android.net.Uri

sealed class Screen(val route: String) {
    object Home : Screen("home")
    object Search : Screen("search")
    object Settings : Screen("settings")

    /**
     * Both segments are URL-encoded so slashes in the URL become %2F and stay inside one path
     * segment; navigation decodes them back.
     */
    object Category : Screen("category/{title}/{encodedUrl}") {
        fun createRoute(title: String, url: String): String {
            val encodedTitle = Uri.encode(title)
            val encodedUrl = Uri.encode(url)
            return "category/$encodedTitle/$encodedUrl"
        }
    }

    object Detail : Screen("detail/{type}/{encodedUrl}") {
        fun createRoute(type: String, url: String): String {
            // Only the URL is encoded; type goes in as is, so it must contain no slash.
            val encodedUrl = Uri.encode(url)
            return "detail/$type/$encodedUrl"
        }
    }

    object Player : Screen("player/{postId}/{title}") {
        fun createRoute(postId: Long, title: String): String {
            val encodedTitle = Uri.encode(title)
            return "player/$postId/$encodedTitle"
        }
    }
}
