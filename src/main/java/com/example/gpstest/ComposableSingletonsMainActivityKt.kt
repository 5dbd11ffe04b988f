/*
 * Adapts plain composable content into the two function shapes that slot parameters take:
 * MainActivitySlot is a Function2<Composer, Int, Unit> for title, text and label slots, and
 * MainActivityRowSlot is a Function3<RowScope, Composer, Int, Unit> for button content. Each
 * numbered object is one fixed slot that is built once as a singleton. When code inside the
 * singleton object registers a block, the extension below builds the runtime lambda for it. If the
 * block is a row slot, that lambda is wrapped so only the three-argument shape matches. The
 * objects hold no mutable state, and they need no order of calls.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda

/**
 * A constant slot content of the root-level screens, as `ComposableSingletons$MainActivityKt`
 * wraps it: a dialog title or text, or a field label. Built from a label, or from the content
 * itself; a slot that no screen fills yet shows nothing.
 */
@Suppress("UNCHECKED_CAST")
internal abstract class MainActivitySlot(private val content: @Composable () -> Unit = {}) : Function2<Composer, Int, Unit> {
    // A label slot draws the string with Text's default style and passes it on unchanged.
    constructor(label: String) : this({ Text(label) })

    // Read by the singleton object in place of the JVM field of the same name.
    val INSTANCE: Any get() = this

    // A @Composable () -> Unit value is a Function2<Composer, Int, Unit> at run time.
    override fun invoke(composer: Composer, changed: Int) = (content as (Composer, Int) -> Unit)(composer, changed)
}

/**
 * The same for a button's content: the RowScope receiver goes unused, so only the force bit of
 * the changed flags is handed on.
 */
@Suppress("UNCHECKED_CAST")
internal abstract class MainActivityRowSlot(private val content: @Composable () -> Unit = {}) : Function3<RowScope, Composer, Int, Unit> {
    constructor(label: String) : this({ Text(label) })

    // An object's JVM INSTANCE field cannot be named from Kotlin, so this getter gives each
    // row-slot object a readable INSTANCE that is the object itself.
    val INSTANCE: Any get() = this

    // Bit 0 is the force bit, and the bits above it describe the RowScope parameter that the
    // no-argument content lacks. Masking clears those upper bits. For example, changed = 11
    // (0b1011) becomes 1, and changed = 6 (0b0110) becomes 0, so the content is then not forced.
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) = (content as (Composer, Int) -> Unit)(composer, changed and 1)
}

/**
 * Stands in for the runtime's composableLambdaInstance inside the singleton object (an extension on
 * its implicit receiver wins over the imported function). Kotlin checks a cast to a function type
 * by arity, and the runtime's lambda counts as a Function2 first, so the Function3 (button content)
 * entries get a wrapper that is a Function3 only and calls the same lambda.
 */
@Suppress("UnusedReceiverParameter")
internal fun `ComposableSingletons$MainActivityKt`.composableLambdaInstance(key: Int, tracked: Boolean, block: Any): Any {
    // The fully qualified name is needed here. Inside this extension an unqualified call would
    // resolve to the extension itself and recurse without end.
    val lambda = androidx.compose.runtime.internal.composableLambdaInstance(key, tracked, block)
    // Only row slots are wrapped. Plain slots, and any other block, get the runtime lambda
    // unchanged. The result is typed Any, so the caller's cast decides which shape is used.
    return if (block is MainActivityRowSlot) RowContentLambda(lambda) else lambda
}

/**
 * This wrapper implements Function3 and not Function2. An is-check or cast against the
 * two-argument shape fails, and the three-argument one succeeds. Its Any? parameters accept
 * whatever scope the caller passes.
 */
private class RowContentLambda(private val lambda: ComposableLambda) : Function3<Any?, Composer, Int, Any?> {
    /**
     * Passes scope, composer and flags unchanged to the runtime lambda's three-argument invoke,
     * which then runs the slot with them.
     */
    override fun invoke(scope: Any?, composer: Composer, changed: Int) = lambda(scope, composer, changed)
}

