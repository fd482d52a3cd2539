/*
 * Displays the release-success layout under the release title; it holds no data and makes no
 * requests.
 */
package com.belmelix.ynhsj.lines;

import android.os.Bundle;

import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * @Description 发布成功页面
 */
public class ReleaseSuccessActivity extends CommomActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.release_success_layout);
        init();
    }
    
    @SuppressWarnings("deprecation")
    private void init() {
        mTextViewTitle.setText(getResources().getString(R.string.release));
    }

}
