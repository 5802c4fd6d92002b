/*
 * Configures a popUpTo call so that the target destination itself is popped too.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.PopUpToBuilder

internal class PopUpToInclusive : Function1<PopUpToBuilder, Unit> {
    override operator fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
