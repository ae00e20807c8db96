// Stand-in for the UI library's item-touch helper a; only its drag helper c is used. c drags a row
// of a ColorRecyclerView: after a(holder) the following touch moves carry the row over the others,
// each step reported to the callback, which moves the item in its adapter.
package com.calvofen.support.widget;

import android.view.MotionEvent;
import android.widget.AdapterView;

public class a {
    private a() {
    }

    public static class c {
        public interface Callback {
            /** Moves the item at from to to; returns false when the move is refused. */
            boolean onMove(int from, int to);
        }

        private final ColorRecyclerView list;
        private final Callback callback;
        private ColorRecyclerView.w dragged;
        private int position;
        boolean listCancelled;

        public c(ColorRecyclerView list, Callback callback) {
            this.list = list;
            this.callback = callback;
            list.dragHelper = this;
        }

        /** Starts dragging holder's row with the touch now going on. */
        public void a(ColorRecyclerView.w holder) {
            dragged = holder;
            position = holder.position;
            listCancelled = false;
        }

        boolean isDragging() {
            return dragged != null;
        }

        void onTouch(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    int target = list.pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (target != AdapterView.INVALID_POSITION && target != position
                            && callback.onMove(position, target)) {
                        position = target;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragged = null;
                    break;
                default:
                    break;
            }
        }
    }
}
