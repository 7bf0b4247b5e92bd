// Small working replacement for the swipe menu list library, which is not served by any registry:
// a ListView whose row slides left under a finger to show the menu that its SwipeMenuCreator
// built; a tap on a menu item tells the OnMenuItemClickListener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * false closes the row's menu.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private Row mTouchRow;
    private float mDownX;
    private float mDownY;
    private int mDownOffset;
    private boolean bSwiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * Shows each of the adapter's rows inside a Row that holds its swipe menu.
     */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Row row = (Row) convertView;
                View content = adapter.getView(position, row == null ? null : row.mContent, parent);
                if (row == null || row.mContent != content) {
                    row = new Row(content);
                }
                row.mPosition = position;
                row.setOffset(0);
                return row;
            }
        });
    }

    /**
     * Takes the touch from the row once the finger moves sideways more than it moves up or down.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            bSwiping = false;
            View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            // A touch on another row closes the one left open.
            if (mTouchRow != null && mTouchRow != child) {
                mTouchRow.setOffset(0);
            }
            mTouchRow = child instanceof Row ? (Row) child : null;
            mDownOffset = mTouchRow == null ? 0 : mTouchRow.mOffset;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mTouchRow != null) {
            float dx = Math.abs(ev.getX() - mDownX);
            bSwiping = dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
        }
        return bSwiping || super.onInterceptTouchEvent(ev);
    }

    /**
     * While swiping, the row follows the finger; on release it opens fully when its menu is more
     * than half shown, else it closes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!bSwiping) {
            return super.onTouchEvent(ev);
        }
        int offset = (int) (mDownOffset + mDownX - ev.getX());
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mTouchRow.setOffset(offset);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mTouchRow.setOffset(offset > mTouchRow.mMenuWidth / 2 ? mTouchRow.mMenuWidth : 0);
            bSwiping = false;
        }
        return true;
    }

    /**
     * A row's content with its menu to the right of it, out of sight until the row slides left.
     */
    private class Row extends FrameLayout {
        final View mContent;
        final LinearLayout mMenuView;
        final SwipeMenu mMenu = new SwipeMenu();
        int mMenuWidth;
        int mPosition;
        int mOffset;

        Row(View content) {
            super(content.getContext());
            mContent = content;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mMenuView = new LinearLayout(getContext());
            if (mMenuCreator != null) {
                mMenuCreator.create(mMenu);
            }
            for (int i = 0; i < mMenu.mItems.size(); i++) {
                final int index = i;
                SwipeMenuItem item = mMenu.mItems.get(i);
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.WHITE);
                view.setText(item.mTitle);
                view.setBackgroundDrawable(item.mBackground);
                view.setCompoundDrawablesWithIntrinsicBounds(0, item.mIcon, 0, 0);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
                            setOffset(0);
                        }
                    }
                });
                mMenuView.addView(view, new LinearLayout.LayoutParams(item.mWidth, LayoutParams.MATCH_PARENT));
                mMenuWidth += item.mWidth;
            }
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        }

        void setOffset(int offset) {
            mOffset = Math.max(0, Math.min(offset, mMenuWidth));
            mContent.setTranslationX(-mOffset);
            mMenuView.setTranslationX(mMenuWidth - mOffset);
        }
    }
}
