/*
 * Maps integer levels and ranking positions to drawable resources for display. The wealth-level
 * mapper writes its result straight into a LoopTextView: it builds a list of one or two LoopItem
 * entries, each an icon plus a short label, picks a text colour, and then hands both to the view.
 * The anchor-level and ranking mappers instead return a single drawable id, with 0 for any input
 * outside their switch. The only shared state is the constant array of icons for levels 1 to 9,
 * which only the wealth-level mapper reads. Every method is static, so no instance is needed.
 */
package com.jaldezo.wohai.utils;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.widget.LoopTextView;
import com.jaldezo.wohai.widget.LoopTextView.LoopItem;

import java.util.ArrayList;

/**
 *  等级匹配
 */
public class LeaveMatcher {

    /**
     *  根据富豪等级显示特定的富豪标志
     * @param leave 富豪等级，取值[0,34]
     */
    public static void getLeaveImageResId(int leave, LoopTextView loopTextView) {
        // A fresh list is built on every call. Each matched level appends one or two items, while
        // an unmatched level leaves it empty, so the view is then handed an empty list.
        ArrayList<LoopItem> loopItemList = new ArrayList<>();
        // White is the colour for levels 0 to 30 and for unmatched input. Only cases 31 to 34
        // replace it with a custom colour.
        int textColor = Color.WHITE;
        // Levels 0 to 9 use only textStr0. From level 10 up, each level sets both halves, one
        // label per LoopItem, such as a class prefix and a title.
        String textStr0, textStr1;
        // Text size and centring are set before the switch, so they apply to every level,
        // including ones the switch does not match.
        loopTextView.setTextSize(11);
        loopTextView.setGravity(Gravity.CENTER);
        // Levels fall into bands. Level 0 gives one fixed item; 1 to 9 share one branch that uses
        // an array lookup; 10 to 30 each give two items whose labels differ; 31 to 34 give two
        // items with the same label, different drawables and a non-white colour.
        switch (leave) {
            // Level 0 adds a single item with a fixed label and no second entry.
            case 0://平民
                textStr0 = "平民";
                loopItemList.add(new LoopItem(R.drawable.cfdj_pinmin_pic, textStr0));
                break;
            case 1://1富
            case 2://2富
            case 3://3富
            case 4://4富
            case 5://5富
            case 6://6富
            case 7://7富
            case 8://8富
            case 9://9富
                // The label is built from the number itself, so leave 5 gives "5富".
                textStr0 = leave + "富";
                // LEAVE_FU_RES_ID is zero-based while these levels start at 1, hence leave - 1.
                // For leave 5 the index is 4, the fifth entry, cfdj_5fu_pic. The case labels limit
                // leave to 1..9, which keeps the index inside the array's nine entries.
                loopItemList.add(new LoopItem(LEAVE_FU_RES_ID[leave - 1], textStr0));
                break;
            case 10://青铜骑士,
                textStr0 = "青铜";
                textStr1 = "骑士";
                // Both items of this level use the same drawable and differ only in their label.
                loopItemList.add(new LoopItem(R.drawable.cfdj_qtqs_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_qtqs_pic, textStr1));
                break;
            case 11://白银骑士,
                textStr0 = "白銀";textStr1 = "騎士";
                loopItemList.add(new LoopItem(R.drawable.cfdj_byqs_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_byqs_pic, textStr1));
                break;
            case 12://黄金骑士,
                textStr0 = "黃金";
                textStr1 = "騎士";
                loopItemList.add(new LoopItem(R.drawable.cfdj_hjqs_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_hjqs_pic, textStr1));
                break;
            case 13://三等男爵,
                textStr0 = "三等";
                textStr1 = "男爵";
                // Level 13 pairs two distinct drawables, the _1 and _2 variants, while level 15
                // uses one drawable for both items. The later titles up to level 30 follow the
                // same split between third/second class and first class.
                loopItemList.add(new LoopItem(R.drawable.cfdj_nanjue3_1_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_nanjue3_2_pic, textStr1));
                break;
            case 14://二等男爵,
                textStr0 = "二等";
                textStr1 = "男爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_nanjue2_1_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_nanjue2_2_pic, textStr1));
                break;
            case 15://一等男爵,
                textStr0 = "一等";
                textStr1 = "男爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_nanjue_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_nanjue_pic, textStr1));
                break;
            case 16://"三等子爵",
                textStr0 = "三等";
                textStr1 = "子爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_zijue3_1_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_zijue3_2_pic, textStr1));
                break;
            case 17://二等子爵,
                textStr0 = "二等";
                textStr1 = "子爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_zijue2_1_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_zijue2_2_pic, textStr1));
                break;
            case 18://一等子爵,
                textStr0 = "一等";
                textStr1 = "子爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_zijue_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_zijue_pic, textStr1));
                break;
            case 19://三等伯爵,
                textStr0 = "三等";
                textStr1 = "伯爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_bojue3_1_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_bojue3_2_pic, textStr1));
                break;
            case 20://二等伯爵,
                textStr0 = "二等";
                textStr1 = "伯爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_bojue2_1_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_bojue2_2_pic, textStr1));
                break;
            case 21://一等伯爵,
                textStr0 = "一等";
                textStr1 = "伯爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_bojue_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_bojue_pic, textStr1));
                break;
            case 22://三等侯爵,
                textStr0 = "三等";
                textStr1 = "侯爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_houjue3_1_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_houjue3_2_pic, textStr1));
                break;
            case 23://二等侯爵,
                textStr0 = "二等";
                textStr1 = "侯爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_bojue2_1_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_bojue2_2_pic, textStr1));
                break;
            case 24://一等侯爵,
                textStr0 = "一等";
                textStr1 = "侯爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_bojue_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_bojue_pic, textStr1));
                break;
            case 25://三等公爵,
                textStr0 = "三等";
                textStr1 = "公爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_gongjue3_1_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_gongjue3_2_pic, textStr1));
                break;
            case 26://二等公爵,
                textStr0 = "二等";
                textStr1 = "公爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_gongjue2_1_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_gongjue2_2_pic, textStr1));
                break;
            case 27://一等公爵,
                textStr0 = "一等";
                textStr1 = "公爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_gongjue_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_gongjue_pic, textStr1));
                break;
            case 28://三等王爵,
                textStr0 = "三等";
                textStr1 = "王爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_wangjue3_1_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_wangjue3_2_pic, textStr1));
                break;
            case 29://二等王爵,
                textStr0 = "二等";
                textStr1 = "王爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_wangjue2_1_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_wangjue2_2_pic, textStr1));
                break;
            case 30://一等王爵,
                textStr0 = "一等";
                textStr1 = "王爵";
                loopItemList.add(new LoopItem(R.drawable.cfdj_wangjue_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_wangjue_pic, textStr1));
                break;
            case 31://国王
                // Levels 31 to 34 are the only ones that change the text colour. Color.parseColor
                // runs on every call and throws IllegalArgumentException on a malformed string, so
                // any edit to these literals must keep the #RRGGBB form.
                textColor = Color.parseColor("#91392d");
                textStr0 = "国王";
                textStr1 = "国王";
                // Here the two labels are identical and the items differ by drawable (the base and
                // the 2 variant). This is unlike levels 10 to 30, where the labels always differ.
                loopItemList.add(new LoopItem(R.drawable.cfdj_guowang_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_guowang2_pic, textStr1));
                break;
            case 32://皇帝
                textColor = Color.parseColor("#91392d");
                textStr0 = "皇帝";
                textStr1 = "皇帝";
                loopItemList.add(new LoopItem(R.drawable.cfdj_huangdi_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_huangdi2_pic, textStr1));
                break;
            case 33://天君
                // Levels 33 and 34 each have their own colour, distinct from the one shared by 31
                // and 32.
                textColor = Color.parseColor("#59221b");
                textStr0 = "天君";
                textStr1 = "天君";
                loopItemList.add(new LoopItem(R.drawable.cfdj_tianjun_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_tianjun2_pic, textStr1));
                break;
            case 34://天帝
                textColor = Color.parseColor("#5b1491");
                textStr0 = "天帝";
                textStr1 = "天帝";
                loopItemList.add(new LoopItem(R.drawable.cfdj_tiandi_pic, textStr0));
                loopItemList.add(new LoopItem(R.drawable.cfdj_tiandi2_pic, textStr1));
                break;
            default:
                // Any level outside 0 to 34, including negative ones, only logs a warning here.
                // Execution still continues below, setting white text and an empty item list.
                Log.w("LeaveMatcher", "not match leave." + "leave = " + leave);
                break;
        }
        // The colour is applied after the switch, so every branch, the default included, ends with
        // a defined colour on the view.
        loopTextView.setTextColor(textColor);
        // The list is passed only once it is fully built. The method returns nothing, so this view
        // is its only output.
        loopTextView.setLoopResIds(loopItemList);
    }

