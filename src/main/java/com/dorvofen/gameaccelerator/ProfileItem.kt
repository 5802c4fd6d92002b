/*
 * Lazy-list item that shows the user's profile and dashboard stats in a ProfileCard. The item
 * scope parameter goes unused.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvofen.gameaccelerator.model.UserDashboardStats
import com.dorvofen.gameaccelerator.model.UserProfile

internal class ProfileItem(
    private val user: UserProfile,
    private val stats: UserDashboardStats,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        ProfileCard(user = user, stats = stats)
    }
}
