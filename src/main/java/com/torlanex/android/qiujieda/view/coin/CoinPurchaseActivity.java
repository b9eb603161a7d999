/*
 * Lets the user type how many coins to buy, shows a price line that follows the input, and
 * forwards a valid positive amount to CoinPurchaseConfirmActivity. A TextWatcher rewrites the
 * field as the user types: it strips leading zeros, caps the amount at MAX_CHARGE and clears text
 * it cannot parse. A separate check in chargeNow rejects empty or non-positive amounts when the
 * user confirms with the button or the keyboard's done key.
 */
package com.torlanex.android.qiujieda.view.coin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.CallHelpDialogFragment;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;

public class CoinPurchaseActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {
    private ImageButton btn_back;
    private EditText input;
    private TextView info;
    private Button btn_charge;
    private TextView call_help;
    /**
     * Upper limit on one purchase, applied while typing rather than in chargeNow.
     */
    private final int MAX_CHARGE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coin_purchase_layout);

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        input = (EditText) findViewById(R.id.input);
        info = (TextView) findViewById(R.id.info);
        btn_charge = (Button) findViewById(R.id.btn_charge);
        call_help = (TextView) findViewById(R.id.call_help);

        btn_back.setOnClickListener(this);
        btn_charge.setOnClickListener(this);
        call_help.setOnClickListener(this);

        // Starts the price line at "0" before any input, matching what the watcher shows when the
        // field is emptied.
        info.setText(String.format(getString(R.string.qjdb_jg_rmb), "0"));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The price line is updated from the text as typed, before any correction below,
                // so it can briefly show a value such as "007" or "2000".
                if (StringUtils.isEmpty(s.toString())) {
                    info.setText(String.format(getString(R.string.qjdb_jg_rmb), "0"));
                } else {
                    info.setText(String.format(getString(R.string.qjdb_jg_rmb), s));
                    String tmp = s.toString();
                    // Single characters are not normalised, so a lone "0" stays in the field and
                    // is rejected later by chargeNow.
                    if (tmp.length() > 1) {
                        try {
                            int num = Integer.parseInt(tmp);
                            // Calling setText inside afterTextChanged runs this watcher again on
                            // the new text. The loop stops because the rewritten value no longer
                            // has a leading zero. For example, "007" parses to 7, is rewritten to
                            // "7", and the re-entry sees one character and does nothing.
                            if (num > 0 && tmp.startsWith("0")) {
                                tmp = removePrefixZero(tmp);
                                input.setText(tmp);
                                input.setSelection(tmp.length());
                            }

                            // For example, typing "2000" parses to 2000, so the field is replaced
                            // with "1000", the cursor moves to the end and a toast states the
                            // limit.
                            if (num > MAX_CHARGE) {
                                tmp = "" + MAX_CHARGE;
                                input.setText(tmp);
                                input.setSelection(tmp.length());
                                Utils.showToast(activity, "单次最大充值金额不能超过" + MAX_CHARGE + "个求解答币");
                            }
                        } catch (NumberFormatException e) {
                            // Text that cannot be parsed, such as digits too long for an int,
                            // empties the field. That re-triggers the watcher, which then shows
                            // the "0" price line.
                            input.setText("");
                        }
                    }
                }
            }
        });

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's done action submits the same way as the charge button.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    chargeNow(input.getText().toString());
                }
                // Returning false leaves the editor action unconsumed, so the default handling for
                // the done key still runs.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_charge:
                chargeNow(input.getText().toString());
                break;
            case R.id.call_help:
                CallHelpDialogFragment helpDialog = new CallHelpDialogFragment();
                helpDialog.show(getSupportFragmentManager(), "call help");
                break;
        }
    }

    /**
     * Validates at submit time. Empty text, zero or a value that fails to parse each show the same
     * error toast. A parse failure also clears the field.
     */
    private void chargeNow(String content) {
        if (StringUtils.isEmpty(content)) {
            Utils.showToast(activity, R.string.qjdb_charge_num_error);
        } else {
            try {
                int num = Integer.parseInt(content);
                // Only here does the amount leave this screen, passed as the int extra "num" to
                // the confirmation activity.
                if (num > 0) {
                    Intent ready2Pay = new Intent(activity, CoinPurchaseConfirmActivity.class);
                    ready2Pay.putExtra("num", num);
                    startActivity(ready2Pay);
                } else {
                    Utils.showToast(activity, R.string.qjdb_charge_num_error);
                }
            } catch (NumberFormatException e) {
                Utils.showToast(activity, R.string.qjdb_charge_num_error);
                input.setText("");
            }
        }
    }

    @Override
    public void response(String response, int requestType) {

    }

    @Override
    public void repeatRequest(int requestType) {

    }

    @Override
    public void beforeLogin() {

    }

    /**
     * Recursively drops one leading "0" at a time until the string no longer starts with "0" or is
     * exactly "0". For example, "0012" becomes "012" and then "12", while "00" stops at "0".
     */
    private String removePrefixZero(String num) {
        if (num.startsWith("0") && !num.equalsIgnoreCase("0")) {
            num = num.substring(1, num.length());
            num = removePrefixZero(num);
        }

        // Maps an empty result to "0" so the caller never writes an empty string back into the
        // field.
        return StringUtils.isEmpty(num) ? "0" : num;
    }
}