    /**
     *  根据主播等级显示特定的主播标志
     * @param leave 主播等级，取值[0,65]
     * @return 主播等级对应的资源id
     */
    public static int getAnchorLeaveImageResId(int leave) {
        // 0 is returned for any level outside 0 to 65. Android never assigns 0 as a resource id,
        // so callers should treat it as "no image".
        int imageId = 0;
        // Each level maps to the a_level_N drawable with the same number; for example, 42 returns
        // R.drawable.a_level_42. Generated resource ids carry no guaranteed order, so this
        // explicit switch is what ties level N to its drawable.
        switch (leave) {
            case 0:imageId = R.drawable.a_level_0;break;
            case 1:imageId = R.drawable.a_level_1;break;
            case 2:imageId = R.drawable.a_level_2;break;
            case 3:imageId = R.drawable.a_level_3;break;
            case 4:imageId = R.drawable.a_level_4;break;
            case 5:imageId = R.drawable.a_level_5;break;
            case 6:imageId = R.drawable.a_level_6;break;
            case 7:imageId = R.drawable.a_level_7;break;
            case 8:imageId = R.drawable.a_level_8;break;
            case 9:imageId = R.drawable.a_level_9;break;
            case 10:imageId = R.drawable.a_level_10;break;
            case 11:imageId = R.drawable.a_level_11;break;
            case 12:imageId = R.drawable.a_level_12;break;
            case 13:imageId = R.drawable.a_level_13;break;
            case 14:imageId = R.drawable.a_level_14;break;
            case 15:imageId = R.drawable.a_level_15;break;
            case 16:imageId = R.drawable.a_level_16;break;
            case 17:imageId = R.drawable.a_level_17;break;
            case 18:imageId = R.drawable.a_level_18;break;
            case 19:imageId = R.drawable.a_level_19;break;
            case 20:imageId = R.drawable.a_level_20;break;
            case 21:imageId = R.drawable.a_level_21;break;
            case 22:imageId = R.drawable.a_level_22;break;
            case 23:imageId = R.drawable.a_level_23;break;
            case 24:imageId = R.drawable.a_level_24;break;
            case 25:imageId = R.drawable.a_level_25;break;
            case 26:imageId = R.drawable.a_level_26;break;
            case 27:imageId = R.drawable.a_level_27;break;
            case 28:imageId = R.drawable.a_level_28;break;
            case 29:imageId = R.drawable.a_level_29;break;
            case 30:imageId = R.drawable.a_level_30;break;
            case 31:imageId = R.drawable.a_level_31;break;
            case 32:imageId = R.drawable.a_level_32;break;
            case 33:imageId = R.drawable.a_level_33;break;
            case 34:imageId = R.drawable.a_level_34;break;
            case 35:imageId = R.drawable.a_level_35;break;
            case 36:imageId = R.drawable.a_level_36;break;
            case 37:imageId = R.drawable.a_level_37;break;
            case 38:imageId = R.drawable.a_level_38;break;
            case 39:imageId = R.drawable.a_level_39;break;
            case 40:imageId = R.drawable.a_level_40;break;
            case 41:imageId = R.drawable.a_level_41;break;
            case 42:imageId = R.drawable.a_level_42;break;
            case 43:imageId = R.drawable.a_level_43;break;
            case 44:imageId = R.drawable.a_level_44;break;
            case 45:imageId = R.drawable.a_level_45;break;
            case 46:imageId = R.drawable.a_level_46;break;
            case 47:imageId = R.drawable.a_level_47;break;
            case 48:imageId = R.drawable.a_level_48;break;
            case 49:imageId = R.drawable.a_level_49;break;
            case 50:imageId = R.drawable.a_level_50;break;
            case 51:imageId = R.drawable.a_level_51;break;
            case 52:imageId = R.drawable.a_level_52;break;
            case 53:imageId = R.drawable.a_level_53;break;
            case 54:imageId = R.drawable.a_level_54;break;
            case 55:imageId = R.drawable.a_level_55;break;
            case 56:imageId = R.drawable.a_level_56;break;
            case 57:imageId = R.drawable.a_level_57;break;
            case 58:imageId = R.drawable.a_level_58;break;
            case 59:imageId = R.drawable.a_level_59;break;
            case 60:imageId = R.drawable.a_level_60;break;
            case 61:imageId = R.drawable.a_level_61;break;
            case 62:imageId = R.drawable.a_level_62;break;
            case 63:imageId = R.drawable.a_level_63;break;
            case 64:imageId = R.drawable.a_level_64;break;
            case 65:imageId = R.drawable.a_level_65;break;
            // Negative levels and levels above 65 land here and leave imageId at 0.
            default:

                break;
        }
        return imageId;
    }

