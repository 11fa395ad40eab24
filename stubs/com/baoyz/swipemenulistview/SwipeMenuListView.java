// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (SwipeMenuListView library), written
// for this project. A ListView whose rows show a menu of buttons (made by a SwipeMenuCreator) when
// swiped to the left. Each row is wrapped in a horizontal LinearLayout: [row view | menu buttons],
// the buttons hidden until the row is swiped left (or smoothOpenMenu is called). Swiping right, or
// touching another row, hides them again. Positions are adapter positions (no header views).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Return false to let the menu close. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int openPosition = INVALID_POSITION;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
        smoothCloseMenu();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Shows the menu of the row at this position (if that row is on screen) and hides any other. */
    public void smoothOpenMenu(int position) {
        if (menuCreator == null || position < 0) {
            return;
        }
        // The library slides the menu open with an animation; this stub only switches the buttons'
        // visibility at once.
        openPosition = position;
        updateRows();
    }

    /** Hides the open menu, if any. */
    public void smoothCloseMenu() {
        openPosition = INVALID_POSITION;
        updateRows();
    }

    /** The button for menu item {@code index} of the row at {@code position}, or null when that menu is not shown. */
    public View getMenuItemView(int position, int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Row) {
                Row row = (Row) child;
                if (row.position == position && row.menuLayout.getVisibility() == VISIBLE
                        && index >= 0 && index < row.menuLayout.getChildCount()) {
                    return row.menuLayout.getChildAt(index);
                }
            }
        }
        return null;
    }

    private void updateRows() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Row) {
                ((Row) child).setOpen(((Row) child).position == openPosition);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                if (openPosition != INVALID_POSITION && pointToPosition((int) downX, (int) downY) != openPosition) {
                    smoothCloseMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!swiping && menuCreator != null
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
                    // A horizontal swipe: the list must neither scroll nor click the row.
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // The library drags the row along with the finger during a swipe. This stub moves
                // nothing until ACTION_UP, then opens the menu on a leftward swipe (dx < 0) and
                // closes it otherwise.
                if (swiping) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        swiping = false;
                        if (dx < 0) {
                            smoothOpenMenu(pointToPosition((int) downX, (int) downY));
                        } else {
                            smoothCloseMenu();
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** One list row: the adapter's view, then the (usually hidden) menu buttons. */
    private class Row extends LinearLayout {
        final LinearLayout menuLayout;
        View content;
        int position = INVALID_POSITION;
        SwipeMenu menu;
        SwipeMenuCreator builtWith;

        Row(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menuLayout = new LinearLayout(context);
            menuLayout.setOrientation(HORIZONTAL);
            menuLayout.setVisibility(GONE);
            addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void bind(int position, View view) {
            this.position = position;
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = lp == null || lp.height == LayoutParams.MATCH_PARENT ? LayoutParams.WRAP_CONTENT : lp.height;
            // The content gets weight 1 and width 0, so shown buttons squeeze the row's content,
            // whereas the library slides the content aside to reveal the menu.
            addView(view, 0, new LayoutParams(0, height, 1f));
            content = view;
        }

        void setOpen(boolean open) {
            if (open && builtWith != menuCreator) {
                buildMenu();
            }
            boolean show = open && menu != null && !menu.getMenuItems().isEmpty();
            menuLayout.setVisibility(show ? VISIBLE : GONE);
        }

        private void buildMenu() {
            menuLayout.removeAllViews();
            builtWith = menuCreator;
            menu = new SwipeMenu(getContext());
            if (menuCreator == null) {
                return;
            }
            menuCreator.create(menu);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(item.getTitleSize());
                }
                button.setTextColor(item.getTitleColor());
                button.setBackground(item.getBackground());
                final int index = i;
                button.setOnClickListener(v -> {
                    boolean keepOpen = menuItemClickListener != null
                            && menuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        smoothCloseMenu();
                    }
                });
                int width = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
                menuLayout.addView(button, new LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
        }
    }

    /** Hands out the adapter's rows wrapped in Rows. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            row.bind(position, adapter.getView(position, row.content, parent));
            row.setOpen(position == openPosition);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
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
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
