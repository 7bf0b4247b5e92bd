package ej.easyjoy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a green track with the knob on the right when on, grey with the knob on the
 * left when off. A tap toggles it and tells the OnChangeListener.
 */
public class SwitchButton extends View {

    public interface OnChangeListener {
        void onChange(SwitchButton sb, boolean state);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mState;
    private OnChangeListener mListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    /**
     * Sets the state without telling the listener. The switch is redrawn at once, with or without
     * animate.
     */
    public void setStateWithNoCB(boolean state, boolean animate) {
        mState = state;
        invalidate();
    }

    public boolean getState() {
        return mState;
    }

    @Override
    public boolean performClick() {
        mState = !mState;
        invalidate();
        if (mListener != null) {
            mListener.onChange(this, mState);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        mRect.set(0, 0, getWidth(), h);
        mPaint.setColor(mState ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xBB, 0xBB, 0xBB));
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mState ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, mPaint);
    }
}