/**
 * The number in each object's name is its slot index. The label string is exactly the text that
 * Text draws, and the base class decides whether the object serves as button content or as a plain
 * slot.
 */
internal object `ComposableSingletons$MainActivityKt$1` : MainActivityRowSlot("同意并获取")
internal object `ComposableSingletons$MainActivityKt$2` : MainActivityRowSlot("上传合拍照片")
/**
 * An object built with no argument gets the default empty content, which composes nothing when
 * invoked.
 */
internal object `ComposableSingletons$MainActivityKt$3` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$4` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$5` : MainActivityRowSlot("删除")
internal object `ComposableSingletons$MainActivityKt$6` : MainActivityRowSlot("刷新")
internal object `ComposableSingletons$MainActivityKt$7` : MainActivityRowSlot("新建角色")
internal object `ComposableSingletons$MainActivityKt$8` : MainActivityRowSlot("编辑")
/**
 * The same label appears in several objects, for example $5, $9 and $16. These are separate
 * instances, so editing one label changes only that slot.
 */
internal object `ComposableSingletons$MainActivityKt$9` : MainActivityRowSlot("删除")
internal object `ComposableSingletons$MainActivityKt$10` : MainActivityRowSlot("上传角色头像")
internal object `ComposableSingletons$MainActivityKt$11` : MainActivityRowSlot("上传形象图")
internal object `ComposableSingletons$MainActivityKt$12` : MainActivityRowSlot("保存角色")
internal object `ComposableSingletons$MainActivityKt$13` : MainActivityRowSlot("取消")
internal object `ComposableSingletons$MainActivityKt$14` : MainActivityRowSlot("取消")
internal object `ComposableSingletons$MainActivityKt$15` : MainActivityRowSlot("上传场景")
internal object `ComposableSingletons$MainActivityKt$16` : MainActivityRowSlot("删除")
/**
 * The base class must match the slot the object fills. Swapping it changes which function type the
 * object and its registered lambda satisfy, and so whether the caller's cast succeeds.
 */
internal object `ComposableSingletons$MainActivityKt$17` : MainActivitySlot("删除合拍照片？")
internal object `ComposableSingletons$MainActivityKt$18` : MainActivityRowSlot("确认兑换")
internal object `ComposableSingletons$MainActivityKt$19` : MainActivityRowSlot("取消")
internal object `ComposableSingletons$MainActivityKt$20` : MainActivitySlot("删除后需要重新上传。")
/**
 * The "-" and "+" slots are ordinary row slots, and their single character is drawn as is.
 */
internal object `ComposableSingletons$MainActivityKt$21` : MainActivityRowSlot("-")
internal object `ComposableSingletons$MainActivityKt$22` : MainActivitySlot("角色名字")
internal object `ComposableSingletons$MainActivityKt$23` : MainActivitySlot("删除场景照片？")
internal object `ComposableSingletons$MainActivityKt$24` : MainActivityRowSlot("+")
internal object `ComposableSingletons$MainActivityKt$25` : MainActivitySlot("后端地址")
internal object `ComposableSingletons$MainActivityKt$26` : MainActivitySlot("删除后这张照片不再用于生成。")
internal object `ComposableSingletons$MainActivityKt$27` : MainActivityRowSlot("保存")
internal object `ComposableSingletons$MainActivityKt$28` : MainActivityRowSlot("关闭")
internal object `ComposableSingletons$MainActivityKt$29` : MainActivityRowSlot("上个月")
internal object `ComposableSingletons$MainActivityKt$30` : MainActivityRowSlot("下个月")
internal object `ComposableSingletons$MainActivityKt$31` : MainActivitySlot("兑换码")
internal object `ComposableSingletons$MainActivityKt$32` : MainActivityRowSlot("确定")
internal object `ComposableSingletons$MainActivityKt$33` : MainActivitySlot("切换角色")
internal object `ComposableSingletons$MainActivityKt$34` : MainActivityRowSlot("开始记录")
internal object `ComposableSingletons$MainActivityKt$35` : MainActivityRowSlot("取消")
/**
 * This slot takes its content directly and runs TermsLabel instead of drawing a string.
 */
