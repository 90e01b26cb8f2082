/*
 * Button helpers: a tap throttle shared across the process and a press effect that dims a view
 * while it is touched.
 */
package com.selvinex.helpers

import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

class HelperManager {

    companion object {
        private var mLastClickTime: Long = 0

        fun isCrazyTesterClickDetected(): Boolean {
            // The timestamp moves only on an accepted click: taps at 0, 300 and 600 ms accept 0,
            // reject 300 and accept 600.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return true
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            return false
        }

        fun buttonClickEffect(button: View) {
            // Posted so the rectangle uses the laid-out size, in view-local coordinates that match
            // e.x and e.y.
            button.post {
                val viewRect = RectF(0f, 0f, button.width.toFloat(), button.height.toFloat())
                button.setOnTouchListener { v, e ->
                    when (e.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v.alpha = 0.8f
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            v.alpha = 1f
                        }
                        MotionEvent.ACTION_MOVE -> {
                            if (!viewRect.contains(e.x, e.y)) v.alpha = 1f
                        }
                    }
                    // The event is not consumed, so the view still handles its own clicks.
                    false
                }
            }
        }
    }

}
