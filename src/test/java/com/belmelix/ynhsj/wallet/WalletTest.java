/*
 * Robolectric tests of the wallet: the balance display, recharge through the UnionPay control and
 * through the web gateway in both unpaid and paid cases, withdrawal and its effect on the balance
 * and transaction list, amount checks, and the withdrawal form opened by intent. openHub, which
 * BankCardTest also uses, walks from the account home to the balance screen and waits for an
 * expected balance. recharge drives the recharge screen until a payment screen is started.
 * returnResult hands a finished screen's result back to its caller, which Robolectric does not do
 * by itself, and gatewayPage posts the gateway form over HTTP in place of the WebView.
 * PayActivity.paid and WalletApi.gatewayPaid are static switches that decide whether payment
 * succeeds.
 */
package com.belmelix.ynhsj.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.constants.Constatic;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.account.AccountHmoeActivity;
import com.belmelix.ynhsj.account.RechargeActivity;
import com.belmelix.ynhsj.account.RechargeAndWithdrawalsActivity;
import com.belmelix.ynhsj.account.WithDrawalsActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.WalletApi;

/** 钱包：余额、充值（未支付与测试设为已支付）、提现与交易明细、金额检查 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTestSupport {

	@After
	public void unpaid() {
		// The static flag outlives the test in the same JVM, so it is cleared here; otherwise the
		// next UnionPay recharge would report paid.
		PayActivity.paid = false;
	}

	/** callee 结束后，把它的结果交给 caller 的 onActivityResult */
	static void returnResult(Activity caller, Activity callee) {
		// The callee must already be finishing. receiveResult uses the callee's start intent to
		// find the request code and passes the result code and result intent to the caller's
		// onActivityResult.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** 我的钱包 → 余额界面，等余额显示 */
	static RechargeAndWithdrawalsActivity openHub(String balance) {
		AccountHmoeActivity home = launch(AccountHmoeActivity.class);
		// balance is the exact text expected, such as "1280.50", and both the home screen and the
		// hub must show it within 5000 ms each.
		waitUntil(() -> text(home, R.id.tv_available_balance).equals(balance), 5000);
		home.findViewById(R.id.re_available_balance).performClick();
		RechargeAndWithdrawalsActivity hub = (RechargeAndWithdrawalsActivity) follow(home);
		waitUntil(() -> text(hub, R.id.tv_balance).equals(balance), 5000);
		return hub;
	}

	/** 余额界面 → 充值：输入金额、选支付方式并提交，等到支付界面被打开 */
	static RechargeActivity recharge(RechargeAndWithdrawalsActivity hub, String amount, int payWay) {
		hub.findViewById(R.id.btn_recharge).performClick();
		RechargeActivity recharge = (RechargeActivity) follow(hub);
		// 像用户一样等余额加载完（加载时有进度框）再操作
		waitUntil(() -> text(recharge, R.id.tv_available_balance).equals(text(hub, R.id.tv_balance)), 5000);
		((EditText) recharge.findViewById(R.id.tv_amount)).setText(amount);
		// payWay is a radio id: the tests pass R.id.rb_yinlian for UnionPay and R.id.rb_xinlian
		// for the gateway.
		recharge.findViewById(payWay).performClick();
		recharge.findViewById(R.id.btn_recharge).performClick();
		// The button is disabled at once on submit; the unpaid test later checks that it is
		// enabled again.
		assertFalse(recharge.findViewById(R.id.btn_recharge).isClickable());
		// Returns only after a payment screen has been started, so the caller can follow to it.
		waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null, 5000);
		return recharge;
	}

	/** 测试代替网页控件：把网关表单提交到 Constatic.httpPay，返回网页 */
	static String gatewayPage(String postData) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constatic.httpPay).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The body is encoded in GBK, while the answer is read as UTF-8.
		c.getOutputStream().write(postData.getBytes("GBK"));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void balanceShowsAndRechargeIsRefusedAsUnpaid() throws Exception {
		loginAsDriver();
		RechargeAndWithdrawalsActivity hub = openHub("1280.50");
		// 银联：控件答复未支付 → 充值失败界面，充值按钮解锁
		RechargeActivity recharge = recharge(hub, "100", R.id.rb_yinlian);
		// Leaving the UnionPay screen with back reports not paid while PayActivity.paid is false;
		// returnResult then lets the recharge screen react by opening the failure page.
		Activity pay = follow(recharge);
		pay.onBackPressed();
		returnResult(recharge, pay);
		Activity fail = follow(recharge);
		assertEquals("充值失败", text(fail, R.id.tv_amount_head));
		// The amount is shown with two decimals: 100 becomes 100.00.
		assertEquals("100.00", text(fail, R.id.tv_amount));
		assertTrue(recharge.findViewById(R.id.btn_recharge).isClickable());
		assertFalse(recharge.isFinishing());

		// 网关：网页答复未支付；离开网页的对话框：取消留下，确定离开
		recharge = recharge(hub, "50", R.id.rb_xinlian);
		Activity wap = follow(recharge);
		// The gateway answers 未支付 here because nothing marked it paid.
		assertTrue(gatewayPage(wap.getIntent().getStringExtra("postData")).contains("未支付"));
		wap.findViewById(R.id.back_ll).performClick();
		clickDialog(R.id.alertdialog_id_cancel);
		assertFalse(wap.isFinishing());
		wap.findViewById(R.id.back_ll).performClick();
		clickDialog(R.id.alertdialog_id_ok);
		returnResult(recharge, wap);
		// The same 1101 appears in the paid test, so this code alone does not tell paid from
		// unpaid; the balance check below does.
		assertEquals(1101, shadowOf(recharge).getResultCode());
		// Balance unchanged at 1280.50: neither unpaid recharge was credited.
		openHub("1280.50");
	}

	@Test
	public void paidRechargeShowsSuccessAndCredits() throws Exception {
		loginAsDriver();
		RechargeAndWithdrawalsActivity hub = openHub("1280.50");
		// 银联控件设为已支付：充值成功界面，完成 → 充值界面带 1101 关闭
		PayActivity.paid = true;
		RechargeActivity recharge = recharge(hub, "100", R.id.rb_yinlian);
		Activity pay = follow(recharge);
		pay.onBackPressed();
		returnResult(recharge, pay);
		Activity success = follow(recharge);
		assertEquals("您已成功充值100.00元", text(success, R.id.tv_amount_head));
		// The recharge number shown is the tn extra that was handed to the payment screen.
		assertEquals(pay.getIntent().getStringExtra("tn"), text(success, R.id.tv_recharge_no));
		assertEquals("银联支付", text(success, R.id.tv_pay_method));
		success.findViewById(R.id.opreat).performClick();
		returnResult(recharge, success);
		assertTrue(recharge.isFinishing());
		assertEquals(1101, shadowOf(recharge).getResultCode());

		// 网关页设为已支付：入账并转到返回页（myPageReturnUrl），网页界面带 1101 关闭，余额增加
		WalletApi.gatewayPaid = true;
		recharge = recharge(hub, "50", R.id.rb_xinlian);
		Activity wap = follow(recharge);
		String page = gatewayPage(wap.getIntent().getStringExtra("postData"));
		// (?s) lets .* span lines, and the group takes what follows url= up to the next quote. A
		// page containing url=/hipos/myPageReturnUrl?x followed by a quote gives
		// /hipos/myPageReturnUrl?x; with no match the whole page comes back and the assertion
		// below prints it.
		String returnUrl = page.replaceAll("(?s).*url=([^\"]*)\".*", "$1");
		assertTrue(returnUrl, returnUrl.startsWith("/hipos/myPageReturnUrl"));
		WebView web = wap.findViewById(R.id.web_wap_pay);
		// Instead of loading a page, the test tells the screen's WebViewClient that the return
		// page started, which the screen treats as the end of payment and closes on.
		shadowOf(web).getWebViewClient().onPageStarted(web, server.baseUrl() + returnUrl, null);
		returnResult(recharge, wap);
		assertEquals(1101, shadowOf(recharge).getResultCode());
		// 1330.50 is 1280.50 plus the 50 paid through the gateway; the 100 from the UnionPay step
		// is not part of it.
		openHub("1330.50");
	}

	@Test
	public void withdrawLowersBalanceAndShowsInTransactions() {
		loginAsDriver();
		RechargeAndWithdrawalsActivity hub = openHub("1280.50");
		hub.findViewById(R.id.btn_withdrawals).performClick();
		Dialog amount = dialogWith(R.id.edi_content);
		// The dialog names the bound bank and the last four digits, 4561, of card
		// 6222022501001234561.
		assertEquals("工商银行借记卡（4561）", text(amount, R.id.tv_descript));
		((EditText) amount.findViewById(R.id.edi_content)).setText("200");
		amount.findViewById(R.id.alertdialog_id_ok).performClick();
		Dialog success = dialogWith(R.id.tv_money);
		assertEquals("200.00元", text(success, R.id.tv_money));
		success.findViewById(R.id.ll_close).performClick();
		// 1280.50 − 200 = 1080.50, and the hub refreshes to it asynchronously.
		waitUntil(() -> text(hub, R.id.tv_balance).equals("1080.50"), 5000);

		// 交易明细：最新一笔是审核中的提现
		AccountHmoeActivity home = launch(AccountHmoeActivity.class);
		home.findViewById(R.id.re_transaction_detail).performClick();
		Activity detail = follow(home);
		ListView list = detail.findViewById(R.id.list_transaction_detail);
		// Four transactions plus header and footer make 6 adapter items; more than 2 children
		// means rows are laid out.
		waitUntil(() -> list.getAdapter().getCount() == 4 + 2 && list.getChildCount() > 2, 5000);
		// Child 1 is the first row after the header, expected to be the newest.
		View row = list.getChildAt(1);
		assertEquals("提现", ((TextView) row.findViewById(R.id.tv_transaction_type)).getText().toString());
		assertEquals("审核中", ((TextView) row.findViewById(R.id.tv_payment_state)).getText().toString());
		assertEquals("-200.00", ((TextView) row.findViewById(R.id.tv_amount_yuan)).getText().toString());
	}

	@Test
	public void rechargeAndWithdrawAmountChecks() {
		loginAsDriver();
		RechargeAndWithdrawalsActivity hub = openHub("1280.50");
		hub.findViewById(R.id.btn_recharge).performClick();
		RechargeActivity recharge = (RechargeActivity) follow(hub);
		EditText amount = recharge.findViewById(R.id.tv_amount);
		// Empty input, 15 (below 20) and 25 (not a multiple of 10) are each refused before any
		// payment starts.
		String[][] cases = { { "", "请输入充值金额" }, { "15", "充值金额不能低于20元，且须为10的整数倍" },
				{ "25", "充值金额不能低于20元，且须为10的整数倍" } };
		for (String[] c : cases) {
			amount.setText(c[0]);
			recharge.findViewById(R.id.btn_recharge).performClick();
			assertEquals(c[1], latestToast());
			// A refused amount leaves the button enabled, unlike a real submit.
			assertTrue(recharge.findViewById(R.id.btn_recharge).isClickable());
		}

		// 提现对话框：空、0、超过余额都不提交，对话框留着
		hub.findViewById(R.id.btn_withdrawals).performClick();
		Dialog dialog = dialogWith(R.id.edi_content);
		// 1280.51 is one cent above the 1280.50 balance, which is the smallest amount that is too
		// large.
		String[][] withdraw = { { "", "请输入提现金额！" }, { "0", "请输入正确的提现金额！" }, { "1280.51", "提现金额不能大于可提现余额！" } };
		for (String[] c : withdraw) {
			((EditText) dialog.findViewById(R.id.edi_content)).setText(c[0]);
			dialog.findViewById(R.id.alertdialog_id_ok).performClick();
			assertEquals(c[1], latestToast());
			// Each refusal keeps the dialog open for another try.
			assertTrue(dialog.isShowing());
		}
	}

	@Test
	public void withdrawFormByIntent() {
		loginAsDriver();
		Activity form = launch(new Intent(App.getInstance(), WithDrawalsActivity.class).putExtra("name", "张师傅"));
		waitUntil(() -> text(form, R.id.tv_available_balance).equals("1280.50"), 5000);
		form.findViewById(R.id.btn_submit_application).performClick();
		// The bank name is checked first, before the amount and the account.
		assertEquals("请输入收款银行名称！", latestToast());
		((EditText) form.findViewById(R.id.tv_select_collection_bank)).setText("工商银行");
		((EditText) form.findViewById(R.id.tv_withdarwals_amount)).setText(".");
		((EditText) form.findViewById(R.id.tv_bank_account)).setText("6222022501001234561");
		// With bank and account filled, "." passes the empty check but is rejected as an amount.
		form.findViewById(R.id.btn_submit_application).performClick();
		assertEquals("请输入正确的提现金额！", latestToast());
		((EditText) form.findViewById(R.id.tv_withdarwals_amount)).setText("300");
		form.findViewById(R.id.btn_submit_application).performClick();
		Activity done = followReply(form);
		assertEquals("您已成功申请提现300.00元", text(done, R.id.tv_amount_head));
		// 1280.50 − 300 = 980.50.
		openHub("980.50");
	}
}