internal object `ComposableSingletons$MainActivityKt$36` : MainActivityRowSlot({ TermsLabel() })
internal object `ComposableSingletons$MainActivityKt$37` : MainActivitySlot("保存到相册？")
internal object `ComposableSingletons$MainActivityKt$38` : MainActivitySlot("把这张照片保存到相册？")
internal object `ComposableSingletons$MainActivityKt$39` : MainActivityRowSlot("停止记录")
internal object `ComposableSingletons$MainActivityKt$40` : MainActivityRowSlot("继续记录")
internal object `ComposableSingletons$MainActivityKt$41` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$42` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$43` : MainActivityRowSlot("返回")
internal object `ComposableSingletons$MainActivityKt$44` : MainActivityRowSlot("开始记录")
internal object `ComposableSingletons$MainActivityKt$45` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$46` : MainActivitySlot()
/**
 * Like $36, this slot runs a composable (PrivacyLabel) instead of a label.
 */
internal object `ComposableSingletons$MainActivityKt$47` : MainActivityRowSlot({ PrivacyLabel() })
internal object `ComposableSingletons$MainActivityKt$48` : MainActivityRowSlot("停止记录")
internal object `ComposableSingletons$MainActivityKt$49` : MainActivityRowSlot("清空本地数据")
internal object `ComposableSingletons$MainActivityKt$50` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$51` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$52` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$53` : MainActivityRowSlot("停止今日记录")
internal object `ComposableSingletons$MainActivityKt$54` : MainActivityRowSlot("继续同行")
internal object `ComposableSingletons$MainActivityKt$55` : MainActivityRowSlot("开始同行")
internal object `ComposableSingletons$MainActivityKt$56` : MainActivityRowSlot("修改目标")
internal object `ComposableSingletons$MainActivityKt$57` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$58` : MainActivityRowSlot("退出登录")
internal object `ComposableSingletons$MainActivityKt$59` : MainActivityRowSlot("关闭")
internal object `ComposableSingletons$MainActivityKt$60` : MainActivityRowSlot("停止计划")
internal object `ComposableSingletons$MainActivityKt$61` : MainActivityRowSlot("取消")
internal object `ComposableSingletons$MainActivityKt$62` : MainActivityRowSlot("停止记录")
internal object `ComposableSingletons$MainActivityKt$63` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$64` : MainActivityRowSlot("取消")
internal object `ComposableSingletons$MainActivityKt$65` : MainActivityRowSlot("管理角色")
internal object `ComposableSingletons$MainActivityKt$66` : MainActivityRowSlot("上一页")
internal object `ComposableSingletons$MainActivityKt$67` : MainActivityRowSlot("下一页")
internal object `ComposableSingletons$MainActivityKt$68` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$69` : MainActivityRowSlot("知道了")
internal object `ComposableSingletons$MainActivityKt$70` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$71` : MainActivityRowSlot("关闭")
internal object `ComposableSingletons$MainActivityKt$72` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$73` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$74` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$75` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$76` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$77` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$78` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$79` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$80` : MainActivitySlot("照片未通过审核")
internal object `ComposableSingletons$MainActivityKt$81` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$82` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$83` : MainActivityRowSlot()
/**
 * From here on, the row and plain slots follow no pattern by index. Each object's base is set by
 * its own slot alone.
 */
internal object `ComposableSingletons$MainActivityKt$84` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$85` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$86` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$87` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$88` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$89` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$90` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$91` : MainActivityRowSlot("删除合拍照片")
internal object `ComposableSingletons$MainActivityKt$92` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$93` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$94` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$95` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$96` : MainActivitySlot()
internal object `ComposableSingletons$MainActivityKt$97` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$98` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$99` : MainActivityRowSlot()
internal object `ComposableSingletons$MainActivityKt$100` : MainActivityRowSlot()
/**
 * This is the highest index defined here.
 */
internal object `ComposableSingletons$MainActivityKt$101` : MainActivityRowSlot()
