/*
 * A RecyclerView for D-pad navigation that hands focus to its first child and scrolls the list
 * itself when the focused child has no focusable neighbour in the pressed direction. On key down
 * it swallows up or down presses that would let focus leave the list before its first or last
 * item. On key up it scrolls by one step: a row height for GridLayoutManager, one and a half child
 * heights for LinearLayoutManager, or a value set through setScrollDistance. For
 * LinearLayoutManager the step is clamped to the estimated distance left to the top or bottom.
 */
package mo.basis.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import app.basis.util.Logger;

public class TVRecyclerView extends RecyclerView {

    public TVRecyclerView(Context context) {
        super(context);
        initFocus(context);
    }

    private void initFocus(Context context) {
        // The list is not focusable itself, and its descendants are searched first. If the list
        // still gains focus, the listener passes it to child 0 when the adapter has items.
        setFocusable(false);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    TVRecyclerView recyclerView = (TVRecyclerView) view;
                    if (recyclerView.getAdapter().getItemCount()>0&&recyclerView.getChildAt(0) != null) {
                        recyclerView.getChildAt(0).requestFocus();
                    }
                }
            }
        });
    }

    public TVRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFocus(context);
    }

    public TVRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFocus(context);
    }

    /**
     * Estimates the pixels still to scroll to reach the end, assuming every item is as tall as the
     * first visible child. Example: 10 items, first visible position 2, child height 100, list
     * height 400 and first child bottom at 80 give 7*100 - 400 + 80 = 380.
     */
    private int getRemainDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        View childView = getChildAt(0);
        int position = layoutManager.findFirstVisibleItemPosition();
        int count = layoutManager.getItemCount();
        int recyclerHeight = getHeight();
        int firstBottom = layoutManager.getDecoratedBottom(childView);
        return (count - position-1) * childView.getHeight() - recyclerHeight + firstBottom;
    }

    /**
     * Estimates the pixels already scrolled from the top under the same equal-height assumption:
     * position 2, height 100 and bottom at 80 give 3*100 - 80 = 220.
     */
    private int getSlideDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        View childView = getChildAt(0);
        int position = layoutManager.findFirstVisibleItemPosition();
        int firstBottom = layoutManager.getDecoratedBottom(childView);
        return (position+1) * childView.getHeight()-firstBottom;
    }



    /**
     * Step set by setScrollDistance; 0 means the step computed from the child height is used.
     */
    private int overrideDistance;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int distance;
        if (getChildCount() >0) {
            if (getLayoutManager() instanceof GridLayoutManager) {
                distance = getChildAt(0).getHeight();
            } else if (getLayoutManager() instanceof LinearLayoutManager) {
                // One and a half child heights, so 100 px children give a 150 px step.
                distance = getChildAt(0).getHeight() * 3 / 2;
            }
            else distance = 0;
        }else distance = 0;
        if (overrideDistance != 0) distance = overrideDistance;

        View focus = getFocusedChild();
        // Null means there is no focusable view in that direction inside this list, which is the
        // cue to scroll instead of moving focus.
        View upview = FocusFinder.getInstance().findNextFocus(TVRecyclerView.this, focus, View.FOCUS_UP);
        View bottomView = FocusFinder.getInstance().findNextFocus(TVRecyclerView.this, focus, View.FOCUS_DOWN);
        int posi = getChildAdapterPosition(focus);
        if (focus != null) {
            // Scrolling happens on key release, after the matching key-down press has been
            // consumed in the branch below.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    if (getLayoutManager() instanceof GridLayoutManager) {
                        if (upview == null) {
                            if (posi > 0) {
                                smoothScrollBy(0, -distance);
                                Logger.debug(TVRecyclerView.class.getName(), "向下滑动");
                                return true;
                            }
                        }
                    } else if (getLayoutManager() instanceof LinearLayoutManager) {
                        int slideHeight = getSlideDistance();
                        Logger.debug(TVRecyclerView.class.getName(), "slideHeight"+slideHeight + " dy" + distance);
                        // Clamps the step so the list stops at the top; a result of 0 or less
                        // falls through to the default handling.
                        if (distance >= slideHeight) {
                            distance = slideHeight;
                        }
                        if (upview == null && distance > 0) {
                            smoothScrollBy(0, -distance);
                            Logger.debug(TVRecyclerView.class.getName(), "向下滑动--linerlayout");
                            return true;
                        }
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (getLayoutManager() instanceof GridLayoutManager) {
                        if (bottomView == null) {
                            if (posi < getAdapter().getItemCount() - 1) {
                                smoothScrollBy(0, distance);
                                Logger.debug(TVRecyclerView.class.getName(), "向上滑动");
                                return true;
                            }
                        }
                    } else if (getLayoutManager() instanceof LinearLayoutManager) {
                        int remainHeight = getRemainDistance();
                        Logger.debug(TVRecyclerView.class.getName(), "remainHeight"+remainHeight + " dy" + distance);
                        // Clamps the step so the list stops at the bottom; a remaining distance of
                        // 0 or less falls through to the default handling.
                        if (distance >= remainHeight) {
                            distance = remainHeight;
                        }
                        if (bottomView == null && distance > 0) {
                            smoothScrollBy(0, distance);
                            Logger.debug(TVRecyclerView.class.getName(), "向上滑动--linerlayout");
                            return true;
                        }
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    if (getLayoutManager() instanceof GridLayoutManager) {
                        GridLayoutManager lm = (GridLayoutManager) getLayoutManager();
                        if (upview == null) {
                            // Returning true keeps focus inside the list; positions 0 through
                            // spanCount are let through, so focus can leave upward from there.
                            if (posi > lm.getSpanCount()) {
                                return true;
                            }
                        }
                    } else if (getLayoutManager() instanceof LinearLayoutManager) {
                        if (upview == null) {
                            if (posi > 0) {
                                return true;
                            }
                        }
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (bottomView == null) {
                        // Applies to both layout managers: any item except the last keeps the
                        // press.
                        if (posi != getAdapter().getItemCount() - 1) {
                            return true;
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A nonzero dy replaces the computed step in both directions, and linear lists still clamp it.
     * Passing 0 restores the computed step.
     */
    public void setScrollDistance(int dy){
        this.overrideDistance=dy;
    }
}
