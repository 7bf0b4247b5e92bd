/*
 * Help screen that shows the activity_help layout. Its back control finishes the activity and
 * returns to the screen that opened it, which in the shown code is MainActivity through its tips
 * link.
 */
package ej.easyjoy.easyclock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zhaopin.jian2019612112.R;

import ej.easyjoy.model.ClockModel;

public class HelperActivity extends BaseActivity {
    private TextView mName;
    private TextView mDate;
    private TextView mTime;
    private TextView mPutoff;
    private int mLastX, mLastY;
    private boolean bMove = false;
    private boolean canbMove = true;
    private boolean bEnable = false;
    private Database mDatabase;
    private View mRoot;
    ClockModel mClockModel;
    private TextView mContent;
    private long mLastTime;
    private final static int OP_BACK = 0;
    private final static int OP_HIDE = 1;
    private static int STEP = 40;
    private static int DISTANCE = 16;
    private String mHtmlText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // setContentView must come first, because the back view is looked up in activity_help and
        // would not be found before it.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
