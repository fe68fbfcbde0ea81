/*
 * Draws the theme's listDivider drawable between RecyclerView items in a vertical or horizontal
 * list. getItemOffsets reserves a gap after each item equal to the divider's intrinsic height or
 * width, and onDraw paints the divider into that gap. The two must stay in step, so both branch on
 * the same mOrientation, which the constructor fixes through setOrientation.
 */
package com.dorsalia.btms.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
* 为RecyclerView的item之间加上分隔线
* 主要通过ItemDecoration的onDraw和getItemOffsets方法实现
*/
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single-attribute array, so index 0 of the obtained TypedArray is the listDivider value.
     */
    private static final int[] ATTRS = new int[]{ android.R.attr.listDivider};

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private Drawable mDivider;

    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray goes back to its pool here and must not be read afterwards.
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants pass this check, so mOrientation always holds
        // one of them.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    /**
     * 条目绘制
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            //绘制垂直方向的分隔线
            drawVertical(c, parent);
        } else {
            //绘制水平方向的分隔线
            drawHorizontal(c, parent);
        }

    }

    /**
     * 绘制垂直方向的分隔线
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        // Dividers span the list's width minus its horizontal padding, and one is drawn under
        // every attached child, including the last.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Example: a child with bottom 100, bottomMargin 8 and a 2px divider gets divider
            // bounds from 108 to 110, which is inside the space getItemOffsets reserved.
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //获取分隔线的Top位置
            final int top = child.getBottom() + params.bottomMargin;
            //获取分割线的bottom位置
            final int bottom = top + mDivider.getIntrinsicHeight();
            //设置范围
            mDivider.setBounds(left, top, right, bottom);
            //进行绘制
            mDivider.draw(c);
        }

    }

    /**
     * 绘制水平方向的分隔线
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case on the x axis: the divider starts at the child's right
            // edge plus its right margin and is as wide as the drawable's intrinsic width.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * 由RecyclerView调用，设置Item的偏移量
     * 给item之间预留出空间，在item中的所有view之间预留空间
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Offsets go only on the bottom edge (vertical) or the right edge (horizontal), matching
        // where drawVertical and drawHorizontal paint; for example, a 1px-wide divider adds 1px to
        // each item's right side.
        if (mOrientation == VERTICAL_LIST) {
            //outRect 就是 Item View 四周的矩形大小
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
