/*
 * Extension helpers for RecyclerView screens: they expose a holder's root view and layout
 * position, replace every decoration on a grid refresh view's inner list, and set up a wrapping
 * flexbox list with dividers before attaching an adapter.
 */
package com.s.video.library.utils

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.s.video.library.R
import com.s.video.view.GeneralGridRefreshView

fun BaseViewHolder.getItemView(): View {
    return itemView
}

/**
 * 获取ViewHolder的位置
 */
fun BaseViewHolder.getItemPosition(): Int {
    // Layout position reflects the last layout pass, so it can lag the adapter while updates are
    // pending.
    return layoutPosition
}

// 修改替换装饰类
fun GeneralGridRefreshView.replaceItemDecoration(itemDecoration: RecyclerView.ItemDecoration) {
    // 移除原有的装饰（倒序移除，避免下标越界）
    if (appRecyclerView.itemDecorationCount > 0) {
        // With three decorations, i runs 2, 1, 0, so each removal targets the current last index.
        for (i in appRecyclerView.itemDecorationCount - 1 downTo 0) {
            appRecyclerView.removeItemDecorationAt(i)
        }
    }
    // 添加新装饰
    appRecyclerView.addItemDecoration(itemDecoration)
}


/**
 * 自适应宽高的流式布局
 */
fun <VH : RecyclerView.ViewHolder, A : RecyclerView.Adapter<VH>> A.bindToRVWithFlexManager(
    recyclerView: RecyclerView,
    @JustifyContent justifyContent: Int = 0,
) {
    val flexboxLayoutManager = FlexboxLayoutManager(recyclerView.context)
    // HORIZONTAL is 0, which the flexbox manager reads as row direction, so items flow left to
    // right and wrap.
    flexboxLayoutManager.flexDirection = LinearLayout.HORIZONTAL
    // The default 0 is FLEX_START, which packs each line toward the start.
    flexboxLayoutManager.justifyContent = justifyContent
    // 子Item沿交叉轴拉伸
    flexboxLayoutManager.alignItems = AlignItems.STRETCH
    recyclerView.layoutManager = flexboxLayoutManager
    // 设置ItemDecoration
    val itemDecoration = FlexboxItemDecoration(recyclerView.context)
    itemDecoration.setDrawable(recyclerView.context.getDrawable(R.drawable.bg_flex_divider))
    recyclerView.addItemDecoration(itemDecoration)
    recyclerView.adapter = this
    // With nested scrolling off, an enclosing scroll container handles the scroll.
    recyclerView.isNestedScrollingEnabled = false
}
