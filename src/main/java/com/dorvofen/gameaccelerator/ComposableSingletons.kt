/*
 * Holds one fixed set of composable lambdas that callers pass as content slots, so each slot
 * receives a shared instance rather than a new lambda on every composition. Most entries are
 * wrapped by composableLambdaInstance with an integer key and false as the tracked flag. The three
 * legal-page values are plain composable function values. The entries fall into empty no-argument
 * slots, spacers that take a RowScope, ColumnScope or LazyItemScope receiver, and the legal-page
 * callers. All are created together on first access, and none reads or writes shared state, so
 * callers need no call order.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared, capture-free composable lambdas used by the MainActivity screens.
@Suppress("UNCHECKED_CAST")
object ComposableSingletons {

    /**
     * Each entry is built once, when the object is first accessed, and the same instance is reused
     * on every recomposition, so a body here must not capture outer state. Entries with a scope
     * argument stay typed as the ComposableLambda the runtime returns; casting those to a FunctionN
     * type fails when the object is initialized.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -970439405,
        false,
        @Composable {}
    ) as Function2<Composer, Int, Unit>

    /**
     * Like lambda_1, this has an empty body that emits nothing; the cast lets a caller invoke it
     * directly with the Composer and Int arguments that every composable call receives.
     */
    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1020690376,
        false,
        @Composable {}
    ) as Function2<Composer, Int, Unit>

    /**
     * This is another empty no-argument slot, kept as a separate instance under its own key.
     */
    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -798964852,
        false,
        @Composable {}
    ) as Function2<Composer, Int, Unit>

    /**
     * Each legal-page value only calls LegalPage with a constant path under "legal/", so it
     * captures nothing; pointing a slot at another page means changing only that string.
     */
    internal val termsPage: @Composable () -> Unit = { LegalPage("legal/terms") }

    internal val privacyPage: @Composable () -> Unit = { LegalPage("legal/privacy") }

    internal val violationPage: @Composable () -> Unit = { LegalPage("legal/violation") }

    /**
     * This takes a RowScope receiver, ignores it and draws nothing; lambda_8 has the same shape
     * under a different key.
     */
    internal val lambda_7: ComposableLambda = composableLambdaInstance(
        959758162,
        false,
        @Composable { _: RowScope -> }
    )

    internal val lambda_8: ComposableLambda = composableLambdaInstance(
        -1770999301,
        false,
        @Composable { _: RowScope -> }
    )

    /**
     * Entries lambda_9 through lambda_14 are empty no-argument slots like lambda_1, each with its
     * own key.
     */
    internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(
        130898147,
        false,
        @Composable {}
    ) as Function2<Composer, Int, Unit>

    internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(
        861508736,
        false,
        @Composable {}
    ) as Function2<Composer, Int, Unit>

    internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -970797030,
        false,
        @Composable {}
    ) as Function2<Composer, Int, Unit>

    internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1066309751,
        false,
        @Composable {}
    ) as Function2<Composer, Int, Unit>

    internal val lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(
        612943621,
        false,
        @Composable {}
    ) as Function2<Composer, Int, Unit>

    internal val lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(
        4644521,
        false,
        @Composable {}
    ) as Function2<Composer, Int, Unit>

    /**
     * With fillMaxHeight and no width modifier, this Spacer stretches to the row's height while
     * adding no width.
     */
    internal val lambda_15: ComposableLambda = composableLambdaInstance(
        -1343360086,
        false,
        @Composable { _: RowScope ->
            Spacer(Modifier.fillMaxHeight())
        }
    )

    /**
     * This single lazy item ignores its receiver and adds a fixed 10.dp vertical gap.
     */
    internal val lambda_16: ComposableLambda = composableLambdaInstance(
        -1626976961,
        false,
        @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(10.dp))
        }
    )

    /**
     * The Int is the item index that an index-based items call passes, and it is ignored, so each
     * item in that range draws the same 10.dp gap; for example, three items give 30.dp plus any
     * spacing the list places between items.
     */
    internal val lambda_17: ComposableLambda = composableLambdaInstance(
        -1126171961,
        false,
        @Composable { _: LazyItemScope, _: Int ->
            Spacer(Modifier.height(10.dp))
        }
    )

    /**
     * This larger 35.dp gap is a single lazy item; lambda_22 repeats it under another key.
     */
    internal val lambda_18: ComposableLambda = composableLambdaInstance(
        1838726695,
        false,
        @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(35.dp))
        }
    )

    /**
     * fillMaxWidth takes the whole width the row offers this child, and with no height modifier it
     * only occupies space.
     */
    internal val lambda_19: ComposableLambda = composableLambdaInstance(
        -662534611,
        false,
        @Composable { _: RowScope ->
            Spacer(Modifier.fillMaxWidth())
        }
    )

    internal val lambda_20: ComposableLambda = composableLambdaInstance(
        -1854443107,
        false,
        @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(8.dp))
        }
    )

    /**
     * This is the same indexed 10.dp spacer as lambda_17, kept as a separate instance.
     */
    internal val lambda_21: ComposableLambda = composableLambdaInstance(
        1046811416,
        false,
        @Composable { _: LazyItemScope, _: Int ->
            Spacer(Modifier.height(10.dp))
        }
    )

    internal val lambda_22: ComposableLambda = composableLambdaInstance(
        -1680473160,
        false,
        @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(35.dp))
        }
    )

    /**
     * Height 0.dp keeps an item in the list that takes no vertical space.
     */
    internal val lambda_23: ComposableLambda = composableLambdaInstance(
        -584783412,
        false,
        @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(0.dp))
        }
    )

    /**
     * This is the same full-width row spacer as lambda_19.
     */
    internal val lambda_24: ComposableLambda = composableLambdaInstance(
        -292655273,
        false,
        @Composable { _: RowScope ->
            Spacer(Modifier.fillMaxWidth())
        }
    )

    internal val lambda_25: ComposableLambda = composableLambdaInstance(
        -1815310922,
        false,
        @Composable { _: RowScope ->
            Spacer(Modifier.fillMaxWidth())
        }
    )

    /**
     * This is an empty no-argument slot like lambda_1.
     */
    internal val lambda_26: Function2<Composer, Int, Unit> = composableLambdaInstance(
        505479485,
        false,
        @Composable {}
    ) as Function2<Composer, Int, Unit>

    /**
     * This 8.dp item gap matches lambda_20 and lambda_28.
     */
    internal val lambda_27: ComposableLambda = composableLambdaInstance(
        1124171423,
        false,
        @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(8.dp))
        }
    )

    internal val lambda_28: ComposableLambda = composableLambdaInstance(
        1775403030,
        false,
        @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(8.dp))
        }
    )

    /**
     * The ColumnScope receiver ties this entry to a column content slot, where it adds 24.dp of
     * vertical space.
     */
    internal val lambda_29: ComposableLambda = composableLambdaInstance(
        -437009462,
        false,
        @Composable { _: ColumnScope ->
            Spacer(Modifier.height(24.dp))
        }
    )

    /**
     * Unlike the other lazy-item spacers, this one sets width rather than height, so it gives
     * 16.dp along the horizontal axis and no height.
     */
    internal val lambda_30: ComposableLambda = composableLambdaInstance(
        -1512641577,
        false,
        @Composable { _: LazyItemScope ->
            Spacer(Modifier.width(16.dp))
        }
    )

    /**
     * This is another 10.dp lazy item gap, matching lambda_16.
     */
    internal val lambda_31: ComposableLambda = composableLambdaInstance(
        501203801,
        false,
        @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(10.dp))
        }
    )
}
