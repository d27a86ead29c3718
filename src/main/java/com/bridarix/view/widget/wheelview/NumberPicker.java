/*
 * Shows a dialog with one or two numeric wheels whose ranges, starting positions and output format
 * depend on the integer type given to the constructor. The constructor inflates the layout: a
 * single-wheel layout for type 6 and a two-wheel layout for every other type. initNumberPicker
 * must run before the user confirms, because the confirm button reads the wheels that it looks up
 * and configures. On confirm, getNumber turns the wheel indexes back into a string. Out-of-range
 * values for types 1, 2 and 3 reset the wheels and keep the dialog open, and any other value goes
 * to the listener.
 */
package com.bridarix.view.widget.wheelview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bridarix.R;

public class NumberPicker {
    /**
     * Inflated content view, shared by initNumberPicker, which finds the wheels in it, and by
     * show, which puts it in the dialog window and finds both buttons in it.
     */
    private View view;
    private Context ct;
    /**
     * Chooses range, offset and format in every method; any value other than 1, 2, 5, 6 and 7
     * (such as 3) takes the default branches, giving 3 to 25 with a 0–9 decimal wheel.
     */
    private int type;

    private WheelView mWv_round;
    /**
     * Stays null for type 6, whose layout has only the integer wheel; every use of it is guarded
     * by type != 6.
     */
    private WheelView mWv_decimal;

