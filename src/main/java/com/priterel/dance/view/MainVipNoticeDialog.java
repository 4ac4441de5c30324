/*
 * Shows a full-screen dialog of four selectable plan cards, filled from the first four entries of
 * model.data.datalist, and opens OttPayActivity for the chosen card. initView builds everything:
 * it fills the text, sizes the window, and attaches focus listeners that restyle a card and record
 * selectedIndex. It also attaches click listeners that launch with a fixed index. onKeyDown reuses
 * selectedIndex for the center and enter keys, so the launch matches whichever card last gained
 * focus. Each launch passes the index as the "vrfocus" extra and then dismisses the dialog.
 */
package com.priterel.dance.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterel.dance.R;
import com.priterel.dance.activity.OttPayActivity;
import com.priterel.dance.model.MainVipNoticeModel;
import com.priterel.dance.utils.FileUtils;

public class MainVipNoticeDialog extends Dialog {
    /**
     * Context supplied by the caller; it is used to inflate the layout, read resources and start
     * OttPayActivity.
     */
    public Context context;
    /**
     * Source of the title and of the four cards' names and prices; initView reads datalist entries
     * 0 to 3, so the list needs at least four entries.
     */
    public MainVipNoticeModel model;
    /**
     * Index from 0 to 3 of the card that last gained focus. It starts at 0 to match card1, which
     * is focused first, and it is sent as "vrfocus" when a confirm key is pressed.
     */
    public int selectedIndex = 0;

    /**
     * Applies the MyDialogTop style; the view is not built here but in onCreate, which runs when
     * the dialog is first created for showing.
     */
    public MainVipNoticeDialog(Context context, MainVipNoticeModel model) {
        super(context, R.style.MyDialogTop);
        this.context = context;
        this.model = model;
    }

