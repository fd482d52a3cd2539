/*
 * Static helpers shared across screens: dialog builders, authentication gates, decimal input
 * limits, JSON conversions, formatting and a few device actions. Most dialog builders wire their
 * buttons through close, which runs a dismiss step and then the caller's listener. Confirm buttons
 * first copy the user's choice into one of the public static fields inside that step, so the
 * caller's listener reads it from there. The auth checks read flags held by App, show a prompt and
 * return false at the first unmet step, and return true only when every step passes.
 */
package com.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.constants.Constatic;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.account.AddbankcardoneActivity;
import com.belmelix.ynhsj.account.BankcardmanagementActivity;
import com.belmelix.ynhsj.authority.CarDetailActivity;
import com.belmelix.ynhsj.authority.CreateCarActivity;
import com.belmelix.ynhsj.authority.CreateDriverOneActivity;
import com.belmelix.ynhsj.authority.DriverDetailActivity;
import com.belmelix.ynhsj.commom.AlertDialog;
import com.belmelix.ynhsj.commom.AlertDialogBarCode;
import com.belmelix.ynhsj.commom.AlertDialogCallPhone;
import com.belmelix.ynhsj.commom.AlertDialogForBill;
import com.belmelix.ynhsj.commom.AlertDialogForWithdrawals;
import com.belmelix.ynhsj.commom.AlertDialogInvitation;
import com.belmelix.ynhsj.commom.AlertDialogOneBtn;
import com.belmelix.ynhsj.commom.AlertDialogOneEditText;
import com.belmelix.ynhsj.commom.AlertDialogSelectAddress;
import com.belmelix.ynhsj.commom.AlertDialogSelectDateTime;
import com.belmelix.ynhsj.commom.AlertDialogSelectVehicleType;
import com.belmelix.ynhsj.commom.AlertDialogSuccess;
import com.belmelix.ynhsj.commom.Popmenu;
import com.belmelix.ynhsj.commom.PopmenuSelDateBottom;
import com.unionpay.UPPayAssistEx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公用方法：对话框、认证检查、输入限制、JSON 转换、格式化
 * 对话框的选择结果放在下面的静态字段里，由调用者的确定回调读取
 */
public class AppUtils {

	/** 地址对话框确定时的地址（省-市[-区]） */
	public static String address = "";
	/** 报价对话框确定时输入的价格 */
	public static String price = "";
	/** 日期（时间）对话框确定时的选择 */
	public static String selDateTime = "";
	/** 结算月份弹框确定时的年月（yyyy-MM） */
	public static String selApplyDate = "";
	/** 提现对话框确定时的金额 */
	public static String withdrawalsPrice = "";
	/** 车型车长对话框确定时的选择 */
	public static String selectVehiType = "", selectVehicleLength = "";
	/** 车型、车长列表，首项与 AlertDialogSelectVehicleType 的默认值一致 */
	public static String[] arrayVehicleType = { "平板车", "高栏车", "厢式车", "集装箱车", "冷藏车", "危险品车", "自卸车",
			"低栏车", "其他" };
	/**
	 * Ascending lengths, each with the metre suffix.
	 */
	public static String[] arrayVehicleLength = { "4米", "4.2米", "5米", "6.2米", "6.8米", "7.2米", "7.7米", "8.2米",
			"8.7米", "9.6米", "11.7米", "12.5米", "13米", "13.5米", "15米", "16米", "17.5米" };

	/**
	 * The step a button runs before the caller's listener. Confirm buttons read the dialog inside
	 * it, before dialog.dismiss(), so the value is stored while the dialog's widgets still hold
	 * it.
	 */
	private interface Closer {
		void dismiss();
	}

