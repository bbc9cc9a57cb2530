/*
 * Reuses the WithdrawActivity screen but overrides both operation codes, so the card lookup and
 * the withdraw request go to the Yibao endpoints.
 */
package com.mirito.wtkt;

import com.mirito.wtkt.net.NetAddressUtils;

/**
 * 提现（易宝通道）：同 WithdrawActivity，用易宝的绑卡和提现接口
 */
public class WithdrawYibaoActivity extends WithdrawActivity {

    @Override
    protected int bankOpt() {
        return NetAddressUtils.APP_MY_BANK_ACCOUNT_YIBAO_OPT;
    }

    @Override
    protected int withdrawOpt() {
        return NetAddressUtils.APP_PAY_WITHDRAW_YIBAO_OPT;
    }
}