    /**
     * The whole content view and its listeners are built once, at creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

       // Both confirm keys launch with the index of the last focused card; for example, after
       // focus moves to card3 the extra is 2.
       if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER){
           Intent intent = new Intent(context, OttPayActivity.class);
           intent.putExtra("vrfocus", selectedIndex);
           context.startActivity(intent);
           dismiss();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
           dismiss();
            return true;
       } else {
            // Every other key falls through to Dialog's default handling.
            return super.onKeyDown(keyCode, event);
        }

       }

    /**
     * Needs the dialog's window, because it sets the content view and changes window attributes;
     * onCreate calls it.
     */
    public final void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mainviplayout, null);
        setContentView(view);

        ImageView ivNoticePic = view.findViewById(R.id.iv_notice_pic);
        ivNoticePic.setImageBitmap(FileUtils.loadRawBitmap(context, R.drawable.vnb));
        TextView title = view.findViewById(R.id.title);
        TextView tvLinne1 = view.findViewById(R.id.tv_linne1);
        TextView tvLinne2 = view.findViewById(R.id.tv_linne2);
        TextView tvLinne3 = view.findViewById(R.id.tv_linne3);
        TextView tvLinne4 = view.findViewById(R.id.tv_linne4);
        // The four cards below are filled by position, with datalist entry n going to card n+1.
        title.setText(model.data.title);
        final FrameLayout card1 = view.findViewById(R.id.fl_vn1);
        final TextView name1 = view.findViewById(R.id.name1);
        final TextView price1 = view.findViewById(R.id.price1);
        final TextView oriPrice1 = view.findViewById(R.id.oriprice1);
        final TextView yuan1 = view.findViewById(R.id.tv_yuan1);
        final FrameLayout card2 = view.findViewById(R.id.fl_vn2);
        final TextView name2 = view.findViewById(R.id.name2);
        final TextView price2 = view.findViewById(R.id.price2);
        final TextView oriPrice2 = view.findViewById(R.id.oriprice2);
        final TextView yuan2 = view.findViewById(R.id.tv_yuan2);
        FrameLayout card3 = view.findViewById(R.id.fl_vn3);
        final TextView name3 = view.findViewById(R.id.name3);
        final TextView price3 = view.findViewById(R.id.price3);
        final TextView oriPrice3 = view.findViewById(R.id.oriprice3);
        final TextView yuan3 = view.findViewById(R.id.tv_yuan3);
        FrameLayout card4 = view.findViewById(R.id.fl_vn4);
        final TextView name4 = view.findViewById(R.id.name4);
        final TextView price4 = view.findViewById(R.id.price4);
        final TextView oriPrice4 = view.findViewById(R.id.oriprice4);
        final TextView yuan4 = view.findViewById(R.id.tv_yuan4);

        // The initial styles match the starting focus: card1 gets the focused background vnbf and
        // the others get the normal vnbn, because card1 receives focus at the end.
        card1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vnbf));
        name1.setText(model.data.datalist.get(0).name);
        card2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vnbn));
        name2.setText(model.data.datalist.get(1).name);
        card3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vnbn));
        name3.setText(model.data.datalist.get(2).name);
        card4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vnbn));
        name4.setText(model.data.datalist.get(3).name);
        // Concatenation turns the price into a String, so the text overload of setText is used
        // rather than the one taking a resource id.
        price1.setText(model.data.datalist.get(0).price + "");
        // Builds the original-price label; for example, an oriprice of 30 shows as 原价30元.
        oriPrice1.setText("原价" + model.data.datalist.get(0).oriprice + "元");
        price2.setText(model.data.datalist.get(1).price + "");
        oriPrice2.setText("原价" + model.data.datalist.get(1).oriprice + "元");
        price3.setText(model.data.datalist.get(2).price + "");
        oriPrice3.setText("原价" + model.data.datalist.get(2).oriprice + "元");
        price4.setText(model.data.datalist.get(3).price + "");
        oriPrice4.setText("原价" + model.data.datalist.get(3).oriprice + "元");

        // Stretches the dialog window to the display's full pixel size; for example, on a display
        // 1920 wide and 1080 high the window gets exactly those values.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        params.width = (int) (dm.widthPixels);
        params.height = (int) (dm.heightPixels);
        window.setAttributes(params);

        // Each card's listener switches between two styles. On gaining focus it records its index
        // and sets the name, price, unit, original price and divider line to white over vnbf. On
        // losing focus it restores vnbn with vnftcolor text, and uses vnftoricolor for the
        // original price and its line.
        card1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Recorded on focus rather than on click so that onKeyDown knows which card a
                    // confirm key applies to.
                    selectedIndex = 0;
                    card1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vnbf));
                    name1.setTextColor(context.getResources().getColor(R.color.white));
                    price1.setTextColor(context.getResources().getColor(R.color.white));
                    yuan1.setTextColor(context.getResources().getColor(R.color.white));
                    oriPrice1.setTextColor(context.getResources().getColor(R.color.white));
                    tvLinne1.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    // Lost focus: back to the normal style, and selectedIndex is left as it was.
                    card1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vnbn));
                    name1.setTextColor(context.getResources().getColor(R.color.vnftcolor));
                    price1.setTextColor(context.getResources().getColor(R.color.vnftcolor));
                    yuan1.setTextColor(context.getResources().getColor(R.color.vnftcolor));
                    oriPrice1.setTextColor(context.getResources().getColor(R.color.vnftoricolor));
                    tvLinne1.setBackgroundColor(context.getResources().getColor(R.color.vnftoricolor));
                }
            }
        });

        // Same as card1's listener, for index 1 and card2's views.
        card2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    selectedIndex = 1;
                    card2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vnbf));
                    name2.setTextColor(context.getResources().getColor(R.color.white));
                    price2.setTextColor(context.getResources().getColor(R.color.white));
                    yuan2.setTextColor(context.getResources().getColor(R.color.white));
                    oriPrice2.setTextColor(context.getResources().getColor(R.color.white));
                    tvLinne2.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    card2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vnbn));
                    name2.setTextColor(context.getResources().getColor(R.color.vnftcolor));
                    price2.setTextColor(context.getResources().getColor(R.color.vnftcolor));
                    yuan2.setTextColor(context.getResources().getColor(R.color.vnftcolor));
                    oriPrice2.setTextColor(context.getResources().getColor(R.color.vnftoricolor));
                    tvLinne2.setBackgroundColor(context.getResources().getColor(R.color.vnftoricolor));
                }
            }
        });

        // Same as card1's listener, for index 2 and card3's views.
        card3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    selectedIndex = 2;
                    card3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vnbf));
                    name3.setTextColor(context.getResources().getColor(R.color.white));
                    price3.setTextColor(context.getResources().getColor(R.color.white));
                    yuan3.setTextColor(context.getResources().getColor(R.color.white));
                    oriPrice3.setTextColor(context.getResources().getColor(R.color.white));
                    tvLinne3.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    card3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vnbn));
                    name3.setTextColor(context.getResources().getColor(R.color.vnftcolor));
                    price3.setTextColor(context.getResources().getColor(R.color.vnftcolor));
                    yuan3.setTextColor(context.getResources().getColor(R.color.vnftcolor));
                    oriPrice3.setTextColor(context.getResources().getColor(R.color.vnftoricolor));
                    tvLinne3.setBackgroundColor(context.getResources().getColor(R.color.vnftoricolor));
                }
            }
        });

        // Same as card1's listener, for index 3 and card4's views.
        card4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    selectedIndex = 3;
                    card4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vnbf));
                    name4.setTextColor(context.getResources().getColor(R.color.white));
                    price4.setTextColor(context.getResources().getColor(R.color.white));
                    yuan4.setTextColor(context.getResources().getColor(R.color.white));
                    oriPrice4.setTextColor(context.getResources().getColor(R.color.white));
                    tvLinne4.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    card4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vnbn));
                    name4.setTextColor(context.getResources().getColor(R.color.vnftcolor));
                    price4.setTextColor(context.getResources().getColor(R.color.vnftcolor));
                    yuan4.setTextColor(context.getResources().getColor(R.color.vnftcolor));
                    oriPrice4.setTextColor(context.getResources().getColor(R.color.vnftoricolor));
                    tvLinne4.setBackgroundColor(context.getResources().getColor(R.color.vnftoricolor));
                }
            }
        });

        // Each click passes the card's own fixed index, not selectedIndex, and dismisses the
        // dialog after starting the activity.
        card1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OttPayActivity.class);
                intent.putExtra("vrfocus", 0);
                context.startActivity(intent);
                dismiss();
            }
        });

        card2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OttPayActivity.class);
                intent.putExtra("vrfocus", 1);
                context.startActivity(intent);
                dismiss();
            }
        });

        card3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OttPayActivity.class);
                intent.putExtra("vrfocus", 2);
                context.startActivity(intent);
                dismiss();
            }
        });

        card4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OttPayActivity.class);
                intent.putExtra("vrfocus", 3);
                context.startActivity(intent);
                dismiss();
            }
        });

        // Requests focus on card1 so D-pad navigation starts there; if it gains focus, its
        // listener sets the white text to match the vnbf background applied above.
        card1.requestFocus();

    }
}
