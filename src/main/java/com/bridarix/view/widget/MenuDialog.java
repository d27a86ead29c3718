/*
 * Shows a themed dialog that lists strings, with a cancel label and a tappable background. Builder
 * keeps the items and one click listener. create inflates dlg_menu and binds the strings to a
 * ListView through an inline adapter. Tapping a row calls the listener with the dialog and the row
 * position, then dismisses. Tapping the background or the cancel label only dismisses.
 */
package com.bridarix.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.bridarix.R;

/**
 * 底部菜单列表
 */
public class MenuDialog extends Dialog {

    public MenuDialog(Context context, int theme) {
        super(context, theme);
    }

    public MenuDialog(Context context) {
        super(context);
    }

    /**
     * setItems must run before create or show. The adapter reads items for its count and a row tap
     * calls clItems, so a null in either throws once the list is laid out or tapped.
     */
    public static class Builder {
        private DialogInterface.OnClickListener clItems;

        private String items[];

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The array reference is stored as given, so later changes to it appear in rows drawn
         * afterwards. Returns this so calls can be chained.
         */
        public Builder setItems(final String[] items, final DialogInterface.OnClickListener clItems) {
            this.items = items;
            this.clItems = clItems;
            return this;
        }

        public MenuDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MenuDialog dialog = new MenuDialog(context, R.style.dialogBaseTheme);
            dialog.setContentView(R.layout.dlg_menu);

            // One listener is shared by the background layout and the cancel label. Both only
            // dismiss and never call clItems.
            View.OnClickListener clCancel = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            };

            RelativeLayout loBg = dialog.findViewById(R.id.lo_bg);
            TextView tvCancle = dialog.findViewById(R.id.tv_cancel);

            loBg.setOnClickListener(clCancel);
            tvCancle.setOnClickListener(clCancel);

            ListView list = dialog.findViewById(R.id.list_item);
            // getItemId returns the position, so row ids are simply 0 to n-1.
            BaseAdapter adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    return items.length;
                }

                @Override
                public Object getItem(int position) {
                    return items[position];
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // Recycled rows are reused and only their text and divider are reset.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_menu, null);
                    }
                    TextView tvContent = convertView.findViewById(R.id.tv_content);
                    tvContent.setText(items[position]);
                    TextView tvLine = convertView.findViewById(R.id.tv_line);
                    // The divider sits above each row, so it is hidden on the first. With three
                    // items, rows 1 and 2 show it.
                    tvLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    return convertView;
                }

            };

            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    // The caller gets the dialog as the DialogInterface and the row index as
                    // "which". The dismiss comes after the callback returns.
                    clItems.onClick(dialog, position);
                    dialog.dismiss();
                    NBSEventTraceEngine.onItemClickExit();
                }
            });

            // Makes the window slightly translucent (alpha 0.97) and dims what lies behind it to
            // 0.7. FLAG_DIM_BEHIND is what makes dimAmount take effect.
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.alpha = 0.97f;
            lp.dimAmount = 0.7f;
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setWindowAnimations(R.style.contact_dailog_style);
            return dialog;
        }

        /**
         * Each call builds a new dialog, so calling show twice shows two dialogs.
         */
        public void show() {
            create().show();
        }
    }
}
