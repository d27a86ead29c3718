/*
 * Shows the customer's card number and balance and lists its transactions, reloading both each
 * time the screen comes back to the front. onResume starts two requests through doConnection;
 * doFetchData picks the manager call by the Result type, and doProcessData fills the views with
 * what comes back. The loaded card is kept in a field and gates the recharge and withdrawal
 * buttons, which hand its number, and for withdrawal its balance, to the next screen.
 */
package com.solrelin.health.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridarix.cache.PWYSp;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.CustomerManage;
import com.solrelin.health.api.member.PayMentManage;
import com.solrelin.health.model.Customer;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Transaction;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.adapter.TransactionsAdapter;

import java.util.List;

/**
 * 我的账户: the card and its balance (10010), the records (10059), and recharge and withdrawal.
 */
public class AccountActivity extends WYBaseActivity {
    private TextView tvNumber, tvMoney;
    private ListView lvList;
    /**
     * Null until the card request returns data; while it is null the two buttons do nothing.
     */
    private Customer card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initActionBar("我的账户", -1);
        tvNumber = findViewById(R.id.tv_number);
        tvMoney = findViewById(R.id.tv_money);
        lvList = findViewById(R.id.lv_list);
        findViewById(R.id.tv_to_up).setOnClickListener(this);
        findViewById(R.id.tv_withdraw).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a balance changed on the recharge or withdrawal
        // screen is shown again; the same stored key goes with both requests.
        String key = PWYSp.getString("sp.key", "");
        doConnection(Constant.CUSTOMER_CARD_GET_TYPE, key);
        doConnection(Constant.CUSTOMER_CARD_LIST_TYPE, key);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Checked after super.onClick, so the base class still handles its own views even before
        // the card has loaded.
        if (card == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_to_up:
                startActivity(new Intent(ct, ToUpActivity.class).putExtra("num", card.getNum()));
                break;
            case R.id.tv_withdraw:
                startActivity(new Intent(ct, WithdrawActivity.class).putExtra("num", card.getNum())
                        .putExtra("balance", card.getBlance()));
                break;
            default:
                break;
        }
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.CUSTOMER_CARD_GET_TYPE:
                return new CustomerManage(ct).getCard(result);
            case Constant.CUSTOMER_CARD_LIST_TYPE:
                return new PayMentManage(ct).getCardList(result);
            default:
                return super.doFetchData(param);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doProcessData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.CUSTOMER_CARD_GET_TYPE:
                // Assigned even when the data is null, which turns the buttons off again; the
                // texts then keep their previous values.
                card = (Customer) result.getData();
                if (card != null) {
                    tvNumber.setText(card.getNum());
                    tvMoney.setText("￥ " + card.getBlance() + ".00");
                }
                break;
            case Constant.CUSTOMER_CARD_LIST_TYPE:
                // A new adapter is made for each load rather than refreshing the old one.
                lvList.setAdapter(new TransactionsAdapter(ct, (List<Transaction>) result.getData()));
                break;
            default:
                super.doProcessData(param);
                break;
        }
    }
}
