/*
 * Holds long-lived composable lambdas, one per field, so the UI code can pass the same lambda
 * object on every recomposition. Each field hands composableLambdaInstance three things: an Int
 * group key, tracked set to false, and a body taken from the INSTANCE of a separately named class.
 * It then narrows the returned ComposableLambda to a two- or three-argument function type. Fields
 * typed Function3 take a RowScope receiver, then the Composer and an Int of change flags; fields
 * typed Function2 take only the Composer and the flags. The fields share no state and need no call
 * order.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by MainActivity, each keyed for recomposition.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$MainActivityKt` {

    /**
     * composableLambdaInstance, unlike the remember-based composableLambda, needs no Composer to
     * build the wrapper, so it can run here in a static initializer outside any composition. The
     * Int is the key the composer gives this lambda's group. Because it is a constant held in a
     * val, the key is identical on every recomposition, so the group's slots line up each time.
     * With tracked false, the runtime keeps no record of which scopes read the lambda, which suits
     * a wrapper whose body is never replaced.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1796019576, false, `ComposableSingletons$MainActivityKt$1`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The class suffix does not follow the field number. lambda_2 draws its body from $14, while
     * lambda_14 further down draws from $8. Find a body by the suffix written on the line, never
     * by the field's own index.
     */
    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1698363706, false, `ComposableSingletons$MainActivityKt$14`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This is the first field typed Function2. It has no RowScope receiver and is invoked as
     * lambda_3(composer, changed). Passing it where a RowScope lambda is expected does not
     * type-check. Negative keys such as the one here are ordinary Int values to the composer.
     */
    internal val lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-57111869, false, `ComposableSingletons$MainActivityKt$25`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * The RowScope receiver matches the content parameter of Row and of other slots declared as
     * RowScope.() -> Unit. Inside such a body, the row-only modifiers that RowScope provides are
     * in scope.
     */
    internal val lambda_4: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-584488759, false, `ComposableSingletons$MainActivityKt$36`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Reading the same val always returns the same object, so a composable that receives it sees
     * an equal argument on recomposition. This lets the runtime skip that composable instead of
     * rerunning it because of a fresh lambda.
     */
    internal val lambda_5: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(584428812, false, `ComposableSingletons$MainActivityKt$47`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_6: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-195206380, false, `ComposableSingletons$MainActivityKt$58`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_7: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-2102752117, false, `ComposableSingletons$MainActivityKt$69`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_8: Function2<Composer, Int, Unit> =
        composableLambdaInstance(486674589, false, `ComposableSingletons$MainActivityKt$80`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_9: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1920865546, false, `ComposableSingletons$MainActivityKt$91`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * lambda_10 takes $2, and lambda_11 through lambda_19 take $5 through $13 in sequence. $3 and
     * $4 go unused until lambda_100 and lambda_101 at the end of the object.
     */
    internal val lambda_10: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-383702221, false, `ComposableSingletons$MainActivityKt$2`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_11: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1462290632, false, `ComposableSingletons$MainActivityKt$5`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_12: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1398012040, false, `ComposableSingletons$MainActivityKt$6`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_13: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1816560107, false, `ComposableSingletons$MainActivityKt$7`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_14: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1339806851, false, `ComposableSingletons$MainActivityKt$8`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_15: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(490695380, false, `ComposableSingletons$MainActivityKt$9`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_16: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-963420152, false, `ComposableSingletons$MainActivityKt$10`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_17: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-113265551, false, `ComposableSingletons$MainActivityKt$11`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_18: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1132436785, false, `ComposableSingletons$MainActivityKt$12`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_19: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(2087222106, false, `ComposableSingletons$MainActivityKt$13`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The run resumes after $14, which lambda_2 already holds. lambda_20 through lambda_29 read
     * $15 through $24, each five below its own field number.
     */
    internal val lambda_20: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1981672543, false, `ComposableSingletons$MainActivityKt$15`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_21: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-548210139, false, `ComposableSingletons$MainActivityKt$16`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Function2 and Function3 fields are interleaved, so the type written on each field decides
     * where it may be used, not the type of its neighbours. The cast must match the arity the body
     * expects. A wrong arity still compiles but fails with a ClassCastException only when the
     * lambda is invoked.
     */
    internal val lambda_22: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1636533932, false, `ComposableSingletons$MainActivityKt$17`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_23: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-827199052, false, `ComposableSingletons$MainActivityKt$18`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_24: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1355264875, false, `ComposableSingletons$MainActivityKt$19`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_25: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-21447339, false, `ComposableSingletons$MainActivityKt$20`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_26: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-550358353, false, `ComposableSingletons$MainActivityKt$21`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_27: Function2<Composer, Int, Unit> =
        composableLambdaInstance(879620596, false, `ComposableSingletons$MainActivityKt$22`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_28: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-218277819, false, `ComposableSingletons$MainActivityKt$23`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_29: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(350709582, false, `ComposableSingletons$MainActivityKt$24`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    /**
     * $25 is stepped over because lambda_3 already holds it. lambda_30 through lambda_39 read $26
     * through $35.
     */
    internal val lambda_30: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1780688531, false, `ComposableSingletons$MainActivityKt$26`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_31: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1864550624, false, `ComposableSingletons$MainActivityKt$27`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_32: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1669657111, false, `ComposableSingletons$MainActivityKt$28`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_33: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1128356894, false, `ComposableSingletons$MainActivityKt$29`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_34: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1251777517, false, `ComposableSingletons$MainActivityKt$30`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_35: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1613210830, false, `ComposableSingletons$MainActivityKt$31`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_36: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(2029424829, false, `ComposableSingletons$MainActivityKt$32`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_37: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-712142895, false, `ComposableSingletons$MainActivityKt$33`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_38: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-887766833, false, `ComposableSingletons$MainActivityKt$34`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_39: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1154284725, false, `ComposableSingletons$MainActivityKt$35`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    /**
     * $36 belongs to lambda_4, so lambda_40 starts at $37, and the run ends with lambda_49 reading
     * $46.
     */
    internal val lambda_40: Function2<Composer, Int, Unit> =
        composableLambdaInstance(586783803, false, `ComposableSingletons$MainActivityKt$37`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_41: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1346918042, false, `ComposableSingletons$MainActivityKt$38`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_42: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-688899039, false, `ComposableSingletons$MainActivityKt$39`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_43: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1816509085, false, `ComposableSingletons$MainActivityKt$40`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_44: Function2<Composer, Int, Unit> =
        composableLambdaInstance(2129413005, false, `ComposableSingletons$MainActivityKt$41`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_45: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1452356372, false, `ComposableSingletons$MainActivityKt$42`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_46: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1494733016, false, `ComposableSingletons$MainActivityKt$43`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_47: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(79610532, false, `ComposableSingletons$MainActivityKt$44`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_48: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1790779500, false, `ComposableSingletons$MainActivityKt$45`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_49: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1446216141, false, `ComposableSingletons$MainActivityKt$46`.INSTANCE) as Function2<Composer, Int, Unit>
    /**
     * $47 belongs to lambda_5, so lambda_50 through lambda_59 read $48 through $57, two below each
     * field number.
     */
    internal val lambda_50: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1364474532, false, `ComposableSingletons$MainActivityKt$48`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_51: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1241053909, false, `ComposableSingletons$MainActivityKt$49`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_52: Function2<Composer, Int, Unit> =
        composableLambdaInstance(188925040, false, `ComposableSingletons$MainActivityKt$50`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_53: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-876042191, false, `ComposableSingletons$MainActivityKt$51`.INSTANCE) as Function2<Composer, Int, Unit>
    /**
     * lambda_52, lambda_53 and lambda_54 are three Function2 fields in a row. Each is a separate
     * instance with its own key, so they occupy distinct groups even when called from the same
     * parent.
     */
    internal val lambda_54: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1288786588, false, `ComposableSingletons$MainActivityKt$52`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_55: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1719159947, false, `ComposableSingletons$MainActivityKt$53`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_56: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-840868002, false, `ComposableSingletons$MainActivityKt$54`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_57: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(292028105, false, `ComposableSingletons$MainActivityKt$55`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_58: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1357704565, false, `ComposableSingletons$MainActivityKt$56`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_59: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1342497834, false, `ComposableSingletons$MainActivityKt$57`.INSTANCE) as Function2<Composer, Int, Unit>
    /**
     * $58 belongs to lambda_6, so lambda_60 through lambda_69 read $59 through $68.
     */
    internal val lambda_60: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1781074102, false, `ComposableSingletons$MainActivityKt$59`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_61: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1270354111, false, `ComposableSingletons$MainActivityKt$60`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_62: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(2077144455, false, `ComposableSingletons$MainActivityKt$61`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_63: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(759012293, false, `ComposableSingletons$MainActivityKt$62`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_64: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1000767200, false, `ComposableSingletons$MainActivityKt$63`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_65: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(907101256, false, `ComposableSingletons$MainActivityKt$64`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_66: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-459124175, false, `ComposableSingletons$MainActivityKt$65`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_67: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(269097364, false, `ComposableSingletons$MainActivityKt$66`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_68: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(607384914, false, `ComposableSingletons$MainActivityKt$67`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_69: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1086939603, false, `ComposableSingletons$MainActivityKt$68`.INSTANCE) as Function2<Composer, Int, Unit>
    /**
     * lambda_70 through lambda_79 read suffixes equal to their own numbers, $70 to $79, after
     * lambda_7 took $69. The match holds only within this run of ten.
     */
    internal val lambda_70: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-917795828, false, `ComposableSingletons$MainActivityKt$70`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_71: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1246832039, false, `ComposableSingletons$MainActivityKt$71`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_72: Function2<Composer, Int, Unit> =
        composableLambdaInstance(370004634, false, `ComposableSingletons$MainActivityKt$72`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_73: Function2<Composer, Int, Unit> =
        composableLambdaInstance(586275537, false, `ComposableSingletons$MainActivityKt$73`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_74: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(755470842, false, `ComposableSingletons$MainActivityKt$74`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_75: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-504388952, false, `ComposableSingletons$MainActivityKt$75`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_76: Function2<Composer, Int, Unit> =
        composableLambdaInstance(900168460, false, `ComposableSingletons$MainActivityKt$76`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_77: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(972567876, false, `ComposableSingletons$MainActivityKt$77`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_78: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-2091122245, false, `ComposableSingletons$MainActivityKt$78`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_79: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1005764420, false, `ComposableSingletons$MainActivityKt$79`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    /**
     * $80 belongs to lambda_8, so from here the suffix runs one ahead again. lambda_80 reads $81,
     * and lambda_89 reads $90.
     */
    internal val lambda_80: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-368479692, false, `ComposableSingletons$MainActivityKt$81`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_81: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1060314381, false, `ComposableSingletons$MainActivityKt$82`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_82: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1241755375, false, `ComposableSingletons$MainActivityKt$83`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_83: Function2<Composer, Int, Unit> =
        composableLambdaInstance(199701025, false, `ComposableSingletons$MainActivityKt$84`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_84: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1037157022, false, `ComposableSingletons$MainActivityKt$85`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_85: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1893244942, false, `ComposableSingletons$MainActivityKt$86`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_86: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-408824814, false, `ComposableSingletons$MainActivityKt$87`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_87: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1032631586, false, `ComposableSingletons$MainActivityKt$88`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_88: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-204226461, false, `ComposableSingletons$MainActivityKt$89`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_89: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1568181420, false, `ComposableSingletons$MainActivityKt$90`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    /**
     * $91 belongs to lambda_9, so lambda_90 through lambda_99 read $92 through $101, two ahead of
     * each field number.
     */
    internal val lambda_90: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1184438013, false, `ComposableSingletons$MainActivityKt$92`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_91: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1896244552, false, `ComposableSingletons$MainActivityKt$93`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_92: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(76691680, false, `ComposableSingletons$MainActivityKt$94`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_93: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1560219152, false, `ComposableSingletons$MainActivityKt$95`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_94: Function2<Composer, Int, Unit> =
        composableLambdaInstance(2040800297, false, `ComposableSingletons$MainActivityKt$96`.INSTANCE) as Function2<Composer, Int, Unit>
    internal val lambda_95: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-389205997, false, `ComposableSingletons$MainActivityKt$97`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_96: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(420761929, false, `ComposableSingletons$MainActivityKt$98`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_97: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1158776245, false, `ComposableSingletons$MainActivityKt$99`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_98: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(997728103, false, `ComposableSingletons$MainActivityKt$100`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_99: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(434413744, false, `ComposableSingletons$MainActivityKt$101`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    /**
     * The last two fields take $3 and $4, the suffixes left out when the run began at lambda_10.
     * Across the object, every suffix from $1 through $101 is used exactly once, and no body is
     * shared by two fields.
     */
    internal val lambda_100: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-464939598, false, `ComposableSingletons$MainActivityKt$3`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    /**
     * This is the last field built by the single eager initializer. Every field declared here is
     * allocated at the first access to the object, even if its lambda is never shown, so each
     * added field adds to that one-time cost.
     */
    internal val lambda_101: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-42704178, false, `ComposableSingletons$MainActivityKt$4`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
}
