/*
 * Shows a success dialog that back presses and outside touches cannot cancel, with a title, an
 * amount line, an icon-led content line and a close area. The constructor shows the dialog and
 * looks up the views. setContent then fills them, and setCloseButton wires the close area. Because
 * the dialog cannot be cancelled, closing it depends on dismiss, usually called from the close
 * listener.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmelix.ynhsj.R;

/**
 * 成功提示对话框
 */
public class AlertDialogSuccess {

	Context context;

	android.app.AlertDialog ad;

	TextView tv_content;
	
	TextView tv_title,tv_money;
	
	RelativeLayout re_conten_layout;

	LinearLayout ll_close;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param nagativeListerner
	 */
	public AlertDialogSuccess(Context context,
			View.OnClickListener nagativeListerner) {
		this.context = context;
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.setCancelable(false);
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.commom_dialog_success);
		// 清除该标志，使对话框内可弹出输入法
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_money = (TextView) window.findViewById(R.id.tv_money);
		tv_content = (TextView) window.findViewById(R.id.tv_content);
		re_conten_layout = (RelativeLayout) window
				.findViewById(R.id.re_conten_layout);
		ll_close = (LinearLayout) window.findViewById(R.id.ll_close);
	}

	public void setCloseButton(View.OnClickListener nagativeListerner) {
		ll_close.setOnClickListener(nagativeListerner);
	}

	/**
	 * @param ResId
	 *            显示内容的icon
	 * @param title
	 *            显示的标题
	 * @param content
	 *            显示的内容
	 * @param money
	 *            显示的金额
	 */
	public void setContent(int ResId,int title, int content,String money) {
		// ResId must name a drawable; it is drawn to the left of the content text.
		tv_content.setCompoundDrawablesWithIntrinsicBounds(
				context.getResources().getDrawable(ResId), null, null, null);
		// title and content are string resource ids, not literal text.
		tv_title.setText(title);
		// The amount is inserted with String.format into the showmoneynew_text string, so that
		// resource must hold a placeholder for one string argument.
		tv_money.setText(String.format(context.getString(R.string.showmoneynew_text),money));
		tv_content.setText(content);
	}
	
	public void setContentTextColor(int color) {
		tv_content.setTextColor(color);
	}

	/**
	 * 关闭对话框
	 */
	public void dismiss() {
		ad.dismiss();
	}
}