    /**
     *  根据主播/用户的排名显示特定的排名图片
     * @param position 第几行,[0,9]
     * @return 对应的资源Id
     */
    public static int getRankingImgResId(int position) {
        // position is zero-based while the drawable names count from 1. Row 0 gives
        // gongxianbangtubiao_1_pic and row 9 gives gongxianbangtubiao_10_pic.
        int imageId = 0;
        switch (position) {
            case 0:imageId = R.drawable.gongxianbangtubiao_1_pic;break;
            case 1:imageId = R.drawable.gongxianbangtubiao_2_pic;break;
            case 2:imageId = R.drawable.gongxianbangtubiao_3_pic;break;
            case 3:imageId = R.drawable.gongxianbangtubiao_4_pic;break;
            case 4:imageId = R.drawable.gongxianbangtubiao_5_pic;break;
            case 5:imageId = R.drawable.gongxianbangtubiao_6_pic;break;
            case 6:imageId = R.drawable.gongxianbangtubiao_7_pic;break;
            case 7:imageId = R.drawable.gongxianbangtubiao_8_pic;break;
            case 8:imageId = R.drawable.gongxianbangtubiao_9_pic;break;
            case 9:imageId = R.drawable.gongxianbangtubiao_10_pic;break;
            // Rows past the tenth, and negative positions, keep imageId at 0, so only positions 0
            // to 9 map to an image.
            default:
                break;
        }
        return imageId;
    }

    // 1富到9富的图标，下标为等级减一
    private static final int[] LEAVE_FU_RES_ID = {
        R.drawable.cfdj_1fu_pic,//1富
        R.drawable.cfdj_2fu_pic,//2富
        R.drawable.cfdj_3fu_pic,//3富
        R.drawable.cfdj_4fu_pic,//4富
        R.drawable.cfdj_5fu_pic,//5富
        R.drawable.cfdj_6fu_pic,//6富
        R.drawable.cfdj_7fu_pic,//7富
        R.drawable.cfdj_8fu_pic,//8富
        R.drawable.cfdj_9fu_pic//9富
    };
}
