/*
 * Shows the platform agreement: init() sets the title, hides the edit button, reads
 * platformpeotocol.txt with FileUtils.readTxtFile and puts the result into the single TextView.
 */
package com.belmelix.ynhsj.login;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.utils.FileUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * 平台协议
 */
public class PlatformpeotocolActivity extends CommomActivity {

    private TextView txt_platformPeotocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.platformpeotocol);
        init();
    }

    private void init() {
        App.getInstance().addActivity(this);
        txt_platformPeotocol = (TextView) findViewById(R.id.txt_platformPeotocol);
        mTextViewTitle.setText(R.string.platformprotocol_text);
        mTextViewEdit.setVisibility(View.GONE);
        // The file text is passed through Html.fromHtml, so any markup in it is rendered rather
        // than shown as tags.
        txt_platformPeotocol.setText(Html.fromHtml(FileUtils.readTxtFile(PlatformpeotocolActivity.this, "platformpeotocol.txt")));
    }

}