	/** 点击后先关闭对话框（closer），再交给调用者的监听（可为 null） */
	private static View.OnClickListener close(final Closer closer, final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closer.dismiss();
				if (listener != null) {
					// Because this runs after closer.dismiss(), the listener already sees any
					// static field the closer set.
					listener.onClick(v);
				}
			}
		};
	}

	public static void showDialog(Context context, int msgRes, int leftRes, int rightRes, boolean showWarningIcon,
			int closeVisibility, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		// Resolves the message resource and delegates to the String overload.
		showDialog(context, context.getString(msgRes), leftRes, rightRes, showWarningIcon, closeVisibility,
				leftListener, rightListener);
	}

	/**
	 * 两个按钮的提示框：左按钮 leftRes，右按钮 rightRes；closeVisibility 为右上角 X 的可见性
	 */
	public static void showDialog(Context context, String msg, int leftRes, int rightRes, boolean showWarningIcon,
			int closeVisibility, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		final AlertDialog dialog = new AlertDialog(context);
		Closer closer = new Closer() {
			public void dismiss() {
				dialog.dismiss();
			}
		};
		dialog.setContent(showWarningIcon, msg);
		// closeVisibility is a View visibility constant; goAuth passes View.GONE to hide the X.
		dialog.setRedCrossDisPlay(closeVisibility);
		dialog.setNegativeButton(context.getString(leftRes), close(closer, leftListener));
		// Both buttons close before their listener, so a null listener just closes the dialog.
		dialog.setPositiveButton(context.getString(rightRes), close(closer, rightListener));
	}

	public static void showDialogOneBtn(Context context, String msg, int btnRes, View.OnClickListener listener) {
		final AlertDialogOneBtn dialog = new AlertDialogOneBtn(context);
		dialog.setContent(msg);
		dialog.setPositiveButton(context.getString(btnRes), close(new Closer() {
			public void dismiss() {
				dialog.dismiss();
			}
		}, listener));
	}

	/**
	 * 成功提示：点 X 关闭后调用 closeListener
	 */
	public static void showDialoSuccess(Context context, int icon, int title, int content, String money,
			View.OnClickListener closeListener) {
		// closeListener goes both to the dialog's constructor and, wrapped by close, to the close
		// button.
		final AlertDialogSuccess dialog = new AlertDialogSuccess(context, closeListener);
		dialog.setContent(icon, title, content, money);
		dialog.setCloseButton(close(new Closer() {
			public void dismiss() {
				dialog.dismiss();
			}
		}, closeListener));
	}

	/**
	 * 结算申请确认框（确定时自行关闭后调用 okListener）
	 */
	public static void showDialogForBill(Context context, int title, String money, boolean isFocusable,
			String descript, View.OnClickListener okListener) {
		// The bill dialog takes okListener directly and wires its own buttons, so no closer is
		// added here.
		new AlertDialogForBill(context, title, money, isFocusable, descript, okListener);
	}

	/**
	 * 提现金额对话框：金额不为空、大于 0 且不超过余额时存入 withdrawalsPrice，关闭后调用 okListener
	 */
	public static void showDialogForWithdrawals(Activity activity, int title, final double balance, String descript,
			final View.OnClickListener okListener) {
		final AlertDialogForWithdrawals dialog = new AlertDialogForWithdrawals(activity, title, balance, descript,
				okListener);
		// This listener does not go through close, so a rejected amount leaves the dialog open
		// with a toast.
		dialog.setPositiveButton(activity.getString(R.string.confirm_text), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = dialog.getMoney();
				if (StringUtils.isNull(money)) {
					ToastUtils.showShort(R.string.tripnullwithdrawalsprice_text);
					return;
				}
				double amount;
				try {
					amount = Double.parseDouble(money);
				} catch (NumberFormatException e) {
					// Text that does not parse counts as 0 and is refused by the next test, e.g.
					// "1.2.3" → 0 → invalid-amount toast.
					amount = 0;
				}
				if (amount <= 0) {
					ToastUtils.showShort(R.string.triperrorwithdrawalsprice_text);
				} else if (amount > balance) {
					ToastUtils.showShort(R.string.triperror1withdrawalsprice_text);
				} else {
					// The raw text is stored, not the parsed number.
					withdrawalsPrice = money;
					dialog.dismiss();
					// okListener must not be null; it is called directly rather than through
					// close.
					okListener.onClick(v);
				}
			}
		});
	}

	/**
	 * 填写报价：确定时把输入存入 price
	 */
	public static void showDialogFillinPrice(Activity activity, View.OnClickListener cancelListener,
			final View.OnClickListener okListener) {
		final AlertDialogOneEditText dialog = new AlertDialogOneEditText(activity);
		Closer closer = new Closer() {
			public void dismiss() {
				dialog.dismiss();
			}
		};
		dialog.setContent(activity.getString(R.string.title_fillinprice));
		dialog.setNegativeButton(activity.getString(R.string.cancel_text), close(closer, cancelListener));
		dialog.setPositiveButton(activity.getString(R.string.confirm_text), close(new Closer() {
			public void dismiss() {
				// Read before dismiss so price is already set when okListener runs.
				price = dialog.getPrice();
				dialog.dismiss();
			}
		}, okListener));
	}

	/**
	 * 选择省市区：确定时把选择存入 address；清除只关闭并回调
	 */
	public static void showDialogSelAddress(Context context, View.OnClickListener okListener,
			View.OnClickListener cancelListener, View.OnClickListener clearListener) {
		final AlertDialogSelectAddress dialog = new AlertDialogSelectAddress(context);
		Closer closer = new Closer() {
			public void dismiss() {
				dialog.dismiss();
			}
		};
		dialog.setPositiveButton(context.getString(R.string.confirm_text), close(new Closer() {
			public void dismiss() {
				// Only confirm writes address; cancel and clear use the plain closer, so after
				// clear the previous address stays in the field until the caller resets it.
				address = dialog.getAddress();
				dialog.dismiss();
			}
		}, okListener));
		dialog.setNegativeButton(context.getString(R.string.cancel_text), close(closer, cancelListener));
		dialog.setClearButton(context.getString(R.string.clear_text), close(closer, clearListener));
	}

	/**
	 * 选择车型车长：确定时存入 selectVehiType、selectVehicleLength
	 */
	public static void showDialogSelectVihicleType(Context context, ArrayList<String> vehicleTypes,
			ArrayList<String> vehicleLengths, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		final AlertDialogSelectVehicleType dialog = new AlertDialogSelectVehicleType(context, vehicleTypes,
				vehicleLengths);
		dialog.setPositiveButton(context.getString(R.string.confirm_text), close(new Closer() {
			public void dismiss() {
				selectVehiType = dialog.getVehicleType();
				// Both choices are stored before dismiss and before okListener runs.
				selectVehicleLength = dialog.getVehicleLength();
				dialog.dismiss();
			}
		}, okListener));
		dialog.setNegativeButton(context.getString(R.string.cancel_text), close(new Closer() {
			public void dismiss() {
				dialog.dismiss();
			}
		}, cancelListener));
	}

	/** 把滚轮给出的时间按 format 补齐（如 2016-3-5 9:7 → 2016-03-05 09:07） */
	private static String formatPicked(String time, SimpleDateFormat format) {
		try {
			return format.format(format.parse(time));
		} catch (ParseException e) {
			// A time the format cannot parse is stored unchanged instead of failing the confirm.
			return time;
		}
	}

	/**
	 * 日期或日期时间对话框（isShowTime 为 true 时 yyyy-MM-dd HH:mm，否则 yyyy-MM-dd），确定时存入 selDateTime
	 */
	public static void showDialogSelDateTime(Context context, boolean isShowTime, String startTime, int selectYear,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		final AlertDialogSelectDateTime dialog = new AlertDialogSelectDateTime(context, isShowTime, startTime,
				selectYear);
		dialog.setPositiveButton(context.getString(R.string.confirm_text), close(new Closer() {
			public void dismiss() {
				// The dialog's own dateFormat decides whether the stored value includes the time.
				selDateTime = formatPicked(dialog.wheelMain.getTime(), dialog.dateFormat);
				dialog.dismiss();
			}
		}, okListener));
		dialog.setNegativeButton(context.getString(R.string.cancel_text), close(new Closer() {
			public void dismiss() {
				dialog.dismiss();
			}
		}, cancelListener));
	}

	/**
	 * 表单里的日期（isShowTime 为 false：yyyy-MM-dd），同 showDialogSelDateTime，确定时存入 selDateTime
	 */
	public static void showDialogSelDateTime2(Context context, boolean isShowTime, String startTime, int selectYear,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		// Only forwards, so both methods behave the same for the same arguments.
		showDialogSelDateTime(context, isShowTime, startTime, selectYear, okListener, cancelListener);
	}

	/**
	 * 结算列表的月份筛选，确定时存入 selApplyDate（yyyy-MM）
	 */
	public static void showSelApplyDatePop(Activity activity, String title, View parent,
			View.OnClickListener okListener) {
		final PopmenuSelDateBottom pop = new PopmenuSelDateBottom(activity, title);
		pop.setPositiveButton(close(new Closer() {
			public void dismiss() {
				// Stored as text in the pop's dateFormat, padded by formatPicked.
				selApplyDate = formatPicked(pop.wheelMainToBillApply.getTime(), pop.dateFormat);
				pop.dismiss();
			}
		}, okListener));
		// Shown below parent; the method returns before the user picks, and the result arrives
		// only through okListener.
		pop.showAsDropDown(parent);
	}

	public static void showPopmenu(Context context, String[] items, Popmenu.PopItemClick itemClick, View parent) {
		Popmenu popmenu = new Popmenu(context);
		popmenu.addItems(items);
		popmenu.setOnItemClickListener(itemClick);
		// Items appear in array order below parent; taps go to itemClick.
		popmenu.showAsDropDown(parent);
	}

	/**
	 * 拨打联系人的手机或座机：确定时拨打所选号码（未选时拨手机）
	 */
	public static void showCallPhoneDialog(final Context context, String contact, String mobile, String telephone,
			int cancelRes, int okRes, View.OnClickListener cancelListener, View.OnClickListener okListener) {
		final AlertDialogCallPhone dialog = new AlertDialogCallPhone(context);
		dialog.setContent(contact, mobile, telephone);
		dialog.setNegativeButton(context.getString(cancelRes), close(new Closer() {
			public void dismiss() {
				dialog.dismiss();
			}
		}, cancelListener));
		dialog.setPositiveButton(context.getString(okRes), close(new Closer() {
			public void dismiss() {
				// Read before dismiss, while the radio group still holds the choice.
				String phone = dialog.getCheckRd() == R.id.rb_telephone ? dialog.getTelephone() : dialog.getMobile();
				dialog.dismiss();
				// An empty number skips the call, but okListener still runs afterwards through
				// close. ACTION_CALL dials at once and needs the CALL_PHONE permission.
				if (StringUtils.isNotNull(phone)) {
					context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
				}
			}
		}, okListener));
	}

	/** 邀请二维码（图片地址相对 Constatic.httpPic） */
	public static void showDialogBarCode(Context context, String picUrl) {
		// The address is Constatic.httpPic, a slash, then picUrl.
		new AlertDialogBarCode(context).setPic(Constatic.httpPic + "/" + picUrl);
	}

	public static void showDialogInvitation(Context context, String content, int btnRes,
			View.OnClickListener listener) {
		final AlertDialogInvitation dialog = new AlertDialogInvitation(context);
		dialog.setContent(content);
		dialog.setPositiveButton(context.getString(btnRes), close(new Closer() {
			public void dismiss() {
				dialog.dismiss();
			}
		}, listener));
	}

	/** 提示缺少的认证，确定时打开 intent 指向的界面 */
	private static void goAuth(final Context context, int msgRes, int btnRes, final Intent intent) {
		// Cancel has no listener and only closes; the right button opens intent after the dialog
		// closes.
		showDialog(context, msgRes, R.string.cancel_text, btnRes, false, View.GONE, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(intent);
			}
		});
	}

	private static void showAuthing(Context context, int msgRes) {
		// A single button with no listener: the user is told the review is in progress and no
		// screen opens.
		showDialogOneBtn(context, context.getString(msgRes), R.string.confirm_text, null);
	}

	/**
	 * 个人信息的认证检查（App.authticationFlagInfo：0 未认证，1 已认证，2 认证中，3 认证失败）：已认证且不缺
	 * 认证信息（missing 为 false）时为 true；否则提示，noRes 为未认证（或缺信息）、failRes 为认证失败的提示
	 */
	private static boolean checkPersonalAuth(Context context, int noRes, int failRes, boolean missing) {
		// Pending (2) and failed (3) are tested first, so missing only matters for the other
		// flags. E.g. flag 1 with missing true opens CreateDriverOneActivity; any value other than
		// 1, 2 or 3 is handled like 0.
		int flag = App.getInstance().authticationFlagInfo;
		if (flag == 2) {
			showAuthing(context, R.string.tripauthingauthticationpersonal_text);
		} else if (flag == 3) {
			goAuth(context, failRes, R.string.reauthtication_text, new Intent(context, DriverDetailActivity.class));
		} else if (flag != 1 || missing) {
			goAuth(context, noRes, R.string.goauth_text,
					new Intent(context, CreateDriverOneActivity.class).putExtra("authorityType", 1));
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 个人信息（App.authticationFlagInfo）、车辆（car 的 auditFlag）、银行卡（bankRes 不为 0 时）的认证检查；
	 * 认证状态 0 未认证，1 已认证，2 认证中，3 认证失败。car 为 /auth/queryIndividualVehicleAuth.do 的 result，
	 * 没有车辆时为 null。texts：个人未认证、个人认证失败、车辆未认证、车辆认证失败
	 */
	private static boolean checkAuth(Context context, JSONObject car, int[] texts, int bankRes) {
		// texts must hold at least four ids in the order given above, because indexes 0 to 3 are
		// read.
		App app = App.getInstance();
		// -1 marks no vehicle: car is null or has no keys. A car without auditFlag falls back to
		// App.authticationFlagVehicle. E.g. {} → -1 → create-car prompt; {"auditFlag":3} →
		// texts[3] with the re-auth button.
		int carFlag = car == null || car.length() == 0 ? -1 : car.optInt("auditFlag", app.authticationFlagVehicle);
		// The personal check runs first, so a user lacking both sees only the personal prompt.
		if (!checkPersonalAuth(context, texts[0], texts[1], false)) {
			return false;
		}
		if (carFlag == -1) {
			goAuth(context, texts[2], R.string.goauth_text, new Intent(context, CreateCarActivity.class)
					.putExtra("authorityType", 1).putExtra(CreateCarActivity.INTENT_TYPE, CreateCarActivity.CREATE_CAR));
		} else if (carFlag == 2) {
			showAuthing(context, R.string.tripauthingauthticationcar_text);
		} else if (carFlag != 1) {
			goAuth(context, carFlag == 3 ? texts[3] : texts[2], carFlag == 3 ? R.string.reauthtication_text
					: R.string.goauth_text, new Intent(context, CarDetailActivity.class));
		} else if (bankRes != 0 && !app.bindBankCheck) {
			goAuth(context, bankRes, R.string.btn_addbankcard, new Intent(context, BankcardmanagementActivity.class));
		} else {
			return true;
		}
		return false;
	}

	/** 报价前：个人信息、车辆已认证且已绑银行卡 */
	public static boolean checkOfferAuth(Activity activity, JSONObject car) {
		return checkAuth(activity, car, new int[] { R.string.tripnoauthticationpersonaloffer_text,
				R.string.tripfailauthticationpersonaloffer_text, R.string.tripnoauthticationcaroffer_text,
				R.string.tripfailauthticationcaroffer_text }, R.string.tripnobindbankcardoffer_text);
	}

	/** 开通金融服务前：个人信息、车辆已认证且已绑银行卡 */
	public static boolean checkFinancialserviceAuth(Context context, JSONObject car) {
		return checkAuth(context, car, new int[] { R.string.tripnoauthticationpersonalfinancialservice_text,
				R.string.tripfailauthticationpersonalfinancialservice_text,
				R.string.tripnoauthticationcarfinancialservice_text,
				R.string.tripfailauthticationcarfinancialservice_text },
				R.string.tripnobindbankcardfinancialservice_text);
	}

	/** 发布线路前：个人信息、车辆已认证 */
	public static boolean checkReleaseLineAuth(Context context, JSONObject car) {
		return checkAuth(context, car, new int[] { R.string.tripnoauthticationpersonaladdline_text,
				R.string.tripfailauthticationpersonaladdline_text, R.string.tripnoauthticationcaraddline_text,
				R.string.tripfailauthticationcaraddline_text }, 0);
	}

	/**
	 * 提现（isWithdrawals）或添加/更换银行卡前：个人信息已认证（name、idCard 为认证的姓名和身份证号），
	 * 提现还要已绑银行卡
	 */
	public static boolean checkWithdrawalsAuth(Activity activity, boolean isWithdrawals, String name, String idCard) {
		// missing is true when name or idCard is empty, so even a verified flag sends the user to
		// CreateDriverOneActivity in that case.
		if (!checkPersonalAuth(activity, isWithdrawals ? R.string.tripnoauthticationwithdrawals_text
				: R.string.tripnoauthticationbandcard_text, isWithdrawals
				? R.string.tripfailauthticationpersonalwithdrawals_text : R.string.tripfailauthticationpersonalbandcard_text,
				StringUtils.isNull(name) || StringUtils.isNull(idCard))) {
			return false;
		}
		if (isWithdrawals && !App.getInstance().bindBankCheck) {
			// Only withdrawals need a bound card; the add-card screen gets name and idCard as the
			// "name" and "idcard" extras.
			goAuth(activity, R.string.tripnobindbankcardwithdrawals_text, R.string.btn_addbankcard,
					new Intent(activity, AddbankcardoneActivity.class).putExtra("name", name).putExtra("idcard", idCard));
			return false;
		}
		return true;
	}

	/**
	 * 输入限制：小数点后最多 digits 位，"." 开头补 0，去掉整数部分多余的前导 0。
	 * 就地改写输入框的内容，调用者的 afterTextChanged 拿到的就是显示的文字
	 */
	private static void checkDecimal(EditText editText, CharSequence s, int digits) {
		String str = s.toString();
		int dot = str.indexOf('.');
		// Truncates rather than rounds: with digits 2, "3.456" → "3.45".
		if (dot >= 0 && str.length() - dot - 1 > digits) {
			str = str.substring(0, dot + digits + 1);
		}
		if (str.startsWith(".")) {
			// ".5" → "0.5".
			str = "0" + str;
		}
		// One leading zero is dropped per pass: "05" → "5", while "0.5" keeps its zero because a
		// '.' follows. "007" becomes "07"; when called from a TextWatcher, the replace below fires
		// it again and the next pass gives "7".
		if (str.length() > 1 && str.startsWith("0") && str.charAt(1) != '.') {
			str = str.substring(1);
		}
		// Writing only when something changed keeps the watcher from looping: the re-entered pass
		// finds nothing to change.
		if (!str.equals(s.toString())) {
			editText.getText().replace(0, editText.getText().length(), str);
			// After a rewrite the cursor moves to the end.
			editText.setSelection(str.length());
		}
	}

	/** 金额（报价）：两位小数 */
	public static void checkInput(EditText editText, CharSequence s) {
		checkDecimal(editText, s, 2);
	}

	/** 一位小数（线路整车价格、承载重量） */
	public static void checkInputOne(EditText editText, CharSequence s) {
		checkDecimal(editText, s, 1);
	}

	/** 两位小数（载重、体积、提现金额） */
	public static void checkInputTwo(EditText editText, CharSequence s) {
		checkDecimal(editText, s, 2);
	}

	/** 是否含有汉字或空白 */
	public static boolean isContainChineseAndSpace(String str) {
		// Finds one character in U+4E00–U+9FA5 or any whitespace; null gives false.
		return str != null && Pattern.compile("[\\u4e00-\\u9fa5\\s]").matcher(str).find();
	}

	/** JSON 对象 → Map（值保持 JSON 的类型，null 为 JSONObject.NULL） */
	public static Map<String, Object> jsonToMap(String json) throws JSONException {
		return toMap(new JSONObject(json));
	}

	private static Map<String, Object> toMap(JSONObject object) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt keeps nested objects and arrays as JSONObject and JSONArray; they are not
			// converted to maps.
			map.put(key, object.opt(key));
		}
		return map;
	}

	private static List<Map<String, Object>> toList(JSONArray array) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			// Elements that are not objects are skipped, so [1, {"a":2}] gives one map.
			JSONObject object = array.optJSONObject(i);
			if (object != null) {
				list.add(toMap(object));
			}
		}
		return list;
	}

	/** JSON 数组 → 列表；不是数组时为 null */
	public static List<Map<String, Object>> jsonArrayToListMap(String json) {
		try {
			return toList(new JSONArray(json));
		} catch (Exception e) {
			// Any exception while parsing gives null.
			return null;
		}
	}

	/** JSON 数组 → 列表；不是数组时为空列表 */
	public static List<Map<String, Object>> jsonToList(String json) {
		List<Map<String, Object>> list = jsonArrayToListMap(json);
		return list == null ? new ArrayList<Map<String, Object>>() : list;
	}

	/** JSON 数组或单个对象 → 列表；都不是时为空列表 */
	public static List<Map<String, Object>> jsonArrayOrJSONObjectToListMap(String json) {
		Object value;
		try {
			// nextValue reads only the first value; a string, number or parse error falls through
			// both branches and yields an empty list.
			value = new JSONTokener(json).nextValue();
		} catch (Exception e) {
			value = null;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (value instanceof JSONArray) {
			list = toList((JSONArray) value);
		} else if (value instanceof JSONObject) {
			list.add(toMap((JSONObject) value));
		}
		return list;
	}

	public static JSONArray listMapToJsonArray(List<Map<String, Object>> list) {
		JSONArray array = new JSONArray();
		for (Map<String, Object> map : list) {
			// list must not be null; each map becomes one JSONObject in list order.
			array.put(new JSONObject(map));
		}
		return array;
	}

	/** 金额保留两位小数（四舍五入），如 "12.5" → "12.50"；不是数字时原样返回 */
	public static String formatMoney(String money) {
		try {
			// HALF_UP on the exact decimal text: "2.345" → "2.35", "-1" → "-1.00". Null or
			// non-numeric input throws inside the try and comes back unchanged.
			return new BigDecimal(money.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
			return money;
		}
	}

	public static String formatMoney(double money) {
		// String.valueOf can give exponent form such as "1.0E7"; BigDecimal still parses it,
		// giving "10000000.00".
		return formatMoney(String.valueOf(money));
	}

	/**
	 * 服务器时间显示为 yyyy-MM-dd HH:mm：接受 "2016-05-01 12:00:00.0" 这样的时间或毫秒数，其他原样返回
	 */
	public static String formatDateTime(String time) {
		SimpleDateFormat show = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if (StringUtils.isNull(time)) {
			return time;
		}
		// Only strings of ten or more digits count as epoch milliseconds; shorter digit strings go
		// to the pattern parse and come back unchanged.
		if (time.matches("\\d{10,}")) {
			return show.format(new Date(Long.parseLong(time)));
		}
		// Parsing with a ParsePosition returns null instead of throwing and ignores trailing text,
		// so seconds and ".0" are dropped.
		Date date = show.parse(time, new ParsePosition(0));
		return date == null ? time : show.format(date);
	}

	public static String replaceString(String str, String target, String replacement) {
		return StringUtils.replaceString(str, target, replacement);
	}

	/** 图片文件名用的时间戳 */
	public static String getTimePicName() {
		// Millisecond resolution, so two calls in the same millisecond give the same name.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	/** 统计用的界面名 */
	public static String getShowActivityClassName(Activity activity) {
		return activity.getClass().getSimpleName();
	}

	/** 按数字逐段比较版本号 */
	public static int compareVersion(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Each segment keeps only its digits, minus leading zeros; a missing segment counts as
			// empty, so "0" and a missing segment compare equal, e.g. "1.2" vs "1.2.0" → 0.
			String p = i < x.length ? x[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			// A longer digit string is larger, otherwise string order, which matches numeric order
			// at equal length. E.g. "1.10" vs "1.9": lengths 2 and 1 → positive. The result's size
			// carries no meaning, only its sign.
			int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static String getVersionName(Context context) {
		try {
			// Any lookup failure gives an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 短信验证码请求的签名：UTF-8 字节的 MD5，32 位小写十六进制 */
	public static String encoderString(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps leading zeros, so the 16-byte digest always becomes 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Java requires MD5 and UTF-8 on every platform, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	public static void playMusic(Context context, int rawId) {
		MediaPlayer player = MediaPlayer.create(context, rawId);
		// create returns null when the resource cannot be prepared; then nothing plays.
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player is released on completion; no reference is kept, so it cannot be
				// stopped early from here.
				mp.release();
			}
		});
		player.start();
	}

	/** 关闭这些类的已打开界面（App 记录的界面） */
	public static void choiceFinishActivity(List<Class<?>> classes) {
		for (Class<?> cls : classes) {
			List<String> names = new ArrayList<String>();
			names.add(cls.getSimpleName());
			// Each class is sent alone with its own package name, so the list may mix packages.
			App.getInstance().choiceFinishActivity(cls.getPackage().getName(), names);
		}
	}

	/**
	 * 银联支付：控件把结果交给 activity 的 onActivityResult（requestCode 10，extra pay_result）；
	 * 控件未安装或需升级时提示，并恢复 button（等待结果期间不可点）
	 */
	public static void payForUnion(Activity activity, String tn, String mode, Button button) {
		int ret = UPPayAssistEx.startPay(activity, null, null, tn, mode);
		// Only these two results are handled here; any other result leaves the button as it is
		// until the payment result comes back.
		if (ret == UPPayAssistEx.PLUGIN_NOT_FOUND || ret == UPPayAssistEx.PLUGIN_NEED_UPGRADE) {
			// No result will arrive, so the button is made clickable again.
			button.setClickable(true);
			showDialogOneBtn(activity, activity.getString(R.string.tripnoinstallunion_text), R.string.confirm_text,
					null);
		}
	}
}
