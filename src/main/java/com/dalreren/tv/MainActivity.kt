/*
 * Hosts the whole UI as one Compose navigation graph that starts at the home screen. Screens never
 * receive the controller; they get lambdas that build a route through Screen and push it, or pop
 * back. Destinations with arguments declare them as typed navArguments and read them from the back
 * stack entry's bundle, falling back to an empty string or 0 when a value is absent, before
 * passing plain values to the screen composable.
 */
package com.dalreren.tv

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import com.dalreren.tv.ui.navigation.Screen
import com.dalreren.tv.ui.screens.category.CategoryScreen
import com.dalreren.tv.ui.screens.detail.DetailScreen
import com.dalreren.tv.ui.screens.home.HomeScreen
import com.dalreren.tv.ui.screens.player.PlayerScreen
import com.dalreren.tv.ui.screens.search.SearchScreen
import com.dalreren.tv.ui.screens.settings.SettingsScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // Remembered so the same controller and back stack survive recomposition of the
            // content.
            val navController = rememberNavController()
            
            // Route strings here must match the ones that Screen's createRoute builds for
            // navigate().
            NavHost(
                navController = navController,
                startDestination = Screen.Home.route
            ) {
                composable(Screen.Home.route) {
                    // Movies, shows and episodes all open the one detail route; the card's type
                    // tells the detail screen what to load. Favorites are the home's
                    // continue-watching row, so they need no route of their own.
                    HomeScreen(
                        onNavigateToDetail = { type, url ->
                            navController.navigate(Screen.Detail.createRoute(type, url))
                        },
                        onNavigateToPlayer = { postId, title ->
                            navController.navigate(Screen.Player.createRoute(postId, title))
                        },
                        onNavigateToSearch = {
                            navController.navigate(Screen.Search.route)
                        },
                        onNavigateToCategory = { title, url ->
                            navController.navigate(Screen.Category.createRoute(title, url))
                        },
                        onNavigateToSettings = {
                            navController.navigate(Screen.Settings.route)
                        }
                    )
                }

                composable(Screen.Settings.route) {
                    SettingsScreen(
                        onBackClick = { navController.popBackStack() },
                        onRefresh = {
                            navController.navigate(Screen.Home.route) {
                                // Pops everything up to and including the existing home entry,
                                // then pushes a new one, so the stack holds a single freshly
                                // created home instead of a second copy on top of settings.
                                popUpTo(Screen.Home.route) { inclusive = true }
                            }
                        }
                    )
                }

                // Search only leads on to detail; back pops it off the stack.
                composable(Screen.Search.route) {
                    SearchScreen(
                        onNavigateToDetail = { type, url ->
                            navController.navigate(Screen.Detail.createRoute(type, url))
                        },
                        onNavigateBack = { navController.popBackStack() }
                    )
                }

                // The argument names must match the placeholders in Screen.Category.route, or the
                // bundle lookups below find nothing and the screen gets empty strings.
                composable(
                    route = Screen.Category.route,
                    arguments = listOf(
                        navArgument("title") { type = NavType.StringType },
                        navArgument("encodedUrl") { type = NavType.StringType }
                    )
                ) { backStackEntry ->
                    // Navigation has already decoded the Uri.encode applied when the route was built.
                    val title = backStackEntry.arguments?.getString("title") ?: ""
                    val url = backStackEntry.arguments?.getString("encodedUrl") ?: ""
                    CategoryScreen(
                        title = title,
                        url = url,
                        onNavigateToDetail = { type, itemUrl ->
                            navController.navigate(Screen.Detail.createRoute(type, itemUrl))
                        },
                        onNavigateBack = { navController.popBackStack() }
                    )
                }

                // Detail can push another detail on top of itself, so following links from one
                // item to the next stacks entries and back walks through them in reverse.
                composable(
                    route = Screen.Detail.route,
                    arguments = listOf(
                        navArgument("type") { type = NavType.StringType },
                        navArgument("encodedUrl") { type = NavType.StringType }
                    )
                ) { backStackEntry ->
                    val type = backStackEntry.arguments?.getString("type") ?: ""
                    val url = backStackEntry.arguments?.getString("encodedUrl") ?: ""
                    // Route arguments are plain strings, so the player gets the post id and title
                    // and loads the streams itself.
                    DetailScreen(
                        type = type,
                        url = url,
                        onNavigateToDetail = { nextType, nextUrl ->
                            navController.navigate(Screen.Detail.createRoute(nextType, nextUrl))
                        },
                        onNavigateToPlayer = { postId, title ->
                            navController.navigate(Screen.Player.createRoute(postId, title))
                        },
                        onNavigateBack = {
                            navController.popBackStack()
                        }
                    )
                }

                // postId is declared LongType so its route segment is parsed as a number; getLong
                // gives 0L when the key is absent.
                composable(
                    route = Screen.Player.route,
                    arguments = listOf(
                        navArgument("postId") { type = NavType.LongType },
                        navArgument("title") { type = NavType.StringType }
                    )
                ) { backStackEntry ->
                    val postId = backStackEntry.arguments?.getLong("postId") ?: 0L
                    val title = backStackEntry.arguments?.getString("title") ?: ""
                    
                    // Back only pops, returning to whichever screen pushed the player, home or
                    // detail.
                    PlayerScreen(
                        postId = postId,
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
