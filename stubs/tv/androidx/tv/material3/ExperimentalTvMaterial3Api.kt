// Stands in for androidx.tv (tv-material), written here from its callers because no registry
// serves it. It holds only what the app's files use.

package androidx.tv.material3

/** Marks tv-material API that callers opt into with @OptIn. */
@RequiresOptIn(message = "This tv-material API is experimental and likely to change or be removed in the future.")
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTvMaterial3Api
