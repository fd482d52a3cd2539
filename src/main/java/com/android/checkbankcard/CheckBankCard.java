/*
 * Validates a bank card number: checkBankCard checks the length, has getBankCardCheckCode compute
 * the Luhn check digit from every digit but the last, and compares that digit with the last
 * character.
 */
package com.android.checkbankcard;

public class CheckBankCard {
	public static boolean checkBankCard(String bankCard) {
		boolean b = false;
		if(bankCard.length() < 15 || bankCard.length() > 19) {
		    return b;		//银行卡号长度必须在15到19位之间
		}
		char bit = getBankCardCheckCode(bankCard.substring(0, bankCard.length() - 1));
	
		// 'N' means the body held a non-digit, so the card fails.
		if (bit == 'N') {
		    return b;
		}
		
		System.out.println(bit);
		if (bankCard.charAt(bankCard.length() - 1) == bit) {
			b = true;
		}
		
		return b;
	}

/**
 * String nonCheckCodeBankCard:银行卡号除最后位；
 * 从不含校验位的银行卡号按Luhn算法计算校验位的值
 * @param nonCheckCodeBankCard
 * @return 校验位字符，输入不是数字时返回'N'
 */
    private static char getBankCardCheckCode(String nonCheckCodeBankCard){
        if(nonCheckCodeBankCard == null || nonCheckCodeBankCard.trim().length() == 0 
                || !nonCheckCodeBankCard.matches("\\d+")) {
            //如果传的不是数据返回N
            return 'N';
        }
        char[] chs = nonCheckCodeBankCard.trim().toCharArray();
        int luhmSum = 0;
        // j counts from the rightmost body digit, so that digit and every second one left of it
        // are doubled.
        for(int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if(j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }

            luhmSum += k;
        }
        
        // Example: body 7992739871 sums to 67, so the digit is 10 - 7 = 3.
        return (luhmSum % 10 == 0) ? '0' : (char)((10 - luhmSum % 10) + '0');
    }

}
