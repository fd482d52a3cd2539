/*
 * Robolectric tests of the bank-card flow, driven through the screens as a user would. A driver
 * with no card opens card management from the wallet home, binds a card and then sees it masked in
 * the list. The no-card prompt on withdrawal leads into the add-card form, and the form's checks
 * on the next button and on leaving the card field are run in a fixed order. The SMS step, started
 * directly by intent, rejects a wrong code and then replaces the card. openCards and leave are
 * shared helpers, and openHub comes from WalletTest; later assertions read what earlier steps
 * wrote on the test server, so step order inside a test matters.
 */
package com.belmelix.ynhsj.wallet;

import static com.belmelix.ynhsj.wallet.WalletTest.openHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.account.AccountHmoeActivity;
import com.belmelix.ynhsj.account.AddbankcardtwoActivity;
import com.belmelix.ynhsj.account.RechargeAndWithdrawalsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 银行卡：没有卡的司机绑卡；卡号、开户行、预留手机号的检查 */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest extends AppTestSupport {

	/** 我的钱包 → 银行卡管理，等它按登录状态显示 */
	static Activity openCards(int shown) {
		AccountHmoeActivity home = launch(AccountHmoeActivity.class);
		home.findViewById(R.id.re_bankcard_management).performClick();
		Activity cards = follow(home);
		// Waits up to 5000 ms for the layout named by shown: the tests pass R.id.ll_not for a
		// driver without a card and R.id.ll_has once one is bound, so a wrong server state fails
		// here.
		waitUntil(() -> cards.findViewById(shown).getVisibility() == View.VISIBLE, 5000);
		return cards;
	}

	/**
	 * Focusing the card field and then the phone field makes the card field lose focus and run its
	 * leave check, even when it was not focused before.
	 */
	static void leave(Activity one) {
		one.findViewById(R.id.edtTxt_inputBankcardNo).requestFocus();
		one.findViewById(R.id.edtTxt_inputReservedNumber).requestFocus();
	}

	@Test
	public void driverWithoutCardBindsOne() {
		login("lishifu");
		Activity cards = openCards(R.id.ll_not);
		// Without a card the button offers 添加银行卡; after binding, the same button is expected to
		// read 更换银行卡.
		assertEquals("添加银行卡", text(cards, R.id.btn_addorreplace));
		// 等加载进度框关掉：银行信息（认证的姓名、身份证号）到了
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		cards.findViewById(R.id.btn_addorreplace).performClick();
		Activity one = follow(cards);
		assertEquals("添加银行卡", text(one, R.id.title));
		assertEquals("李师傅", text(one, R.id.txt_showBankcardName));
		// 进入空的卡号框不报错；离开时按卡号查出开户行
		int toasts = ShadowToast.shownToastCount();
		one.findViewById(R.id.edtTxt_inputBankcardNo).requestFocus();
		assertEquals(toasts, ShadowToast.shownToastCount());
		((EditText) one.findViewById(R.id.edtTxt_inputBankcardNo)).setText("6217002860123456781");
		// Moving focus out of the card field starts the bank lookup, which finishes
		// asynchronously, so the bank field is polled rather than read at once.
		one.findViewById(R.id.edtTxt_inputReservedNumber).requestFocus();
		waitUntil(() -> text(one, R.id.edtTxt_inputBankAccount).equals("建设银行"), 5000);
		((EditText) one.findViewById(R.id.edtTxt_inputReservedNumber)).setText("13900002222");
		one.findViewById(R.id.btn_next).performClick();
		Activity done = followReply(one);
		assertEquals("添加银行卡", text(done, R.id.title));
		assertEquals("银行卡添加成功！", text(done, R.id.txt_showInfo));
		done.findViewById(R.id.back_ll).performClick();
		// Going back from the success page closes both the card list and the form, so a fresh
		// openCards is needed to see the bound card.
		assertTrue(cards.isFinishing() && one.isFinishing());

		Activity bound = openCards(R.id.ll_has);
		waitUntil(() -> text(bound, R.id.txt_showBankAccount).equals("建设银行"), 5000);
		// Only the last four digits of 6217002860123456781 are shown (6781), and 李师傅 is masked to
		// 李** .
		assertEquals("**** **** **** 6781", text(bound, R.id.txt_showBankcardNo));
		assertEquals("李**", text(bound, R.id.txt_showBankcardName));
		assertEquals("更换银行卡", text(bound, R.id.btn_addorreplace));
	}

	@Test
	public void noCardWithdrawLeadsToCardChecks() {
		login("lishifu");
		RechargeAndWithdrawalsActivity hub = openHub("35.00");
		hub.findViewById(R.id.btn_withdrawals).performClick();
		Dialog noCard = dialogWith(R.id.alertdialog_id_cancel);
		assertEquals("您还未绑定银行卡，绑定后才能提现，是否立即去绑定？", text(noCard, R.id.tv_content));
		noCard.findViewById(R.id.alertdialog_id_ok).performClick();
		Activity one = follow(hub);
		EditText card = one.findViewById(R.id.edtTxt_inputBankcardNo);
		EditText bank = one.findViewById(R.id.edtTxt_inputBankAccount);
		EditText phone = one.findViewById(R.id.edtTxt_inputReservedNumber);
		// 下一步的检查顺序：卡号空、开户行空、卡号校验位、预留手机号
		String[][] cases = { { "", "", "", "银行卡号不能为空" }, { "6217002860123456781", "", "", "请输入开户银行" },
				{ "6217002860123456782", "建设银行", "", "银行卡号有误，请核对后重新输入" },
				{ "621700286012345", "建设银行", "", "银行卡号有误，请核对后重新输入" },
				{ "6217002860123456781", "建设银行", "1390000", "手机号格式不正确" },
				{ "6217002860123456781", "建设银行", "23900002222", "手机号格式不正确" } };
		// Each row is card, bank, phone and expected toast, and each row passes one more check
		// than the previous one. Row 3 (…782) differs from the accepted …781 only in its last
		// digit, row 4 has 15 digits, and the last two rows pass the card checks and reach the
		// phone check with a 7-digit number and an 11-digit number starting with 2.
		for (String[] c : cases) {
			card.setText(c[0]);
			bank.setText(c[1]);
			phone.setText(c[2]);
			one.findViewById(R.id.btn_next).performClick();
			// The card number is the assertion message, so a failing row names itself.
			assertEquals(c[0], c[3], latestToast());
		}
		// 离开卡号框：校验不过报错；前缀查不到开户行时开户行框要求手填
		card.setText("6217002860123456782");
		leave(one);
		assertEquals("银行卡号有误，请核对后重新输入", latestToast());
		card.setText("6999990000111122221");
		// The bank is typed first so that the wait below proves the failed prefix lookup clears
		// the field, not that it was empty all along.
		bank.setText("建设银行");
		leave(one);
		waitUntil(() -> bank.getText().length() == 0, 5000);
		assertEquals("请输入开户银行", bank.getHint().toString());
		assertTrue(bank.isFocused());
		// Neither the failed checks nor the unknown prefix start a new screen; the user stays on
		// the form.
		assertTrue(shadowOf(one).peekNextStartedActivity() == null);
	}

	@Test
	public void smsStepByIntentReplacesCard() {
		loginAsDriver();
		// Launches the SMS step directly with card number, reserved phone and bank as extras, so
		// the earlier form is not needed.
		Activity two = launch(new Intent(App.getInstance(), AddbankcardtwoActivity.class).putExtra("bankcardno",
				"6228480012345678903").putExtra("phone", "13900001111").putExtra("openaccount", "农业银行"));
		two.findViewById(R.id.btn_getIdentifyCode).performClick();
		waitUntil(() -> "验证码已发送，请注意查收".equals(latestToast()), 5000);
		// The get-code button is locked once the code has been sent.
		assertFalse(two.findViewById(R.id.btn_getIdentifyCode).isClickable());
		EditText code = two.findViewById(R.id.edtTxt_inputVerificationNum);
		// Picks a code that surely differs from the one the server issued: 111111 if that code is
		// 000000, otherwise 000000.
		code.setText("000000".equals(server.smsCode("13900001111")) ? "111111" : "000000");
		two.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> "验证码错误".equals(latestToast()), 5000);
		code.setText(server.smsCode("13900001111"));
		two.findViewById(R.id.btn_submit).performClick();
		// The correct code closes the SMS step asynchronously, so the test waits for it before
		// following to the result page.
		waitUntil(() -> two.isFinishing(), 5000);
		Activity done = follow(two);
		// The result page says 更换 (replace) rather than 添加 (add), because this driver is expected
		// to have a card already.
		assertEquals("更换银行卡", text(done, R.id.title));
		assertEquals("银行卡更换成功！", text(done, R.id.txt_showInfo));
		Activity cards = openCards(R.id.ll_has);
		waitUntil(() -> text(cards, R.id.txt_showBankAccount).equals("农业银行"), 5000);
		// The list now shows the new bank and the last four digits 8903 of 6228480012345678903.
		assertEquals("**** **** **** 8903", text(cards, R.id.txt_showBankcardNo));
	}
}
