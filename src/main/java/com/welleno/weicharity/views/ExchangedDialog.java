/*
 * The arguments bundle is read into fields when the view is created, and count is the only state
 * the buttons change. Minus stops at 1, plus checks the purchase limit before the balance, and
 * every change goes through showCount so the count and total are redrawn together. Prices are
 * printed through coins(), which drops trailing zeros.
 */
package com.welleno.weicharity.views;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.welleno.weicharity.R;

import java.math.BigDecimal;

/**
 * Bottom sheet that picks how many of a product to exchange. The count starts at 1 and can rise to
 * the smaller of canBuyQuantity (the purchase limit; going past it shows overBuyInfo) and
 * canExchangeCount (what the balance covers). Confirm hands the count to the CallBack; this dialog
 * chooses nothing else, so id, info and detail are passed as null.
 */
public class ExchangedDialog extends DialogFragment implements View.OnClickListener {
    private CallBack mCallBack;
    private TextView tv_price;
    private TextView tv_count;
    private TextView tv_total;
    private double price;
    private int canBuyQuantity;
    private int canExchangeCount;
    private String overBuyInfo;
    /**
     * Starts at 1 and moves only within 1 and the limits that plus checks.
     */
    private int count = 1;

    public interface CallBack {
        void getChooseData(int count, Integer id, String info, String detail);
    }

    /**
     * Must be set before confirm is tapped; confirm calls it without a null check.
     */
    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Bundle keys: "price" (double), "canBuyQuantity", "canExchangeCount" (int), "overBuyInfo".
     */
    public static ExchangedDialog getInstance(Bundle bundle) {
        ExchangedDialog dialog = new ExchangedDialog();
        // Passed as arguments, so the values come back if the framework recreates the fragment.
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No title bar, so the sheet shows only the inflated layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.ActionSheetDialogAnimation);
        View view = inflater.inflate(R.layout.fragment_dialog_exchanged, container);

        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // Pinned to the bottom and stretched to the full width of the screen.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // getArguments() is null unless getInstance set the bundle; a missing number reads as 0
        // and a missing overBuyInfo as null.
        Bundle bundle = getArguments();
        price = bundle.getDouble("price");
        canBuyQuantity = bundle.getInt("canBuyQuantity");
        canExchangeCount = bundle.getInt("canExchangeCount");
        overBuyInfo = bundle.getString("overBuyInfo");

        tv_price = (TextView) view.findViewById(R.id.exchanged_tv_price);
        tv_count = (TextView) view.findViewById(R.id.exchanged_tv_count);
        tv_total = (TextView) view.findViewById(R.id.exchanged_tv_total);
        view.findViewById(R.id.exchanged_rl_close).setOnClickListener(this);
        view.findViewById(R.id.exchanged_tv_minus).setOnClickListener(this);
        view.findViewById(R.id.exchanged_tv_plus).setOnClickListener(this);
        view.findViewById(R.id.exchanged_tv_confirm).setOnClickListener(this);
        tv_price.setText(coins(price));
        showCount();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchanged_rl_close:
                dismiss();
                break;
            case R.id.exchanged_tv_minus:
                // At 1 the tap is ignored, with no message.
                if (count > 1) {
                    count--;
                    showCount();
                }
                break;
            case R.id.exchanged_tv_plus:
                // The limit is checked first: with count 1, canBuyQuantity 1 and canExchangeCount
                // 1, plus shows overBuyInfo rather than the balance message.
                if (count + 1 > canBuyQuantity) {
                    toast(overBuyInfo);
                } else if (count + 1 > canExchangeCount) {
                    toast("VV币不足");
                } else {
                    count++;
                    showCount();
                }
                break;
            case R.id.exchanged_tv_confirm:
                // A limit of 0 means this user may not exchange any more.
                if (count > canBuyQuantity) {
                    toast(overBuyInfo);
                } else {
                    mCallBack.getChooseData(count, null, null, null);
                    dismiss();
                }
                break;
        }
    }

    private void showCount() {
        tv_count.setText(String.valueOf(count));
        // e.g. price 12.5 and count 3 give "37.5币".
        tv_total.setText(coins(price * count));
    }

    // e.g. 100.0 -> "100币", 12.5 -> "12.5币"
    private String coins(double value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString() + "币";
    }

    private void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
