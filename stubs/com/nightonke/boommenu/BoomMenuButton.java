// Stand-in for the boom menu library's BoomMenuButton (see the class comment).
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BoomButtons;

/**
 * Stand-in for the boom menu library's BoomMenuButton: a button that, when tapped, opens a dialog
 * with the buttons added through {@link #addBuilder}; tapping one of those closes the dialog and
 * calls its builder's listener with the button's index (0 for the first added).
 */
public class BoomMenuButton extends TextView {

    /** How many buttons the menu's layout places; this stand-in places six. */
    public enum ButtonPlaceEnum {
        /**
         * This stub has only one placement, for six buttons, while the library's enum offers many
         * placements for different button counts.
         */
        SIX(6);

        private final int buttonNumber;

        ButtonPlaceEnum(int buttonNumber) {
            this.buttonNumber = buttonNumber;
        }

        public int buttonNumber() {
            return buttonNumber;
        }
    }

    private final List<BoomButtons.Builder> builders = new ArrayList<>();
    private Dialog menu;

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
    }

    public ButtonPlaceEnum getButtonPlaceEnum() {
        // This stub always returns SIX, whatever the layout sets; the library's BoomMenuButton
        // returns the button-place setting the menu was configured with.
        return ButtonPlaceEnum.SIX;
    }

    public void addBuilder(BoomButtons.Builder builder) {
        builders.add(builder);
    }

    private void openMenu() {
        Context context = getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);
        menu = new Dialog(context);
        menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menu.setCanceledOnTouchOutside(true);
        for (int i = 0; i < builders.size(); i++) {
            list.addView(makeButton(context, builders.get(i), i, padding),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        menu.setContentView(list);
        menu.show();
    }

    private View makeButton(Context context, final BoomButtons.Builder builder, final int index, int padding) {
        TextView button = new TextView(context);
        button.setText(builder.normalText);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setCompoundDrawablePadding(padding);
        button.setCompoundDrawablesWithIntrinsicBounds(builder.normalImageRes, 0, 0, 0);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(builder.highlightedColor));
        background.addState(new int[]{}, new ColorDrawable(builder.normalColor));
        button.setBackground(background);
        button.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{readableOn(builder.highlightedColor), readableOn(builder.normalColor)}));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
                builder.listener.onButtonClick(index);
            }
        });
        return button;
    }

    /** Black text on light colours, white on dark ones. */
    private static int readableOn(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 150 ? Color.BLACK : Color.WHITE;
    }
}
