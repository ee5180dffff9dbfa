package com.dalreren.tv

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import java.net.URLDecoder
import java.net.URLEncoder

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            val navController = rememberNavController()
            
            // Route strings here must match the ones passed to navigate(), including the
            // query-argument form.
            NavHost(
                navController = navController,
                startDestination = "home"
            ) {
                composable("home") {
                    // URLs containing "/series/" open the TV show screen, and every other URL
                    // opens the movie screen. The same rule is repeated for favorites and search.
                    HomeScreen(
                        onItemClick = { url ->
                            // Check if it's a movie or a TV Show
                            if (url.contains("/series/")) {
                                navController.navigate("tvshow_detail?url=${URLEncoder.encode(url, "UTF-8")}")
                            } else {
                                navController.navigate("movie_detail?url=${URLEncoder.encode(url, "UTF-8")}")
                            }
                        },
                        onSearchClick = {
                            navController.navigate("search")
                        },
                        onFavoritesClick = {
                            navController.navigate("favorites")
                        },
                        onSettingsClick = {
                            navController.navigate("settings")
                        },
                        onRefresh = {
                            navController.navigate("home") {
                                // Removing the existing home entry first means refresh rebuilds
                                // home instead of stacking a second copy on the back stack.
                                popUpTo("home") { inclusive = true }
                            }
                        }
                    )
                }

                composable("favorites") {
                    FavoritesScreen(
                        onBackClick = { navController.popBackStack() },
                        onItemClick = { url ->
                            if (url.contains("/series/")) {
                                navController.navigate("tvshow_detail?url=${URLEncoder.encode(url, "UTF-8")}")
                            } else {
                                navController.navigate("movie_detail?url=${URLEncoder.encode(url, "UTF-8")}")
                            }
                        }
                    )
                }

                composable("settings") {
                    SettingsScreen(
                        onBackClick = { navController.popBackStack() },
                        onRefresh = {
                            navController.navigate("home") {
                                popUpTo("home") { inclusive = true }
                            }
                        }
                    )
                }

                composable("search") {
                    SearchScreen(
                        onBackClick = { navController.popBackStack() },
                        onItemClick = { url ->
                            if (url.contains("/series/")) {
                                navController.navigate("tvshow_detail?url=${URLEncoder.encode(url, "UTF-8")}")
                            } else {
                                navController.navigate("movie_detail?url=${URLEncoder.encode(url, "UTF-8")}")
                            }
                        }
                    )
                }

                composable(
                    route = "movie_detail?url={url}",
                    arguments = listOf(
                        navArgument("url") { type = NavType.StringType }
                    )
                ) { backStackEntry ->
                    val url = backStackEntry.arguments?.getString("url") ?: ""
                    // Route arguments are plain strings, so the stream list is sent to the player
                    // as URL-encoded Gson JSON. postId is not forwarded.
                    MovieDetailScreen(
                        url = url,
                        onBackClick = {
                            navController.popBackStack()
                        },
                        onPlayClick = { postId, title, streams ->
                            // Encode streams JSON string to pass via Navigation args
                            val gson = com.google.gson.Gson()
                            val streamsJson = gson.toJson(streams)
                            val encodedStreams = URLEncoder.encode(streamsJson, "UTF-8")
                            val encodedTitle = URLEncoder.encode(title, "UTF-8")
                            
                            navController.navigate(
                                "player?title=${encodedTitle}&streams=${encodedStreams}"
                            )
                        }
                    )
                }

                composable(
                    route = "tvshow_detail?url={url}",
                    arguments = listOf(
                        navArgument("url") { type = NavType.StringType }
                    )
                ) { backStackEntry ->
                    val url = backStackEntry.arguments?.getString("url") ?: ""
                    // Builds the player route exactly as the movie screen does, so both detail
                    // screens reach the same player destination.
                    TVShowDetailScreen(
                        url = url,
                        onBackClick = {
                            navController.popBackStack()
                        },
                        onPlayClick = { postId, title, streams ->
                            val gson = com.google.gson.Gson()
                            val streamsJson = gson.toJson(streams)
                            val encodedStreams = URLEncoder.encode(streamsJson, "UTF-8")
                            val encodedTitle = URLEncoder.encode(title, "UTF-8")

                            navController.navigate(
                                "player?title=${encodedTitle}&streams=${encodedStreams}"
                            )
                        }
                    )
                }

                composable(
                    route = "player?title={title}&streams={streams}",
                    arguments = listOf(
                        navArgument("title") { type = NavType.StringType },
                        navArgument("streams") { type = NavType.StringType }
                    )
                ) { backStackEntry ->
                    val titleEncoded = backStackEntry.arguments?.getString("title") ?: ""
                    // Mirrors the URLEncoder.encode applied when the player route was built.
                    val title = URLDecoder.decode(titleEncoded, "UTF-8")
                    
                    val streamsJsonEncoded = backStackEntry.arguments?.getString("streams") ?: ""
                    val streamsJson = URLDecoder.decode(streamsJsonEncoded, "UTF-8")
                    
                    val gson = com.google.gson.Gson()
                    // The TypeToken keeps the element type through erasure. Without it, Gson would
                    // return generic maps instead of StreamItem objects.
                    val streamsListType = object : com.google.gson.reflect.TypeToken<List<com.dalreren.tv.data.model.StreamItem>>() {}.type
                    // Gson returns null for empty input, for example a missing streams argument,
                    // so the player then gets an empty list.
                    val streams: List<com.dalreren.tv.data.model.StreamItem> = gson.fromJson(streamsJson, streamsListType) ?: emptyList()
                    
                    PlayerScreen(
                        streams = streams,
                        title = title,
                        onBackClick = {
                            navController.popBackStack()
                        }
                    )
                }
            }
        }
    }
}