    public NumberPicker(Context ct, int type) {
        this.ct = ct;
        this.type = type;
        // Type 6 needs the layout without the decimal wheel, and all other types share the
        // two-wheel layout.
        if (type == 6) {
            this.view = LayoutInflater.from(ct).inflate(R.layout.dlg_number_one_picker, null);
        } else {
            this.view = LayoutInflater.from(ct).inflate(R.layout.dlg_number_picker, null);
        }
        setView(view);
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * 初始化选择滚轮
     */
    public void initNumberPicker(int currentNumberRound, int currentNumberDecimal) {

        // Also called from the confirm handler to reset the wheels, so each call rebuilds the
        // adapters; the arguments are the values to show, turned into zero-based wheel indexes
        // below.
        mWv_round = view.findViewById(R.id.round_number);
        // 不同的界面显示不同的数值范围
        if (type == 1) {
            mWv_round.setAdapter(new NumericWheelAdapter(20, 200));
        } else if (type == 2) {
            mWv_round.setAdapter(new NumericWheelAdapter(60, 200));
        } else if (type == 6) {
            mWv_round.setAdapter(new NumericWheelAdapter(40, 150));
        } else if (type == 5) {
            mWv_round.setAdapter(new NumericWheelAdapter(30, 200));
        } else if (type == 7) {
            mWv_round.setAdapter(new NumericWheelAdapter(1, 42));
        } else {
            mWv_round.setAdapter(new NumericWheelAdapter(3, 25));
        }

        mWv_round.setCyclic(true);
        // 不同的界面显示不同的初始值
        if (type == 1) {
            // Index = value minus the adapter's lower bound, which getNumber adds back: for type
            // 1, 50 becomes index 30 and reads back as 30 + 20 = 50.
            mWv_round.setCurrentItem(currentNumberRound - 20);
        } else if (type == 2) {
            mWv_round.setCurrentItem(currentNumberRound + 80 + 1);
        } else if (type == 6) {
            mWv_round.setCurrentItem(currentNumberRound + 80 + 1 - 10);
        } else if (type == 5) {
            mWv_round.setCurrentItem(currentNumberRound + 80 + 1 + 60);
        } else if (type == 7) {
            mWv_round.setCurrentItem(currentNumberRound);
        } else {
            // The default branch subtracts the lower bound 3, so the type 3 reset
            // initNumberPicker(3, 3) selects index 0, which reads back as 3.
            mWv_round.setCurrentItem(currentNumberRound - 3);
        }
        if (type != 6) {
            mWv_decimal = view.findViewById(R.id.decimal_number);
            if (type == 5) {
                // For type 5 the second wheel holds a second whole number from 30 to 120 rather
                // than a decimal digit; type 7 limits it to 0–6.
                mWv_decimal.setAdapter(new NumericWheelAdapter(30, 120));
            } else if (type == 7) {
                mWv_decimal.setAdapter(new NumericWheelAdapter(0, 6));
            } else {
                mWv_decimal.setAdapter(new NumericWheelAdapter(0, 9));
            }
            mWv_decimal.setCyclic(true);
            if (type == 5) {
                // Only type 5's second wheel is offset (by 30); for the other types the index
                // equals the digit.
                mWv_decimal.setCurrentItem(currentNumberDecimal - 30);
            } else {
                mWv_decimal.setCurrentItem(currentNumberDecimal);
            }
        }

        /**
         * 整数部分滑动改变监听
         */
        OnWheelChangedListener wheelListener_round = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        };
        mWv_round.addChangingListener(wheelListener_round);

        if (type != 6) {
            /**
             * 小数部分滑动改变监听
             */
            OnWheelChangedListener wheelListener_decimal = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                }
            };
            mWv_decimal.addChangingListener(wheelListener_decimal);
        }
    }

    /**
     * Receives the string built by getNumber; it is called at most once per confirm click, and not
     * at all when a reset branch returns.
     */
    public interface NumberPickerListener {
        public void dataPick(String num);
    }

    /**
     * 调用弹出的对话框
     */
    public void show(final NumberPickerListener l) {
        // show() comes first so the AlertDialog's own content is already in place when
        // setContentView replaces it with the picker view.
        final Dialog dialog = new AlertDialog.Builder(ct).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setGravity(-33);

        // Both layouts must contain these two buttons, since they are looked up in the same view
        // for every type.
        Button sumbit = view.findViewById(R.id.btn_datetime_sure);
        Button cancle = view.findViewById(R.id.btn_datetime_cancle);
        // 确定
        sumbit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no listener the value is neither read nor checked, and the dialog simply
                // closes.
                if (l != null) {
                    try {
                        // 超出范围时重置滚轮并保持对话框打开
                        if (type == 1 && Double.valueOf(getNumber()) > 200) {
                            // Type 1's integer wheel stops at 200, so only 200 with a nonzero
                            // decimal exceeds the limit: 200.5 > 200 resets the wheels to 50.0,
                            // and the return skips dismiss().
                            initNumberPicker(50, 0);
                            return;
                        } else if (type == 2 && Double.valueOf(getNumber()) > 200) {
                            initNumberPicker(160, 0);
                            return;
                        } else if (type == 3 && (Double.valueOf(getNumber()) > 25 | Double.valueOf(getNumber()) < 3.3)) {
                            // Type 3 accepts 3.3 to 25.0. For example, 3.2 fails the lower bound
                            // and 25.5 the upper one, and either one resets the wheels to 3.3
                            // (index 0 on the integer wheel, 3 on the decimal wheel).
                            initNumberPicker(3, 3);
                            return;
                        } else {
                            // Types 5 and 7 get here without parsing, because each test checks the
                            // type first and && skips Double.valueOf; their '/'-separated strings,
                            // such as "120/80", would throw NumberFormatException.
                            l.dataPick(getNumber());
                        }
                    } catch (Exception e) {
                        // A parse or lookup failure is only printed; control then falls through to
                        // dismiss(), closing the dialog without calling dataPick.
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        // 取消
        cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 获取传回的数值
     */
    private String getNumber() {
        String number;
        int round, decimal;
        // Adds each type's adapter lower bound to the zero-based index to get back the displayed
        // integer, matching the ranges set in initNumberPicker.
        if (type == 1) {
            round = mWv_round.getCurrentItem() + 20;
        } else if (type == 2) {
            round = mWv_round.getCurrentItem() + 60;
        } else if (type == 6) {
            round = mWv_round.getCurrentItem() + 40;
        } else if (type == 5) {
            round = mWv_round.getCurrentItem() + 30;
        } else if (type == 7) {
            round = mWv_round.getCurrentItem() + 1;
        } else {
            round = mWv_round.getCurrentItem() + 3;
        }

        if (type != 6) {
            if (type == 5) {
                decimal = mWv_decimal.getCurrentItem() + 30;
                // Type 5 yields two whole numbers joined by '/': indexes 90 and 50 give 120 and
                // 80, so "120.80" becomes "120/80".
                number = round + "." + decimal;
                number = number.replace(".", "/");
            } else if (type == 7) {
                decimal = mWv_decimal.getCurrentItem();
                number = round + "." + decimal;
                number = number.replace(".", "/");
            } else {
                decimal = mWv_decimal.getCurrentItem();
                // Decimal types get one fractional digit: in the default branch, round index 2 and
                // decimal index 6 give "5.6".
                number = round + "." + decimal;
            }
        } else {
            // Type 6 has no decimal wheel and returns the integer alone, for example "72".
            number = round + "";
        }
        System.out.println("" + number);
        return number;
    }
}
